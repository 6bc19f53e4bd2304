/*
 * Shows one teacher's profile: translated field titles, language details, other spoken languages
 * and expertise tags. The values are filled only after the expertise container has been laid out.
 * That same pass records the container's width and takes the teacher from a hosting
 * CoursTelTeacherProfile activity. Each expertise string becomes a button. Buttons are added to
 * the last row, and after layout wrapLastLine measures that row and moves the overflow onto new
 * rows until each row fits max_width. teacherId is reported as the category for screen statistics.
 */
package com.braririx.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.Lang;
import com.braririx.data.model.SpokenLanguage;
import com.braririx.data.model.Teacher;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.views.FontButton;
import com.braririx.ui.views.FontTextView;

public class CoursTelTabProfileFragment extends BaseFragment<DataObject> {

    private FontTextView language;
    private FontTextView accent;
    private FontTextView experience;
    private FontTextView introTitle;
    private FontTextView introDescription;

    private LinearLayout stackExpertise;

    private LinearLayout ctOtherSpoken;

    private View traitOtherSpoken;

    /**
     * Id of the displayed teacher, 0 until one is shown; currentCategory reports it for the
     * statistics calls in resendStat.
     */
    private long teacherId = 0L;

    /**
     * Row width limit in pixels used by wrapLastLine.
     */
    private int max_width = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_courstel_tab_teacher_profile, container, false);
        // Titles and values are bound to separate views, so the order of these two calls does not
        // matter.
        updateTranslations(view);
        bindUI(view);
        return view;
    }

    public void updateTranslations(View view) {
        FontTextView tvLanguage = (FontTextView) view.findViewById(R.id.languageTitle);
        tvLanguage.setText(Support.getText(getActivity(), "interface.cours_tel_language", R.string.KEY_TITLE_COURSTEL_TAB_LANGUAGE));
        FontTextView tvAccent = (FontTextView) view.findViewById(R.id.accentTitle);
        tvAccent.setText(Support.getText(getActivity(), "interface.cours_tel_accent", R.string.KEY_TITLE_COURSTEL_ACCENT));
        FontTextView tvExperience = (FontTextView) view.findViewById(R.id.experienceTitle);
        tvExperience.setText(Support.getText(getActivity(), "interface.cours_tel_experience", R.string.KEY_TITLE_COURSTEL_EXP));
        FontTextView tvExpertise = (FontTextView) view.findViewById(R.id.expertise);
        tvExpertise.setText(Support.getText(getActivity(), "interface.cours_tel_expertise", R.string.KEY_TITLE_COURSTEL_EXPERTISE));
        FontTextView tvOtherSpoken = (FontTextView) view.findViewById(R.id.otherLanguage);
        tvOtherSpoken.setText(Support.getText(getActivity(), "interface.cours_tel_other_spoken", R.string.KEY_TITLE_COURSTEL_OTHER));
    }

    private void bindUI(View view) {

        language = (FontTextView) view.findViewById(R.id.languageValue);
        accent = (FontTextView) view.findViewById(R.id.accentValue);
        experience = (FontTextView) view.findViewById(R.id.experienceValue);
        introTitle = (FontTextView) view.findViewById(R.id.introTitle);
        introDescription = (FontTextView) view.findViewById(R.id.introDescription);

        stackExpertise = (LinearLayout) view.findViewById(R.id.stackExpertise);

        ctOtherSpoken = (LinearLayout) view.findViewById(R.id.ctOtherSpoken);
        traitOtherSpoken = view.findViewById(R.id.traitOtherSpoken);

        // The other-languages section stays hidden until a teacher with at least one spoken
        // language is shown.
        ctOtherSpoken.setVisibility(View.GONE);
        traitOtherSpoken.setVisibility(View.GONE);

        // Fallback limit, replaced by the stack's real width in the first layout callback below.
        max_width = 265;
        stackExpertise.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on first call so that later layout passes do not refill the profile
                // again.
                stackExpertise.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The width is read here because it is only known after the first layout.
                max_width = stackExpertise.getWidth();

                FragmentActivity act = getActivity();
                // Only a CoursTelTeacherProfile host supplies a teacher here; otherwise the fields
                // stay empty until updateUI is called.
                if (act instanceof CoursTelTeacherProfile) {
                    Teacher current = ((CoursTelTeacherProfile) act).getCurrent();
                    if (current != null) {
                        teacherId = current.getId();
                        updateUI(current);
                    }
                }
            }
        });
    }

    public void updateUI(Teacher teacher) {
        try {
            Lang lang = teacher.getLang();
            teacherId = teacher.getId();
            // A missing Lang shows a single space in each language-related field.
            language.setText(lang != null ? lang.getLang() : " ");
            accent.setText(lang != null ? lang.getAccent() : " ");
            experience.setText(teacher.getExperience());
            introTitle.setText(lang != null ? lang.getTitle() : " ");
            introDescription.setText(lang != null ? lang.getPresentation() : " ");
            // The section is shown only for a non-empty list. Otherwise it is hidden again, which
            // matters when the fragment is reused for another teacher.
            if (teacher.getSpoken() != null && teacher.getSpoken().getList().size() > 0) {
                addOtherSpoken(teacher.getSpoken());
            } else {
                ctOtherSpoken.setVisibility(View.GONE);
                traitOtherSpoken.setVisibility(View.GONE);
            }
            fillExpertise(teacher.getExpertise());
        } catch (Exception e) {
        }
    }

    private void addOtherSpoken(Glist<SpokenLanguage> spoken) {

        ctOtherSpoken.setVisibility(View.VISIBLE);
        traitOtherSpoken.setVisibility(View.VISIBLE);

        // Keeps the first child from the layout and removes rows left by an earlier call, so
        // calling this again does not pile up duplicates.
        View view = ctOtherSpoken.getChildAt(0);
        ctOtherSpoken.removeAllViews();
        ctOtherSpoken.addView(view);

        for (SpokenLanguage s : spoken.getList()) {
            LinearLayout layoutView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_other_spoken_language, ctOtherSpoken, false);

            SimpleDraweeView flag = (SimpleDraweeView) layoutView.findViewById(R.id.flag);
            if (flag != null) {
                // A flag image is loaded only for a non-empty string; otherwise the flag view
                // keeps its layout default.
                if (!Utils.isEmpty(s.getFlag())) {
                    String image = s.getFlag();
                    Uri uri = null;
                    if (image != null) {
                        uri = Uri.parse(image);
                    }
                    if (uri != null) {
                        flag.setImageURI(uri);
                    }
                }
            }

            FontTextView tvlangue = (FontTextView) layoutView.findViewById(R.id.langue);
            if (tvlangue != null) {
                tvlangue.setText(s.getTitle());
            }

            FontTextView tvNiv = (FontTextView) layoutView.findViewById(R.id.level);
            if (tvNiv != null) {
                tvNiv.setText(s.getLevel());
            }

            ctOtherSpoken.addView(layoutView);
        }
    }

    /**
     * Removes the previous buttons and adds one button per expertise string, in list order.
     */
    private void fillExpertise(Glist<String> expertises) {
        // The previous teacher's expertise buttons are cleared before an empty list returns early.
        if (stackExpertise == null) {
            return;
        }
        stackExpertise.removeAllViews();
        if (expertises.getList().size() == 0) {
            return;
        }

        int i = 0;
        for (String expertise : expertises.getList()) {
            add(i, expertise, stackExpertise);
            i++;
        }

    }

    /**
     * Hides and then shows the current screen, so it is registered again with the current
     * teacherId as its category.
     */
    public void resendStat() {
        Support.getScreenManager(getActivity()).hideScreen(currentPageName());
        Support.getScreenManager(getActivity()).showScreen(currentPageName(), currentNewsId(), currentCategory());
    }

    /**
     * Wraps expertise buttons into rows. Each button goes onto the last row. After that row is
     * laid out, the button that brings it to at least max_width, and those after it, move to a new row. For example,
     * with a limit of 265, buttons of 120 and 150 (margins included) make 270, so the 150 one
     * moves down.
     */
    private void add(int i, String s, final LinearLayout parent) {
        try {
            Context context = getContext();
            int index = parent.getChildCount();
            // The first row is created here with no margins; rows made later by createNewLine get
            // a bottom margin.
            if (index == 0) {
                LinearLayout lin = new LinearLayout(context);
                LinearLayout.LayoutParams paramsLin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                paramsLin.setMargins(0, 0, 0, 0);
                lin.setLayoutParams(paramsLin);
                lin.setOrientation(LinearLayout.HORIZONTAL);
                index++;
                parent.addView(lin);
            }
            // New buttons always go onto the parent's last row.
            final LinearLayout linComponent = (LinearLayout) parent.getChildAt(index - 1);

            // The style is applied both through the themed context and as the default style
            // resource.
            FontButton tv = new FontButton(new ContextThemeWrapper(context, R.style.selectable_item_selected_Detail), null, R.style.selectable_item_selected_Detail);
            tv.setText(s);
            tv.setSingleLine(true);
            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
            // Only a right margin is set, and wrapLastLine adds it to each button's width.
            params.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.selection_profile_margin), 0);
            tv.setLayoutParams(params);

            // The width check runs only after layout. In a synchronous fill, every button lands on
            // the same row first, and the first check wraps the whole row.
            linComponent.addView(tv);
            // Once laid out, move the buttons that overflow the last row onto new rows
            linComponent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Each add registers its own one-shot listener, and each one re-checks only
                    // the last row.
                    linComponent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    wrapLastLine(parent);
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * Adds up the last row's button widths, margins included. At the first button past index 0
     * where the sum reaches max_width, that button and all later ones move to a new row, and the
     * check repeats on that new row. Because index 0 is exempt, a single button wider than the
     * limit stays alone on its row and the recursion stops.
     */
    private void wrapLastLine(LinearLayout parent) {
        LinearLayout line = (LinearLayout) parent.getChildAt(parent.getChildCount() - 1);
        int width = 0;
        for (int j = 0; j < line.getChildCount(); j++) {
            View child = line.getChildAt(j);
            // Measured unbounded: the row squeezes the buttons past its edge, and a moved button
            // keeps that width until the next layout.
            child.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
            width += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            if (width >= max_width && j > 0) {
                createNewLine(parent);
                LinearLayout newLine = (LinearLayout) parent.getChildAt(parent.getChildCount() - 1);
                // createNewLine has already moved the last button; the rest are inserted at index
                // 0 to keep their order. For the row [A,B,C,D] with j=1, the new row becomes [D],
                // then [C,D], then [B,C,D], and [A] stays behind.
                while (line.getChildCount() > j) {
                    View moved = line.getChildAt(line.getChildCount() - 1);
                    line.removeView(moved);
                    newLine.addView(moved, 0);
                }
                // The moved buttons may still be too wide together, so the new last row is checked
                // the same way.
                wrapLastLine(parent);
                return;
            }
        }
    }

    private void createNewLine(LinearLayout parent) {
        // Takes the last button of the parent's last row, the row that wrapLastLine checks.
        LinearLayout line = (LinearLayout) parent.getChildAt(parent.getChildCount() - 1);
        Button tv = (Button) line.getChildAt(line.getChildCount() - 1);
        if (tv != null) {
            line.removeView(tv);
        }
        LinearLayout linearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams paramsLin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        // The bottom margin spaces wrapped rows vertically.
        paramsLin.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.selection_profile_margin_bottom));
        linearLayout.setLayoutParams(paramsLin);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(tv);
        parent.addView(linearLayout);
    }


    @Override
    public String currentPageName() {
        // Page name passed to the screen manager in resendStat.
        return "coursTelTeacher";
    }

    @Override
    public long currentCategory() {
        return teacherId;
    }
}

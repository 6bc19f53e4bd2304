/*
 * Hosts a tabbed screen with date, teacher and theme tabs. Each tab click slides an underline view
 * under the chosen button and swaps the matching tab fragment into the activity's container. The
 * fragment keeps the selected tab's view id so that clicking the current tab again does nothing.
 * At creation the layout is picked by the user's language, and the date tab is selected straight
 * away.
 */
package com.braririx.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.API.User;
import com.braririx.data.model.DataObject;
import com.braririx.ui.base.BaseFragment;

public class CoursTelFragment extends BaseFragment<DataObject> implements View.OnClickListener {

    private Button btDate;
    private Button btTeacher;

    /**
     * View id of the selected tab, or -1 before any tab is chosen; -1 falls into the default
     * branch of getDeltaAnimation.
     */
    private int currentTab = -1;

    /**
     * Underline view that actionClickTab slides under the selected tab.
     */
    View trait;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ENG layout pairs with the ENG-only offset for the date tab in getDeltaAnimation.
        View view = inflater.inflate(User.getInstance().getLE().equalsIgnoreCase("ENG") ? R.layout.fragment_courstel_eng : R.layout.fragment_courstel, container, false);
        // bindUI has to run first, because the tab selection below uses btDate and trait.
        bindUI(view);
        forceTeachersTab();
        updateTranslations(view);
        return view;
    }

    /**
     * Selects the date tab by going through the same path as a click.
     */
    public void forceTeachersTab() {
        actionClickTab(btDate);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void bindUI(View view) {
        btDate = (Button) view.findViewById(R.id.btDate);
        trait = view.findViewById(R.id.trait);
        if (btDate != null) {
            btDate.setOnClickListener(this);
        }
        btTeacher = (Button) view.findViewById(R.id.btTeacher);
        if (btTeacher != null) {
            btTeacher.setOnClickListener(this);
        }
        Button btTheme = (Button) view.findViewById(R.id.btTheme);
        if (btTheme != null) {
            btTheme.setOnClickListener(this);
        }
    }

    /**
     * Each label is looked up again in the given view, and any button absent from the layout is
     * skipped.
     */
    public void updateTranslations(View view) {
        Button btDate = (Button) view.findViewById(R.id.btDate);
        if (btDate != null) {
            btDate.setText(Support.getText(getActivity(), "interface.cours_tel_tab_date", R.string.KEY_TITLE_COURSTEL_TAB_DATE));
        }
        Button btTeacher = (Button) view.findViewById(R.id.btTeacher);
        if (btTeacher != null) {
            btTeacher.setText(Support.getText(getActivity(), "interface.cours_tel_tab_teacher", R.string.KEY_TITLE_COURSTEL_TAB_TEACHER));
        }
        Button btTheme = (Button) view.findViewById(R.id.btTheme);
        if (btTheme != null) {
            btTheme.setText(Support.getText(getActivity(), "interface.cours_tel_tab_theme", R.string.KEY_TITLE_COURSTEL_TAB_THEME));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btDate:
            case R.id.btTeacher:
            case R.id.btTheme:
                actionClickTab(v);
                break;
        }
    }

    /**
     * Gives the underline's horizontal offset for a tab as a percentage of the screen width: date
     * -50 (or -33.3 in ENG), teacher 0, anything else 33.3, including the initial -1.
     */
    private float getDeltaAnimation(int tabId) {
        switch (tabId) {
            case R.id.btDate:
                return Utils.percentWidthToPixels(getActivity(), (User.getInstance().getLE().equalsIgnoreCase("ENG") ? -33.3 : -50.0));
            case R.id.btTeacher:
                return Utils.percentWidthToPixels(getActivity(), 0.0);
            default:
                return Utils.percentWidthToPixels(getActivity(), 33.3);
        }
    }

    private void actionClickTab(View v) {
        // Clicking the selected tab again neither replays the animation nor recreates its
        // fragment.
        if (currentTab == v.getId()) {
            return;
        }
        // Slides from the old tab's offset to the new one. On the first call, currentTab is -1, so
        // the underline moves from 33.3% to -50% of the width.
        float deltaIn = getDeltaAnimation(currentTab);
        float deltaOut = getDeltaAnimation(v.getId());
        TranslateAnimation translatedAnimation = new TranslateAnimation(deltaIn, deltaOut, 0, 0);
        translatedAnimation.setDuration(300);
        // The animation does not move the view's layout position, so fillAfter keeps the underline
        // at its end offset.
        translatedAnimation.setFillAfter(true);
        trait.startAnimation(translatedAnimation);

        BaseFragment<DataObject> fragment;
        if (v.getId() == R.id.btDate) {
            fragment = new CoursTelTabDateFragment();
        } else if (v.getId() == R.id.btTeacher) {
            fragment = new CoursTelTabTeachersFragment();
        } else {
            fragment = new CoursTelTabThemeFragment();
        }

        setFragment(fragment);

        // commit only schedules the replacement, so this link is set before the theme fragment's
        // views are created.
        if (v.getId() == R.id.btTheme) {
            CoursTelTabThemeFragment f = (CoursTelTabThemeFragment) fragment;
            f.setParentFragment(this);
        }
        // Recorded last, so the next click animates from this tab's offset.
        currentTab = v.getId();
    }

    protected void setFragment(Fragment fragment) {
        // Uses the activity's fragment manager and replaces whatever fragment currently sits in
        // R.id.container.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
    }

}

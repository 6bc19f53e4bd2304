/*
 * Lists a pronunciation topic's expressions as pill buttons, green when their correction is
 * validated and dark blue otherwise, and opens the detail screen for a tapped one. Once the
 * container's first layout pass records its width, updateUI rebuilds the content. A topic that is
 * not a grouping gets one section per group, whose buttons add places one per layout pass and
 * createNewLine wraps into new rows. A grouping topic gets createTableLayout, with one equal-width
 * row per group. A tap sets needToReload, so the next first layout refetches the topic through
 * reloadTopic, guarded by lockWs, before redrawing.
 */
package com.braririx.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.braririx.Application;
import com.braririx.R;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.DataError;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.PrononciationExpression;
import com.braririx.data.model.PrononciationFeed;
import com.braririx.data.model.PrononciationGroup;
import com.braririx.data.model.PrononciationTopic;
import com.braririx.debug.Log;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.views.FontButton;
import com.braririx.ui.views.FontTextView;

import java.util.HashMap;

public class PronunciationGroupFragment extends BaseFragment<DataObject> {

    public static final String ARG_GROUP = "group";
    public static final String ARG_IDX = "idx";
    /**
     * Set while a reload request is in flight, so reloadTopic does not start a second one.
     */
    private boolean lockWs = false;

    private PrononciationTopic topic;
    private LinearLayout maincontainer;
    private RelativeLayout loader;
    private ScrollView sv;
    private TextView titre;
    /**
     * Width a row of buttons may reach before it wraps. It stays 600 until the container's
     * measured width replaces it.
     */
    private int max_width = 600;
    private boolean needToReload = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_prononciation_group, container, false);

        if (getArguments() != null) {
            topic = getArguments().getParcelable("topic");
        }
        setupLoader(v);
        bindUI(v);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void bindUI(View v) {
        titre = v.findViewById(R.id.titre);
        maincontainer = v.findViewById(R.id.container);
        // The listener removes itself, so only the first layout after each onCreateView measures
        // the width and triggers a redraw or a refetch. add relies on max_width being measured
        // first.
        maincontainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                maincontainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                max_width = maincontainer.getWidth();
                if (needToReload) {
                    needToReload = false;
                    reloadTopic();
                } else {
                    updateUI();
                }
            }
        });
    }

    private void updateUI() {
        // Any exception is swallowed, leaving only the sections built so far.
        try {
            titre.setText(topic.getOtherTitle());

            maincontainer.removeAllViews();
            if (!topic.isGroupement())
                for (PrononciationGroup group : topic.getGroups().getList()) {
                    LinearLayout ctGroup = (LinearLayout) getLayoutInflater().inflate(R.layout.view_prononciation_group, maincontainer, false);

                    LinearLayout ctTitle = ctGroup.findViewById(R.id.ctTitle);
                    ctTitle.setVisibility(group.getTitle().length() == 0 ? View.GONE : View.VISIBLE);
                    FontTextView theme = ctGroup.findViewById(R.id.theme);
                    theme.setText(group.getTitle());

                    LinearLayout ctSentences = ctGroup.findViewById(R.id.ct_sentences);
                    // Starts the button chain at index 0. For a group with no expressions, add
                    // fails inside its own catch and the section stays empty. ct_sentences must
                    // already hold a row as its last child.
                    add(0, group, group.getExpressions().getList().size(), ctSentences);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.selection_margin));
                    ctGroup.setLayoutParams(params);

                    maincontainer.addView(ctGroup);
                }
            else {
                View v = createTableLayout();
                maincontainer.addView(v);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Each group's row has a weight sum equal to its expression count, and each button has width 0
     * and weight 1. Three expressions therefore each take a third of the row, less margins.
     */
    private View createTableLayout() {
        TableLayout tableLayout = new TableLayout(getContext());
        LinearLayout.LayoutParams tableLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tableLayout.setLayoutParams(tableLayoutParams);

        for (final PrononciationGroup group : topic.getGroups().getList()) {
            TableRow tableRow = new TableRow(getContext());
            TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 60, 1f);
            tableRowParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.selection_margin));
            tableRow.setLayoutParams(tableRowParams);
            int size = group.getExpressions().getList().size();
            tableRow.setWeightSum(size);

            int i = 0;
            for(final PrononciationExpression expr : group.getExpressions().getList()) {

                final FontButton button = new FontButton(new ContextThemeWrapper(getContext(), R.style.prononciation_group_expr), null, R.style.prononciation_group_expr);

                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(Utils.c(getActivity(), (expr.getCorrection() != null && expr.getCorrection().isValidated()) ? R.color.GREEN : R.color.DARK_BLUE));
                drawable.setCornerRadius(200f);
                button.setBackgroundDrawable(drawable);
                button.setText(expr.getTxt());

                TableRow.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1f);
                params.gravity = Gravity.CENTER;
                // Every button but the last gets a right margin, so the row ends flush.
                params.setMargins(0, 0, (i == size - 1) ? 0 : getResources().getDimensionPixelSize(R.dimen.selection_margin), 0);
                // Final copy of the counter for the listener, giving the expression's position
                // within its group.
                final int theIdx = i;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToDetailGroup(group, theIdx);
                    }
                });
                tableRow.addView(button, params);
                ++i;
            }
            tableLayout.addView(tableRow);
        }

        return tableLayout;
    }

    /**
     * Adds the button for expression idx to the last row, then waits for that row's next layout
     * pass. If the row has reached max_width, createNewLine moves this button to a new row. The
     * next expression then follows until idx reaches count - 1. E.g. with max_width 600, a row
     * measuring 640 after its third button sends that button down, and the fourth joins it.
     */
    private void add(final int idx, final PrononciationGroup group, final int count, final LinearLayout ctParent) {
        try {
            final PrononciationExpression expr = group.getExpressions().getList().get(idx);
            Context context = getContext();

            final LinearLayout line = (LinearLayout) ctParent.getChildAt(ctParent.getChildCount() - 1);
            final FontButton button = new FontButton(new ContextThemeWrapper(context, R.style.prononciation_group_expr), null, R.style.prononciation_group_expr);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Utils.c(getActivity(), (expr.getCorrection() != null && expr.getCorrection().isValidated()) ? R.color.GREEN : R.color.DARK_BLUE));
            drawable.setCornerRadius(200f);
            button.setBackgroundDrawable(drawable);
            button.setText(expr.getTxt());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.selection_margin), 0);
            button.setLayoutParams(params);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToDetailGroup(group, idx);
                }
            });
            line.addView(button);

            line.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    line.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    if (line.getWidth() >= max_width) {
                        createNewLine(ctParent);
                    }

                    if (idx < count - 1) {
                        add(idx + 1, group, count, ctParent);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Moves the current last row's final button into a new horizontal row with a top margin. That
     * row is appended to ctParent, so add fills it next.
     */
    private void createNewLine(LinearLayout ctParent) {
        LinearLayout previousLine = (LinearLayout) ctParent.getChildAt(ctParent.getChildCount() - 1);
        FontButton v = (FontButton) previousLine.getChildAt(previousLine.getChildCount() - 1);
        if (v != null) {
            previousLine.removeView(v);
        }

        LinearLayout line = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.selection_margin), 0, 0);
        line.setLayoutParams(params);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.addView(v);

        ctParent.addView(line);
    }

    /**
     * The host must be MainActivity. needToReload is set so that when this view is laid out again
     * the topic is refetched and newly validated corrections turn green.
     */
    private void goToDetailGroup(PrononciationGroup group, int i) {
        ((MainActivity) getActivity()).goToPrononciationItem(topic, group, i);
        needToReload = true;
    }

    /**
     * Fetches the topic again by its id and replaces topic with the first item of the returned
     * feed. lockWs is released on both callbacks, including a success that arrives after the
     * activity is gone.
     */
    private void reloadTopic() {
        try {
            if (lockWs)
                return;
            lockWs = true;
            HashMap<String, Object> params = new HashMap<>();

            params.put("theme_id", topic.getTopicid());

            loaderVisibility(View.VISIBLE);

            final PronunciationGroupFragment sThis = this;
            final SevenAPI api = new SevenAPI((Application) getActivity().getApplication(), "prononciation2", params, null, new CallbackInterface() {
                public void onSuccess(final DataObject obj) {
                    Activity parent = getActivity();
                    if (parent == null) {
                        lockWs = false;
                        return;
                    }
                    // The UI rebuild is posted to the UI thread, and the lock is released there.
                    parent.runOnUiThread(new Runnable() {
                        public void run() {
                            lockWs = false;
                            loaderVisibility(View.GONE);
                            PrononciationFeed events = (PrononciationFeed) obj;
                            sThis.topic = events.getItems().getList().get(0);
                            updateUI();
                        }
                    });
                }

                public void onFailure(DataError e) {
                    lockWs = false;
                    loaderVisibility(View.GONE);
                    Utils.defaultErrorHandler(getActivity(), e);
                }
            });
            api.getReq();
        } catch (Exception e) {
        }
    }

    private void setupLoader(View v) {
        loader = (RelativeLayout) v.findViewById(R.id.loader);
        if (loader != null)
            loader.setVisibility(View.GONE);
    }

    /**
     * Posts the change to the UI thread and skips it when detached. Errors are logged, not
     * rethrown.
     */
    private void loaderVisibility(final int visibility) {
        try {
            if (loader != null) {
                Activity parent = getActivity();
                if (parent == null)
                    return;
                parent.runOnUiThread(new Runnable() {
                    public void run() {
                        View v = (ProgressBar) loader.findViewById(R.id.view_spinner);
                        if (v != null)
                            v.setVisibility(visibility);
                        loader.setVisibility(visibility);
                    }
                });
            }
        } catch (Exception e) {
            Log.e("DEBUG", "Error : " + e.getMessage());
        }
    }
}

/*
 * Shows a two-tab progress screen: a level tab and a time-spent tab, each a child fragment swapped
 * into R.id.container, with an underline view that slides between the tabs. On creation it selects
 * the level tab and starts one "getprogresstimespent" request. The result is kept in progressUser
 * and handed to whichever child is shown. The request and tab switching share the lockWs flag, so
 * tabs cannot change and no second request starts while one is in flight. Children report swipes
 * back through switchTab1/switchTab2, and a period change reported through onDeltaChange starts a
 * new request.
 */
package com.braririx.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.DataError;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.ProgressUser;
import com.braririx.data.model.UserProgress;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.support.SlideLeftRightListener;

import java.util.HashMap;

public class ProgressFragment extends BaseFragment<UserProgress> implements View.OnClickListener, ProgressTimeSpentFragment.OnDeltaChangeListener, SlideLeftRightListener {

    /**
     * Id of the selected tab button, or -1 before the first selection, so that first switch skips
     * the underline animation.
     */
    private int currentTab = -1;

    /**
     * True from the start of a request until its success or failure callback resets it; while set,
     * tab clicks, swipes and delta changes are ignored.
     */
    private boolean lockWs = false;

    private Button btLevel, btTime;
    private FrameLayout container;
    /**
     * Running offsets accumulated by onDeltaChange; both start at 0.
     */
    private int deltaYear = 0;
    private int deltaWeek = 0;
    /**
     * Last request result; null until the first success, and given to each child fragment when it
     * is created.
     */
    private ProgressUser progressUser;
    private RelativeLayout loader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_progress, container, false);

        bindUI(view);
        setupLoader(view);

        // Selects the level tab before any data arrives; with currentTab still -1 no animation
        // runs, and the child gets a null progressUser that dispatch fills in later.
        actionClickTab(view.findViewById(R.id.btLevel));

        updateTranslations(view);
        getChartData();


        return view;
    }

    private void bindUI(View view) {

        btLevel = view.findViewById(R.id.btLevel);
        if (btLevel != null) {
            btLevel.setOnClickListener(this);
            String txt = Support.getText(getActivity(),"interface.cours_collectif_txt4",R.string.KEY_PROGRESS_LEVEL);
            btLevel.setText(Utils.firstUCase(txt));
        }

        btTime = view.findViewById(R.id.btTime);
        if (btTime != null) {
            btTime.setOnClickListener(this);
            String txt = Support.getText(getActivity(), "interface.txt_tps_passe", R.string.KEY_PROGRESS_TIMES_TITLE);

            btTime.setText(Utils.firstUCase(txt));
        }

        container = view.findViewById(R.id.container);
    }

    public void updateTranslations(View view) {
    }

    /**
     * Stores the result but pushes it to the level child only; a time-spent child receives data
     * only when setFragment creates it.
     */
    public void dispatch(ProgressUser data) {
        this.progressUser = data;

        if (currentTab == R.id.btLevel) {
            ProgressLevelFragment f = (ProgressLevelFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
            if (f != null) {
                f.setProgressUser(this.progressUser);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btLevel:
            case R.id.btTime:
                actionClickTab(v);
                break;
        }
    }

    /**
     * Underline x offset for a tab: the pixel value for 0 percent of the width under the level
     * tab, and for 50 percent under the other. Example: moving from level to time animates from
     * the 0 percent value to the 50 percent value.
     */
    private float getDeltaAnimation2(int currentTab) {
        if (currentTab == R.id.btLevel)
            return Utils.percentWidthToPixels(getActivity(), 0);

        return Utils.percentWidthToPixels(getActivity(), 50);
    }


    /**
     * Returns while a request runs or when the tab is already selected; otherwise it slides the
     * underline, replaces the child fragment and records the new tab.
     */
    private void actionClickTab(View v) {

        if (lockWs)
            return;

        View line = getActivity().findViewById(R.id.trait);

        if (currentTab == v.getId())
            return;

        if (currentTab != -1) {
            int[] point = new int[2];
            line.getLocationOnScreen(point);
            float from = getDeltaAnimation2(currentTab);
            float to = getDeltaAnimation2(v.getId());

            TranslateAnimation anim = new TranslateAnimation(from, to, 0, 0);
            anim.setDuration(300);
            // setFillAfter keeps the underline at the end position after the 300 ms animation;
            // without it the line would jump back to its start.
            anim.setFillAfter(true);

            line.startAnimation(anim);


        }

        setFragment((v.getId() == R.id.btLevel) ? new ProgressLevelFragment() : new ProgressTimeSpentFragment());
        // Updated only after setFragment, so the next click animates from this tab.
        currentTab = v.getId();
    }

    /**
     * Replaces the child using the activity's fragment manager, the same one dispatch searches.
     * commit is only scheduled, so the setters below run before the new child builds its views;
     * the child keeps the data and listeners and applies them once its views exist.
     */
    protected void setFragment(Fragment f) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, f);

        fragmentTransaction.commit();


        if (f instanceof ProgressLevelFragment) {
            ((ProgressLevelFragment) f).setProgressUser(progressUser);
            ((ProgressLevelFragment) f).setSlideListener(this);
        }

        if (f instanceof ProgressTimeSpentFragment) {
            ((ProgressTimeSpentFragment) f).setOnDeltaChangeListener(this);
            ((ProgressTimeSpentFragment) f).setUserProgress(progressUser);
            ((ProgressTimeSpentFragment) f).setSlideListener(this);
        }
    }

    private void getChartData() {

        try {
            if (lockWs)
                return;

            // Set before the request is made, so a second call, for example from onDeltaChange,
            // returns early until a callback clears it.
            lockWs = true;
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            loaderVisibility(View.VISIBLE);
            new SevenAPI((Application) getActivity().getApplication(), "getprogresstimespent", hashMap, null, new CallbackInterface() {
                @Override
                public void onSuccess(final DataObject obj) {
                    loaderVisibility(View.GONE);

                    // The lock is cleared and the data dispatched on the UI thread, because
                    // dispatch reaches into the fragment manager and child views.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lockWs = false;
                            dispatch((ProgressUser) obj);
                        }
                    });

                }

                @Override
                public void onFailure(final DataError e) {
                    // Clearing the lock here lets later tab switches and period changes run again
                    // after an error.
                    lockWs = false;
                    loaderVisibility(View.GONE);
                    Utils.defaultErrorHandler(getActivity(),e);
                }
            }).getReq();
        } catch (Exception e) {
        }
    }

    /**
     * Called from a child's swipe gesture; it goes through actionClickTab, so the lock and
     * same-tab checks still apply.
     */
    @Override
    public void switchTab1() {
        actionClickTab(btLevel);
    }

    @Override
    public void switchTab2() {
        actionClickTab(btTime);
    }

    /**
     * Ignored while a request is in flight, so a change made then is dropped, not queued. Example:
     * value -1 with week 0 moves deltaYear from 0 to -1, and then getChartData runs; any non-zero
     * week changes deltaWeek instead.
     */
    @Override
    public void onDeltaChange(int value, int week) {
        if (lockWs)
            return;

        if (week == 0)
            deltaYear += value;
        else
            deltaWeek += value;

        getChartData();
    }


    /**
     * The loader starts hidden and is shown only for the length of a request.
     */
    private void setupLoader(View view) {
        loader = (RelativeLayout) view.findViewById(R.id.loader);
        if (loader != null) {
            loader.setVisibility(View.GONE);
        }
    }


    /**
     * Changes both the loader and its spinner through runOnUiThread, so the request callbacks can
     * call it; when no loader was found it does nothing.
     */
    private void loaderVisibility(final int visibility) {
        try {
            if (loader != null) {
                getActivity().runOnUiThread(() -> {
                    ProgressBar spinner = (ProgressBar) loader.findViewById(R.id.view_spinner);
                    if (spinner != null)
                        spinner.setVisibility(visibility);

                    loader.setVisibility(visibility);
                });

            }
        } catch (Exception e) {
        }
    }


    @Override
    public String currentPageName() {
        return "progress";
    }
}

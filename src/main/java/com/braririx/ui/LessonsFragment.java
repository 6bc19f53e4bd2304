/*
 * Hosts two tabs, booked lessons and lesson reports, inside one screen. Clicks, or slide callbacks
 * from the child fragments, go through actionClickTab. It swaps the matching child fragment into
 * the activity's container and slides the activity's indicator view between the two tab positions.
 * The toReport flag must be set before the view is created: it then opens the report tab first,
 * and onResume plays the indicator slide once. Material clicks from the report fragment are routed
 * to MainActivity.actionCoach with a title and a key.
 */
package com.braririx.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.GrammarFeed;
import com.braririx.data.model.VocabularyFeed;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.support.MaterialsListener;
import com.braririx.ui.support.SlideLeftRightListener;

/**
 * Listens to its own tab buttons, to slide callbacks from both child fragments and to material
 * clicks from the report child.
 */
public class LessonsFragment extends BaseFragment<DataObject> implements View.OnClickListener, SlideLeftRightListener, MaterialsListener {

    /**
     * Set in bindUI; the slide callbacks pass these to actionClickTab.
     */
    Button btTab1, btTab2;
    /**
     * Holds the view id of the shown tab, or -1 before any tab has been chosen, so the first
     * selection skips the indicator animation.
     */
    private int currentTab = -1;
    /**
     * Read once in onCreateView to pick the report tab, then cleared in onResume after the
     * indicator has slid over.
     */
    private boolean toReport = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lessons, container, false);
        bindUI(view);
        updateTranslations(view);
        // When currentTab is still -1 this installs the child fragment without animating. If the
        // view is recreated on the same instance, currentTab keeps the old id, so picking that
        // same tab again does nothing.
        actionClickTab(view.findViewById(toReport ? R.id.btRapport : R.id.btReservation));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The indicator starts at the reservation position, so it is moved to the report position
        // here to match the tab already opened in onCreateView.
        if (toReport) {
            View trait = getActivity().findViewById(R.id.trait);
            if (trait != null) {
                float xFrom = getDeltaAnimation2(R.id.btReservation);
                float xTo = getDeltaAnimation2(R.id.btRapport);
                Animation translation = new TranslateAnimation(xFrom, xTo, 0, 0);
                translation.setDuration(300);
                // setFillAfter keeps the indicator at its end position after the animation
                // finishes.
                translation.setFillAfter(true);
                trait.startAnimation(translation);
            }
            // Cleared so that later resumes neither replay the slide nor reopen the report tab.
            toReport = false;
        }
    }

    private void bindUI(View view) {
        btTab1 = (Button) view.findViewById(R.id.btReservation);
        if (btTab1 != null) btTab1.setOnClickListener(this);
        btTab2 = (Button) view.findViewById(R.id.btRapport);
        if (btTab2 != null) btTab2.setOnClickListener(this);
    }

    public void updateTranslations(View view) {
        if (btTab1 != null)
            btTab1.setText(Support.getText(getActivity(), "interface.mybooking_tab_booked", R.string.KEY_TITLE_MYBOOKINGS_TAB1));
        if (btTab2 != null)
            btTab2.setText(Support.getText(getActivity(), "interface.mybooking_tab_rapports", R.string.KEY_TITLE_MYBOOKINGS_TAB2));
    }

    public void setToReport() {
        toReport = true;
    }

    /**
     * Both known ids are handled the same way; clicks on any other view are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btReservation:
                actionClickTab(view);
                break;
            case R.id.btRapport:
                actionClickTab(view);
                break;
        }
    }

    /*** Horizontal offset of the tab indicator for the given tab ***/
    private float getDeltaAnimation2(int lastId) {
        // Passes 0.0 for the reservation tab and 50.0 for any other id, -1 included, so the report
        // tab sits half a width along.
        float value = 0;
        switch (lastId) {
            case R.id.btReservation:
                value = Utils.percentWidthToPixels(getActivity(), 0.0);
                break;
            default:
                value = Utils.percentWidthToPixels(getActivity(), 50.0);
                break;
        }
        return value;
    }

    private void actionClickTab(View view) {
        View trait = getActivity().findViewById(R.id.trait);
        // Selecting the tab that is already shown does nothing, so no new child fragment is
        // created.
        if (currentTab != view.getId()) {
            if (currentTab != -1) {
                int[] location = new int[2];
                trait.getLocationOnScreen(location);
                // The animation runs from the old tab's offset to the new one's, for example 0.0
                // to 50.0 when moving from reservation to report.
                float xFrom = getDeltaAnimation2(currentTab);
                float xTo = getDeltaAnimation2(view.getId());
                Animation translation = new TranslateAnimation(xFrom, xTo, 0, 0);
                translation.setDuration(300);
                translation.setFillAfter(true);
                trait.startAnimation(translation);
            }
            BaseFragment<DataObject> fragment;
            if (view.getId() == R.id.btReservation) {
                fragment = new LessonBookedFragment();
                LessonBookedFragment fragment2 = (LessonBookedFragment) fragment;
                fragment2.setSlideListener(this);
            } else {
                fragment = new LessonsReportFragment();
                LessonsReportFragment fragment2 = (LessonsReportFragment) fragment;
                // The report child also gets the material listener, so its material clicks come
                // back to clickMaterial.
                fragment2.setSlideListener(this);
                fragment2.setMaterialListener(this);
            }
            setFragment(fragment);
            // Updated only after the replace has been scheduled, so the previous tab is still
            // known while the animation is built.
            currentTab = view.getId();
        }
    }

    protected void setFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The new fragment replaces whatever is in R.id.container, and nothing is added to the
        // back stack; commit runs asynchronously.
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    public void switchTab1() {
        // Called by a child fragment's slide gesture; it reuses the click path so the animation
        // and the fragment swap stay the same.
        actionClickTab(btTab1);
    }

    @Override
    public void switchTab2() {
        actionClickTab(btTab2);
    }

    @Override
    public void clickMaterial(int id, Bundle args) {
        goTo(id, args);
    }

    /*** Go to a feed material ***/
    private void goTo(int id, Bundle args) {
        // Each case builds the destination fragment, hands it the caller's Bundle, and asks
        // MainActivity to show it with a title from Support.getText and a key string. The two
        // vocabulary cases share a title but pass different keys. Ids not listed here do nothing.
        switch (id) {
            case MainActivity.MATERIAL_NEWS:
                BaseFragment<DataObject> frgNF = new NewsFeedFragment();
                frgNF.setArguments(args);
                ((MainActivity) getActivity()).actionCoach(frgNF,
                        Support.getText(getActivity(), "interface.news", R.string.drawer_title_news), "interface.news");
                break;
            case MainActivity.MATERIAL_VOCABULARY:
                BaseFragment<VocabularyFeed> frgSFF = new VocabularyFeedFragment();
                frgSFF.setArguments(args);
                ((MainActivity) getActivity()).actionCoach(frgSFF,
                        Support.getText(getActivity(), "interface.vocabulary_title", R.string.vocabulary), "interface.atelier_vocabulaire");
                break;
            case MainActivity.MATERIAL_VOC_SPEC:
                BaseFragment<DataObject> frgVF = new SpecializedVocabularyFragment();
                frgVF.setArguments(args);
                ((MainActivity) getActivity()).actionCoach(frgVF,
                        Support.getText(getActivity(), "interface.vocabulary_title", R.string.vocabulary), "interface.vocabulary_title");
                break;
            case MainActivity.MATERIAL_GRAMMAR:
                BaseFragment<GrammarFeed> frgGF = new GrammarMainLessonFragment();
                frgGF.setArguments(args);
                ((MainActivity) getActivity()).actionCoach(frgGF,
                        Support.getText(getActivity(), "interface.grammar_title", R.string.drawer_title_grammar), "interface.atelier_grammaire");
                break;
            case MainActivity.MATERIAL_PRONONCIATION:
                BaseFragment<DataObject> frgPLF = new PronunciationListFragment();
                frgPLF.setArguments(args);
                ((MainActivity) getActivity()).actionCoach(frgPLF,
                        Support.getText(getActivity(), "interface.recognition_title", R.string.KEY_PRONUNCIATION_TITLE), "interface.recognition_title");
                break;
            case MainActivity.MATERIAL_BUSINESSSKILL:
                BaseFragment<DataObject> frgBF = new BsfaeiListFragment();
                frgBF.setArguments(args);
                ((MainActivity) getActivity()).actionCoach(frgBF,
                        Support.getText(getActivity(), "interface.Business_Skills", R.string.business_title), "interface.Business_Skills");
                break;
        }
    }

}

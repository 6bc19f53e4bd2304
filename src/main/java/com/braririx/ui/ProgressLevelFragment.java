/*
 * Builds the level tab of the progress screen: one overall circle view and six skill bars, laid
 * out in code inside a ConstraintLayout and filled from a ProgressUser. The parent fragment may
 * set the data and a swipe listener before the views exist, so the data is kept in userProgress
 * and applied by updateAll once initProgress has created the views. A right-to-left fling on the
 * root view asks the listener to switch tabs. When offline data finishes synchronizing and no
 * offline quizzes remain, the visible fragment asks its activity to reload.
 */
package com.braririx.ui;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.DataProvider;
import com.braririx.data.model.ProgressUser;
import com.braririx.data.model.ProgressUserSkill;
import com.braririx.data.model.UserProgress;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.support.SlideLeftRightListener;
import com.braririx.ui.views.FontTextView;
import com.braririx.ui.views.ProgressCircleView;
import com.braririx.ui.views.ProgressView;

public class ProgressLevelFragment extends BaseFragment<UserProgress> implements DataProvider.IOnOfflineDataSynchronized {

    /**
     * Layout the progress views are added to; it must also contain intro and the center guideline,
     * since every constraint refers to them.
     */
    private ConstraintLayout ct;

    private FontTextView intro;

    ProgressCircleView general;

    ProgressView vocabulaire;
    ProgressView grammaire;
    ProgressView comp_ecrite;
    ProgressView comp_orale;
    ProgressView expr_ecrite;
    ProgressView expr_orale;

    /**
     * Guideline that splits the two columns: left-column views end at it and right-column views
     * start at it.
     */
    private Guideline center;


    /**
     * Kept so that data set before onCreateView is shown once initProgress builds the views; null
     * means there is nothing to show yet.
     */
    private ProgressUser userProgress;

    /**
     * Receives tab-switch requests from the fling gesture; while null, swipes do nothing.
     */
    SlideLeftRightListener slideListener;

    public void setSlideListener(SlideLeftRightListener slideListener) {
        this.slideListener = slideListener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_progress_level, container, false);

        // bindUI must find intro, ct and center first, because updateTranslations writes to intro
        // and initProgress attaches views relative to all three.
        this.bindUI(view);
        this.updateTranslations(view);

        this.initProgress();

        this.addGestureSlide(view);


        return view;
    }

    private void addGestureSlide(View view) {

        // Vertical movement over 250 px cancels the fling; a leftward movement over 60 px with
        // horizontal speed over 200 calls switchTab2. Example: from x=500 to x=400 with a y change
        // of 30 and velocityX of -800 passes both tests. Rightward swipes trigger nothing here.
        final GestureDetector gd = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {

                    if (Math.abs(e1.getY() - e2.getY()) > 250) return false;


                    // right to left swipe
                    if (e1.getX() - e2.getX() > 60 && Math.abs(velocityX) > 200) {
                        if (slideListener != null)
                            slideListener.switchTab2();
                    }
                } catch (Exception e) {
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here is required; otherwise GestureDetector drops the rest of the
                // gesture and onFling never fires.
                return true;
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning the detector's result lets the root view consume the touch sequence
                // that onDown accepted.
                return gd.onTouchEvent(event);
            }
        });
    }

    private void bindUI(View view) {

        intro = view.findViewById(R.id.intro);
        ct = (ConstraintLayout) view.findViewById(R.id.constraintLayout);
        center = view.findViewById(R.id.center);
    }

    public void updateTranslations(View view) {
        String text1 = Support.getText(getActivity(), "interface.progress_level_intro", R.string.KEY_PROGRESS_INTRO);
        String text2 = Support.getText(getActivity(), "interface.progress_level_intro_vert", R.string.KEY_PROGRESS_INTRO_VERT);

        // indexOf returns -1 when the highlighted part is not inside the intro text. Example: a
        // part of length 6 found at index 12 is coloured from 12 up to, but not including, 18.
        int start = text1.indexOf(text2);

        SpannableString word = new SpannableString(text1);
        // only highlight when the green part is found in the intro text
        if (start >= 0)
            word.setSpan(new ForegroundColorSpan(Utils.c(getContext(),R.color.progress_text_vert)), start, start+text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        intro.setText(word);
    }

    /**
     * Adds seven views one after another, each with a fixed id and its own constraints. Each
     * view's top is tied to a view added earlier, so the order of the additions matters.
     */
    private void initProgress() {
        // Holds the id the next row is placed below: first intro, then general, then the left view
        // of each row.
        int parent = intro.getId();

        int spaceV = Utils.dimPx(getActivity(), R.dimen._16sdp);

        ConstraintSet set = new ConstraintSet();

        general = new ProgressCircleView(getActivity(), null);
        general.setTitle(Utils.firstUCase(Support.getText(getActivity(), "interface.progress_level_general", R.string.KEY_PROGRESS_LEVEL_GENERAL)));
        // Ids are set by hand because ConstraintSet addresses views by id; they must not clash
        // with other ids inside ct.
        general.setId(100);
        // A width of 0 lets the constraints decide the width, so general stretches from intro's
        // left edge to its right edge.
        general.setLayoutParams(new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));

        ct.addView(general);

        // Cloning after addView captures the current layout including the new view, so applyTo
        // keeps earlier constraints while adding the new ones.
        set.clone(ct);

        set.connect(general.getId(), ConstraintSet.LEFT, intro.getId(), ConstraintSet.LEFT);
        set.connect(general.getId(), ConstraintSet.TOP, parent, ConstraintSet.BOTTOM, spaceV);
        set.connect(general.getId(), ConstraintSet.RIGHT, intro.getId(), ConstraintSet.RIGHT);
        set.setHorizontalBias(general.getId(), 0.5F);

        set.applyTo(ct);

        parent = general.getId();
        //vocabulaire
        vocabulaire = new ProgressView(getActivity(), null);
        vocabulaire.setTitle(Utils.firstUCase(Support.getText(getActivity(), "interface.vocabulary_title", R.string.vocabulary)));
        vocabulaire.setId(1);
        vocabulaire.setLayoutParams(new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));

        ct.addView(vocabulaire);

        set.clone(ct);

        set.connect(vocabulaire.getId(), ConstraintSet.LEFT, intro.getId(), ConstraintSet.LEFT);
        set.connect(vocabulaire.getId(), ConstraintSet.TOP, parent, ConstraintSet.BOTTOM, spaceV);
        set.connect(vocabulaire.getId(), ConstraintSet.RIGHT, center.getId(), ConstraintSet.RIGHT);
        // A left-column view is sized to 43 percent of the layout width and pushed against intro's
        // left edge by bias 0. Example: on a 1000 px layout it is 430 px wide.
        set.constrainPercentWidth(vocabulaire.getId(), 0.43F);
        set.setHorizontalBias(vocabulaire.getId(), 0f);

        set.applyTo(ct);


        ///Grammair
        grammaire = new ProgressView(getActivity(), null);
        grammaire.setTitle(Utils.firstUCase(Support.getText(getActivity(), "interface.grammar_title", R.string.grammar)));
        grammaire.setId(2);
        grammaire.setLayoutParams(new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));

        ct.addView(grammaire);


        set.clone(ct);
        set.connect(grammaire.getId(), ConstraintSet.LEFT, center.getId(), ConstraintSet.LEFT);
        set.connect(grammaire.getId(), ConstraintSet.TOP, parent, ConstraintSet.BOTTOM, spaceV);
        set.connect(grammaire.getId(), ConstraintSet.RIGHT, intro.getId(), ConstraintSet.RIGHT);
        set.constrainPercentWidth(grammaire.getId(), 0.43f);
        // Mirrors the left column: it runs from the guideline to intro's right edge, is 43 percent
        // wide, and bias 1 pushes it right.
        set.setHorizontalBias(grammaire.getId(), 1f);

        set.applyTo(ct);

        // The next row is placed below the left view only, so both views in a row share a top
        // edge, and only the left one's height sets where the next row starts.
        parent = vocabulaire.getId();

        //comp ecrites
        comp_ecrite = new ProgressView(getActivity(), null);
        comp_ecrite.setTitle(Utils.firstUCase(Support.getText(getActivity(), "interface.reading_skills", R.string.KEY_PROGRESS_READING)));
        comp_ecrite.setId(3);
        comp_ecrite.setLayoutParams(new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));

        ct.addView(comp_ecrite);

        set.clone(ct);

        set.connect(comp_ecrite.getId(), ConstraintSet.LEFT, intro.getId(), ConstraintSet.LEFT);
        set.connect(comp_ecrite.getId(), ConstraintSet.TOP, parent, ConstraintSet.BOTTOM, spaceV);
        set.connect(comp_ecrite.getId(), ConstraintSet.RIGHT, center.getId(), ConstraintSet.RIGHT);
        set.constrainPercentWidth(comp_ecrite.getId(), 0.43F);
        set.setHorizontalBias(comp_ecrite.getId(), 0f);

        set.applyTo(ct);


        //comp orales
        comp_orale = new ProgressView(getActivity(), null);
        comp_orale.setTitle(Utils.firstUCase(Support.getText(getActivity(), "interface.listening_skills", R.string.KEY_PROGRESS_LISTENING)));
        comp_orale.setId(4);
        comp_orale.setLayoutParams(new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));

        ct.addView(comp_orale);

        set.clone(ct);

        set.connect(comp_orale.getId(), ConstraintSet.LEFT, center.getId(), ConstraintSet.LEFT);
        set.connect(comp_orale.getId(), ConstraintSet.TOP, parent, ConstraintSet.BOTTOM, spaceV);
        set.connect(comp_orale.getId(), ConstraintSet.RIGHT, intro.getId(), ConstraintSet.RIGHT);
        set.constrainPercentWidth(comp_orale.getId(), 0.43f);
        set.setHorizontalBias(comp_orale.getId(), 1f);

        set.applyTo(ct);


        parent = comp_ecrite.getId();


        //expr écrites
        expr_ecrite = new ProgressView(getActivity(), null);
        expr_ecrite.setTitle(Utils.firstUCase(Support.getText(getActivity(), "interface.Writing_skills", R.string.KEY_PROGRESS_WRITING)));
        expr_ecrite.setId(5);
        expr_ecrite.setLayoutParams(new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));

        ct.addView(expr_ecrite);

        set.clone(ct);

        set.connect(expr_ecrite.getId(), ConstraintSet.LEFT, intro.getId(), ConstraintSet.LEFT);
        set.connect(expr_ecrite.getId(), ConstraintSet.TOP, parent, ConstraintSet.BOTTOM, spaceV);
        set.connect(expr_ecrite.getId(), ConstraintSet.RIGHT, center.getId(), ConstraintSet.RIGHT);
        set.constrainPercentWidth(expr_ecrite.getId(), 0.43F);
        set.setHorizontalBias(expr_ecrite.getId(), 0f);

        set.applyTo(ct);

        //expr orales
        expr_orale = new ProgressView(getActivity(), null);
        expr_orale.setTitle(Utils.firstUCase(Support.getText(getActivity(), "interface.Speaking_skills", R.string.KEY_PROGRESS_SPEAKING)));
        expr_orale.setId(6);
        expr_orale.setLayoutParams(new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));

        ct.addView(expr_orale);

        set.clone(ct);

        set.connect(expr_orale.getId(), ConstraintSet.LEFT, center.getId(), ConstraintSet.LEFT);
        set.connect(expr_orale.getId(), ConstraintSet.TOP, parent, ConstraintSet.BOTTOM, spaceV);
        set.connect(expr_orale.getId(), ConstraintSet.RIGHT, intro.getId(), ConstraintSet.RIGHT);
        set.constrainPercentWidth(expr_orale.getId(), 0.43f);
        set.setHorizontalBias(expr_orale.getId(), 1f);


        set.applyTo(ct);


        // Applies any data that was set before these views existed.
        updateAll();



    }

    /**
     * Returns when no data has been set. Each skill passes its level and initial level as floats,
     * plus the constant 5. If any getter returns null, the exception ends the update silently and
     * the remaining views keep their previous values.
     */
    private void updateAll() {
        if (userProgress == null)
            return;


        try {
            ProgressUserSkill item = userProgress.getGeneral();

            if (general != null)
                general.fill((float) item.getLevel(), (float) item.getInitlevel(), 5);

            fill(vocabulaire, userProgress.getVocabulary());
            fill(grammaire, userProgress.getGrammar());
            fill(comp_ecrite, userProgress.getWrite_comp());
            fill(comp_orale, userProgress.getOral_comp());
            fill(expr_ecrite, userProgress.getWrite_expr());
            fill(expr_orale, userProgress.getOral_expr());
        } catch (Exception ex) {


        }
    }

    /**
     * Only a null view is skipped; a null skill throws, and updateAll catches it.
     */
    private void fill(ProgressView view, ProgressUserSkill level) {
        if (view != null)
            view.fill((float) level.getLevel(), (float) level.getInitlevel(), 5);
    }

    /**
     * Can be called before onCreateView: updateAll then skips the still-null views, and
     * initProgress applies the stored data later.
     */
    public void setProgressUser(ProgressUser progressUser) {
        this.userProgress = progressUser;
        updateAll();
    }

    @Override
    public void onOfflineDataSynchronized() {

        // Acts only while visible. When the DataProvider reports no offline quizzes left, it calls
        // loadData on the hosting activity, which must be a BaseActivity.
        if (isVisible()) {
            DataProvider dataProvider = Support.getDataProvider(getActivity());

            if (!dataProvider.hasOfflineQuizes())
                ((BaseActivity) getActivity()).loadData();

        }
    }

    @Override
    public String currentPageName() {
        return "progress";    }
}

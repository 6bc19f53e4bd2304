/*
 * Runs the vocabulary quiz screen on top of QuizzActivity, using the same setup order as other
 * quiz screens: layout, typesource, base onCreate, translations, then fetching the quiz. setStep
 * passes the step state on to progress() and the nb counter. setTitlePage falls back to a generic
 * test label when the quiz has no title. showResults replaces the form with a panel built in code:
 * a congratulation text, a square image with an animated score over it, and a continue button, all
 * placed with ConstraintSet. Back navigation is left to the base class.
 */
package com.braririx.ui.Quizz;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.model.Quizz.Quizz;
import com.braririx.data.model.Quizz.QuizzResult;
import com.braririx.ui.views.FontButton;
import com.braririx.ui.views.FontTextView;

/**
 * Sets its own typesource and overrides the step, title and result hooks; back handling is not
 * overridden here.
 */
public class QuizzMyVocabularyActivity extends QuizzActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is in place before super.onCreate, so any base setup that looks up
        // views can find those of this layout.
        setContentView(R.layout.activity_quizz_my_vocabulary);

        // Written before the base onCreate, so any base setup that reads typesource gets this
        // value.
        this.typesource = 1237;

        super.onCreate(savedInstanceState);

        updateTranslations(Support.getTextService(this));

        fetchQuizz();
    }

    /**
     * Steps arrive zero-based: step 0 of total 8 shows "1/8" and passes 1 of 8 to progress.
     */
    @Override
    protected void setStep(String section, int step, int total) {
        super.setStep(section, step, total);

        // t1's current width is passed on; before the first layout pass it is 0.
        int w = t1.getWidth();

        // "finish", in any letter case, always reports 1 of 1, so the step and total given with it
        // go unused.
        if (section.equalsIgnoreCase("finish"))
            progress(t2, 1, w, 1);
        else {
            progress(t2, step + 1, w, total);

            boolean nbExist = (nb != null);
            // For "init", or a layout without nb, the counter text is not touched.
            if ((!section.equalsIgnoreCase("init")) && nbExist)
                nb.setText(String.format("%d/%d", step + 1, total));
        }
    }

    @Override
    protected void setTitlePage() {
        // This is the title used when no quiz is given: the vocabulary menu text with its first
        // letter uppercased.
        setTitle(Utils.firstUCase(Support.getText(this, "interface.vocabulary_title", R.string.KEY_TITLE_VOCABULARY_MENU)));
    }

    @Override
    protected void setTitlePage(Quizz quizz) {
        super.setTitlePage(quizz);

        FontTextView lbl_title_page;

        lbl_title_page = (FontTextView)findViewById(R.id.lbl_title);

        if (lbl_title_page != null) {
            String title = quizz.getTitle();
            // A null or empty quiz title is replaced by the test label, so a missing title does
            // not blank the header.
            if ((title == null) || (title.length() == 0))
                title = Utils.firstUCase(Support.getText(this, "interface.test", R.string.KEY_TEST));

            lbl_title_page.setText(title);
        }
    }

    @Override
    protected void showResults(QuizzResult quizzResult) {
        // The question form is emptied before the base class handles the result, so the panel
        // below takes its place.
        formulaire.removeAllViews();

        super.showResults(quizzResult);

        // Moves the step display to its finished state; the 0, 0 arguments are ignored on that
        // branch.
        setStep("finish", 0, 0);

        final int dim_16sdp = Utils.dimPx(this, R.dimen._16sdp);

        int id;

        //---  constraintLayout

        ConstraintLayout constraintLayout5;
        // Views are addressed by id in ConstraintSet, so each gets a fixed id; 50, 32, 33, 34 and
        // 102 must not clash in the panel.
        id = 50;

        constraintLayout5 = new ConstraintLayout(this);

        constraintLayout5.setId(id);

        // A 0 width is match-constraint. Combined with the left and right parent connections
        // below, the panel fills formulaire horizontally and wraps its height.
        constraintLayout5.setLayoutParams(new ConstraintLayout.LayoutParams(0, ConstraintSet.WRAP_CONTENT));
        formulaire.addView(constraintLayout5);

        final ConstraintSet constraintSet2 = new ConstraintSet();
        // Taken after the panel is added so the clone includes its id; applyTo then commits the
        // parent connections.
        constraintSet2.clone(formulaire);
        constraintSet2.connect(constraintLayout5.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        constraintSet2.connect(constraintLayout5.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet2.connect(constraintLayout5.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        constraintSet2.connect(constraintLayout5.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet2.applyTo(formulaire);

        final ConstraintSet constraintSet = new ConstraintSet();

        //---  lbl_congrat

        FontTextView lbl_congrat;
        id = 32;

        lbl_congrat = new FontTextView(this);

        lbl_congrat.setTextColor(Utils.c(this, R.color.DARK));
        lbl_congrat.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._17sdp));
        lbl_congrat.setGravity(Gravity.CENTER_HORIZONTAL);
        lbl_congrat.setLineSpacing(0, 0.98f);

        lbl_congrat.setId(id);
        lbl_congrat.setLayoutParams(new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The congratulation text uses the vocabulary key and, unlike the score, is not set bold.
        lbl_congrat.setText(Support.getText(this, "interface.quizz_vocabulary_congrat", R.string.KEY_QUIZZ_VOCABULARY_CONGRAT));
        constraintLayout5.addView(lbl_congrat);

        //---  img_congrat

        ImageView img_congrat;

        img_congrat = new ImageView(this);

        img_congrat.setId(33);
        img_congrat.setImageDrawable(Utils.d(this, R.drawable.bg_congrats));
        img_congrat.setScaleType(ImageView.ScaleType.FIT_XY);
        // At 0 x 0 both sides come from constraints: with 50% width and a 1:1 ratio, a 500 px
        // panel gives a 250 x 250 px image.
        img_congrat.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));
        constraintLayout5.addView(img_congrat);

        //---  lbl_score

        final FontTextView lbl_score;
        id = 34;

        lbl_score = new FontTextView(this);

        lbl_score.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._13sdp));
        lbl_score.setTextColor(Utils.c(this, R.color.white));
        FontTextView.setBold(lbl_score);

        lbl_score.setId(id);

        // Total rounded to a whole number, e.g. 12.0 shown as "12".
        final String total = String.format("%.0f", quizzResult.getTotal());

        SpannableString spanString = new SpannableString(String.format("0.0/%s", total));
        // The leading "0.0", characters 0 to 3, is enlarged 1.5 times until the first animation
        // update replaces the text.
        spanString.setSpan(new RelativeSizeSpan(1.5f),0,3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lbl_score.setText(spanString);
        constraintLayout5.addView(lbl_score);

        // The score label is also stored in the inherited score field.
        this.score = lbl_score;

        // Animate the displayed score from 0 up to the number of correct answers
        final double value = quizzResult.getCorrect();
        final ValueAnimator va = new ValueAnimator();
        // A 0 to 100 percentage is animated over 1500 ms and scaled to the correct count on each
        // update, so the duration is the same for any score.
        va.setObjectValues(0, 100);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Multiplying the double before dividing avoids integer truncation: 9 correct at
                // 30 percent gives 2.7, formatted as "3".
                String cur = String.format("%.0f", value * (int)animator.getAnimatedValue() / 100);
                SpannableString spanString = new SpannableString(String.format("%s/%s", cur, total));
                // Only the current count is enlarged, however many digits it has; in "12/12" that
                // is two characters.
                spanString.setSpan(new RelativeSizeSpan(1.5f),0,cur.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                lbl_score.setText(spanString);
            }
        });
        va.setDuration(1500);
        va.start();

        // Cloned after the three views are added so the set has entries for their ids.
        constraintSet.clone(constraintLayout5);
        constraintSet.connect(lbl_congrat.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        constraintSet.connect(lbl_congrat.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        constraintSet.connect(lbl_congrat.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.setHorizontalBias(lbl_congrat.getId(), 0.5f);
        // The text spans 70% of the panel width and is centred by the 0.5 bias.
        constraintSet.constrainPercentWidth(lbl_congrat.getId(), 0.7f);

        constraintSet.setDimensionRatio(img_congrat.getId(), "1:1");
        constraintSet.constrainPercentWidth(img_congrat.getId(), 0.5f);

        constraintSet.connect(img_congrat.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        constraintSet.connect(img_congrat.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        // The image is placed dim_16sdp below the congratulation text.
        constraintSet.connect(img_congrat.getId(), ConstraintSet.TOP, lbl_congrat.getId(), ConstraintSet.BOTTOM, dim_16sdp);
        constraintSet.setHorizontalBias(img_congrat.getId(), 0.5f);

        // The score is pinned to the image on all four sides and centred on both axes, so it sits
        // in the middle of the image.
        constraintSet.connect(lbl_score.getId(), ConstraintSet.LEFT, img_congrat.getId(), ConstraintSet.LEFT);
        constraintSet.connect(lbl_score.getId(), ConstraintSet.TOP, img_congrat.getId(), ConstraintSet.TOP);
        constraintSet.connect(lbl_score.getId(), ConstraintSet.RIGHT, img_congrat.getId(), ConstraintSet.RIGHT);
        constraintSet.connect(lbl_score.getId(), ConstraintSet.BOTTOM, img_congrat.getId(), ConstraintSet.BOTTOM);
        constraintSet.setHorizontalBias(lbl_score.getId(), 0.5f);
        constraintSet.setVerticalBias(lbl_score.getId(), 0.5f);

        constraintSet.applyTo(constraintLayout5);

        // The image id is kept to anchor the button's top edge.
        final int bt_nextPage_ref = img_congrat.getId();

        //---  bt_nextPage

        FontButton bt_nextPage;

        bt_nextPage = new FontButton(this);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, Utils.dimPx(this, R.dimen._23sdp));
        params.setMargins(0, 0, 0, 0);
        bt_nextPage.setLayoutParams(params);
        // Zero minimum height and padding let the _23sdp height hold instead of the default button
        // minimum.
        bt_nextPage.setMinHeight(0);
        bt_nextPage.setPadding(0, 0, 0, 0);
        bt_nextPage.setBackground(Utils.d(this, R.drawable.bt_ta_next_state));
        bt_nextPage.setTextColor(Utils.c(this, R.color.white));
        bt_nextPage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.newsfeed_category_text_size));
        bt_nextPage.setGravity(Gravity.CENTER);

        String continueStr = Utils.firstUCase(Support.getText(QuizzMyVocabularyActivity.this, "interface.quizz_continue", R.string.KEY_QUIZZ_CONTINUE));
        bt_nextPage.setAllCaps(false);
        bt_nextPage.setText(Utils.firstUCase(continueStr));
        bt_nextPage.setId(102);
        // A tap calls finishWithSuccess from the base class.
        bt_nextPage.setOnClickListener(v -> finishWithSuccess());
        constraintLayout5.addView(bt_nextPage);

        // Re-cloning after the button is added picks up the constraints applied above and creates
        // an entry for id 102, which the earlier clone lacks.
        constraintSet.clone(constraintLayout5);
        constraintSet.connect(bt_nextPage.getId(), ConstraintSet.TOP, bt_nextPage_ref, ConstraintSet.BOTTOM, Utils.dimPx(this, R.dimen._32sdp));
        constraintSet.connect(bt_nextPage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        constraintSet.connect(bt_nextPage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        // The 32sdp gap above the button and the 16sdp gap below it shape the lower part of the
        // wrap-content panel height.
        constraintSet.connect(bt_nextPage.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, Utils.dimPx(this, R.dimen._16sdp));

        constraintSet.constrainPercentWidth(bt_nextPage.getId(), 0.5f);

        constraintSet.applyTo(constraintLayout5);
    }

}

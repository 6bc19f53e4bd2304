/*
 * Runs the grammar quiz screen on top of QuizzActivity. onCreate loads the layout, sets typesource
 * and hands off to the base class, then refreshes translations and fetches the quiz. While
 * questions run, setStep passes the base step tracking on to progress() and to the nb counter
 * text. When results arrive, showResults clears the form and builds a result panel in code: a
 * congratulation text, a square image with an animated score centred on it, and a continue button,
 * all placed with ConstraintSet. Back navigation returns to GrammarItemActivity after setting a
 * Utils flag.
 */
package com.braririx.ui.Quizz;

import android.animation.ValueAnimator;
import android.content.Intent;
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
import com.braririx.ui.GrammarItemActivity;
import com.braririx.ui.views.FontButton;
import com.braririx.ui.views.FontTextView;

/**
 * Adds no fields of its own; it sets typesource and overrides the step, title, result and back
 * hooks of the base class.
 */
public class QuizzGrammarActivity extends QuizzActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookup the base makes during its
        // setup finds views from this layout.
        setContentView(R.layout.activity_quizz_grammar);

        // Assigned before the base onCreate runs, so any read of typesource during base setup sees
        // this value.
        this.typesource = 1236;

        super.onCreate(savedInstanceState);

        updateTranslations(Support.getTextService(this));

        fetchQuizz();
    }

    /**
     * super.onBackPressed is never called, so back always leads to the grammar item screen instead
     * of the previous entry in the stack.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, GrammarItemActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, a GrammarItemActivity already in the task is reused and
        // gets the intent through onNewIntent, and activities above it are closed.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        finish();

        // The flag is raised before startActivity, so it is already true when the grammar item
        // screen handles the intent.
        Utils.isFromGrammarQuiz = true;
        startActivity(i);
    }

    /**
     * Steps arrive zero-based: section "question", step 2, total 5 passes 3 of 5 to progress and
     * shows "3/5".
     */
    @Override
    protected void setStep(String section, int step, int total) {
        super.setStep(section, step, total);

        // The width is read at call time; before t1 is laid out getWidth returns 0.
        int w = t1.getWidth();

        // "finish" is matched case-insensitively and reports 1 of 1 whatever the quiz size, so
        // showResults can pass total 0 without it reaching the else branch.
        if (section.equalsIgnoreCase("finish"))
            progress(t2, 1, w, 1);
        else {
            progress(t2, step + 1, w, total);

            boolean nbExist = (nb != null);
            // For "init", or when the layout has no nb, the counter text is left as it is.
            if ((!section.equalsIgnoreCase("init")) && nbExist)
                nb.setText(String.format("%d/%d", step + 1, total));
        }
    }

    @Override
    protected void setTitlePage() {
        setTitle(Utils.firstUCase(Support.getText(this, "interface.ta_grammar", R.string.KEY_TA_GRAMMAR)));
    }

    @Override
    protected void setTitlePage(Quizz quizz) {
        super.setTitlePage(quizz);

        FontTextView lbl_title_page;

        lbl_title_page = (FontTextView)findViewById(R.id.lbl_title);
        // The label is optional; when present it shows the quiz title unchanged, with no fallback
        // for an empty title.
        if (lbl_title_page != null)
            lbl_title_page.setText(quizz.getTitle());
    }

    @Override
    protected void showResults(QuizzResult quizzResult) {
        // Question views are removed before the base class handles the result and before the panel
        // below is built.
        formulaire.removeAllViews();

        super.showResults(quizzResult);

        // Puts the step display in its finished state; the 0, 0 arguments are not read on that
        // path.
        setStep("finish", 0, 0);

        final int dim_16sdp = Utils.dimPx(this, R.dimen._16sdp);

        int id;

        //---  constraintLayout

        ConstraintLayout constraintLayout5;
        // ConstraintSet addresses views by id, so each view gets a fixed id; 50, 32, 33, 34 and
        // 102 must stay distinct within this panel.
        id = 50;

        constraintLayout5 = new ConstraintLayout(this);

        constraintLayout5.setId(id);
        // A width of 0 is match-constraint. With the left and right parent connections below, the
        // panel spans formulaire and its height wraps its children.
        constraintLayout5.setLayoutParams(new ConstraintLayout.LayoutParams(0, ConstraintSet.WRAP_CONTENT));
        formulaire.addView(constraintLayout5);

        final ConstraintSet constraintSet2 = new ConstraintSet();
        // The clone is taken after addView so it holds the panel's id. applyTo then writes the
        // four parent connections back.
        constraintSet2.clone(formulaire);
        constraintSet2.connect(constraintLayout5.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        constraintSet2.connect(constraintLayout5.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet2.connect(constraintLayout5.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        constraintSet2.connect(constraintLayout5.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet2.applyTo(formulaire);

        final ConstraintSet constraintSet = new ConstraintSet();

        //---  grammar_congrat

        FontTextView grammar_congrat;
        id = 32;

        grammar_congrat = new FontTextView(this);

        grammar_congrat.setTextColor(Utils.c(this, R.color.DARK));
        // getDimension returns pixels, hence COMPLEX_UNIT_PX rather than sp.
        grammar_congrat.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._17sdp));
        grammar_congrat.setGravity(Gravity.CENTER_HORIZONTAL);
        grammar_congrat.setLineSpacing(0, 0.98f);

        grammar_congrat.setId(id);
        grammar_congrat.setLayoutParams(new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
        grammar_congrat.setText(Support.getText(this, "interface.quizz_grammar_congrat", R.string.KEY_QUIZZ_GRAMMAR_CONGRAT));
        FontTextView.setBold(grammar_congrat);
        constraintLayout5.addView(grammar_congrat);

        //---  img_congrat

        ImageView img_congrat;

        img_congrat = new ImageView(this);

        img_congrat.setId(33);
        img_congrat.setImageDrawable(Utils.d(this, R.drawable.bg_congrats));
        img_congrat.setScaleType(ImageView.ScaleType.FIT_XY);
        // Both sizes are 0, so the 1:1 ratio and 50% width below set the size; a 600 px wide panel
        // gives a 300 x 300 px image.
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

        // The total is rounded to a whole number for display, e.g. 10.0 becomes "10".
        final String total = String.format("%.0f", quizzResult.getTotal());

        SpannableString spanString = new SpannableString(String.format("0.0/%s", total));
        // The span covers characters 0 to 3, the "0.0" before the slash, drawing them 1.5 times
        // larger than the total.
        spanString.setSpan(new RelativeSizeSpan(1.5f), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lbl_score.setText(spanString);
        constraintLayout5.addView(lbl_score);

        this.score = lbl_score;

        // Animate the displayed score from 0 up to the number of correct answers
        final double value = quizzResult.getCorrect();
        final ValueAnimator va = new ValueAnimator();
        // A percentage from 0 to 100 is animated over 1500 ms rather than the score itself, so the
        // same animation fits any number of correct answers.
        va.setObjectValues(0, 100);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // The double is multiplied before dividing, so nothing is truncated. With 7
                // correct at 50 percent, 7 * 50 / 100 = 3.5, shown as "4"; at 100 it reads "7".
                String cur = String.format("%.0f", value * (int) animator.getAnimatedValue() / 100);
                SpannableString spanString = new SpannableString(String.format("%s/%s", cur, total));
                // The enlarged span follows the length of the current number: "10/10" enlarges two
                // characters, "4/10" one.
                spanString.setSpan(new RelativeSizeSpan(1.5f), 0, cur.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                lbl_score.setText(spanString);
            }
        });
        va.setDuration(1500);
        va.start();

        // Cloning now records the three views just added, so the set holds entries for their ids.
        constraintSet.clone(constraintLayout5);
        constraintSet.connect(grammar_congrat.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        constraintSet.connect(grammar_congrat.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        constraintSet.connect(grammar_congrat.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.setHorizontalBias(grammar_congrat.getId(), 0.5f);
        // The text takes 70% of the panel width and is centred by the 0.5 bias; percent width
        // works because its layout width is 0.
        constraintSet.constrainPercentWidth(grammar_congrat.getId(), 0.7f);

        constraintSet.setDimensionRatio(img_congrat.getId(), "1:1");
        constraintSet.constrainPercentWidth(img_congrat.getId(), 0.5f);

        constraintSet.connect(img_congrat.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        constraintSet.connect(img_congrat.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        // The image sits dim_16sdp below the congratulation text.
        constraintSet.connect(img_congrat.getId(), ConstraintSet.TOP, grammar_congrat.getId(), ConstraintSet.BOTTOM, dim_16sdp);
        constraintSet.setHorizontalBias(img_congrat.getId(), 0.5f);

        // Tying all four sides to the image, with 0.5 biases on both axes, centres the score over
        // the image.
        constraintSet.connect(lbl_score.getId(), ConstraintSet.LEFT, img_congrat.getId(), ConstraintSet.LEFT);
        constraintSet.connect(lbl_score.getId(), ConstraintSet.TOP, img_congrat.getId(), ConstraintSet.TOP);
        constraintSet.connect(lbl_score.getId(), ConstraintSet.RIGHT, img_congrat.getId(), ConstraintSet.RIGHT);
        constraintSet.connect(lbl_score.getId(), ConstraintSet.BOTTOM, img_congrat.getId(), ConstraintSet.BOTTOM);
        constraintSet.setHorizontalBias(lbl_score.getId(), 0.5f);
        constraintSet.setVerticalBias(lbl_score.getId(), 0.5f);

        constraintSet.applyTo(constraintLayout5);

        final int bt_nextPage_ref = img_congrat.getId();

        //---  bt_nextPage

        FontButton bt_nextPage;

        bt_nextPage = new FontButton(this);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, Utils.dimPx(this, R.dimen._23sdp));
        params.setMargins(0, 0, 0, 0);
        bt_nextPage.setLayoutParams(params);
        // Minimum height and padding are zeroed so the button keeps its _23sdp height rather than
        // the default button minimum.
        bt_nextPage.setMinHeight(0);
        bt_nextPage.setPadding(0, 0, 0, 0);
        bt_nextPage.setBackground(Utils.d(this, R.drawable.bt_ta_next_state));
        bt_nextPage.setTextColor(Utils.c(this, R.color.white));
        bt_nextPage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.newsfeed_category_text_size));
        bt_nextPage.setGravity(Gravity.CENTER);

        String continueStr = Utils.firstUCase(Support.getText(QuizzGrammarActivity.this, "interface.quizz_continue", R.string.KEY_QUIZZ_CONTINUE));
        bt_nextPage.setAllCaps(false);
        bt_nextPage.setText(Utils.firstUCase(continueStr));
        bt_nextPage.setId(102);
        // A tap hands control to finishWithSuccess from the base class.
        bt_nextPage.setOnClickListener(v -> finishWithSuccess());
        constraintLayout5.addView(bt_nextPage);

        // Cloning again after the button joins the panel keeps the constraints applied above and
        // adds an entry for id 102, which the earlier clone lacks.
        constraintSet.clone(constraintLayout5);
        constraintSet.connect(bt_nextPage.getId(), ConstraintSet.TOP, bt_nextPage_ref, ConstraintSet.BOTTOM, Utils.dimPx(this, R.dimen._32sdp));
        constraintSet.connect(bt_nextPage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        constraintSet.connect(bt_nextPage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        // The 32sdp gap under the image and 16sdp above the panel bottom also set the lower part
        // of the wrap-content panel height.
        constraintSet.connect(bt_nextPage.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, Utils.dimPx(this, R.dimen._16sdp));

        constraintSet.constrainPercentWidth(bt_nextPage.getId(), 0.5f);

        constraintSet.applyTo(constraintLayout5);
    }

}

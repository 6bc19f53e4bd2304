/*
 * Runs a multi-section quiz screen on top of QuizzActivity. onCreate sets the layout and a
 * typesource value before the base setup runs, labels the section markers, then calls the
 * inherited fetchQuizz. setStep maps a page name, a step and a total onto the four section markers
 * and the progress bars t2, t4 and t6, in the fixed order vocabulary, grammar, then any other
 * page. showResults clears formulaire and builds the result screen in code: a congratulation text,
 * an image with an animated score on it, per-section summaries when the result carries a score,
 * and a continue button that calls finishWithSuccess.
 */
package com.braririx.ui.Quizz;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.Utils;
import com.braririx.data.model.Quizz.Quizz;
import com.braririx.data.model.Quizz.QuizzResult;
import com.braririx.ui.views.FontButton;
import com.braririx.ui.views.FontTextView;
import com.braririx.ui.views.TestSectionView;

public class QuizzNewsActivity extends QuizzActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout is set before super.onCreate so it is already in place while the base class's
        // onCreate runs.
        setContentView(R.layout.activity_quizz_news);

        // Assigned before super.onCreate, so the value is already set while the base class's
        // onCreate runs.
        typesource = 1234;
        super.onCreate(savedInstanceState);

        // Looks up the title by key and string resource and passes it through Utils.firstUCase;
        // setTitlePage repeats the same call.
        setTitle(Utils.firstUCase(Support.getText(this, "interface.alt_tco", R.string.KEY_QUIZZ_COMPREHENSION_TEST)));

        updateTranslations(Support.getTextService(this));

        // Called last, once the layout, typesource, title and labels are set up.
        fetchQuizz();
    }

    @Override
    public void updateTranslations(final TextService textservice) {
        super.updateTranslations(textservice);

        // Each of the four section labels gets a key and a string resource. lbl_completion starts
        // with the written-test text, which showQuizz may replace.
        Support.setText(this, R.id.lbl_vocabulary, "interface.ta_vocabulary", R.string.KEY_TA_VOCABULARY);
        Support.setText(this, R.id.lbl_grammar, "interface.ta_grammar", R.string.KEY_TA_GRAMMAR);
        Support.setText(this, R.id.lbl_oral, "interface.ta_oral", R.string.KEY_TA_ORAL);
        Support.setText(this, R.id.lbl_completion, "interface.ta_written", R.string.KEY_TA_WRITTEN);
    }

    @Override
    protected void setTitlePage() {
        setTitle(Utils.firstUCase(Support.getText(this, "interface.alt_tco", R.string.KEY_QUIZZ_COMPREHENSION_TEST)));
    }

    @Override
    protected void showQuizz(final Quizz quizz) {
        // A quiz without an expression relabels the fourth section with the completion text
        // instead of the written-test text. This runs before super.showQuizz. A later
        // updateTranslations call sets the label back to the written text.
        if (quizz.getExpression() == null) {
            Support.setText(this, R.id.lbl_completion, "interface.ta_completion", R.string.KEY_TA_COMPLETION);
        }

        super.showQuizz(quizz);
    }

    @Override
    protected void setStep(final String page, final int step, final int total) {
        super.setStep(page, step, total);

        // t1's width is passed to progress as the reference length for every bar. Before t1 has
        // been laid out, getWidth returns 0.
        final int l1 = t1.getWidth();
        // init turns all four section markers off. finish turns them all on and fills the three
        // bars as 1 of 1.
        if (page.equalsIgnoreCase("init")) {
            setup(ctIvVoca, ivVoca, tvVoca, false);
            setup(ctIvGram, ivGram, tvGram, false);
            setup(ctIvOral, ivOral, tvOral, false);
            setup(ctIvCompletion, ivCompletion, tvCompletion, false);
        } else if (page.equalsIgnoreCase("finish")) {
            setup(ctIvVoca, ivVoca, tvVoca, true);
            setup(ctIvGram, ivGram, tvGram, true);
            setup(ctIvOral, ivOral, tvOral, true);
            setup(ctIvCompletion, ivCompletion, tvCompletion, true);

            progress(t2, 1, l1, 1);
            progress(t4, 1, l1, 1);
            progress(t6, 1, l1, 1);
        } else {
            // Any other page means the vocabulary section has started. Sections fill in order: on
            // a vocabulary page t2 shows step of total. On a grammar page t2 is full and t4 shows
            // step of total. Any other page fills t2 and t4 and shows step on t6. For example,
            // grammar with step 3 and total 10 gives t2 at 10/10 and t4 at 3/10.
            setup(ctIvVoca, ivVoca, tvVoca, true);

            if (page.equalsIgnoreCase("vocabulary")) {
                progress(t2, step, l1, total);
            }
            else {
                progress(t2, total, l1, total);
                setup(ctIvGram, ivGram, tvGram, true);
                if (page.equalsIgnoreCase("grammar"))
                    progress(t4, step, l1, total);
                else {
                    // Past grammar, t4 is filled as 16/16 and t6 is scaled against a fixed 16
                    // rather than the total argument. The completion marker is only switched in
                    // the init and finish branches.
                    progress(t4, 16, l1, 16);
                    setup(ctIvOral, ivOral, tvOral, true);
                    progress(t6, step, l1, 16);
                }
            }
        }
    }

    @Override
    protected void showResults(final QuizzResult result) {
        // formulaire is emptied first. The base results and the finish step then run before the
        // result screen is built into it.
        formulaire.removeAllViews();

        super.showResults(result);
        // Turns every section marker on and fills the three bars.
        setStep("finish", 0, 0);

        final int m16 = Utils.dimPx(this, R.dimen._16sdp);

        // Container for the whole result screen. Width 0, with left and right connected to the
        // parent, makes it span formulaire, and its height wraps its children. Fixed ids (50, 32,
        // 33, 34) let ConstraintSet refer to these views.
        ConstraintLayout cl = new ConstraintLayout(this);
        cl.setId(50);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0,ConstraintLayout.LayoutParams.WRAP_CONTENT);
        cl.setLayoutParams(layoutParams);
        formulaire.addView(cl);

        ConstraintSet cs = new ConstraintSet();
        // Cloning formulaire first keeps the constraints of its existing children when applyTo
        // writes the set back.
        cs.clone(formulaire);
        cs.connect(cl.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        cs.connect(cl.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        cs.connect(cl.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        cs.connect(cl.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        cs.applyTo(formulaire);

        ConstraintSet cs1 = new ConstraintSet();

        FontTextView fv = new FontTextView(this);
        fv.setTextColor(Utils.c(this, R.color.DARK));
        fv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._17sdp));
        // Gravity 1 is Gravity.CENTER_HORIZONTAL, so the congratulation text is centred within its
        // 70% width.
        fv.setGravity(1);
        fv.setLineSpacing(0, 0.98f);
        fv.setId(32);
        layoutParams = new ConstraintLayout.LayoutParams(0,ConstraintLayout.LayoutParams.WRAP_CONTENT);
        fv.setLayoutParams(layoutParams);
        fv.setText(Support.getText(this, "interface.quizz_fda_congrat", R.string.KEY_QUIZZ_FDA_CONGRAT));
        cl.addView(fv);

        ImageView iv = new ImageView(this);
        iv.setId(33);
        iv.setImageDrawable(Utils.d(this, R.drawable.bg_congrats));
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // Both sizes are 0, leaving the image to its constraints. The 1:1 ratio and 50% width
        // below make it a square half as wide as cl.
        layoutParams = new ConstraintLayout.LayoutParams(0,0);
        iv.setLayoutParams(layoutParams);
        cl.addView(iv);

        FontTextView tx = new FontTextView(this);
        tx.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._13sdp));
        tx.setTextColor(Utils.c(this, R.color.white));
        FontTextView.setBold(tx);
        tx.setId(34);
        // The total is formatted with no decimals, so 20.0 becomes 20. The first text is then
        // 0.0/20, with its first three characters (0.0) drawn 1.5 times larger.
        final String total = String.format("%.0f", result.getTotal());
        SpannableString ss = new SpannableString(String.format("0.0/%s", total));
        ss.setSpan(new RelativeSizeSpan(1.5f), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tx.setText(ss);
        cl.addView(tx);
        // Also kept in the inherited score field.
        score = tx;

        final double correctCount = result.getCorrect();
        // Counts the score up from 0 to result.getCorrect() over 1500 ms, treating each animated
        // value as a percentage. With 12 correct and a value of 50, 12 * 50 / 100 = 6 gives 6/20.
        // The enlarged span covers the digits before the slash, however many there are.
        ValueAnimator anim = new ValueAnimator();
        anim.setObjectValues(0, 100);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                final String correct = String.format("%.0f", correctCount * (Integer)valueAnimator.getAnimatedValue() / 100);
                SpannableString ss = new SpannableString(String.format("%s/%s", correct, total));
                ss.setSpan(new RelativeSizeSpan(1.5f), 0, correct.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tx.setText(ss);
            }
        });
        anim.setDuration(1500);
        anim.start();

        // cs1 is cloned after all three views are added so it includes them. The text gets 70%
        // width at the top, the image hangs m16 below it, and the score is tied to all four image
        // edges so the 0.5 biases centre it on the image.
        cs1.clone(cl);
        cs1.connect(fv.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        cs1.connect(fv.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        cs1.connect(fv.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        cs1.setHorizontalBias(fv.getId(), 0.5f);
        cs1.constrainPercentWidth(fv.getId(), 0.7f);
        cs1.setDimensionRatio(iv.getId(), "1:1");
        cs1.constrainPercentWidth(iv.getId(), 0.5f);
        cs1.connect(iv.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        cs1.connect(iv.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        cs1.connect(iv.getId(), ConstraintSet.TOP, fv.getId(), ConstraintSet.BOTTOM, m16);
        cs1.setHorizontalBias(iv.getId(), 0.5f);
        cs1.connect(tx.getId(), ConstraintSet.LEFT, iv.getId(), ConstraintSet.LEFT);
        cs1.connect(tx.getId(), ConstraintSet.TOP, iv.getId(), ConstraintSet.TOP);
        cs1.connect(tx.getId(), ConstraintSet.RIGHT, iv.getId(), ConstraintSet.RIGHT);
        cs1.connect(tx.getId(), ConstraintSet.BOTTOM, iv.getId(), ConstraintSet.BOTTOM);
        cs1.setHorizontalBias(tx.getId(), 0.5f);
        cs1.setVerticalBias(tx.getId(), 0.5f);
        cs1.applyTo(cl);

        // next holds the id of the lowest view so far; each new section and the button are
        // attached below it.
        int next = iv.getId();
        // base for the continue button id, raised with each block of section views added
        int buttonIdBase = 100;

        // Section summaries appear only when the result has a score. Otherwise the button goes
        // directly below the image.
        if (result.getScore() != null) {
            int[] colors = new int[]{R.color.BLUE, R.color.ORANGE, R.color.PINK};
            TestSectionView sectionView;
            sectionView = new TestSectionView(this, null);
            sectionView.fill(result.getTitleSectionFor(this, "vocabulary"),
                    result.getCorrect("vocabulary"),
                    result.getTotal("vocabulary"),
                    Utils.c(this, colors[0]), null);
            sectionView.setId(100);
            layoutParams = new ConstraintLayout.LayoutParams(0,ConstraintLayout.LayoutParams.WRAP_CONTENT);
            sectionView.setLayoutParams(layoutParams);
            cl.addView(sectionView);
            // Re-cloned after each addView so the set knows the new child along with the
            // constraints already applied.
            cs1.clone(cl);
            cs1.connect(sectionView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT);
            cs1.connect(sectionView.getId(),ConstraintSet.TOP,next,ConstraintSet.BOTTOM,m16);
            cs1.connect(sectionView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            cs1.constrainPercentWidth(sectionView.getId(), 0.7f);
            cs1.setHorizontalBias(sectionView.getId(), 0.5f);
            cs1.applyTo(cl);
            final TestSectionView sectionViewA = sectionView;
            // One-shot listener: it unregisters itself on the first layout pass and then calls
            // setProgress. Progress is therefore set once, after the view has been laid out, and
            // not on later layouts.
            sectionView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    sectionViewA.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    sectionViewA.setProgress();
                }
            });

            next = sectionView.getId();
            sectionView = new TestSectionView(this, null);
            sectionView.fill(result.getTitleSectionFor(this, "grammar"),
                    result.getCorrect("grammar"),
                    result.getTotal("grammar"),
                    Utils.c(this, colors[1]), null);
            // Grammar uses id 200 and the orange colour, with the same constraints as the
            // vocabulary block, chained below it.
            sectionView.setId(200);
            layoutParams = new ConstraintLayout.LayoutParams(0,ConstraintLayout.LayoutParams.WRAP_CONTENT);
            sectionView.setLayoutParams(layoutParams);
            cl.addView(sectionView);
            cs1.clone(cl);
            cs1.connect(sectionView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT);
            cs1.connect(sectionView.getId(),ConstraintSet.TOP,next,ConstraintSet.BOTTOM,m16);
            cs1.connect(sectionView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            cs1.constrainPercentWidth(sectionView.getId(), 0.7f);
            cs1.setHorizontalBias(sectionView.getId(), 0.5f);
            cs1.applyTo(cl);
            final TestSectionView sectionViewB = sectionView;
            sectionView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    sectionViewB.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    sectionViewB.setProgress();
                }
            });

            next = sectionView.getId();
            sectionView = new TestSectionView(this, null);
            sectionView.fill(result.getTitleSectionFor(this, "comprehension"),
                    result.getCorrect("comprehension"),
                    result.getTotal("comprehension"),
                    Utils.c(this, colors[2]), null);
            sectionView.setId(300);
            layoutParams = new ConstraintLayout.LayoutParams(0,ConstraintLayout.LayoutParams.WRAP_CONTENT);
            sectionView.setLayoutParams(layoutParams);
            cl.addView(sectionView);
            cs1.clone(cl);
            cs1.connect(sectionView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT);
            cs1.connect(sectionView.getId(),ConstraintSet.TOP,next,ConstraintSet.BOTTOM,m16);
            cs1.connect(sectionView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            cs1.constrainPercentWidth(sectionView.getId(), 0.7f);
            cs1.setHorizontalBias(sectionView.getId(), 0.5f);
            cs1.applyTo(cl);
            final TestSectionView sectionViewC = sectionView;
            sectionView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    sectionViewC.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    sectionViewC.setProgress();
                }
            });

            next = sectionView.getId();
            // The button id becomes 402 with the three sections, 502 when the written section is
            // added, and stays 102 with no sections. It never equals the section ids 100 to 400.
            buttonIdBase = 400;

            // The written section is shown only for quizzes with an expression. It is filled with
            // 0 of 0, the first colour again, and an in-progress text. It gets no layout listener,
            // so setProgress is not called on it.
            if (quizz.getExpression() != null) {
                sectionView = new TestSectionView(this, null);
                sectionView.fill(Support.getText(this, "interface.ta_written", R.string.KEY_TA_WRITTEN),
                        0,
                        0,
                        Utils.c(this, colors[0]), Support.getText(this, "interface.ta_in_progress", R.string.KEY_TA_IN_PROGRESS));
                sectionView.setId(400);
                layoutParams = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                sectionView.setLayoutParams(layoutParams);
                cl.addView(sectionView);
                cs1.clone(cl);
                cs1.connect(sectionView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                cs1.connect(sectionView.getId(), ConstraintSet.TOP, next, ConstraintSet.BOTTOM, m16);
                cs1.connect(sectionView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                cs1.constrainPercentWidth(sectionView.getId(), 0.7f);
                cs1.setHorizontalBias(sectionView.getId(), 0.5f);
                cs1.applyTo(cl);

                next = sectionView.getId();
                buttonIdBase = 500;
            }
        }

        Button bt_news = new FontButton(this);
        // Fixed height of _23sdp; the width comes from the 50% constraint below. Margins, minimum
        // height and padding are zeroed, leaving the fixed height and the drawable background to
        // set its size.
        layoutParams = new ConstraintLayout.LayoutParams(0, Utils.dimPx(this, R.dimen._23sdp));
        layoutParams.setMargins(0, 0, 0, 0);

        bt_news.setLayoutParams(layoutParams);
        bt_news.setMinHeight(0);
        bt_news.setPadding(0, 0, 0, 0);

        bt_news.setBackground(Utils.d(this, R.drawable.bt_ta_next_state));
        bt_news.setTextColor(Utils.c(this, R.color.white));
        bt_news.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.newsfeed_category_text_size));
        bt_news.setGravity(Gravity.CENTER);
        bt_news.setAllCaps(false);
        bt_news.setText(Utils.firstUCase(Utils.firstUCase(Support.getText(this, "interface.quizz_continue", R.string.KEY_QUIZZ_CONTINUE))));

        bt_news.setId(buttonIdBase + 2);
        // Tapping continue calls the inherited finishWithSuccess.
        bt_news.setOnClickListener(v -> {
            finishWithSuccess();
        });
        cl.addView(bt_news);
        cs1.clone(cl);
        // The top sits _32sdp below the last view. Tying the bottom to cl's bottom with _16sdp
        // gives the wrap-content container its lower edge.
        cs1.connect(bt_news.getId(), ConstraintSet.TOP, next, ConstraintSet.BOTTOM, Utils.dimPx(this, R.dimen._32sdp));
        cs1.connect(bt_news.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        cs1.connect(bt_news.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        cs1.connect(bt_news.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, Utils.dimPx(this, R.dimen._16sdp));
        cs1.constrainPercentWidth(bt_news.getId(), 0.5f);
        cs1.applyTo(cl);
    }
}

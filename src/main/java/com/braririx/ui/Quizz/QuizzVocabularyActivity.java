/*
 * Runs a single-section vocabulary quiz on top of QuizzActivity. onCreate sets the layout and a
 * typesource value before the base setup, then calls the inherited fetchQuizz. setStep moves one
 * progress bar, t2, and the step counter nb. The two setTitlePage overrides set the window title
 * and the lbl_title view. showResults clears formulaire and builds the same result screen as the
 * news quiz in code, with a congratulation text, an image with an animated score and a continue
 * button, but no per-section summaries.
 */
package com.braririx.ui.Quizz;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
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

public class QuizzVocabularyActivity extends QuizzActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Layout and typesource are set before super.onCreate, so both are in place while the base
        // class's onCreate runs.
        setContentView(R.layout.activity_quizz_vocabulary);

        typesource = 1235;
        super.onCreate(savedInstanceState);

        updateTranslations(Support.getTextService(this));

        fetchQuizz();
    }

    @Override
    public void updateTranslations(final TextService textservice) {
        // Only delegates; no labels of its own are set here.
        super.updateTranslations(textservice);
    }

    @Override
    protected void setStep(final String page, final int step, final int total) {
        super.setStep(page, step, total);

        final int l1 = t1.getWidth();
        // finish fills the bar completely, as 1 of 1.
        if (page.equalsIgnoreCase("finish"))
            progress(t2, 1, l1, 1);
        else {
            // step is zero-based here: step 0 of 10 shows the bar at 1/10 and the counter as 1/10.
            // The counter is left unchanged on the init page and when nb is null.
            progress(t2, step+1, l1, total);
            if ((nb != null) & !page.equalsIgnoreCase("init"))
                nb.setText(String.format("%d/%d", step + 1, total));
        }
    }

    @Override
    protected void setTitlePage() {
        // The base title is set first, then replaced by the vocabulary title.
        super.setTitlePage();
        setTitle(Utils.firstUCase(Support.getText(this, "interface.vocabulary_title", R.string.KEY_TITLE_VOCABULARY_MENU)));
    }

    @Override
    protected void setTitlePage(final Quizz quizz) {
        super.setTitlePage(quizz);
        // lbl_title may be missing from the layout; a null lookup just skips setting the quiz
        // title.
        FontTextView titleV = findViewById(R.id.lbl_title);
        if (titleV != null)
            titleV.setText(quizz.getTitle());
    }

    @Override
    protected void showResults(final QuizzResult result) {
        // formulaire is emptied, then the base results and the finish step run before the result
        // screen is built into it.
        formulaire.removeAllViews();
        super.showResults(result);

        setStep("finish", 0, 0);
        // On finish the counter shows the rounded total twice, e.g. 20/20.
        if (nb != null)
            nb.setText(String.format("%.0f/%.0f", result.getTotal(), result.getTotal()));

        final int m16 = Utils.dimPx(this, R.dimen._16sdp);

        ConstraintLayout cl = new ConstraintLayout(this);
        // cl spans formulaire's width through its 0 width and the left and right links applied by
        // cs. Its height wraps the views added below.
        cl.setId(50);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0,ConstraintLayout.LayoutParams.WRAP_CONTENT);
        cl.setLayoutParams(layoutParams);
        formulaire.addView(cl);

        ConstraintSet cs = new ConstraintSet();
        // Cloning formulaire keeps its existing children's constraints when the set is applied
        // back.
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
        fv.setGravity(1);
        fv.setLineSpacing(0, 0.98f);
        fv.setId(32);
        layoutParams = new ConstraintLayout.LayoutParams(0,ConstraintLayout.LayoutParams.WRAP_CONTENT);
        fv.setLayoutParams(layoutParams);
        fv.setText(Support.getText(this, "interface.quizz_vocabulary_congrat", R.string.KEY_QUIZZ_VOCABULARY_CONGRAT));
        cl.addView(fv);

        ImageView iv = new ImageView(this);
        iv.setId(33);
        iv.setImageDrawable(Utils.d(this, R.drawable.bg_congrats));
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        layoutParams = new ConstraintLayout.LayoutParams(0,0);
        iv.setLayoutParams(layoutParams);
        cl.addView(iv);

        FontTextView tx = new FontTextView(this);
        tx.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._13sdp));
        tx.setTextColor(Utils.c(this, R.color.white));
        FontTextView.setBold(tx);
        tx.setId(34);
        // The score starts as 0.0/total with 0.0 enlarged, then counts up over 1500 ms. With 8
        // correct, an animated value of 25 gives 8 * 25 / 100 = 2, shown as 2/20.
        final String total = String.format("%.0f", result.getTotal());
        SpannableString ss = new SpannableString(String.format("0.0/%s", total));
        ss.setSpan(new RelativeSizeSpan(1.5f), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tx.setText(ss);
        cl.addView(tx);
        score = tx;

        final double correctCount = result.getCorrect();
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

        // Same placement as the news result: the text at 70% width, a square image at 50% width
        // m16 below it, and the score centred on the image.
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

        // With no section summaries, the button is placed directly under the image and always gets
        // id 102.
        int next = iv.getId();

        Button bt_news = new FontButton(this);
        layoutParams = new ConstraintLayout.LayoutParams(0, Utils.dimPx(this, R.dimen._23sdp));
        layoutParams.setMargins(0, 0, 0, 0);

        bt_news.setLayoutParams(layoutParams);
        bt_news.setMinHeight(0);
        bt_news.setPadding(0, 0, 0, 0);

        bt_news.setBackground(Utils.d(this, R.drawable.bt_ta_next_state));
        bt_news.setTextColor(Utils.c(this, R.color.white));
        bt_news.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.newsfeed_category_text_size));
        bt_news.setAllCaps(false);
        bt_news.setGravity(Gravity.CENTER);
        bt_news.setText(Utils.firstUCase(Support.getText(this, "interface.quizz_continue", R.string.KEY_QUIZZ_CONTINUE)));
        bt_news.setId(102);
        bt_news.setOnClickListener(v -> {
            finishWithSuccess();
        });
        cl.addView(bt_news);
        cs1.clone(cl);
        // The bottom link with _16sdp gives the wrap-content container its lower edge below the
        // button.
        cs1.connect(bt_news.getId(), ConstraintSet.TOP, next, ConstraintSet.BOTTOM, Utils.dimPx(this, R.dimen._32sdp));
        cs1.connect(bt_news.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        cs1.connect(bt_news.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        cs1.connect(bt_news.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, Utils.dimPx(this, R.dimen._16sdp));
        cs1.constrainPercentWidth(bt_news.getId(), 0.5f);
        cs1.applyTo(cl);
    }
}

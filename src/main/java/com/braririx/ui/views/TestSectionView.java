/*
 * Shows a scored test section: a title, a "value/maximum" label whose value part is enlarged and
 * colored, and a bar whose filled part grows with the score. fill stores the score, maximum and
 * color, and shows either the supplied text or a zero placeholder. setProgress must be called
 * after fill and after layout, because it reads the background bar's measured width. It then
 * animates from 0 to the score over 1.5 s, resizing the fill and rewriting the label on each
 * frame.
 */
package com.braririx.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.braririx.R;

public class TestSectionView extends ConstraintLayout {

    FontTextView tvTitle;
    FontTextView tvVal;
    View progress;
    View progressVal;
    double val;
    double divided;

    int color;

    public TestSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_test_section, this);
        bindUI();
    }

    private void bindUI() {
        tvTitle = (FontTextView) findViewById(R.id.title);
        tvVal = (FontTextView) findViewById(R.id.val);
        progress = findViewById(R.id.bg_progress);
        progressVal = findViewById(R.id.bg_progress_val);
    }

    public void fill(String title, double val, double divided, int color, String valTxt) {
        this.val = val;
        this.divided = divided;
        this.color = color;

        tvTitle.setText(title);

        if(valTxt != null && !valTxt.equalsIgnoreCase("")) {
            tvVal.setText(valTxt);
        }
        else {
            // Zero is formatted instead of val, so the real value appears only through
            // setProgress. For example, divided 20 gives "0.0/20", with "0.0" drawn at 1.5x size
            // in the section color.
            String valS = String.format("%.1f", 0f);
            String dividedS = String.format("%.0f", divided);
            SpannableString ss = new SpannableString(String.format("%s/%s", valS, dividedS));
            ss.setSpan(new RelativeSizeSpan(1.5f), 0, valS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(color), 0, valS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvVal.setText(ss);
        }
        // setProgress later casts this background to GradientDrawable to tint it with the color.
        progressVal.setBackgroundResource(R.drawable.test_section_progress_val_corner);
    }

    public void setProgress() {
        // A zero or negative score skips the animation, leaving the bar and label as fill set
        // them.
        if (val > 0) {
            ((GradientDrawable)progressVal.getBackground()).setColor(color);

            final double score = val;
            final FontTextView view = tvVal;
            final ConstraintLayout.LayoutParams lp = (LayoutParams) progressVal.getLayoutParams();
            // This width is 0 before layout, in which case every frame keeps the fill at the
            // 1-pixel minimum.
            final int w = progress.getWidth();
            final String by = String.format("%.0f", divided);
            ValueAnimator vAn = new ValueAnimator();
            // Integer endpoints make the animated values Integers from 0 to 100, which the cast in
            // the update listener relies on. Each value is a percentage of the score.
            vAn.setObjectValues(0, 100);
            vAn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // For example, with a score of 7.5 at animated value 40, v is 3.0. With w at
                    // 300 px and divided at 10, the fill becomes 300 * 3.0 / 10 = 90 px.
                    double v = score * ((Integer)animation.getAnimatedValue()).doubleValue() / 100;
                    // The fill never drops below 1 px, so the colored part stays visible from the
                    // first frame.
                    float width = Math.max((w * (((float)v) / Float.parseFloat("" + divided))), 1);
                    lp.width = Math.round(width);
                    lp.validate();
                    progressVal.setLayoutParams(lp);

                    String valS = String.format("%.1f", v);
                    SpannableString ss = new SpannableString(String.format("%s/%s", valS, by));
                    ss.setSpan(new RelativeSizeSpan(1.5f), 0, valS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(color), 0, valS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    view.setText(ss);
                }
            });

            vAn.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // Whole-number scores end as "8/10" instead of "8.0/10". Fractional scores
                    // keep the final frame's text, where v equals the score exactly.
                    if((int)score == score) {
                        String valS = String.format("%.0f", score);
                        SpannableString ss = new SpannableString(String.format("%s/%s", valS, by));
                        ss.setSpan(new RelativeSizeSpan(1.5f), 0, valS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new ForegroundColorSpan(color), 0, valS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        view.setText(ss);
                    }
                }
            });

            int duration = 1500;
            vAn.setDuration(duration);

            vAn.start();
        }
    }
}

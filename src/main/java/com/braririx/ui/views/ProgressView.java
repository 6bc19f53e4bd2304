/*
 * Shows a current value and a start value as two horizontal bars whose ends follow
 * ConstraintLayout guidelines, each with an animated number, plus an arrow badge. setTitle must
 * run before fill. It records the left guide's percent as the bars' origin and the current-max
 * guide's distance from that origin as the full-scale width, then moves both end guides to 0. fill
 * then animates each end guide linearly from the origin toward its share of that width, and the
 * current bar's animation picks the arrow.
 */
package com.braririx.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.braririx.R;
import com.braririx.Utils;

public class ProgressView extends ConstraintLayout {

	/**
	 * Duration for a full-scale value; a half-scale value runs 1500 ms.
	 */
	private static long DURATION_MAX = 3000;

	private View encadre;
	private FontTextView tvTitle, tvValCurrent, tvValStart;
	/**
	 * initStart and initMax are fractions of the layout width read from guidelines in setTitle;
	 * divided is the value that maps to the full width initMax.
	 */
	private float _valCurrent, _valStart, initStart, initMax, divided;
	private ImageView iv;
	private View bgIv, progressCurrent, progressStart;

	/**
	 * Set once an arrow is chosen and never cleared here, so the badge changes at most once per
	 * instance.
	 */
	private boolean switchDone = false;

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_progress, this);
		bindUI();
	}

	private void bindUI() {
		encadre = findViewById(R.id.encadre);
		tvTitle = findViewById(R.id.title);
		tvValCurrent = findViewById(R.id.val_current);
		tvValStart = findViewById(R.id.val_start);
		progressCurrent = findViewById(R.id.bg_progress_current);
		progressStart = findViewById(R.id.bg_progress_start);
		bgIv = findViewById(R.id.bgIv);
		iv = findViewById(R.id.iv);
		// The badge starts in the stable color; the two bars get fixed colors for current and
		// start.
		GradientDrawable shape = (GradientDrawable) bgIv.getBackground();
		shape.setColor(Utils.c(getContext(), R.color.progress_stable));
		shape = (GradientDrawable) progressCurrent.getBackground();
		shape.setColor(Utils.c(getContext(), R.color.progress_current_text));
		shape = (GradientDrawable) progressStart.getBackground();
		shape.setColor(Utils.c(getContext(), R.color.test_section_progress));
	}

	public void setTitle(String title) {
		tvTitle.setText(title);

		tvValCurrent.setText(String.format("%.1f", 0f));
		tvValStart.setText(String.format("%.1f", 0f));

		Guideline left = (Guideline) findViewById(R.id.left);
		ConstraintLayout.LayoutParams paramsGuide = (ConstraintLayout.LayoutParams) left.getLayoutParams();
		initStart = paramsGuide.guidePercent;

		// Without this guide initMax stays 0, so later animations keep both bar ends at the
		// origin.
		Guideline progressCurrentMax = (Guideline) findViewById(R.id.progress_current_max);
		if (progressCurrentMax != null) {
			ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) progressCurrentMax.getLayoutParams();
			// Example: a left guide at 0.1 and this guide at 0.9 give initMax 0.8.
			initMax = params.guidePercent - initStart;
			// Both end guides are placed at the left edge until fill animates them.
			params.guidePercent = 0f;
		}

		Guideline progressStartMax = (Guideline) findViewById(R.id.progress_start_max);
		if (progressStartMax != null) {
			ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) progressStartMax.getLayoutParams();
			params.guidePercent = 0f;
		}
	}

	public void fill(float valueCurrent, float valueStart, float divided) {
		// Only animate again when one of the values changed
		if (valueCurrent != _valCurrent || divided != this.divided || valueStart != _valStart) {
			this._valCurrent = valueCurrent;
			this.divided = divided;
			this._valStart = valueStart;
			animateAll();
		}
	}

	public void animateAll() {
		animateProgress(R.id.progress_current_max, _valCurrent, tvValCurrent, initStart);
		animateProgress(R.id.progress_start_max, _valStart, tvValStart, initStart);
	}

	public void animateProgress(final int id, final float value, final FontTextView tv, float initialValue) {
		final Guideline guideline = (Guideline) findViewById(id);
		final ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
		// Example with initStart 0.1, initMax 0.8, value 5 and divided 10: the animation lasts
		// 1500 ms and moves the guide from 0.1 to 0.5.
		final float max = value / divided * DURATION_MAX;
		float animatedValue = value / divided * initMax;

		ValueAnimator uiResultAnimator = ValueAnimator.ofFloat(initialValue, animatedValue + initialValue);

		uiResultAnimator.setDuration((long) max);
		uiResultAnimator.setInterpolator(new LinearInterpolator());
		uiResultAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				lp.guidePercent = (Float) animation.getAnimatedValue();

				float val = value * animation.getAnimatedFraction();
				// Only the current bar picks the arrow, by comparing against the stored start
				// value: up once it passes that value, down only if it ends below, unchanged if it
				// ends equal.
				if (id == R.id.progress_current_max && !switchDone) {
					if (val > _valStart) {
						switchDone = true;
						updateDrawable(1);
					} else if (animation.getAnimatedFraction() == 1f && val < _valStart) {
						switchDone = true;
						updateDrawable(-1);
					}
				}

				tv.setText(String.format("%.1f", val));

				// Setting the params back makes ConstraintLayout apply the new guide percent on
				// each frame.
				guideline.setLayoutParams(lp);
			}
		});
		uiResultAnimator.start();
	}

	private void updateDrawable(int direction) {
		Drawable d = Utils.d(
				getContext(),
				direction == -1 ? R.drawable.fleche_down : R.drawable.fleche_up
		);
		iv.setImageDrawable(d);
		GradientDrawable shape = (GradientDrawable) bgIv.getBackground();
		shape.setColor(Utils.c(
				getContext(),
				direction == -1 ? R.color.progress_down : R.color.progress_up)
		);
	}
}

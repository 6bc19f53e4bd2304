/*
 * Shows a current value and a start value as two animated half-circle arcs, each with a number
 * label, plus an arrow icon on a colored badge. fill stores both values and the divisor, then
 * animateAll starts one linear animator per arc. The current arc's animator compares its running
 * value with the start value and switches the badge to up or down. setTitle also resets both
 * number labels to 0.0.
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

import com.braririx.R;
import com.braririx.Utils;

public class ProgressCircleView extends ConstraintLayout {

	/**
	 * Duration for a full-scale value, one equal to divided; smaller ratios run proportionally
	 * shorter.
	 */
	private static long DURATION_MAX = 3000;

	private View encadre;
	private FontTextView tvTitle, tvValCurrent, tvValStart;
	private float _valCurrent, _valStart, divided;
	private ArcCircleView progressCurrent, progressStart;
	private ImageView iv;
	private View bgIv;

	/**
	 * Set once the current arc's animation has chosen an arrow and never cleared here, so the
	 * badge changes at most once per view instance.
	 */
	private boolean switchDone = false;

	public ProgressCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_progress_circle, this);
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
		// The badge keeps the stable color until an animation picks a direction.
		GradientDrawable shape = (GradientDrawable) bgIv.getBackground();
		shape.setColor(Utils.c(getContext(), R.color.progress_stable));
	}

	public void setTitle(String title) {
		tvTitle.setText(title);

		tvValCurrent.setText(String.format("%.1f", 0f));
		tvValStart.setText(String.format("%.1f", 0f));
	}

	/**
	 * The stored values start at 0, so a first call with all three arguments 0 starts no
	 * animation.
	 */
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
		animateProgress(progressCurrent, _valCurrent, tvValCurrent);
		animateProgress(progressStart, _valStart, tvValStart);
	}

	public void animateProgress(ArcCircleView arcView, final float value, final FontTextView tv) {
		// Example: value 5 with divided 10 gives a 1500 ms animation that sweeps to 90 degrees; a
		// value equal to divided sweeps 180 degrees in 3000 ms.
		final float max = value / divided * DURATION_MAX;
		float animatedValue = value / divided * 180f;

		ValueAnimator uiResultAnimator = ValueAnimator.ofFloat(0f, animatedValue);
		uiResultAnimator.setDuration((long) max);
		uiResultAnimator.setInterpolator(new LinearInterpolator());
		uiResultAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				arcView.setArcAngle((Float) animation.getAnimatedValue());

				float val = value * animation.getAnimatedFraction();
				// Only the current arc decides the arrow: up as soon as its running value exceeds
				// the start value, down only on the final frame if it ended below, and the stable
				// look stays if it ends exactly equal.
				if (arcView.getId() == R.id.bg_progress_current && !switchDone) {
					if (val > _valStart) {
						switchDone = true;
						updateDrawable(1);
					} else if (animation.getAnimatedFraction() == 1f && val < _valStart) {
						switchDone = true;
						updateDrawable(-1);
					}
				}

				tv.setText(String.format("%.1f", val));

				arcView.requestLayout();
			}
		});
		uiResultAnimator.start();
	}

	/**
	 * A direction of -1 selects the down arrow and down color; any other value, such as 1 here,
	 * selects up.
	 */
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

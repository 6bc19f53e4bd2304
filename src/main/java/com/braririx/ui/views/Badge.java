/*
 * Fills a badge card with the badge title, current and next level texts, badge images and a
 * progress bar. attachActivity must come before setupWithBadge because the activity is passed to
 * every text lookup. pictos[0] goes to the current badge image and pictos[1], when present, to the
 * next one.
 */
package com.braririx.ui.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;

public class Badge extends LinearLayout {
	private FontTextView title;
	private FontTextView current_lvl;
	private FontTextView next_lvl;
	private FontTextView progress_lbl;
	private CachedImageView current_badge;
	private CachedImageView next_badge;
	private LinearLayout ct_progress;

	private View progress;
	private Activity activity;

	/**
	 * Images are cached in memory and on disk, and EXIF orientation is applied.
	 */
	private DisplayImageOptions options = 
					new DisplayImageOptions.Builder()
								.cacheInMemory(true)
								.cacheOnDisk(true)
								.considerExifParams(true)
								.build();

	public Badge(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_badge, this);
		bindUI();
	}

	public void attachActivity(Activity activity) {
		this.activity = activity;
	}

	private void bindUI() {
		title = (FontTextView) this.findViewById(R.id.title);
		current_lvl = (FontTextView) this.findViewById(R.id.current_lvl);
		next_lvl = (FontTextView) this.findViewById(R.id.next_lvl);
		progress_lbl = (FontTextView) this.findViewById(R.id.progress_lbl);
		current_badge = (CachedImageView) this.findViewById(R.id.current_badge);
		next_badge = (CachedImageView) this.findViewById(R.id.next_badge);
		ct_progress = (LinearLayout) this.findViewById(R.id.ct_progress);
		progress = this.findViewById(R.id.progress);
	}

	public void setupWithBadge(
			com.braririx.data.model.Badge badge) {

		if (title != null)
			title.setText(badge.getTitle());

		String[] pictos = badge.getPictos();

		double progressVal = badge.getProgress();

		if (current_lvl != null) {
			// The no-badge text is shown when there is no current level, or when progress is under
			// 100 with only one picture.
			if (Utils.isEmpty(badge.getCurrentLvl()) || (progressVal < 100 && pictos.length == 1))
				current_lvl.setText(Support.getText(activity, "interface.obtenu_aucun_badge", R.string.empty));
			else {
				current_lvl.setText(Support.getText(activity,
						"interface.badges_obtenus", R.string.empty)
						+ "\n"
						+ badge.getCurrentLvl());
			}
		}
		if (next_lvl != null)
			next_lvl.setText(Support.getText(activity,
					"interface.Badgeencours", R.string.empty)
					+ "\n" + "\"" + badge.getNextLvl() + "\"");
		next_badge.setVisibility(pictos.length > 1 ? VISIBLE : GONE);
		if (pictos.length > 0) {
			ImageLoader.getInstance().displayImage(pictos[0], current_badge, options);
		}
		// The progress block is shown only below 100 percent.
		ct_progress.setVisibility(progressVal < 100 ? VISIBLE : GONE);
		if (ct_progress != null) {
			if (progressVal < 100) {
				// A progress of 37.4 gives the label "37%" and a bar weight of 37.4.
				progress_lbl.setText(String.format("%.0f", progressVal) + "%");
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progress.getLayoutParams();
				params.weight = (float) progressVal;
				progress.setLayoutParams(params);
			}
		}
		if (pictos.length > 1) {
			ImageLoader.getInstance().displayImage(pictos[1], next_badge, options);
		} else {
			// With a single picture at exactly 100 percent, the congratulation text replaces the
			// next level text set above.
			if (progressVal == 100) {
				next_lvl.setText(Support.getText(activity,
						"interface.Felicitations_tousbadges", R.string.empty));
			}
		}
	}
}

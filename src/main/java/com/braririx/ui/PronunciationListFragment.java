/*
 * Shows the pronunciation topics from the web service as a grid of tiles, two per row, under an
 * introduction text. onCreateView inflates the layout, binds the intro and container views, hides
 * the loader and starts fetchPrononciation. Its callback posts the feed to the UI thread, where
 * updateUI rebuilds the rows and add inflates one tile per topic. The lockWs flag is shared
 * between the fetch and both callback paths, so a second fetch is ignored while one is pending.
 * Tapping a tile goes through onItemClick, which checks connectivity before asking MainActivity to
 * navigate.
 */
package com.braririx.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.DataError;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.PrononciationFeed;
import com.braririx.data.model.PrononciationTopic;
import com.braririx.debug.Log;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.views.CachedImageView;
import com.braririx.ui.views.FontTextView;

import java.util.HashMap;

public class PronunciationListFragment extends BaseFragment<DataObject> {

	private DisplayImageOptions options;
	private RelativeLayout loader;
	/**
	 * Set while a request is pending; fetchPrononciation returns early when it is true, and both
	 * the success and failure paths clear it.
	 */
	private boolean lockWs = false;
	private TextView intro;
	private LinearLayout container;

	@Override
	public String currentPageName() {
		return "prononciation";
	}

	@Override
	public void updateTranslations(TextService text) {
		Support.setText(getActivity(), R.id.titre, "interface.recognition_title", R.string.KEY_PRONUNCIATION_TITLE);
		Support.setText(getActivity(), R.id.theme, "interface.pronunciation_theme", R.string.KEY_PRONUNCIATION_THEME);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_prononciation_list, container, false);
		bindUI(v);
		setupLoader(v);
		// The fetch runs last because loaderVisibility and updateUI rely on loader, intro and
		// container having been looked up first.
		fetchPrononciation();
		return v;
	}

	private void bindUI(View v) {
		intro = (TextView) v.findViewById(R.id.description);
		this.container = (LinearLayout) v.findViewById(R.id.container);
	}

	private void updateUI(PrononciationFeed feed) {
		if (intro != null)
			intro.setText(feed.getIntroduction());

		// The intro is still set above even when there is no container to hold the tiles.
		if (container == null)
			return;

		container.removeAllViews();
		int i = 0;
		// Placeholder only: index 0 always starts a new row, so this layout is never added; with
		// an empty list it stays unused and the odd-count check below is false.
		LinearLayout current = new LinearLayout(getActivity());

		// Topics are laid out two per horizontal row
		for (final PrononciationTopic topic : feed.getItems().getList()) {
			// A new row starts on each even index, so topics 0 and 1 share the first row and 2 and
			// 3 the second.
			if (i % 2 == 0) {
				current = new LinearLayout(getActivity());
				LinearLayout.LayoutParams lp = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
				lp.setMargins(0, 0, 0, 25);

				// A weight sum of 2, with each child weighted 1, splits the row into two equal
				// halves.
				current.setWeightSum(2);
				current.setLayoutParams(lp);
				current.setOrientation(LinearLayout.HORIZONTAL);
				
				
				this.container.addView(current);
			}

			add(topic, current, i);
			i++;
		}
		
		// Fill the last row with an empty view when the count is odd
		if (i % 2 == 1) {
			final int width = Utils.percentWidthToPixels(getActivity(), 44d);
			// Same size as a tile, so the spacer does not change the height of the last row.
			final int height = width * 218 / 289;
			View v = new View(getActivity());
			v.setLayoutParams(new LinearLayout.LayoutParams(width, height, 1f));
			current.addView(v);
		}
	}

	/**
	 * Inflates one topic tile sized to 44 percent of the screen width, with height width*218/289
	 * using integer division (440 px wide gives 331 px high). It fills in the number, the title
	 * and the background image, wires the click handler and appends the tile to the given row.
	 */
	private void add(final PrononciationTopic topic, LinearLayout line, int j) {
		final RelativeLayout current = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_prononciation_topic,
				container, false);

		final int width = Utils.percentWidthToPixels(getActivity(), 44d);
		final int height = width * 218 / 289;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height, 1f);
		// Only the right-hand tile (odd index) gets a 10 px left margin, which forms the gutter
		// between the two columns.
		if (j % 2 == 1)
			lp.setMargins(10, 0, 0, 0);

		current.setLayoutParams(lp);

		FontTextView number = ((FontTextView) current.findViewById(R.id.nb));
		number.setText("" + topic.getNb());
		Utils.roundViewWithColor(current.findViewById(R.id.round), R.color.ta_bt_bg_notcorrect, getActivity());

		FontTextView title = (FontTextView) current.findViewById(R.id.title);
		if (title != null)
			title.setText(topic.getTitle());
		
		CachedImageView bg = (CachedImageView) current.findViewById(R.id.bg);
		// Universal Image Loader fetches the image asynchronously into the tile's background view.
		ImageLoader.getInstance().displayImage(topic.getImg(), bg, options);

		current.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick(topic);
			}
		});

		line.addView(current);
	}

	private void onItemClick(PrononciationTopic topic) {
		
		// Navigation happens only when a connection is available; otherwise a no-network error is
		// shown.
		if (Support.isConnection(getActivity())) {
			MainActivity activity = (MainActivity) getActivity();
			
			// Topics with a group open the group screen; all others open the single-item screen.
			if (topic.hasGroup()) {
				activity.goToPrononciationGroup(topic);
			} else {
				activity.goToPrononciationItem(topic);
			}
		} else {
			Support.getMessageService(getActivity()).showError(getActivity(), DataError.NO_NETWORK, false);
		}
	}

	private void fetchPrononciation() {
		try {
			if (lockWs)
				return;
			lockWs = true;
			HashMap<String, Object> map = new HashMap<String, Object>();

			loaderVisibility(View.VISIBLE);

			final PronunciationListFragment sThis = this;
			// Requests the "prononciation2" endpoint with an empty parameter map.
			SevenAPI sAPI = new SevenAPI((Application) getActivity().getApplication(), "prononciation2", map, null, new CallbackInterface() {
				@Override
				public void onSuccess(final DataObject result) {
					final Activity activity = getActivity();
					// If the fragment has been detached there is no activity to post to, so only
					// the lock is released.
					if (activity == null) {
						lockWs = false;
						return;
					}
					// The callback may arrive off the main thread, so the lock, the loader and the
					// view rebuild are handled inside a Runnable on the UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							lockWs = false;
							loaderVisibility(View.GONE);
							sThis.updateUI((PrononciationFeed) result);
						}
					});
				}

				@Override
				public void onFailure(DataError error) {
					// loaderVisibility posts its own work to the UI thread, so it can be called
					// from here.
					loaderVisibility(View.GONE);
					lockWs = false;
					Utils.defaultErrorHandler(getActivity(), error);

				}
			});
			sAPI.getReq();
		} catch (Exception ex) {
		}
	}

	private void setupLoader(View v) {
		loader = (RelativeLayout) v.findViewById(R.id.loader);
		if (loader != null)
			loader.setVisibility(View.GONE);
	}

	/**
	 * Posts the visibility change to the UI thread, so it can be called from any thread. An
	 * exception raised while posting, for example when getActivity() returns null, is logged
	 * instead of being thrown.
	 */
	private void loaderVisibility(final int visibility)
	{
		try {
			if (loader != null) {
			    getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ProgressBar spinner = (ProgressBar) loader.findViewById(R.id.view_spinner);
						if (spinner != null) {
							spinner.setVisibility(visibility);
						}
						loader.setVisibility(visibility);
					}
				});
			}
		}
		catch(Exception e) {
			Log.e("DEBUG", "Error : " +e.getMessage());
		}
	}
}

/*
 * Shows the course themes returned by the "cours_tel_themes" request. Each theme is a coloured,
 * titled block holding its categories as cards, two per row. onCreateView binds the views and
 * starts the fetch, and the UI-thread success handler rebuilds the container through updateUI and
 * the two add methods. Tapping a card opens CoursTelThemeSelectionActivity with code 951. An OK
 * result asks the parent CoursTelFragment, set through setParentFragment, to switch to the
 * teachers tab.
 */
package com.braririx.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.DataError;
import com.braririx.data.model.CoursCategory;
import com.braririx.data.model.CoursTheme;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.debug.Log;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.views.CachedImageView;
import com.braririx.ui.views.FontTextView;

import java.util.HashMap;

public class CoursTelTabThemeFragment extends BaseFragment<DataObject> implements View.OnClickListener {

	// layout
	private RelativeLayout loader;

	// ui
	private FontTextView description;
	private LinearLayout container;

	/**
	 * Memory and disk caching with EXIF orientation, used for every card background.
	 */
	private DisplayImageOptions options;

	/**
	 * When it is null, an OK result from the selection screen is ignored.
	 */
	private CoursTelFragment parent;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// ui
		View view = inflater.inflate(R.layout.fragment_courstel_tab_theme, container, false);
		bindUI(view);

		// grab
		fetchThemes();

		// options for thumbs
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();

		return view;
	}

	public void setParentFragment(CoursTelFragment parent) {
		this.parent = parent;
	}


	// Bind & layout
	private void bindUI(View view) {
		description = view.findViewById(R.id.description);
		// Text from Support with a string-resource fallback.
		description.setText(Support.getText(getActivity(), "interface.home_description", R.string.KEY_TITLE_COURSTEL_DESC));

		container = view.findViewById(R.id.container);

		setupLoader(view);
	}

	private void updateUI(Glist<CoursTheme> themes) {

		// Clearing first keeps a later refetch from duplicating the themes.
		container.removeAllViews();

		for (CoursTheme theme : themes.getList()) {
			add(theme);
		}
	}

	private void add(CoursTheme theme) {

		// layout
		ConstraintLayout vTheme = (ConstraintLayout)getLayoutInflater().inflate(R.layout.view_cours_theme, container, false);

		// color
		View square = vTheme.findViewById(R.id.square);
		if (square != null) {
			// The theme colour must be a string Color.parseColor accepts, such as "#FF8800";
			// otherwise it throws.
			square.setBackgroundColor(Color.parseColor(theme.getColor()));
		}

		// title
		FontTextView title = vTheme.findViewById(R.id.title);
		if (title != null) {
			title.setText(theme.getTitle());
		}

		// category cards, two per row
		LinearLayout containerCells = vTheme.findViewById(R.id.container);
		if (containerCells != null) {

			// This first layout is never attached: it is replaced at index 0, and with no
			// categories j stays 0, so no filler is added.
			LinearLayout innerLayout = new LinearLayout(getActivity());

			int j = 0;
			for (CoursCategory category : theme.getCategories().getList()) {

				// A new row starts at each even index; with 5 categories the rows are (0,1),
				// (2,3), then (4 plus filler).
				if (j % 2 == 0) {
					innerLayout = new LinearLayout(getActivity());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
					params.setMargins(0, 0, 0, 25);
					innerLayout.setWeightSum(2f);
					innerLayout.setLayoutParams(params);
					innerLayout.setOrientation(LinearLayout.HORIZONTAL);

					containerCells.addView(innerLayout);
				}

				add(category, innerLayout, j);

				j = j + 1;
			}

			// if last add - add fake item
			if ( j % 2 == 1 ) {

				int width = Utils.percentWidthToPixels(getActivity(), 44.0);
				// The width is 44% of the screen width and the height keeps a 289:218 ratio; for
				// example, a 289 px width gives 218 px.
				int height = width * 218 / 289;

				View blank = new View(getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height, 1f);
				blank.setLayoutParams(params);
				innerLayout.addView(blank);
			}

		}




		container.addView(vTheme);

	}

	private void add(CoursCategory category, LinearLayout container, int pos) {

		RelativeLayout cat = (RelativeLayout)getLayoutInflater().inflate(R.layout.view_cours_theme_card, container, false);

		int width = Utils.percentWidthToPixels(getActivity(), 44.0);
		int height = width * 218 / 289;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height, 1f);
		// The right-hand card of each row gets a 20 px left gap.
		if (pos % 2 == 1) {
			params.setMargins(20, 0, 0, 0);
		}
		cat.setLayoutParams(params);

		// ui
		FontTextView title = cat.findViewById(R.id.title);
		if (title != null) {
			title.setText(category.getTitle());
		}

		CachedImageView bg = cat.findViewById(R.id.bg);
		ImageLoader.getInstance().displayImage(category.getImage(), bg, options);

		cat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionCategory(category);
			}
		});

		container.addView(cat);
	}

	@Override
	public void onClick(View v) {
		// Only logs the clicked view id; the cards use their own listeners.
		Log.e("debug", "click : " + v.getId());
	}


	private void actionCategory(CoursCategory category) {
		Intent intent = new Intent(getActivity(), CoursTelThemeSelectionActivity.class);

		intent.putExtra("category", category);

		// Started from the fragment itself, so the result arrives in this fragment's
		// onActivityResult.
		startActivityForResult(intent, 951);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 951) {
			if (resultCode == Activity.RESULT_OK) {
				// redirect to teachers list
				if (parent != null) {
					parent.forceTeachersTab();
				}
			}
		}
	}


	// REST calls

	private void fetchThemes() {
		try {

			// Build parameters
			HashMap<String, Object> params = new HashMap<String, Object>();

			loaderVisibility(View.VISIBLE);

			// Request
			SevenAPI req = new SevenAPI((Application) getActivity().getApplication(), "cours_tel_themes", params, null, new CallbackInterface() {

				@Override
				public void onSuccess(DataObject obj) {
					// A result arriving after detach is dropped.
					if (getActivity() == null)
						return;

					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loaderVisibility(View.GONE);
							updateUI((Glist<CoursTheme>) obj);
						}
					});
				}

				@Override
				public void onFailure(final DataError error) {
					try {
						if (getActivity() == null)
							return;

						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loaderVisibility(View.GONE);
								Utils.defaultErrorHandler(getActivity(), error);
							}
						});
					} catch (Exception e) {
					}
				}
			});
			req.getReq();

		} catch (Exception e) {
		}
	}


	// Loader & errors
	private void setupLoader(View rootView) {
		loader = (RelativeLayout) rootView.findViewById(R.id.loader);
		if (loader != null)
			loader.setVisibility(View.GONE);
	}

	/**
	 * Posts to the UI thread so callbacks can call it; it does nothing without a loader view, and
	 * a null activity's exception is swallowed.
	 */
	private void loaderVisibility(final int visibility) {

		try {
			if (loader != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {

						ProgressBar myLoader = ((ProgressBar) loader.findViewById(R.id.view_spinner));
						if (myLoader != null)
							myLoader.setVisibility(visibility);
						loader.setVisibility(visibility);

					}
				});
			}
		} catch (Exception e) {
		}
	}



	// tracking
	@Override
	public String currentPageName() {
		// Page name reported for tracking.
		return "coursTelByTheme";
	}

}

/*
 * Shows the activity sheets of one course category, received as the serialized "category" intent
 * extra, as a grid of tiles two to a row. onCreate binds the header views, hides the loader,
 * builds the image options and then requests the sheets from the API filtered by the category id.
 * The success callback passes the result to updateUI on the UI thread, which stores it in the list
 * field. Tapping a tile opens an info dialog over that same list, and the dialog's confirm handler
 * starts the teachers screen for the sheet it currently shows. When that screen returns RESULT_OK
 * or the cancel code, this activity passes the same result on and closes.
 */
package com.braririx.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.DataError;
import com.braririx.data.model.ActivitySheet;
import com.braririx.data.model.CoursCategory;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.dialog.InfoActivitySheetDialog;
import com.braririx.ui.views.CachedImageView;
import com.braririx.ui.views.FontTextView;

import java.util.HashMap;

public class CoursTelThemeSelectionActivity extends BaseActivity<DataObject> {

	private LinearLayout container;
	private CoursCategory category;
	private DisplayImageOptions options;
	private Glist<ActivitySheet> list;
	private RelativeLayout loader;

	private FontTextView description;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_courstel_theme_selection);
		setTitle(Support.getText(CoursTelThemeSelectionActivity.this, "interface.individual_lessons", R.string.drawer_title_individual_lessons));

		// category is read before bindUI and fetchActivitySheets because both dereference it;
		// without the extra both would fail.
		category = (CoursCategory) getIntent().getSerializableExtra("category");

		bindUI();
		setupLoader();

		// options must exist before updateUI runs, because add passes them to every image load.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		fetchActivitySheets();
	}

	@Override
	public void finish() {
		super.finish();
	}

	private void bindUI() {
		description = (FontTextView) findViewById(R.id.description);
		description.setText(Support.getText(CoursTelThemeSelectionActivity.this, "interface.theme_description", R.string.KEY_TITLE_COURSTEL_THEME_DESC));
		container = (LinearLayout) findViewById(R.id.container);

		FontTextView title = (FontTextView) findViewById(R.id.title);
		if (title != null) {
			title.setText(category.getTitle());
		}

		View square = findViewById(R.id.square);
		if (square != null) {
			// Color.parseColor throws IllegalArgumentException if the category color string cannot
			// be parsed.
			square.setBackgroundColor(Color.parseColor(category.getColor()));
		}
	}

	/**
	 * Rebuilds the grid from scratch. Each even index starts a new horizontal row with weight sum
	 * 2, so sheets 0 and 1 share the first row, 2 and 3 the second, and so on. The list is kept
	 * for actionInfoFor.
	 */
	private void updateUI(Glist<ActivitySheet> list) {
		this.list = list;
		LinearLayout l = null;
		int idx = 0;
		container.removeAllViews();

		// With an empty list, no row is attached and idx stays 0, so the padding step below is
		// skipped.
		l = new LinearLayout(this);
		for (ActivitySheet sheet : list.getList()) {
			if (idx % 2 == 0) {
				l = new LinearLayout(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				lp.setMargins(0, 0, 0, 25);
				l.setWeightSum(2f);
				l.setLayoutParams(lp);
				l.setOrientation(LinearLayout.HORIZONTAL);
				container.addView(l);
			}

			add(sheet, l, idx++);
		}
		// With an odd count, for example 5 sheets, the last row holds one tile. An empty view of
		// the same size fills the second slot, so the lone tile keeps its width instead of taking
		// the whole row.
		if (idx % 2 == 1) {
			int w = Utils.percentWidthToPixels(this, 44);
			// Same 289:218 aspect ratio as the tiles in add. For example, w = 400 px gives h =
			// 87200 / 289 = 301 after integer division.
			int h = (w * 218) / 289;

			View v = new View(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h, 1);
			v.setLayoutParams(params);
			l.addView(v);
		}
	}

	/**
	 * Inflates one tile at 44% of the screen width. A tile at an odd idx, the second in its row,
	 * gets a 10 px left margin. Its image loads asynchronously into bg with the shared options.
	 */
	private void add(final ActivitySheet s, LinearLayout l, final int idx) {
		RelativeLayout view = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.view_cours_theme_activitysheet, container, false);

		int w = Utils.percentWidthToPixels(this, 44);
		int h = (w * 218) / 289;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h, 1);
		if (idx % 2 == 1) {
			params.setMargins(10, 0, 0, 0);
		}
		view.setLayoutParams(params);

		FontTextView title = (FontTextView) view.findViewById(R.id.title);
		if (title != null) {
			title.setText(s.getTitle());
		}

		CachedImageView bg = (CachedImageView) view.findViewById(R.id.bg);

		ImageLoader.getInstance().displayImage(s.getImage(), bg, options);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// idx is the sheet's position in list.getList(), and actionInfoFor passes it to
				// the dialog together with the whole list.
				CoursTelThemeSelectionActivity.this.actionInfoFor(idx);
			}
		});

		l.addView(view);
	}

	/**
	 * The category id and title are copied onto the sheet before it is put into the intent, so the
	 * next screen receives them. onActivityResult checks only the result code, not request code
	 * 951.
	 */
	private void actionActivitySheet(ActivitySheet s) {
		s.setParentId(category.getId());
		s.setParentTitle(category.getTitle());
		Intent i = new Intent(this, CoursTelTeachersActivity.class);
		i.putExtra("activitySheet", s);
		startActivityForResult(i, 951);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch returns the code it received to this activity's caller. Any other result,
		// such as backing out, leaves this screen open.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, new Intent());
			finish();
		}
		if (resultCode == CoursTelTeacherProfile.CANCEL_CRIT) {
			Intent i = new Intent();
			setResult(CoursTelTeacherProfile.CANCEL_CRIT, i);
			finish();
		}

	}

	/**
	 * Any fragment already tagged "dialog" is removed in the same transaction that shows the new
	 * one. The transaction is put on the back stack.
	 */
	private void actionInfoFor(final int idx) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		final InfoActivitySheetDialog dial = InfoActivitySheetDialog.newInstance();
		dial.setInfos(list, idx);

		dial.setHandlerFinish(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The sheet is looked up by dial.getIdx() rather than the captured idx, so it
				// follows whichever index the dialog reports when confirmed.
				CoursTelThemeSelectionActivity.this.actionActivitySheet(list.getList().get(dial.getIdx()));
				dial.dismiss();
			}
		});

		dial.show(ft, "");
	}

	/**
	 * Both callbacks hide the loader. Any exception thrown while building or sending the request
	 * is swallowed, which leaves the loader visible and the grid empty.
	 */
	private void fetchActivitySheets() {
		try {
			HashMap<String, Object> filters = new HashMap<String, Object>();
			filters.put("categoryId", category.getId());

			loaderVisibility(View.VISIBLE);
			final CoursTelThemeSelectionActivity sthis = this;
			new SevenAPI((Application) getApplication(),
					"cours_tel_theme_subjects", filters, null,
					new CallbackInterface() {
						@Override
						public void onSuccess(final DataObject data) {
							loaderVisibility(View.GONE);
							// updateUI is posted with runOnUiThread, so the views change on the UI
							// thread whichever thread delivers the callback.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									CoursTelThemeSelectionActivity.this.updateUI((Glist<ActivitySheet>) data);
								}
							});
						}

						@Override
						public void onFailure(DataError error) {
							loaderVisibility(View.GONE);
							Utils.defaultErrorHandler((Activity) sthis, error);
						}
					}).getReq();
		} catch (Exception e) {
		}
	}

	private void setupLoader() {
		loader = (RelativeLayout) findViewById(R.id.loader);
		if (loader != null) {
			loader.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts itself to the UI thread so the API callbacks can call it. It does nothing when the
	 * layout has no loader view.
	 */
	private void loaderVisibility(final int visibility) {
		try {
			if (loader != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ProgressBar v = (ProgressBar) loader.findViewById(R.id.view_spinner);
						if (v != null) {
							v.setVisibility(visibility);
						}
						loader.setVisibility(visibility);
					}
				});
			}
		} catch (Exception e) {
		}
	}

	@Override
	public String currentPageName() {
		return "coursTelByTheme";
	}

	@Override
	public long currentCategory() {
		// Returns the id of the category from the intent extra.
		return category.getId();
	}
}

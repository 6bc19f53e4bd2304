/*
 * Shows a three-level vocabulary browser: the user picks a theme, then a category within that
 * theme, then a note from that category. loadData chooses which request to send by checking which
 * selections are still null. updateView casts the result using the same null checks, so the
 * selection state must not change between a request and its callback. The selection dialogs set a
 * selection and call loadData again. checkParamsCoaching can step through the levels on its own
 * from inherited params, and tapping a note opens VocabularyActivity with that note.
 */
package com.braririx.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.Utils;
import com.braririx.data.DataProvider;
import com.braririx.data.model.Category;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.Note;
import com.braririx.data.model.Theme;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.dialog.SelectCategoryDialog;
import com.braririx.ui.dialog.SelectThemeVocabularyDialog;
import com.braririx.ui.support.IViewHolder;
import com.braririx.ui.support.SimpleListAdapter;

public class SpecializedVocabularyFragment extends BaseFragment<DataObject> {

	private TextView intro, desc;

	private ListView lv;
	private SimpleListAdapter listAdapter;

	/**
	 * Null means no notes are loaded; updateVisibility then shows the no-data text instead of the
	 * list.
	 */
	private Glist<Note> listNote;

	private TextView tv_theme, tv_category;

	RelativeLayout themeLayout, categoryLayout;
	private TextView text_select, text_no_data;
	private Glist<Theme> listTheme = new Glist<>();
	private Glist<Category> listCategory = new Glist<>();

	private Spinner spinner_theme, spinner_category;
	private SimpleListAdapter spinnerAdapter;
	private SimpleListAdapter spinnerAdapterCategory;

	/**
	 * These two selections decide which level loadData requests and how updateView interprets the
	 * result.
	 */
	private Theme themeSelected = null;
	private Category categorySelected = null;

	private int dataFor = 0;

	/**
	 * If no theme is chosen, themes are requested; if a theme is chosen but no category, that
	 * theme's categories are requested; otherwise the chosen category's notes are requested. It
	 * always returns true.
	 */
	@Override
	public boolean loadData(DataProvider data, DataProviderCallback callback) {
		if (themeSelected == null)
			data.requestThemes(callback);
		else {
			if (categorySelected == null)
				data.requestCategories(themeSelected.getThemeid(), callback);
			else
				data.requestNotes(categorySelected.getCategoryid(), callback);
		}
		return true;
	}

	@Override
	public void updateView(DataObject r) {
		// A fresh theme list means any earlier category choice and note list are stale, so both
		// are cleared.
		if (themeSelected == null) {
			listTheme = (Glist<Theme>) r;
			resetCategory();
			resetNote();
		} else {
			if (categorySelected == null) {
				listCategory = (Glist<Category>) r;
				resetNote();
			} else {
				listNote = (Glist<Note>) r;
				listAdapter.setItems(listNote.getList());
				listAdapter.notifyDataSetChanged();
				// The list is resized to the full height of its rows after the adapter gets the
				// new notes.
				setListViewHeightBasedOnChildren(lv);
				updateVisibility();
			}
		}
		// Runs after every load, so preset params can advance one level per response.
		checkParamsCoaching();
	}

	/**
	 * Empties the category list in place rather than replacing it. The null check on tv_category
	 * lets this run even when the views have not been bound.
	 */
	private void resetCategory() {
		categorySelected = null;
		if (listCategory != null)
			listCategory.clean();
		if (tv_category != null)
			tv_category.setText(Support.getText(getActivity(), "interface.selectionner_categorie", R.string.voc_spec_category));
	}

	private void resetNote() {
		if (listNote != null)
			listNote.clean();
		// Setting the field to null, not just clearing it, is what makes updateVisibility switch
		// to the no-data message.
		listNote = null;
		updateVisibility();
	}

	public SpecializedVocabularyFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_specialized_vocabulary, container, false);

		// set all the views
		intro = (TextView) rootView.findViewById(R.id.text_title);
		desc = (TextView) rootView.findViewById(R.id.text_description);
		tv_theme = (TextView) rootView.findViewById(R.id.tv_theme);
		tv_category = (TextView) rootView.findViewById(R.id.tv_category);
		themeLayout = (RelativeLayout) rootView.findViewById(R.id.themeLayout);
		categoryLayout = (RelativeLayout) rootView.findViewById(R.id.categoryLayout);
		text_select = (TextView) rootView.findViewById(R.id.text_selected);
		text_no_data = (TextView) rootView.findViewById(R.id.text_noData);

		// set the listview
		lv = (ListView) rootView.findViewById(R.id.list);

		tv_theme.setText(Support.getText(getActivity(), "interface.selectionner_theme", R.string.voc_spec_theme));
		tv_category.setText(Support.getText(getActivity(), "interface.selectionner_categorie", R.string.voc_spec_category));

		themeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				themePopupMethod();
			}
		});

		categoryLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				categoryPopupMethod();
			}
		});

		listAdapter = new SimpleListAdapter<Note>(getActivity(), R.layout.list_item_specialized_vocabulary, new SpecVocaItemHolder());
		lv.setAdapter(listAdapter);

		// Returning false leaves normal list handling intact while letting the parent keep
		// intercepting touches.
		lv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				view.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// The position indexes listNote directly because the adapter was filled from
				// listNote.getList() in updateView.
				Note note = listNote.getList().get(position);
				Intent intent = new Intent(getActivity(), VocabularyActivity.class);
				intent.putExtra("note", (Parcelable) note);
				intent.putExtra("newsfeedid", 3L);
				startActivity(intent);
			}
		});
		return rootView;
	}

	/**
	 * Passed to both selection dialogs.
	 */
	public static final int SHOW_VALUE = 124;

	public void themePopupMethod() {
		// Does nothing until a non-empty theme list has loaded.
		if (listTheme != null && listTheme.getList().size() > 0) {
			final SelectThemeVocabularyDialog dialog = new SelectThemeVocabularyDialog(getActivity(), listTheme, false, SHOW_VALUE,
					Support.getText(getActivity(), "interface.selectionner_theme", R.string.voc_spec_theme));
			dialog.forceButton();
			// The reset happens before the dialog opens, so categories and notes are cleared even
			// if the user closes it without choosing.
			resetCategory();
			resetNote();
			dialog.setHandlerFinish(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Theme themeList = getSelected(dialog.getList());
					// A theme with an empty name counts as no choice; the dialog is dismissed in
					// either case.
					if (themeList != null && !"".equals(themeList.getTheme())) {
						tv_theme.setText(themeList.getTheme());
						themeSelected = themeList;
						// themeSelected is set first so that loadData requests this theme's
						// categories.
						loadData(Support.getDataProvider(getActivity()),Support.getDataProviderCallback(getActivity()));
					}
					dialog.dismiss();
				}
			});
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.show();
		}
	}

	public void categoryPopupMethod() {
		if (listCategory != null && listCategory.getList().size() > 0) {
			final SelectCategoryDialog dialog = new SelectCategoryDialog(getActivity(), listCategory, false, SHOW_VALUE,
					Support.getText(getActivity(), "interface.selectionner_categorie", R.string.voc_spec_category));
			dialog.forceButton();
			// Only the notes are cleared; categorySelected keeps its value until a new choice
			// replaces it.
			resetNote();
			dialog.setHandlerFinish(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Category category = getSelectedCategory(dialog.getList());
					if (category != null && !"".equals(category.getCategory())) {
						tv_category.setText(category.getCategory());
						categorySelected = category;
						// With categorySelected now set, loadData requests this category's notes.
						loadData(Support.getDataProvider(getActivity()),Support.getDataProviderCallback(getActivity()));
					}
					dialog.dismiss();
				}
			});
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.show();
		}
	}

	/**
	 * Returns the first theme flagged as selected, or null if the list is null or nothing is
	 * flagged.
	 */
	private Theme getSelected(Glist<Theme> listSelected) {
		if (listSelected != null) {
			for (Theme the : listSelected.getList()) {
				if (the.isSelected())
					return the;
			}
		}
		return null;
	}

	private Category getSelectedCategory(Glist<Category> listSelected) {
		if (listSelected != null) {
			for (Category the : listSelected.getList()) {
				if (the.isSelected())
					return the;
			}
		}
		return null;
	}

	/**
	 * createForView builds a new holder for each row view; update writes only the note title into
	 * the text view.
	 */
	private class SpecVocaItemHolder implements IViewHolder<Note> {

		ImageView image;
		TextView text;

		@Override
		public IViewHolder<Note> createForView(View v) {
			SpecVocaItemHolder holder = new SpecVocaItemHolder();
			holder.image = (ImageView) v.findViewById(R.id.image);
			holder.text = (TextView) v.findViewById(R.id.text);
			return holder;
		}

		@Override
		public void update(Note t, int position) {
			text.setText(t.getNotetitle());
		}
	}

	private void updateVisibility() {
		// The list is visible exactly when listNote is non-null, and the no-data text is visible
		// otherwise.
		text_no_data.setVisibility(listNote == null ? View.VISIBLE : View.GONE);
		lv.setVisibility(text_no_data.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The cast requires the hosting activity to be MainActivity.
		updateVisibility();
		((MainActivity) getActivity()).loadData();
	}

	@Override
	public void updateTranslations(TextService ts) {
		// Each label uses a translation key, with a string resource as fallback.
		Support.setText(getActivity(), R.id.text_title, "interface.specialised_vocabulary", R.string.spec_voca_title);
		Support.setText(getActivity(), R.id.text_description, "interface.specialised_vocabulary_intro", R.string.spec_voca_desc);
		Support.setText(getActivity(), R.id.text_selected, "interface.selectionner_fiche", R.string.voc_spec_notes);
		Support.setText(getActivity(), R.id.text_noData, "interface.alerte_selection", R.string.voc_spec_no_theme);
	}

	@Override
	public String currentPageName() {
		return "svmain";
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Applies inherited preset params one level at a time. subpage is read as a theme id, cat as a
	 * category id and id as a note id. For example, with subpage "12" and a loaded theme whose id
	 * is 12, that theme is selected and its categories are requested. The next updateView call
	 * then reaches the category branch.
	 */
	private void checkParamsCoaching() {

		if (themeSelected == null && !Utils.isEmpty(subpage)) {
			try {
				// If subpage is not a number, parsing throws and the catch ignores it, leaving the
				// user to pick a theme by hand.
				long theme = Long.parseLong(subpage);
				if (listTheme == null || listTheme.getList() == null)
					return;
				int i = 0;
				for (Theme t : listTheme.getList()) {
					if (t.getThemeid() == theme) {
						tv_theme.setText(t.getTheme());
						themeSelected = t;
						loadData(Support.getDataProvider(getActivity()),Support.getDataProviderCallback(getActivity()));
					}
					i++;
				}
			} catch (Exception ex) {

			}
			// At the theme level this always returns, so the note step is reached only on later
			// calls.
			return;
		} else {
			if (categorySelected == null) {
				if (listCategory != null && listCategory.getList() != null) {
					int i = 0;
					for (Category t : listCategory.getList()) {
						if (t.getCategoryid() == cat) {
							tv_category.setText(t.getCategory());
							categorySelected = t;
							loadData(Support.getDataProvider(getActivity()),Support.getDataProviderCallback(getActivity()));
						}
						i++;
					}
					// After scanning the loaded categories it returns whether or not one matched
					// cat.
					return;
				}
			}
		}
		// Runs once notes are loaded and id is positive; if no note has that id, nothing happens.
		if (id > 0 && listNote != null && listNote.getList() != null) {
			Note note = null;
			for (Note n : listNote.getList()) {
				if (n.getNoteid() == id) {
					note = n;
					break;
				}
			}
			if (note == null)
				return;

			Intent intent = new Intent(getActivity(), VocabularyActivity.class);
			intent.putExtra("note", (Parcelable) note);
			intent.putExtra("newsfeedid", 3L);
			// The params are cleared before the activity starts, and the same extras are used as
			// for a manual tap.
			clearParamsCoaching();
			startActivity(intent);
		}
	}

	/**
	 * Sets the ListView height to the sum of its rows' measured heights plus one divider per row.
	 * For example, 3 rows of 40px with a 1px divider give 3·40 + 3·1 = 123px. It returns without
	 * change if no adapter is set.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}
		int totalHeight = 0;
		View item = null;
		// The list's current width is used as the size, but in UNSPECIFIED mode, so rows are not
		// held to that width.
		int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);

		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Each pass hands the previous row view back as convertView, so the adapter may reuse
			// one view for measuring.
			item = listAdapter.getView(i, item, listView);
			// Only the first view gets explicit wrap-content layout params before it is measured.
			if (i == 0)
				item.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

			item.measure(width, View.MeasureSpec.UNSPECIFIED);
			totalHeight += item.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()));
		listView.setLayoutParams(params);
	}
}

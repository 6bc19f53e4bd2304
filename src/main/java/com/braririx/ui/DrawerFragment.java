/*
 * Navigation drawer built as a ListView of tagged items. onCreateView must run first because it
 * creates the adapter that addItem and clear fill. The host then calls setLayout, which sets up
 * the action bar, the drawer shadow and the toggle; selection and onOptionsItemSelected depend on
 * the layout and toggle it sets. Tapping a row, or calling selectItem with a tag, closes the
 * drawers and asks the listener; the item becomes the selected one only if the listener returns
 * true. A shared-preference flag records that the user has opened the drawer once; until then
 * setLayout opens it automatically, unless setRestoring(true) was called first.
 */
package com.braririx.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.Utils;
import com.braririx.data.model.DataObject;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.support.IViewHolder;
import com.braririx.ui.support.SimpleListAdapter;

public class DrawerFragment extends BaseFragment<DataObject> {

	private static final String PREF_LEARNED_DRAWER = "nav_drawer_learned";

	public interface OnDrawerItemSelectedListener {
		boolean onDrawerItemSelected(DrawerItem item);
	}

	/**
	 * Describes one row. The tag is used to match selections, and titleKey with
	 * defaultTitleResource is resolved through Support.getText each time the row is drawn.
	 */
	public class DrawerItem {

		private int iconResource;
		private int defaultTitleResource;
		private String tag;
		private String titleKey;

		public DrawerItem(String tag, String titleKey, int defaultTitleResource, int iconResource) {
			this.tag = tag;
			this.defaultTitleResource = defaultTitleResource;
			this.titleKey = titleKey;
			this.iconResource = iconResource;
		}

		public int getDefaultTitleResource() {
			return defaultTitleResource;
		}

		public int getIconResource() {
			return iconResource;
		}

		public String getTag() {
			return tag;
		}

		public String getTitleKey() {
			return titleKey;
		}
	}

	/**
	 * The adapter keeps one prototype and calls createForView to build a fresh holder for each row
	 * view. update then recolors and refills that row.
	 */
	private class DrawerItemHolder implements IViewHolder<DrawerItem> {

		private ImageView iconView;

		private TextView titleView;

		private View view;

		@Override
		public IViewHolder<DrawerItem> createForView(View view) {
			DrawerItemHolder holder = new DrawerItemHolder();
			holder.view = view;
			holder.titleView = (TextView) view.findViewById(R.id.item_drawer_title);
			holder.iconView = (ImageView) view.findViewById(R.id.item_drawer_icon);
			return holder;
		}

		@Override
		public void update(DrawerItem item, int position) {
			// A row is drawn active only when its tag equals the selected item's tag and it is not
			// pressed, so the selector's pressed look shows during a touch. A null tag on an item
			// would throw here.
			if (selectedItem != null && item.getTag().equals(selectedItem.getTag()) && !view.isPressed()) {
				view.setBackgroundResource(R.color.drawer_item_active_background);
				titleView.setTextColor(getResources().getColor(R.color.drawer_item_active_text_color));
			} else {
				view.setBackgroundResource(R.drawable.drawer_item_bg_selector);
				titleView.setTextColor(getResources().getColor(R.color.drawer_item_text_color));
			}

			// The label is resolved on every update, which is why updateTranslations only needs
			// notifyDataSetChanged.
			titleView.setText(Support.getText(getActivity(), item.getTitleKey(), item.getDefaultTitleResource()));
			iconView.setImageResource(item.getIconResource());
		}

	}

	private SimpleListAdapter<DrawerItem> adapter;

	private OnDrawerItemSelectedListener onDrawerItemSelectedListener;

	private DrawerLayout layout;

	private ActionBarDrawerToggle toggle;

	private DrawerItem selectedItem;

	private boolean learnedDrawer;

	/**
	 * Set through setRestoring; it suppresses the automatic first opening in setLayout, so it must
	 * be set before that call.
	 */
	private boolean isRestoring;

	private ListView listView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read in the flag indicating whether or not the user has demonstrated awareness of the
		// drawer.
		learnedDrawer = Utils.getSP().getBoolean(PREF_LEARNED_DRAWER, false);

		listView = (ListView) inflater.inflate(R.layout.fragment_drawer, container, false);
		adapter = new SimpleListAdapter<DrawerFragment.DrawerItem>(getActivity(), R.layout.list_item_drawer, new DrawerItemHolder());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DrawerItem item = (DrawerItem) adapter.getItem(position);
				selectItem(item);
			}
		});
		return listView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// toggle is created in setLayout and is null before that call.
		if (toggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * closeDrawers uses the layout from setLayout. The selection stays unchanged when no listener
	 * is set or the listener returns false. The list is redrawn in every case so the highlight
	 * follows selectedItem.
	 */
	private void selectItem(DrawerItem item) {
		layout.closeDrawers();
		if (onDrawerItemSelectedListener != null) {
			if (onDrawerItemSelectedListener.onDrawerItemSelected(item)) {
				selectedItem = item;
			}
		}
		adapter.notifyDataSetInvalidated();
	}

	public void clear() {
		adapter.setItems(null);
	}

	public DrawerItem addItem(String tag, String titleKey, int defaultTitleResource, int iconResource) {
		DrawerItem item = new DrawerItem(tag, titleKey, defaultTitleResource, iconResource);
		adapter.addItem(item);
		return item;
	}

	/**
	 * Linear search that selects the first item with an equal tag. An unknown tag does nothing.
	 */
	public void selectItem(String tag) {
		for (int i = 0; i < adapter.getCount(); i++) {
			DrawerItem item = (DrawerItem) adapter.getItem(i);
			if (item.getTag().equals(tag)) {
				selectItem(item);
				break;
			}
		}
	}

	public void setLayout(DrawerLayout layout) {
		ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();

		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(true);

		this.layout = layout;

		layout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.END);
		// Open the drawer until the user has opened it once
		if (!learnedDrawer && !isRestoring) {
			// Opens the drawer that holds this fragment's own view.
			layout.openDrawer(getView());
		}

		toggle = new ActionBarDrawerToggle(getActivity(), layout, R.string.empty, R.string.empty) {

			// Holds the activity title at the moment the drawer opens. On close it is restored
			// only if the fixed drawer title is still showing, so a title set by a navigation made
			// while the drawer was open is kept.
			String title;

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				if (getActivity().getTitle().equals("7Speaking")) {
					getActivity().setTitle(title);
				}
				getActivity().supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				title = getActivity().getTitle().toString();
				getActivity().setTitle("7Speaking");
				getActivity().supportInvalidateOptionsMenu();

				if (!learnedDrawer) {
					learnedDrawer = true;
					// commit() writes the flag synchronously, so later onCreateView calls read
					// true and the drawer no longer opens by itself.
					Utils.getSP().edit().putBoolean(PREF_LEARNED_DRAWER, true).commit();
				}
			}
		};

		toggle.setDrawerIndicatorEnabled(true);
		this.layout.setDrawerListener(toggle);

		// syncState makes the indicator match the drawer's current open or closed state, including
		// the automatic opening above.
		toggle.syncState();
	}

	public void setOnDrawerItemSelectedListener(OnDrawerItemSelectedListener listener) {
		this.onDrawerItemSelectedListener = listener;
		if (selectedItem == null && onDrawerItemSelectedListener != null) {
			adapter.getCount();
		}
	}

	public void setRestoring(boolean isRestoring) {
		this.isRestoring = isRestoring;
	}

	@Override
	public void updateTranslations(TextService textService) {
		adapter.notifyDataSetChanged();
	}

}

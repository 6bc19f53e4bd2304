/*
 * Shows the news of one theme as a list whose first row is a header, and lets the user open,
 * comment on or like an item or switch to another theme. loadData sends one of three requests: a
 * like when isAddLike is set, a search when isSearch is set, and otherwise the theme's feed.
 * likeNews and filterRes change this state and then ask MainActivity to reload. updateView either
 * clears the like flag and reloads again, or rebuilds the rows from the returned NewsFeed. The
 * theme picker is filled from the theme list saved under "listthemes", which
 * NewsThematiquesFragment writes.
 */
package com.braririx.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.DataError;
import com.braririx.data.DataProvider;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.NewsFeed;
import com.braririx.data.model.NewsItem;
import com.braririx.data.model.NewsTheme;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.dialog.SelectThemeNewDialog;
import com.braririx.ui.support.ThemeNewsInterface;
import com.braririx.ui.support.ThemeNewsListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsThematiqueDetailFragment extends BaseFragment<DataObject> implements ThemeNewsInterface {
	private long themeid;
	private String theme;
	private DisplayImageOptions options;
	private ThemeNewsListAdapter listAdapter;
	private NewsFeed list;
	private Boolean isSearch=false;
	/**
	 * loadData reads indexes 1 to 5, so a search needs an array of at least six entries; index 0
	 * is not read here.
	 */
	private String[] searchCriteria;
	/**
	 * Set by likeNews so the next loadData sends a like request instead of a feed request; cleared
	 * by updateView and onPause.
	 */
	private Boolean isAddLike=false;
	private NewsItem selectedNewsItem;
	private boolean isCommentAllowed = false;

	/**
	 * Themes shown in the selection dialog; built by getFull and replaced by the dialog's result
	 * in filterRes.
	 */
	private Glist<NewsTheme> full;

	public void setSearch(Boolean isSearch) {
		this.isSearch = isSearch;
	}
	public void setSearchCriteria(String[] search) {
		this.searchCriteria=search;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_news_thematique_detail, container, false);
		if (getArguments() != null) {
			themeid = getArguments().getLong("themeid");
			theme = getArguments().getString("theme");
		}
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		// Read once per view creation; commentNews does nothing while this is false.
		isCommentAllowed = Support.getUserService((MainActivity) getActivity()).getUserAccount().isCommentAllowed();
		// Must run after theme is read from the arguments, because getFull marks the theme whose
		// title matches it.
		full = getFull();
		setupList(v);
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Keeps a like that got no answer from turning the next reload into another like request.
		isAddLike=false;
	}

	// LOAD DATA ==================================================

	@Override
	public boolean loadData(DataProvider dataProvider, DataProviderCallback callback) {
		if(!isAddLike){
			if (isSearch) {
				dataProvider.requestSearchNewsThematique(callback,themeid, searchCriteria[1], searchCriteria[2], searchCriteria[3],searchCriteria[4],searchCriteria[5]);
			}
			else {
				dataProvider.requestNewsForTheme(callback,themeid);
			}
		}
		else{
			// selectedNewsItem was stored by likeNews just before the reload that leads here.
			dataProvider.requestNewsLike(callback,selectedNewsItem.getId());
		}
		return true;
	}

	@Override
	public void updateView(DataObject data) {
		if(isAddLike){
			// The like response is not shown; resetting the flag first makes the following reload
			// fetch the feed again.
			isAddLike=false;
			((MainActivity) getActivity()).loadData();
		}
		else{
			list=(NewsFeed)data;
			// The header text is refreshed because filterRes may have changed theme since the
			// adapter was built.
			listAdapter.updateTheme(theme);
			listAdapter.setItems(createListThemeItems());
		}
	}

	// LIST ==================================================

	private void setupList(View parent) {
		// list is still null here, so the adapter starts with only the header row.
		listAdapter = new ThemeNewsListAdapter(getContext(), createListThemeItems(), theme,this);
		ListView lv = (ListView) parent.findViewById(R.id.list_news_feed);
		lv.setAdapter(listAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adp, View v, int pos, long id) {
				// The first row of the adapter is the header
				pos--;
				if (pos < list.getItems().size()) {
					clickCellNews(list.getItems().get(pos));
				}
			}
		});
	}

	/**
	 * Data for the header row: the translated section title and the current theme name.
	 */
	public class HearderThemeNews{
		public String title;
		public String header;
		public HearderThemeNews(String title,String header) {
			this.title=title;
			this.header=header;
		}
	}

	/**
	 * One list row: type 0 carries a HearderThemeNews, type 1 a NewsItem.
	 */
	public class ItemThemeNews{
		public int type;
		public Object obj;
		public ItemThemeNews(int type,Object obj) {
			this.type=type;
			this.obj=obj;
		}
	}



	/**
	 * Create the items of the list
	 */
	private List<ItemThemeNews> createListThemeItems() {
		List<ItemThemeNews> ld = new ArrayList<>();
		// The header always comes first, so a feed of 3 items gives 4 rows, and a list position is
		// one more than the item index.
		ld.add(new ItemThemeNews(0,new HearderThemeNews(Support.getText(getActivity(),"interface.tm_titre",R.string.empty),theme)));
		if(list!=null) {
			for (NewsItem d : list.getItems()) {
				ld.add(new ItemThemeNews(1,d));
			}
		}
		return ld;
	}
	

	protected long getThemeId() {
		return themeid;
	}
	
	// IMPLEMENTATTION ACTIONS

	private void clickCellNews(NewsItem item) {
		// Offline, an item still opens when it is cached; otherwise only the no-network error is
		// shown.
		if(Support.isConnection(getActivity()) || item.isCached()) {
			boolean isVideo = false;
			if (item.getType() == NewsItem.Type.Video) {
				isVideo = true;
			}
			Intent i = new Intent(getActivity(), NewsItemActivity.class);
			i.putExtra(NewsItemActivity.EXTRA_LONG_NEWS_ITEM_ID, item.getId());
			i.putExtra(NewsItemActivity.EXTRA_BOOLEAN_IS_VIDEO, isVideo);
			i.putExtra("titleAudio", item.getSubject());
			startActivity(i);
		} else {
			// Display No Internet Error
			Support.getMessageService(getActivity()).showError(getActivity(), DataError.NO_NETWORK, false);
		}
	}

	@Override
	public void commentNews(int pos, NewsItem item) {
		if (isCommentAllowed) {
			Intent i = new Intent(getActivity(), NewsCommentActivity.class);
			i.putExtra("newsItem", item);
			i.putExtra("themeString", theme.toUpperCase());
			startActivity(i);	
		}
	}
	
	@Override
	public void likeNews(int pos, NewsItem item) {
		// Only records the item; the request is sent when the activity's reload reaches loadData.
		isAddLike=true;
		selectedNewsItem=item;
		((MainActivity) getActivity()).loadData();
	}

	@Override
	public void clickHeader() {
		final SelectThemeNewDialog dial=new SelectThemeNewDialog(getActivity(), full,false,127, Support.getText(getActivity(),"interface.tm_titre",R.string.empty));
		dial.forceButton();
        dial.setHandlerFinish(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                filterRes(dial.list);
                dial.dismiss();
            }
        });
		dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dial.show();

	}

	/**
	 * Stores the dialog's list and switches to the first checked theme. With nothing checked, the
	 * theme stays the same and no reload is started.
	 */
	private void filterRes(	Glist<NewsTheme> listItem) {
		this.full=listItem;
		for (int ii = 0; ii < listItem.getList().size(); ii++) {
			NewsTheme item= listItem.getList().get(ii);
			if(item.getChecked()){
				this.theme=item.getTitle();
				this.themeid=item.getThemeid();

				((MainActivity) getActivity()).loadData();
				break;
			}
		}
	}

	private Glist<NewsTheme> getFull(){
		Glist<NewsTheme> full=new Glist<>();
		// Each saved entry's own checked flag is ignored. An entry is checked only when its title
		// equals the current theme, ignoring case. If the string is malformed, the themes parsed
		// before the error are returned.
		String jsonthem=  Utils.getSP().getString("listthemes",null);

		if(jsonthem!=null){
			try {
				JSONObject caca=new JSONObject(jsonthem);
				JSONArray list = caca.getJSONArray("list");
				for (int i = 0; i < list.length(); ++i) {
					JSONObject rec = list.getJSONObject(i);
					long id=rec.getLong("themeid");
					String theme=rec.getString("theme");
					String themeicon=rec.getString("themeicon");
					boolean checked=theme.equalsIgnoreCase(this.theme);
					full.getList().add(new NewsTheme(id,theme,themeicon,checked));

				}
			} catch (JSONException e) {
			}
		}
		return full;
}

	@Override
	public long currentCategory() {
		return themeid;
	}

	@Override
	public String currentPageName() {
		// The same page name as NewsThematiquesFragment, so both screens report as "tm".
		return "tm";
	}
}

/*
 * Shows news either in a ListView filled by SimpleListAdapter or, for searches whose third
 * criterion is "0", as rows built by hand inside a ScrollView. The host MainActivity drives
 * loading: loadData picks a like request, a search request or the plain feed from the isAddLike
 * and isSearch flags, and updateView gets the result. A like tap sets isAddLike and
 * selectedNewsItem and asks the activity to load, so the next loadData sends the like request.
 * updateView for that response clears the flag and loads again to fetch the list. Taps on items go
 * through onItemClick to the MVD, article or video screens.
 */
package com.braririx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.Utils;
import com.braririx.data.DataError;
import com.braririx.data.DataProvider;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.NewsFeed;
import com.braririx.data.model.NewsItem;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.support.IViewHolder;
import com.braririx.ui.support.SimpleListAdapter;
import com.braririx.ui.views.CachedImageView;
import com.braririx.ui.views.FontTextView;

import java.util.List;

public class NewsFeedFragment extends BaseFragment<DataObject> {
    private SimpleListAdapter<NewsItem> listAdapter;
    private ListView localListView;
    private ScrollView root;
    private DisplayImageOptions options;
    private LinearLayout ct_list_mvd;
    private NewsItem selectedNewsItem;
    /**
     * When true, loadData asks for search results built from searchCriteria, and
     * updateTranslations switches the header to the search-result layout.
     */
    public Boolean isSearch = false;
    /**
     * Switches loadData to the like request; updateView and onPause clear it.
     */
    private Boolean isAddLike = false;
    /**
     * Read by index 0 to 5 in loadData, so a search needs at least six entries; entry 2 being "0"
     * selects the hand-built MVD layout in updateView.
     */
    private String[] searchCriteria;
    /**
     * Read once per view creation, so a later change to the account only takes effect when the
     * view is created again.
     */
    private boolean isCommentAllowed = false;
    FontTextView ftTitle, ftDate;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_news_feed, container, false);

        // One options object shared by every displayImage call: it caches in memory and on disk
        // and honours EXIF orientation.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        isCommentAllowed = Support.getUserService(getActivity()).getUserAccount().isCommentAllowed();
        LinearLayout layout_search = (LinearLayout) layout.findViewById(R.id.layout_search);
        layout_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewsSearchActivity.class);
                // Hands the current criteria to the search screen under previousSearch; after
                // setSearch(false) this is null.
                intent.putExtra("previousSearch", searchCriteria);
                // Started from the activity, so the result goes to the activity's
                // onActivityResult, which matches NEWS_SEARCH.
                getActivity().startActivityForResult(intent, MainActivity.NEWS_SEARCH);
            }
        });

        // setupMvdList fills ct_list_mvd, and updateView shows root in place of the list for the
        // MVD search case.
        ct_list_mvd = (LinearLayout) layout.findViewById(R.id.ct_list_mvd);

        root = (ScrollView) layout.findViewById(R.id.root);


        ftTitle = (FontTextView)layout.findViewById(R.id.text_news_feed_header);
        ftDate = (FontTextView)layout.findViewById(R.id.text_date);

        // This must run before any updateView, because updateView uses listAdapter and
        // localListView.
        setupList(layout);

        return layout;
    }

    /**
     * Turning search off also drops the criteria, so the next load asks for the plain feed and the
     * search screen receives null as previousSearch.
     */
    public void setSearch(Boolean search) {
        isSearch = search;

        if (!search)
            searchCriteria = null;
    }

    public void setSearchCriteria(String[] criteria) {
        searchCriteria = criteria;
    }

    @Override
    public boolean loadData(DataProvider dataProvider, DataProviderCallback dataProviderCallback) {
        if (!isAddLike) {
            if (isSearch) {
                dataProvider.requestSearchNews(dataProviderCallback,
                        searchCriteria[0],
                        searchCriteria[1],
                        searchCriteria[2],
                        searchCriteria[3],
                        searchCriteria[4],
                        searchCriteria[5],
                        "0");
                return true;
            } else {
                dataProvider.requestNewsFeed(dataProviderCallback);
                return true;
            }
        } else {
            dataProvider.requestNewsLike(dataProviderCallback, selectedNewsItem.getId());
            return true;
        }
    }

    @Override
    public void updateView(DataObject dataObject) {
        // The like response is not displayed. The flag is cleared before the reload so that the
        // reload asks for the feed or search results rather than sending another like.
        if (isAddLike){
            isAddLike = false;
            MainActivity activity = ((MainActivity) getActivity());
            activity.loadData();
        }
        else {
            NewsFeed feed = (NewsFeed)dataObject;
            // Example: criteria {a, b, "0", …} show root and hide the list, and the rows are built
            // by hand; with "1" at index 2, or when not searching, the adapter gets the items.
            if (isSearch && searchCriteria[2].equalsIgnoreCase("0")){
                root.setVisibility(View.VISIBLE);
                localListView.setVisibility(View.GONE);
                setupMvdList(feed.getItems());
            }
            else {
                root.setVisibility(View.GONE);
                localListView.setVisibility(View.VISIBLE);
                listAdapter.setItems(feed.getItems());
            }
        }
    }

    private void setupMvdList(List<NewsItem> items) {
        // If the view has not been created, ct_list_mvd is null and nothing is built.
        if (ct_list_mvd == null)
            return;
        // Removing the old rows first means repeated updates replace the list instead of appending
        // to it.
        ct_list_mvd.removeAllViews();
        for (final NewsItem newsItem : items){
            // The row is inflated with a null parent, so the layout_* attributes on its root are
            // ignored and addView applies default layout params.
            LinearLayout layout_list_mvd = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.list_item_mvd_feed, null);
            bindLineToData(layout_list_mvd,newsItem);
            ct_list_mvd.addView(layout_list_mvd);
        }
    }

    /**
     * Binds one hand-built row the same way the list holder binds MVD items: a category in upper
     * case, a subject clamped to two lines with a more/less toggle, a thumbnail, and a click that
     * opens the item.
     */
    private void bindLineToData(LinearLayout layout_list_mvd, final NewsItem newsItem) {
        TextView textCetegory, textSubject;
        CachedImageView img_thumbnail;
        ImageButton btShow;

        textCetegory = (TextView) layout_list_mvd.findViewById(R.id.text_news_item_category);
        img_thumbnail = (CachedImageView) layout_list_mvd.findViewById(R.id.image_news_item_thumb);
        btShow = (ImageButton)layout_list_mvd.findViewById(R.id.button_toggle);
        textSubject = (TextView) layout_list_mvd.findViewById(R.id.text_news_item_subject);
        btShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageButton btSubject = (ImageButton)view;
                // MAX_VALUE means expanded. Example: when collapsed (2 lines) a tap sets the
                // "less" icon and unlimited lines; the next tap sets the "more" icon and goes back
                // to 2.
                if (textSubject.getMaxLines() == Integer.MAX_VALUE){
                    btSubject.setImageDrawable(Utils.d(getContext(),R.drawable.display_more));
                }
                else{
                    btSubject.setImageDrawable(Utils.d(getContext(),R.drawable.display_less));
                }
                textSubject.setMaxLines(textSubject.getMaxLines()==Integer.MAX_VALUE?2:Integer.MAX_VALUE);
            }
        });
        // The upper-casing uses the locale from the activity's configuration, so the case rules
        // follow the device language.
        textCetegory.setText(newsItem.getCategory().toUpperCase(getActivity().getResources().getConfiguration().locale));
        btShow.setVisibility(View.VISIBLE);
        textSubject.setText(newsItem.getSubject());
        // This one-shot listener runs after the first layout. It shows the toggle only when the
        // subject has more than two lines and reapplies the two-line limit. It then removes
        // itself, so later layouts, such as after expanding, don't hide the button or collapse the
        // text again.
        textSubject.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                btShow.setVisibility(textSubject.getLineCount() > 2 ? View.VISIBLE : View.GONE);
                textSubject.setMaxLines(2);
                view.removeOnLayoutChangeListener(this);
            }
        });
        textSubject.setMaxLines(2);

        ImageLoader.getInstance().displayImage(newsItem.getThumbnailLink(), img_thumbnail, options);

        // A tap anywhere on the row opens the item the same way a tap on a ListView row does.
        layout_list_mvd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(newsItem);
            }
        });
    }

    private void onItemClick(NewsItem newsItem) {
        // MVD items open MVDActivity with the id narrowed to int under "lessonid", with no
        // connectivity check. Other items are blocked only when there is no connection and the
        // item is not cached; in that case a NO_NETWORK error is shown. Otherwise NewsItemActivity
        // gets the id and a video flag.
        if (newsItem.getType() == NewsItem.Type.Mvd) {
            Intent intent = new Intent(getActivity(), MVDActivity.class);
            intent.putExtra("lessonid",(int) newsItem.getId());
            startActivity(intent);
        } else {
            if (!Support.isConnection(getActivity()) && !newsItem.isCached()) {
                Support.getMessageService(getActivity()).showError(getActivity(), DataError.NO_NETWORK, false);
            } else {
                boolean isVideo = newsItem.getType() == NewsItem.Type.Video;

                Intent intent = new Intent(getActivity(), NewsItemActivity.class);
                intent.putExtra(NewsItemActivity.EXTRA_LONG_NEWS_ITEM_ID, newsItem.getId());
                intent.putExtra(NewsItemActivity.EXTRA_BOOLEAN_IS_VIDEO, isVideo);

                startActivity(intent);
            }
        }
    }

    private void setupList(View layout) {
        // The holder passed here builds nothing itself: createForView returns a new
        // NewsFeedItemViewHolder bound to a given row view.
        listAdapter = new SimpleListAdapter<>(getActivity(), R.layout.list_item_news_feed, new NewsFeedItemViewHolder());
        localListView = (ListView) layout.findViewById(R.id.list_news_feed);
        localListView.setAdapter(listAdapter);
        localListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the items last given to the adapter by updateView.
                NewsItem newsItem = (NewsItem) listAdapter.getItem(position);
                NewsFeedFragment.this.onItemClick(newsItem);
            }
        });
    }

    /**
     * Keeps the view lookups for one row of list_item_news_feed, and update rebinds them to a
     * NewsItem. update sets visibility, text, listeners and the line limit on every call, so a
     * reused row does not keep a previous item's values for these.
     */
    private class NewsFeedItemViewHolder implements IViewHolder<NewsItem> {
        // @formatter:off
        TextView textCategory;
        TextView textSubject;
        CachedImageView imageThumbnail;
        CachedImageView imageType;
        CachedImageView imageDifficulty;
        CachedImageView imageTimeSpend;
        ImageView imageBritishInfoOnly;
        ImageView imageCached;
        TextView textLikeCount;
        TextView textCommentCount;
        LinearLayout layoutLikeCount;
        LinearLayout layoutCommentCount;
        LinearLayout bottom_bar;
        ImageButton btShow;
        // @formatter:on

        @Override
        public IViewHolder<NewsItem> createForView(View view) {
            NewsFeedItemViewHolder holder = new NewsFeedItemViewHolder();
            // @formatter:off
            holder.textCategory = (TextView) view.findViewById(R.id.text_news_item_category);
            holder.textSubject = (TextView) view.findViewById(R.id.text_news_item_subject);
            holder.imageThumbnail = (CachedImageView) view.findViewById(R.id.image_news_item_thumb);
            holder.imageType = (CachedImageView) view.findViewById(R.id.image_news_item_category);
            holder.imageDifficulty = (CachedImageView) view.findViewById(R.id.image_news_item_difficulty);
            holder.imageTimeSpend = (CachedImageView) view.findViewById(R.id.image_news_item_time_spend);
            holder.imageBritishInfoOnly = (CachedImageView) view.findViewById(R.id.image_news_item_flag);
            holder.imageCached = (CachedImageView) view.findViewById(R.id.image_news_item_offline);
            holder.textLikeCount = (TextView) view.findViewById(R.id.text_news_item_like_count);
            holder.textCommentCount = (TextView) view.findViewById(R.id.text_news_item_comment_count);
            holder.layoutLikeCount = (LinearLayout) view.findViewById(R.id.layout_news_item_like);
            holder.layoutCommentCount = (LinearLayout) view.findViewById(R.id.layout_news_item_comment);
            holder.bottom_bar = (LinearLayout) view.findViewById(R.id.bottom_bar);
            holder.btShow = (ImageButton) view.findViewById(R.id.button_toggle);

            //handles more/less of texts
            final ImageButton btSubject = holder.btShow;
            final TextView ex = holder.textSubject;
            btSubject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageButton btSubject = (ImageButton) view;
                    if (ex.getMaxLines() == Integer.MAX_VALUE) {
                        btSubject.setImageDrawable(Utils.d(getContext(), R.drawable.display_more_mvd));
                    } else {
                        btSubject.setImageDrawable(Utils.d(getContext(), R.drawable.display_less_mvd));
                    }
                    ex.setMaxLines(ex.getMaxLines() == Integer.MAX_VALUE ? 2 : Integer.MAX_VALUE);
                }
            });
            // @formatter:on
            return holder;
        }


        @Override
        public void update(final NewsItem newsItem, int position) {
            textCategory.setText(newsItem.getCategory().toUpperCase(getActivity().getResources().getConfiguration().locale));

            // The images load asynchronously through ImageLoader with the shared caching options.
            ImageLoader.getInstance().displayImage(newsItem.getThumbnailLink(), imageThumbnail, options);
            ImageLoader.getInstance().displayImage(newsItem.getDifficultyPictureLink(), imageDifficulty, options);
            ImageLoader.getInstance().displayImage(newsItem.getTimeToSpendPictureLink(), imageTimeSpend, options);
            imageBritishInfoOnly.setVisibility(newsItem.isBritishInfoOnly() ? View.VISIBLE : View.GONE);
            imageCached.setVisibility(newsItem.isCached() ? View.VISIBLE : View.GONE);
            // Only Video items get the video icon; every other type, including MVD, gets the audio
            // icon.
            if (newsItem.getType() == NewsItem.Type.Video)
                imageType.setImageResource(R.drawable.ic_video1);
            else
                imageType.setImageResource(R.drawable.ic_audio1);

            // Appending "" makes a String; passing the int straight to setText would treat it as a
            // resource id.
            textLikeCount.setText(newsItem.getLikeCount() + "");
            textCommentCount.setText(newsItem.getCommentCount() + "");

            // The listener is replaced on each bind, so it always captures the item now shown in
            // this row.
            layoutLikeCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isAddLike = true;
                    selectedNewsItem = newsItem;
                    MainActivity activity = ((MainActivity) getActivity());
                    activity.loadData();
                }
            });

            layoutCommentCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When comments are not allowed, the tap is ignored with no message.
                    if (isCommentAllowed) {
                        Intent intent = new Intent(getActivity(), NewsCommentActivity.class);
                        intent.putExtra("newsItem", newsItem);
                        startActivity(intent);
                    }
                }
            });

            // For MVD items the toggle starts visible and the layout listener decides after
            // measuring. Other types hide the toggle and give the thumbnail a border.
            if ((newsItem.getType() == NewsItem.Type.Mvd)){
                btShow.setVisibility(View.VISIBLE);
                textSubject.setText(newsItem.getSubject());
                textSubject.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        btShow.setVisibility(textSubject.getLineCount() > 2 ? View.VISIBLE : View.GONE);
                        textSubject.setMaxLines(2);
                        view.removeOnLayoutChangeListener(this);
                    }
                });
            }
            else {
                textSubject.setText(newsItem.getSubject());
                btShow.setVisibility(View.GONE);
                imageThumbnail.setBackground(Utils.d(getContext(),R.drawable.image_border));
            }
            // This resets the limit on every bind, so a row that was expanded for one item starts
            // collapsed for the next.
            textSubject.setMaxLines(2);
            // The like and comment bar is hidden for MVD items, so only other types can trigger
            // likes or comments.
            bottom_bar.setVisibility(newsItem.getType()==NewsItem.Type.Mvd?View.GONE:View.VISIBLE);


        }
    }

    @Override
    public void updateTranslations(TextService textService) {
        RelativeLayout.LayoutParams param;
        if (isSearch){
            ftTitle.setText(Support.getText(getActivity(),"interface.searchresult",R.string.news_search_result));
            param = (RelativeLayout.LayoutParams)ftTitle.getLayoutParams();
            param.setMargins(0,0,0,Utils.dimPx(getActivity(),R.dimen._11sdp));
            ftDate.setVisibility(View.GONE);
        }
        else{
            ftTitle.setText(Support.getText(getActivity(), "interface.daydate", R.string.default_date));
            ftDate.setText(Support.getText(getActivity(), "interface.annonce_programme_personnel", R.string.news_feed_header));
            ftDate.setVisibility(View.VISIBLE);
            param = (RelativeLayout.LayoutParams)ftTitle.getLayoutParams();
            param.setMargins(0,0,0,0);
        }
        // The params are set again so the changed margin is applied to the layout.
        ftTitle.setLayoutParams(param);
        Support.setText(getActivity(), R.id.txt_search, "interface.rechercher", R.string.news_search_title);


    }

    @Override
    public String currentPageName() {
        // This page identifier is returned to the base fragment.
        return "listenews";
    }

    public void actionClear() {
        // This only passes false to MainActivity.setNewsFragmentState; isSearch and searchCriteria
        // are left unchanged here.
        MainActivity activity = ((MainActivity) getActivity());
        activity.setNewsFragmentState(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clears a pending like, so that leaving the screen does not turn the next load into a
        // like request.
        isAddLike = false;
    }
}

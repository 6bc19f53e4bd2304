/*
 * Shows one professional item as a mixed list: an optional news header with news rows, then a
 * vocabulary header with vocabulary rows. The item comes from the fragment arguments in
 * onCreateView. The isAddLike flag switches loadData between refreshing the item and sending a
 * like for selectedItem. updateView either clears the flag and reloads after a like, or rebuilds
 * the list from a newly received ProfessionalItem. The adapter calls back into commentNews and
 * likeNews. Row clicks, and the coaching `subpage` value, lead to a news document or a vocabulary
 * sheet activity.
 */
package com.braririx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.Utils;
import com.braririx.data.DataError;
import com.braririx.data.DataProvider;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.NewsItem;
import com.braririx.data.model.ProfessionalItem;
import com.braririx.data.model.Vocabulary;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.support.BusinessItemInterface;
import com.braririx.ui.support.BusinessItemListAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BusinessItemFragment extends BaseFragment<DataObject> implements BusinessItemInterface {
    /**
     * Key for the Parcelable ProfessionalItem read in onCreateView.
     */
    public static final String ARG_ITEM = "item";
    /**
     * Same string as the literal "newsfeedid" extra key used in clickCellVocabulary.
     */
    public static final String ARG_LONG_NEWSFEEDID = "newsfeedid";
    private BusinessItemListAdapter listAdapter;
    /**
     * News item to like, set by likeNews and read by loadData in like mode.
     */
    private NewsItem selectedItem;

    private ProfessionalItem proItem;
    /**
     * Read from the user account in onCreateView; while false, commentNews does nothing.
     */
    private boolean isCommentAllowed = false;
    /**
     * True between likeNews and the next updateView; onPause also resets it.
     */
    private Boolean isAddLike = false;

    /**
     * One list row: an adapter type constant paired with its payload (HearderBusiness, NewsItem, a
     * title String or a Vocabulary).
     */
    public class ItemBusiness
    {
        public ItemBusiness(int type, Object obj) {
            this.type = type;
            this.obj = obj;
        }

        public int type = 0;
        public Object obj = null;
    }

    public class HearderBusiness
    {
        /**
         * Arguments are stored crosswise: topicIntroduction goes into subtitle and subtitle into
         * header; createListBusinessItems passes them in that order.
         */
        public HearderBusiness(String title, String topicIntroduction, String subtitle) {
            this.title = title;
            this.subtitle = topicIntroduction;
            this.header = subtitle;
        }

        public String title = null;
        public String subtitle = null;
        public String header = null;
    }

    @Override
    public boolean loadData(DataProvider provider, DataProviderCallback callback) {
        // Refresh mode needs proItem from the arguments; like mode needs selectedItem from
        // likeNews.
        if(!isAddLike)
            provider.requestBusinessFeedItem(proItem.getId(), callback);
        else
            provider.requestNewsLike(callback, selectedItem.getId());
        return true;
    }

    @Override
    public void updateView(DataObject obj) {
        if(isAddLike){
            // The flag is cleared before reloading, so the next loadData refreshes the item rather
            // than sending another like.
            isAddLike = false;
            ((MainActivity) getActivity()).loadData();
        } else if(obj instanceof  ProfessionalItem) {
            super.updateView(obj);
            proItem = (ProfessionalItem)obj;
            listAdapter.setItems(createListBusinessItems());

            checkParamsCoaching();
        }
    }


    private void setupList(View v) {
        // First fill uses the argument item; with no item the list starts empty.
        listAdapter = new BusinessItemListAdapter(getContext(), createListBusinessItems(), this);

        ListView lv = (ListView) v.findViewById(R.id.list_news_feed);
        lv.setDividerHeight(1);
        lv.setAdapter(listAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                int offset = 0;

                // With news, the news header sits at position 0 and news rows at 1 to n, so
                // position-1 indexes the news list. For example, with 3 news rows, positions 1 to
                // 3 are news, 4 is the vocabulary header and 5 maps to vocabulary index 5-3-2=0.
                if(proItem.getNewsfeed() != null) {
                    offset= proItem.getNewsfeed().getItems().size();
                    if (position-1 < offset && position-1 >= 0) {
                        clickCellNews(proItem.getNewsfeed().getItems().get(position-1));
                        return ;
                    }
                }

                // Skip the news header (only present with news) and the vocabulary header
                position = position - offset - ((offset > 0) ? 2 : 1);

                // Header taps fall outside the range and are ignored; for example, the vocabulary
                // header without news gives 0-0-1=-1.
                if(position < proItem.getVocabularyFeed().size() && position >= 0)
                    clickCellVocabulary(proItem.getVocabularyFeed().get(position));
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing here keeps a like mode that was never completed from changing the next load
        // after returning.
        isAddLike = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_business_feed_item, container, false);

        if(getArguments() != null) {
            // Without arguments proItem stays null, and createListBusinessItems then returns an
            // empty list.
            this.proItem = (ProfessionalItem) getArguments().getParcelable(ARG_ITEM);
        }

        isCommentAllowed = Support.getUserService(getActivity()).getUserAccount().isCommentAllowed();
        setupList(view);

        return view;
    }

    private List<ItemBusiness> createListBusinessItems()
    {
        // Row order is news header, news rows, vocabulary header, vocabulary rows; the click
        // mapping in setupList depends on this order.
        List<ItemBusiness> list = new ArrayList<ItemBusiness>();

        if(proItem == null)
            return list;

        // A null or empty newsfeed adds no header, which matches the offset of 0 used in the click
        // mapping.
        if(proItem.getNewsfeed() != null && proItem.getNewsfeed().getItems().size() > 0)
        {
            list.add(new ItemBusiness(BusinessItemListAdapter.ITEM_TYPE_HEADER_NEWS, new HearderBusiness(proItem.getTitle(), proItem.getTopicintroduction(), proItem.getSubtitle())));

            for(NewsItem news : proItem.getNewsfeed().getItems())
            {
                list.add(new ItemBusiness(BusinessItemListAdapter.ITEM_TYPE_NEWS,news));
            }
        }

        if(proItem.getVocabularyFeed()!= null && proItem.getVocabularyFeed().size() > 0)
        {
            // The vocabulary header's payload is a translated String with a resource fallback.
            list.add(new ItemBusiness(BusinessItemListAdapter.ITEM_TYPE_HEADER_VOCABULARY, Support.getText(getActivity(), "interface.vocabulary_title", R.string.drawer_title_vocabulary)));
            for(Vocabulary voc : proItem.getVocabularyFeed())
            {
                list.add(new ItemBusiness(BusinessItemListAdapter.ITEM_TYPE_VOCABULARY,voc));
            }
        }
        return list;
    }
    @Override
    public void updateTranslations(TextService translations) {
    }

    @Override
    public void commentNews(int pos, NewsItem item) {
        // Without permission the tap is silently ignored.
        if(isCommentAllowed)
        {
            Intent commentsIntent;
            commentsIntent = new Intent(getActivity(), NewsCommentActivity.class);
            commentsIntent.putExtra("newsItem", item);
            this.startActivity(commentsIntent);
        }
    }

    @Override
    public void likeNews(int pos, NewsItem item) {
        // State is set before loadData, so that request sends the like instead of a refresh.
        isAddLike = true;
        selectedItem = item;
        // User has liked this news article(send request)
        ((MainActivity) getActivity()).loadData();
    }

    private void clickCellNews(NewsItem item) {
        if(Support.isConnection(getActivity()) || item.isCached()) {
            // Only the Video type sets the video flag.
            boolean isVideo = (item.getType() == NewsItem.Type.Video ? true : false);
            Intent docIntent;

            docIntent = new Intent(getActivity(), NewsItemActivity.class);
            // The activity gets the item id rather than the item, plus display titles.
            docIntent.putExtra(NewsItemActivity.EXTRA_LONG_NEWS_ITEM_ID, item.getId());
            docIntent.putExtra(NewsItemActivity.EXTRA_BOOLEAN_IS_VIDEO, isVideo);
            docIntent.putExtra("titleAudio", item.getSubject());
            docIntent.putExtra("title", Support.getText(getActivity(), "interface.Business_Skills", R.string.professional_title));
            this.startActivity(docIntent);
        } else {
            Support.getMessageService(getActivity()).showError(getActivity(), DataError.NO_NETWORK, false);
        }

    }

    private void clickCellVocabulary(Vocabulary voc) {

        Intent docIntent;
        docIntent = new Intent(getActivity(), VocabularyActivity.class);
        // The cast fails at runtime unless Vocabulary implements Serializable.
        docIntent.putExtra("vocabulary", (Serializable) voc);
        // Extras record the origin and the professional item id.
        docIntent.putExtra("from_bs", 1);
        docIntent.putExtra("newsfeedid", proItem.getId());
        this.startActivity(docIntent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public String currentPageName() {
        return "bs";
    }

    @Override
    public long currentCategory() {
        return proItem.getId();
    }

    @Override
    public long currentNewsId() {
        // This screen has no single current news item, so it reports 0.
        return 0;
    }


    // Opens the document or vocabulary sheet selected by the coaching parameters
    private void checkParamsCoaching()
    {
        if(proItem == null)
            return;

        // Nothing happens unless `id` is positive and `subpage` is non-empty.
        if(id>0 && !Utils.isEmpty(subpage))
        {
            // Case-insensitive, so "doc" matches as well.
            if(subpage.equalsIgnoreCase("DOC"))
            {
                for (NewsItem item : proItem.getNewsfeed().getItems()) {
                    if (item.getId() == id) {
                        // Parameters are cleared only on a match; otherwise they stay set and are
                        // checked again on the next updateView.
                        clearParamsCoaching();
                        clickCellNews(item);
                        break;
                    }
                }
                // Returns after the DOC search whether or not a match was found.
                return;
            }
            else if(subpage.equalsIgnoreCase("FICHE"))
            {
                for(Vocabulary voc : proItem.getVocabularyFeed()) {
                    if (voc.getVocabularyid() == id) {
                        clearParamsCoaching();
                        clickCellVocabulary(voc);
                        break;
                    }
                }

            }
        }
    }

}

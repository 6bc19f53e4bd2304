/*
 * Shows one topic's detail as an expandable list. onCreateView reads the topic from the arguments,
 * installs an adapter with no rows, then requests "bsfaei_detail" using the topic name. On success
 * the ProfessionalItem is stored in proItem, the rows are rebuilt by createListBusinessItems, and
 * checkParamsCoaching may open a vocabulary or news screen directly. The group and child click
 * listeners turn list positions back into news items or vocabulary entries, so their index
 * arithmetic depends on the row order createListBusinessItems produces. The detail fetch and the
 * like request share the lockWs flag, so neither starts while the flag is set.
 */
package com.braririx.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.DataError;
import com.braririx.data.model.BsfaeiTopic;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.NewsItem;
import com.braririx.data.model.NewsPage;
import com.braririx.data.model.ProfessionalItem;
import com.braririx.data.model.Vocabulary;
import com.braririx.debug.Log;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.support.BsfaeiItemInterface;
import com.braririx.ui.support.BsfaeiItemListAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements BsfaeiItemInterface so that the adapter, which gets this fragment as its callback,
 * can send comment and like taps back through commentNews and likeNews.
 */
public class BsfaeiDetailFragment extends BaseFragment<DataObject> implements BsfaeiItemInterface {
    // views
    private RelativeLayout loader;

    // args
    public static final String ARG_TOPIC = "topic";
    public static final String ARG_LONG_NEWSFEEDID = "newsfeedid";

    // data
    private BsfaeiTopic topic;
    /**
     * Stays null until the first successful fetch; the click listeners and createListBusinessItems
     * check for null before reading it.
     */
    private ProfessionalItem proItem;

    // manage ws
    private boolean lockWs = false;

    // adapter infos
    private BsfaeiItemListAdapter listAdapter;

    // Coaching comment
    private boolean isCommentAllowed = false;
    private Boolean isAddLike = false;

    /**
     * A value of -1 means no group has been expanded yet; the expand listener reads and updates
     * it.
     */
    private int lastExpandedPosition = -1;

    // ****************************************
    // LifeCycle (util method)
    // ****************************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bsfaei_detail, container, false);

        if (getArguments() != null) {
            // If there are no arguments, topic stays null and fetchBsfaeiDetail sends no request.
            topic = getArguments().getParcelable(ARG_TOPIC);
        }

        // Read once, when the view is created; commentNews checks this value later.
        isCommentAllowed = Support.getUserService(getActivity()).getUserAccount().isCommentAllowed();

        bindUI(view);
        setupLoader(view);

        // Runs after bindUI so that listAdapter already exists when the success callback calls
        // updateUI.
        fetchBsfaeiDetail();

        return view;
    }


    // ****************************************
    // UI
    // ****************************************

    private void bindUI(View v) {
        setupList(v);
    }

    private void setupList(final View v) {
        String titleValideOn = Support.getText(getActivity(), "interface.Unite_de_formation_validee", R.string.professional_unit_valid);
        String titleValideOff = Support.getText(getActivity(), "interface.Unite_de_formation_non_validee", R.string.professional_unit_not_valid);

        // proItem is still null here, so the adapter starts with an empty row list until updateUI
        // replaces it.
        listAdapter = new BsfaeiItemListAdapter(getContext(), createListBusinessItems(), this, titleValideOn, titleValideOff);
        ExpandableListView newsFeedList = (ExpandableListView) v.findViewById(R.id.list_news_feed);
        newsFeedList.setAdapter(listAdapter);

        //click HEADER (news fiche || vocabulary )
        newsFeedList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {

                try {
                    // Clicks do nothing here until the topic data is loaded. Returning
                    // false still lets the list expand or collapse the group.
                    if (proItem == null)
                        return false;
                    // The number of news rows decides where the vocabulary rows begin in the group
                    // positions.
                    int newsCount = proItem.getNewsfeed() != null ? proItem.getNewsfeed().getItems().size() : 0;

                    // When news exist, position 0 is the header and positions 1 to newsCount are
                    // news items. The header gives -1 here, which fails this test and also gives a
                    // negative vocabulary index below, so clicking it opens nothing.
                    if (groupPosition - 1 >= 0 && groupPosition - 1 < newsCount) {
                        //if click on news
                        NewsItem item = proItem.getNewsfeed().getItems().get(groupPosition - 1);
                        clickCellNews(item, null);
                    } else {
                        //if click on vocabulary
                        // Without news items there is no header row, only the vocabulary title.
                        int index = newsCount > 0 ? groupPosition - 1 - newsCount - 1 : groupPosition - 1;
                        if (index >= 0 && index < proItem.getVocabularyFeed().size()) {
                            clickCellVocabulary(proItem.getVocabularyFeed().get(index));
                        }
                    }
                } catch (Exception e) {
                }
                return false;
            }
        });

        //click CHILD that are News fiches
        newsFeedList.setOnChildClickListener((parent, v1, groupPosition, childPosition, id) -> {

            try {
                //if click on news
                NewsItem item = proItem.getNewsfeed().getItems().get(groupPosition - 1);
                clickCellNews(item, item.getSub().getList().get(childPosition));
            } catch (Exception e) {

            }
            return false;
        });

        //handle expandable groups
        newsFeedList.setOnGroupExpandListener(groupPosition -> {
            // Collapsing the previously expanded group keeps at most one group open at a time.
            if (lastExpandedPosition != -1
                    && groupPosition != lastExpandedPosition) {
                newsFeedList.collapseGroup(lastExpandedPosition);
            }
            lastExpandedPosition = groupPosition;

        });
    }

    private void updateUI(ProfessionalItem data) {
        // proItem must be set before the rows are rebuilt, because createListBusinessItems reads
        // it.
        proItem = data;
        listAdapter.setItems(createListBusinessItems());
    }

    /**
     * Builds the flat row list using these types: 0 header, 1 news item, 2 vocabulary title, 3
     * vocabulary entry. Example: 2 news items and 3 vocabulary entries give the types 0, 1, 1, 2,
     * 3, 3, 3. With no news, the header and news rows are left out, so the list starts with the
     * vocabulary title.
     */
    private List<ItemBusiness> createListBusinessItems() {
        List<ItemBusiness> list = new ArrayList<>();
        if (proItem == null) {
            return list;
        }

        if (proItem.getNewsfeed() != null && proItem.getNewsfeed().getItems().size() > 0) {
            String vocabularyTitle = null;
            if (proItem.getVocabularyFeed() != null && proItem.getVocabularyFeed().size() > 0) {
                //if there is vocabulary add this title
                vocabularyTitle = topic.getSubtitle();
            }
            list.add(new ItemBusiness(0, new HearderBusiness(topic.getTitle(), proItem.getTopicintroduction(), vocabularyTitle)));

            for (NewsItem item : proItem.getNewsfeed().getItems()) {
                list.add(new ItemBusiness(1, item));
            }
        }
        if (proItem.getVocabularyFeed() != null && proItem.getVocabularyFeed().size() > 0) {
            String title = Support.getText(getActivity(), "interface.vocabulary_title", R.string.drawer_title_vocabulary);
            list.add(new ItemBusiness(2, title));

            for (Vocabulary vocabulary : proItem.getVocabularyFeed()) {
                list.add(new ItemBusiness(3, vocabulary));
            }
        }

        return list;
    }

    // ****************************************
    // Expandable List actions management
    // ****************************************

    private void clickCellNews(NewsItem item, NewsPage page) {
        //is network available
        if (!Support.isConnection(getActivity()) && !item.isCached()) {
            // Opening a news item needs either a connection or a cached copy; otherwise an error
            // is shown and nothing opens.
            Support.getMessageService(getActivity()).showError(getActivity(), DataError.NO_NETWORK, false);
        } else {
            boolean isVideo = item.getType() == NewsItem.Type.Video;

            //goto NewsActivity;
            Intent intent = new Intent(getActivity(), NewsItemActivity.class);
            intent.putExtra(NewsItemActivity.EXTRA_LONG_NEWS_ITEM_ID, item.getId());
            intent.putExtra(NewsItemActivity.EXTRA_BOOLEAN_IS_VIDEO, isVideo);
            intent.putExtra("titleAudio", item.getSubject());
            intent.putExtra("title", Support.getText(getActivity(), "interface.Business_Skills", R.string.professional_title));

            if (page != null && item.getSub() != null && item.getSub().getList() != null) {
                // Page extras are added only when a page was chosen, which happens only from a
                // child row. The page string is parsed as an int, and if the text is not numeric
                // the exception reaches the child listener's catch.
                intent.putExtra("page", Integer.parseInt(page.getPage()));
                intent.putExtra("nbPages", item.getSub().getList().size());
            }

            startActivity(intent);

        }
    }

    private void clickCellVocabulary(Vocabulary vocabulary) {
        //goto VocabularyActivity;
        Intent intent = new Intent(getActivity(), VocabularyActivity.class);
        intent.putExtra("vocabulary", (Serializable) vocabulary);
        intent.putExtra("from_bs", 1);
        // The topic's id is sent under the "newsfeedid" key.
        intent.putExtra("newsfeedid", topic.getTopicid());

        startActivity(intent);
    }

    // ****************************************
    // LIST ACTIONS (COMMENT / LIKE )
    // ****************************************

    @Override
    public void commentNews(int n, NewsItem item) {
        // When comments are not allowed for the account, the tap is ignored without any message.
        if (isCommentAllowed) {
            Intent intent = new Intent(getActivity(), NewsCommentActivity.class);
            intent.putExtra("newsItem", item);
            startActivity(intent);
        }
    }

    @Override
    public void likeNews(int n, NewsItem item) {
        // The row index n is not used; only the item goes to the request.
        addLike(item);
    }

    @Override
    public long currentCategory() {
        // Returns fixed values for this screen: category 0, news id 0, and page name "bs".
        return 0;
    }

    @Override
    public long currentNewsId() {
        return 0;
    }

    @Override
    public String currentPageName() {
        return "bs";
    }

    // ****************************************
    // API
    // ****************************************

    /***
     * fetch topic detail
     */

    private void fetchBsfaeiDetail() {
        try {
            // Stops a second request from starting while another request holds the flag.
            if (lockWs) {
                return;
            }
            lockWs = true;

            // The topic's name, not its id, is sent as the "topicid" parameter.
            if (topic != null && !topic.getName().equalsIgnoreCase("")) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("topicid", topic.getName());

                final BsfaeiDetailFragment fragment = this;
                loaderVisibility(View.VISIBLE);
                SevenAPI req = new SevenAPI((com.braririx.Application) getActivity().getApplication(), "bsfaei_detail", params, null,
                        new CallbackInterface() {
                            @Override
                            public void onSuccess(final DataObject obj) {
                                final Activity activity = getActivity();
                                // If the fragment is no longer attached to an activity, the lock
                                // is cleared and the result is dropped.
                                if (activity == null) {
                                    lockWs = false;
                                    return;
                                }
                                // The flag, the loader and the list are all updated on the UI
                                // thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lockWs = false;
                                        loaderVisibility(View.GONE);
                                        fragment.updateUI((ProfessionalItem) obj);

                                        //check params coaching
                                        fragment.checkParamsCoaching((ProfessionalItem) obj);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(DataError error) {
                                loaderVisibility(View.GONE);
                                lockWs = false;
                                Utils.defaultErrorHandler(getActivity(), error);
                            }
                        });
                // Sends the request; the result arrives only through the callback above.
                req.getReq();
            }

        } catch (Exception e) {
        }
    }

    /***
     * add like
     */
    private void addLike(final NewsItem item) {
        try {
            // A like is dropped without a message if item is null or a request is already in
            // progress.
            if (!lockWs && item != null) {
                lockWs = true;
                HashMap<String, Object> params = new HashMap<>();
                params.put("newsfeedid", item.getId());

                final BsfaeiDetailFragment fragment = this;
                SevenAPI req = new SevenAPI((com.braririx.Application) getActivity().getApplication(), "addlike", params, null,
                        new CallbackInterface() {
                            @Override
                            public void onSuccess(final DataObject obj) {
                                (getActivity()).runOnUiThread(() -> {
                                    fragment.lockWs = false;
                                    // The like count is raised by one on the local item rather
                                    // than fetched again, and notifyDataSetChanged redraws the
                                    // rows with the new count.
                                    int nbLike = item.getLikeCount();
                                    item.setLikeCount(nbLike + 1);
                                    if (fragment.listAdapter != null)
                                        fragment.listAdapter.notifyDataSetChanged();
                                });
                            }

                            @Override
                            public void onFailure(DataError error) {
                                lockWs = false;
                                Utils.defaultErrorHandler(getActivity(), error);
                            }
                        });
                req.getReq();
            }

        } catch (Exception e) {
        }
    }


    // ****************************************
    // Loader
    // ****************************************

    private void setupLoader(View v) {

        // setup loader view
        loader = (RelativeLayout) v.findViewById(R.id.loader);
        // The loader starts hidden; fetchBsfaeiDetail shows it when a request begins.
        if (loader != null)
            loader.setVisibility(View.GONE);
    }

    private void loaderVisibility(final int visibility) {
        try {
            if (loader != null) {
                (getActivity()).runOnUiThread(new Runnable() {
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
        } catch (Exception e) {
            // Any exception here, such as a null activity, is only logged.
            Log.e("DEBUG", "Error : " + e.getMessage());
        }
    }

    // ****************************************
    // Translations
    // ****************************************

    @Override
    public void updateTranslations(TextService textService) {
        // nothing, updated in updateUI
    }

    /**
     * ************************
     * Coaching PARAMS
     * ************************
     */
    private void checkParamsCoaching(ProfessionalItem data) {

        // After a fetch, this opens an entry directly. If subpage is "fiche", it opens the
        // vocabulary whose id matches; if "doc", it opens the news item whose id matches. Only the
        // first match is opened, and nothing happens when there is no match.
        if (id > 0 && subpage != null) {
            //fiche
            if (subpage.equalsIgnoreCase("fiche") && data.getVocabularyFeed() != null && data.getVocabularyFeed().size() > 0) {
                for (Vocabulary v : data.getVocabularyFeed()) {
                    if (v.getVocabularyid().longValue() == id) {
                        clickCellVocabulary(v);
                        return;
                    }
                }
            }

            //doc
            if (subpage.equalsIgnoreCase("doc") && data.getNewsfeed() != null && data.getNewsfeed().getItems() != null && data.getNewsfeed().getItems().size() > 0) {
                for (NewsItem n : data.getNewsfeed().getItems()) {
                    if (n.getId() == id) {
                        clickCellNews(n, null);
                        return;
                    }
                }
            }
        }
    }

    /**
     * ************************
     * Data Model
     * ************************
     */

    public class ItemBusiness {

        /**
         * The type is one of the codes 0 to 3 set in createListBusinessItems, and it tells how obj
         * should be read: header, NewsItem, title String, or Vocabulary.
         */
        public int type;
        public Object obj;

        public ItemBusiness(int type, Object obj) {
            this.type = type;
            this.obj = obj;
        }

    }

    /**
     * Holds the header row's data: topic title, topic introduction, and the vocabulary subtitle,
     * which may be null.
     */
    public class HearderBusiness {

        public String title;
        public String subtitle;
        public String header;

        public HearderBusiness(String title, String subtitle, String header) {
            this.title = title;
            this.subtitle = subtitle;
            this.header = header;
        }

    }
}

/*
 * Shows one professional item: a header with its subtitle, presentation text and a "see more"
 * button, above a list of its news items. onCreateView reads the item from the arguments and
 * builds the header before the list, and the list then adds that header. Loading has two modes,
 * switched by isAddLike. Normally loadData fetches the item and updateView fills the header and
 * the list. After a like tap, loadData sends a like for selectedItem, and updateView then clears
 * the flag and asks MainActivity to load again, so the next fetch brings fresh counts.
 */
package com.braririx.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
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
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.dialog.SeemoreDialog;
import com.braririx.ui.support.IViewHolder;
import com.braririx.ui.support.SimpleListAdapter;
import com.braririx.ui.views.CachedImageView;
import com.braririx.ui.views.FontTextView;

public class ProfessionalItemFragment extends BaseFragment<DataObject> {
    /**
     * Bundle key under which callers pass the ProfessionalItem parcelable that onCreateView reads.
     */
    public static final String ARG_PROFESSIONAL_ITEM = "item";

    /**
     * Adapter for the item's news feed; updateView replaces its items after each normal load.
     */
    private SimpleListAdapter<NewsItem> listAdapter;
    private View header;

    // utente che non può commentare, non potrà commentare i professional skills
    private boolean isCommentAllowed = false;

    /**
     * Item on display; it first comes from the arguments and is then replaced by each loaded
     * ProfessionalItem. inflateHeader, loadData and currentCategory read it, so it must be set
     * before they run.
     */
    private ProfessionalItem proItem;
    /**
     * News item whose like button was last tapped; loadData sends the like for it while isAddLike
     * is true.
     */
    private NewsItem selectedItem;
    private FontTextView text_professional_title, text_professional_description, text_valid, text_not_valid;
    private CachedImageView icon_valid, icon_not_valid;
    /**
     * True between a like tap and the updateView that follows it. It makes loadData send a like
     * instead of fetching the feed.
     */
    private Boolean isAddLike = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_professional_feed_item,
                container, false);

        // Arguments are read before inflateHeader, because the header takes its title from
        // proItem.
        Bundle arguments = getArguments();
        if (arguments != null) {
            proItem = arguments.getParcelable(ARG_PROFESSIONAL_ITEM);
        }

        isCommentAllowed = Support.getUserService(getActivity()).getUserAccount().isCommentAllowed();

        // The header must exist before setupList, which adds it only when it is not null.
        inflateHeader();
        setupList(rootView);

        return rootView;
    }


    @Override
    public boolean loadData(DataProvider dataProvider, DataProviderCallback callback) {
        // The like request replaces the feed request, so a like cycle takes two loads: the like
        // first, then a refetch with the flag cleared.
        if (!isAddLike) {
            dataProvider.requestProfessionalFeedItem(proItem.getId(), callback);
        }
        else {
            dataProvider.requestNewsLike(callback, selectedItem.getId());
        }
        return true;
    }

    @Override
    public void updateView(DataObject data) {
        // A like response carries no feed data, so it is not shown. Clearing the flag first makes
        // the reload that follows fetch the item again.
        if (isAddLike) {
            isAddLike = false;

            ((MainActivity) getActivity()).loadData();

        }
        else {
            super.updateView(data);
            // super.updateView runs first because updateHeader reads the new data back through
            // getData().
            proItem = (ProfessionalItem) data;
            updateHeader();
            listAdapter.setItems(proItem.getNewsfeed().getItems());
        }
    }

    /**
     * Opens a news item in NewsItemActivity. It refuses only when the device is offline and the
     * item is not cached, and then shows the no-network error.
     */
    private void onItemClick(NewsItem item) {
        if (!Support.isConnection(getActivity()) && !item.isCached()) {
            Support.getMessageService(getActivity()).showError(getActivity(), DataError.NO_NETWORK, false);
            return;
        }

        // This local copy does not change the selectedItem field, so a click never affects which
        // item a later like targets.
        NewsItem selectedItem = item;

        boolean isVideo = selectedItem.getType() == NewsItem.Type.Video;
        Intent intent = new Intent(getActivity(), NewsItemActivity.class);
        intent.putExtra(NewsItemActivity.EXTRA_LONG_NEWS_ITEM_ID, selectedItem.getId());
        intent.putExtra(NewsItemActivity.EXTRA_BOOLEAN_IS_VIDEO, isVideo);
        intent.putExtra("title", Support.getText(getActivity(), "interface.Professional_Skills", R.string.professional_title));

        startActivity(intent);
    }

    private void setupList(View rootView) {
        // The holder passed here acts only as a factory; createForView makes a fresh holder for
        // each row view.
        listAdapter = new SimpleListAdapter<>(getActivity(), R.layout.list_item_professional_item, new ProfessionalItemViewHolder());

        final ListView localListView = rootView.findViewById(R.id.list_news_feed);
        // The header is added before setAdapter; older Android versions reject header views added
        // after an adapter is set.
        if (header != null) {
            localListView.addHeaderView(header);
        }
        localListView.setDividerHeight(1);
        localListView.setHeaderDividersEnabled(true);
        localListView.setFooterDividersEnabled(true);

        // placeholder footer at the end of the list
        View fake = Utils.getFakeView(getContext());
        // The footer view is added as well, so the list ends in a footer row.
        localListView.addFooterView(fake);

        localListView.setAdapter(listAdapter);

        localListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition counts the header and footer rows, whose data is null. For
                // example, a tap on the header at position 0 gives null and is ignored.
                NewsItem item = (NewsItem) localListView.getItemAtPosition(position);
                if (item == null) {
                    return;
                }
                ProfessionalItemFragment.this.onItemClick(item);
            }
        });
    }

    private void inflateHeader() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because ListView attaches it as a header row later.
        header = inflater.inflate(R.layout.header_professional, null);
        text_professional_title = header.findViewById(R.id.text_professional_title);
        icon_valid = header.findViewById(R.id.icon_valid);
        icon_not_valid = header.findViewById(R.id.icon_not_valid);
        text_valid = header.findViewById(R.id.text_valid);
        text_not_valid = header.findViewById(R.id.text_not_valid);
        text_professional_description = header.findViewById(R.id.text_professional_description);

        text_professional_title.setText(proItem.getSubtitle());


        Button open = header.findViewById(R.id.bt_seemore);

        // See More
        open.setText(Utils.firstUCase(Support.getText(getActivity(), "interface.see_more", R.string.professional_seemore)));
        if (open != null) {
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String presentationText = proItem.getPresentation();
                    String objectivesText = proItem.getObjectives();

                    // An id above zero means that text has its own news entry, which the dialog
                    // can open.
                    boolean hasPresentation = proItem.getPresentationId() > 0;
                    boolean hasObjectives = proItem.getObjectivesId() > 0;

                    // The dialog appears only when both texts are non-empty; if either is missing,
                    // the tap does nothing.
                    if (!Utils.isEmpty(presentationText) && !Utils.isEmpty(objectivesText)) {

                        final SeemoreDialog dial = new SeemoreDialog(getActivity(), presentationText, objectivesText, hasPresentation, hasObjectives);
                        dial.setHandlerOpen(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The id of the clicked dialog view decides which entry actionOpen
                                // shows.
                                actionOpen(v.getId());
                                dial.dismiss();
                            }
                        });

                        dial.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dial.show();
                    }
                }
            });
        }

    }

    /**
     * Opens the objectives entry when the view id is objective_open, and the presentation entry
     * for any other id. The title text and its fallback string resource follow the same choice.
     */
    private void actionOpen(int id) {
        Intent intent = new Intent(getActivity(), NewsItemActivity.class);
        intent.putExtra(NewsItemActivity.EXTRA_LONG_NEWS_ITEM_ID, (id == R.id.objective_open) ? proItem.getObjectivesId() : proItem.getPresentationId() );
        intent.putExtra("titleAudio", Support.getText(getActivity(), (id == R.id.objective_open) ? "interface.Objectives" : "interface.Presentation", (id == R.id.objective_open) ? R.string.professional_obj : R.string.professional_pres));

        intent.putExtra(NewsItemActivity.EXTRA_BOOLEAN_IS_VIDEO, false);

        startActivity(intent);
    }


    @Override
    public void updateTranslations(TextService textService) {
        // Called with translated texts, so the section heading and both validation legends follow
        // the current language.
        Support.setText(getActivity(), R.id.text_presentation,   "interface.presentation_and_objectives", R.string.professional_presentation);

        text_valid.setText(Support.getText(getActivity(), "interface.Unite_de_formation_validee", R.string.professional_unit_valid));
        text_not_valid.setText(Support.getText(getActivity(), "interface.Unite_de_formation_non_validee", R.string.professional_unit_not_valid));
    }


    @Override
    public void onPause() {
        super.onPause();

        // Clears the like mode, so the next load after the fragment resumes fetches the feed
        // instead of sending a like again.
        isAddLike = false;
    }


    private void updateHeader() {
        // Reads the data that super.updateView stored, so it is only valid after that call.
        ProfessionalItem newsItem = (ProfessionalItem) getData();
        text_professional_description.setText(newsItem.getPresentation());
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public long currentCategory() {
        // The item id serves as the category id for this page.
        return proItem.getId();
    }

    @Override
    public long currentNewsId() {
        return 0;
    }


    @Override
    public String currentPageName() {
        return "ps";
    }


    /**
     * Binds one news row: subject, three loaded images, a validation pin, flag and offline icons,
     * a type icon, and like and comment counts with their click actions.
     */
    private class ProfessionalItemViewHolder implements IViewHolder<NewsItem> {
        TextView textSubject,
                textLikeCount,
                textCommentCount,
                textCategory;
        CachedImageView imageThumbnail, imageDifficulty, imageTimeSpend, imageType;
        ImageView image_news_item_validated, imageBritishInfoOnly, imageCached;
        LinearLayout layoutCommentCount, layoutLikeCount;

        @Override
        public IViewHolder<NewsItem> createForView(View view) {
            // A new holder is made for each row view, so each row keeps its own view references.
            ProfessionalItemViewHolder holder = new ProfessionalItemViewHolder();

            holder.textSubject = view.findViewById(R.id.text_news_item_subject);
            holder.imageThumbnail = view.findViewById(R.id.image_news_item_thumb);
            holder.imageType = view.findViewById(R.id.image_news_item_category);
            holder.imageDifficulty = view.findViewById(R.id.image_news_item_difficulty);
            holder.imageTimeSpend = view.findViewById(R.id.image_news_item_time_spend);
            holder.imageBritishInfoOnly = view.findViewById(R.id.image_news_item_flag);
            holder.imageCached = view.findViewById(R.id.image_news_item_offline);
            holder.textLikeCount = view.findViewById(R.id.text_news_item_like_count);
            holder.textCommentCount = view.findViewById(R.id.text_news_item_comment_count);

            holder.layoutLikeCount = view.findViewById(R.id.layout_news_item_like);
            holder.layoutCommentCount = view.findViewById(R.id.layout_news_item_comment);
            holder.image_news_item_validated = view.findViewById(R.id.image_news_item_validated);

            return holder;
        }

        @Override
        public void update(final NewsItem newsItem, int position) {
            textSubject.setText(newsItem.getSubject());

            ImageLoader.getInstance()
                    .displayImage(newsItem.getThumbnailLink(), imageThumbnail, Support.getOptions());
            ImageLoader.getInstance().displayImage(newsItem.getDifficultyPictureLink(), imageDifficulty, Support.getOptions());
            ImageLoader.getInstance().displayImage(newsItem.getTimeToSpendPictureLink(), imageTimeSpend, Support.getOptions());

            String validated = newsItem.getValidateicon();
            // With no validation icon, a path containing "not_valid" is used, so the row shows as
            // not validated.
            if (Utils.isEmpty(validated)) {
                validated = "/ps/images/not_valid.png";
            }

            // Only the substring "not_valid" matters. For example, "/ps/images/not_valid.png"
            // gives the blue pin, and "/ps/images/valid.png" gives the green one.
            Drawable d = Utils.d(getContext(), validated.indexOf("not_valid") >= 0 ? R.drawable.test_pin_blue : R.drawable.test_pin_green);
            image_news_item_validated.setImageDrawable(d);
            imageBritishInfoOnly.setVisibility(newsItem.isBritishInfoOnly() ? View.VISIBLE : View.GONE);
            imageCached.setVisibility(newsItem.isCached() ? View.VISIBLE : View.GONE);

            if (newsItem.getType() == NewsItem.Type.Video) {
                imageType.setImageResource(R.drawable.ic_video1);
            } else {
                imageType.setImageResource(R.drawable.ic_audio1);
            }
            // Concatenating with an empty string turns the numeric counts into text. Passing an
            // int directly would be taken as a resource id.
            textLikeCount.setText("" + newsItem.getLikeCount());
            textCommentCount.setText("" + newsItem.getCommentCount());

            layoutLikeCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is captured from this update call. Rows are recycled, so the
                    // listener is set again on every bind to keep it on the current item.
                    isAddLike = true;

                    selectedItem = newsItem;

                    ((MainActivity) getActivity()).loadData();
                }
            });

            layoutCommentCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Users who are not allowed to comment get no response when they tap the
                    // comment count.
                    if (isCommentAllowed) {
                        Intent intent = new Intent(getActivity(), NewsCommentActivity.class);
                        intent.putExtra("newsItem", newsItem);
                        startActivity(intent);
                    }
                }
            });
         }
    }


}

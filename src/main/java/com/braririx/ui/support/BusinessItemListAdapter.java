/*
 * Flat list adapter over ItemBusiness entries tagged with four type codes, each turned into a news
 * header, news item, vocabulary header or vocabulary row. Each row's type code is also its view
 * type, so the list recycles a row only into a row of the same kind and the tag is always the
 * matching holder. Only the news header rows are disabled. Like and comment taps on news rows go
 * to the BusinessItemInterface listener. A news row count is kept alongside the list and
 * recomputed whenever the list is set.
 */
package com.braririx.ui.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.data.model.NewsItem;
import com.braririx.data.model.Vocabulary;
import com.braririx.ui.BusinessItemFragment;
import com.braririx.ui.views.CachedImageView;

import java.util.ArrayList;
import java.util.List;

public class BusinessItemListAdapter extends BaseAdapter {

    /**
     * The codes run from 0 to 3 so they can serve directly as view types, which must stay below
     * getViewTypeCount.
     */
    public static final int ITEM_TYPE_HEADER_NEWS = 0;

    public static final int ITEM_TYPE_NEWS = 1;

    public static final int ITEM_TYPE_HEADER_VOCABULARY = 2;

    public static final int ITEM_TYPE_VOCABULARY = 3;

    /**
     * The constructor replaces this list with the caller's list by reference.
     */
    private List<BusinessItemFragment.ItemBusiness> mData = new ArrayList<BusinessItemFragment.ItemBusiness>();

    private Context ctx;

    private BusinessItemInterface listener;

    /**
     * Number of news rows, plus 2 when there is at least one. For example, 3 news rows give 5 and
     * no news rows give 0.
     */
    private int cptItem;

    public BusinessItemListAdapter(Context ctx, List<BusinessItemFragment.ItemBusiness> items, BusinessItemInterface listener) {
        this.ctx = ctx;
        this.mData = items;
        this.listener = listener;

        // setCpt reads mData, so the list must be assigned first and must not be null.
        setCpt();
    }

    /**
     * Appends to the backing list and refreshes the list, without recomputing cptItem.
     */
    public void addItem(BusinessItemFragment.ItemBusiness item)
    {
        mData.add(item);

        notifyDataSetChanged();
    }

    /**
     * Counts rows with type ITEM_TYPE_NEWS, then adds 2 if any were found.
     */
    private void setCpt() {
        cptItem = 0;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).type == ITEM_TYPE_NEWS)
                cptItem++;
        }

        if (cptItem > 0)
            cptItem += 2;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public BusinessItemFragment.ItemBusiness getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns false because isEnabled differs by row, and the list needs this to check each row.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Only type 0, the news header, is disabled. The vocabulary header, type 2, compares greater
     * and stays enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return (mData.get(position).type > ITEM_TYPE_HEADER_NEWS);
    }

    /**
     * Must cover every type code from 0 to 3 returned by getItemViewType.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).type;
    }

    /**
     * Binds the row by its type code, inflating a layout and holder only when no recycled view of
     * that type is given.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        BusinessItemFragment.ItemBusiness business = mData.get(position);
        switch (business.type) {
            case ITEM_TYPE_HEADER_NEWS:
                if (view == null) {
                    view = LayoutInflater.from(ctx).inflate(R.layout.list_item_business_header, null);

                    headerVH = new HeaderVH();

                    headerVH.title = (TextView) view.findViewById(R.id.title);
                    headerVH.subtitle = (TextView) view.findViewById(R.id.subtitle);
                    headerVH.header = (TextView) view.findViewById(R.id.header);

                    view.setTag(headerVH);

                } else {
                    headerVH = (HeaderVH) view.getTag();
                }

                // The header's three texts are set directly from the entry object.
                BusinessItemFragment.HearderBusiness headerBusiness = (BusinessItemFragment.HearderBusiness) business.obj;
                headerVH.title.setText(headerBusiness.title);
                headerVH.subtitle.setText(headerBusiness.subtitle);
                headerVH.header.setText(headerBusiness.header);
                
                break;
            case ITEM_TYPE_NEWS:
                if (view == null) {
                    view = LayoutInflater.from(ctx).inflate(R.layout.list_item_business_news, null);

                    newsVH = new NewsVH();

                    newsVH.image = (CachedImageView) view.findViewById(R.id.image_news_item_thumb);
                    newsVH.title = (TextView) view.findViewById(R.id.text_news_item_subject);
                    newsVH.imageCategory = (CachedImageView) view.findViewById(R.id.image_news_item_category);
                    newsVH.imageDifficulty = (CachedImageView) view.findViewById(R.id.image_news_item_difficulty);
                    newsVH.imageTimespend = (CachedImageView) view.findViewById(R.id.image_news_item_time_spend);
                    newsVH.imageFlag = (CachedImageView) view.findViewById(R.id.image_news_item_flag);
                    newsVH.imageOffline = (CachedImageView) view.findViewById(R.id.image_news_item_offline);
                    newsVH.tvLike = (TextView) view.findViewById(R.id.text_news_item_like_count);
                    newsVH.tvComment = (TextView) view.findViewById(R.id.text_news_item_comment_count);
                    newsVH.layoutLike = (LinearLayout) view.findViewById(R.id.layout_news_item_like);
                    newsVH.layoutComment = (LinearLayout) view.findViewById(R.id.layout_news_item_comment);

                    view.setTag(newsVH);
                } else {
                    newsVH = (NewsVH) view.getTag();
                }

                // Final so the click listeners below can capture this item.
                final NewsItem obj = (NewsItem) business.obj;
                newsVH.title.setText(obj.getSubject());
                // The three remote pictures load through Universal Image Loader with the shared
                // options.
                ImageLoader.getInstance().displayImage(obj.getThumbnailLink(), newsVH.image, Support.getOptions());
                ImageLoader.getInstance().displayImage(obj.getDifficultyPictureLink(), newsVH.imageDifficulty, Support.getOptions());
                ImageLoader.getInstance().displayImage(obj.getTimeToSpendPictureLink(), newsVH.imageTimespend, Support.getOptions());

                // The flag icon shows only for British-only items, and the offline icon shows only
                // for cached items.
                newsVH.imageFlag.setVisibility(obj.isBritishInfoOnly() ? View.VISIBLE : View.GONE);
                newsVH.imageOffline.setVisibility(!obj.isCached() ? View.GONE : View.VISIBLE);

                if (obj.getType() == NewsItem.Type.Video) {
                    newsVH.imageCategory.setImageResource(R.drawable.ic_video1);
                } else {
                    newsVH.imageCategory.setImageResource(R.drawable.ic_audio1);
                }

                // The counts are turned into Strings so setText does not take them as resource
                // ids.
                newsVH.tvLike.setText("" + obj.getLikeCount());
                newsVH.tvComment.setText("" + obj.getCommentCount());

                // The listeners are rebound on each call so they capture this row's position and
                // item. With a null listener, taps are ignored.
                newsVH.layoutLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null)
                            listener.likeNews(position, obj);
                    }
                });
                newsVH.layoutComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null)
                            listener.commentNews(position, obj);
                    }
                });

                break;
            case ITEM_TYPE_HEADER_VOCABULARY:
                if (view == null) {
                    view = LayoutInflater.from(ctx).inflate(R.layout.list_item_vocabulary_header, null);

                    headerVH = new HeaderVH();
                    headerVH.header = (TextView) view.findViewById(R.id.header);

                    view.setTag(headerVH);
                } else {
                    headerVH = (HeaderVH) view.getTag();
                }

                headerVH.header.setText((String) business.obj);

                break;
            // Unknown type codes are drawn with the vocabulary layout, so obj must then be a
            // Vocabulary.
            default:
            case ITEM_TYPE_VOCABULARY:
                if (view == null) {
                    view = LayoutInflater.from(ctx).inflate(R.layout.list_item_business_vocabulary, null);

                    vocabularyVH = new VocabularyVH();

                    vocabularyVH.title = (TextView) view.findViewById(R.id.title);

                    view.setTag(vocabularyVH);
                } else {
                    vocabularyVH = (VocabularyVH) view.getTag();
                }

                Vocabulary obj1 = (Vocabulary) business.obj;
                vocabularyVH.title.setText(obj1.getVocabularytitle());

                break;
        }
        return view;
    }

    /**
     * A null argument clears the current list in place, and any other list replaces it by
     * reference. cptItem is recounted before notifyDataSetChanged so it matches the new rows.
     */
    public void setItems(List<BusinessItemFragment.ItemBusiness> items) {
        if (items == null)
            mData.clear();
        else
            mData = items;

        setCpt();

        notifyDataSetChanged();
    }

    /**
     * Scratch holders that getView overwrites for the row it is binding.
     */
    private HeaderVH headerVH;
    private NewsVH newsVH;
    private VocabularyVH vocabularyVH;

    private static class HeaderVH {
        public TextView title, subtitle, header;
    }

    private static class NewsVH {
        public CachedImageView image;
        public TextView title;
        public CachedImageView imageCategory;
        public CachedImageView imageDifficulty;
        public CachedImageView imageTimespend;
        public CachedImageView imageFlag;
        public CachedImageView imageOffline;
        public TextView tvLike;
        public TextView tvComment;
        public LinearLayout layoutLike;
        public LinearLayout layoutComment;
    }

    private static class VocabularyVH {
        public CachedImageView image;
        public TextView title;
    }
}

/*
 * List adapter for a theme's news feed that mixes header rows and news rows, told apart by each
 * ItemThemeNews's type field. getView inflates a layout and caches a holder per row kind, then
 * binds the header's title and text or a news item's subject, images, badges and counts, and
 * routes taps to the ThemeNewsInterface listener. Header rows report as disabled, so only news
 * rows act as clickable list items. The theme string appears uppercased as every news row's
 * category label.
 */
package com.braririx.ui.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.data.model.NewsItem;
import com.braririx.data.model.NewsItem.Type;
import com.braririx.ui.NewsThematiqueDetailFragment.HearderThemeNews;
import com.braririx.ui.NewsThematiqueDetailFragment.ItemThemeNews;
import com.braririx.ui.views.CachedImageView;

import java.util.ArrayList;
import java.util.List;

public class ThemeNewsListAdapter extends BaseAdapter
{
    /**
     * These values must match ItemThemeNews.type, since getItemViewType returns type directly and
     * the list expects view types from 0 to getViewTypeCount() - 1.
     */
    private final static int ITEM_TYPE_HEADER_NEWS = 0;
    private final static int ITEM_TYPE_NEWS = 1;
    /**
     * Reassigned on every getView call to the holder being bound; only used within that call.
     */
    private NewsVH newsVH;
    private HeaderVH headerVH;
    private List<ItemThemeNews> mData = new ArrayList<ItemThemeNews>();
    private Context ctx;
    private String theme;
    /**
     * Set by setCpt: the number of news rows plus 2 when there is at least one, e.g. 3 news rows
     * give 5 and none give 0.
     */
    private int cptItem;
    private ThemeNewsInterface listener;
    public ThemeNewsListAdapter(Context ctx, List<ItemThemeNews> mData, String theme, ThemeNewsInterface listener)
    {
        this.ctx = ctx;
        // The caller's list is adopted without copying, so addItem and setItems act on that same
        // list.
        this.mData = mData;
        this.listener = listener;
        this.theme = theme;
        setCpt();
    }

    // Add an item to the list
    public void addItem(ItemThemeNews item)
    {
        mData.add(item);
        notifyDataSetChanged();
    }

    /**
     * No notifyDataSetChanged here, so rows on screen keep the old label until they are bound
     * again.
     */
    public void updateTheme(String theme)
    {
        this.theme = theme;
    }

    private void setCpt()
    {
        cptItem = 0;
        for (int i = 0; i < mData.size(); i++)
        {
            // Header rows are not counted; only type 1 entries add to the total.
            if (mData.get(i).type == ITEM_TYPE_NEWS)
                cptItem++;
        }
        if (cptItem > 0)
            cptItem += 2;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Returning the type lets the list hand getView only recycled views of the same layout,
        // which the casts of getTag below depend on.
        return mData.get(position).type;
    }
    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // News rows (type 1) are enabled, header rows (type 0) are not.
        return mData.get(position).type > 0 ? true : false;
    }

    @Override
    public int getCount()
    {
        return mData.size();
    }

    @Override
    public ItemThemeNews getItem(int position)
    {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ItemThemeNews item = mData.get(position);
        if (item.type != ITEM_TYPE_HEADER_NEWS)
        {
            if (convertView == null)
            {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.list_item_news_feed, null);
                newsVH = new NewsVH();
                newsVH.category = (TextView) convertView.findViewById(R.id.text_news_item_category);
                newsVH.image = (CachedImageView) convertView.findViewById(R.id.image_news_item_thumb);
                newsVH.title = (TextView) convertView.findViewById(R.id.text_news_item_subject);
                newsVH.imageCategory = (CachedImageView) convertView.findViewById(R.id.image_news_item_category);
                newsVH.imageDifficulty = (CachedImageView) convertView.findViewById(R.id.image_news_item_difficulty);
                newsVH.imageTimespend = (CachedImageView) convertView
                        .findViewById(R.id.image_news_item_time_spend);
                newsVH.imageFlag = (CachedImageView) convertView.findViewById(R.id.image_news_item_flag);
                newsVH.imageOffline = (CachedImageView) convertView.findViewById(R.id.image_news_item_offline);
                newsVH.tvLike = (TextView)convertView.findViewById(R.id.text_news_item_like_count);
                newsVH.tvComment = (TextView)convertView.findViewById(R.id.text_news_item_comment_count);
                newsVH.layoutLike = (LinearLayout)convertView.findViewById(R.id.layout_news_item_like);
                newsVH.layoutComment = (LinearLayout)convertView.findViewById(R.id.layout_news_item_comment);

                convertView.setTag(newsVH);
            }
            else
            {
                newsVH = (NewsVH) convertView.getTag();
            }
            // For news rows obj must be a NewsItem; any other object makes this cast throw.
            final NewsItem news = (NewsItem) item.obj;
            newsVH.category.setText(theme.toUpperCase());
            newsVH.title.setText(news.getSubject());
            ImageLoader.getInstance().displayImage(news.getThumbnailLink(), newsVH.image,
                    Support.getOptions());
            ImageLoader.getInstance().displayImage(news.getDifficultyPictureLink(),
                    newsVH.imageDifficulty, Support.getOptions());
            ImageLoader.getInstance().displayImage(news.getTimeToSpendPictureLink(),
                    newsVH.imageTimespend, Support.getOptions());
            // Flag badge only for British-info-only items, offline badge only for cached ones;
            // GONE frees their space otherwise.
            newsVH.imageFlag.setVisibility(news.isBritishInfoOnly() ? View.VISIBLE : View.GONE);
            newsVH.imageOffline.setVisibility(news.isCached() ? View.VISIBLE : View.GONE);
            // Any type other than Video gets the audio icon.
            if (news.getType() == Type.Video)
                newsVH.imageCategory.setImageResource(R.drawable.ic_video1);
            else
                newsVH.imageCategory.setImageResource(R.drawable.ic_audio1);
            newsVH.tvLike.setText(news.getLikeCount()+"");
            newsVH.tvComment.setText(news.getCommentCount()+"");
            // Listeners are set on every bind so a recycled row reports its current position and
            // item, not the ones it was first bound with.
            newsVH.layoutLike.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // With no listener set, taps do nothing.
                    if (listener != null)
                        listener.likeNews(position, news);
                }
            });

            newsVH.layoutComment.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                        listener.commentNews(position, news);
                }
            });
        }
        else
        {
            if (convertView == null)
            {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.list_item_theme_news_header, null);
                headerVH = new HeaderVH();
                headerVH.title = (TextView) convertView.findViewById(R.id.text_title);
                headerVH.header = (TextView) convertView.findViewById(R.id.spinner_theme);
                convertView.setTag(headerVH);
            }
            else
            {
                headerVH = (HeaderVH) convertView.getTag();
            }
            // For header rows obj must be a HearderThemeNews.
            HearderThemeNews headerItem = (HearderThemeNews) item.obj;
            headerVH.title.setText(headerItem.title);
            headerVH.header.setText(headerItem.header);
            // Tapping the header text is the only action header rows offer, since the row itself
            // is disabled.
            headerVH.header.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                        listener.clickHeader();
                }
            });
        }
        return convertView;
    }

    /**
     * Null empties the current list in place, including a list passed in earlier; the count is
     * recomputed before the list is told to refresh.
     */
    public void setItems(List<ItemThemeNews> items)
    {
        if (items == null)
            mData.clear();
        else
            mData = items;
        setCpt();
        notifyDataSetChanged();
    }

    private static class NewsVH
    {
        private LinearLayout layoutLike;
        private LinearLayout layoutComment;
        private TextView category;
        private CachedImageView image;
        private TextView title;
        private CachedImageView imageCategory;
        private CachedImageView imageFlag;
        private CachedImageView imageTimespend;
        private CachedImageView imageDifficulty;
        private CachedImageView imageOffline;
        private TextView tvLike;
        private TextView tvComment;
    }

    private static class HeaderVH
    {
        private TextView title;
        private TextView header;
    }
}

/*
 * Expandable list adapter over a list of ItemBusiness entries, each tagged with one of four type
 * codes that pick its group layout: news header, news item, vocabulary header or vocabulary row.
 * Only news groups have children, and those are the NewsPage entries in the news item's sub list.
 * Each child row builds a label from the page fields and marks the title and arrow by validation
 * state. Taps on a news row's like or comment area go to the BsfaeiItemInterface listener. The
 * view holders live in shared fields that each bind call overwrites before filling the view it
 * returns.
 */
package com.braririx.ui.support;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.model.NewsItem;
import com.braririx.data.model.NewsPage;
import com.braririx.data.model.Vocabulary;
import com.braririx.ui.BsfaeiDetailFragment;
import com.braririx.ui.views.CachedImageView;

import java.util.ArrayList;
import java.util.List;

public class BsfaeiItemListAdapter extends BaseExpandableListAdapter {

  /**
   * Type codes stored in ItemBusiness.type. viewSwitch picks the group layout by them, and only
   * ITEM_TYPE_NEWS groups report children.
   */
  private static final int ITEM_TYPE_HEADER_NEWS = 0;

  private static final int ITEM_TYPE_NEWS = 1;

  private static final int ITEM_TYPE_HEADER_VOCABULARY = 2;

  public static final int ITEM_TYPE_VOCABULARY = 3;

  /**
   * The constructor replaces this empty list with the caller's list by reference, so the adapter
   * reads the caller's list directly.
   */
  private List<BsfaeiDetailFragment.ItemBusiness> mData = new ArrayList<>();

  private Context ctx;

  private BsfaeiItemInterface listener;

  /**
   * Legend labels for the news header. If either one is null, both legend layouts are hidden
   * instead.
   */
  private String t_valid, t_not_valid;

  public BsfaeiItemListAdapter(Context ctx, List<BsfaeiDetailFragment.ItemBusiness> items, BsfaeiItemInterface itemClickListener, String t_valid, String t_not_valid) {
    this.ctx = ctx;
    this.mData = items;
    this.listener = itemClickListener;
    this.t_valid = t_valid;
    this.t_not_valid = t_not_valid;
  }

  /**
   * Returns the NewsPage at index i1 of the sub list of news group i. It returns null when the
   * group is not a news group, has no object, or has no sub list.
   */
  @Override
  public Object getChild(int i, int i1) {
    if (mData != null && mData.size() >= i) {
      BsfaeiDetailFragment.ItemBusiness b = mData.get(i);
      if (b != null && b.obj != null && b.type == ITEM_TYPE_NEWS) {
        NewsItem newsItem = (NewsItem) b.obj;
        if (newsItem.getSub() != null && newsItem.getSub().getList() != null && newsItem.getSub().getList().size() >= i1)
          return newsItem.getSub().getList().get(i1);
      }
    }
    return null;
  }

  /**
   * The child id is the child's index within its group, and hasStableIds reports false.
   */
  @Override
  public long getChildId(int gPosition, int ciPosition) {
    return ciPosition;
  }

  /**
   * Binds one page row under a news group, reusing the recycled row's PageVH holder when one is
   * passed in.
   */
  @Override
  public View getChildView(int gPosition, int cPosition, boolean isLast, View view, ViewGroup parent) {

    // The group is cast to NewsItem directly, relying on only news groups reporting children.
    NewsItem business = (NewsItem) ((BsfaeiDetailFragment.ItemBusiness) getGroup(gPosition)).obj;
    final NewsPage item = (NewsPage) getChild(gPosition, cPosition);

    // A missing page returns the recycled view unchanged, which may be null.
    if (item == null)
      return view;

    if (view == null) {
      view = LayoutInflater.from(ctx).inflate(R.layout.list_item_page, null);

      pageVH = new PageVH();

      pageVH.title = (TextView) view.findViewById(R.id.text_news_item_subject);
      pageVH.image = (ImageView) view.findViewById(R.id.iv);

      view.setTag(pageVH);
    } else
      pageVH = (PageVH) view.getTag();

    // Joins spage, page and title, adding a separator only after a non-empty field. For example,
    // spage "A", page "3" and title "Intro" give "A 3  - Intro", with two spaces before the dash.
    // A title alone gives " - Intro".
    StringBuilder sb = new StringBuilder();
    String dblSpace = "";
    if (!Utils.isEmpty(item.getSpage())) {
      sb.append(item.getSpage());
      dblSpace = " ";
    }
    if (!Utils.isEmpty(item.getPage())) {
      sb.append(dblSpace);
      sb.append(item.getPage());
      dblSpace = " ";
    }

    if (!Utils.isEmpty(item.getTitle())) {
      sb.append(dblSpace);
      sb.append(" - ");
      sb.append(item.getTitle());
    }
    // The whole label starts in the enabled color, and only the title span below is recolored.
    pageVH.title.setTextColor(Utils.c(ctx, R.color.bsfaei_page_enabled));

    SpannableString ss = new SpannableString(sb.toString());
    // The title is marked and the blue arrow shown when a title exists and the row is not last, or
    // the news item or the page is validated. For example, the last page of an unvalidated item
    // whose page is unvalidated keeps plain text and a gray arrow.
    boolean isNextValid = !Utils.isEmpty(item.getTitle()) && (!isLast || business.getValidate() || item.getValidate());
    if (isNextValid) {
      // The span starts at the first place the title text occurs in the built label.
      int start = sb.toString().indexOf(item.getTitle());

      ForegroundColorSpan fcs = new ForegroundColorSpan(Utils.c(ctx, R.color.bsfaei_page_disabled));
      ss.setSpan(fcs, start, start + item.getTitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    pageVH.title.setText(ss);
    pageVH.image.setImageDrawable(Utils.d(ctx, isNextValid ? R.drawable.arrow_blue : R.drawable.arrow_gray));

    return view;
  }

  /**
   * Returns the sub list size for news groups. Headers, vocabulary rows and news items without a
   * sub list return zero, so only news groups expand.
   */
  @Override
  public int getChildrenCount(int i) {
    if (mData != null && mData.size() >= i) {

      BsfaeiDetailFragment.ItemBusiness b = mData.get(i);
      if (b != null && b.obj != null && b.type == ITEM_TYPE_NEWS) {
        NewsItem newsItem = (NewsItem) b.obj;
        if (newsItem.getSub() != null && newsItem.getSub().getList() != null) {
          return newsItem.getSub().getList().size();
        }
      }
    }
    return 0;
  }

  /**
   * Returns the ItemBusiness entry at index i, or null when the guard fails.
   */
  @Override
  public Object getGroup(int i) {
    if (mData != null && mData.size() >= i)
      return mData.get(i);

    return null;
  }

  /**
   * A null list counts as zero groups.
   */
  @Override
  public int getGroupCount() {
    if (mData == null)
      return 0;
    return mData.size();
  }

  @Override
  public long getGroupId(int i) {
    return i;
  }

  /**
   * A missing group returns the recycled view as is. Otherwise the entry's type code picks the
   * layout.
   */
  @Override
  public View getGroupView(int position, boolean b, View view, ViewGroup parent) {
    final BsfaeiDetailFragment.ItemBusiness business = (BsfaeiDetailFragment.ItemBusiness) getGroup(position);
    if (business == null)
      return view;

    return viewSwitch(position, b, view, parent, business);
  }

  /**
   * The last child of an unvalidated news item is selectable only if its page is validated, and
   * every other child is selectable. For example, with 4 pages and neither validated, child 3
   * returns false and child 2 returns true.
   */
  @Override
  public boolean isChildSelectable(int gPosition, int cPosition) {
    // Any exception, such as from casting a non-news group or a missing sub list, makes the child
    // not selectable.
    try {
      NewsItem business = (NewsItem) ((BsfaeiDetailFragment.ItemBusiness) getGroup(gPosition)).obj;
      final NewsPage item = (NewsPage) getChild(gPosition, cPosition);
      return !(!business.getValidate() && cPosition >= business.getSub().getList().size() - 1 && !item.getValidate());

    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Ids are plain positions, which shift whenever setItems swaps the list.
   */
  @Override
  public boolean hasStableIds() {
    return false;
  }

  // Group views are always inflated anew, since groups mix different layouts.
  private View viewSwitch(int position, boolean b, View view, ViewGroup parent, BsfaeiDetailFragment.ItemBusiness business) {
    // Unknown type codes fall through to the vocabulary layout. The cast of obj must match the
    // type code, or a ClassCastException is thrown.
    switch (business.type) {
      case ITEM_TYPE_HEADER_NEWS:
        return viewHeaderNews(position, b, null, parent, (BsfaeiDetailFragment.HearderBusiness) business.obj);
      case ITEM_TYPE_NEWS:
        return viewNews(position, b, null, parent, (NewsItem) business.obj);
      case ITEM_TYPE_HEADER_VOCABULARY:
        return viewHeaderVocabulary(position, b, null, parent, (String) business.obj);
      default:
      case ITEM_TYPE_VOCABULARY:
        return viewVocabulary(position, b, null, parent, (Vocabulary) business.obj);
    }
  }

  /**
   * Binds a news header. The subtitle is always set, and the optional header line is shown only
   * when the header text is present.
   */
  private View viewHeaderNews(int position, boolean b, View view, ViewGroup parent, BsfaeiDetailFragment.HearderBusiness headerBusiness) {
    if (view == null) {
      view = LayoutInflater.from(ctx).inflate(R.layout.list_item_bsfaei_header, null);
      headerVH = new HeaderVH();
      headerVH.title = (TextView) view.findViewById(R.id.title);
      headerVH.subtitle = (TextView) view.findViewById(R.id.subtitle);
      headerVH.header = (TextView) view.findViewById(R.id.header);

      headerVH.text_valid = (TextView) view.findViewById(R.id.text_valid);
      headerVH.text_not_valid = (TextView) view.findViewById(R.id.text_not_valid);

      // Legend texts are applied only when a view is inflated, because the recycled branch reuses
      // the holder's earlier setup.
      if (t_valid != null && t_not_valid != null) {
        headerVH.text_valid.setText(t_valid);
        headerVH.text_not_valid.setText(t_not_valid);
      } else {
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.lvalidated);
        if (ll != null)
          ll.setVisibility(View.GONE);
        ll = (LinearLayout) view.findViewById(R.id.lnvalidated);
        if (ll != null)
          ll.setVisibility(View.GONE);
      }

      view.setTag(headerVH);
    } else {
      headerVH = (HeaderVH) view.getTag();
    }

    headerVH.title.setText(headerBusiness.title);
    headerVH.subtitle.setText(headerBusiness.subtitle);
    if (headerBusiness.header != null)
      headerVH.header.setText(headerBusiness.header);

    // Hides the header line when it has no text, so a header without one takes no space.
    headerVH.header.setVisibility(headerBusiness.header != null ? View.VISIBLE : View.GONE);

    return view;
  }

  /**
   * Binds one news item's subject, images, icons and counts, and hooks its like and comment areas
   * to the listener.
   */
  private View viewNews(final int position, boolean b, View view, ViewGroup parent, final NewsItem business) {
    if (view == null) {
      view = LayoutInflater.from(ctx).inflate(R.layout.list_item_bsfaei_news, null);

      newsVH = new NewsVH();

      newsVH.image = (CachedImageView) view.findViewById(R.id.image_news_item_thumb);
      newsVH.title = (TextView) view.findViewById(R.id.text_news_item_subject);
      newsVH.imageCategory = (CachedImageView) view.findViewById(R.id.image_news_item_category);
      newsVH.imageDifficulty = (CachedImageView) view.findViewById(R.id.image_news_item_difficulty);
      newsVH.imageTimespend = (CachedImageView) view.findViewById(R.id.image_news_item_time_spend);
      newsVH.imageValidated = (CachedImageView) view.findViewById(R.id.image_news_item_validated);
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

    newsVH.title.setText(business.getSubject());
    // Universal Image Loader fetches the three remote pictures into their image views, all with
    // the shared options from Support.getOptions.
    ImageLoader.getInstance().displayImage(business.getThumbnailLink(), newsVH.image, Support.getOptions());
    ImageLoader.getInstance().displayImage(business.getDifficultyPictureLink(), newsVH.imageDifficulty, Support.getOptions());
    ImageLoader.getInstance().displayImage(business.getTimeToSpendPictureLink(), newsVH.imageTimespend, Support.getOptions());
    // A green pin marks a validated item and a blue pin an unvalidated one.
    newsVH.imageValidated.setImageDrawable(Utils.d(ctx, business.getValidate() ? R.drawable.test_pin_green : R.drawable.test_pin_blue));

    // The flag icon appears only for British-only items, and the offline icon appears only for
    // cached items.
    newsVH.imageFlag.setVisibility(business.isBritishInfoOnly() ? View.VISIBLE : View.GONE);
    newsVH.imageOffline.setVisibility(!business.isCached() ? View.GONE : View.VISIBLE);

    if (business.getType() == NewsItem.Type.Video) {
      newsVH.imageCategory.setImageResource(R.drawable.ic_video1);
    } else {
      newsVH.imageCategory.setImageResource(R.drawable.ic_audio1);
    }

    // Concatenating with "" passes a String to setText, since an int argument would be read as a
    // resource id.
    newsVH.tvLike.setText("" + business.getLikeCount());
    newsVH.tvComment.setText("" + business.getCommentCount());

    // The listeners are replaced on every bind so they capture this group's position and item.
    // With a null listener, taps do nothing.
    newsVH.layoutLike.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null)
          listener.likeNews(position, business);
      }
    });
    newsVH.layoutComment.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null)
          listener.commentNews(position, business);
      }
    });

    return view;
  }

  /**
   * The vocabulary header uses HeaderVH but fills only its header text.
   */
  private View viewHeaderVocabulary(int position, boolean b, View view, ViewGroup parent, String title) {
    if (view == null) {
      view = LayoutInflater.from(ctx).inflate(R.layout.list_item_vocabulary_header, null);

      headerVH = new HeaderVH();
      headerVH.header = (TextView) view.findViewById(R.id.header);

      view.setTag(headerVH);
    } else {
      headerVH = (HeaderVH) view.getTag();
    }

    headerVH.header.setText(title);

    return view;
  }

  /**
   * Vocabulary rows show only the vocabulary title.
   */
  private View viewVocabulary(int position, boolean b, View view, ViewGroup parent, Vocabulary business) {
    if (view == null) {
      view = LayoutInflater.from(ctx).inflate(R.layout.list_item_business_vocabulary, null);

      vocabularyVH = new VocabularyVH();

      vocabularyVH.title = (TextView) view.findViewById(R.id.title);

      view.setTag(vocabularyVH);
    } else {
      vocabularyVH = (VocabularyVH) view.getTag();
    }

    vocabularyVH.title.setText(business.getVocabularytitle());

    return view;
  }

  /**
   * A null argument clears the current backing list in place, and any other list replaces it by
   * reference. notifyDataSetChanged then makes the list view query groups and children again.
   */
  public void setItems(List<BsfaeiDetailFragment.ItemBusiness> items) {
    if (items == null)
      mData.clear();
    else
      mData = items;

    notifyDataSetChanged();
  }

  /**
   * Scratch holders that each bind method sets from a new or recycled view before filling it.
   */
  private HeaderVH headerVH;

  private NewsVH newsVH;

  private VocabularyVH vocabularyVH;

  private PageVH pageVH;

  /**
   * Shared by both header layouts. Only the news header sets title, subtitle and the legend texts.
   */
  private static class HeaderVH {
    public TextView title, subtitle, header;
    private TextView text_valid, text_not_valid;
  }

  /**
   * Holds the views of a news row so a bind does not search the layout again.
   */
  private static class NewsVH {
    public CachedImageView image;
    public TextView title;
    private CachedImageView imageCategory;
    private CachedImageView imageDifficulty;
    private CachedImageView imageTimespend;
    private CachedImageView imageValidated;
    private CachedImageView imageFlag;
    private CachedImageView imageOffline;
    private TextView tvLike;
    private TextView tvComment;
    private LinearLayout layoutLike;
    private LinearLayout layoutComment;
  }

  private static class VocabularyVH {
    public CachedImageView image;
    public TextView title;
  }

  /**
   * Holds the label and arrow of a child page row.
   */
  private static class PageVH {
    public TextView title;
    public ImageView image;
  }
}

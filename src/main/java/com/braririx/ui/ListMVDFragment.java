/*
 * Shows a list built from a news-search request made through DataProvider; updateView treats the
 * result as a NewsFeed and fillItems rebuilds the container with one inflated row per item.
 * setupList runs in onCreateView and caches the title, header and container views, so
 * updateTranslations and fillItems need the view to exist first. Each row shows an uppercased
 * category, a subject collapsed to two lines with an expand/collapse button, and a cached
 * thumbnail. Tapping a row opens MVDActivity with the item's id.
 */
package com.braririx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.Utils;
import com.braririx.data.DataProvider;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.NewsFeed;
import com.braririx.data.model.NewsItem;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.views.CachedImageView;
import com.braririx.ui.views.FontTextView;

public class ListMVDFragment extends BaseFragment<DataObject> {

    /**
     * Built once per view creation and shared by every row's thumbnail load: memory and disk
     * caching, with EXIF orientation applied.
     */
    private DisplayImageOptions options;

    /**
     * Texts
     */
    private FontTextView text_title;
    private FontTextView text_header;
    LinearLayout ct_list_mvd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_mvd_feed, container, false);

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        setupList(v);

        return v;
    }

    @Override
    public boolean loadData(DataProvider dataProvider, DataProviderCallback dataProviderCallback) {
        // Always returns true once the request is handed over; the result goes to
        // dataProviderCallback, not to this method.
        dataProvider.requestSearchNews(dataProviderCallback, "", "", "0", "", "", "", "1");
        return true;
    }

    @Override
    public void updateView(DataObject dataObject) {
        // The cast assumes the delivered object is a NewsFeed; any other DataObject throws
        // ClassCastException here.
        fillItems((NewsFeed) dataObject);
    }

    private void onItemClick(NewsItem item) {
        Intent nextActivity;
        nextActivity = new Intent(getActivity(), MVDActivity.class);
        // The id is narrowed to int, so an id above Integer.MAX_VALUE would wrap before reaching
        // MVDActivity.
        nextActivity.putExtra("lessonid", (int) item.getId());
        startActivity(nextActivity);
    }

    private void setupList(View v) {
        text_title = (FontTextView) v.findViewById(R.id.text_title);
        text_header = (FontTextView) v.findViewById(R.id.text_header);
        ct_list_mvd = (LinearLayout) v.findViewById(R.id.ct_list_mvd);
    }

    @Override
    public void updateTranslations(final TextService textService) {
        text_title.setText(Utils.capitalize(Support.getText(getActivity(), "interface.real_beginner", R.string.drawer_title_mvd)));
        text_header.setText(Support.getText(getActivity(), "interface.mvd_list_description", R.string.drawer_title_mvd));
    }

    private void fillItems(NewsFeed dataObject) {
        // Clearing first makes a repeated update replace the rows instead of appending; an empty
        // feed leaves the container empty.
        ct_list_mvd.removeAllViews();
        for (final NewsItem newsItem : dataObject.getItems()) {
            // Inflated without a parent; addView then attaches it with the container's default
            // layout parameters.
            LinearLayout newsItemView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.list_item_mvd_feed, null);
            bindLineToData(newsItemView, newsItem);
            ct_list_mvd.addView(newsItemView);
        }
    }

    private void bindLineToData(LinearLayout item_view, final NewsItem dataObject) {
        TextView category = (TextView) item_view.findViewById(R.id.text_news_item_category);
        CachedImageView thumbnail = (CachedImageView) item_view.findViewById(R.id.image_news_item_thumb);
        final ImageButton btShow = (ImageButton) item_view.findViewById(R.id.button_toggle);

        final TextView textSubject = (TextView) item_view.findViewById(R.id.text_news_item_subject);

        btShow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ImageButton b = (ImageButton)v;
                // maxLines of Integer.MAX_VALUE marks the expanded state: when expanded, the icon
                // becomes "more" and the text drops back to 2 lines; when collapsed (2), the icon
                // becomes "less" and the limit is lifted.
                if(textSubject.getMaxLines() == Integer.MAX_VALUE) {
                    b.setImageDrawable(Utils.d(getContext(), R.drawable.display_more_mvd));
                } else {
                    b.setImageDrawable(Utils.d(getContext(), R.drawable.display_less_mvd));
                }
                textSubject.setMaxLines(textSubject.getMaxLines() == Integer.MAX_VALUE ? 2 : Integer.MAX_VALUE);
            }
        });

        // Uppercased with the device configuration's locale, so locale-specific casing rules
        // apply.
        category.setText(dataObject.getCategory().toUpperCase(getActivity().getResources().getConfiguration().locale));
        // Shown by default; the one-shot layout listener below hides it when the subject fits.
        btShow.setVisibility(View.VISIBLE);

        textSubject.setText(dataObject.getSubject());
        // The line count is only known after layout, so the button's visibility is decided here: 3
        // or more lines keep it visible, 2 or fewer hide it.
        textSubject.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                btShow.setVisibility(textSubject.getLineCount() > 2 ? View.VISIBLE : View.GONE);
                textSubject.setMaxLines(2);

                // Removed after the first call so later relayouts, caused by expand/collapse,
                // don't force the text back to 2 lines.
                v.removeOnLayoutChangeListener(this);
            }
        });
        // Starts collapsed before the first layout so the row never draws at full height.
        textSubject.setMaxLines(2);

        ImageLoader.getInstance().displayImage(dataObject.getThumbnailLink(), thumbnail, options);

        // Row taps open the detail; taps on the toggle button are handled by its own listener.
        item_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(dataObject);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public String currentPageName() {
        return "listemvd";
    }
}

/*
 * Shows a list of professional items under an introduction text. onResume builds the list, finds
 * the intro view and asks the hosting MainActivity to load data. loadData passes the callback to
 * the provider's business-feed request, and updateView takes the result as a ProfessionalFeed.
 * updateView fills the intro and the adapter, then may open one item straight away when the `cat`
 * value matches an item id. Row clicks and this automatic open both go through
 * MainActivity.goToBusinessItem, and only when there is a connection or the item is cached;
 * otherwise a NO_NETWORK error is shown.
 */
package com.braririx.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.braririx.data.model.ProfessionalFeed;
import com.braririx.data.model.ProfessionalItem;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.support.IViewHolder;
import com.braririx.ui.support.SimpleListAdapter;
import com.braririx.ui.views.CachedImageView;

public class BusinessFeedFragment extends BaseFragment<DataObject> {
    /**
     * Replaced by a new adapter on each setupList call, which runs in every onResume, so
     * updateView needs onResume to have run first.
     */
    private SimpleListAdapter<ProfessionalItem> listAdapter;
    /**
     * Looked up in onResume after setupList, so it is set before the load that onResume starts.
     */
    private TextView intro;
    private ProfessionalItem selectedItem;
    private DisplayImageOptions options;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_business_feed, container, false);
        return view;
    }

    @Override
    public boolean loadData(DataProvider provider, DataProviderCallback callback) {
        // The feed is not returned here; it arrives later through the callback.
        provider.requestBusinessFeed(callback);
        return true;
    }

    @Override
    public void updateView(DataObject obj) {
        // The cast assumes the provider delivered a ProfessionalFeed; any other DataObject would
        // throw ClassCastException.
        ProfessionalFeed feed = (ProfessionalFeed) obj;

        intro.setText(feed.getIntroduction());
        listAdapter.setItems(feed.getItems());

        // Runs after the adapter has the new items, so an automatic open uses the same items the
        // list shows.
        checkParamsCoaching(feed);
    }

    private void onItemClick(ProfessionalItem item) {
        // A cached item can be opened offline; an uncached one offline only produces the error.
        if(Support.isConnection(getActivity()) || item.isCached()) {
            ((MainActivity) getActivity()).goToBusinessItem(item);
        } else {
            Support.getMessageService(getActivity()).showError(getActivity(), DataError.NO_NETWORK, false);
        }
    }

    private void setupList(View v) {
        // The holder passed here is used as a factory: createForView makes a fresh holder for each
        // row.
        listAdapter = new SimpleListAdapter<>(getActivity(), R.layout.list_item_business_feed,
                new BusinessFeedItemViewHolder());
        ListView lv = (ListView) v.findViewById(R.id.list_news_feed);
        lv.setDividerHeight(1);
        lv.setHeaderDividersEnabled(true);
        lv.setFooterDividersEnabled(true);
        // A placeholder view is used as header and another as footer, so item rows start at
        // position 1. The click handler therefore asks the ListView for the item at a position
        // instead of indexing the adapter.
        if (lv.getHeaderViewsCount() == 0) {
            // setupList runs again on each resume with the same ListView, so this guard adds the
            // placeholders only once; header and footer are added together, so one count covers
            // both.
            View fakeView = Utils.getFakeView(getContext());
            lv.addHeaderView(fakeView);
            lv.addFooterView(Utils.getFakeView(getContext()));
        }
        // The adapter is set after the header and footer are added, so the ListView wraps it with
        // those extra positions.
        lv.setAdapter(listAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Placeholder views added with addHeaderView(View) carry no data, so header and
                // footer positions give null here. For example, tapping the first real row gives
                // position 1 and returns the adapter's first item.
                ProfessionalItem selected = (ProfessionalItem) lv.getItemAtPosition(position);
                if (selected == null) {
                    return;
                }
                BusinessFeedFragment.this.onItemClick(selected);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is rebuilt on every resume, and the load started below refills it.
        setupList(getView());

        intro = (TextView)getView().findViewById(R.id.text_description);
        ((MainActivity) getActivity()).loadData();
    }

    @Override
    public void updateTranslations(TextService translations) {
        // Looks up the translated title under the key and falls back to the string resource.
        Support.setText(this.getActivity(), R.id.text_title, "interface.Business_Skills", R.string.business_title);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    // Opens the item selected by the coaching parameters, if there is one
    private void checkParamsCoaching(ProfessionalFeed feed)
    {
        // Only a positive `cat` triggers the search; each item id is compared against it.
        if(cat > 0){
            for (ProfessionalItem item : feed.getItems()) {
                if (item.getId() == cat) {
                    // After a successful open the method returns; offline with an uncached item,
                    // the error is shown and the scan goes on.
                    if (Support.isConnection(getActivity()) || item.isCached()) {
                        ((MainActivity) getActivity()).goToBusinessItem(item, getCochingParams());
                        return;
                    } else {
                        Support.getMessageService(getActivity()).showError(getActivity(), DataError.NO_NETWORK, false);
                    }
                }
            }
        }
    }

    private class BusinessFeedItemViewHolder implements IViewHolder<ProfessionalItem> {
        CachedImageView imageThumbnail;
        TextView textTitle;
        TextView textSubtitle;

        @Override
        public IViewHolder<ProfessionalItem> createForView(View row) {
            // Each row gets its own holder, with its views looked up once here.
            BusinessFeedItemViewHolder holder = new BusinessFeedItemViewHolder();
            holder.imageThumbnail = (CachedImageView) row.findViewById(R.id.image_news_item_thumb);
            holder.textTitle = (TextView) row.findViewById(R.id.text_professional_item_title);
            holder.textSubtitle = (TextView) row.findViewById(R.id.text_professional_item_subtitle);
            return holder;
        }

        @Override
        public void update(ProfessionalItem item, int position) {
            textTitle.setText(item.getTitle());
            textSubtitle.setText(item.getSubtitle());

            // ImageLoader loads the thumbnail asynchronously using the shared options from
            // Support.
            ImageLoader.getInstance().displayImage(item.getThumbnailLink(), imageThumbnail, Support.getOptions());
        }

    }

    @Override
    public String currentPageName() {
        // Same page name that BusinessItemFragment returns.
        return "bs";
    }
}

/*
 * Shows the professional feed: an introduction text, a selection prompt and a list of items with
 * thumbnails. When the view is created, it sets up the list, finds the text views and asks the
 * hosting MainActivity to load, and loadData requests the feed that updateView then displays. A
 * tapped item opens through MainActivity when a connection exists or the item is cached, and
 * otherwise a no-network error is shown. The first visible list position is saved in onPause and
 * restored in onResume.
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

public class ProfessionalFeedFragment extends BaseFragment<DataObject>
{
  private DisplayImageOptions options;
  private SimpleListAdapter<ProfessionalItem> listAdapter;
  private ProfessionalItem selectedItem;
  private TextView intro;
  private TextView text_select;
  ListView localListView;
  int currentPosition=0;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_professional_feed, container, false);
    setupList(rootView);

    // These views are assigned here because updateView writes the feed's introduction and prompt
    // into them.
    intro = (TextView)rootView.findViewById(R.id.text_professional_description);
    text_select = (TextView)rootView.findViewById(R.id.text_select);
    ((MainActivity)getActivity()).loadData();

    return rootView;
  }

  @Override
  public boolean loadData(DataProvider dataProvider, DataProviderCallback callback) {
    dataProvider.requestProfessionalFeed(callback);
    return true;
  }

  public void updateView(DataObject data) {
    // The cast assumes the loaded object is a ProfessionalFeed.
    ProfessionalFeed feed = (ProfessionalFeed)data;
    intro.setText(feed.getIntroduction());
    text_select.setText(feed.getTextSelect());

    listAdapter.setItems(feed.getItems());
  }

  private void onItemClick(ProfessionalItem item) {
    // A cached item can be opened offline; anything else needs a connection.
    if (Support.isConnection(this.getActivity()) || item.isCached()) {
      ((MainActivity)getActivity()).goToTopicItem(item);
    }
    else {
      Support.getMessageService(getActivity()).showError(getActivity(), DataError.NO_NETWORK, false);
    }
  }

  private void setupList(View inflateView)
  {

    listAdapter = new SimpleListAdapter<ProfessionalItem>(getActivity(), R.layout.list_item_professional_feed, new ProfessionalFeedItemViewHolder());
    localListView = (ListView)inflateView.findViewById(R.id.list_news_feed);
    // Dividers are one pixel high and are also drawn next to the blank header and footer added
    // below.
    localListView.setDividerHeight(1);
    localListView.setHeaderDividersEnabled(true);
    localListView.setFooterDividersEnabled(true);
    // The blank header shifts list positions by one, which is why clicks resolve items through
    // getItemAtPosition rather than the adapter index.
    View fakeView = Utils.getFakeView(getContext());
    localListView.addHeaderView(fakeView);
    localListView.addFooterView(Utils.getFakeView(getContext()));
    localListView.setAdapter(this.listAdapter);
    localListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        ProfessionalItem selectedItem = (ProfessionalItem)ProfessionalFeedFragment.this.localListView.getItemAtPosition(position);
        // Header and footer rows were added without data, so they return null here and tapping
        // them does nothing.
        if (selectedItem != null)
          ProfessionalFeedFragment.this.onItemClick(selectedItem);
      }
    });
  }

  private class ProfessionalFeedItemViewHolder
          implements IViewHolder<ProfessionalItem>
  {
    CachedImageView imageThumbnail;
    TextView textTitle;
    TextView textSubtitle;

    private ProfessionalFeedItemViewHolder()
    {
    }

    /**
     * Creates a new holder for each row view, bound to its thumbnail, title and subtitle views.
     */
    public IViewHolder<ProfessionalItem> createForView(View view)
    {
      ProfessionalFeedItemViewHolder holder = new ProfessionalFeedItemViewHolder();
      holder.imageThumbnail = ((CachedImageView)view.findViewById(R.id.image_news_item_thumb));
      holder.textTitle = ((TextView)view.findViewById(R.id.text_professional_item_title));
      holder.textSubtitle = ((TextView)view.findViewById(R.id.text_professional_item_subtitle));

      return holder;
    }

    public void update(ProfessionalItem item, int position)
    {
      this.textTitle.setText(item.getTitle());
      this.textSubtitle.setText(item.getSubtitle());

      // The thumbnail is loaded from the item's link with the shared display options from Support.
      ImageLoader.getInstance().displayImage(item.getThumbnailLink(), this.imageThumbnail, Support.getOptions());
    }
  }

  public void onResume() {
    super.onResume();
    // Restores the position saved in onPause, which counts the header row; before the first pause
    // it is 0.
    localListView.setSelection(currentPosition);
  }


  @Override
  public void updateTranslations(TextService textService) {
    Support.setText(getActivity(), R.id.text_professional_title, "interface.Professional_Skills", R.string.professional_title);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stores the first visible row so that onResume can scroll back to it.
    if (localListView != null )
      currentPosition = localListView.getFirstVisiblePosition();
  }

  @Override
  public String currentPageName() {
    return "ps";
  }
}

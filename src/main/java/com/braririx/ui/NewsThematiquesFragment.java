/*
 * Shows news themes as a grid, with a header holding a title, an intro and a button that opens a
 * theme picker. Each load takes every theme from the data provider into full, applies the checked
 * flags saved under "listthemes", saves the list back and shows only the checked themes, kept in
 * adata. Picking themes in the dialog runs the same save-and-filter step. Tapping a theme opens
 * its detail screen through MainActivity. The picker opens only after the first load, since it
 * works on full.
 */
package com.braririx.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.DataProvider;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.NewsTheme;
import com.braririx.debug.Log;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.dialog.SelectThemeNewDialog;
import com.braririx.ui.support.IViewHolder;
import com.braririx.ui.support.SimpleListAdapter;
import com.braririx.ui.views.FontTextView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsThematiquesFragment extends BaseFragment<DataObject> {
    private SimpleListAdapter<NewsTheme> listAdapter;
    private DisplayImageOptions options;
    /**
     * Every theme with its checked flag, as last loaded or picked.
     */
    private Glist<NewsTheme> full;
    /**
     * The checked subset of full that the grid shows; still null until the first updateView.
     */
    private Glist<NewsTheme> adata;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        View v = inflater.inflate(R.layout.fragment_news_thematiques, container, false);
        // Rows are drawn by NewsThemeFeedItemViewHolder, which needs options, so options is built
        // first.
        listAdapter = new SimpleListAdapter<>(getActivity(), R.layout.list_item_theme_feed, new NewsThemeFeedItemViewHolder());

        GridViewWithHeaderAndFooter gridView = (GridViewWithHeaderAndFooter) v.findViewById(R.id.gridview);

        View hcourse = inflater.inflate(R.layout.header_theme_gridview, null);
        hcourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        FontTextView txt = (FontTextView) hcourse.findViewById(R.id.text_title);
        txt.setText(Support.getText(getActivity(),"interface.tm_titre",R.string.empty));
        FontTextView txt2 = (FontTextView) hcourse.findViewById(R.id.text_description);
        txt2.setText(Support.getText(getActivity(),"interface.tm_intro_mobile",R.string.empty));



        FontTextView txt3 = (FontTextView) hcourse.findViewById(R.id.spinner_theme);
        txt3.setText(Support.getText(getActivity(),"interface.toutes_les_thematiques",R.string.empty));

        txt3.setOnClickListener(view -> {
            // Before the first load both full and adata are null, so taps on the button are
            // ignored.
            if(adata!=null) {
                // The dialog opens with the flags cleared by uncheckAll, so the user starts a new
                // selection.
                final SelectThemeNewDialog dial = new SelectThemeNewDialog(getActivity(), uncheckAll(), true,127, Support.getText(getActivity(),"interface.tm_titre",R.string.empty));
                dial.forceButton();
                dial.setHandlerFinish(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        filterRes(dial.list);
                        dial.dismiss();
                    }
                });
                dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dial.show();
            }

        });
        // An empty footer with a minimum height of 20 pixels, which leaves space below the last
        // row of the grid.
        final View rr= new View(getContext());
        rr.setMinimumHeight(20);
        gridView.addHeaderView(hcourse);
        gridView.addFooterView(rr);
        gridView.setAdapter(listAdapter);
        gridView.setOnItemClickListener((adp, v12, pos, id) -> {
            // The grid passes the theme's own position; the footer's cells lie past the themes.
            if (pos >= listAdapter.getCount()) return;
            NewsTheme item = (NewsTheme) listAdapter.getItem(pos);
            ((MainActivity) getActivity()).goToNewsThemeDetail(item);
        });

        return v;
    }

    @Override
    public long currentCategory() {
        return 0;
    }

    @Override
    public long currentNewsId() {
        return 0;
    }

    @Override
    public String currentPageName() {
        return "tm";
    }


    // LOAD DATA ==================================================

    @Override
    public boolean loadData(DataProvider dataProvider, DataProviderCallback callback) {
        // firstLoad comes from BaseFragment; clearing it lets onResume reload on every later
        // return to this screen.
        firstLoad = false;
        dataProvider.requestNewsThemes(callback);
        return true;
    }

    @Override
    public void updateView(DataObject data) {
        // requestNewsThemes is expected to answer with a Glist of NewsTheme; any other type fails
        // at this cast.
        full= (Glist<NewsTheme>) data;
        // Every load takes the saved flag of each saved theme and then saves the list again, so
        // the previous selection is kept. With nothing saved, the flags stay as delivered.
        filterRes(setCheckedFromSaved());

        listAdapter.setItems(adata.getList());

    }


    /**
     * Clears the flag of every theme in full, but only when a saved list exists and has at least
     * one entry. With nothing saved, or with an empty saved list, the flags stay as they are. It
     * returns full itself, not a copy.
     */
    private Glist<NewsTheme> uncheckAll() {
        String jsonthem=  Utils.getSP().getString("listthemes",null);

        if(jsonthem!=null){
            try {
                JSONObject caca=new JSONObject(jsonthem);
                JSONArray list = caca.getJSONArray("list");
                for (int i = 0; i < list.length(); ++i) {
                    for(int ical=0;ical<full.getList().size();ical++){
                        full.getList().get(ical).setChecked(false);
                    }

                }
            } catch (JSONException e) {
                Log.e("mydebug","mydebug JSONException :\n"+e.getMessage());
            }
        }



    return full;
    }

    /**
     * Gives each theme of full the checked flag saved for its id. Themes not saved keep the flag
     * as delivered.
     */
    private Glist<NewsTheme> setCheckedFromSaved() {
        String jsonthem=  Utils.getSP().getString("listthemes",null);

        if(jsonthem!=null){
            try {
                JSONObject caca=new JSONObject(jsonthem);
                JSONArray list = caca.getJSONArray("list");
                // Example: a saved entry {themeid 4, checked false} clears the flag of the loaded
                // theme with id 4. An entry whose id matches no loaded theme changes nothing. If
                // an entry lacks a key, the exception is logged and later entries are skipped,
                // while changes already made stay in place.
                for (int i = 0; i < list.length(); ++i) {
                    JSONObject rec = list.getJSONObject(i);
                    long id=rec.getLong("themeid");
                    String theme=rec.getString("theme");
                    String themeicon=rec.getString("themeicon");
                    NewsTheme item=new NewsTheme(id,theme,themeicon,true);
                    for(int ical=0;ical<full.getList().size();ical++){
                         if(full.getList().get(ical).getThemeid()==id)
                             full.getList().get(ical).setChecked(rec.getBoolean("checked"));
                    }

                }
            } catch (JSONException e) {
                Log.e("mydebug","mydebug JSONException :\n"+e.getMessage());
            }
        }



        return full;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped until loadData has run once; after that, each resume refreshes the menu and
        // reloads the themes.
        if(!firstLoad) {
            MainActivity activity = (MainActivity) getActivity();
            activity.invalidateOptionsMenu();
            activity.loadData();
        }
    }
    /**
     * True as soon as one theme is checked; false for an empty list.
     */
    private boolean atLeastOne(Glist<NewsTheme> listItem) {
        for (int ii = 0; ii < listItem.getList().size(); ii++) {
            NewsTheme itemes= listItem.getList().get(ii);

            if(itemes.getChecked())
                return true;
        }
        return false;
    }

    private void filterRes(	Glist<NewsTheme> listItem) {
        // The whole list is saved with its flags, unchecked themes included, so
        // NewsThematiqueDetailFragment.getFull can offer every theme.
        String re=Utils.listThemeToJson( listItem);
        Utils.getSP().edit().putString("listthemes", re).apply();

        filter(listItem);
    }
    private void filter(	Glist<NewsTheme> listItem) {
        // Keeps the checked themes in their order. With none checked, the grid shows only its
        // header and footer.
        Glist<NewsTheme> list=new Glist<NewsTheme>();

        for (int ii = 0; ii < listItem.getList().size(); ii++) {
            NewsTheme itemes= listItem.getList().get(ii);
            if(itemes.getChecked()) {
                list.getList().add(itemes);
            }
        }
        this.full=listItem;
        adata=list;
        listAdapter.setItems(list.getList());
        listAdapter.notifyDataSetChanged();
    }


    // IMPLEMENTATION

    private class NewsThemeFeedItemViewHolder implements IViewHolder<NewsTheme> {
        TextView title;
        ImageView image;
        @Override
        public IViewHolder<NewsTheme> createForView(View convertView) {
            NewsThemeFeedItemViewHolder holder = new NewsThemeFeedItemViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.item_title);
            holder.image = (ImageView) convertView.findViewById(R.id.item_image);

            // The cell image is a third of the screen width plus 5 pixels, and its height is 0.69
            // of that width, truncated. If the percentage call gives 355, the image is 360 by 248.
            int width=Utils.percentWidthToPixels(getContext(),33.0)+ 5;
            RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(width, (int) (width * 0.69));
            holder.image.setLayoutParams(imgParam);
            return holder;
        }

        @Override
        public void update(NewsTheme data, int position) {
            title.setText(data.getTitle());
            // options caches images in memory and on disk, so scrolling back to a cell does not
            // download its image again.
            ImageLoader.getInstance().displayImage(data.getImg(), image, options);
        }
    }
}

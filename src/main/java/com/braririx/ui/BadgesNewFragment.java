/*
 * Lists badges in a two-column grid and, when one is tapped, opens a dialog with a swipeable
 * carousel. onCreateView sets up the RecyclerView and sends a "getbadges" request. A non-null
 * response is cast to BadgeMock, kept in badgeMockList, and handed to BadgesAdapter with this
 * fragment as its click listener. A click builds an AlertDialog whose ViewPager wraps a
 * ViewPagerBadgesAdapter in an InfinitePagerAdapter over the same badgeMockList, plus a row of
 * dots that follows the selected page. The dialog therefore relies on badgeMockList having been
 * set by an earlier successful fetch.
 */
package com.braririx.ui;

import adapter.BadgesAdapter;
import adapter.ViewPagerBadgesAdapter;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.antonyt.infiniteviewpager.InfinitePagerAdapter;
import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.DataError;
import com.braririx.data.model.BadgeMock;
import com.braririx.data.model.DataObject;
import com.braririx.ui.base.BaseFragment;

import java.util.HashMap;

import me.relex.circleindicator.CircleIndicator;

public class BadgesNewFragment extends BaseFragment<DataObject> implements BadgesAdapter.BadgesClickListener {

    private TextView intro;
    private LinearLayout loading_more;
    RecyclerView rv_badges;
    ScrollView scrollViewBadges;
    AlertDialog alertDialog_Badges;

    LinearLayout sliderDotspanel;
    private ViewPager pagerBadges;
    /**
     * Holds the real page count of the inner pager adapter. It sizes the dot array and maps the
     * carousel's ever-growing positions back onto the dots.
     */
    private int dotscount;
    /**
     * Stays null until a fetch succeeds. It is shared by the grid adapter and the dialog's pager
     * adapter.
     */
    BadgeMock badgeMockList=null;
    private LinearLayout ctDots;
    CircleIndicator indicator;

    private int idx=-1;


    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View ret;

        ret = inflater.inflate(R.layout.fragment_badges_new, container, false);

        intro = ret.findViewById(R.id.tv_intro);

        rv_badges =  ret.findViewById(R.id.rv_badges);
        // Sets up a grid that lays badges out two per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        rv_badges.setLayoutManager(gridLayoutManager);
        loading_more = ret.findViewById(R.id.loading_more);
        scrollViewBadges=ret.findViewById(R.id.scrollViewBadges);
        // Keeps the list from taking focus inside scrollViewBadges.
        rv_badges.setFocusable(false);

        fetchBadges();

        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * The title passes R.string.KEY_BADGES_TITLE, while the intro and loading label pass
     * R.string.empty.
     */
    @Override public void updateTranslations(TextService ts) {

        Support.setText(getActivity(), R.id.tv_intro,
                "interface.badges_intro0",
                R.string.empty);

        Support.setText(getActivity(), R.id.title,
                "interface.Mes_Badges",
                R.string.KEY_BADGES_TITLE);

        Support.setText(getActivity(), R.id.txt_loading,
                "interface.loading_data",
                R.string.empty);
    }

    private void settingDataInRecyclerView(BadgeMock obj) {

        // Each successful response replaces both the stored data and the adapter.
        badgeMockList=obj;
        BadgesAdapter adapter = new BadgesAdapter(getActivity(), obj, this);
        rv_badges.setAdapter(adapter);

    }


    private void fetchBadges() {
        HashMap<String, Object> params = new HashMap<>();
        loading_more.setVisibility(View.VISIBLE);

        new SevenAPI((Application) getActivity().getApplication(), "getbadges", params, null, new CallbackInterface() {
            @Override
            public void onSuccess(final DataObject obj) {
                // Results are ignored once the fragment is detached.
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading_more.setVisibility(View.GONE);
                            // A null response only hides the loader and leaves the grid as it was.
                            if (obj != null) {
                                settingDataInRecyclerView((BadgeMock) obj);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(final DataError err) {
                // As on the success path, the UI work is posted to the activity's thread, while
                // the error handler is called directly.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading_more.setVisibility(View.GONE);

                    }
                });

                Utils.defaultErrorHandler(getActivity(), err);
            }
        }).getReq();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public String currentPageName() {
        return "badges";
    }

    /**
     * The obj argument is not passed on: the dialog reads badgeMockList, and j serves as both the
     * start page and the initially selected dot.
     */
    @Override
    public void badgesItemClicked(BadgeMock obj,int j) {
        dialog_Badges(j);
    }

    private void dialog_Badges(int j) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The layout is inflated without a parent because the dialog supplies the window.
        View view = inflater.inflate(R.layout.dialog_badges, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        alertDialog_Badges = builder.create();
        // The title bar is removed and the window background made transparent before show(), so
        // only the inflated layout is drawn.
        alertDialog_Badges.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog_Badges.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog_Badges.show();

        // The views are filled after show() and are looked up in the same inflated view the dialog
        // displays.
        initViews_dialogBadges(view, j);

    }

    private void initViews_dialogBadges(View view, int j) {

        pagerBadges=(ViewPager)view.findViewById(R.id.pager_badges);
        sliderDotspanel=(LinearLayout)view.findViewById(R.id.SliderDots);
        // Tapping the dot panel closes the dialog.
        sliderDotspanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog_Badges.dismiss();
            }
        });


        // The dialog is passed to the page adapter along with the shared badge data.
        ViewPagerBadgesAdapter viewPagerAdapter = new ViewPagerBadgesAdapter(getActivity(), badgeMockList, alertDialog_Badges);
        InfinitePagerAdapter infinitePagerAdapter=new InfinitePagerAdapter(viewPagerAdapter);
        pagerBadges.setOffscreenPageLimit(1);
        pagerBadges.setAdapter(infinitePagerAdapter);
        pagerBadges.setCurrentItem(j, true);

        // The count comes from the inner adapter rather than the infinite wrapper, so there is one
        // dot per real badge page.
        dotscount = viewPagerAdapter.getCount();
        final ImageView[] dots = new ImageView[dotscount];

        for (int i = 0; i < dotscount; i++) {
            dots[i] = new ImageView(getActivity());
            dots[i].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.indicator_unselected));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixel values, not converted from dp.
            params.setMargins(8, 0, 8, 0);

            sliderDotspanel.addView(dots[i], params);
        }

        // Marks the dot for the tapped item before any page change is reported.
        dots[j].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.indicator_selected));

        pagerBadges.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is reset first, so exactly one is marked as selected afterwards.
                for (int i = 0; i< dotscount; i++){
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.indicator_unselected));
                }
                // The infinite pager's position keeps growing past the real page count.
                int mypos=pagerBadges.getCurrentItem() % dotscount;
                dots[mypos].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.indicator_selected));


            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

}

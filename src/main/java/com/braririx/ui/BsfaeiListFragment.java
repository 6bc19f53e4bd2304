/*
 * Shows the list of topics as a two-column grid of tiles. onCreateView binds the views and
 * requests "bsfaei_list". On success, updateUI sets the introduction text, places the tiles two to
 * a horizontal row, pads an odd last row, and then lets checkParamsCoaching open a matching topic
 * directly. Tapping a tile asks MainActivity to open that topic when a connection exists and shows
 * a network error otherwise. lockWs blocks a second list request while one is outstanding.
 */
package com.braririx.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.DataError;
import com.braririx.data.model.BsfaeiFeed;
import com.braririx.data.model.BsfaeiTopic;
import com.braririx.data.model.DataObject;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.views.CachedImageView;
import com.braririx.ui.views.FontTextView;

import java.util.HashMap;

public class BsfaeiListFragment extends BaseFragment<DataObject> {
    // views
    private RelativeLayout loader;

    private TextView intro;
    private LinearLayout container;

    // data
    private DisplayImageOptions options;

    // manage ws
    private boolean lockWs = false;

    // ****************************************
    // LifeCycle (util method)
    // ****************************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bsfaei_list, container, false);

        bindUI(view);
        setupLoader(view);

        fetchBsfaei();

        return view;
    }

    // ****************************************
    // UI
    // ****************************************

    @Override
    public void updateTranslations(TextService textService) {
        // Fills the view with id titre with the translated key, falling back to the string
        // resource.
        Support.setText(getActivity(), R.id.titre, "interface.Business_Skills", R.string.business_title);

    }

    private void bindUI(View v) {
        intro = (TextView) v.findViewById(R.id.description);
        container = (LinearLayout) v.findViewById(R.id.container);
    }

    private void updateUI(BsfaeiFeed feed) {
        if (intro != null)
            intro.setText(feed.getIntroduction());

        // Without a container, the method returns early, so no tiles are built and
        // checkParamsCoaching is not run.
        if (container == null)
            return;

        // Clearing first means a later update replaces the grid instead of adding to it.
        container.removeAllViews();

        // Gives line a starting value; it is replaced at i = 0 before any tile is added.
        LinearLayout line = new LinearLayout(getActivity());
        int i = 0;
        for (BsfaeiTopic topic : feed.getItems().getList()) {

            // A new row starts at each even index. Example: 5 topics create rows at i = 0, 2 and
            // 4, and the last row holds a single tile.
            if (i % 2 == 0) {
                // creating LinearLayout
                line = new LinearLayout(getActivity());
                LinearLayout.LayoutParams linearLayout2Param = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                linearLayout2Param.setMargins(0, 0, 0, 25);
                // A weight sum of 2, with each child at weight 1, splits each row into two equal
                // halves.
                line.setWeightSum(2);
                line.setLayoutParams(linearLayout2Param);
                line.setOrientation(LinearLayout.HORIZONTAL);
                container.addView(line);
            }

            add(topic, line, i);

            ++i;
        }

        //if last line incompleted then add view 
        if (i % 2 == 1) {
            int wDispo = Utils.percentWidthToPixels(getActivity(), 44);
            // Height is the width times 218/289 with integer division. Example: a width of 289
            // gives a height of 218.
            int h = (wDispo * 218) / 289;

            View v = new View(getActivity());
            v.setLayoutParams(new LinearLayout.LayoutParams(wDispo, h, 1));
            line.addView(v);
        }


        //check if params coaching
        checkParamsCoaching(feed);

    }


    private void add(final BsfaeiTopic topic, LinearLayout line, int pos) {

        // The container is passed so the inflated layout gets layout params from a parent, but it
        // is not attached; it is added to line at the end.
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_bsfaei_topic, container, false);

        int wDispo = Utils.percentWidthToPixels(getActivity(), 44);
        int h = (wDispo * 218) / 289;

        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(wDispo, h, 1);

        // Only the right-hand tile (odd position) gets a 10-pixel left margin, which forms the gap
        // between the two columns.
        if (pos % 2 == 1) {
            linearLayoutParam.setMargins(10, 0, 0, 0);
        }

        layout.setLayoutParams(linearLayoutParam);

        FontTextView number = (FontTextView) layout.findViewById(R.id.nb);
        // Concatenating with "" turns the number into text.
        number.setText("" + topic.getNb());

        FontTextView title = (FontTextView) layout.findViewById(R.id.title);
        if (title != null)
            title.setText(topic.getTitle());

        CachedImageView image = (CachedImageView) layout.findViewById(R.id.bg);
        ImageLoader.getInstance().displayImage(topic.getTopicicon(), image, options);


        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(topic);
            }
        });

        line.addView(layout);
    }

    private void onItemClick(BsfaeiTopic topic) {
        //if connected goto detail
        if (Support.isConnection(getActivity())) {

            // activity
            ((MainActivity) getActivity()).goToBusinessFAEIItem(topic);

        } else {
            // not connected
            Support.getMessageService(getActivity()).showError(getActivity(), DataError.NO_NETWORK, false);
        }

    }

    // ****************************************
    // API
    // ****************************************

    /***
     * fetch topic list
     */

    private void fetchBsfaei() {
        try {
            // Stops a second request while one is in progress.
            if (lockWs) {
                return;
            }
            lockWs = true;

            // The list request sends no parameters.
            HashMap<String, Object> params = new HashMap<>();

            final BsfaeiListFragment fragment = this;
            loaderVisibility(View.VISIBLE);
            SevenAPI req = new SevenAPI((com.braririx.Application) getActivity().getApplication(), "bsfaei_list", params, null,
                    new CallbackInterface() {
                        @Override
                        public void onSuccess(final DataObject obj) {
                            Activity activity = getActivity();
                            // If the fragment has been detached, the lock is released and the
                            // result is dropped.
                            if (activity == null) {
                                lockWs = false;
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lockWs = false;
                                    loaderVisibility(View.GONE);
                                    // updateUI runs on the UI thread because it changes the tile
                                    // views.
                                    fragment.updateUI((BsfaeiFeed) obj);

                                }
                            });
                        }

                        @Override
                        public void onFailure(DataError error) {
                            // The loader is hidden and the lock released before the shared error
                            // handler runs.
                            loaderVisibility(View.GONE);
                            lockWs = false;
                            Utils.defaultErrorHandler(getActivity(), error);
                        }
                    });
            req.getReq();

        } catch (Exception e) {
        }
    }


    // ****************************************
    // Loader
    // ****************************************

    private void setupLoader(View v) {

        // setup loader view
        loader = (RelativeLayout) v.findViewById(R.id.loader);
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
        }
    }

    /**
     * ************************
     * Coaching PARAMS
     * ************************
     */
    private void checkParamsCoaching(BsfaeiFeed data) {
        //category
        if (cat > 0) {

            for (BsfaeiTopic b : data.getItems().getList()) {
                if (b.getTopicid() == cat) {
                    onItemClickWithArgs(b, getCoachingParamsAsBundle());
                    return;
                }
            }
        }
    }

    /**
     * Works like onItemClick, but forwards args to goToBusinessFAEIItem so that the detail screen
     * receives them.
     */
    private void onItemClickWithArgs(BsfaeiTopic topic, Bundle args) {
        //if connected goto detail
        if (Support.isConnection(getActivity())) {

            // activity
            ((MainActivity) getActivity()).goToBusinessFAEIItem(topic, args);

        } else {
            // not connected
            Support.getMessageService(getActivity()).showError(getActivity(), DataError.NO_NETWORK, false);
        }

    }

    @Override
    public String currentPageName() {
        // Uses the same page name as the detail fragment.
        return "bs";
    }
}

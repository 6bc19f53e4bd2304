/*
 * Shows the user's badges. On view creation it sends a "b_getbadges" request through SevenAPI with
 * an empty parameter map and shows a loading panel until a callback arrives. On success the
 * response is cast to Badges and stored in a field, which then drives three steps: a description
 * with the owned-badge count highlighted, up to two rows of owned-badge images loaded through
 * Universal Image Loader, and one Badge view per badge in the full list. onCreateView fills the
 * view fields before fetchBadges runs, because the callbacks and the update helpers read them.
 */
package com.braririx.ui;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.braririx.data.model.Badge;
import com.braririx.data.model.Badges;
import com.braririx.data.model.DataObject;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.views.CachedImageView;

import java.util.HashMap;

public class BadgesFragment extends BaseFragment<DataObject> {

    private TextView title;
    private TextView desc;
    private LinearLayout loading_more;
    private LinearLayout mybadges_firstLine;
    private LinearLayout mybadges_secondLine;
    private LinearLayout ct_badges;

    /**
     * Holds the last successful response. It is set by updateUI and read by getSpannableNb,
     * updateMyBadges and addAllBadges, so those helpers only run after a fetch succeeds.
     */
    private Badges obj;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View ret;

        ret = inflater.inflate(R.layout.fragment_badges, container, false);

        title = ret.findViewById(R.id.text_title);
        desc = ret.findViewById(R.id.text_description);
        loading_more = ret.findViewById(R.id.loading_more);
        mybadges_firstLine = ret.findViewById(R.id.mybadges_firstLine);
        mybadges_secondLine = ret.findViewById(R.id.mybadges_secondLine);
        ct_badges = ret.findViewById(R.id.ct_badges);

        // The fetch starts only after every findViewById call, since both callbacks use
        // loading_more and the success path fills the row and list containers.
        fetchBadges();

        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * The intro text set here stays in place only when the user has no badges; otherwise updateUI
     * replaces it with the counted version.
     */
    @Override public void updateTranslations(TextService ts) {
        Support.setText(getActivity(), R.id.text_title,
                "interface.Mes_Badges", R.string.empty);

        Support.setText(getActivity(), R.id.text_description,
                "interface.badges_intro",
                R.string.empty);

        Support.setText(getActivity(), R.id.txt_loading,
                "interface.loading_data",
                R.string.empty);


    }

    /**
     * Update UI.
     *
     * @param newObj badges data.
     */

    private void updateUI(Badges newObj) {
        // This must be assigned first, because all three helpers below read the field rather than
        // the parameter.
        obj = newObj;

        if (obj.hasBadges()) {
            if(desc != null)
                desc.setText(getSpannableNb());
        }

        updateMyBadges();

        addAllBadges();

    }

    /**
     * Joins the intro0 and nb_badges_obtenus texts, replaces every "{}" with the owned-badge
     * count, and colours only the first occurrence. For example, if "{}" starts at index 9 and the
     * user owns 12 badges, tmp is "12" and the span covers indices 9 to 11 of the replaced text.
     */
    private Spannable getSpannableNb(){
        String txt = Support.getText(getActivity(),
                "interface.badges_intro0",
                R.string.empty);

        String nb_badges = Support.getText(getActivity(),
                "interface.nb_badges_obtenus",
                R.string.empty);
        txt+=nb_badges;

        String tmp = "" + obj.getMyBadges().length;

        // The index comes from the text before replacement. It still matches the first
        // placeholder, because nothing before it changes length.
        int idx = txt.indexOf("{}");
        SpannableString spannable = new SpannableString(txt.replace("{}", tmp));
        // The colour is applied only when a placeholder exists and the end of the count falls
        // before the end of the unreplaced text.
        if(idx>=0 && tmp.length() + idx  < txt.length()){
            int codeColour = Utils.c(getContext(), R.color.fdablue);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(codeColour);
            spannable.setSpan(foregroundColorSpan, idx, idx + tmp.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    private void updateMyBadges() {

        if(mybadges_secondLine == null || mybadges_firstLine==null)
            return;

        mybadges_firstLine.removeAllViews();
        mybadges_secondLine.removeAllViews();

        ImageLoader il = ImageLoader.getInstance();
        DisplayImageOptions opt = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // Both dimensions are read as raw floats, truncated to whole dp values and then converted
        // to pixels. A single square LayoutParams with horizontal margins only is shared by every
        // image.
        TypedValue tv = new TypedValue();
        getResources().getValue(R.dimen.badgeWidth, tv, true);
        float width_f = tv.getFloat();

        getResources().getValue(R.dimen.badgemarge, tv, true);
        float marge_f = tv.getFloat();

        int width_i = Utils.dpToPixels(getContext(), (int)width_f);
        int marge_i = Utils.dpToPixels(getContext(), (int)marge_f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width_i, width_i);
        lp.setMargins(marge_i, 0, marge_i, 0);

        // The first four badges go on the first line, the rest on the second.
        int i = 0;
        for (; i < obj.getMyBadges().length; ++i) {
            String url = obj.getMyBadges()[i];
            CachedImageView iv = new CachedImageView(getContext(), null);
            iv.setLayoutParams(lp);
            il.displayImage(url, iv, opt);
            // Indices 0 to 3 fill the first row and index 4 onward fills the second. With 6
            // badges, four images go on the first row and two on the second.
            if (i >= 4) {
                mybadges_secondLine.addView(iv);
            } else {
                mybadges_firstLine.addView(iv);
            }
        }

        // After the loop, i equals the badge count, so the second row appears only with five or
        // more badges; with four or fewer it is empty and hidden.
        mybadges_secondLine.setVisibility( (i>4 ) ? View.VISIBLE : View.GONE);

    }

    private void addAllBadges() {
        if(ct_badges == null)
            return;

        // Clearing first keeps a repeated update from duplicating badge views.
        ct_badges.removeAllViews();

        for (Badge badge : obj.getBadges().getList()) {
            // The view class is fully qualified because the simple name Badge already refers to
            // the imported model class.
            com.braririx.ui.views.Badge badgeView =
                    new com.braririx.ui.views.Badge(getContext(), null);
            badgeView.attachActivity(getActivity());
            badgeView.setupWithBadge(badge);
            ct_badges.addView(badgeView);
        }
    }


    private void fetchBadges() {
        HashMap<String, Object> params = new HashMap<>();
        // The loading panel is shown before the request; both callbacks hide it again.
        loading_more.setVisibility(View.VISIBLE);

        new SevenAPI((Application) getActivity().getApplication(), "b_getbadges", params,
                null, new CallbackInterface() {
            @Override
            public void onSuccess(final DataObject obj) {
                // The result is dropped when the fragment is detached, since updateUI needs the
                // activity and its resources.
                if (!isAdded()) return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading_more.setVisibility(View.GONE);
                        updateUI((Badges)obj);
                    }
                });
            }

            @Override
            public void onFailure(final DataError err) {
                // The failure path only needs an activity. The error handler is called directly,
                // outside the posted Runnable that hides the loader.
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

}

/*
 * Shows the expressions of a pronunciation topic, or of one of its groups when a group was passed,
 * as cards in a ViewPager with a row of indicator dots below it. onCreateView reads the topic,
 * group and start index from the arguments. bindUI then sets the title, builds the pager and adds
 * the dots, and initStart moves the pager to the requested card. The page transformer scales and
 * shades each card, and for cards near the centre it reports their position to setPosition, which
 * recolours the dots through setDotState and fixNav. Dots are looked up by Integer tags 1001 to
 * 1010.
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

import androidx.viewpager.widget.ViewPager;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.Utils;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.PrononciationExpression;
import com.braririx.data.model.PrononciationGroup;
import com.braririx.data.model.PrononciationTopic;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.support.CardPrononciationAdapter;
import com.braririx.ui.views.FontTextView;

import java.util.List;

public class PronunciationDetailFragment extends BaseFragment<DataObject> {

    private PrononciationTopic topic;
    private PrononciationGroup group;
    private boolean lockWs = false;
    /**
     * Position of the highlighted dot. It is -1 until the first setPosition call, so that call has
     * no previous dot to switch off.
     */
    private int idx = -1;
    private int idxStart = 0;
    private RelativeLayout loader;
    private ViewPager pager;
    /**
     * Holds at most ten dots, tagged 1001 for position 0 up to 1010.
     */
    private LinearLayout ctDots;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_prononciation_detail, container, false);

        // The topic argument is required: bindUI falls back to it for the title and setupPager
        // always reads its image.
        if (getArguments() != null) {
            topic = getArguments().getParcelable("topic");
            group = getArguments().getParcelable("group");
            idxStart = getArguments().getInt("idx");
        }

        bindUI(v);
        setupLoader(v);
        initStart();
        return v;
    }

    private void initStart() {
        if (getListExpressions().size() < 3)
            pager.setCurrentItem(idxStart, false);
        else if (idxStart > 0) {
            // For three or more expressions the pager goes to the multiple of the list size just
            // below Integer.MAX_VALUE / 2, plus the start index. E.g. for size 10, 1073741823
            // minus its remainder 3 gives 1073741820, and idxStart 4 gives 1073741824. When
            // idxStart is 0 the position set by setupPager stands.
            int currentItem = Integer.MAX_VALUE / 2;
            currentItem -= currentItem % getListExpressions().size();
            currentItem += idxStart;
            pager.setCurrentItem(currentItem, false);
        }
    }

    @Override
    public void updateTranslations(TextService textService) {
        Support.setText(getActivity(), R.id.intro, "interface.prononciation_description", R.string.KEY_PRONUNCIATION_DESCRIPTION);
    }

    private void bindUI(View v) {
        FontTextView tv = v.findViewById(R.id.titre);
        if (group != null && group.getTitle() != null && group.getTitle().length() > 0)
            tv.setText(group.getTitle());
        else
            tv.setText(topic.getOtherTitle());

        ctDots = v.findViewById(R.id.ctDots);
        pager = v.findViewById(R.id.pager);
        setupPager();
        fillDots();
    }

    private void fillDots() {
        List<PrononciationExpression> list = getListExpressions();
        if (ctDots == null || list == null)
            return;

        // No more than ten dots are created; longer lists are shown through the sliding window
        // that fixNav draws.
        for (int i = 0; i < Math.min(list.size(), 10); i++) {
            addDot(i);
        }
    }

    private void addDot(int tag) {
        View v = new View(getContext());
        int w = Utils.dimPx(getContext(), R.dimen._10sdp);
        int margin = Utils.dimPx(getContext(), R.dimen._4sdp);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, w);
        p.setMargins(margin, 0, margin, 0);
        v.setLayoutParams(p);
        v.setBackground(Utils.d(getContext(), R.drawable.rounded));
        // The tag is the Integer position + 1001. findViewWithTag compares by equals, so every
        // lookup rebuilds the same value.
        v.setTag(tag + 1 + 1000);
        ctDots.addView(v);
        Utils.roundViewWithColor(v, R.color.rlight_grey, getContext());
    }

    private void setDotState(int pos, boolean isOn) {
        int nb = getListExpressions().size();
        View v = ctDots.findViewWithTag(pos + 1 + 1000);
        // Under ten cards, each dot is recoloured on its own. Otherwise fixNav redraws the whole
        // row around pos, and isOn is not consulted.
        if (nb < 10 && v != null)
            Utils.roundViewWithColor(v, isOn ? R.color.rorange : R.color.rlight_grey, getContext());
        else
            fixNav(pos, nb);
    }

    private void fixNav(int page, int nb) {
        // All ten dots are hidden and greyed first, which needs the ten dots fillDots makes for
        // lists of ten or more. One of three layouts then shows a subset, using INVISIBLE dots to
        // keep gap slots.
        for (int i = 0; i < 10; i++) {
            View v = ctDots.findViewWithTag(i + 1 + 1000);
            v.setVisibility(View.GONE);
            Utils.roundViewWithColor(v, R.color.rlight_grey, getContext());
        }

        // First five pages: dots 1 to 5, a gap, then dot 7. Page 3 lights dot 4 (tag 1004).
        if (page < 5) {
            ctDots.findViewWithTag(1 + 1000).setVisibility(View.VISIBLE);
            ctDots.findViewWithTag(2 + 1000).setVisibility(View.VISIBLE);
            ctDots.findViewWithTag(3 + 1000).setVisibility(View.VISIBLE);
            ctDots.findViewWithTag(4 + 1000).setVisibility(View.VISIBLE);
            ctDots.findViewWithTag(5 + 1000).setVisibility(View.VISIBLE);
            ctDots.findViewWithTag(6 + 1000).setVisibility(View.INVISIBLE);
            ctDots.findViewWithTag(7 + 1000).setVisibility(View.VISIBLE);
            Utils.roundViewWithColor(ctDots.findViewWithTag(page + 1 + 1000), R.color.rorange, getContext());
        } else if (page > nb - 6) {
            ctDots.findViewWithTag(3 + 1000).setVisibility(View.VISIBLE);
            ctDots.findViewWithTag(4 + 1000).setVisibility(View.INVISIBLE);
            ctDots.findViewWithTag(5 + 1000).setVisibility(View.VISIBLE);
            ctDots.findViewWithTag(6 + 1000).setVisibility(View.VISIBLE);
            ctDots.findViewWithTag(7 + 1000).setVisibility(View.VISIBLE);
            ctDots.findViewWithTag(8 + 1000).setVisibility(View.VISIBLE);
            ctDots.findViewWithTag(9 + 1000).setVisibility(View.VISIBLE);
            Utils.roundViewWithColor(ctDots.findViewWithTag(page - nb + 10 + 1000), R.color.rorange, getContext());
        } else {
            ctDots.findViewWithTag(1 + 1000).setVisibility(View.VISIBLE);
            ctDots.findViewWithTag(2 + 1000).setVisibility(View.INVISIBLE);
            ctDots.findViewWithTag(3 + 1000).setVisibility(View.VISIBLE);
            ctDots.findViewWithTag(4 + 1000).setVisibility(View.VISIBLE);
            ctDots.findViewWithTag(5 + 1000).setVisibility(View.VISIBLE);
            ctDots.findViewWithTag(6 + 1000).setVisibility(View.VISIBLE);
            ctDots.findViewWithTag(7 + 1000).setVisibility(View.VISIBLE);
            ctDots.findViewWithTag(8 + 1000).setVisibility(View.INVISIBLE);
            ctDots.findViewWithTag(9 + 1000).setVisibility(View.VISIBLE);
            Utils.roundViewWithColor(ctDots.findViewWithTag(page % 5 + 3 + 1000), R.color.rorange, getContext());
        }
    }

    private void setupPager() {
        pager.setAdapter(new CardPrononciationAdapter(getChildFragmentManager(), getGlistExpressions(), topic.getImg(), getActivity()) {
        });

        int margin = Utils.percentWidthToPixels(getContext(), 4);
        pager.setPageMargin(margin);

        // An empty expression list makes this remainder throw ArithmeticException.
        int currentItem = Integer.MAX_VALUE / 2;
        currentItem -= currentItem % getListExpressions().size();
        pager.setCurrentItem(currentItem, false);

        ViewPager.PageTransformer transformer = new ViewPager.PageTransformer() {

            public void transformPage(View page, float position) {
                double scale = 1;
                float alpha = 0;
                // chatpos shifts the position by 0.5, and dist is its distance from 0.75 divided
                // by 0.75, which runs from 0 to 1. Scale falls from 1 to 0.808 and shadow alpha
                // from 0.7 to 0. E.g. position 0 gives dist 0.333, scale about 0.936 and alpha
                // about 0.467, while position 0.25 gives scale 1 and alpha 0.7.
                if (position >= -0.5 && position <= 1) {
                    float chatpos = position + 0.5f;
                    float dist = (chatpos <= 0.75) ? 0.75f - chatpos : chatpos - 0.75f;
                    dist /= 0.75;
                    scale = 1 - 0.192 * dist;
                    alpha = (float) (0.7 - .7 * dist);
                    // Every page in this range reports its Integer tag minus one, so several calls
                    // can arrive per frame. setPosition redraws the dots only when the value
                    // changes.
                    setPosition((int) (page.getTag()) - 1);
                } else {
                    alpha = 0;
                    scale = 1 - 0.192;
                }

                page.setScaleY((float) scale);

                View shadow = page.findViewById(R.id.layer_black);
                if (shadow != null) {
                    shadow.setAlpha(alpha);
                }
            }
        };

        pager.setPageTransformer(false, transformer);
    }

    /**
     * Resets the adapter's UI on every call, then moves the highlight from the old dot to pos only
     * when pos differs from idx.
     */
    private void setPosition(int pos) {
        ((CardPrononciationAdapter) pager.getAdapter()).setResetUI();
        if (pos != idx) {
            if (idx >= 0)
                setDotState(idx, false);
            idx = pos;
            setDotState(idx, true);
        }
    }

    public int getIdx() {
        return idx;
    }

    private void setupLoader(View v) {
        loader = v.findViewById(R.id.loader);
        if (loader != null)
            loader.setVisibility(View.GONE);
    }

    /**
     * Posts the change to the UI thread, does nothing once the fragment is detached, and swallows
     * any exception.
     */
    private void loaderVisibility(final int visibility) {
        try {
            if (loader != null) {
                Activity parent = getActivity();
                if (parent == null)
                    return;
                parent.runOnUiThread(new Runnable() {
                    public void run() {
                        View v = (ProgressBar) loader.findViewById(R.id.view_spinner);
                        if (v != null)
                            v.setVisibility(visibility);
                        loader.setVisibility(visibility);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    private List<PrononciationExpression> getListExpressions() {
        // A group, when present, wins over the topic, as in getGlistExpressions, so the dot count
        // matches the adapter's data.
        return (group == null) ? topic.getExpressions().getList() : group.getExpressions().getList();
    }

    private Glist<PrononciationExpression> getGlistExpressions() {
        return (group == null) ? topic.getExpressions() : group.getExpressions();
    }

    @Override
     public void onDestroyView() {
        super.onDestroyView();
        if (pager != null && pager.getAdapter() != null) {
            ((CardPrononciationAdapter) pager.getAdapter()).setResetUI();
        }
    }

    @Override
    public long currentNewsId() {
        return topic.getTopicid();
    }

    @Override
    public String currentPageName() {
        return"prononciation";
    }
}

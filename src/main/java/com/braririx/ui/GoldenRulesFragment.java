/*
 * Loads the golden rules from the web service and shows one card per rule in a scrolling list.
 * onCreateView caches the title, description, container and scroll view, then starts the request
 * at once. A successful reply goes back to the UI thread and rebuilds the container from the
 * returned list. Title and description text come separately from the translation service through
 * updateTranslations.
 */
package com.braririx.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.DataError;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.GoldenRule;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.views.FontTextView;
import com.braririx.ui.views.GoldenRuleView;

import java.util.HashMap;

public class GoldenRulesFragment extends BaseFragment<DataObject> {

    private ScrollView sv;
    private LinearLayout ct;
    private TextView title, desc;


    public GoldenRulesFragment() {}


    /**
     * Runs the fetch on every view creation, so each recreation of the view issues a new request
     * and rebuilds the list.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_goldenrules, container, false);

        title = ((TextView) rootView.findViewById(R.id.text_title));
        desc = ((TextView) rootView.findViewById(R.id.text_description));

        ct = (LinearLayout) rootView.findViewById(R.id.ct);
        sv = (ScrollView) rootView.findViewById(R.id.sv);

        fetchGoldenrules();

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void updateTranslations(TextService textService) {
        // R.string.empty is passed as the default resource for the translation key.
        Support.setText(getActivity(), R.id.text_title, "interface.golden_rules_text1", R.string.empty);

        String desc1 = Support.getText(getActivity(), "interface.golden_rules_text2", R.string.empty);
        String desc2 = Support.getText(getActivity(), "interface.golden_rules_text3", R.string.empty);

        // The view is looked up in the activity's hierarchy rather than through this fragment's
        // root, so the fragment view must already be attached.
        FontTextView ft = (FontTextView) getActivity().findViewById(R.id.text_description);
        // The description joins text2 and text3 with a line break, and it is written only when the
        // first part is non-null.
        if (desc1 != null)
            ft.setText(desc1 + "\n" + desc2);
    }


    private void updateUI(Glist<GoldenRule> glist) {

        // Clearing first keeps a repeated fetch from appending duplicate cards.
        ct.removeAllViews();
        for (GoldenRule rule : glist.getList()) {

            add(rule, ct);
        }
    }

    /**
     * Add a view for a particular golden rule
     *
     * @param goldenRule The rule we should add to the form
     * @param ct         The layout to add components to
     */
    private void add(GoldenRule goldenRule, LinearLayout ct) {


        // Each rule gets its own view. The shared ScrollView is handed to it below, and the same
        // translated label (text7) is passed to every card.
        final GoldenRuleView line = new GoldenRuleView(getContext(), null);


        String texto = Support.getText(getActivity(), "interface.golden_rules_text7", R.string.empty);

        line.setupLine(goldenRule, texto, sv);


        // add everything
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. The horizontal margin
        // dimension is reused on all four sides, so adjacent cards are separated by twice that
        // value.
        int m = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        lp.setMargins(m, m, m, m);
        ct.addView(line, lp);
    }


    private void fetchGoldenrules() {

        HashMap<String, Object> params = new HashMap<>();

        // Requests the "goldenRules" endpoint with no parameters. The reply is expected to be a
        // Glist of GoldenRule, as the unchecked cast in onSuccess assumes.
        SevenAPI api = new SevenAPI(((Application) getActivity().getApplication()), "goldenRules", params, null, new CallbackInterface() {
            @Override
            public void onSuccess(final DataObject obj) {
                // The callback can arrive after the fragment is detached. isAdded prevents
                // touching getActivity() and the views in that case.
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUI((Glist<GoldenRule>) obj);
                        }
                    });
                }
            }

            @Override
            public void onFailure(DataError error) {
                // Failures are not guarded by isAdded, so getActivity() may be null here if the
                // fragment has gone.
                Utils.defaultErrorHandler(getActivity(), error);
            }

        });

        api.getReq();

    }

    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public String currentPageName() {
        return "goldenRules";
    }
}

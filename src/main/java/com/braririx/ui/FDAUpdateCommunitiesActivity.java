/*
 * Lets the user choose which learner communities to follow. onCreate binds the views, applies
 * translations, then fetches the community list, which adds one checkbox row per community. Saving
 * reads the checked rows and rejects fewer than two. Otherwise it sends their ids, joined with
 * commas, to setusercommunauties, and on success the screen finishes with RESULT_OK.
 */
package com.braririx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.TranslateText;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.API.User;
import com.braririx.data.DataError;
import com.braririx.data.model.Community;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.views.CommunityRowView;
import com.braririx.ui.views.FontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FDAUpdateCommunitiesActivity extends BaseActivity<DataObject>{

    /**
     * Request code for a child activity. A RESULT_OK from it closes this screen as well.
     */
    private static final int RES_CODE = 234;

    private FontTextView text_title;
    private LinearLayout ct_recipient;
    private Glist<Community> communities;

    private Menu menu;
    private MenuItem validate;

    @Override
    protected void onCreate(Bundle unused) {
        // The layout is set first because bindUI and updateTranslations look up views in it.
        setContentView(R.layout.activity_fda_update_communities);
        super.onCreate(unused);
        bindUI();
        updateTranslations(Support.getTextService(this));
        // The community rows appear only after this request returns and fillCtRecipient runs on
        // the UI thread.
        fetchCommunities();
    }

    private void bindUI()
    {
        text_title = (FontTextView) findViewById(R.id.text_title);
        ct_recipient = (LinearLayout) findViewById(R.id.ct_recipient);
    }

    @Override
    protected void updateTranslations(TextService hash) {
        setTitle(Support.getText(this, "interface.sous_menu_fda",
                R.string.drawer_title_fda));

        text_title.setText(Support.getText(this, "interface.communautes_dapprenants",
                R.string.empty));
    }

    private void fillCtRecipient()
    {
        // Rows are added in list order. Each call appends rows and does not remove earlier ones.
        if(communities != null && ct_recipient != null) {
            for (Community c : communities.getList()) {
                createLine(c.getName(),c.getObjId(),c.getChecked());
            }
        }
    }

    private void createLine(String title, final long tag, boolean check)
    {
        CommunityRowView crv = new CommunityRowView(this, null, false);

        crv.setCbCheck(check);

        // The row's tag is the community id cut to int. The listener does nothing, because the
        // checked state is read from the rows at save time.
        crv.setupLine(title, (int) tag, new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

            ct_recipient.addView(crv);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_save, menu);
        MenuItem item = menu.findItem(R.id.menu_save);
        item.setTitle(Utils.capitalize(Support.getText(this, "interface.save",
                R.string.menu_save)));

        this.menu = menu;
        // validate is the same item as item above, so this second setTitle, with its menu_validate
        // fallback, decides the title shown.
        validate = menu.findItem(R.id.menu_save);


        validate.setTitle(Utils.capitalize(Support.getText(this,
                "interface.save", R.string.menu_validate)));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        switch (mi.getItemId()) {
            case R.id.menu_save:
                saveCommunities();
                return true;

            default:
                return super.onOptionsItemSelected(mi);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case RES_CODE:
                if (resultCode == RESULT_OK)
                    finish();
        }
    }

    private List<String> retrieveCommunitiesId()
    {
        // Collects the tag of every checked row as a string. Every child of ct_recipient is cast
        // to CommunityRowView, which holds because fillCtRecipient adds only those.
        List<String> ids = new ArrayList<String>();

        if(ct_recipient == null) return ids;

        final int nb = ct_recipient.getChildCount();

        for(int i = 0; i < nb;++i)
        {
            CommunityRowView crv = (CommunityRowView) ct_recipient.getChildAt(i);

            if(crv.isChecked())
            {
                ids.add(crv.getCbTag()+"");
            }
        }

        return ids;
    }

    private void saveCommunities()
    {
        List<String> ids = retrieveCommunitiesId();

        // With zero or one community selected, a pop-up with the fda_at_least text is shown and
        // nothing is sent.
        if(ids.size() < 2)
        {
            showSuccessPopUpMain(
                    new TranslateText("interface.fda_at_least",
                            R.string.added_favorite), null);
            return;
        }

        HashMap<String, Object> data = new HashMap<String, Object>();
        // Checked rows tagged 4 and 9, for example, send "4,9".
        data.put("newcommunautiesid", TextUtils.join(",", ids));

        final FDAUpdateCommunitiesActivity activity = this;

        SevenAPI api = new SevenAPI ( (Application) getApplication(), "setusercommunauties", data, null, new CallbackInterface() {
            @Override
            public void onSuccess(DataObject result) {

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // RESULT_OK tells the calling screen that the selection was saved.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(DataError error) {
                Utils.defaultErrorHandler(activity, error);
            }
        } );

        api.getReq();
    }

    private void fetchCommunities(){
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("mothertongue", User.getInstance().getLI());

        final FDAUpdateCommunitiesActivity activity = this;

        SevenAPI api = new SevenAPI ( (Application) getApplication(), "getcommunautieslist", data, null, new CallbackInterface() {
            @Override
            public void onSuccess(final DataObject obj) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        communities = (Glist<Community>) obj;

                        fillCtRecipient();
                    }
                });
            }

            @Override
            public void onFailure(DataError error) {
                Utils.defaultErrorHandler(activity, error);
            }
        } );

        api.getReq();
    }

    @Override
    public String currentPageName() {
        return "fdacommunities";
    }
}

/*
 * Hosts the app's main screen, where one fragment at a time sits in R.id.main_drawer_container, or
 * a dialog fragment is shown over it, and routes menu actions, back presses, popup answers and
 * activity results to that fragment. Data loading and view updates go to the dialog fragment when
 * one is set, otherwise to the current fragment. The "go to" methods replace the fragment and add
 * it to the back stack, then run the pending transaction at once so that a following loadData
 * reaches the new fragment. Local broadcasts registered in onCreate and released in onDestroy
 * refresh the drawer, the OpenTok callbacks and a menu notification badge.
 */
package com.braririx.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.drawable.ScalingUtils;
import com.braririx.Application;
import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TchatService;
import com.braririx.TextService;
import com.braririx.TranslateText;
import com.braririx.Utils;
import com.braririx.data.DataError;
import com.braririx.data.DataProvider;
import com.braririx.data.IDataProviderCallback;
import com.braririx.data.WebServiceRequestType;
import com.braririx.data.model.BsfaeiTopic;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.NewsTheme;
import com.braririx.data.model.ProfessionalItem;
import com.braririx.data.model.PrononciationGroup;
import com.braririx.data.model.PrononciationTopic;
import com.braririx.data.model.ResultData;
import com.braririx.data.model.videocall.OpenTokTokenExpireTime;
import com.braririx.debug.Log;
import com.braririx.ui.base.BaseDialogFragment;
import com.braririx.ui.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends NewMenuMainActivity {
    /**
     * Request codes passed to startActivityForResult. QUIZZ_REQUEST_CODE and RELOAD_REQUEST_ID are
     * both 700, but onActivityResult tests the first against requestCode and the second against
     * resultCode.
     */
    public static final int QUIZZ_REQUEST_CODE = 700;
    public static final int NEWS_SEARCH = 253;
    public static final int VOC_PERSO_ADD = 254;
    public static final int RELOAD_TRANSLATE_ID = 251;
    public static final int PROFILE_EDIT = 252;
    public static final int RELOAD_REQUEST_ID = 700;
    public static final int NEWSTHEME_SEARCH = 263;
    public static final int FDA_UPDATE_COMMUNITIES = 270;
    public static final int FDA_IMAGE_MESSAGE = 400;
    public static final int FDA_IMAGE_POSTMESSAGE_EXPERTS = 500;
    public static final int FDA_IMAGE_POSTMESSAGE_COMMUNITY = 600;
    private static final String KEY_STRING_TAG = "tag";

    /**
     * The dialog fragment shown over the main fragment, or null. While it is set, loadData,
     * updateView and forceBack act on it instead of on the current fragment.
     */
    private BaseDialogFragment dialogFragment;
    public ScalingUtils.ScaleType draweeScale = ScalingUtils.ScaleType.FOCUS_CROP;
    /**
     * Once true, loadData reports failure for the current fragment instead of asking it to load.
     * It is set in onActivityResult when a cancelled result carries the "tammy" extra equal to 1,
     * and nothing in this class sets it back to false.
     */
    public boolean swapload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only users allowed to chat ask for the OpenTok token time; failures of that request are
        // retried by openTokTokenTimeRequestCallback.
        if(this.user.isAllowedToChat()) {
            this.sendOpenTokTimeRequest();
        }

        // The receivers are field initialisers, so they already exist here. Each one registered
        // here is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(retrieveConnection,
                new IntentFilter("retrieveConnection")
        );
        LocalBroadcastManager.getInstance(this).registerReceiver(leChange,
                new IntentFilter("leChange")
        );
        LocalBroadcastManager.getInstance(this).registerReceiver(openTokConnected,
                new IntentFilter("openTokConnected")
        );
        LocalBroadcastManager.getInstance(this).registerReceiver(menuNotifications,
            new IntentFilter("HAS_NOTIFICATIONS")
        );

        if(this.getIntent() != null && this.getIntent().getExtras() != null) {
            // An intent whose "openLessonFragment" extra equals "myMethod" opens the
            // booked-lessons screen straight after creation.
            if("myMethod".equals(this.getIntent().getStringExtra("openLessonFragment"))) {
                this.actionMenuBooked();
            }
        }
    }

    /**
     * Unregisters all four local receivers before calling super, so that none of them can fire
     * into an activity being destroyed.
     */
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.retrieveConnection);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.openTokConnected);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.leChange);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.menuNotifications);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Application application = (Application) getApplication();
        // The application-wide flag is cleared before askRate runs, so the rating prompt appears
        // once per request and not on every later resume.
        if(application.needCheckRate) {
            application.needCheckRate = false;
            askRate();
        }
    }

    private void reconnectToOpenTok(){
    }

    public void refreshVideo(){
    }

    /**
     * Rebuilds the navigation drawer whenever a "leChange" broadcast arrives.
     */
    private BroadcastReceiver leChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setupDrawer();
        }
    };

    private BroadcastReceiver retrieveConnection = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reconnectToOpenTok();
        }
    };

    private BroadcastReceiver openTokConnected = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshVideo();
        }
    };

    /**
     * Expects a ResultData under the "obj" extra. A missing bundle or an extra of another type
     * throws inside the try, and the failure is only logged.
     */
    private BroadcastReceiver menuNotifications = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ResultData result = null;
            try {
                Bundle bundle = intent.getExtras();
                result = (ResultData)bundle.get("obj");
                updateMenuNotifications(result);
            } catch (Exception e) {
                Log.e("MYDEBUG", "intent error " + e.getMessage());
            }
        }
    };

    /**
     * Retries the token-time request after errors. requestCount is raised before the check, so the
     * first and second errors each send one more request and the third error stops, giving at most
     * three requests over the activity's life. Success does not reset the counter.
     */
    private IDataProviderCallback openTokTokenTimeRequestCallback = new IDataProviderCallback() {
        private final int MAX_REUQESTS = 3;

        private int requestCount = 0;

        @Override
        public void onDataReceived(WebServiceRequestType descriptor, DataObject object) {
            if(descriptor.equals(WebServiceRequestType.GetOpenTokExpireTime)) {
                if(object instanceof OpenTokTokenExpireTime) {
                    OpenTokTokenExpireTime tokenTime = (OpenTokTokenExpireTime)object;
                }
            }
        }

        @Override
        public void onDataProviderError(WebServiceRequestType requestType, DataError error) {
            this.requestCount++;
            if(this.requestCount < MAX_REUQESTS) {
                sendOpenTokTimeRequest();
            }
        }
    };

    @Override
    protected void updateTranslations(TextService textService) {
        // Assumes a fragment is in the container; with an empty container the call on the null
        // fragment throws.
        BaseFragment fragment = this.getCurrentFragment();
        fragment.updateTranslations(textService);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the tag of the current menu entry under "tag" in the saved state.
        bundle.putString(KEY_STRING_TAG, this.currentTag);
    }

    /**
     * With false, leaves news search: the fragment drops its search mode, data is reloaded, the
     * options menu is rebuilt and texts are translated again. With true, opens NewsSearchActivity,
     * and onActivityResult under NEWS_SEARCH then sets the final state from the result.
     */
    public void setNewsFragmentState(boolean state) {
        isNewsSearch = state;
        if (!state) {
            NewsFeedFragment newsFeedFragment = (NewsFeedFragment) getCurrentFragment();
            newsFeedFragment.setSearch(false);
            this.loadData();
            invalidateOptionsMenu();
            newsFeedFragment.updateTranslations(Support.getTextService(this));
        } else {
            Intent intent = new Intent(this, NewsSearchActivity.class);
            startActivityForResult(intent, NEWS_SEARCH);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the item first, so the home button opens or closes the drawer
        // before any menu id is checked.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.menu_edit:
                // Each menu item acts only when currentTag names the matching screen. A known id
                // still returns true when the tag does not match, so the item is consumed without
                // any action.
                if (this.currentTag.equals("interface.profile")) {
                    ((ProfileFragment) getCurrentFragment()).editProfile();
                }
                break;

            case R.id.menu_search: {
                if (this.currentTag.equals("interface.news")) {
                    setNewsFragmentState(!isNewsSearch);
                } else if (this.currentTag.equals("interface.newstheme")) {
                        NewsThematiqueDetailFragment themeFragment = (NewsThematiqueDetailFragment) getCurrentFragment();
                        // Same flow as setNewsFragmentState, but for the theme-news screen. The
                        // theme id goes with the search intent and the result comes back under
                        // NEWSTHEME_SEARCH.
                        isNewsSearch = !isNewsSearch;
                        if (!isNewsSearch) {
                            themeFragment.setSearch(false);
                            this.loadData();
                            invalidateOptionsMenu();
                            themeFragment.updateTranslations(Support.getTextService(this));
                        } else {
                            Intent intent = new Intent(this, NewsSearchActivity.class);
                            intent.putExtra("themeid", themeFragment.getThemeId());
                            startActivityForResult(intent, NEWSTHEME_SEARCH);
                        }
                }

                break;
            }

            case R.id.menu_voc_list: {
                if (this.currentTag.equals("interface.ma_liste_vocabulaire")) {
                    this.isLoadingData = false;
                    Intent intent = new Intent(this, QuizzSetupVocPerso.class);
                    startActivity(intent);
                }
                break;
            }

            case R.id.menu_fda:
                this.updateCommunities();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Opens the community editor only on the FDA submenu screen; its result is handled under
     * FDA_UPDATE_COMMUNITIES.
     */
    public void updateCommunities() {
        if (this.currentTag.equals("interface.sous_menu_fda")) {
            this.isLoadingData = false;
            Intent intent = new Intent(this, FDAUpdateCommunitiesActivity.class);
            startActivityForResult(intent, FDA_UPDATE_COMMUNITIES);
        }
    }


    /**
     * Steps back one level in this order: dismiss the dialog fragment, else pop the back stack
     * when it holds more than one entry, else return to the news feed, else leave news search,
     * else ask the user to confirm exiting the app. The pending-edits check of onBackPressed is
     * not repeated here.
     */
    public void forceBack() {
        if (getDialogFragment() != null) {
            getDialogFragment().dismiss();
            setDialogFragment(null);
        } else if (this.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            this.getSupportFragmentManager().popBackStack();
        } else {
            if (this.getCurrentFragment() == null ||
                    !NewsFeedFragment.class.isInstance(this.getCurrentFragment())) {
                actionMenuNews(null);
            } else {
                if (((NewsFeedFragment) this.getCurrentFragment()).isSearch) {
                    setNewsFragmentState(false);
                } else {
                    Support.getText(this, "interface.exit_7s", R.string.warning_leaving_app);
                    Support.getMessageService(this).showYesNoPopup(new TranslateText("interface.exit_7s", R.string.warning_leaving_app), this);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A profile screen holding unsent edits (a non-empty getDicToSend) asks whether to save
        // them first. alertQuestionRes then saves or calls forceBack.
        if(this.getCurrentFragment() != null &&
                ProfileFragment.class.isInstance(this.getCurrentFragment()) &&
                !((ProfileFragment)this.getCurrentFragment()).getDicToSend().isEmpty()) {
            this.showQuestionPopUpMain(new TranslateText("interface.profile_save_edit", R.string.are_you_sure));
        } else {
            this.forceBack();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For every request code except 1790, a granted first permission opens the gallery picker
        // with that same code. onActivityResult then receives the picked image under it, for
        // example FDA_IMAGE_MESSAGE (400).
        if (requestCode != 1790) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * Returns true only when the target accepted the load: the dialog fragment if one is set,
     * otherwise the current fragment. An empty container or a set swapload gives false.
     */
    @Override
    protected boolean loadData(DataProvider dataProvider, DataProviderCallback callback) {
        boolean success = true;

        if(this.getDialogFragment() != null) {
            if(this.getDialogFragment() == null ||
                    !this.getDialogFragment().loadData(dataProvider, callback)) {
                success = false;
            }
        } else {
            BaseFragment fragment = this.getCurrentFragment();
            if (fragment == null || (swapload == true) || !fragment.loadData(dataProvider, callback)) {
                success = false;
            }
        }

        return success;
    }

    /**
     * The dialog fragment gets the data alone; the main fragment also gets the request type taken
     * from the data, so one fragment can tell its several requests apart.
     */
    @Override
    protected void updateView(DataObject data) {
        if(this.getDialogFragment() != null) {
            this.getDialogFragment().setData(data);
        } else {
            BaseFragment fragment = this.getCurrentFragment();
            fragment.setData(data.getRequestType(), data);
        }
    }

    /**
     * Returns null when the container is empty. The cast assumes every fragment put in the
     * container is a BaseFragment.
     */
    private BaseFragment getCurrentFragment() {
        return (BaseFragment)
                this.getSupportFragmentManager().findFragmentById(R.id.main_drawer_container);
    }

    @Override
    public void finish() {
        // Stops OpenTok on every finish, including the finish-and-restart done for
        // RELOAD_TRANSLATE_ID.
        if(this.user.isAllowedToChat()) {
            this.application.stopOpenTok();
        }
        super.finish();
    }

    protected void sendOpenTokTimeRequest() {
        Support.getDataProvider(this).requestOpenTokTokenTime(this.openTokTokenTimeRequestCallback);
    }

    public BaseDialogFragment getDialogFragment() {
        return dialogFragment;
    }

    public void setDialogFragment(BaseDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    /**
     * Results arrive first for image picks, then vocabulary, profile, theme search, communities,
     * profile photos and news search. The image and vocabulary branches return, while the later
     * checks all run in turn.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Any result without a data intent is dropped here, so none of the branches below,
        // including the resultCode-based reload, run for it.
        if (imageReturnedIntent == null) {
            return;
        }
        if ((resultCode == RESULT_CANCELED) && (imageReturnedIntent != null) &&
                (imageReturnedIntent.getIntExtra("tammy", 0) == 1)) {
            swapload = true;
        }

        if (((requestCode == FDA_IMAGE_MESSAGE) || (requestCode == FDA_IMAGE_POSTMESSAGE_EXPERTS) ||
                (requestCode == FDA_IMAGE_POSTMESSAGE_COMMUNITY)) &&
                (resultCode == RESULT_OK) && (imageReturnedIntent != null)) {
            Uri selectedImage = imageReturnedIntent.getData();
            String[] proj = {MediaStore.Images.Media.DATA};
            // Resolves the picked content URI to a file path through the MediaStore DATA column.
            // If the query gives no cursor or reading it fails, img_path stays null and that null
            // is passed to getThumbnailBitmap.
            Cursor cursor = getContentResolver().query(selectedImage, proj, null, null, null);
            String img_path = null;
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    int column_index = cursor.getColumnIndex(proj[0]);
                    img_path = cursor.getString(column_index);
                } catch (Exception e) {
                    Log.e("onActivityResult", "image path");
                } finally {
                    cursor.close();
                }
            }
            FDAFragment fragment = (FDAFragment) getCurrentFragment();
            // Decodes the image at roughly a 300-pixel scale; the request code tells the FDA
            // fragment which of its three attachment slots to fill.
            fragment.setAttachImage(getThumbnailBitmap(img_path, 300), requestCode);
            // Clears the reload flag, because returning from the picker should not make the screen
            // reload its data.
            setReloadNeeded(false);
            return;

        }

        // Refreshes the vocabulary list only on RESULT_OK, and returns in every case so that no
        // later branch sees this request code.
        if (requestCode == VOC_PERSO_ADD) {
            VocListFragment vocListFragment = (VocListFragment) getCurrentFragment();
            if (resultCode == RESULT_OK) {
                vocListFragment.refreshList();
            }
            return;
        }

        if (requestCode == PROFILE_EDIT) {
            // The profile editor reports a language change through "isLanguageUpdated". When it is
            // set, all texts and the menu are rebuilt in the new language.
            if (imageReturnedIntent.getBooleanExtra("isLanguageUpdated", false)){
                updateTranslations(Support.getTextService(this));
                invalidateOptionsMenu();
            }
        }

        if (requestCode == NEWSTHEME_SEARCH) {
            invalidateOptionsMenu();
            NewsThematiqueDetailFragment newsFragment = (NewsThematiqueDetailFragment) getCurrentFragment();
            if (resultCode == RESULT_OK) {
                isNewsSearch = true;
                newsFragment.setSearch(true);
                newsFragment.setSearchCriteria(imageReturnedIntent.getStringArrayExtra("searchCriteria"));
                this.loadData();
            } else {
                isNewsSearch = false;
                newsFragment.setSearch(false);
            }
            newsFragment.updateTranslations(Support.getTextService(this));
        }
        if (requestCode == FDA_UPDATE_COMMUNITIES) {
            FDAFragment fdaFragment = (FDAFragment) getCurrentFragment();
            if (resultCode == RESULT_OK) {
                fdaFragment.refreshThreads();
            }
        }

        // Codes 990 to 993 are passed unchanged, with result code and data, to the profile
        // fragment, which assumes the profile screen is still current.
        if (requestCode == 990 || requestCode == 991
                || requestCode == 992 || requestCode == 993) {
            ProfileFragment profileFragment = (ProfileFragment) getCurrentFragment();
            profileFragment.dispatchResult(resultCode, requestCode, imageReturnedIntent);
        }
        if (requestCode == QUIZZ_REQUEST_CODE) {
            Log.e("onActivityResult", "TODO");
        } else if (requestCode == NEWS_SEARCH) {
            invalidateOptionsMenu();
            NewsFeedFragment newsFragment = (NewsFeedFragment) getCurrentFragment();
            if (resultCode == RESULT_OK) {
                isNewsSearch = true;
                newsFragment.setSearch(true);
                newsFragment.setSearchCriteria(imageReturnedIntent.getStringArrayExtra("searchCriteria"));
                this.loadData();
            } else {
                isNewsSearch = false;
                newsFragment.setSearch(false);
            }
            newsFragment.updateTranslations(Support.getTextService(this));
        } else if (requestCode!=951 && requestCode!=952 && resultCode!=CoursTelTeacherProfile.CANCEL_CRIT && resultCode!=RESULT_OK) switch (resultCode) {
            case RELOAD_TRANSLATE_ID:
                setReloadNeeded(true);
                // Restarts the activity with its own launch intent so every screen is rebuilt;
                // finish also stops OpenTok for chat users.
                finish();
                startActivity(getIntent());
                break;

            case RELOAD_REQUEST_ID:
                setReloadNeeded(true);
                break;

            default:
                break;
        }
    }


    /**
     * Decodes in two passes. The first reads only the dimensions. The second subsamples by the
     * longer side divided by thumbnailSize: a 1200x900 image with size 300 gives inSampleSize 4,
     * about 300x225. Images under 300 pixels give 0, which the decoder treats as 1 (full size).
     * Other ratios such as 1000/300 = 3 may be rounded down to a power of two by the decoder.
     */
    private Bitmap getThumbnailBitmap(String path, int thumbnailSize) {
        Bitmap bitmap;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);

        int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight
                : bounds.outWidth;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = originalSize / thumbnailSize;
        bitmap = BitmapFactory.decodeFile(path, opts);
        return bitmap;
    }

    protected void goToNewsThemeDetail(NewsTheme theme) {
        // Sets the menu state for the theme screen first. The theme title and id then go as
        // arguments to the new fragment.
        factorAction("interface.newstheme");
        Bundle bundle = new Bundle();
        bundle.putString("theme", theme.getTitle());
        bundle.putLong("themeid", theme.getThemeid());
        BaseFragment<DataObject> fragment = new NewsThematiqueDetailFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_drawer_container, fragment)
                .addToBackStack(null).commit();
        // Runs the commit at once so that getCurrentFragment, called from loadData, returns the
        // new fragment and not the one it replaced.
        getSupportFragmentManager().executePendingTransactions();
        this.loadData();
    }

    protected void goToTopicItem(ProfessionalItem item) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", item);
        BaseFragment<DataObject> fragment = new ProfessionalItemFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_drawer_container, fragment)
                .addToBackStack(null).commit();
        getSupportFragmentManager().executePendingTransactions();
        this.loadData();
    }

    protected void goToBusinessItem(ProfessionalItem item) {
        goToBusinessItem(item, null);
    }

    protected void goToBusinessFAEIItem(BsfaeiTopic bt) {
        // Passes a new bundle because goToBsfaeiDetail writes the topic into it and would fail on
        // null.
        goToBsfaeiDetail(bt, new Bundle());
    }

    protected void goToBusinessFAEIItem(BsfaeiTopic bt, Bundle bundle) {
        goToBsfaeiDetail(bt, bundle);
    }

    /**
     * Shows the given fragment, titles the screen, then updates the menu state for the given key.
     */
    public void actionCoach(BaseFragment mainFragment, String title, String key) {
        updateFragment(mainFragment);
        setTitle(title);
        factorAction(key);
    }

    /**
     * The caller's bundle is used as the argument bundle and gains a "topic" entry. This screen
     * and the pronunciation screens start no loadData here.
     */
    protected void goToBsfaeiDetail(BsfaeiTopic topic, Bundle bundle) {
        bundle.putParcelable("topic", topic);
        setTitle(topic.getTitle());
        BaseFragment<DataObject> fragment = new BsfaeiDetailFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_drawer_container, fragment)
                .addToBackStack(null).commit();
        getSupportFragmentManager().executePendingTransactions();
    }


    /**
     * Copies args into the fragment arguments. The keys "cat", "id" and "typeMedia" (any case)
     * must hold Long values and are stored with putLong; every other value must be a String. For
     * example {"cat": 5L, "title": "x"} gives putLong("cat", 5) and putString("title", "x"). A
     * value of another type throws ClassCastException.
     */
    protected void goToBusinessItem(ProfessionalItem item, HashMap<String, Object> args) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", item);
        if(args != null) {
            for (Map.Entry<String, Object> entry : args.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if(!key.equalsIgnoreCase("cat") &&
                        !key.equalsIgnoreCase("id") &&
                        !key.equalsIgnoreCase("typeMedia")) {
                    bundle.putString(key, (String)value);
                } else {
                    bundle.putLong(key, (Long)value);
                }
            }
        }
        BaseFragment<DataObject> fragment = new BusinessItemFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_drawer_container, fragment)
                .addToBackStack(null).commit();
        getSupportFragmentManager().executePendingTransactions();
        this.loadData();
    }

    protected void goToPrononciationItem(PrononciationTopic item) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("topic", item);
        BaseFragment<DataObject> fragment = new PronunciationDetailFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_drawer_container, fragment)
                .addToBackStack(null).commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Same screen as the one-argument overload, but it also passes the group and the start index
     * "idx" within it.
     */
    protected void goToPrononciationItem(PrononciationTopic topic, PrononciationGroup group, int idx) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("topic", topic);
        bundle.putParcelable("group", group);
        bundle.putInt("idx", idx);
        BaseFragment<DataObject> fragment = new PronunciationDetailFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_drawer_container, fragment)
                .addToBackStack(null).commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    protected void goToPrononciationGroup(PrononciationTopic item) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("topic", item);
        BaseFragment<DataObject> fragment = new PronunciationGroupFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_drawer_container, fragment)
                .addToBackStack(null).commit();
        getSupportFragmentManager().executePendingTransactions();
    }


    /**
     * The message of this confirmation is what alertQuestionRes compares to call the vocabulary
     * delete.
     */
    protected void askSure() {
        showQuestionPopUpMain(new TranslateText("interface.suppression_confirm", R.string.are_you_sure));
    }

    public void actionPopUpCoaching() {
        if (getCurrentFragment() instanceof CoachingFragment) {
            ((CoachingFragment) getCurrentFragment()).actionPopUpCoaching();
        }

    }

    /**
     * Tells popups apart by comparing the displayed message with the translated question texts, so
     * the texts used to build and to match a popup must be the same. The delete confirmation
     * assumes the vocabulary list is the current fragment.
     */
    @Override
    protected void alertQuestionRes(Dialog dialog, Boolean choice) {
        super.alertQuestionRes(dialog, choice);
        final String msg = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
        if (msg != null && !msg.equalsIgnoreCase("")) {
            if(msg.equalsIgnoreCase(Support.getText(this, "interface.suppression_confirm", R.string.are_you_sure)) && choice) {
                ((VocListFragment) getCurrentFragment()).actionDelete();

            }
            if(msg.equalsIgnoreCase(Support.getText(this, "interface.profile_save_edit", R.string.empty))) {
                if(choice) {
                    if(ProfileFragment.class.isInstance(this.getCurrentFragment())) {
                        ((ProfileFragment)this.getCurrentFragment()).prepareToSave();
                    }
                } else {
                    // Declining to save goes through forceBack, which does not look at pending
                    // edits, so the same prompt does not return.
                    this.forceBack();
                }
            }
        }
    }

    /**
     * Handles the three-way rating prompt, with keys prefixed by the account's subscription id so
     * each account keeps its own choice. 0 hides the prompt for good, 1 opens the store and hides
     * it for good, and any other answer resets the first-launch time. apply saves in the
     * background, while commit writes before returning.
     */
    protected void alertQuestionRes(Dialog d, int i){
        super.alertQuestionRes(d, i);
        final String mymsg = ((TextView)d.findViewById(R.id.message)).getText().toString();
        if(mymsg.equalsIgnoreCase(Support.getText(this, "interface.rate_app", R.string.rate_app))) {
            String abonnId = Support.getUserService(this).getUserAccount().getAbonnId();
            SharedPreferences.Editor edit = Utils.getSP().edit();
            if (i == 0) {
                edit.putBoolean(abonnId  +"dontshowagain", true);
                edit.apply();
            } else if (i == 1) {
                this.showInStore();
                edit.putBoolean(abonnId  +"dontshowagain", true);
                edit.commit();
            } else {
                edit.putLong(abonnId  +"date_firstlaunch", System.currentTimeMillis());
                edit.commit();
            }
        }
    }

    public void playsound() {
        if (getCurrentFragment() instanceof VocListFragment) {
            ((VocListFragment) getCurrentFragment()).playsound();
        }
    }

    /**
     * The View argument is not read; it only opens the chat screen and closes the drawer.
     */
    public void goToTchatTammy(View b){
        Intent intent = new Intent(this, TchatActivity.class);
        startActivity(intent);
        mDrawerLayout.closeDrawers();
    }

    public void askChatTammy() {
        TchatService tchatService = ((Application)getApplication()).getTchatService();
        // Without a chat service the request does nothing.
        if (tchatService != null) {
            tchatService.inviteCoachWithPopUp();
        }
    }

    public void actionPrivateLessonsWithParams(int value){
        // 0 opens lesson booking; any other value opens the list of booked lessons.
        if (value == 0){
            this.actionMenuBook(null);
        } else {
            this.actionMenuBooked();
        }
    }

    public void actionPopUpCoachingHasMessage(){
        // Closes any open popup before showing the messages screen, so no dialog stays over it.
        Support.getMessageService(this).hideAllDialogs();
        this.actionMenuMessages(null);
    }

    private void updateMenuNotifications(ResultData result) {
        try{
            JSONObject jsonResult = result.getResult();

            if(jsonResult != null) {
                // A missing "cptToSign" gives -1, so the badge reads "-1" but is hidden. For
                // example cptToSign 3 shows "3", and 0 or less hides the badge. Any exception
                // leaves the badge as it was.
                int cptAttendance = jsonResult.optInt("cptToSign", -1);
                TextView txtViewAttendance = (TextView) this.findViewById(R.id.pastille_attendances);
                if(txtViewAttendance != null) {
                    txtViewAttendance.setText(cptAttendance + "");
                    txtViewAttendance.setVisibility(cptAttendance > 0 ? View.VISIBLE : View.GONE);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Sets the button's drawable bounds to 61% of its natural size, for example 40x40 becomes
     * 24x24 (40 × 0.61 = 24.4, cast down). getDrawable returns the wrapped drawable, so the button
     * gets the resized original and not the ScaleDrawable wrapper.
     */
    private void scaleDrawableMenu(int buttonResId, int drawableResId) {
        Button button = (Button) this.findViewById(buttonResId);
        Drawable dr = getResources().getDrawable(drawableResId);
        float height = (float) (button.getHeight() * 0.61);
        dr.setBounds(0, 0, (int) (dr.getIntrinsicWidth() * 0.61), (int) (dr.getIntrinsicHeight() * 0.61));
        ScaleDrawable mScaleDrawable = new ScaleDrawable(dr, 0, height, height);
        Drawable drawableFinal = mScaleDrawable.getDrawable();
        button.setCompoundDrawables(drawableFinal, null, null, null);
    }

    /**
     * Disconnects the chat service before the session ends, and resets the "switch_subtitles"
     * preference to true for the next login.
     */
    public void logout() {
        TchatService service = this.application.getTchatService();
        if(service != null) {
            service.disconnect();
        }

        Utils.getSP().edit().putBoolean("switch_subtitles", true).apply();
        Support.getDataProvider(this).logout();
    }

    /**
     * Material ids taken by goToFragment.
     */
    public static final int MATERIAL_PRONONCIATION 	=22001;
    public static final int MATERIAL_GRAMMAR 	=22002;
    public static final int MATERIAL_NEWS 	=22003;
    public static final int MATERIAL_VOC_SPEC 	=22004;
    public static final int MATERIAL_VOCABULARY =22005;
    public static final int MATERIAL_BUSINESSSKILL =22006;
    /**
     * Only MATERIAL_PRONONCIATION opens a screen; every other id, and the bundle, are ignored.
     */
    public void goToFragment(int idType, Bundle bundle){
        if (idType==MATERIAL_PRONONCIATION)
            actionMenuPrononciation(null);
    }
}

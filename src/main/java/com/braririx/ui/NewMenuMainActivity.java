/*
 * Builds the main screen: a navigation drawer with four expandable sections (l1 to l4) whose
 * sub-items each swap a fragment into main_drawer_container. onCreate finds the drawer views and
 * fills them from the user account: avatar, translated labels and which items are visible. It then
 * always opens the news fragment. Tapping a section button expands it and uses ConstraintSet
 * changes to move the other section headers onto the outofscreen anchor; prev_menu_selected
 * records which section is open. Each menu action sets the toolbar title and passes a tag to
 * factorAction, which may update currentTag; onCreateOptionsMenu and onPrepareOptionsMenu read
 * that tag to choose and label the toolbar menu.
 */
package com.braririx.ui;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.widget.ImageViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.navigation.NavigationView;
import com.braririx.Application;
import com.braririx.NotImplementedException;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TranslateText;
import com.braririx.UserService;
import com.braririx.Utils;
import com.braririx.data.model.DataObject;
import com.braririx.debug.Log;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.individuallessons.IndividualLessonsMainFragment;
import com.braririx.ui.views.FontTextView;

/**
 * Serves two navigation paths. One is the hand-built drawer, driven by submenuClick and the
 * actionMenu* methods. The other is onDrawerItemSelected for DrawerFragment items. Both replace
 * the fragment in main_drawer_container and then call loadData.
 */
public class NewMenuMainActivity extends BaseActivity<DataObject> implements DrawerFragment.OnDrawerItemSelectedListener, Support.BackToDefaultActivityInterface {
    /**
     * Set once in onCreate and used by setupDrawer to reach the user service, so it must be
     * assigned before setupDrawer runs.
     */
    protected Application application;
    protected DrawerLayout mDrawerLayout;
    /**
     * Created in onCreate after setupDrawer; it is both the drawer listener and the source of the
     * open and close hooks below.
     */
    protected ActionBarDrawerToggle mDrawerToggle;
    /**
     * Loaded again on every setupDrawer call; updateAvatar and setMenuPermissions read it and do
     * not fetch it themselves.
     */
    protected UserService.UserAccount user;

    /**
     * Bundle key that onCreate reads to restore currentTag on a restored instance.
     */
    private static final String KEY_STRING_TAG = "tag";
    /**
     * Case-sensitive equals checks in onCreateOptionsMenu and onPrepareOptionsMenu compare this
     * tag, while factorAction compares it ignoring case. It must be non-null before the options
     * menu is built, which onCreate arranges by setting it before the first actionMenuNews call.
     */
    protected String currentTag;
    /**
     * Used both for the avatar placeholder and for the loaded avatar, so both crop the same way.
     */
    public ScalingUtils.ScaleType draweeScale = ScalingUtils.ScaleType.FOCUS_CROP;
    /**
     * Holds the view id of the currently expanded section button, or 0 when every section is
     * collapsed; menuOpen reads and writes it.
     */
    int prev_menu_selected = 0;
    /**
     * menuOpen ignores taps while this is true.
     */
    boolean animating = false;
    /**
     * Copied from the account in setMenuPermissions. actionMenuBook uses it to choose
     * CoursTelFragment over IndividualLessonsMainFragment, and it also affects which l2 items are
     * visible.
     */
    boolean switchCoursTel = true;
    /**
     * On the news screens onPrepareOptionsMenu uses this flag to pick the search item's title: the
     * reset-search text when true, the search text when false.
     */
    protected Boolean isNewsSearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSuppressExitOnError(true);
        setContentView(R.layout.activity_new_menu);

        // The application context must be a com.braririx.Application for this cast to
        // succeed.
        application = (Application) getApplication().getApplicationContext();
        // Registers this activity with the application object right after the cast.
        application.setFragmentActivity(this);

        mDrawerLayout = findViewById(R.id.main_drawer_layout);
        // Must be assigned before setupDrawer, because findInNav returns null while nav is null
        // and setupDrawer reads every drawer view through it.
        nav = (NavigationView) findViewById(R.id.nav_view);
        // Runs after application is set, because it reads the user account from the application's
        // user service.
        setupDrawer();

        // Set behavior of Navigation drawer
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.video_call_tap_to_show_more, R.string.video_call_tap_to_show_less) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Rebuilds the options menu through onCreateOptionsMenu so it matches the state of
                // the drawer and currentTag.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
                // Opening the drawer while a ProfileFragment is shown with a non-empty
                // getDicToSend() brings up a question popup. No popup appears on other fragments,
                // or when that value is empty.
                if(getCurrentFragment() != null &&
                        ProfileFragment.class.isInstance(getCurrentFragment())
                        && !((ProfileFragment) getCurrentFragment()).getDicToSend().isEmpty()){

                    TranslateText message = new TranslateText("interface.profile_save_edit", R.string.are_you_sure);
                    showQuestionPopUpMain(message);

                }

            }
        };

        // Without this registration the toggle would get no slide, open or close events, and the
        // overrides above would never run.
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must come before getSupportActionBar, which returns null until a toolbar has been
        // installed as the action bar.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Restores the last tag on a restored instance; on a fresh start the tag defaults to the
        // news tag so the first options menu is the news search menu.
        if (isLoadedFromSavedInstance()) {
            currentTag = savedInstanceState.getString(KEY_STRING_TAG);
        } else {
            currentTag ="interface.news";

        }

        // Runs on restore too, so the news fragment is always the first screen. For example, if
        // the restored tag is "interface.sous_menu_fda", factorAction's second branch changes it
        // to "interface.news".
        actionMenuNews(null);
    }

    /**
     * Returns the fragment in main_drawer_container, or null when none is attached. It casts to
     * BaseFragment, so every fragment placed there must extend it.
     */
    private BaseFragment getCurrentFragment() {
        FragmentManager fm = getSupportFragmentManager();
        BaseFragment currentFragment = (BaseFragment) fm.findFragmentById(R.id.main_drawer_container);
        return currentFragment;
    }

    /**
     * The order matters: user is loaded first because updateAvatar and setMenuPermissions read it.
     * Labels and margins are set before visibility, and the name line is filled last.
     */
    protected void setupDrawer(){
        user = application.getUserService().getUserAccount();
        updateAvatar();
       fixSubMenuMargeLeft();
        translate();
        setMenuPermissions();

        String firstName = user.getFirstName();
       // A first name of 10 characters or more is shown alone, capitalized. Anything shorter gets
       // the translated welcome prefix. For example, "abcdefghij" (10 chars) shows just
       // "Abcdefghij", while "abc" shows "<welcome> Abc".
       if(firstName != null && !firstName.isEmpty() && firstName.length() >= 10) {
           ((FontTextView) findInNav(R.id.name)).setText(String.format("%s", Utils.capitalize(firstName)));
       }else {
           ((FontTextView) findInNav(R.id.name)).setText(String.format("%s %s",
                   Support.getText(this, "interface.email_part1", R.string.welcome_label_title),
                   Utils.capitalize(firstName)));
       }

    }

    /**
     * Re-runs the whole drawer setup, including a fresh user fetch. Each call also registers
     * another one-shot layout listener through fixSubMenuMargeLeft.
     */
    public void updateMenu(){
        setupDrawer();
    }

    /**
     * Shows the account avatar in the drawer as a circle. An empty avatar string gives a null Uri,
     * so only the placeholder and rounding are applied. Nothing happens when the avatar view is
     * not found.
     */
    public void updateAvatar() {
        String stringUri = user.getAvatar();
        Uri uri = Utils.isEmpty(stringUri) ? null : Uri.parse(stringUri);

        SimpleDraweeView img = (SimpleDraweeView) findInNav(R.id.menu_avatar);
        if(img!=null) {
            GenericDraweeHierarchy hierarchy = img.getHierarchy();
            if (hierarchy != null) {
                hierarchy.setPlaceholderImage(Utils.d(this, R.drawable.ph_avatar), draweeScale);
                hierarchy.setActualImageScaleType(draweeScale);
                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setRoundAsCircle(true);
                hierarchy.setRoundingParams(roundingParams);
            }

            // Removes the image from Fresco's memory cache and from both disk caches before
            // loading. A new avatar saved under the same URI is then fetched again instead of
            // being served from cache.
            if (uri != null) {
                Fresco.getImagePipeline().evictFromMemoryCache(uri);
                Fresco.getImagePipelineFactory().getMainFileCache().remove(new SimpleCacheKey(uri.toString()));
                Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(new SimpleCacheKey(uri.toString()));
                img.setImageURI(uri);
            }
        }
    }



    /**
     * Icon taps are forwarded to the section's button, so tapping ic_lN behaves exactly like
     * tapping bt_lN; other ids are ignored.
     */
    public void menuClickIc(View view){
        switch (view.getId()){
            case R.id.ic_l1: menuOpen(findInNav(R.id.bt_l1)); break;
            case R.id.ic_l2: menuOpen(findInNav(R.id.bt_l2)); break;
            case R.id.ic_l3: menuOpen(findInNav(R.id.bt_l3)); break;
            case R.id.ic_l4: menuOpen(findInNav(R.id.bt_l4)); break;
        }
    }

    /**
     * Toggles one section at a time. With nothing open (0), tapping bt_l2 opens l2 and stores its
     * id. Tapping bt_l3 next closes l2, opens l3 and stores bt_l3. Tapping bt_l3 again closes it,
     * sets the state back to 0 and restores every header position.
     */
    public void menuOpen(View v) {
        if (animating)
            return;
        // Whatever was open is always collapsed first, even when it is the section being tapped
        // again.
        if (prev_menu_selected > 0)
            //close menu animation
            animationMenu((Button)findInNav(prev_menu_selected), 0);

        // When a different section is tapped it is expanded, and its title is passed to
        // updateConstraintMenu so only that section's header stays in place.
        if (prev_menu_selected != v.getId()) {
            //open another menu
            animationMenu((Button)v, 1);
            FontTextView title = getTitle((Button)v);
            ScrollView scrollView = getScrollview((Button)v);
            updateConstraintMenu(title, scrollView);
            prev_menu_selected = v.getId();
        } else {
            //close menu
            prev_menu_selected = 0;
            resetOpenedConstraints();
        }

    }

    /**
     * isOpen is 0 for collapse; any other value expands. It returns without any change if any of
     * the five related views is missing, for example when v is not one of bt_l1 to bt_l4.
     */
    private void animationMenu(Button v, int isOpen) {
        ImageView iconeIv = getIconeIv(v);
        ScrollView scrollView = getScrollview(v);
        ImageView leftArrow = getLeftArrow(v);
        ImageView rightArrow = getRightArrow(v);
        FontTextView title = getTitle(v);
        if(iconeIv == null || scrollView == null || leftArrow == null || rightArrow == null || title == null)
            return;

        // The colours swap between the two states: a collapsed section shows a white icon on dark
        // blue, and an expanded one shows a dark blue icon on white.
        iconeIv.setBackgroundColor(Utils.c(this, isOpen==0 ? R.color.DARK_BLUE : R.color.WHITE ));
        ImageViewCompat.setImageTintList(iconeIv, AppCompatResources.getColorStateList(this, isOpen==0 ? R.color.WHITE : R.color.DARK_BLUE));
        // The left arrow shows only while expanded and the right arrow only while collapsed.
        scrollView.setVisibility(isOpen==0 ? View.GONE : View.VISIBLE);
        leftArrow.setVisibility(isOpen==0 ? View.GONE : View.VISIBLE);
        rightArrow.setVisibility(isOpen==0 ? View.VISIBLE : View.GONE);
        // Traits are hidden on both collapse and expand; only resetOpenedConstraints makes them
        // visible again, once every section is closed.
        setTraitVisibility(View.GONE);

    }

    /**
     * Maps a section button (bt_l1 to bt_l4) to its icon. The scroll-view, arrow, title and trait
     * lookups below follow the same pattern, and each returns null for any other id.
     */
    private ImageView getIconeIv(Button v) {
        ImageView iconeIv;
        switch (v.getId()) {
            case R.id.bt_l1:
                iconeIv = findInNav(R.id.ic_l1);
                break;
            case R.id.bt_l2:
                iconeIv = findInNav(R.id.ic_l2);
                break;
            case R.id.bt_l3:
                iconeIv = findInNav(R.id.ic_l3);
                break;
            case R.id.bt_l4:
                iconeIv = findInNav(R.id.ic_l4);
                break;
            default:
                iconeIv = null;
        }
        return iconeIv;
    }

    /**
     * Returns the scroll view holding the section's sub-items, or null for ids outside bt_l1 to
     * bt_l4.
     */
    private ScrollView getScrollview(Button v) {
        ScrollView scrollView;
        switch (v.getId()) {
            case R.id.bt_l1:
                scrollView = findInNav(R.id.sv_l1);
                break;
            case R.id.bt_l2:
                scrollView = findInNav(R.id.sv_l2);
                break;
            case R.id.bt_l3:
                scrollView = findInNav(R.id.sv_l3);
                break;
            case R.id.bt_l4:
                scrollView = findInNav(R.id.sv_l4);
                break;
            default:
                scrollView = null;
        }
        return scrollView;
    }

    /**
     * Returns the arrow shown while the section is expanded, or null for an unknown button.
     */
    private ImageView getLeftArrow(Button v) {
        ImageView arrow;
        switch (v.getId()) {
            case R.id.bt_l1:
                arrow = findInNav(R.id.ic_arrow_left_l1);
                break;
            case R.id.bt_l2:
                arrow = findInNav(R.id.ic_arrow_left_l2);
                break;
            case R.id.bt_l3:
                arrow = findInNav(R.id.ic_arrow_left_l3);
                break;
            case R.id.bt_l4:
                arrow = findInNav(R.id.ic_arrow_left_l4);
                break;
            default:
                arrow = null;
        }
        return arrow;
    }

    /**
     * Returns the arrow shown while the section is collapsed, or null for an unknown button.
     */
    private ImageView getRightArrow(Button v) {
        ImageView arrow;
        switch (v.getId()) {
            case R.id.bt_l1:
                arrow = findInNav(R.id.ic_arrow_right_l1);
                break;
            case R.id.bt_l2:
                arrow = findInNav(R.id.ic_arrow_right_l2);
                break;
            case R.id.bt_l3:
                arrow = findInNav(R.id.ic_arrow_right_l3);
                break;
            case R.id.bt_l4:
                arrow = findInNav(R.id.ic_arrow_right_l4);
                break;
            default:
                arrow = null;
        }
        return arrow;
    }

    /**
     * Returns the section's header label. updateConstraintMenu compares its id to decide which
     * header stays in place.
     */
    private FontTextView getTitle(Button v) {
        FontTextView title;
        switch (v.getId()) {
            case R.id.bt_l1:
                title = findInNav(R.id.title_l1);
                break;
            case R.id.bt_l2:
                title = findInNav(R.id.title_l2);
                break;
            case R.id.bt_l3:
                title = findInNav(R.id.title_l3);
                break;
            case R.id.bt_l4:
                title = findInNav(R.id.title_l4);
                break;
            default:
                title = null;
        }
        return title;
    }

    /**
     * Returns the section's trait view, or null for an unknown button.
     */
    private View getTrait(Button v) {
        View trait;
        switch (v.getId()) {
            case R.id.bt_l1:
                trait = findInNav(R.id.trait_l1);
                break;
            case R.id.bt_l2:
                trait = findInNav(R.id.trait_l2);
                break;
            case R.id.bt_l3:
                trait = findInNav(R.id.trait_l3);
                break;
            case R.id.bt_l4:
                trait = findInNav(R.id.trait_l4);
                break;
            default:
                trait = null;
        }
        return trait;
    }

    /**
     * Pins each section's title and button to its own icon when the section is the selected one.
     * Otherwise their top and bottom go to the outofscreen anchor, which moves them away from
     * their rows. Every title's start is set _11sdp after its left arrow. Cloning first keeps all
     * other constraints of ct_menu as they are.
     */
    private void updateConstraintMenu(FontTextView title, ScrollView scrollView) {
        int startScrollMargin = getResources().getDimensionPixelSize(R.dimen._11sdp);
        boolean isOpen;

        // A null title, such as one from an unknown button, leaves the constraints unchanged.
        if(title == null)
            return;
        ConstraintLayout constraintMenu = findInNav(R.id.ct_menu);

        ConstraintSet set = new ConstraintSet();
        set.clone(constraintMenu);

        // For example, with title_l2 selected, isOpen is false here. The l1 title and button
        // therefore anchor to outofscreen, and only the l2 block keeps ic_l2.
        isOpen = title.getId() == R.id.title_l1;
        set.connect(R.id.title_l1, ConstraintSet.TOP, isOpen ? R.id.ic_l1 : R.id.outofscreen, ConstraintSet.TOP, 0);
        set.connect(R.id.title_l1, ConstraintSet.BOTTOM, isOpen ? R.id.ic_l1 : R.id.outofscreen, ConstraintSet.BOTTOM, 0);
        set.connect(R.id.bt_l1, ConstraintSet.TOP, isOpen ? R.id.ic_l1 : R.id.outofscreen, ConstraintSet.TOP, 0);
        set.connect(R.id.bt_l1, ConstraintSet.BOTTOM, isOpen ? R.id.ic_l1 : R.id.outofscreen, ConstraintSet.BOTTOM, 0);
        set.connect(R.id.title_l1, ConstraintSet.START, R.id.ic_arrow_left_l1, ConstraintSet.END, startScrollMargin);

        isOpen = title.getId() == R.id.title_l2;
        set.connect(R.id.title_l2, ConstraintSet.TOP, isOpen ? R.id.ic_l2 : R.id.outofscreen, ConstraintSet.TOP, 0);
        set.connect(R.id.title_l2, ConstraintSet.BOTTOM, isOpen ? R.id.ic_l2 : R.id.outofscreen, ConstraintSet.BOTTOM, 0);
        set.connect(R.id.bt_l2, ConstraintSet.TOP, isOpen ? R.id.ic_l2 : R.id.outofscreen, ConstraintSet.TOP, 0);
        set.connect(R.id.bt_l2, ConstraintSet.BOTTOM, isOpen ? R.id.ic_l2 : R.id.outofscreen, ConstraintSet.BOTTOM, 0);
        set.connect(R.id.title_l2, ConstraintSet.START, R.id.ic_arrow_left_l2, ConstraintSet.END, startScrollMargin);

        isOpen = title.getId() == R.id.title_l3;
        set.connect(R.id.title_l3, ConstraintSet.TOP, isOpen ? R.id.ic_l3 : R.id.outofscreen, ConstraintSet.TOP, 0);
        set.connect(R.id.title_l3, ConstraintSet.BOTTOM, isOpen ? R.id.ic_l3 : R.id.outofscreen, ConstraintSet.BOTTOM, 0);
        set.connect(R.id.bt_l3, ConstraintSet.TOP, isOpen ? R.id.ic_l3 : R.id.outofscreen, ConstraintSet.TOP, 0);
        set.connect(R.id.bt_l3, ConstraintSet.BOTTOM, isOpen ? R.id.ic_l3 : R.id.outofscreen, ConstraintSet.BOTTOM, 0);
        set.connect(R.id.title_l3, ConstraintSet.START, R.id.ic_arrow_left_l3, ConstraintSet.END, startScrollMargin);

        isOpen = title.getId() == R.id.title_l4;
        set.connect(R.id.title_l4, ConstraintSet.TOP, isOpen ? R.id.ic_l4 : R.id.outofscreen, ConstraintSet.TOP, 0);
        set.connect(R.id.title_l4, ConstraintSet.BOTTOM, isOpen ? R.id.ic_l4 : R.id.outofscreen, ConstraintSet.BOTTOM, 0);
        set.connect(R.id.bt_l4, ConstraintSet.TOP, isOpen ? R.id.ic_l4 : R.id.outofscreen, ConstraintSet.TOP, 0);
        set.connect(R.id.bt_l4, ConstraintSet.BOTTOM, isOpen ? R.id.ic_l4 : R.id.outofscreen, ConstraintSet.BOTTOM, 0);
        set.connect(R.id.title_l4, ConstraintSet.START, R.id.ic_arrow_left_l4, ConstraintSet.END, startScrollMargin);

        set.applyTo(constraintMenu);
    }

    /**
     * Undoes updateConstraintMenu: all four titles and buttons are anchored back to their own
     * icons, and the title start margin returns to 0.
     */
    private void resetOpenedConstraints() {
        ConstraintLayout constraintMenu = findInNav(R.id.ct_menu);

        ConstraintSet set = new ConstraintSet();
        set.clone(constraintMenu);

        set.connect(R.id.title_l1,ConstraintSet.TOP, R.id.ic_l1, ConstraintSet.TOP, 0);
        set.connect(R.id.title_l1, ConstraintSet.BOTTOM, R.id.ic_l1, ConstraintSet.BOTTOM, 0);
        set.connect(R.id.bt_l1,ConstraintSet.TOP, R.id.ic_l1, ConstraintSet.TOP, 0);
        set.connect(R.id.bt_l1, ConstraintSet.BOTTOM, R.id.ic_l1, ConstraintSet.BOTTOM, 0);
        set.connect(R.id.title_l1, ConstraintSet.START, R.id. ic_arrow_left_l1, ConstraintSet.END, 0);

        set.connect(R.id.title_l2,ConstraintSet.TOP, R.id.ic_l2, ConstraintSet.TOP, 0);
        set.connect(R.id.title_l2, ConstraintSet.BOTTOM, R.id.ic_l2, ConstraintSet.BOTTOM, 0);
        set.connect(R.id.bt_l2,ConstraintSet.TOP, R.id.ic_l2, ConstraintSet.TOP, 0);
        set.connect(R.id.bt_l2, ConstraintSet.BOTTOM, R.id.ic_l2, ConstraintSet.BOTTOM, 0);
        set.connect(R.id.title_l2, ConstraintSet.START, R.id. ic_arrow_left_l2, ConstraintSet.END, 0);

        set.connect(R.id.title_l3,ConstraintSet.TOP, R.id.ic_l3, ConstraintSet.TOP, 0);
        set.connect(R.id.title_l3, ConstraintSet.BOTTOM, R.id.ic_l3, ConstraintSet.BOTTOM, 0);
        set.connect(R.id.bt_l3,ConstraintSet.TOP, R.id.ic_l3, ConstraintSet.TOP, 0);
        set.connect(R.id.bt_l3, ConstraintSet.BOTTOM, R.id.ic_l3, ConstraintSet.BOTTOM, 0);
        set.connect(R.id.title_l3, ConstraintSet.START, R.id. ic_arrow_left_l3, ConstraintSet.END, 0);

        set.connect(R.id.title_l4,ConstraintSet.TOP, R.id.ic_l4, ConstraintSet.TOP, 0);
        set.connect(R.id.title_l4, ConstraintSet.BOTTOM, R.id.ic_l4, ConstraintSet.BOTTOM, 0);
        set.connect(R.id.bt_l4,ConstraintSet.TOP, R.id.ic_l4, ConstraintSet.TOP, 0);
        set.connect(R.id.bt_l4, ConstraintSet.BOTTOM, R.id.ic_l4, ConstraintSet.BOTTOM, 0);
        set.connect(R.id.title_l4, ConstraintSet.START, R.id. ic_arrow_left_l4, ConstraintSet.END, 0);

        set.applyTo(constraintMenu);

        // Runs only after every section is collapsed, so the traits show again in the default
        // layout.
        setTraitVisibility(View.VISIBLE);
    }

    /**
     * Takes a View visibility constant (VISIBLE or GONE) and applies it to all four trait views.
     */
    private void setTraitVisibility(int isVisible) {
        findInNav(R.id.trait_l1).setVisibility(isVisible);
        findInNav(R.id.trait_l2).setVisibility(isVisible);
        findInNav(R.id.trait_l3).setVisibility(isVisible);
        findInNav(R.id.trait_l4).setVisibility(isVisible);
    }

    /**
     * Every sub-item, plus the logout and top-profile buttons, is routed here by view id. ctProfil
     * and bt_menu_top_profile both open the profile. Unknown ids are only logged.
     */
    public void submenuClick(View v) {
        Log.e("debug", "--> "+v.getId());
        switch (v.getId()){
            case R.id.ctNews: actionMenuNews(v); break;
            case R.id.ctMVD: actionMenuMvd(v); break;
            case R.id.ctNewsThem: actionMenuNewsThematiques(v); break;
            case R.id.ctProSkills: actionMenuProSkills(v); break;
            case R.id.ctBusiness: actionMenuBusinessSkills(v); break;
            case R.id.ctVocabulary: actionMenuVocabulary(v); break;
            case R.id.ctVocaSpec: actionMenuVocSpec(v); break;
            case R.id.ctMyVoca: actionMenuMyVoca(v); break;
            case R.id.ctGram: actionMenuGram(v); break;
            case R.id.ctPrononciation: actionMenuPrononciation(v); break;
            case R.id.ctBook_lesson: actionMenuBook(v); break;
            case R.id.ctReport: actionMenuReport(v); break;
            case R.id.ctBooked: actionMenuBooked(v); break;
            case R.id.ctChat: actionMenuChat(v); break;
            case R.id.ctFDA: actionMenuFDA(v); break;
            case R.id.ctMessages: actionMenuMessages(v); break;
            case R.id.ctBadges: actionMenuBadges(v); break;
            case R.id.ctEvolution: actionMenuEvolution(v); break;
            case R.id.ctGoldenRules: actionMenuGoldenRules(v); break;
            case R.id.ctAttendances: actionMenuAttendances(v); break;
            case R.id.ctProfil: actionMenuProfil(v); break;

            case R.id.bt_logout: actionMenuLogout(v); break;
            case R.id.bt_menu_top_profile: actionMenuProfil(v); break;

            default:
                Log.e("DEBUG", "OOPS");
                break;
        }
    }

    /**
     * Indents every sub-item block by 4.4% of the screen width on the left, with _10sdp above and
     * below. It changes the existing LayoutParams object in place. The cast needs each block's
     * parent to be a RelativeLayout.
     */
    private void fixSubMenuMargeLeft() {
        int MARGE = Utils.percentWidthToPixels(this, 4.4);
        int[] itemsId = {
                R.id.decalNews, R.id.decalMVD, R.id.decalNewsThem, R.id.decalProSkills,
                R.id.decalBusiness, R.id.decalVocabulary, R.id.decalVocaSpec, R.id.decalMyVoca,
                R.id.decalGram, R.id.decalPrononciation,

                R.id.decalBook, R.id.decalBooked, R.id.decalReport, R.id.decalChat,

                R.id.decalFDA,

                R.id.decalMessages, R.id.decalEvolution, R.id.decalGolden, R.id.decalBadges, R.id.decalAttendances,
                R.id.decalProfil
        };

        for (int id : itemsId) {
            LinearLayout item = findInNav(id);
            if(item != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) item.getLayoutParams();
                lp.setMargins(MARGE, (int) getResources().getDimension(R.dimen._10sdp), 0, (int) getResources().getDimension(R.dimen._10sdp));
            }
        }

        // Row heights cannot be read before layout, since getHeight is 0 until then. The height of
        // ic_l1 is therefore applied after the first global layout pass.
        ImageView ivic1 = findInNav(R.id.ic_l1);
        ViewTreeObserver observer = ivic1.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so fixSub runs once per registration and not
                // on every later layout pass.
                ivic1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                fixSub(ivic1.getHeight());
            }
        });
    }

    /**
     * Gives every sub-item row the same height as the section icon, so sub-items line up with the
     * header rows. Ids not found in the drawer are skipped.
     */
    private void fixSub(int height){
        int[] itemsId = {
                R.id.ctNews, R.id.ctMVD, R.id.ctNewsThem, R.id.ctProSkills,
                R.id.ctBusiness, R.id.ctVocabulary, R.id.ctVocaSpec, R.id.ctMyVoca,
                R.id.ctGram, R.id.ctPrononciation,

                R.id.ctBook_lesson, R.id.ctBooked, R.id.ctReport, R.id.ctChat,

                R.id.ctFDA,

                R.id.ctMessages,

                R.id.ctEvolution, R.id.ctGoldenRules, R.id.ctBadges, R.id.ctAttendances,

                R.id.ctProfil
        };

        for (int id : itemsId) {
            RelativeLayout item = findInNav(id);
            if(item != null) {
                item.getLayoutParams().height = height;
            }
        }
    }

    /**
     * Each label gets text from Support.getText, which takes a translation key and a string
     * resource id.
     */
    private void translate() {
        ((FontTextView) findInNav(R.id.profile)).setText(Support.getText(this, "interface.profile", R.string.drawer_title_profile));
        ((FontTextView) findInNav(R.id.title_logout)).setText(Support.getText(this, "interface.deconnexion", R.string.drawer_title_logout));

        ((FontTextView) findInNav(R.id.title_l1)).setText(Support.getText(this, "interface.new_menu_self_learning", R.string.KEY_MENU_SELF_LEARNING));
        ((FontTextView) findInNav(R.id.title_l1_sub_news)).setText(Support.getText(this, "interface.news", R.string.drawer_title_news));
        ((FontTextView) findInNav(R.id.title_l1_sub_mvd)).setText(Support.getText(this, "interface.real_beginner", R.string.drawer_title_mvd));
        ((FontTextView) findInNav(R.id.title_l1_sub_news_them)).setText(Support.getText(this, "interface.tm_titre", R.string.drawer_title_news_theme));
        ((FontTextView) findInNav(R.id.title_l1_sub_pro_skills)).setText(Support.getText(this, "interface.Professional_Skills", R.string.professional_title));
        ((FontTextView) findInNav(R.id.title_l1_sub_business)).setText(Support.getText(this, "interface.Business_Skills", R.string.business_title));
        ((FontTextView) findInNav(R.id.title_l1_sub_vocabulary)).setText(Support.getText(this, "interface.vocabulary_title", R.string.vocabulary));
        ((FontTextView) findInNav(R.id.title_l1_sub_vocaspec)).setText(Support.getText(this, "interface.specialised_vocabulary", R.string.spec_voca_title));
        ((FontTextView) findInNav(R.id.title_l1_sub_my_voca)).setText(Support.getText(this, "interface.ma_liste_vocabulaire", R.string.voc_perso_title));
        ((FontTextView) findInNav(R.id.title_l1_sub_gram)).setText(Support.getText(this, "interface.grammar_title", R.string.drawer_title_grammar));
        ((FontTextView) findInNav(R.id.title_l1_sub_prononciation)).setText(Support.getText(this, "interface.recognition_title", R.string.KEY_PRONUNCIATION_TITLE));

        ((FontTextView) findInNav(R.id.title_l2)).setText(Support.getText(this, "interface.new_menu_live_communication", R.string.KEY_MENU_LIVE_COMMUNICATION));
        ((FontTextView) findInNav(R.id.title_l2_sub_book)).setText(Support.getText(this, "interface.mybooking_book", R.string.KEY_TITLE_MYBOOKINGS_BOOK));
        ((FontTextView) findInNav(R.id.title_l2_sub_booked)).setText(Support.getText(this, "interface.booked_lessons", R.string.individual_lessons_default_booked_lessons));
        ((FontTextView) findInNav(R.id.title_l2_sub_report)).setText(Support.getText(this, "interface.lesson_reports", R.string.individual_lessons_default_lesson_reports));
        ((FontTextView) findInNav(R.id.title_l2_sub_chat)).setText(Support.getText(this, "interface.tchat_coach", R.string.drawer_title_chat_tammy));

        ((FontTextView) findInNav(R.id.title_l3)).setText(Support.getText(this, "interface.new_menu_social_learning", R.string.KEY_MENU_SOCIAL_LEARNING));
        ((FontTextView) findInNav(R.id.title_l3_sub_fda)).setText(Support.getText(this, "interface.new_menu_sub_fda", R.string.KEY_MENU_SUB_FDA));

        ((FontTextView) findInNav(R.id.title_l4)).setText(Support.getText(this, "interface.new_menu_formation", R.string.KEY_MENU_SUB_FORMATION));
        ((FontTextView) findInNav(R.id.title_l4_sub_messages)).setText(Support.getText(this, "interface.new_menu_sub_my_messages", R.string.KEY_MENU_SUB_MY_MESSAGES));
        ((FontTextView) findInNav(R.id.title_l4_sub_badges)).setText(Support.getText(this, "interface.Mes_Badges", R.string.KEY_BADGES_TITLE));
        ((FontTextView) findInNav(R.id.title_l4_sub_evolution)).setText(Support.getText(this, "interface.progress", R.string.drawer_title_progress));
        ((FontTextView) findInNav(R.id.title_l4_sub_golden_rules)).setText(Support.getText(this, "interface.goldenrules_title", R.string.drawer_title_goldenrules));
        ((FontTextView) findInNav(R.id.title_l4_sub_attendances)).setText(Support.getText(this, "interface.attendances_title", R.string.KEY_ATTENDANCES_TITLE));
        ((FontTextView) findInNav(R.id.title_l4_sub_profil)).setText(Support.getText(this, "interface.new_menu_sub_profil", R.string.KEY_MENU_SUB_PROFIL));
    }

    /**
     * Reads the feature flags from the account and hides the drawer entries the user cannot use.
     * Sections l2 and l3 are hidden by hiding their icon, title, trait and button together. Those
     * four views are only ever hidden here, never made visible again.
     */
    private void setMenuPermissions() {
        boolean isPs = user.isPSAvailable();
        boolean isFDA = user.isFDAAvailable();
        boolean isMvD = user.isMVDAvailable();
        boolean isCourse = user.isAllowed();
        boolean isChat = user.isTammyAvailable();
        boolean isNewsTheme = user.isNewsThemeAvailable();
        boolean isAttendances = user.isAttendancesAvailable();
        switchCoursTel = user.isSwitchCoursTel();

        findInNav(R.id.ctProSkills).setVisibility(isPs ? View.VISIBLE : View.GONE);
        // Without the FDA flag the whole l3 section disappears, because l3 holds only the FDA
        // item.
        if(!isFDA){
            findInNav(R.id.ic_l3).setVisibility(View.GONE);
            findInNav(R.id.title_l3).setVisibility(View.GONE);
            findInNav(R.id.trait_l3).setVisibility(View.GONE);
            findInNav(R.id.bt_l3).setVisibility(View.GONE);
        }
        findInNav(R.id.ctMVD).setVisibility(isMvD ? View.VISIBLE : View.GONE);

        // The l2 section is hidden only when all three hold: no course access, switchCoursTel is
        // set, and no chat. Otherwise each item is set on its own. For example, isCourse true with
        // switchCoursTel false shows book and report but hides booked.
        if(!isCourse && switchCoursTel && !isChat){
            findInNav(R.id.ic_l2).setVisibility(View.GONE);
            findInNav(R.id.title_l2).setVisibility(View.GONE);
            findInNav(R.id.trait_l2).setVisibility(View.GONE);
            findInNav(R.id.bt_l2).setVisibility(View.GONE);
        }else {
            findInNav(R.id.ctBook_lesson).setVisibility(isCourse ? View.VISIBLE : View.GONE);
            findInNav(R.id.ctBooked).setVisibility(isCourse && switchCoursTel ? View.VISIBLE : View.GONE);
            findInNav(R.id.ctReport).setVisibility(isCourse ? View.VISIBLE : View.GONE);
            findInNav(R.id.ctChat).setVisibility(isChat ? View.VISIBLE : View.GONE);
        }

        findInNav(R.id.ctNewsThem).setVisibility(isNewsTheme ? View.VISIBLE : View.GONE);
        findInNav(R.id.ctAttendances).setVisibility(isAttendances ? View.VISIBLE : View.GONE);
        // Pronunciation shows only when user.isLE("ENG") is true.
        findInNav(R.id.ctPrononciation).setVisibility(user.isLE("ENG") ? View.VISIBLE : View.GONE);

        setupPastilles();
    }

    /**
     * Gives the attendances badge a red rounded background with a _9sdp corner radius, only when
     * attendances are available and the badge view exists.
     */
    private void setupPastilles() {
        if (user == null)
            return;

        if (user.isAttendancesAvailable()) {
            FontTextView tvPastille = findInNav(R.id.pastille_attendances);
            if (tvPastille != null) {
                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(getResources().getDimensionPixelSize(R.dimen._9sdp));
                shape.setColor(Utils.c(this,R.color.material_red));
                tvPastille.setBackgroundDrawable(shape);
            }
        }
    }



    /* ----------------------FRAGMENTS----------------------------------------- */
    protected  void updateFragment(BaseFragment currentFragment){
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.main_drawer_container, currentFragment, "mainactivity_fragment").commit();
        fm.executePendingTransactions();
        loadData();
    }

    /**
     * Only the first matching branch runs; it sets currentTag and rebuilds the options menu. With
     * current "interface.news" and tag "interface.progress", branch one sets it to
     * "interface.progress". A later "interface.badge" matches no branch, so currentTag stays
     * "interface.progress". While current is "interface.ma_liste_vocabulaire", any tag is
     * accepted.
     */
    protected void factorAction(String tag) {

        if(currentTag.equalsIgnoreCase("interface.news") &&  !tag.equalsIgnoreCase("interface.news") ) {
            currentTag = tag;
            invalidateOptionsMenu();
        }else
        if(currentTag.equalsIgnoreCase("interface.sous_menu_fda") &&  !tag.equalsIgnoreCase("interface.sous_menu_fda") ) {
            currentTag = tag;
            invalidateOptionsMenu();
        }else
        if(tag.equalsIgnoreCase("interface.newstheme")){
            currentTag = tag;
            invalidateOptionsMenu();
        }else
        if(tag.equalsIgnoreCase("interface.news")){
            currentTag = tag;
            invalidateOptionsMenu();
        }else
        if(tag.equalsIgnoreCase("interface.ma_liste_vocabulaire")){
            currentTag = tag;
            invalidateOptionsMenu();
        }else
        if(tag.equalsIgnoreCase("interface.ma_liste_vocabulaire")){
            currentTag = tag;
            invalidateOptionsMenu();
        }else
        if(currentTag.equalsIgnoreCase("interface.ma_liste_vocabulaire") ) {
            currentTag = tag;
            invalidateOptionsMenu();
        }else
        if(tag.equalsIgnoreCase("interface.sous_menu_fda")){
            currentTag = tag;
            invalidateOptionsMenu();
        }else
        if(tag.equalsIgnoreCase("interface.coaching")){
            currentTag = tag;
            invalidateOptionsMenu();
        }


    }

    /**
     * Writes the title to the activity and also directly to the toolbar view, when that view is
     * present.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));
        if(toolbar != null){
            toolbar.setTitle(title);
        }
    }

    /**
     * Each actionMenu* method follows the same steps: build a new fragment, swap it in, set the
     * title, pass the tag to factorAction and close the drawer. The View argument is unused, so
     * onCreate and backToDefaultFragment can pass null.
     */
    public void actionMenuNews(View v){
        BaseFragment currentFragment = new NewsFeedFragment();
        updateFragment(currentFragment);
        setTitle(Support.getText(this, "interface.news", R.string.drawer_title_news));
        factorAction("interface.news");
        mDrawerLayout.closeDrawers();
    }

    public void actionMenuMvd(View v){
        BaseFragment currentFragment = new ListMVDFragment();
        updateFragment(currentFragment);
        setTitle(Utils.capitalize(Support.getText(this, "interface.real_beginner", R.string.drawer_title_mvd)));
        factorAction("interface.real_beginner");
        mDrawerLayout.closeDrawers();
    }

    public void actionMenuNewsThematiques(View v){
        BaseFragment currentFragment = new NewsThematiquesFragment();
        updateFragment(currentFragment);
        setTitle(Support.getText(this, "interface.news", R.string.drawer_title_news));
        // This tag makes factorAction set currentTag, so the search menu appears once a
        // NewsThematiqueDetailFragment is current.
        factorAction("interface.newstheme");
        mDrawerLayout.closeDrawers();
    }

    public void actionMenuProSkills(View v){
        BaseFragment currentFragment = new ProfessionalFeedFragment();
        updateFragment(currentFragment);
        setTitle(Support.getText(this, "interface.Professional_Skills", R.string.professional_title));
        factorAction("interface.Professional_Skills");
        mDrawerLayout.closeDrawers();
    }

    public void actionMenuBusinessSkills(View v){
        BaseFragment currentFragment = new BsfaeiListFragment();
        updateFragment(currentFragment);
        setTitle(Support.getText(this, "interface.Business_Skills", R.string.business_title));
        factorAction("interface.Business_Skills");
        mDrawerLayout.closeDrawers();
    }

    public void actionMenuVocabulary(View v){
        BaseFragment currentFragment = new VocabularyFeedFragment();
        updateFragment(currentFragment);
        setTitle(Support.getText(this, "interface.vocabulary_title", R.string.vocabulary));
        factorAction("interface.atelier_vocabulaire");
        mDrawerLayout.closeDrawers();
    }

    public void actionMenuVocSpec(View v){
        BaseFragment currentFragment = new SpecializedVocabularyFragment();
        updateFragment(currentFragment);
        setTitle(Support.getText(this, "interface.vocabulary_title", R.string.vocabulary));
        factorAction("interface.vocabulary_title");
        mDrawerLayout.closeDrawers();
    }

    public void actionMenuMyVoca(View v){
        BaseFragment currentFragment = new VocListFragment();
        updateFragment(currentFragment);
        setTitle(Support.getText(this, "interface.vocabulary_title", R.string.vocabulary));
        // This tag is the one onCreateOptionsMenu checks to show the quiz menu item.
        factorAction("interface.ma_liste_vocabulaire");
        mDrawerLayout.closeDrawers();
    }

    public void actionMenuGram(View v){
        BaseFragment currentFragment = new GrammarMainLessonFragment();
        updateFragment(currentFragment);
        setTitle(Support.getText(this, "interface.grammar_title", R.string.drawer_title_grammar));
        factorAction("interface.atelier_grammaire");
        mDrawerLayout.closeDrawers();
    }

    public void actionMenuPrononciation(View v){
        BaseFragment currentFragment = new PronunciationListFragment();
        updateFragment(currentFragment);
        setTitle(Support.getText(this, "interface.recognition_title", R.string.KEY_PRONUNCIATION_TITLE));
        factorAction("interface.recognition_title");
        mDrawerLayout.closeDrawers();
    }

    /**
     * The fragment type depends on switchCoursTel, as last set by setMenuPermissions. It is
     * CoursTelFragment when true and IndividualLessonsMainFragment otherwise.
     */
    public void actionMenuBook(View v){
        BaseFragment currentFragment;
        if(switchCoursTel) {
            currentFragment = new CoursTelFragment();
        }else {
            currentFragment = new IndividualLessonsMainFragment();
        }
        updateFragment(currentFragment);
        setTitle(Support.getText(this, "interface.individual_lessons", R.string.drawer_title_individual_lessons));
        factorAction("interface.individual_lessons");
        mDrawerLayout.closeDrawers();
    }

    public void actionMenuBooked(View v){
        BaseFragment currentFragment = new LessonsFragment();
        updateFragment(currentFragment);
        setTitle(Support.getText(this, "interface.mybookings", R.string.drawer_title_mybookings));
        factorAction("interface.mybookings");
        mDrawerLayout.closeDrawers();
    }

    /**
     * Uses the same fragment class as the booked list. setToReport is called before the
     * transaction, so the fragment already has that setting when it is attached.
     */
    public void actionMenuReport(View v){
        LessonsFragment currentFragment = new LessonsFragment();
        currentFragment.setToReport();
        updateFragment(currentFragment);
        setTitle(Support.getText(this, "interface.mybookings", R.string.drawer_title_mybookings));
        factorAction("interface.mybookings");
        mDrawerLayout.closeDrawers();
    }

    /**
     * A no-argument variant with the same behaviour as actionMenuBooked(View), for callers that
     * have no view.
     */
    public void actionMenuBooked(){
        BaseFragment currentFragment = new LessonsFragment();
        updateFragment(currentFragment);
        setTitle(Support.getText(this, "interface.mybookings", R.string.drawer_title_mybookings));
        factorAction("interface.mybookings");
        mDrawerLayout.closeDrawers();
    }

    public void actionMenuChat(View v){
        BaseFragment currentFragment = new TchatIntroFragment();
        updateFragment(currentFragment);
        setTitle(Support.getText(this, "interface.tchat_coach", R.string.drawer_title_chat_tammy));
        factorAction("interface.tchat_coach");
        mDrawerLayout.closeDrawers();
    }

    public void actionMenuFDA(View v){
        BaseFragment currentFragment = new FDAFragment();
        updateFragment(currentFragment);
        setTitle(Support.getText(this, "interface.sous_menu_fda", R.string.drawer_title_fda));
        // The FDA tag always becomes current; onCreateOptionsMenu then inflates the fda menu.
        factorAction("interface.sous_menu_fda");
        mDrawerLayout.closeDrawers();
    }

    public void actionMenuMessages(View v){
        BaseFragment currentFragment = new CoachingFragment();
        updateFragment(currentFragment);
        setTitle(Support.getText(this, "interface.coaching_title", R.string.COACHING_TITLE));
        factorAction("interface.coaching");
        mDrawerLayout.closeDrawers();
    }

    public void actionMenuBadges(View v){
        BaseFragment currentFragment = new BadgesNewFragment();
        updateFragment(currentFragment);
        setTitle(Support.getText(this, "interface.Mes_Badges", R.string.KEY_BADGES_TITLE));
        factorAction("interface.badge");
        mDrawerLayout.closeDrawers();
    }

    public void actionMenuEvolution(View v){
        BaseFragment currentFragment = new ProgressFragment();
        updateFragment(currentFragment);
        setTitle(Support.getText(this, "interface.progress", R.string.drawer_title_progress));
        factorAction("interface.progress");
        mDrawerLayout.closeDrawers();
    }

    public void actionMenuGoldenRules(View v){
        BaseFragment currentFragment = new GoldenRulesFragment();
        updateFragment(currentFragment);
        setTitle(Support.getText(this, "interface.goldenrules_title", R.string.drawer_title_goldenrules));
        factorAction("interface.goldenrules_title");
        mDrawerLayout.closeDrawers();
    }

    public void actionMenuAttendances(View v){
        BaseFragment currentFragment = new AttendancesFragment();
        updateFragment(currentFragment);
        setTitle(Support.getText(this, "interface.attendances_title", R.string.KEY_ATTENDANCES_TITLE));
        factorAction("interface.attendances_title");
        mDrawerLayout.closeDrawers();
    }

    public void actionMenuProfil(View v) {
        BaseFragment currentFragment = new ProfileFragment();
        updateFragment(currentFragment);
        setTitle(Support.getText(this, "interface.profile", R.string.drawer_title_profile));
        factorAction("interface.profile");
        mDrawerLayout.closeDrawers();
    }

    /**
     * Shows a yes/no popup with the translated leaving-app warning and this activity as the second
     * argument, and closes the drawer. The fragment is left unchanged.
     */
    public void actionMenuLogout(View v){
        Support.getMessageService(this).showYesNoPopup(new TranslateText("interface.exit_7s", R.string.warning_leaving_app), this);
        mDrawerLayout.closeDrawers();
    }

    public void closeMenu(View v){
        mDrawerLayout.closeDrawers();
    }

    /* ----------------------FRAGMENTS----------------------------------------- */

    @Override
    public boolean onDrawerItemSelected(DrawerFragment.DrawerItem drawerItem) {
        String tag = drawerItem.getTag();
        if (tag.equals("interface.deconnexion")) {
            onBackPressed();
            return false;
        }

        BaseFragment currentFragment = null;

        // currentTag is set straight from the item, without factorAction, so the options menu
        // follows this tag on its next rebuild.
        currentTag = drawerItem.getTag();
        if (currentTag.equals("interface.news")) {
            currentFragment = new NewsFeedFragment();
        } else if (currentTag.equals("interface.profile")) {
            currentFragment = new ProfileFragment();
        } else if (currentTag.equals("interface.progress")) {
            currentFragment = new ProgressFragment();
        } else if (currentTag.equals("interface.individual_lessons")) {
            currentFragment = new IndividualLessonsMainFragment();
        } else if (currentTag.equals("interface.video_chat")) {
            // no fragment for video chat
        } else if (currentTag.equals("interface.atelier_grammaire")) {
            currentFragment = new GrammarMainLessonFragment();
        } else if (currentTag.equals("interface.atelier_vocabulaire")) {
            currentFragment = new VocabularyFeedFragment();
        } else if ( currentTag.equals("interface.Professional_Skills") ) {
            currentFragment = new ProfessionalFeedFragment();
        }else if ( currentTag.equals("interface.specialised_vocabulary") ) {
            currentFragment = new SpecializedVocabularyFragment();
        }else if ( currentTag.equals("interface.ma_liste_vocabulaire") ) {
            currentFragment = new VocListFragment();
        }  else if ( currentTag.equals("interface.Business_Skills") ) {
            currentFragment = new BusinessFeedFragment();
        }else if (currentTag.equals("interface.sous_menu_fda")) {
            currentFragment = new FDAFragment();
        } else {
            throw new NotImplementedException();
        }
        // Pending transactions are run before loadData, so the new fragment is attached when
        // loadData runs.
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.main_drawer_container, currentFragment).commit();
        fm.executePendingTransactions();

        loadData();

        // update title
        if (currentTag.equals("interface.ma_liste_vocabulaire")){
            setTitle(Support.getText(this, "interface.vocabulary", R.string.drawer_title_vocabulary));
        }else {
            setTitle(Support.getText(this, drawerItem.getTitleKey(), drawerItem.getDefaultTitleResource()));
        }

        return true;
    }


    /**
     * Support calls this to reset navigation; it shows the news fragment, the same screen opened
     * by onCreate.
     */
    @Override
    public void backToDefaultActivty() {
        backToDefaultFragment();
    }

    public void backToDefaultFragment() {
        actionMenuNews(null);
    }

    /**
     * Picks the menu resource from currentTag. News gets the search menu. "interface.newstheme"
     * gets it only while a NewsThematiqueDetailFragment is current. The vocabulary list gets the
     * quiz menu and FDA gets the fda menu. Each returns true so the menu is shown; other tags fall
     * through to the superclass.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (currentTag.equals("interface.news")){
            getMenuInflater().inflate(R.menu.news_search, menu);
            menu.findItem(R.id.menu_search).setTitle(Utils.capitalize(Support.getText(this, "interface.rechercher", R.string.menu_search)));
            return true;
        }
        if (NewsThematiqueDetailFragment.class.isInstance(getCurrentFragment()) && currentTag.equals("interface.newstheme")){
            getMenuInflater().inflate(R.menu.news_search, menu);
            menu.findItem(R.id.menu_search).setTitle(Utils.capitalize(Support.getText(this, "interface.rechercher", R.string.menu_search)));
            return true;
        }
        if (currentTag.equals("interface.ma_liste_vocabulaire")) {
            getMenuInflater().inflate(R.menu.voc_list, menu);
            menu.findItem(R.id.menu_voc_list).setTitle(Utils.capitalize(Support.getText(this, "interface.quiz", R.string.quiz)));
            return true;
        }
        if (currentTag.equals("interface.sous_menu_fda")) {
            getMenuInflater().inflate(R.menu.fda, menu);
            menu.findItem(R.id.menu_fda).setTitle(Utils.capitalize(Support.getText(this, "interface.actus_titre9", R.string.menu_modify)));
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Refreshes the titles of the item inflated by onCreateOptionsMenu each time the menu is
     * prepared. && binds tighter than ||, so the last branch means news, or newstheme while a
     * NewsThematiqueDetailFragment is current.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (currentTag.equals("interface.ma_liste_vocabulaire")) {
            menu.findItem(R.id.menu_voc_list).setTitle(Utils.capitalize(Support.getText(this, "interface.quiz", R.string.quiz)));
        }else if (currentTag.equals("interface.sous_menu_fda")) {
            menu.findItem(R.id.menu_fda).setTitle(Utils.capitalize(Support.getText(this, "interface.actus_titre9", R.string.menu_modify)));
        }else if (currentTag.equals("interface.news") || NewsThematiqueDetailFragment.class.isInstance(getCurrentFragment()) && currentTag.equals("interface.newstheme")) {
            // Lets the same search item switch between a reset label and a search label, depending
            // on isNewsSearch.
            if(isNewsSearch){
                menu.findItem(R.id.menu_search).setTitle(Utils.capitalize(Support.getText(this, "interface.news_reset_search", R.string.menu_all)));
            }else {
                menu.findItem(R.id.menu_search).setTitle(Utils.capitalize(Support.getText(this, "interface.rechercher", R.string.menu_search)));
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The drawer's NavigationView, set in onCreate; findInNav uses it for every drawer view
     * lookup.
     */
    NavigationView nav ;

    /**
     * The result type comes from the caller, so a lookup assigned to the wrong view type fails
     * with a ClassCastException there. It returns null when nav is not set or the id is not in the
     * drawer.
     */
    private <T extends View> T findInNav(int id) {
        if(nav != null){
            return nav.findViewById(id);
        }
        return null;
    }

    private void fixHeight() {

        // Throws if ct_menu's parent layout params are not LinearLayout.LayoutParams.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((ConstraintLayout)findInNav(R.id.ct_menu)).getLayoutParams();
        int statusBarHeight = getStatusBarHeight();

        // Stops the drawer's internal list from scrolling vertically.
        disableMenuScroll();

        double displayHeight = Utils.percentHeightToPixels(this, 100.0);
        double navHeight = nav.getHeight();

    }

    /**
     * Casts the NavigationView's first child to RecyclerView and gives it a layout manager whose
     * canScrollVertically is always false. This turns off vertical scrolling of that list. It does
     * nothing when nav is null.
     */
    private void disableMenuScroll() {
        if(nav != null) {
            RecyclerView recyclerView = (RecyclerView) nav.getChildAt(0);
            recyclerView.setLayoutManager(new LinearLayoutManager(this) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
        }
    }

    /**
     * Looks up the platform "status_bar_height" dimension by name and returns it in pixels. It
     * returns 0 when the identifier is not found, since getIdentifier returns 0 for a missing
     * resource.
     */
    private int getStatusBarHeight() {
        int result = 0;
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

}

/*
 * Shows one teacher at a time from a list passed in the intent, with a header (background, avatar,
 * flag, name, stars, note count) and two tabs that swap a profile fragment and a planning fragment
 * in the container. Arrows or a horizontal swipe change idxTeacher, and then fillProfile redraws
 * the header. It then either fetches the teacher's detail or pushes the teacher straight to the
 * shown fragment through dispatch. Date/slot criteria or an activity sheet from the intent appear
 * as a filter chip. With both criteria set, the book button pre-books and opens
 * CoursTelBookActivity, whose success is passed back as RESULT_OK.
 */
package com.braririx.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.DataError;
import com.braririx.data.model.ActivitySheet;
import com.braririx.data.model.Cours;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.Slot;
import com.braririx.data.model.Teacher;
import com.braririx.data.model.TeacherDetail;
import com.braririx.debug.Log;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.views.CachedImageView;
import com.braririx.ui.views.FontTextView;

import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;

public class CoursTelTeacherProfile extends BaseActivity<DataObject> implements View.OnClickListener {
    /**
     * Result code sent to the caller when the user drops a search criterion, either through back
     * after clearing the date/slot chip or by tapping the activity-sheet chip.
     */
    public static int CANCEL_CRIT = 999;
    SimpleDraweeView flag;
    SimpleDraweeView avatar;
    ImageView bg;
    FontTextView name;
    FontTextView nb;
    CachedImageView star1;
    CachedImageView star2;
    CachedImageView star3;
    CachedImageView star4;
    CachedImageView star5;
    /**
     * Scale type applied to both the placeholder and the loaded image of the avatar and flag
     * drawees.
     */
    public ScalingUtils.ScaleType draweeScale = ScalingUtils.ScaleType.FOCUS_CROP;
    private ActivitySheet activitySheet;
    /**
     * Date and slot criteria come from the intent. Booking only goes straight to pre-booking when
     * both are non-null; otherwise the book button opens the planning tab.
     */
    private Date critDate;
    private Slot critSlot;

    /**
     * Id of the tab view now shown, or -1 before the first tab is chosen. At -1 the underline
     * animation is skipped.
     */
    private int currentTab = -1;
    /**
     * Set once the date/slot chip is removed, so that back reports CANCEL_CRIT instead of a plain
     * cancel.
     */
    private boolean critCanceled = false;
    private FontTextView tabPlanning;
    private FontTextView tabProfile;
    private int idxTeacher;
    private Glist<Teacher> teachers;
    private RelativeLayout ctFlecheLeft;
    private RelativeLayout ctFlecheRight;
    private Button btBook;
    private LinearLayout filters;
    private FrameLayout container;

    /**
     * Detail request in flight, kept so that a new fetch can cancel it.
     */
    private Call currentReq;
    private LinearLayout loader;
    /**
     * Guards prebook against a second tap while a pre-booking request is running. Both callbacks
     * clear it.
     */
    private boolean locked = false;

    /**
     * When true, the activity opens on the planning tab with the book button hidden.
     */
    public boolean forcePlanning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity shows its own loader for pre-booking, so the base progress dialog is turned
        // off.
        this.setSuppressProgressDialog(true);
        setContentView(R.layout.activity_courstel_teacher_profile);

        setTitle(Support.getText(this, "interface.individual_lessons", R.string.drawer_title_individual_lessons));

        // The teachers list and idxTeacher are read without null checks, so the caller must put
        // both extras in the intent.
        this.teachers = (Glist<Teacher>) getIntent().getExtras().get("teachers");
        this.idxTeacher = (int) getIntent().getExtras().get("idxTeacher");
        this.forcePlanning = getIntent().getBooleanExtra("forcePlanning", false);
        // A missing or wrongly typed sheet falls back to null, and the rest of the screen treats
        // null as "no sheet filter".
        try {
            this.activitySheet = (ActivitySheet) getIntent().getExtras().get("activitySheet");
        } catch (Exception ignored) {
            this.activitySheet = null;
        }
        // Either criterion may stay null. The fields keep their defaults if the cast fails.
        try {
            this.critDate = (Date) getIntent().getExtras().get("critDate");
            this.critSlot = (Slot) getIntent().getExtras().get("critSlot");

        } catch (Exception ignored) {
        }

        // bindUI must run before the tabs are chosen, because actionClickTab uses btBook and the
        // tab views that it assigns.
        updateTranslations();
        bindUI();

        // The profile tab is always selected first, which sets currentTab. A forced planning start
        // then goes through the normal switch, including the underline animation.
        actionClickTab(findViewById(R.id.tabProfile));
        if (this.forcePlanning) {
            btBook.setVisibility(View.GONE);
            actionClickTab(findViewById(R.id.tabPlanning));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 952 is CoursTelTeachersActivity.BOOK_FROM_LIST. On a successful booking this screen also
        // finishes with RESULT_OK, so the success travels back up the stack.
        if (requestCode == 951 || requestCode == 952) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (critCanceled) {
            Intent data = new Intent();
            setResult(CoursTelTeacherProfile.CANCEL_CRIT, data);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Minimum horizontal travel, in pixels, between touch down and up before the gesture counts as
     * a swipe.
     */
    private static final int MIN_DISTANCE = 20;
    /**
     * x1 is taken on ACTION_DOWN and x2 on ACTION_UP. Only their difference matters.
     */
    float x1, x2;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                x2 = event.getX();
                // Example: down at 100 and up at 150 gives a deltaX of 50, which is more than 20.
                // Since x2 > x1 this acts like the left arrow and shows the previous teacher.
                float deltaX = x2 - x1;
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    swipe((x2 > x1) ? R.id.ctFlecheLeft : R.id.ctFlecheRight);
                }
                break;
        }
        // The event is always handed on to the base class, so a swipe does not consume it.
        return super.onTouchEvent(event);
    }

    /**
     * used to inject the translation
     */
    public void updateTranslations() {
        FontTextView tab1 = (FontTextView) findViewById(R.id.tabProfile);
        if (tab1 != null) {
            tab1.setText(Support.getText(this, "interface.cours_tel_profile", R.string.KEY_TITLE_COURSTEL_PROFILE));
        }

        FontTextView tab2 = (FontTextView) findViewById(R.id.tabPlanning);
        if (tab2 != null) {
            tab2.setText(Support.getText(this, "interface.cours_tel_planning", R.string.KEY_TITLE_COURSTEL_TAB_PLANING));
        }
    }

    /**
     * Returns the teacher at idxTeacher, or null when the list is missing or the index is out of
     * range.
     */
    public Teacher getCurrent() {
        if (this.teachers.getList() == null || this.idxTeacher < 0 || this.idxTeacher >= this.teachers.getList().size()) {
            return null;
        }
        return this.teachers.getList().get(this.idxTeacher);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ctFlecheLeft:
            case R.id.ctFlecheRight:
                swipe(view.getId());
                break;
            case R.id.tabProfile:
            case R.id.tabPlanning:
                actionClickTab(view);
                break;
            case R.id.btBook:
                // Without both criteria there is no slot to reserve, so the user is sent to the
                // planning tab to pick one.
                if (this.critSlot == null || this.critDate == null) {
                    actionClickTab(findViewById(R.id.tabPlanning));
                } else {
                    this.prebook(getCurrent());
                }
                break;
            case R.id.bt_back:
                onBackPressed();
                break;

        }
    }

    // paramètre de déplacement des tabs
    private float getDeltaAnimation2(int tabId) {
        // Horizontal offset of the tab underline: 0% of the screen width under the profile tab and
        // 35% under the planning tab.
        if (tabId == R.id.tabProfile) {
            return Utils.percentWidthToPixels(this, 0);
        } else {
            return Utils.percentWidthToPixels(this, 35);
        }
    }

    private void swipe(int direction) {
        // At either end of the list the swipe is ignored. With 3 teachers, idx 0 cannot go left
        // and idx 2 cannot go right.
        if (direction == R.id.ctFlecheLeft && this.idxTeacher <= 0) return;
        if (direction == R.id.ctFlecheRight && this.idxTeacher >= this.teachers.getList().size() - 1)
            return;

        // Left lowers the index by one and right raises it by one. fillProfile then redraws
        // everything for the new teacher.
        this.idxTeacher += (direction == R.id.ctFlecheLeft) ? -1 : 1;
        fillProfile();
    }

    private void actionClickTab(View v) {
        View trait = findViewById(R.id.trait);
        // Tapping the tab already shown does nothing, so the fragment is not recreated.
        if (currentTab != v.getId()) {
            BaseFragment newFragment = null;
            // On the first selection there is no previous tab to slide from, so the underline
            // stays at its layout position.
            if (currentTab != -1) {
                int[] location = new int[2];
                trait.getLocationOnScreen(location);

                float xFrom = getDeltaAnimation2(currentTab);
                float xTo = getDeltaAnimation2(v.getId());

                // Slides the underline from the old tab's offset to the new one over 600 ms. For
                // example, going from profile to planning moves it from 0 to 35% of the width.
                final TranslateAnimation animations = new TranslateAnimation(xFrom, xTo, 0, 0);
                animations.setDuration(600);
                // Keeps the underline at its end offset after the animation, since the view itself
                // is never moved.
                animations.setFillAfter(true);

                trait.startAnimation(animations);

            }

            // The book button belongs to the profile tab only.
            btBook.setVisibility((v.getId() == R.id.tabProfile) ? View.VISIBLE : View.GONE);

            if (v.getId() == R.id.tabProfile) {
                newFragment = new CoursTelTabProfileFragment();
            } else {
                newFragment = new CoursTelTabDateFragment();
            }
            // The planning fragment receives the sheet filter and whether the date/slot criteria
            // are active before it is attached.
            if (newFragment instanceof CoursTelTabDateFragment) {
                if (this.activitySheet != null) {
                    ((CoursTelTabDateFragment) newFragment).setASheet(this.activitySheet);
                }
                ((CoursTelTabDateFragment) newFragment).setAsCritDate((this.critDate != null && this.critSlot != null));
            }

            if (this.tabProfile != null)
                this.tabProfile.setTextColor(Utils.c(this, (v.getId() == R.id.tabProfile) ? R.color.DARK : R.color.MID_GREY));

            if (this.tabPlanning != null)
                this.tabPlanning.setTextColor(Utils.c(this, (v.getId() == R.id.tabPlanning) ? R.color.DARK : R.color.MID_GREY));

            // A new fragment instance replaces the old one each time, so fragment state does not
            // survive tab switches.
            setFragment(newFragment);

            // currentTab is updated only after the animation has read the old value through
            // getDeltaAnimation2.
            this.currentTab = v.getId();

            // Keeps the button above the fragment that was just placed in the container.
            btBook.bringToFront();
        }

    }

    /**
     * Replaces whatever is in the container. commit() schedules the change rather than running it
     * at once.
     */
    protected void setFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
    }

    private void bindUI() {
        findViewById(R.id.bt_back).setOnClickListener(this);

        this.ctFlecheLeft = (RelativeLayout) findViewById(R.id.ctFlecheLeft);
        this.ctFlecheLeft.setOnClickListener(this);
        this.ctFlecheRight = (RelativeLayout) findViewById(R.id.ctFlecheRight);
        this.ctFlecheRight.setOnClickListener(this);


        View roundLeft = findViewById(R.id.roundLeft);
        View roundRight = findViewById(R.id.roundRight);
        // Solid black gradient with a large corner radius, which draws the round backgrounds
        // behind the arrow buttons.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xff000000, 0xff000000});
        gd.setCornerRadius(200);
        roundLeft.setBackgroundDrawable(gd);
        roundLeft.setBackgroundDrawable(gd);
        roundRight.setBackgroundDrawable(gd);

        bg = (ImageView) findViewById(R.id.bg);
        avatar = (SimpleDraweeView) findViewById(R.id.avatar);
        flag = (SimpleDraweeView) findViewById(R.id.flag);
        name = (FontTextView) findViewById(R.id.firstname);
        star1 = (CachedImageView) findViewById(R.id.star1);
        star2 = (CachedImageView) findViewById(R.id.star2);
        star3 = (CachedImageView) findViewById(R.id.star3);
        star4 = (CachedImageView) findViewById(R.id.star4);
        star5 = (CachedImageView) findViewById(R.id.star5);
        nb = (FontTextView) findViewById(R.id.nb);

        this.tabProfile = (FontTextView) findViewById(R.id.tabProfile);
        if (this.tabProfile != null) {
            this.tabProfile.setOnClickListener(this);
        }

        this.tabPlanning = (FontTextView) findViewById(R.id.tabPlanning);
        if (this.tabPlanning != null) {
            this.tabPlanning.setOnClickListener(this);
        }

        this.btBook = (Button) findViewById(R.id.btBook);
        this.btBook.setText(Utils.firstUCase(Support.getText(this, "interface.cours_tel_book", R.string.KEY_TITLE_COURSTEL_BOOK)));
        this.btBook.setOnClickListener(this);


        this.filters = (LinearLayout) findViewById(R.id.filters);
        // At most one filter chip is shown. An activity sheet wins over date criteria.
        if (this.activitySheet != null) {
            ConstraintLayout filter = (ConstraintLayout) getLayoutInflater().inflate(R.layout.view_filter_activitysheet, this.filters, false);
            FontTextView lbl = (FontTextView) filter.findViewById(R.id.lbl);
            if (lbl != null) {
                lbl.setText(this.activitySheet.getTitle());
            }
            this.filters.addView(filter);
            filter.setOnClickListener(v -> this.actionGoBack());
        } else if (this.critDate != null) {
            ConstraintLayout filter = (ConstraintLayout) getLayoutInflater().inflate(R.layout.view_filter_date_slot, this.filters, false);
            FontTextView lbl = (FontTextView) filter.findViewById(R.id.lbl);
            if (lbl != null) {
                lbl.setText(Utils.stringFor(this, this.critDate, this.critSlot));
            }
            this.filters.addView(filter);
            filter.setOnClickListener(v -> this.actionGoBackCriteSlot());

        }

        // The header is filled as the last step of binding, once every header view has been found.
        fillProfile();
    }

    /**
     * Tapping the sheet chip closes this screen at once with CANCEL_CRIT and no extra data.
     */
    private void actionGoBack() {
        Intent data = new Intent();
        setResult(CoursTelTeacherProfile.CANCEL_CRIT, data);
        finish();
    }

    /**
     * Clears the date/slot criteria without leaving the screen. The user stays on the current
     * teacher, and back will report CANCEL_CRIT.
     */
    private void actionGoBackCriteSlot() {
        this.critCanceled = true;
        this.filters.removeAllViews();
        this.critDate = null;
        this.critSlot = null;

        // Only the planning fragment knows about criteria mode. Errors from the cast or a missing
        // fragment are logged and ignored.
        if (this.currentTab == R.id.tabPlanning) {
            try {
                ((CoursTelTabDateFragment) getCurrentFragment()).setAsCritDate(false);
            } catch (Exception e) {
                Log.e("alert", "erreur :" + e.getMessage());
            }
        }
    }

    /**
     * Rotates through 8 backgrounds by index. For example, idx 10 gives 10 % 8 = 2, which is
     * bg_prof_2.
     */
    private int getBgTeacherId() {
        switch (this.idxTeacher % 8) {
            case 0:
                return R.drawable.bg_prof_0;
            case 1:
                return R.drawable.bg_prof_1;
            case 2:
                return R.drawable.bg_prof_2;
            case 3:
                return R.drawable.bg_prof_3;
            case 4:
                return R.drawable.bg_prof_4;
            case 5:
                return R.drawable.bg_prof_5;
            case 6:
                return R.drawable.bg_prof_6;
            default:
            case 7:
                return R.drawable.bg_prof_7;

        }
    }

    /**
     * Redraws the header for getCurrent(). It then loads the teacher's detail from the server, or
     * hands the teacher already carrying detail straight to the shown fragment.
     */
    private void fillProfile() {
        Teacher teacher = this.getCurrent();
        if (teacher == null) { // ne devrait pas arriver
            this.finish();
            return;
        }

        // INVISIBLE rather than GONE keeps the header layout stable when an arrow is hidden at
        // either end of the list.
        if (this.ctFlecheLeft != null) {
            this.ctFlecheLeft.setVisibility((this.idxTeacher == 0) ? View.INVISIBLE : View.VISIBLE);
        }

        if (this.ctFlecheRight != null) {
            this.ctFlecheRight.setVisibility((this.idxTeacher == this.teachers.getList().size() - 1) ? View.INVISIBLE : View.VISIBLE);
        }

        // The background depends only on the index, not on the teacher.
        bg.setImageDrawable(Utils.d(this, this.getBgTeacherId()));
        if (this.avatar != null) {
            GenericDraweeHierarchy hierarchy = this.avatar.getHierarchy();
            if (hierarchy != null) {
                hierarchy.setPlaceholderImage(Utils.d(this, R.drawable.avatar), this.draweeScale);
                hierarchy.setActualImageScaleType(this.draweeScale);
            }
            // A new image is loaded only when the teacher has a URL. The placeholder set above
            // applies until it arrives.
            Uri uri = null;
            String url = teacher.getAvatar();
            if (url != null) {
                uri = Uri.parse(url);
            }
            if (uri != null) {
                this.avatar.setImageURI(uri);
            }
        }

        if (this.flag != null) {
            GenericDraweeHierarchy flagHierarchy = this.flag.getHierarchy();
            if (flagHierarchy != null) {
                flagHierarchy.setPlaceholderImage(Utils.d(this, R.drawable.flag), this.draweeScale);
                flagHierarchy.setActualImageScaleType(this.draweeScale);

                // A corner radius of 300 on the flag's rounding params.
                RoundingParams rounding = new RoundingParams();
                rounding.setCornersRadius(300);
                flagHierarchy.setRoundingParams(rounding);
            }

            Uri uri = null;
            String url = teacher.getFlag();
            if (url != null) {
                uri = Uri.parse(url);
            }
            if (uri != null) {
                this.flag.setImageURI(uri);
            }
        }

        name.setText(teacher.getFirstname());
        star1.setImageDrawable(Utils.d(this, getStarRes(teacher.getStars(), 1)));
        star2.setImageDrawable(Utils.d(this, getStarRes(teacher.getStars(), 2)));
        star3.setImageDrawable(Utils.d(this, getStarRes(teacher.getStars(), 3)));
        star4.setImageDrawable(Utils.d(this, getStarRes(teacher.getStars(), 4)));
        star5.setImageDrawable(Utils.d(this, getStarRes(teacher.getStars(), 5)));
        // %d needs an integer type from getNote. A value of 12 shows as "(12)".
        nb.setText(String.format("(%d)", teacher.getNote()));

        // Detail is fetched at most once per teacher object. After fillDetail, hasDetail lets
        // later visits skip the request.
        if (!this.getCurrent().hasDetail()) {
            this.fetchTeacherDetail();
        } else {
            this.dispatch();
        }
    }

    /**
     * Runs on the UI thread from the fetch callback. It stores the detail on whichever teacher is
     * current when the response arrives, then refreshes the fragment.
     */
    private void updateTeacher(TeacherDetail obj) {
        this.getCurrent().fillDetail(obj.get());
        this.dispatch();
    }

    /**
     * Sends the current teacher to the fragment in the container and asks it to resend its stat.
     * Any fragment that is not the profile fragment is cast to the planning fragment.
     */
    private void dispatch() {
        BaseFragment fragment = this.getCurrentFragment();
        if (fragment instanceof CoursTelTabProfileFragment) {
            ((CoursTelTabProfileFragment) fragment).updateUI(this.getCurrent());
            ((CoursTelTabProfileFragment) fragment).resendStat();
            btBook.bringToFront();
        } else {
            ((CoursTelTabDateFragment) fragment).updateUI(this.getCurrent());
            ((CoursTelTabDateFragment) fragment).resendStat();
        }
    }

    private BaseFragment getCurrentFragment() {
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Cancelling the earlier request means that after quick swipes only the latest teacher's
     * response reaches updateTeacher. Exceptions while building the request are swallowed.
     */
    private void fetchTeacherDetail() {
        try {
            if (this.currentReq != null) {
                this.currentReq.cancel();
            }
            final Activity sActivity = this;
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("idprof", this.getCurrent().getId());
            // The request goes to the cours_tel_teacher endpoint with idprof set to the current
            // teacher's id.
            this.currentReq = new SevenAPI((Application) getApplication(), "cours_tel_teacher", params, null, new CallbackInterface() {
                @Override
                public void onSuccess(DataObject obj) {
                    sActivity.runOnUiThread(() -> {
                        // The success callback may come from a background thread, so the UI update
                        // is posted to the main thread.
                        updateTeacher((TeacherDetail) obj);
                    });
                }

                @Override
                public void onFailure(DataError err) {
                    Utils.defaultErrorHandler(sActivity, err);
                }
            }).getReq();
        } catch (Exception e) {
        }
    }

    /**
     * Reserves the teacher's date and slot on the cours_tel_pre_booking endpoint. On success it
     * opens the booking screen with the returned lesson.
     */
    private void prebook(Teacher teacher) {
        try {
            // Repeat taps are dropped until a callback clears the lock.
            if (this.locked) return;
            this.locked = true;

            final Activity sActivity = this;
            HashMap<String, Object> params = new HashMap<String, Object>();
            // The date and slot are taken from the teacher object, not from critDate/critSlot.
            params.put("date", Utils.wsSlotsFor(teacher.getDate()));
            params.put("idprof", teacher.getId());
            params.put("slot", teacher.getSlot().getId());
            // Shows the loader while the request runs. Both callbacks hide it again.
            this.loaderVisibility(View.VISIBLE);
            new SevenAPI((Application) getApplication(), "cours_tel_pre_booking", params, null, new CallbackInterface() {
                @Override
                public void onSuccess(DataObject obj) {
                    CoursTelTeacherProfile.this.runOnUiThread(() -> {
                        CoursTelTeacherProfile.this.loaderVisibility(View.GONE);
                        // The lock is released before navigating, so the button works again when
                        // the user comes back.
                        locked = false;
                        goToBook((Cours) obj, teacher);
                    });
                }

                @Override
                public void onFailure(DataError err) {
                    try {
                        CoursTelTeacherProfile.this.runOnUiThread(() -> {
                            // On failure the lock is released first, so the user can retry after
                            // the error is handled.
                            locked = false;
                            CoursTelTeacherProfile.this.loaderVisibility(View.GONE);
                            Utils.defaultErrorHandler(sActivity, err);
                        });
                    } catch (Exception e) {
                    }
                }
            }).getReq();
        } catch (Exception e) {
        }
    }

    /**
     * Passes the teacher, the returned lesson id and the active criteria to the booking screen.
     * The result arrives in onActivityResult.
     */
    private void goToBook(Cours cours, Teacher teacher) {
        Intent intent = new Intent(this, CoursTelBookActivity.class);
        intent.putExtra("teacher", teacher);
        intent.putExtra("idCours", cours.getIdCours());
        // The criteria are passed even when they are null, so the booking screen sees the same
        // filter state as this one.
        intent.putExtra("critDate", this.critDate);
        intent.putExtra("critSlot", this.critSlot);
        if (this.activitySheet != null) {
            intent.putExtra("activitySheet", this.activitySheet);
        }
        startActivityForResult(intent, CoursTelBookActivity.BOOK);
    }

    /**
     * Looks for the loader inside the given view and starts it hidden.
     */
    private void setupLoader(View view) {
        this.loader = (LinearLayout) view.findViewById(R.id.loader);
        if (this.loader != null) {
            this.loader.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the loader and its spinner together on the UI thread. This is safe to call
     * from callbacks on any thread.
     */
    private void loaderVisibility(int visibility) {
        try {
            if (this.loader != null) {
                runOnUiThread(() -> {
                    ProgressBar spinner = (ProgressBar) this.loader.findViewById(R.id.view_spinner);
                    if (spinner != null) {
                        spinner.setVisibility(visibility);
                    }
                    this.loader.setVisibility(visibility);
                });
            }
        } catch (Exception e) {
        }
    }

    // star drawable for the given position, with quarter steps below the rating
    private int getStarRes(double stars, int position) {
        // A full star is used when the rating reaches this position. For stars = 3.5, positions 1
        // to 3 are full.
        if (stars >= position) {
            return R.drawable.star1;
        }
        // For stars = 3.5 and position 4, diff is 0.5, which gives starsd. Position 5 gives 1.5
        // and falls through to the empty star.
        double diff = position - stars;
        if (diff == 0.75) {
            return R.drawable.starsq;
        }
        if (diff == 0.5) {
            return R.drawable.starsd;
        }
        if (diff == 0.25) {
            return R.drawable.starstq;
        }
        return R.drawable.star0;
    }
}

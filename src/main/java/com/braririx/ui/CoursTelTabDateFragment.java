/*
 * Shows the remaining days of a month as a horizontal strip of day buttons above a grid of time
 * slots, loads each day's slot availability from the server, and starts booking when an available
 * slot is tapped. The fields current (first date shown) and deltaDay (offset of the selected day
 * from current) give the date that every request and booking uses. Creating the view must build
 * the slot grid before the calendar, because building the calendar selects the first day, which
 * fetches availability and finds slot views by id. Tapping a slot opens a teacher list when no
 * teacher is set. Otherwise it pre-books with the teacher, sometimes after a warning dialog, and
 * then opens the booking screen. An OK result from either screen finishes the host activity.
 */
package com.braririx.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TranslateText;
import com.braririx.UserService;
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
import com.braririx.debug.Log;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.dialog.PopUpDialog;
import com.braririx.ui.support.CustomTypefaceSpan;
import com.braririx.ui.views.FontButton;
import com.braririx.ui.views.FontTextView;
import com.braririx.ui.views.ScrollViewHorizontalExt;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;

public class CoursTelTabDateFragment extends BaseFragment<DataObject> implements
        OnClickListener {

    /**
     * The day button now highlighted; clickBtDay compares against it so that a second tap on the
     * same day neither restyles nor refetches.
     */
    private Button prevBtSel;
    private Button btDayRight;    // button day right
    private Button btDayLeft;
    private ImageView ivDayRight;    // image view arrow day right
    private ImageView ivDayLeft;
    /**
     * Pixel width given to every day button in fillScrollView; slideDay and the scroll listener
     * measure distances in multiples of it.
     */
    private float widthBtDay;
    private FontTextView lblMonth; // month year
    private LinearLayout svContent;
    private ScrollViewHorizontalExt svDays; // scroll horizontal days
    private LinearLayout container; // container
    private Call currentReq; // current request
    private Glist<Slot> list;
    /**
     * First date of the visible day strip; each day button's tag and deltaDay are day offsets from
     * this date, turned into real dates by dateWithDelta.
     */
    private Date current; // date courant
    /**
     * Set once when the view is created; setCurrentDate compares against it to block months
     * earlier than this one in the same year.
     */
    private Date today; // today's date
    /**
     * Offset in days from current of the selected day; stays -1 until the first day button is
     * selected, which fillScrollView does at once for offset 0.
     */
    private int deltaDay = -1;

    private ActivitySheet activitySheet;
    private RelativeLayout loader;
    private Teacher teacher;
    private ImageView month_arrow_left;

    private ViewTreeObserver.OnScrollChangedListener listenerScroll;
    /**
     * When true, actionBook asks for confirmation before pre-booking a slot or date that differs
     * from the teacher's own.
     */
    private boolean asCritDate = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // today and current start as the same instant; a teacher supplied by a
        // CoursTelTeacherProfile host replaces current with that teacher's date.
        View v = inflater.inflate(R.layout.fragment_courstel_tab_date, container,
                false);
        today = current = new Date();

        FragmentActivity activity = this.getActivity();
        if (activity instanceof CoursTelTeacherProfile) {
            Teacher teach = ((CoursTelTeacherProfile) activity).getCurrent();
            if (teach != null) {
                this.teacher = teach;
                this.current = teach.getDate();
            }

        }
        widthBtDay = Utils.percentWidthToPixels(getActivity(), 21.3);

        // Order matters: the views must be bound before initSlots fills container, and the slot
        // views must exist before initCalendar, whose first day selection calls fetchSlots and
        // looks up slot text views by id.
        bindUI(v);
        initSlots();
        initCalendar();
        return v;
    }

    /**
     * Kept only so goToBook can forward it to the booking screen when non-null.
     */
    public void setASheet(ActivitySheet widthActivitySheet) {
        this.activitySheet = widthActivitySheet;

    }

    /**
     * The Boolean is unboxed on assignment, so passing null throws a NullPointerException.
     */
    public void setAsCritDate(Boolean critDate) {
        this.asCritDate = critDate;
    }

    /**
     * Day and month buttons are optional in the layout, so each one gets this fragment as click
     * listener only if it was found.
     */
    private void bindUI(View v) {
        container = (LinearLayout) v.findViewById(R.id.container);
        lblMonth = (FontTextView) v.findViewById(R.id.lblMonth);

        setClickListener((Button) v.findViewById(R.id.btMonthLeft));
        setClickListener((Button) v.findViewById(R.id.btMonthRight));
        svDays = (ScrollViewHorizontalExt) v.findViewById(R.id.svDays);
        svContent = (LinearLayout) v.findViewById(R.id.svContent);

        btDayRight = (Button) v.findViewById(R.id.btDayRight);
        if (btDayRight != null)
            btDayRight.setOnClickListener(this);
        btDayLeft = (Button) v.findViewById(R.id.btDayLeft);
        if (btDayLeft != null)
            btDayLeft.setOnClickListener(this);
        ivDayLeft = (ImageView) v.findViewById(R.id.day_arrow_left);
        ivDayRight = (ImageView) v.findViewById(R.id.day_arrow_right);
        month_arrow_left = (ImageView) v.findViewById(R.id.month_arrow_left);

        setupLoader(v);
    }

    private void setClickListener(Button v) {
        if (v != null)
            v.setOnClickListener(this);
    }

    /**
     * Picks the left month arrow image by comparing only the month fields of current and today,
     * writes the month name and year label, then rebuilds the day strip.
     */
    private void initCalendar() {

        DateFormat formatMonth = new DateFormat();

        Date current1 = dateWithDelta(0);

        if (current1.getMonth() > today.getMonth()) {
            month_arrow_left
                    .setImageDrawable(Utils.d(getActivity(), R.drawable.triangleleft));
        } else {
            month_arrow_left.setImageDrawable(Utils.d(getActivity(),
                    R.drawable.triangle_grey));
        }

        Calendar c = Calendar.getInstance();
        c.setTime(current1);
        // Uses the locale from Utils.forceLocale, so %tB gives that locale's full month name and
        // %tY the four-digit year.
        lblMonth.setText(String.format(Utils.forceLocale(),"%1$tB %1$tY", c));

        fillScrollView();
    }

    /**
     * Day labels have the form weekday, newline, day number; only the part before the first
     * newline gets the semibold font from assets. A string with no newline, or one that starts
     * with it, is set without a span.
     */
    private void setDayText(String s, Button b) {
        if (b != null && s != "") {
            SpannableString styledStringMarked = new SpannableString(s);
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/MyriadPro-Semibold.otf");
            int start = s.indexOf("\n");
            if (start > 0) {
                styledStringMarked.setSpan(new CustomTypefaceSpan(font), 0, start,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            b.setText(styledStringMarked);

        }
    }

    /**
     * Builds the slot grid from the list that Utils.slots makes for the signed-in account. If the
     * account lookup throws, the exception is ignored and null is passed instead.
     */
    private void initSlots() {
        container.removeAllViews();
        UserService.UserAccount currentUser = null;
        try {
            Application application = ((Application) this.getActivity()
                    .getApplication().getApplicationContext());
            UserService userService = application.getUserService();
            currentUser = userService.getUserAccount();
        } catch (Exception e) {

        }
        int index = 0;
        list = Utils.slots(currentUser);
        for (Slot slot : list.getList()) {
            // a new row every 3 slots
            if (index % 3 == 0) {
                LinearLayout linearLayout = new LinearLayout(this.getActivity());
                LinearLayout.LayoutParams paramsWrap = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                // A weight sum of 3 makes each row split its width among three slot cells.
                linearLayout.setWeightSum(3.0f);
                linearLayout.setLayoutParams(paramsWrap);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                container.addView(linearLayout);

            }
            LinearLayout linearLayout = (LinearLayout) container
                    .getChildAt(container.getChildCount() - 1);
            ConstraintLayout view = (ConstraintLayout) getLayoutInflater()
                    .inflate(R.layout.view_slot, linearLayout, false);
            FontTextView tv = (FontTextView) view.findViewById(R.id.lblSlot);
            // updateAvailabilitiesFor finds this text view again by the same rule, so slot id 3
            // gives view id 36000.
            int id = slot.getId() * 12000;
            tv.setId(id);
            GradientDrawable gradient = new GradientDrawable();
            gradient.setColor(Utils.c(getActivity(), R.color.slot_bg));
            gradient.setCornerRadius(20);
            tv.setBackground(gradient);

            if (tv != null)
                tv.setText(slot.getLabel());

            // Every slot in a row writes the row id again, so the row keeps the value from its
            // last slot, for example 3 × 11000 + 100 = 33100.
            linearLayout.setId(slot.getId() * 11000 + 100);
            linearLayout.addView(view);
            index++;

        }


    }


    /**
     * Maps an availability code to a pair of ARGB colours: one pair for 0, one for 1, and a third
     * for any other value.
     */
    private int[] getColorRoundSwitch(int availibility) {
        int[] vals = new int[2];
        switch (availibility) {
            case 0:
                vals[0] = 0xfffafafa;
                vals[1] = 0xffa0a09f;
                break;
            case 1:
                vals[0] = 0xffff7d14;
                vals[1] = 0xffff7d14;
                break;
            default:
                vals[0] = 0xff9bd83d;
                vals[1] = 0xff6fae3c;
                break;
        }

        return vals;
    }

    @Override
    public void onClick(View v) {
        // The day arrow cases fall through into default, which only breaks, so slideDay runs once.
        switch (v.getId()) {
            case R.id.btMonthLeft:
                addMonth(-1);
                break;
            case R.id.btMonthRight:
                addMonth(1);
                break;
            case R.id.btDayLeft:
            case R.id.btDayRight:
                slideDay(v);
            default:
                break;
        }

    }

    /**
     * Scrolls the day strip by three button widths, left or right according to which arrow was
     * pressed; smoothScrollTo keeps the position inside the scroll view's range.
     */
    private void slideDay(View v) {
        if (svDays != null) {
            float nbPix = (v.getId() == R.id.btDayLeft ? -3 : 3) * widthBtDay;
            svDays.smoothScrollTo(svDays.getScrollX() + (int) nbPix, 0);
        }
    }

    /**
     * Restyles every slot view named in vals and sets its tap behaviour. Nonzero availability
     * gives the GREEN background with white text, and zero gives the default background with the
     * slot label colour. Only availability 2 becomes tappable; any other value removes an earlier
     * tap listener. A null list or null inner list changes nothing.
     */
    public void updateAvailabilitiesFor(final Glist<Slot> vals) {

        if (vals == null || vals.getList() == null) {
            return;
        }
        for (final Slot slot : vals.getList()) {
            // get view for slot Id
            long id = slot.getId();
            GradientDrawable gradient = new GradientDrawable();
            gradient.setColor(Utils.c(getActivity(), R.color.GREEN));
            gradient.setCornerRadius(20);
            // Relies on initSlots having created a view with id slotId × 12000 for every id the
            // server returns.
            FontTextView tv = (FontTextView) container
                    .findViewById((int) (id * 12000));
            if (slot.getAvailability() != 0) {
                tv.setBackgroundDrawable(gradient);

            } else {
                GradientDrawable gradientDef = new GradientDrawable();
                gradientDef.setColor(Utils.c(getActivity(), R.color.slot_bg));
                gradientDef.setCornerRadius(20);
                tv.setBackgroundDrawable(gradientDef);
            }

            tv.setTextColor(Utils.c(getContext(), slot.getAvailability() == 0 ? R.color.slot_lbl : R.color.white));
            if (tv != null) {
                if (slot.getAvailability() == 2) {
                    tv.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The tap passes the matching slot from the local list, so booking
                            // uses that entry's data rather than the server copy when both exist.
                            actionBook(findSlot(slot));
                        }

                    });
                } else {
                    tv.setOnClickListener(null);


                }
            }
        }
    }


    /**
     * Linear search of the grid's slot list by id; when the list is null or has no match, the
     * given slot is returned unchanged.
     */
    private Slot findSlot(Slot slot) {
        if (list == null) {
            return slot;
        }
        for (Slot item : list.getList()) {
            if (item.getId() == slot.getId()) {
                return item;
            }
        }

        return slot;
    }


    /**
     * Refetches availability for the selected day with the new teacher, whose id is then sent with
     * the request.
     */
    public void updateUI(Teacher current) {
        this.teacher = current;
        fetchSlots();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 951 is the request code used by goToBook and 952 the one used by actionBook; an OK
        // result from either passes OK up and closes the host activity.
        if ((requestCode == 951 || requestCode == 952)
                && resultCode == Activity.RESULT_OK && getActivity() != null) {
            Intent retIntent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, retIntent);
            getActivity().finish();
        }
    }

    /**
     * Without a teacher, the chosen slot and selected date go to the teacher list. With a teacher,
     * the slot must have a start time. The warning dialog appears only when asCritDate is set, the
     * teacher has a slot and date, and the slot id differs or the formatted dates differ ignoring
     * case.
     */
    private void actionBook(Slot slotSet) {
        if (teacher == null) {
            Intent intent = new Intent(getActivity(),
                    CoursTelTeachersActivity.class);
            intent.putExtra("slot", slotSet);
            intent.putExtra("dte", dateWithDelta(deltaDay));
            getActivity().startActivityForResult(intent, 952);
        } else {
            Slot slot = findSlot(slotSet);
            if (slot != null && slot.getFrom() != null) {

                Date currDte = teacher.getDate();
                String currDteStr = Utils.wsSlotsFor(currDte);
                Slot currSlot = teacher.getSlot();
                Date nextDy = dateWithDelta(deltaDay);
                String nextDytStr = Utils.wsSlotsFor(nextDy);
                FragmentActivity activity = getActivity();
                // For example, if the teacher's date and the selected day format to the same
                // string but the slot ids are 2 and 5, the dialog is shown.
                if (activity != null && asCritDate &&  currSlot != null && currDteStr != null && (slot.getId() != currSlot.getId() || !currDteStr.equalsIgnoreCase(nextDytStr))) {
                    final PopUpDialog dial = new PopUpDialog(activity);
                    TranslateText text = new TranslateText(
                            "interface.cours_tel_warning_slot",
                            R.string.KEY_TITLE_COURSTEL_WARNING_SLOT);
                    final Slot nSlot = slot;

                    SpannableString ssbCurrent = spannableWarningSlot(
                            text.getMessage(activity), currDte, currSlot, nextDy,
                            slot);
                    dial.setMessageSpan(ssbCurrent);
                    dial.setImageAndColor(Utils.getImageAndColor(text, activity));
                    // The first handler is No and only closes the dialog; the second is Yes and
                    // pre-books the newly chosen slot.
                    dial.setHandlersNoYes(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dial.dismiss();

                        }
                    }, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dial.dismiss();
                            actionPrebook(teacher, nSlot);
                        }
                    });

                    dial.show();

                } else {
                    actionPrebook(teacher, slot);
                }

            }


        }
    }


    /**
     * Fills a message holding six four-character placeholders with the first date, start and end
     * and the second date, start and end, then sets each inserted value in the semibold font. The
     * offsets are computed on the unreplaced text, so they hold only if each placeholder occurs
     * once and in this order.
     */
    private SpannableString spannableWarningSlot(String text, Date date1,
                                                 Slot slot1, Date date2, Slot slot2) {
        String tmpl1 = "XXXX";
        String tmpl2 = "YYYY";
        String tmpl3 = "ZZZZ";
        String tmpl4 = "AAAA";
        String tmpl5 = "BBBB";
        String tmpl6 = "CCCC";

        int startDate1 = text.indexOf(tmpl1);
        int startFrom1 = text.indexOf(tmpl2);
        int startTo1 = text.indexOf(tmpl3);
        int startDate2 = text.indexOf(tmpl4);
        int startFrom2 = text.indexOf(tmpl5);
        int startTo2 = text.indexOf(tmpl6);

        String ds1 = Utils.wsSlotsFor(date1);
        String ds1$from = slot1.getFrom();
        String ds1$to = slot1.getTo();

        String ds2 = Utils.wsSlotsFor(date2);
        String ds2$from = slot2.getFrom();
        String ds2$to = slot2.getTo();

        String stringFormatted = text.replace(tmpl1, ds1).replace(tmpl2, ds1$from)
                .replace(tmpl3, ds1$to).replace(tmpl4, ds2).replace(tmpl5, ds2$from)
                .replace(tmpl6, ds2$to);

        SpannableString ssb = new SpannableString(stringFormatted);

        // each start index is shifted by the length difference of the placeholders replaced before it
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/MyriadPro-Semibold.otf");
        // For example, a ten-character date replacing a four-character placeholder moves every
        // later position right by 6, so the start-time span begins at startFrom1 + 6.
        ssb.setSpan(new CustomTypefaceSpan(font), startDate1,
                startDate1 + ds1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(
                new CustomTypefaceSpan(font),
                startFrom1 - (tmpl1.length() - ds1.length()),
                startFrom1 - (tmpl1.length() - ds1.length()) + ds1$from.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(
                new CustomTypefaceSpan(font),
                startTo1 - (2 * tmpl1.length() - ds1.length() - ds1$from.length()),
                startTo1 - (2 * tmpl1.length() - ds1.length() - ds1$from.length())
                        + ds1$to.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(
                new CustomTypefaceSpan(font),
                startDate2
                        - (3 * tmpl1.length() - ds1.length() - ds1$from.length() - ds1$to
                        .length()),
                startDate2
                        - (3 * tmpl1.length() - ds1.length() - ds1$from.length() - ds1$to
                        .length()) + ds2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(
                new CustomTypefaceSpan(font),
                startFrom2
                        - (4 * tmpl1.length() - ds1.length() - ds1$from.length() - ds1$to
                        .length() - ds2.length()),
                startFrom2
                        - (4 * tmpl1.length() - ds1.length() - ds1$from.length() - ds1$to
                        .length() - ds2.length()) + ds2$from.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(
                new CustomTypefaceSpan(font),
                startTo2
                        - (5 * tmpl1.length() - ds1.length() - ds1$from.length() - ds1$to
                        .length() - ds2.length() - ds2$from.length()),
                startTo2
                        - (5 * tmpl1.length() - ds1.length() - ds1$from.length() - ds1$to
                        .length() - ds2.length() - ds2$from.length())
                        + ds2$to.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    // go to booking process
    private void goToBook(Cours cours, Teacher teacher, Slot slot) {
        Intent intent = new Intent(getActivity(), CoursTelBookActivity.class);

        intent.putExtra("teacher", teacher);
        intent.putExtra("idCours", cours.getIdCours());

        intent.putExtra("critDate", dateWithDelta(deltaDay));
        intent.putExtra("critSlot", slot);

        if (activitySheet != null) {
            intent.putExtra("activitySheet", activitySheet);
        }
        getActivity().startActivityForResult(intent, 951);
    }

    /**
     * Calendar clamps the day when the target month is shorter, but setCurrentDate then moves any
     * future date to the first of its month anyway.
     */
    private void addMonth(int m) {
        Calendar c = Calendar.getInstance();
        c.setTime(current);
        c.add(Calendar.MONTH, m);
        setCurrentDate(new Date(c.getTimeInMillis()));
    }

    /**
     * Takes the current moment and sets only the hour of day to zero, leaving minutes, seconds and
     * milliseconds as they were.
     */
    private Date getTodayLimit() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.set(Calendar.HOUR_OF_DAY, 0);
        return new Date(c.getTimeInMillis());
    }

    /**
     * Rejects a month earlier than today's within the same year. A date already past resets
     * current to today and greys the left arrow; a later date becomes the first day of its month.
     * Example: from the 1st of next month, addMonth(-1) gives the 1st of this month, which lies in
     * the past, so the strip restarts at today. The strip is then rebuilt and availability
     * refetched.
     */
    private void setCurrentDate(Date d) {
        if (d.getMonth() < today.getMonth()
                && d.getYear() == today.getYear()) {
            return;
        }

        if (d.before(new Date())) {
            month_arrow_left
                    .setImageDrawable(Utils.d(getActivity(), R.drawable.triangle_grey));
            current = today;

        } else {
            month_arrow_left
                    .setImageDrawable(Utils.d(getActivity(), R.drawable.triangleleft));
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(c.DAY_OF_MONTH));
            current = c.getTime();

        }

        initCalendar();

        fetchSlots();

    }

    /**
     * Returns a new Date shifted by m days; the argument is not changed.
     */
    private Date getD(Date d, int m) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DATE, m);
        return new Date(c.getTimeInMillis());
    }

    /**
     * Returns a new Date shifted by m months, with Calendar clamping the day of month when needed.
     */
    private Date getM(Date d, int m) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.MONTH, m);
        return new Date(c.getTimeInMillis());
    }

    /**
     * Turns a day offset into a date relative to current; with deltaDay at -1 it gives the day
     * before current.
     */
    private Date dateWithDelta(int delta) {
        Calendar c = Calendar.getInstance();
        c.setTime(current);
        c.add(Calendar.DATE, delta);
        return new Date(c.getTimeInMillis());
    }

    private void debugCurrent() {
        Log.e("DEBUG", "current : " + Utils.wsSlotsFor(current));
    }

    /**
     * Puts every slot view back to the state given by the locally built slot list before the
     * server answers, so availability from the previous day does not stay on screen.
     */
    private void resetSlots() {
        UserService.UserAccount currentUser = null;
        try {
            Application application = ((Application) this.getActivity()
                    .getApplication().getApplicationContext());
            UserService userService = application.getUserService();
            currentUser = userService.getUserAccount();
        } catch (Exception e) {

        }

        Glist<Slot> slots = Utils.slots(currentUser);
        updateAvailabilitiesFor(slots);

    }

    /**
     * Runs on every day, month or teacher change. It resets the slot views, cancels any request
     * still pending, asks for the selected day's slots (adding the teacher id when set) and
     * applies the answer on the UI thread. Any exception while building the request is swallowed.
     */
    private void fetchSlots() {


        try {
            resetSlots();

            if (currentReq != null) {
                currentReq.cancel();
                loaderVisibility(View.GONE);
            }
            final HashMap<String, Object> parameters = new HashMap<String, Object>();
            // date
            Date date = dateWithDelta(deltaDay);
            String currDteStr = Utils.wsSlotsFor(date);
            parameters.put("lessondate", currDteStr);
            if (teacher != null)
                parameters.put("idProf", teacher.getId());
            loaderVisibility(View.VISIBLE);
            SevenAPI req = new SevenAPI((Application) getActivity()
                    .getApplication(), "cours_tel_slots", parameters, null,
                    new CallbackInterface() {

                        @Override
                        public void onSuccess(final DataObject obj) {
                            FragmentActivity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    loaderVisibility(View.GONE);
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // Skipped once the fragment is detached, because the update
                                    // reads colours through the activity.
                                    updateAvailabilitiesFor((Glist<Slot>) obj);
                                }
                            });
                        }

                        @Override
                        public void onFailure(DataError error) {

                            try {
                                loaderVisibility(View.GONE);
                                Utils.defaultErrorHandler(getActivity(), error);
                            } catch (Exception e) {
                            }

                        }
                    });

            // Keeping this Call is what lets the next fetchSlots cancel a request that is still
            // running.
            currentReq = req.getReq();
        } catch (Exception e) {

        }
    }

    /**
     * Asks the server to pre-book the slot for this teacher on the selected date; on success the
     * returned Cours opens the booking screen, and on failure the default error handler runs on
     * the UI thread.
     */
    private void actionPrebook(final Teacher teacher, final Slot slot) {
        try {
            final HashMap<String, Object> parameters = new HashMap<String, Object>();
            // date
            Date date = dateWithDelta(deltaDay);
            String currDteStr = Utils.wsSlotsFor(date);
            parameters.put("date", currDteStr);
            parameters.put("idprof", teacher.getId());
            parameters.put("slot", slot.getId());
            loaderVisibility(View.VISIBLE);
            SevenAPI req = new SevenAPI((Application) getActivity()
                    .getApplication(), "cours_tel_pre_booking", parameters, null,
                    new CallbackInterface() {

                        @Override
                        public void onSuccess(final DataObject obj) {
                            FragmentActivity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    loaderVisibility(View.GONE);
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    goToBook((Cours) obj, teacher, slot);
                                }
                            });
                        }

                        @Override
                        public void onFailure(final DataError error) {
                            try {
                                if (getActivity() == null) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        loaderVisibility(View.GONE);
                                        Utils.defaultErrorHandler(
                                                CoursTelTabDateFragment.this.getActivity(), error);
                                    }
                                });

                            } catch (Exception e) {

                            }
                        }
                    });

            req.getReq();
        } catch (Exception e) {

        }

    }

    private void setupLoader(View v) {
        loader = (RelativeLayout) v.findViewById(R.id.loader);
        if (loader != null) {
            loader.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the change to the UI thread, so network callbacks may call it. If the fragment is
     * detached, getActivity() returns null and the resulting exception is swallowed.
     */
    private void loaderVisibility(int v) {
        try {

            if (loader != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ProgressBar spinner = (ProgressBar) loader.findViewById(R.id.view_spinner);

                        if (spinner != null) {

                            spinner.setVisibility(v);
                        }

                        loader.setVisibility(v);

                    }
                });
            }
        } catch (Exception e) {
        }

    }

    /**
     * Creates one button for each day from current's day of month to the month's last day, so a
     * current of the 28th in a 30-day month gives three buttons tagged 0, 1 and 2. The button
     * tagged 0 is selected at once, which sets deltaDay and fetches slots.
     */
    private void fillScrollView() {

        svContent.removeAllViews();


        // Removing the old listener first leaves only the one from the latest rebuild on the
        // shared view tree observer.
        if (listenerScroll != null)
            svDays.getViewTreeObserver().removeOnScrollChangedListener(listenerScroll);
        Calendar c = Calendar.getInstance();
        c.setTime(current);
        int nbDayMax = c.getActualMaximum(Calendar.DATE);
        DateFormat formatDay = new DateFormat();
        String lang = getResources().getConfiguration().locale.getLanguage();
        float heightBtPixels = Utils.percentHeightToPixels(getContext(), 6.5);
        LinearLayout.LayoutParams llpCalendarButton = new LinearLayout.LayoutParams(
                (int) widthBtDay, (int) heightBtPixels);
        llpCalendarButton.gravity = Gravity.CENTER;

        int currentDay = c.get(Calendar.DAY_OF_MONTH);
        for (int i = currentDay; i <= nbDayMax; i++) {

            final FontButton bt = new FontButton(new ContextThemeWrapper(
                    getContext(), R.style.btDay), null, R.style.btDay);

            bt.setLayoutParams(llpCalendarButton);

            int delta = i - currentDay;
            // c is reused for formatting only; the loop bounds were read from it before the loop
            // began.
            c.setTime(dateWithDelta(delta));
            String dayOfMonth = String.format(Utils.forceLocale(),"%1$ta\n%1$td", c);
            String txt = Utils.firstUCase(dayOfMonth);

            setDayText(txt, bt);
            bt.setTag(delta);
            if (delta == 0) {
                clickBtDay(bt);

            }

            bt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickBtDay(bt);

                }
            });
            svContent.addView(bt);


        }

        // Posted so the scroll happens after the new buttons are laid out, which brings the strip
        // back to its first day.
        svDays.post(() -> svDays.smoothScrollTo(0, 0));


        listenerScroll = new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                try {


                    // The left arrow looks active only once the strip has scrolled at least three
                    // button widths. The right arrow looks inactive only when the left one is
                    // active and the strip cannot scroll further right, so at scroll 0 the right
                    // arrow always looks active.
                    float visibleSpace = svDays.getScrollX() - (3 * widthBtDay);
                    boolean canLeft = (visibleSpace >= 0);
                    boolean canRight = (!canLeft || svDays.canScrollHorizontally(1));
                    if (ivDayLeft != null)
                        ivDayLeft.setImageDrawable(Utils.d(getActivity(),
                                (!canLeft ? R.drawable.triangle_grey
                                        : R.drawable.triangleleft)));
                    if (ivDayRight != null)
                        ivDayRight.setImageDrawable(Utils.d(getActivity(),
                                (!canRight ? R.drawable.triangle_right_grey
                                        : R.drawable.triangleright)));

                } catch (Exception e) {

                }
            }
        };

        svDays.getViewTreeObserver().addOnScrollChangedListener(listenerScroll);

    }

    /**
     * Moves the highlight to the tapped button, resets the previous button's background and text
     * colour, reads the button's tag as the new deltaDay and refetches that day's slots.
     */
    private void clickBtDay(final Button btTmp) {

        if (prevBtSel == btTmp)
            return;

        if (prevBtSel != null) {
            prevBtSel.setBackground(null);
            prevBtSel.setTextColor(Utils.c(getActivity(), R.color.dayNotSelected));
        }

        btTmp.setTextColor(Utils.c(getActivity(), R.color.daySelected));
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xff63bdfc,
                0xff4198f9});

        btTmp.setBackgroundDrawable(gradient);
        // save current day button selected
        prevBtSel = btTmp;

        Button b = btTmp;
        deltaDay = (int) b.getTag();
        fetchSlots();
    }


    /**
     * Applies the same arrow rule as the listener set in fillScrollView, without its exception
     * guard.
     */
    public void onScrollChanged() {

        float visibleSpace = svDays.getScrollX() - (3 * widthBtDay);
        boolean canLeft = (visibleSpace >= 0);
        boolean canRight = (!canLeft || svDays.canScrollHorizontally(1));
        if (ivDayLeft != null)
            ivDayLeft.setImageDrawable(Utils.d(getActivity(),
                    (!canLeft ? R.drawable.triangle_grey
                            : R.drawable.triangleleft)));
        if (ivDayRight != null)
            ivDayRight.setImageDrawable(Utils.d(getActivity(),
                    (!canRight ? R.drawable.triangle_right_grey
                            : R.drawable.triangleright)));

    }

    /**
     * Hides and then shows the current screen again with the same name, news id and category.
     */
    public void resendStat() {
        Support.getScreenManager(this.getActivity()).hideScreen(currentPageName());
        Support.getScreenManager(this.getActivity()).showScreen(
                currentPageName(), currentNewsId(), currentCategory());
    }

    @Override
    public String currentPageName() {
        // The screen name depends on whether a teacher is set, matching the two booking paths in
        // actionBook.
        return (this.teacher == null) ? "coursTelByDate" : "coursTelTeacherDate";
    }

    @Override
    public long currentCategory() {
        // 0 stands for no teacher in the category sent by resendStat.
        return (this.teacher != null) ? this.teacher.getId() : 0;
    }

}

/*
 * Shows a confirmation screen after a phone lesson is booked and offers extra slots to book in one
 * go. Each slot is a row with a check button, a teacher picker, a country-code picker and a phone
 * field. onCreate reads the booked teacher, date, slot, lesson id and the BookMoreSlots offer from
 * the intent, copies the offered MoreSlots into res, then bindUI fills the header and builds the
 * rows. Row building waits for the country list in the User singleton and fetches it first when
 * none is cached. Rows and res share MoreSlots objects, so edits in a row land on the entries that
 * actionPost joins into comma-separated lists and sends, before returning to MainActivity.
 */
package com.braririx.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TranslateText;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.API.User;
import com.braririx.data.DataError;
import com.braririx.data.model.BookMoreSlots;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.MoreSlots;
import com.braririx.data.model.SelectableItem;
import com.braririx.data.model.Slot;
import com.braririx.data.model.Teacher;
import com.braririx.debug.Log;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.dialog.SelectOptionDialog;
import com.braririx.ui.views.FontEditView;
import com.braririx.ui.views.FontTextView;

import java.util.Date;
import java.util.HashMap;

/**
 * The activity is itself the click listener for the skip and validate buttons and the focus
 * listener for every drop-down field; row check buttons and picker arrow buttons use their own
 * anonymous listeners.
 */
public class CoursTelBookMoreActivity extends BaseActivity<DataObject> implements View.OnClickListener, View.OnFocusChangeListener  {

    /**
     * Scale type used for both the placeholder and the loaded image of the avatar and flag views.
     */
    public ScalingUtils.ScaleType draweeScale = ScalingUtils.ScaleType.FOCUS_CROP;

    /**
     * Offer read from the "others" extra; it supplies the rows, the maximum number of extra slots
     * and the dlc date shown in the credits sentence.
     */
    private BookMoreSlots datas;
    private Teacher         teacher;
    private Date critDate;
    private Slot critSlot;
    private long idCours;

    /**
     * Row state indexed by the row position encoded in view tags. initRes fills it with the same
     * MoreSlots references that datas.getOthers() yields, so changes made through res or through a
     * row's captured MoreSlots are both seen by actionPost.
     */
    private MoreSlots[] res;
    private RelativeLayout loader;
    /**
     * Number of rows currently checked; checkCb keeps it no higher than datas.getMaximum() by
     * refusing a new check once that count is reached.
     */
    private int nbChecked = 0;
    /**
     * Set while a booking request is in flight so a second tap on validate sends nothing; either
     * callback clears it on the UI thread.
     */
    private boolean booking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courstel_book_more);
        // The reads run in order inside one try, so a failure (for example no extras at all)
        // leaves that field and every later one at its default; a null datas then makes initRes
        // return early.
        try {
            teacher     = (Teacher) this.getIntent().getExtras().get("teacher");
            critDate    = (Date) this.getIntent().getExtras().get("critDate");
            critSlot    = (Slot) this.getIntent().getExtras().get("critSlot");
            idCours     = this.getIntent().getExtras().getLong("idCours");
            datas       = (BookMoreSlots) this.getIntent().getExtras().get("others");
        } catch (Exception e) {}

        // initRes must run before bindUI: building rows preselects a country, and setSelected
        // writes its code into res, which checkCb also reads.
        initRes();
        bindUI();
    }

    public void updateTranslations() {
        Support.setText(this, R.id.book_confirm, "interface.cours_tel_confirm", R.string.KEY_TITLE_COURSTEL_MORE_TITLE);
        Support.setText(this, R.id.book_email, "interface.cours_tel_email_sent", R.string.KEY_TITLE_COURSTEL_BOOK_MORE_EMAIL);
    }

    private void bindUI() {
        updateTranslations();
        setupLoader();
        // These calls only mutate the views' existing layout params; running them in onCreate lets
        // the first layout pass pick the values up.
        fixConstraintsForScrollView();

        SimpleDraweeView avatar = (SimpleDraweeView) findViewById(R.id.avatar);
        if (avatar != null) {
            GenericDraweeHierarchy hierarchy = avatar.getHierarchy();
            if (hierarchy != null) {
                hierarchy.setPlaceholderImage(Utils.d(this, R.drawable.avatar), draweeScale);
                hierarchy.setActualImageScaleType(draweeScale);
            }

            Uri uri = null;
            // teacher is dereferenced without a null check here and below, so this screen expects
            // the teacher extra to be present.
            String av = teacher.getAvatar();
            if (av != null) {
                uri = Uri.parse(av);
            }

            if (uri != null) {
                avatar.setImageURI(uri);
            }
        }

        FontTextView _fname = (FontTextView) findViewById(R.id.firstname);
        if (_fname != null) {
            _fname.setText(teacher.getFirstname());
        }

        SimpleDraweeView flag = (SimpleDraweeView) findViewById(R.id.flag);
        if (flag != null) {
            GenericDraweeHierarchy hierarchy = flag.getHierarchy();
            if (hierarchy != null) {
                hierarchy.setPlaceholderImage(Utils.d(this, R.drawable.flag), this.draweeScale);
                hierarchy.setActualImageScaleType(this.draweeScale);
                RoundingParams crp = new RoundingParams();
                // A large corner radius rounds the flag's corners as far as its size allows.
                crp.setCornersRadius(300f);
                hierarchy.setRoundingParams(crp);
            }

            Uri uri = null;
            String fl = teacher.getFlag();
            if (fl != null) {
                uri = Uri.parse(fl);
            }

            if (uri != null) {
                flag.setImageURI(uri);
            }
        }

        FontTextView _dteSltView = (FontTextView) findViewById(R.id.book_dte_slot);
        if (_dteSltView != null) {
            // Two lines: the formatted booking date, then the slot's from and to times.
            String str = String.format("%s\n%s - %s", Utils.stringMoreBookFor(this, critDate), critSlot.getFrom(), critSlot.getTo());
            _dteSltView.setText(str);
        }

        FontTextView _still = (FontTextView) findViewById(R.id.book_still);
        if (_still != null) {
            String fullStr = Support.getText(this, "interface.cours_tel_still", R.string.KEY_TITLE_COURSTEL_MORE_STILL);
            String p1 = "XXXX";
            String p2 = "YYYY";

            // Both indexes come from the template before any replacement; the span offsets below
            // rely on XXXX appearing once and before YYYY, and on both being present.
            int i1 = fullStr.indexOf(p1);
            int i2 = fullStr.indexOf(p2);

            String txt1 = Support.getText(this, "interface.cours_tel_credits", R.string.KEY_TITLE_COURSTEL_MORE_CREDITS);
            // k1 is the credits phrase with the maximum substituted into its own XXXX; k2 is the
            // offer's dlc date formatted by Utils.wsSlotsFor.
            String k1 = txt1.replace(p1, datas.getMaximum() + "");
            String k2 = Utils.wsSlotsFor(datas.getDlc());

            fullStr = fullStr.replace(p1, k1).replace(p2, k2);

            // Highlight the credit count and the expiry date inside the sentence
            SpannableString s = new SpannableString(fullStr);
            s.setSpan(new ForegroundColorSpan(Utils.c(this, R.color.profile_val)), i1, i1 + k1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The second span starts where YYYY sat, shifted by the length difference between k1
            // and XXXX. Example: the template "You have XXXX until YYYY." gives i1 = 9 and i2 =
            // 20; with k1 = "3 credits" (9 chars) the first span covers 9..18 and the second
            // starts at 20 - 4 + 9 = 25, exactly where k2 begins.
            s.setSpan(new ForegroundColorSpan(Utils.c(this, R.color.profile_val)), i2 - p1.length() + k1.length(), i2 - p1.length() + k1.length() + k2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            _still.setText(s);
        }

        FontTextView _still2 = (FontTextView) findViewById(R.id.book_still2);
        if (_still2 != null) {
            _still2.setText(Support.getText(this, "interface.cours_tel_still2", R.string.KEY_TITLE_COURSTEL_MORE_STILL2));
        }


        Button _skip = (Button) findViewById(R.id.btSkip);
        if (_skip != null) {
            _skip.setText(Support.getText(this, "interface.cours_tel_skip", R.string.KEY_TITLE_COURSTEL_BOOK_MORE_SKIP));
            _skip.setOnClickListener(this);
        }

        Button _valid = (Button) findViewById(R.id.btValidate);
        if (_valid != null) {
            _valid.setText(Support.getText(this, "interface.cours_tel_book_checked", R.string.KEY_TITLE_COURSTEL_BOOK_MORE_CHECKED));
            _valid.setOnClickListener(this);
        }

        // Rows are built last; this may defer to fetchCountries, which calls addMoreSlots again
        // once the list arrives.
        addMoreSlots();
    }

    private void addMoreSlots() {
        // Without a cached, non-empty country list the country drop-down would have nothing to
        // offer, so rows are built only after fetchCountries stores the list and calls back here.
        if (User.getInstance().getCountries() == null || User.getInstance().getCountries().getList() == null || User.getInstance().getCountries().getList().size() == 0) {
            fetchCountries();
            return;
        }

        container = (LinearLayout) findViewById(R.id.container);
        if (container != null) {
            int cptId = 0;
            // Clears the container so it holds only the rows built below.
            container.removeAllViews();
            for (MoreSlots m : datas.getOthers()) {
                // cptId advances for every entry, null ones included, so each row's index matches
                // the entry's position in res as filled by initRes.
                addMoreSlot(m, container, cptId++);
            }
        }
    }

    /**
     * Inflates one slot row, tags its interactive views so handlers can recover the row index and
     * find sibling views, wires the pickers and phone field to _ms, and appends the row to parent.
     * Tags: base = 100 + cptId * 10000, with the checkbox image at base, check button base+1,
     * teacher field base+2, country field base+4 and phone field base+6. Row 2 therefore uses
     * 20100..20106, and any of these divided by 10000 gives 2.
     */
    private void addMoreSlot(MoreSlots ms, LinearLayout parent, int cptId) {
        if (ms == null)
            return;

        final MoreSlots _ms = ms;
        // Tags encode the slot index (x10000) plus a per-field offset
        int baseTag = 100 + (cptId * 10000);


        ConstraintLayout moreSlot = (ConstraintLayout) this.getLayoutInflater().inflate(R.layout.view_more, parent, false);

        // The checkbox image carries the base tag so checkCb can find it from the check button's
        // tag minus one.
        setTagToViewId(baseTag , R.id.cbNotification, moreSlot);
        applyLeftInConstraintLayout(moreSlot.findViewById(R.id.cbNotification));

        Button _btCheck = (Button) moreSlot.findViewById(R.id.btCheck);
        if (_btCheck != null) {
            setTagToView(baseTag + 1, _btCheck);
            final Button btCheck = _btCheck;
            _btCheck.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkCb(btCheck);
                }
            });
        }

        FontTextView _date = (FontTextView) moreSlot.findViewById(R.id.lblDate);
        if (_date != null) {
            _date.setText(String.format("%s\n%s", Utils.stringMoreSlot(this, _ms.getDate()), _ms.getSlot().getLabel()));
        }

        FontTextView _lblTeacher = (FontTextView) moreSlot.findViewById(R.id.lblTeacher);
        if (_lblTeacher != null) {
            _lblTeacher.setText(Support.getText(this, "interface.cours_tel_teacher", R.string.KEY_TITLE_COURSTEL_MORE_TEACHER));
        }

        FontEditView _valTeacher = (FontEditView) moreSlot.findViewById(R.id.valTeacher);
        if (_valTeacher != null) {
            // The tag is set before createDropDown because the preselection there calls
            // setSelected, which unboxes the tag to pick the field kind.
            setTagToView(baseTag + 2, _valTeacher);
            final FontEditView valTeacher = _valTeacher;
            createDropDown(valTeacher, _ms.getTeachersWithPreselected(teacher), Support.getText(this, "interface.cours_tel_teacher", R.string.KEY_TITLE_COURSTEL_MORE_TEACHER));
            Button _btTeacher = (Button) moreSlot.findViewById(R.id.btTeacher);
            if (_btTeacher != null) {
                _btTeacher.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The arrow button forwards to the field's own click handler, which opens
                        // the picker.
                        valTeacher.performClick();
                    }
                });
            }
        }

        FontTextView _lblIndicatif = (FontTextView) moreSlot.findViewById(R.id.lblIndicatif);
        if (_lblIndicatif != null) {
            _lblIndicatif.setText(Support.getText(this, "interface.cours_tel_phone", R.string.KEY_TITLE_COURSTEL_PHONE_NUMBER));
        }

        FontEditView _valIndicatif = (FontEditView) moreSlot.findViewById(R.id.valIndicatif);
        if (_valIndicatif != null) {
            setTagToView(baseTag + 4, _valIndicatif);
            final FontEditView valIndicatif = _valIndicatif;

            // Country list from the User singleton, non-empty at this point thanks to the check at
            // the top of addMoreSlots.
            createDropDown(valIndicatif, User.getInstance().getCountries(), Support.getText(this, "interface.cours_tel_phone", R.string.KEY_TITLE_COURSTEL_PHONE_NUMBER));
            Button _btTest = (Button) moreSlot.findViewById(R.id.bt_test);
            if (_btTest != null) {
                _btTest.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        valIndicatif.performClick();
                    }
                });
            }
        }

        FontEditView _valTel = (FontEditView) moreSlot.findViewById(R.id.valTel);
        if (_valTel != null) {
            setTagToView(baseTag + 6, _valTel);
            if (!Utils.isEmpty(User.getInstance().getTel())) {
                // The saved number is copied into _ms here because the watcher is attached only
                // afterwards and does not see this setText.
                _valTel.setText(User.getInstance().getTel());
                _ms.setPhone(_valTel.getText().toString());
            }

            _valTel.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Keeps the row's phone in step with every edit, so actionPost reads the
                    // current text.
                    _ms.setPhone(s.toString());
                }
            });
        }

        parent.addView(moreSlot);
    }

    /**
     * Null-safe, so a row layout lacking a view is simply skipped. The int is stored as a boxed
     * Integer, which findViewWithTag compares with equals.
     */
    private void setTagToView(int tag, View view) {
        if (view != null)
            view.setTag(tag);
    }

    private void setTagToViewId(int tag, int id, ConstraintLayout cl) {
        setTagToView(tag, cl.findViewById(id));
    }

    /**
     * Toggles a row's checked state. The button's tag minus one finds the checkbox image within
     * the button's parent, and tag / 10000 gives the row index into res. A new check is refused
     * with a warning popup once nbChecked equals datas.getMaximum(); unchecking is always allowed.
     * Any exception, such as res being null, is swallowed.
     */
    private void checkCb(Button bt) {
        try {
            int tag = (int) bt.getTag();
            View v = (View) bt.getParent();
            ImageView cb = (ImageView) v.findViewWithTag(tag - 1);
            boolean prevCheckedStatus = res[getIdxSwitchTag(tag)].getChecked();

            // Example with a maximum of 2: after two checks nbChecked is 2, so a third unchecked
            // row hits 2 + 1 > 2 and only gets the warning.
            if (!prevCheckedStatus && nbChecked + 1 > datas.getMaximum()) {
                String k = Support.getText(this, "interface.cours_tel_warning_credits", R.string.KEY_TITLE_COURSTEL_MORE_WARNING_CREDITS);
                k = k.replace("XXXX", datas.getMaximum() + "");
                showSuccessPopUpMain(new TranslateText(k, "interface.cours_tel_warning_credits"), null);
                return;
            }

            // The drawable follows the old state: a previously checked row gets login_cbu, an
            // unchecked one login_cb.
            Drawable _dr = Utils.d(this, (prevCheckedStatus) ? R.drawable.login_cbu : R.drawable.login_cb);
            cb.setImageDrawable(_dr);
            res[getIdxSwitchTag(tag)].setChecked(!prevCheckedStatus);
            nbChecked += (prevCheckedStatus) ? -1 : 1;

        } catch (Exception ignored) {}
    }

    private void actionTeacher(Button bt) {
        Log.e("DEBUG", "actionTeacher");
    }

    private void actionIndicatif(Button bt) {
        Log.e("DEBUG", "actionIndicatif");
    }

    /**
     * Reads the row index from the field's tag and shows that row's selected teacher name;
     * exceptions are ignored.
     */
    private void updateTeacherVal(FontEditView val) {
        try {
            int tag = (int) val.getTag();
            val.setText(res[getIdxSwitchTag(tag)].getSelectedTeacherName());
        } catch (Exception ignored) {}
    }

    /**
     * Field offsets stay below 10000, so integer division drops them and leaves the row index,
     * e.g. 30104 / 10000 = 3.
     */
    private int getIdxSwitchTag(int tag) {
        return tag / 10000;
    }

    /**
     * With datas null, res stays null, which actionPost treats as nothing to post.
     */
    private void initRes() {
        if (datas == null) {
            return;
        }

        res = new MoreSlots[datas.getOthers().size()];
        int cpt = 0;
        for (MoreSlots st : datas.getOthers()) {
            res[cpt++] = st;
        }
    }

    /**
     * Turns a FontEditView into a picker: it preselects the list's selected item, or its first
     * one, and on click opens a SelectOptionDialog over the list whose finish button copies the
     * selected item back into the field. The field's tag must already be set: a tag ending in 4
     * makes the dialog show phone codes, any other shows plain values.
     */
    private void createDropDown(final FontEditView textview, final Glist<SelectableItem> list, final String title) {
        textview.setOnFocusChangeListener(this);
        SelectableItem si = Utils.wsListSelectedOrFirst(list);
        if (si != null)
            setSelected(textview, si);

        // Strips every '-', ':' and '1' from the label to form the dialog title.
        final String titlePopupNew = title.replaceAll("[-:1]","");
        final CoursTelBookMoreActivity act = this;
        textview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null or empty list the click does nothing.
                if (list != null && list.getList().size() > 0) {
                    final SelectOptionDialog dial = new SelectOptionDialog((Activity) act, list, false, ((((int) textview.getTag() % 10)  == 4) ? SelectOptionDialog.SHOW_TEL : SelectOptionDialog.SHOW_VALUE), titlePopupNew);
                    dial.forceButton();
                    dial.setHandlerFinish(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads the item flagged as selected in the dialog's list.
                            SelectableItem si = getSelected(dial.getList());
                            setSelected(textview, si);
                            dial.dismiss();
                        }
                    });
                    // Transparent window background so only the dialog layout's own drawing shows.
                    dial.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dial.show();
                }
            }
        });
    }

    /**
     * Dispatches on the field kind held in the last two tag digits. 2 (teacher) shows the item
     * label; 4 (country) stores the item id as the row's country code and shows the label with its
     * first letter upper-cased followed by "(+value)". Other tags change nothing except focus.
     */
    private void setSelected(FontEditView textview, SelectableItem si) {
        switch ((int) textview.getTag() % 100) {
            case 2: {
                textview.setText(si.getLabel());
                break;
            }
            case 4: {
                // Subtracting the 104 offset before dividing gives the row index, e.g. (20104 -
                // 104) / 10000 = 2.
                int index = ((int) textview.getTag() - 104) / 10000;
                try {
                    res[index].setCountrycode(si.getId());
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                }
                textview.setText(String.format("%s (+%s)", Utils.firstUCase(si.getLabel()), si.getValue()));
                break;
            }
            default: {

            }
        }
        // Clearing focus lets the next focus gain fire onFocusChange again.
        textview.clearFocus();
    }

    /**
     * Returns the first item flagged selected, or null when none is or the list is null.
     */
    private SelectableItem getSelected(Glist<SelectableItem> list) {
        if (list != null) {
            for (SelectableItem si : list.getList()) {
                if (si.getSelected())
                    return si;
            }
        }

        return null;
    }

    /**
     * Holds the slot rows; looked up in addMoreSlots.
     */
    private LinearLayout container;
    private void fixConstraintsForScrollView() {
        // Views whose margins or sizes are scaled to the screen; an id without a case in fixCstr,
        // such as traitFin, keeps its layout values.
        int[] cstraints = {R.id.book_confirm, R.id.avatar, R.id.ctname, R.id.book_dte_slot, R.id.book_email, R.id.traitEmail, R.id.book_still, R.id.book_still2, R.id.container, R.id.traitFin, R.id.ctBt, R.id.btValidate};

        for (int i = 0; i < cstraints.length; ++i) {
            fixCstr(cstraints[i]);
        }
    }

    /**
     * Each case sizes one view as a percentage of screen height (VERTICAL) or width (HORIZONTAL).
     * setTop, setBottom, applyMarge and the size setters cast to RelativeLayout params, so those
     * views must sit directly in a RelativeLayout, while btValidate uses LinearLayout params.
     */
    private void fixCstr(int idView) {
        switch (idView) {
            case R.id.ctname:
                setTop(1, findViewById(idView), VERTICAL);
                break;
            case R.id.book_confirm:
                setTop(2.0, findViewById(idView), VERTICAL);
                applyMarge(findViewById(idView));
                break;
            case R.id.avatar:
                setTop(3.0, findViewById(idView), VERTICAL);
                // Width and height both take 15.2 percent of screen height, so the avatar stays
                // square.
                setWidthHeight(15.2, findViewById(idView), VERTICAL);
                break;
            case R.id.book_dte_slot:
               setTop(1.5, findViewById(idView), VERTICAL);
                applyMarge(findViewById(idView));
                break;
            case R.id.book_email:
                setTop(2.0, findViewById(idView), VERTICAL);
                applyMarge(findViewById(idView));
                break;
            case R.id.traitEmail:
                setTop(3.0, findViewById(idView), VERTICAL);
                setWidth(40, findViewById(idView));
                break;
            case R.id.btValidate:
                setLeftLinear(8.6, findViewById(idView), HORIZONTAL);
                setPaddingBt(findViewById(idView));
                break;
            case R.id.book_still:
                setTop(3.0, findViewById(idView), VERTICAL);
                applyMarge(findViewById(idView));
                break;
            case R.id.book_still2:
                setTop(2.0, findViewById(idView), VERTICAL);
                applyMarge(findViewById(idView));
                break;
            case R.id.ctBt:
                setTop(4.0, findViewById(idView), VERTICAL);
                setBottom(4.0, findViewById(idView), VERTICAL);
                applyMarge(findViewById(idView));
                break;
            case R.id.container:
                setTop(4.5, findViewById(idView), VERTICAL);
                break;
            default:
                break;
        }
    }

    /**
     * Select which screen dimension a percentage refers to: HORIZONTAL uses width, VERTICAL uses
     * height.
     */
    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;

    /**
     * The row checkbox sits in a ConstraintLayout, so it takes ConstraintLayout params; only its
     * left margin is set, to the same 4.22 percent of screen width that applyMarge uses.
     */
    private void applyLeftInConstraintLayout(View v) {
        if (v != null) {
            ConstraintLayout.LayoutParams _cl = (ConstraintLayout.LayoutParams) v.getLayoutParams();
            _cl.leftMargin = Utils.percentWidthToPixels(this, 4.22);
        }
    }

    /**
     * Equal side margins of 4.22 percent of screen width each.
     */
    private void applyMarge(View v) {
        if (v != null) {
            RelativeLayout.LayoutParams _rl = (RelativeLayout.LayoutParams) v.getLayoutParams();
            _rl.leftMargin = Utils.percentWidthToPixels(this, 4.22);
            _rl.rightMargin = Utils.percentWidthToPixels(this, 4.22);
        }
    }

    private void setTop(double percent, View v, int orientation) {
        if (v != null) {
            RelativeLayout.LayoutParams _rl = (RelativeLayout.LayoutParams) v.getLayoutParams();
            _rl.topMargin = (orientation == HORIZONTAL) ? Utils.percentWidthToPixels(this, percent) : Utils.percentHeightToPixels(this, percent);
        }
    }

    private void setBottom(double percent, View v, int orientation) {
        if (v != null) {
            RelativeLayout.LayoutParams _rl = (RelativeLayout.LayoutParams) v.getLayoutParams();
            _rl.bottomMargin = (orientation == HORIZONTAL) ? Utils.percentWidthToPixels(this, percent) : Utils.percentHeightToPixels(this, percent);
        }
    }

    private void setLeftLinear(double percent, View v, int orientation) {
        if (v != null) {
            LinearLayout.LayoutParams _ll = (LinearLayout.LayoutParams) v.getLayoutParams();
            _ll.leftMargin = (orientation == HORIZONTAL) ? Utils.percentWidthToPixels(this, percent) : Utils.percentHeightToPixels(this, percent);
        }
    }

    private void setLeft(double percent, View v, int orientation) {
        if (v != null) {
            RelativeLayout.LayoutParams _rl = (RelativeLayout.LayoutParams) v.getLayoutParams();
            _rl.leftMargin = (orientation == HORIZONTAL) ? Utils.percentWidthToPixels(this, percent) : Utils.percentHeightToPixels(this, percent);
        }
    }

    private void setPaddingBt(View v) {
        if (v != null) {
            // Raw pixel padding in left, top, right, bottom order, not scaled to the screen.
            v.setPadding(10, 20, 20, 10);
        }
    }

    /**
     * Width is always a percentage of screen width; there is no orientation argument.
     */
    private void setWidth(double percent, View v) {
        if (v != null) {
            RelativeLayout.LayoutParams _lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
            _lp.width =  Utils.percentWidthToPixels(this, percent);
        }
    }

    private void setWidthHeight(double percent, View v, int orientation) {
        if (v != null) {
            RelativeLayout.LayoutParams _lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
            _lp.width = (orientation == HORIZONTAL) ? Utils.percentWidthToPixels(this, percent) : Utils.percentHeightToPixels(this, percent);
            _lp.height = (orientation == HORIZONTAL) ? Utils.percentWidthToPixels(this, percent) : Utils.percentHeightToPixels(this, percent);
        }
    }

    @Override
    public String currentPageName() {
        return "coursTelBookMore";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btValidate: {
                actionPost();
                break;
            }
            default: {
                actionSkip();
            }
        }
    }

    /**
     * Collects every checked row into five parallel comma-separated lists plus the booked lesson
     * id as parentIDCours. Example: rows with teachers 12 and 40 checked give list_idprof "12,40",
     * and the date, slot, country-code and phone lists line up entry by entry. Nothing is sent
     * when res is null or empty or when no row is checked.
     */
    private void actionPost() {
        if (res == null || res.length <= 0) {
            return;
        }

        StringBuilder s_prof = new StringBuilder();
        StringBuilder s_date = new StringBuilder();
        StringBuilder s_slot = new StringBuilder();
        StringBuilder s_phone = new StringBuilder();
        StringBuilder s_cc = new StringBuilder();


        String sep = "";
        boolean available = false;
        for(MoreSlots _r : res) {
            if (_r != null && _r.getChecked()) {
                s_prof.append(sep);
                s_prof.append(_r.getTeacher().getId());

                s_date.append(sep);
                s_date.append(Utils.wsSlotsFor(_r.getDate()));

                s_slot.append(sep);
                s_slot.append(_r.getSlot().getId());

                s_cc.append(sep);
                s_cc.append(_r.getCountrycode());

                s_phone.append(sep);
                s_phone.append(_r.getPhone());

                // From the second checked row on, each value is preceded by a comma.
                sep = ",";

                available = true;
            }
        }

        if (!available)
            return;

        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("list_idprof", s_prof.toString());
        params.put("list_date", s_date.toString());
        params.put("list_slot", s_slot.toString());
        params.put("list_country_code1", s_cc.toString());
        params.put("list_phone", s_phone.toString());

        params.put("parentIDCours", idCours);

        postMoreSlot(params);

    }

    /**
     * Starts MainActivity with CLEAR_TOP, so if it is already in the task the activities above it
     * are removed, passes the openLessonFragment extra and finishes this screen.
     */
    private void actionSkip() {
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("openLessonFragment", "myMethod");
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    public void onFocusChange(View view, boolean focus) {
        if (!focus) {
            return;
        }

        int tag = (int) view.getTag();

        // Teacher fields end in 2 and are ignored here, so their picker opens only on click.
        if (tag % 10 == 4) {
            view.clearFocus();

            view.performClick();
        }
    }

    /**
     * Loads the country list through the "getcountries" request. On success, on the UI thread, it
     * stores the list in the User singleton and calls addMoreSlots again to build the rows. On
     * failure only a log line is written, so no rows are shown. Exceptions while creating or
     * starting the request are swallowed.
     */
    private void fetchCountries() {
        try {
            final Application app = (Application) getApplication();
            final CoursTelBookMoreActivity act = this;

            HashMap<String, Object> params = new HashMap<>();
            SevenAPI api = new SevenAPI(app, "getcountries", params, null, new CallbackInterface() {
                @Override
                public void onSuccess(final DataObject obj) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Unchecked cast: the response object is taken to be the country list.
                            User.getInstance().setCountries((Glist<SelectableItem>) obj);
                            addMoreSlots();
                        }
                    });
                }

                @Override
                public void onFailure(DataError error) {
                    try {
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("DEBUG", "no res");
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });
            api.getReq();
        } catch (Exception ignored) {}
    }

    /**
     * Sends one booking request at a time: booking and the loader are set before the request, and
     * each callback resets both on the UI thread. On success a popup is shown whose dismissal
     * leaves through actionSkip; on failure Utils.defaultErrorHandler handles the error, and the
     * cleared flag lets validate send again.
     */
    private void postMoreSlot(HashMap<String, Object> params) {
        if (booking) {
            return;
        }
        
        booking = true;
        loaderVisibility(View.VISIBLE);
        final Application app = (Application) getApplication();
        final CoursTelBookMoreActivity act = this;
        
        SevenAPI api = new SevenAPI(app, "cours_tel_booking_list", params, null, new CallbackInterface() {
            @Override
            public void onSuccess(DataObject object) {
                act.runOnUiThread(() -> {
                    loaderVisibility(View.GONE);
                    booking = false;
                });
                
                act.showSuccessPopUpMain(new TranslateText("interface.cours_tel_form_book_success", R.string.KEY_TITLE_COURSTEL_BOOK_SUCCESS), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        act.actionSkip();
                    }
                });
            }

            @Override
            public void onFailure(DataError e) {
                try {
                    act.runOnUiThread(() -> {
                        loaderVisibility(View.GONE);
                        booking = false;
                    });
                    
                    Utils.defaultErrorHandler(act, e);
                } catch (Exception ignored) {}
            }
        });
        
        api.getReq();
    }

    /**
     * The loader starts hidden; it is shown only while a booking request runs.
     */
    private void setupLoader() {
        loader = (RelativeLayout) findViewById(R.id.loader);
        if (loader != null) {
            loader.setVisibility(View.GONE);
        }
    }

    /**
     * Always posts through runOnUiThread, so it may be called from any thread; the spinner and the
     * overlay get the same visibility.
     */
    private void loaderVisibility(int visibility) {
        try {
            if (loader != null) {
                this.runOnUiThread(() -> {
                    ProgressBar _pb = (ProgressBar) loader.findViewById(R.id.view_spinner);
                    if (_pb != null) {
                        _pb.setVisibility(visibility);
                    }
                    loader.setVisibility(visibility);
                });
            }
        } catch (Exception e) {}
    }

}

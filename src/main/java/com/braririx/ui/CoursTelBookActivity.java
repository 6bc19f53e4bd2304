/*
 * Shows a booking form for one telephone lesson slot with a given teacher and sends the booking to
 * the API. The teacher, date, slot, lesson id and an optional activity sheet arrive as intent
 * extras. They feed the header sentence, the preselected theme and course, and the request.
 * Themes, courses and country codes are fetched through SevenAPI, flattened into SelectableItem
 * lists that start with a none entry, and bound to fields that open a SelectOptionDialog. Picking
 * a theme resets the course and starts the course fetch. Booking then opens the more-slots screen
 * or returns to the main screen.
 */
package com.braririx.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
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
import com.braririx.data.model.ActivitySheet;
import com.braririx.data.model.BookMoreSlots;
import com.braririx.data.model.CoursCategory;
import com.braririx.data.model.CoursTheme;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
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

public class CoursTelBookActivity extends BaseActivity<DataObject> implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Request code for the more-slots screen that is started after a successful booking.
     */
    public static final int BOOK = 951;

    /**
     * Booking context read once from the intent extras in onCreate; updateTranslations and the
     * more-slots intent both rely on these values.
     */
    private Teacher teacher;
    private Date critDate;
    private Slot critSlot;
    /**
     * Sent as idcours in the booking request and passed on to the more-slots screen.
     */
    private long idCours;
    /**
     * Scale type shared by the avatar placeholder and the loaded image, so the crop stays the same
     * while the image loads.
     */
    public ScalingUtils.ScaleType draweeScale = ScalingUtils.ScaleType.FOCUS_CROP;
    FontEditView valCour;
    TextView lblTheme, lblCours;
    private RelativeLayout loader;
    /**
     * Dropdown data built by flat and flatActivity; each list starts with a none item whose id is
     * "0".
     */
    private Glist<SelectableItem> listActivitySheet, listThemes;
    /**
     * Current picks, stored only through superSet, which turns a null pick into a none item, so a
     * set pick is never null.
     */
    private SelectableItem selActivitySheet, selTheme, selExtension, selExtensionOther;
    private ActivitySheet activitySheet;
    /**
     * True while a booking request is in flight; actionBook ignores taps until a callback or its
     * catch block clears it.
     */
    private boolean booking = false;
    /**
     * Booking response kept for the success popup's dismiss listener, which decides whether more
     * slots are offered.
     */
    private BookMoreSlots resBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courstel_book);

        // Missing or mistyped extras are swallowed here, leaving the fields null and idCours at 0.
        try {
            teacher = (Teacher) getIntent().getExtras().get("teacher");
            critDate = (Date) getIntent().getExtras().get("critDate");
            critSlot = (Slot) getIntent().getExtras().get("critSlot");
            idCours = getIntent().getExtras().getLong("idCours");
            activitySheet = (ActivitySheet) getIntent().getExtras().get("activitySheet");
        } catch (Exception e) {
        }

        bindUI();
    }

    /**
     * Bind the datas to the content
     */
    private void bindUI() {
        // Runs before the listeners are wired because it fills the header sentence and prefills
        // the email and phone fields from the User singleton.
        updateTranslations();
        setupLoader();

        lblTheme = (TextView) findViewById(R.id.lblTheme);
        lblCours = (TextView) findViewById(R.id.lblCours);

        valCour = (FontEditView) findViewById(R.id.valCours);


        // The theme and course pickers, with their icons and separator lines, are shown only when
        // the user's LE value equals ENG, ignoring case.
        if (!User.getInstance().getLE().equalsIgnoreCase("ENG")) {
            findViewById(R.id.lblTheme).setVisibility(View.GONE);
            findViewById(R.id.valTheme).setVisibility(View.GONE);
            findViewById(R.id.ivTheme).setVisibility(View.GONE);
            findViewById(R.id.traitTheme).setVisibility(View.GONE);

            findViewById(R.id.lblCours).setVisibility(View.GONE);
            findViewById(R.id.valCours).setVisibility(View.GONE);
            findViewById(R.id.ivCours).setVisibility(View.GONE);
            findViewById(R.id.traitCours).setVisibility(View.GONE);
        }

        SimpleDraweeView teacherAvatarView = findViewById(R.id.avatar);

        if (teacherAvatarView == null) {
        } else {
            GenericDraweeHierarchy hierarchy = teacherAvatarView.getHierarchy();


            if (hierarchy != null) {

                // Placeholder and real image both use draweeScale.
                hierarchy.setPlaceholderImage(Utils.d(this, R.drawable.avatar), draweeScale);
                hierarchy.setActualImageScaleType(draweeScale);
            }

            String uri = teacher.getAvatar();

            Uri u = null;
            // A null avatar string leaves only the placeholder visible.
            if (uri != null) {

                u = Uri.parse(uri);
            }

            if (u != null) {
                teacherAvatarView.setImageURI(u);

            }
        }

        Button backButton = (Button) findViewById(R.id.bt_back);
        if (backButton != null)
            backButton.setOnClickListener(this);

        Button btnBook = (Button) findViewById(R.id.btBook);
        if (btnBook != null) {
            btnBook.setText(Utils.firstUCase(Support.getText(this, "interface.cours_tel_book_bouton", R.string.KEY_TITLE_COURSTEL_BOOK_BOUTON)));
            btnBook.setOnClickListener(this);
        }

        if (lblTheme != null) {
            // The listener reads listThemes at click time; openPopup then installs its own click
            // listener on this label in place of this one, so the dialog is shown from the label's
            // next click.
            lblTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPopup((FontTextView) findViewById(R.id.lblTheme), listThemes, Support.getText(CoursTelBookActivity.this, "interface.cours_tel_book_theme", R.string.KEY_TITLE_COURSTEL_THEMATIQUE));
                }
            });
        }
        if (lblCours != null) {
            lblCours.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPopup((FontTextView) findViewById(R.id.lblCours), listActivitySheet, Support.getText(CoursTelBookActivity.this, "interface.cours_tel_book_cours", R.string.KEY_TITLE_COURSTEL_COURS));
                }
            });
        }

        // An activity sheet passed with the intent prefills the theme and course fields with its
        // parent title and title before the lists arrive.
        if (activitySheet != null) {
            FontEditView valTheme = (FontEditView) findViewById(R.id.valTheme);
            if (valTheme != null)
                valTheme.setText(activitySheet.getParentTitle());

            if (valCour != null)
                valCour.setText(activitySheet.getTitle());
        }

        // The theme list arrives asynchronously; binding it preselects a theme, which in turn
        // starts the course fetch through setSelTheme.
        fetchThemes();

        // Countries are cached on the User singleton; when present, both phone country fields are
        // bound now, otherwise fetchCountries binds both once the list arrives.
        if (User.getInstance().getCountries() != null) {
            createDropDown((FontEditView) findViewById(R.id.valExtension), User.getInstance().getCountries(), Support.getText(this, "interface.cours_tel_phone", R.string.KEY_TITLE_COURSTEL_PHONE_NUMBER_Title));
        } else {
            fetchCountries();
        }

        FontEditView valExtension = (FontEditView) findViewById(R.id.valExtension);
        Button btnTest = (Button) findViewById(R.id.bt_test);
        if (btnTest != null && valExtension != null) {
            // The test button replays a click on the country field, which opens its picker.
            btnTest.setOnClickListener(v -> valExtension.performClick());
        }

        if (User.getInstance().getCountries() != null) {
            createDropDown((FontEditView) findViewById(R.id.valExtensionOther), User.getInstance().getCountries(), Support.getText(this, "interface.cours_tel_other_phone", R.string.KEY_TITLE_COURSTEL_OTHER_PHONE));
        }

        FontEditView valExtensionOther = (FontEditView) findViewById(R.id.valExtensionOther);
        Button btnTestOther = (Button) findViewById(R.id.bt_testOther);
        if (btnTestOther != null && valExtensionOther != null) {
            btnTestOther.setOnClickListener(v -> valExtensionOther.performClick());
        }

    }


    /**
     * Fills the static labels and builds the header sentence by substituting the teacher's first
     * name, slot date, start and end into four placeholders, then sets each substituted part in
     * the semibold font. Needs teacher, critDate and critSlot to be set.
     */
    public void updateTranslations() {

        Support.setText(this, R.id.book_confirm, "interface.cours_tel_book_confirm", R.string.KEY_TITLE_COURSTEL_CONFIRM);
        Support.setText(this, R.id.lblTheme, "interface.cours_tel_book_theme", R.string.KEY_TITLE_COURSTEL_THEMATIQUE);
        Support.setText(this, R.id.lblCours, "interface.cours_tel_book_cours", R.string.KEY_TITLE_COURSTEL_COURS);

        String mainTranslation = Support.getText(this, "interface.cours_tel_will_book", R.string.KEY_TITLE_COURSTEL_WILL_BOOK);

        // Placeholder positions are taken in the untouched template, before any replacement.
        int tKey1 = mainTranslation.indexOf("XXXX");
        int tKey2 = mainTranslation.indexOf("YYYY");
        int tKey3 = mainTranslation.indexOf("ZZZZ");
        int tKey4 = mainTranslation.indexOf("AAAA");

        String firstname = teacher.getFirstname();
        String dateSlot = Utils.wsSlotsFor(critDate);
        String from = critSlot.getFrom();
        String to = critSlot.getTo();

        String translation = mainTranslation.replace("XXXX", firstname)
                .replace("YYYY", dateSlot)
                .replace("ZZZZ", from)
                .replace("AAAA", to);

        SpannableString ss = new SpannableString(translation);

        Typeface helveticaFont = Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-Semibold.otf");

        // Span starts assume each placeholder appears once, in the order XXXX, YYYY, ZZZZ, AAAA;
        // each earlier placeholder shifts later text by its replacement length minus 4. Example:
        // in "Call XXXX on YYYY", XXXX is at 5 and YYYY at 13; with first name "Eve" (3
        // characters) the date starts at 13 - (4 - 3) = 12.
        ss.setSpan(new com.braririx.ui.support.CustomTypefaceSpan(helveticaFont), tKey1, tKey1+firstname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new com.braririx.ui.support.CustomTypefaceSpan(helveticaFont), tKey2 - ((4) - firstname.length()), tKey2 - ((4) - firstname.length()) + dateSlot.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // For ZZZZ the shift is 8 (two placeholders) minus the first name and date lengths; AAAA
        // below uses 12 minus all three earlier lengths.
        ss.setSpan(new com.braririx.ui.support.CustomTypefaceSpan(helveticaFont), tKey3 - ((8) - (firstname.length() + dateSlot.length())), tKey3 - ((8) - (firstname.length() + dateSlot.length())) + from.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new com.braririx.ui.support.CustomTypefaceSpan(helveticaFont), tKey4 - ((12) - (firstname.length() + dateSlot.length() + from.length())), tKey4 - ((12) - (firstname.length() + dateSlot.length() + from.length())) + to.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        FontTextView lblBook = findViewById(R.id.book_dte_slot);
        if (lblBook != null) {
            lblBook.setText(ss);
        }

        FontEditView valEmail = (FontEditView) findViewById(R.id.valEmail);
        if (valEmail != null) {
            valEmail.setHint(Support.getText(this, "interface.cours_tel_book_confirm_email", R.string.KEY_TITLE_COURSTEL_EMAIL));
        }

        // Stored contact values prefill the form only when they are non-empty.
        if (!Utils.isEmpty(User.getInstance().getEmail())) {
            valEmail.setText(User.getInstance().getEmail());
        }

        FontEditView valMobile = (FontEditView) findViewById(R.id.valMobile);
        if (valMobile != null && !Utils.isEmpty(User.getInstance().getTel())) {
            valMobile.setText(User.getInstance().getTel());
        }

        FontEditView valMobileOther = (FontEditView) findViewById(R.id.valMobileOther);
        if (valMobileOther != null && !Utils.isEmpty(User.getInstance().getOtherTel())) {
            valMobileOther.setText(User.getInstance().getOtherTel());
        }

        Support.setText(this, R.id.lblExtension, "interface.cours_tel_phone", R.string.KEY_TITLE_COURSTEL_PHONE_NUMBER);
        Support.setText(this, R.id.lblExtensionOther, "interface.cours_tel_other_phone", R.string.KEY_TITLE_COURSTEL_OTHER_PHONE);

        FontEditView valMessage = (FontEditView) findViewById(R.id.valMessage);
        if (valMessage != null) {
            valMessage.setHint(Support.getText(this, "interface.cours_tel_book_message_teacher", R.string.KEY_TITLE_COURSTEL_MESSAGE));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);

        // Any result for BOOK, accepted or cancelled, closes this screen and reports RESULT_OK to
        // the caller.
        if (requestCode == BOOK) {
            setResult(RESULT_OK, new Intent());
            finish();
        }

    }

    /**
     * Loads all themes without parameters. On success it builds listThemes, preselecting the
     * category whose id equals the intent sheet's parent id, and binds it to valTheme on the UI
     * thread. Failures go to Utils.defaultErrorHandler.
     */
    private void fetchThemes() {
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            final CoursTelBookActivity a = this;
            new SevenAPI((Application) getApplication(), "cours_tel_themes", params, null, new CallbackInterface() {
                @Override
                public void onSuccess(final DataObject obj) {

                    CoursTelBookActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The response is cast to a list of CoursTheme, and the categories of
                            // every theme end up in one flat list.
                            listThemes = flat((Glist<CoursTheme>) obj, activitySheet);
                            createDropDown((FontEditView) findViewById(R.id.valTheme), listThemes, Support.getText(CoursTelBookActivity.this, "interface.cours_tel_book_theme", R.string.KEY_TITLE_COURSTEL_THEMATIQUE));

                        }
                    });

                }

                @Override
                public void onFailure(DataError dataError) {
                    try {

                        Utils.defaultErrorHandler(a, dataError);


                    } catch (Exception e) {
                    }
                }
            }).getReq();
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the courses of the selected theme category, whose id is sent as categoryId.
     */
    private void fetchActivitySheets() {

        // No request is made when no theme is picked or when the pick is the none item, which is
        // matched by its translated label.
        if (selTheme == null || selTheme.getValue().equalsIgnoreCase(Support.getText(this, "interface.cours_tel_none", R.string.KEY_TITLE_COURSTEL_NONE))) {
            return;
        }

        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("categoryId", selTheme.getId());
            new SevenAPI((Application) getApplication(), "cours_tel_theme_subjects", params, null, new CallbackInterface() {
                @Override
                public void onSuccess(final DataObject obj) {

                    CoursTelBookActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The labels switch to their active colours once a course list exists
                            // for the theme.
                            if (lblCours != null && valCour != null) {
                                lblCours.setTextColor(getResources().getColor(R.color.WHITE));
                                valCour.setTextColor(getResources().getColor(R.color.BLUE));
                            }

                            // Preselects the course whose id equals the intent sheet's id; binding
                            // to valCours applies that pick through setSelActivitySheet.
                            listActivitySheet = flatActivity((Glist<ActivitySheet>) obj, activitySheet);
                            createDropDown((FontEditView) findViewById(R.id.valCours), listActivitySheet, Support.getText(CoursTelBookActivity.this, "interface.cours_tel_book_cours", R.string.KEY_TITLE_COURSTEL_COURS));
                        }
                    });
                }

                @Override
                public void onFailure(DataError dataError) {
                    try {

                        CoursTelBookActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failure is only logged, and the course stays at the none pick
                                // that setSelTheme set before the fetch.
                                Log.e("DEBUG", "no res");
                            }
                        });


                    } catch (Exception e) {
                    }
                }
            }).getReq();
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the country list, stores it on the User singleton and binds both phone country
     * fields from it.
     */
    private void fetchCountries() {
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            new SevenAPI((Application) getApplication(), "getcountries", params, null, new CallbackInterface() {
                @Override
                public void onSuccess(final DataObject obj) {

                    CoursTelBookActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            User.getInstance().setCountries((Glist<SelectableItem>) obj);

                            createDropDown((FontEditView) findViewById(R.id.valExtension), User.getInstance().getCountries(), Support.getText(CoursTelBookActivity.this, "interface.cours_tel_phone", R.string.KEY_TITLE_COURSTEL_PHONE_NUMBER_Title));
                            createDropDown((FontEditView) findViewById(R.id.valExtensionOther), User.getInstance().getCountries(), Support.getText(CoursTelBookActivity.this, "interface.cours_tel_other_phone", R.string.KEY_TITLE_COURSTEL_OTHER_PHONE));
                        }
                    });
                }

                @Override
                public void onFailure(DataError dataError) {
                    try {

                        CoursTelBookActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("DEBUG", "no res");
                            }
                        });


                    } catch (Exception e) {
                    }
                }
            }).getReq();
        } catch (Exception e) {
        }
    }

    /**
     * Sends the booking. Reads the current field values and picks, copies the second phone and its
     * country code onto the User singleton, then posts cours_tel_booking while the loader is
     * shown.
     */
    private void actionBook() {

        if (booking)
            return;

        booking = true;
        loaderVisibility(View.VISIBLE);

        try {

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("idcours", idCours);
            // An absent course pick is sent as 0.
            params.put("asid", selActivitySheet != null ? selActivitySheet.getId() : 0);
            params.put("email", ((FontEditView) findViewById(R.id.valEmail)).getText().toString().trim());
            params.put("phone", ((FontEditView) findViewById(R.id.valMobile)).getText().toString().trim());
            // Country codes are sent as the ids of the picked country items.
            params.put("country_code1", selExtension.getId());
            params.put("comment", ((FontEditView) findViewById(R.id.valMessage)).getText().toString().trim());

            String otherTel = ((FontEditView) findViewById(R.id.valMobileOther)).getText().toString().trim();
            String country_code2 = selExtensionOther.getId();

            params.put("other_phone", otherTel);
            params.put("country_code2", country_code2);

            // The second phone and its code are stored on the user before the request, so they
            // persist even if the booking fails.
            User.getInstance().setCountry_code2(country_code2);
            User.getInstance().setOther_tel(otherTel);

            final CoursTelBookActivity a = this;

            new SevenAPI((Application) getApplication(), "cours_tel_booking", params, null, new CallbackInterface() {
                @Override
                public void onSuccess(final DataObject obj) {

                    // The loader and the guard are reset on the UI thread; the response is kept in
                    // resBook for the dismiss listener below.
                    CoursTelBookActivity.this.runOnUiThread(() -> {
                        loaderVisibility(View.GONE);
                        booking = false;
                    });

                    resBook = (BookMoreSlots) obj;


                    showSuccessPopUpMain(new TranslateText("interface.cours_tel_form_book_success", R.string.KEY_TITLE_COURSTEL_BOOK_SUCCESS),

                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {


                                    // A non-empty others list means more slots can be booked. The
                                    // more-slots screen gets the same context plus the response,
                                    // and its result comes back under BOOK.
                                    if (resBook != null && resBook.getOthers().size() > 0) {


                                        Intent openIntent = new Intent(a, CoursTelBookMoreActivity.class);
                                        openIntent.putExtra("teacher", teacher);
                                        openIntent.putExtra("idCours", idCours);
                                        openIntent.putExtra("critDate", critDate);
                                        openIntent.putExtra("critSlot", critSlot);
                                        openIntent.putExtra("others", resBook);
                                        startActivityForResult(openIntent, BOOK);

                                    } else {
                                        // Otherwise the app returns to MainActivity, clearing the
                                        // activities above it, with an extra naming the lesson
                                        // fragment to open.
                                        Intent intent = new Intent(CoursTelBookActivity.this, MainActivity.class);
                                        intent.putExtra("openLessonFragment", "myMethod");
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        CoursTelBookActivity.this.startActivity(intent);
                                        CoursTelBookActivity.this.finish();
                                    }

                                }
                            });

                }

                @Override
                public void onFailure(DataError dataError) {
                    try {

                        // Resets the loader and the guard, then shows the standard error dialog.
                        CoursTelBookActivity.this.runOnUiThread(()-> {
                                    loaderVisibility(View.GONE);
                                    booking = false;
                                }

                        );
                        Utils.defaultErrorHandler(CoursTelBookActivity.this, dataError);


                    } catch (Exception e) {
                    }
                }
            }).getReq();
        } catch (Exception e) {
            // Any exception while building the request, such as a missing view or an unset country
            // pick, ends here; the guard and loader are reset so the button works again.
            booking = false;
            loaderVisibility(View.GONE);
        }
    }

    /**
     * Finds the full-screen loader and hides it until a booking starts.
     */
    private void setupLoader() {
        loader = (RelativeLayout) findViewById(R.id.loader);
        if (loader != null) {
            loader.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the change to the UI thread, where the spinner inside the loader and the loader itself
     * get the same visibility. Does nothing when no loader view exists.
     */
    private void loaderVisibility(int visibility) {

        try {
            if (loader != null) {
                runOnUiThread(() -> {
                    ProgressBar p = loader.findViewById(R.id.view_spinner);
                    if (p != null) {
                        p.setVisibility(visibility);
                    }
                    loader.setVisibility(visibility);
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Flattens themes into their categories. Item 0 is the none entry, selected only when no
     * activity sheet was passed. One item per category follows, with the id as text and the title
     * as both label and value, selected when its id equals the sheet's parent id.
     */
    private Glist<SelectableItem> flat(Glist<CoursTheme> themes, ActivitySheet as) {
        Glist<SelectableItem> flatten = new Glist<SelectableItem>();
        String noneLabel = Support.getText(this, "interface.cours_tel_none", R.string.KEY_TITLE_COURSTEL_NONE);
        flatten.getList().add(new SelectableItem("0", noneLabel, noneLabel, as == null));

        for (CoursTheme t : themes.getList()) {

            for (CoursCategory c : t.getCategories().getList()) {
                Boolean isSel = as != null && as.getParentId() == c.getId();
                flatten.getList().add(new SelectableItem(c.getId() + "", c.getTitle(), c.getTitle(), isSel));
            }
        }
        return flatten;
    }

    /**
     * Same shape for courses: a none entry, then one item per activity sheet, selected when its id
     * equals the passed sheet's id.
     */
    private Glist<SelectableItem> flatActivity(Glist<ActivitySheet> activities, ActivitySheet as) {
        Glist<SelectableItem> flatten = new Glist<SelectableItem>();
        String noneLabel = Support.getText(this, "interface.cours_tel_none", R.string.KEY_TITLE_COURSTEL_NONE);
        flatten.getList().add(new SelectableItem("0", noneLabel, noneLabel, as == null));

        for (ActivitySheet a : activities.getList()) {
            Boolean isSel = as != null && as.getId() == a.getId();
            flatten.getList().add(new SelectableItem(a.getId() + "", a.getTitle(), a.getTitle(), isSel));
        }
        return flatten;
    }

    /**
     * Turns an edit field into a picker. It applies the list's current selection now through
     * setSelected. On click it opens a SelectOptionDialog over the same list and applies the item
     * flagged selected when the dialog's finish button is pressed.
     */
    private void createDropDown(final FontEditView textview, final Glist<SelectableItem> list, String title) {

        textview.setOnFocusChangeListener(this);

        SelectableItem selected = null;

        // The second phone field finds its preselection with its own Utils helper; every other
        // field uses wsListSelected.
        if (textview.getId() == R.id.valExtensionOther) {
            selected = Utils.wsListOtherPhoneSelected(list);
        } else {
            selected = Utils.wsListSelected(list);
        }

        if (selected != null) {setSelected(textview, selected);}

        // Strips every '-', ':', '1' and '2' from the title; for example, "Phone 2:" becomes
        // "Phone ".
        final String titlePopupNew = title.replaceAll("[-:12]","");
        final Activity a = (Activity) this;
        textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty list opens nothing.
                if (list != null && list.getList().size() > 0) {

                    if (textview.getId() == R.id.valExtensionOther) {
                        Utils.selectOtherPhone(list);
                    }

                    // Phone country fields show SHOW_TEL rows; other fields show SHOW_VALUE rows.
                    final SelectOptionDialog dial = new SelectOptionDialog(a, list, false, textview.getId() == R.id.valExtension || textview.getId() == R.id.valExtensionOther?  SelectOptionDialog.SHOW_TEL : SelectOptionDialog.SHOW_VALUE,titlePopupNew);
                    dial.forceButton();
                    dial.setHandlerFinish(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The dialog works on this same list, so the pick is read back from
                            // the item flags.
                            SelectableItem selected = getSelected(dial.getList());
                            setSelected(textview, selected);
                            dial.dismiss();
                        }
                    });
                    dial.getWindow()
                            .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dial.show();
                }
            }
        });
    }

    /**
     * Label counterpart of createDropDown for lblTheme and lblCours, applying picks through
     * setSelectedTextView; the phone-field branches apply only to views with a phone field id.
     */
    private void openPopup(final FontTextView textview, final Glist<SelectableItem> list, String title) {

        textview.setOnFocusChangeListener(this);

        SelectableItem selected = Utils.wsListSelected(list);

        if (selected != null) {
            setSelectedTextView(textview, selected);
        }

        final String titlePopupNew = title.replaceAll("[-:12]","");
        final Activity a = (Activity) this;
        textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list != null && list.getList().size() > 0) {

                    if (textview.getId() == R.id.valExtensionOther) {
                        Utils.selectOtherPhone(list);
                    }

                    final SelectOptionDialog dial = new SelectOptionDialog(a, list, false, textview.getId() == R.id.valExtension || textview.getId() == R.id.valExtensionOther?  SelectOptionDialog.SHOW_TEL : SelectOptionDialog.SHOW_VALUE,titlePopupNew);
                    dial.forceButton();
                    dial.setHandlerFinish(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            SelectableItem selected = getSelected(dial.getList());
                            setSelectedTextView(textview, selected);
                            dial.dismiss();
                        }
                    });
                    dial.getWindow()
                            .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dial.show();
                }
            }
        });
    }

    /**
     * Routes a pick to the setter that matches the field id; any other id only loses focus.
     */
    private void setSelected(final FontEditView textview, SelectableItem item) {
        switch (textview.getId()) {
            case R.id.valTheme:
                setSelTheme(item);
                break;

            case R.id.valCours:
                setSelActivitySheet(item);
                break;
            case R.id.valExtension:
                setSelExtension(item);
                break;
            case R.id.valExtensionOther:
                setSelExtensionOther(item);
                break;
            default:
        }
        // Focus is cleared after each pick; focusing a picker field again reopens its dialog
        // through onFocusChange.
        textview.clearFocus();
    }

    private void setSelectedTextView(final FontTextView textview, SelectableItem item) {
        switch (textview.getId()) {
            case R.id.lblTheme:
                setSelTheme(item);
                break;

            case R.id.lblCours:
                setSelActivitySheet(item);
                break;
            default:
        }
        textview.clearFocus();
    }

    /**
     * Returns the item's value, or an empty string when there is no item; nb does not affect the
     * result.
     */
    private String showSelectedValue(int nb, SelectableItem item) {
        if (item == null) {
            return "";
        }
        return item.getValue();
    }

    /**
     * Returns the first item flagged selected, or null for a null list or when nothing is
     * selected.
     */
    private SelectableItem getSelected(Glist<SelectableItem> list) {
        if (list != null) {
            for (SelectableItem it : list.getList()) {
                if (it.getSelected()) {
                    return it;
                }
            }
        }
        return null;
    }

    @Override
    public void onFocusChange(View view, boolean isFocused) {
        // Only gaining focus matters; valExtensionOther is not among the fields that reopen this
        // way.
        if (isFocused == false) {
            return;
        }
        // dropdown fields open their selection popup when focused
        if (view.getId() == R.id.valTheme || view.getId() == R.id.valCours || view.getId() == R.id.valExtension) {
            view.clearFocus();
            view.performClick();
        }
    }

    @Override
    public String currentPageName() {
        return "coursTelBook";
    }

    /**
     * Handles the back and book buttons registered in bindUI.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.btBook:
                checkForm();
                break;
            default:
                break;
        }
    }

    /**
     * Validates before booking: email, phone and second phone must all be non-empty after
     * trimming, and a theme other than none needs a course other than none.
     */
    private void checkForm() {

        String email = "";
        FontEditView emailView = (FontEditView) findViewById(R.id.valEmail);
        if (emailView != null) {
            email = emailView.getText().toString().trim();
        }

        String mobile = "";
        FontEditView mobileView = (FontEditView) findViewById(R.id.valMobile);
        if (mobileView != null) {
            mobile = mobileView.getText().toString().trim();
        }

        String other_mobile = "";
        FontEditView mobile_otherView = (FontEditView) findViewById(R.id.valMobileOther);
        if (mobile_otherView != null) {
            other_mobile = mobile_otherView.getText().toString().trim();
        }

        if (email.isEmpty() || mobile.isEmpty() || other_mobile.isEmpty()) {
            TranslateText t = null;
            // An empty email with any empty phone gives the combined message, an empty email alone
            // gives the email message, and otherwise the phone message is shown. Example: email
            // filled and second phone empty gives the no-mobile message.
            if (email.isEmpty() && (mobile.isEmpty() || other_mobile.isEmpty())) {
                t = new TranslateText("interface.cours_tel_form_no_email_and_mobile", R.string.KEY_TITLE_COURSTEL_FORM_NO_EMAIL_AND_MOBILE);
            } else if (email.isEmpty()) {
                t = new TranslateText("interface.cours_tel_form_no_email", R.string.KEY_TITLE_COURSTEL_FORM_NO_EMAIL);
            } else {
                t = new TranslateText("interface.cours_tel_form_no_mobile", R.string.KEY_TITLE_COURSTEL_FORM_NO_MOBILE);
            }
            showSuccessPopUpMain(t, null);
        } else {

            // A picked theme with a missing or none course blocks booking; having no theme at all
            // is allowed.
            if (selTheme != null && !selTheme.getId().equalsIgnoreCase("0") && (selActivitySheet == null || selActivitySheet.getId().equalsIgnoreCase("0"))) {
                showErrorPopUpMain(new TranslateText("interface.cours_tel_form_theme_with_no_lesson", R.string.KEY_TITLE_COURSTEL_FORM_THEME_WITH_NO_COURS));
            } else {
                actionBook();
            }
        }

    }

    /**
     * Shared setter: replaces null with a selected none item of id "0", shows the item in the
     * field and returns it for the caller to store. Phone fields show the label plus the dial
     * value; for example, label "Spain" with value "34" gives "Spain (+34)" after firstUCase on
     * the label.
     */
    private SelectableItem superSet(int resId, SelectableItem item) {
        FontEditView v = (FontEditView) findViewById(resId);
        if (item == null) {
            String noneLabel = Support.getText(this, "interface.cours_tel_none", R.string.KEY_TITLE_COURSTEL_NONE);
            item = new SelectableItem("0", noneLabel, noneLabel, true);
        }
        if (v != null) {
            if (resId == R.id.valExtension || resId == R.id.valExtensionOther) {
                v.setText(Utils.firstUCase(item.getLabel()) + " (+" + item.getValue() + ")");
            } else {
                v.setText(item.getLabel());
            }
        }
        return item;
    }

    /**
     * Changing the theme always resets the course to none and requests the new theme's courses;
     * fetchActivitySheets skips the request for the none theme.
     */
    private void setSelTheme(SelectableItem item) {
        selTheme = superSet(R.id.valTheme, item);

        setSelActivitySheet(null);
        fetchActivitySheets();
    }

    private void setSelActivitySheet(SelectableItem item) {
        selActivitySheet = superSet(R.id.valCours, item);
    }

    private void setSelExtension(SelectableItem item) {
        selExtension = superSet(R.id.valExtension, item);
    }

    private void setSelExtensionOther(SelectableItem item) {
        selExtensionOther = superSet(R.id.valExtensionOther, item);
        // The second country code is written to the User singleton on every pick, including the
        // first preselection.
        User.getInstance().setCountry_code2(selExtensionOther.getId());
    }

}

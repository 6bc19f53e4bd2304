/*
 * Collects news search criteria (interests, media types, difficulty, keyword, result count and an
 * already-studied flag) and returns them to the caller as a six-string array under the
 * "searchCriteria" extra. onCreate binds the views and reads the optional "previousSearch" and
 * "themeid" extras. It then wires the slider, preselects the third count label, starts two
 * web-service requests and loads the difficulty list before refilling the form from the previous
 * search. The interest and media-type requests answer later, on the UI thread, and apply their
 * parts of previousSearch from their own callbacks. previousSearch uses the same index order that
 * actionFind writes: 0 interests, 1 media types, 2 difficulties, 3 keyword, 4 count, 5 studied
 * flag. Selected interests are drawn as chip buttons by an add/next chain that waits for each
 * layout pass and wraps a row once it reaches maw_width.
 */
package com.braririx.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.API.User;
import com.braririx.data.DataError;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.SelectableItem;
import com.braririx.data.model.ValuesMap;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.dialog.SelectOptionDialog;
import com.braririx.ui.views.FontButton;
import com.braririx.ui.views.FontEditView;
import com.braririx.ui.views.FontTextView;
import com.braririx.ui.views.TypeMediaRowView;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsSearchActivity extends BaseActivity<ValuesMap> {

    /**
     * Flipped only by actionClickAlreadyStudied and sent as "1" or "0" at index 5 of the criteria.
     */
    private boolean alreadyStudied = false;
    /**
     * Screen width minus both horizontal margins, set in bindUI; add compares an interest row's
     * width to it to decide when to wrap.
     */
    private int maw_width = 0;

    private SeekBar slider;
    /**
     * previousBtSel is the highlighted count label; actionFind parses its text as the count, so
     * onCreate highlights one before any search can be made.
     */
    private FontTextView previousBtSel, vallInterests, tvDifficulty;
    private LinearLayout stackInterests, stackType;

    /**
     * Stays -1 when the intent carries no "themeid" extra.
     */
    private long themeid = -1;
    CheckBox cbAlready;
    /**
     * When present it must hold at least six entries, since fillForm, fillPreviousInterests and
     * fillMediaTypes index it directly.
     */
    private String[] previousSearch;
    private FontEditView evDocument;
    private Glist<SelectableItem> datasTypeMedia, datasInterests, datasDifficulties;


    @Override
    public String currentPageName() {
        return "searchnews";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before bindUI, because every findViewById there depends on it.
        setContentView(R.layout.activity_news_search);

        bindUI();

        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            if(extras.get("previousSearch")!=null)
            {
                previousSearch = extras.getStringArray("previousSearch");
            }
            if(extras.get("themeid")!=null)
            {
                themeid = extras.getLong("themeid");
            }
        }

        setSliderEvents();

        FontTextView tfNum;
        // Code 2 maps to seekNum3, which getSeekValSwitch turns into slider progress 40, the
        // default stop.
        tfNum = getSeekTfSwitch(2);
        actionClickBtNum(tfNum);

        // Interests arrive asynchronously, so their previous selection is applied in the success
        // callback through fillPreviousInterests rather than in fillForm.
        fetchInterests();

        fetchMediaTypes();
        // Runs before fillForm, because fillForm marks items inside datasDifficulties.
        setDataDifficulties();

        // Only difficulty, keyword, count and studied flag are restored here; interests and media
        // types follow when their requests answer.
        if(previousSearch!=null) fillForm();
    }

    private void fillPreviousInterests()
    {
        // Index 0 holds a comma-separated list of interest ids; an empty entry leaves the fetched
        // selection unchanged.
        if(previousSearch!=null && !previousSearch[0].trim().equalsIgnoreCase("") )
        {
            String divId = previousSearch[0].trim();

            // Wrapping both sides in commas makes the test match whole ids: with "3,12", id 12
            // looks for ",12," in ",3,12," and matches, while id 1 looks for ",1," and does not.
            divId = "," + divId + ",";
            for(SelectableItem si : datasInterests.getList())
            {
                String selid = "," +si.getId()+",";
                // Items missing from the stored list are actively deselected, not just left as
                // fetched.
                si.setSelected(divId.contains(selid));
            }

            updateList(stackInterests, datasInterests);
        }

    }

    private void fillForm()
    {

        // Index 2 is the stored difficulty id list, matched with the same comma wrapping as
        // interests.
        String didsel = previousSearch[2].trim();

        if(!didsel.equalsIgnoreCase("")) {
            didsel = "," + didsel + ",";

            String did = "";

            if (datasDifficulties != null) {
                Boolean firstSel = false;
                for (SelectableItem si : datasDifficulties.getList()) {
                    String s = "," + si.getId() + ",";
                    int indexs = didsel.indexOf(s);
                    si.setSelected(indexs > -1);
                    if(indexs > -1 && !firstSel)
                    {
                        // The label shows only the first matching item in list order, formatted as
                        // "id - label".
                        did = si.getId() + " - " + si.getLabel();
                        firstSel = true;
                    }
                }
            }

            // More than one stored id, for example "1,3" splitting into two parts, adds a trailing
            // ellipsis to the label.
            if(previousSearch[2].trim().split(",").length>1)
            {
                did+=", ....";
            }

            if(tvDifficulty != null)
            {
                tvDifficulty.setText(did);
            }

        }



        if(!previousSearch[3].trim().equalsIgnoreCase(""))
        evDocument.setText(previousSearch[3].trim());


        if(!previousSearch[4].trim().equalsIgnoreCase(""))
        {
            // Throws NumberFormatException if the stored count is not an integer.
            int pos = Integer.parseInt(previousSearch[4].trim());
            FontTextView tfNum;

            // The stored count is mapped back to a label index: 15 gives 15/5-1 = 2, so seekNum3.
            // Results of 0 or below and 5 or above fall to seekNum6 in getSeekTfSwitch.
            int t = (pos/5)-1;

            tfNum = getSeekTfSwitch(t);

            actionClickBtNum(tfNum);

        }

        // alreadyStudied starts false, so a single toggle here leaves it true and checks the box.
        if(previousSearch[5].trim().equalsIgnoreCase("1")){
            View v = findViewById(R.id.lStudied);
            actionClickAlreadyStudied(v);
        }

    }

    private void setDataDifficulties() {
        // Falls back to a built-in list when the user object has none; its "-1" entry means no
        // preference and is sent as an empty string by actionFind.
        datasDifficulties = User.getInstance().getDifficulties();
        if (datasDifficulties == null) {
            datasDifficulties = new Glist<SelectableItem>();
            datasDifficulties.getList().add(new SelectableItem("-1", "Indifférent", null, true));
            datasDifficulties.getList().add(new SelectableItem("0", "Vrai débutant", null, false));
            datasDifficulties.getList().add(new SelectableItem("1", "Débutant", null, false));
            datasDifficulties.getList().add(new SelectableItem("2", "Elémentaire", null, false));
            datasDifficulties.getList().add(new SelectableItem("3", "Intermédiaire", null, false));
            datasDifficulties.getList().add(new SelectableItem("4", "Avancé", null, false));
            datasDifficulties.getList().add(new SelectableItem("5", "Bilingue", null, false));
        }
        Utils.resetDropDownSelectable(datasDifficulties);
        // Shows the first selected item, or the first item if none is selected; an empty list
        // would throw here.
        SelectableItem item = getSelected(datasDifficulties);
        tvDifficulty.setText(item.getLabel());

        // The call in bindUI ran while datasDifficulties was still null, so its click listener
        // captured null. This call replaces that listener with one bound to the real list.
        actionClickDifficulty(null);
    }

    private void bindUI() {
        vallInterests = (FontTextView) findViewById(R.id.vallInterests);
        slider = (SeekBar) findViewById(R.id.sliderNum);

        cbAlready = (CheckBox) findViewById(R.id.cbStudied);

        stackInterests = (LinearLayout) findViewById(R.id.stackInterests);
        DisplayMetrics size = Utils.getScreenSize(this);
        int marg = (int)getResources().getDimension(R.dimen.activity_horizontal_margin);
        // For example, a 1080-pixel-wide screen with 16-pixel margins gives 1048.
        maw_width = size.widthPixels - (marg*2);

        stackType = (LinearLayout) findViewById(R.id.stackType);
        tvDifficulty = (FontTextView) findViewById(R.id.vallDifficulty);
        evDocument = (FontEditView) findViewById(R.id.evDocument);
        evDocument.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Hides the soft keyboard whenever the keyword field loses focus.
                if (!hasFocus) Utils.hide_keyboard_from(getBaseContext(), view);
            }
        });
        // onCreate sets themeid after this runs, so a theme search is told by the intent here.
        if(getIntent().getLongExtra("themeid", -1)>0)
        {
            // A theme search hides the interest row, its label and its separator, so no interests
            // can be picked.
            View vint = findViewById(R.id.lInterests);
            vint.setVisibility(View.GONE);
            vint = findViewById(R.id.lblInterests);
            vint.setVisibility(View.GONE);
            vint = findViewById(R.id.sep_interest);
            vint.setVisibility(View.GONE);
        }

        updateTranslations();
        // datasDifficulties is still null at this point, so the listener set here returns early
        // until setDataDifficulties attaches a new one.
        actionClickDifficulty(null);

        RelativeLayout lDifficulty = (RelativeLayout) findViewById(R.id.lDifficulty);
        // The whole difficulty row forwards clicks to tvDifficulty, whose listener is set by
        // createDropDown.
        lDifficulty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvDifficulty.performClick();
            }
        });
    }

    private void updateTranslations() {
        // Each Support.getText call takes a text key plus a string resource used as the fallback.
        setTitle(Support.getText(this, "interface.rechercher", R.string.news_search_title));
        Support.setText(this, R.id.news_search_header, "interface.searchtitle", R.string.news_search_header);
        updateTxt(R.id.lblInterests, Support.getText(this, "interface.interests", R.string.empty) + " :");
        updateTxt(R.id.lblType, Support.getText(this, "interface.typelabel", R.string.empty));
        updateTxt(R.id.lblDifficulty, Support.getText(this, "interface.difficultylabel", R.string.empty));
        updateTxt(R.id.lblDocument, Support.getText(this, "interface.document_title", R.string.empty) + " :");
        updateTxt(R.id.lblLimit, Support.getText(this, "interface.limitlabel", R.string.empty));
        updateTxt(R.id.lblStudied, Support.getText(this, "interface.studiedlabel", R.string.empty));
        updateTxtBt(R.id.btClear, Utils.firstUCase(Support.getText(this, "interface.clear", R.string.empty)));
        updateTxtBt(R.id.btFind, Utils.firstUCase(Support.getText(this, "interface.find", R.string.empty)));
        evDocument.setHint(Support.getText(this, "interface.searchkeyword", R.string.empty));
        // The "all" placeholder stays until updateList finds a selected interest.
        updateTxt(R.id.vallInterests, Support.getText(this, "interface.all", R.string.empty));
    }

    private void updateTxt(int lblId, String txt) {
        FontTextView lbl = (FontTextView) findViewById(lblId);
        // Views missing from the layout are skipped instead of throwing.
        if (lbl != null) lbl.setText(txt);
    }

    private void updateTxtBt(int lblId, String txt) {
        Button lbl = (Button) findViewById(lblId);
        if (lbl != null) lbl.setText(txt);
    }

    /* ----------- FONTE : SelectionActivity ------------ */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code used in actionSelectInterests.
        if (requestCode == SelectionActivity.SELECTION_INTERESTS && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<SelectableItem> list = data.getParcelableArrayListExtra(SelectionActivity.EXTRA_DATAS_LIST);
            // This request code is only used by actionSelectInterests, which returns early when
            // datasInterests is null, so the list exists here. The returned list replaces the old
            // one entirely.
            datasInterests.setList(list);
            updateList(stackInterests, datasInterests);
        }
    }

    /**
     * Rebuilds every media-type row from datasTypeMedia, so it can be called repeatedly after
     * reloads or resets.
     */
    private void fillMediaTypes() {
        stackType.removeAllViews();
        boolean first = true;
        String lastTypes = "";
        if(previousSearch!=null)
        {
            // Index 1 holds the previously chosen media-type ids; actionClear nulls previousSearch
            // so a reset does not reapply them.
            lastTypes = previousSearch[1].trim();
        }

        for (final SelectableItem curItem : datasTypeMedia.getList()) {
            if(!lastTypes.equalsIgnoreCase(""))
            {
                // The test is a plain substring match: with stored "1,3", an item with id "3" is
                // selected and one with id "2" is not.
                curItem.setSelected(lastTypes.contains(curItem.getId()));
            }
            final TypeMediaRowView line = new TypeMediaRowView(this, null, false);
            line.setupLine(curItem);
            // A 32-pixel spacer goes between rows, never before the first one.
            if (!first) {
                View v = new View(this);
                v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 8 * 4));
                stackType.addView(v);
            }
            stackType.addView(line);
            first = false;

            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.hide_keyboard_from(getBaseContext(), evDocument);
                    // The item's flag and the row's checkbox are flipped separately, so both must
                    // change together to stay in step.
                    curItem.switchSelected();
                    line.setCbCheck(!line.isChecked());
                }
            });
        }
    }

    /* ---------- SLIDER -------------- */

    private void setSliderEvents() {
        /*
         * Lorsque l'on enlève le movement finger.
         */
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                checkPositionFor(seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int pos, boolean arg2) {
            }
        });
    }

    /**
     * Snaps the released slider to the nearest of six stops at 0, 20, 40, 60, 80 and 100, with the
     * thresholds halfway between them. For example, 47 is below 50, which gives code 2, seekNum3
     * and progress 40.
     */
    private void checkPositionFor(SeekBar seek) {
        int pos = seek.getProgress();

        int codeBt = 0;
        if(pos < 10) codeBt = 0;
        else if(pos < 30) codeBt = 1;
        else if(pos < 50) codeBt = 2;
        else if(pos < 70) codeBt = 3;
        else if(pos < 90) codeBt = 4;
        else codeBt = 5;

        FontTextView tfNum;
        tfNum = getSeekTfSwitch(codeBt);

        actionClickBtNum(tfNum);
    }

    /**
     * Gives the slider progress for a count label; any id other than the first five yields 100.
     */
    private int getSeekValSwitch(FontTextView bt) {
        int code = bt.getId();
        switch (code) {
            case R.id.seekNum1:
                return (0);
            case R.id.seekNum2:
                return (20);
            case R.id.seekNum3:
                return (40);
            case R.id.seekNum4:
                return (60);
            case R.id.seekNum5:
                return (80);
            default:
                return (100);
        }
    }

    /**
     * Any code outside 0 to 4, including negative ones, selects seekNum6.
     */
    private FontTextView getSeekTfSwitch(int code) {
        int id;
        switch (code) {
            case 0:
                id = R.id.seekNum1;
                break;
            case 1:
                id = R.id.seekNum2;
                break;
            case 2:
                id = R.id.seekNum3;
                break;
            case 3:
                id = R.id.seekNum4;
                break;
            case 4:
                id = R.id.seekNum5;
                break;
            default:
                id = R.id.seekNum6;
                break;
        }
        return (FontTextView) findViewById(id);
    }

    /* ---------- OPTION EVENTS --------------- */
    public void actionClickBtNum(View v) {
        // Restores the normal style on the previous label before highlighting the new one, so only
        // one label looks selected. Setting the progress does not loop back, because
        // onProgressChanged is empty.
        Utils.hide_keyboard_from(getBaseContext(), evDocument);
        if (previousBtSel != null) previousBtSel.setTextAppearance(this, R.style.slider_val);
        previousBtSel = (FontTextView) v;
        previousBtSel.setTextAppearance(this, R.style.slider_val_selected);

        if (slider != null) slider.setProgress(getSeekValSwitch(previousBtSel));
    }

    public void actionSelectInterests(View v) {
        // Nothing opens until the interest request has succeeded.
        if (datasInterests == null || datasInterests.getArrayList() == null) {
            return;
        }

        Intent selecIntent = new Intent(this, SelectionActivity.class);
        selecIntent.putParcelableArrayListExtra(SelectionActivity.EXTRA_DATAS_LIST, datasInterests.getArrayList());
        selecIntent.putExtra(SelectionActivity.EXTRA_TITLE, Support.getText(this, "interface.interests", R.string.empty));
        selecIntent.putExtra(SelectionActivity.EXTRA_DISPLAY, 2);
        // The chosen list comes back through onActivityResult.
        startActivityForResult(selecIntent, SelectionActivity.SELECTION_INTERESTS);
    }

    public void actionClickDifficulty(View v) {
        Utils.hide_keyboard_from(getBaseContext(), evDocument);
        // Each call replaces tvDifficulty's click listener with one bound to the current
        // datasDifficulties.
        createDropDown(tvDifficulty, datasDifficulties, Support.getText(this, "interface.difficultylabel", R.string.empty));
    }

    public void actionClickAlreadyStudied(View v) {
        Utils.hide_keyboard_from(getBaseContext(), evDocument);
        // The flag flips even when the checkbox is missing; the checkbox only mirrors it.
        alreadyStudied = !alreadyStudied;
        if (cbAlready == null) return;

        if (alreadyStudied) cbAlready.setChecked(true);
        else cbAlready.setChecked(false);
    }

    public void actionClear(View v) {
        // Nulling previousSearch stops fillMediaTypes from reapplying the stored media types
        // below.
        previousSearch = null;
        Utils.hide_keyboard_from(getBaseContext(), evDocument);
        // 1) Reset Interests
        if (datasInterests != null) {
            Utils.resetSelectable(datasInterests);
            updateList(stackInterests, datasInterests);
        }

        // 2) Reset multi select
        Utils.selectAll(datasTypeMedia);
        // All media types are reselected and then redrawn.
        fillMediaTypes();
        // 3) Reset one select
        Utils.resetDropDownSelectable(datasDifficulties);
        SelectableItem item = getSelected(datasDifficulties);
        tvDifficulty.setText(item.getLabel());

        // 4) Clear all textedit
        evDocument.setText("");

        // 5) Reset Slider
        View bt = findViewById(R.id.seekNum3);
        // Returns to the third label, the same default onCreate sets.
        actionClickBtNum(bt);

        // Toggled only when set, so the flag always ends up false.
        if(alreadyStudied)
        {
            View studV = findViewById(R.id.lStudied);
            actionClickAlreadyStudied(studV);
        }
    }

    public void actionFind(View v) {
        Utils.hide_keyboard_from(getBaseContext(), evDocument);
        String didsel = "";
        // No loaded interests, or none selected, ends up as an empty string.
        didsel = datasInterests != null ? Utils.wsListSelected(datasInterests, ",") : null;
        String ttdtext = Utils.wsListSelected(datasTypeMedia, ",");
        String did = Utils.wsListSelected(datasDifficulties, ",");
        // "-1" is the no-preference entry, sent as an empty difficulty.
        if(did.equalsIgnoreCase("-1")) did = "";

        // When wsListSelected returns null for media types, "1,3" is sent instead; no interest
        // chosen is sent as an empty string, which the feed's search leaves out.
        if(ttdtext == null)ttdtext = "1,3";
        if(didsel == null)didsel = "";

        Intent returnInt = new Intent();
        // The array order matches the previousSearch indices that fillForm reads back. The count
        // is parsed from the highlighted label's text.
        returnInt.putExtra("searchCriteria", new String[] {didsel, ttdtext, did, evDocument.getText().toString(), "" + Integer.parseInt(previousBtSel.getText().toString()), alreadyStudied?"1":"0"});
        setResult(RESULT_OK, returnInt);

        // Calls the parent's onBackPressed directly, so the override below does not replace
        // RESULT_OK with RESULT_CANCELED.
        super.onBackPressed();
    }


        /* ---------- DROP DOWN UTILS ---------- */

    private void createDropDown(final FontTextView textviews, final Glist<SelectableItem> list, String titlePopup) {

        // Colons are stripped so a label title such as "Level :" reads cleanly as the dialog
        // title.
        final String finalTitlePopup = titlePopup.replaceAll(":","");

        final NewsSearchActivity act = this;
        textviews.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A null or empty list makes the click a no-op, which covers the listener attached
                // while difficulties were still null.
                if (list == null || list.getList().size() <= 0) return;

                final SelectOptionDialog dialog =
                        new SelectOptionDialog((Activity)act, list, true, SelectOptionDialog.SHOW_ID_AND_LABEL_TRAIT, finalTitlePopup);
                dialog.forceButton();
                dialog.setHandlerFinish(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The dialog's list is copied back into the same Glist object, so
                        // datasDifficulties sees the change.
                        list.setList(dialog.list.getList());

                        SelectableItem firstItem = getSelected(list);
                        String strSelId = Utils.wsListSelected(list, ",");

                        String fullLibelle;
                        // The no-preference entry shows its label alone; any other entry shows "id
                        // - label".
                        if(firstItem.getId().equalsIgnoreCase("-1")) {
                            fullLibelle = firstItem.getLabel();
                        }
                        else{
                            fullLibelle = firstItem.getId()+" - "+firstItem.getLabel();
                        }
                        // A comma after position 0 means two or more ids, for example "1,3", so ",
                        // ..." is appended.
                        if(strSelId.indexOf(",")>0) fullLibelle+=", ...";
                        textviews.setText(fullLibelle);
                        dialog.dismiss();
                    }
                });

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });
    }

    /**
     * Returns the first selected item, or the first item when none is selected; an empty list
     * throws IndexOutOfBoundsException.
     */
    private SelectableItem getSelected(Glist<SelectableItem> list) {
        for (SelectableItem item : list.getList()) {
            if (item.getSelected()) return (item);
        }
        return (list.getList().get(0));
    }

    /* ---------- INTERESTS ---------- */
    private void updateList(LinearLayout stack, Glist<SelectableItem> list) {
        Utils.hide_keyboard_from(this, evDocument);
        stack.removeAllViews();

        String strval = Utils.wsListSelected(list, ",");
        // A non-null selection string clears the "all" text, because the chips then show the
        // choice.
        updateTxt(R.id.vallInterests, strval != null ? "" : Support.getText(this, "interface.all", R.string.empty));
        // Starts the chain at index 0; an empty list would throw in add.
        add(0, list, stack);
    }

    private void next(int idx, Glist<SelectableItem> list, LinearLayout stack) {
        // Stops after the last index, which ends the chain.
        if (idx < list.getList().size() - 1) add(idx + 1, list, stack);
    }

    /**
     * Unselected items are skipped synchronously through next. A selected item gets a chip in the
     * last row, and the chain resumes only after that row is laid out, so chips are placed one
     * layout pass at a time.
     */
    private void add(final int idx, final Glist<SelectableItem> list, final LinearLayout stack) {
        SelectableItem item = list.getList().get(idx);
        if (!item.getSelected()) {
            next(idx, list, stack);
            return;
        }

        // The first selected item creates the first row.
        if (stack.getChildCount() == 0) {
            LinearLayout.LayoutParams llptop = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            llptop.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.selection_margin));
            LinearLayout l = new LinearLayout(this);
            l.setLayoutParams(llptop);
            l.setOrientation(LinearLayout.HORIZONTAL);
            stack.addView(l);
        }
        final LinearLayout last = (LinearLayout) stack.getChildAt(stack.getChildCount() - 1);

        Button bt = new FontButton(new ContextThemeWrapper(this, R.style.selectable_item_selected), null, R.style.selectable_item_selected);
        String strLbl = item.getLabel();
        // Falls back to the item's value when it has no label.
        bt.setText(strLbl == null ? item.getValue() : strLbl);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.selection_margin), 0);
        bt.setLayoutParams(llp);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping any chip reopens the full interest selection.
                actionSelectInterests(null);
            }
        });
        last.addView(bt);

        // Once laid out, move the button to a new line if the current one is full
        last.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so it runs once per chip.
                last.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The row wraps its content and is capped by the parent width, so a width equal to
                // maw_width means it has filled up and the newest chip must move.
                if (last.getWidth() == maw_width) createNewLine(stack);
                next(idx, list, stack);
            }
        });
    }

    private void createNewLine(LinearLayout stack) {
        // Moves the newest chip from the last row into a fresh row below it, with the same bottom
        // margin as the first row.
        LinearLayout last = (LinearLayout) stack.getChildAt(stack.getChildCount() - 1);
        Button bt = (Button) last.getChildAt(last.getChildCount() - 1);
        if (bt != null) last.removeView(bt);

        LinearLayout.LayoutParams llptop = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        llptop.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.selection_margin));

        LinearLayout l = new LinearLayout(this);
        l.setLayoutParams(llptop);
        l.setOrientation(LinearLayout.HORIZONTAL);
        l.addView(bt);

        stack.addView(l);
    }

    /* --------- CALL WS -------- */
    private void fetchInterests() {
        try {

            HashMap<String, Object> args = new HashMap<String, Object>();

            SevenAPI sevenAPI = new SevenAPI((Application) getApplication(), "getinterests", args, null, new CallbackInterface() {
                @Override
                public void onSuccess(final DataObject obj) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The result object is cast to a list of selectable items without a
                            // check.
                            datasInterests = (Glist<SelectableItem>) obj;
                            fillPreviousInterests();
                        }
                    });
                }

                @Override
                public void onFailure(DataError error) {
                    // On failure datasInterests stays null, so actionSelectInterests does nothing
                    // and actionFind sends an empty interest list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
            sevenAPI.getReq();

        } catch (Exception e) {
        }


    }

    private void fetchMediaTypes() {
        try {

            HashMap<String, Object> args = new HashMap<String, Object>();
            // The request carries the user's LI value as its only argument.
            args.put("LI", User.getInstance().getLI());

            SevenAPI sevenAPI = new SevenAPI((Application) getApplication(), "getmediatypelist", args, null, new CallbackInterface() {
                @Override
                public void onSuccess(final DataObject obj) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            datasTypeMedia = (Glist<SelectableItem>) obj;
                            // Everything is selected first; fillMediaTypes then narrows the
                            // selection to previousSearch[1] when that entry is not empty.
                            Utils.selectAll(datasTypeMedia);
                            fillMediaTypes();
                        }
                    });
                }

                @Override
                public void onFailure(DataError error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // En cas d'erreur sur le webservice, on réalise un appel bouché pour ne pas planter le processus
                            // Construction du tableau static des mediatype
                            datasTypeMedia = new Glist<SelectableItem>();
                            // The fallback list holds two types with ids "2" and "3", no labels
                            // and nothing selected unless previousSearch selects them.
                            datasTypeMedia.getList().add(new SelectableItem("2", null, "Audio", false));
                            datasTypeMedia.getList().add(new SelectableItem("3", null, "Video", false));
                            fillMediaTypes();
                        }
                    });
                }
            });
            sevenAPI.getReq();

        } catch (Exception e) {
        }


    }

    /* --------- SEND DATA -------- */
    private void sendData(DataObject obj) {
        // Returns a result object under "searchResult" with RESULT_OK, bypassing the cancelling
        // override below.
        Intent wordId = new Intent();
        wordId.putExtra("searchResult", obj);
        setResult(RESULT_OK, wordId);

        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A back press without a search reports RESULT_CANCELED with an empty intent.
        setResult(RESULT_CANCELED, new Intent());
        super.onBackPressed();
    }


}

/*
 * Shows a list of categories in a dialog, one row per Category, and writes each choice back into
 * that Category's selected flag. onCreate builds the window and the close and finish buttons, then
 * calls fillList. fillList adds a CBLabeled row per item, or a RadioLabeled row in forced single
 * mode, and records which indexes start selected. Every row tap goes through
 * updateCheckedforIndex, which keeps the row views and the list in step. onCreate reads force and
 * handlerFinish, so forceButton and setHandlerFinish must be called before the dialog is first
 * shown.
 */
package com.braririx.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.model.Category;
import com.braririx.data.model.Glist;
import com.braririx.ui.views.CBLabeled;
import com.braririx.ui.views.RadioLabeled;

import java.util.ArrayList;

/********************************************************************************
 *
 * Dialog Box affichant une liste de categories passee en argument,
 * en selection simple ou multiple.
 *
 ********************************************************************************/

public class SelectCategoryDialog extends Dialog  {

    public Glist<Category> list;
    private boolean multiple;
    private int type_affichage ;

    private Activity activity;
    private ImageAndColor ic;

    /**
     * Index of the selected row in single mode; fillList resets it to 0, and updateCheckedforIndex
     * moves it as the user picks.
     */
    private int idxPrevSelected=-1;
    private ImageView bt_close;
    private Button bt_finish;
    private View.OnClickListener handlerFinish=null;
    /**
     * Set only by forceButton: keeps the finish button visible, uses radio rows in single mode and
     * makes the close button restore the initial selection.
     */
    private boolean force = false;
    /**
     * Row indexes whose item was selected when fillList ran; the close button replays them to
     * restore that state.
     */
    private ArrayList<Integer> initValue;

    public final static int SHOW_LABEL = 123;
    public final static int SHOW_VALUE = 124;
    public final static int SHOW_VALUE_AND_LABEL = 125;
    public final static int SHOW_ID_AND_LABEL = 126;
    public final static int SHOW_TEL = 127;
    public final static int SHOW_ID_AND_LABEL_TRAIT = 128;



    /**
     * Takes effect only if called before onCreate, since onCreate and fillList read force when the
     * rows and buttons are built.
     */
    public void forceButton(){
        force=true;
    };

    public SelectCategoryDialog(Activity act, Glist<Category> filtre, boolean multiple, int type_affichage, String titre_popup) {
        super(act);
        activity=act;
        list = filtre;
        this.multiple=multiple;
        this.type_affichage=type_affichage;
        initValue=new ArrayList<>();
        titleOfPopup = titre_popup;
    }

    TextView title;
    String titleOfPopup = "";

    View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_option);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // ic must exist before roundIcon runs, because roundIcon reads its colour and image.
        ic = new ImageAndColor(Utils.d(activity, R.drawable.popup_icon_list), Utils.c(activity,R.color.GREEN));
        ImageView icon = findViewById(R.id.icon);
        if(icon!=null) roundIcon(icon);

        bt_close=(ImageView)findViewById(R.id.close);
        title=(TextView)findViewById(R.id.title);

        title.setText(titleOfPopup);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In force mode, closing undoes the user's changes. Multiple mode unchecks every
                // row and then rechecks the rows recorded in initValue; single mode clears the
                // current row and then moves the radio back to the recorded row, if any.
                if(force) {
                    // restaure la selection initiale avant de fermer
                    if(multiple) setAllState(false, (LinearLayout) findViewById(R.id.ctList));
                    else if(idxPrevSelected>=0 && idxPrevSelected<list.getList().size()) list.getList().get(idxPrevSelected).setSelected(false);
                    for (int idx : initValue) {
                        updateCheckedforIndex(idx, true, (LinearLayout) findViewById(R.id.ctList));
                    }
                }
                dismiss();
            }
        });
        bt_finish =(Button) findViewById(R.id.bt_finish);
        // The text key depends on force, so forceButton must already have been called for the
        // button to show the validate label.
        bt_finish.setText(Utils.firstUCase(Support.getText(activity,force?"interface.validate":"interface.tm_afficher",R.string.button_ok)));
        bt_finish.setOnClickListener(handlerFinish == null ? clickHandler : handlerFinish);
        // Multiple mode without force clears every selection before fillList, so all boxes start
        // unchecked and initValue stays empty; single mode without force hides the button, because
        // picking a row already triggers it.
        if (multiple && !force) {
            fixMultichecked();
        }
        else if(!force){
            bt_finish.setVisibility(View.GONE);
        }
        fillList();
    }

    private void roundIcon(ImageView icon){
        int rayon = Utils.percentWidthToPixels(activity.getBaseContext(), 15.5);
        int border = Utils.percentWidthToPixels(activity.getBaseContext(), 1.0);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(ic.getColor());
        // The radius is half the computed size with integer division, e.g. 155 px gives 77.
        gd.setCornerRadius(rayon/2);
        gd.setStroke(border, Utils.c(activity.getBaseContext(),R.color.white));
        icon.setBackgroundDrawable(gd);
        icon.setImageDrawable(ic.getImage());
    }



    public void setHandlerFinish(View.OnClickListener handlerClickFinish) {
        handlerFinish = handlerClickFinish;
    }

    public Glist<Category> getList() {
        return list;
    }


    private void fixMultichecked() {
        for (int i = 0; i < list.getList().size(); i++) {
            list.getList().get(i).setSelected(false);
        }
    }

    private void fillList(){
        final LinearLayout ctList=(LinearLayout) findViewById(R.id.ctList);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin= Utils.dimPx(this.getContext(),R.dimen._8sdp);
        // Starting at 0 makes getSelected return row 0 when no item is marked selected; in single
        // mode the last selected item found overrides it.
        idxPrevSelected=0;

        for (int idx=0;idx< list.getList().size();idx++) {
            final Category itemLue = list.getList().get(idx);
            final CBLabeled cb;
            if(force && !multiple ){
                cb= new RadioLabeled(activity, null);
            }
            else{
                cb= new CBLabeled(activity, null);
            }
            cb.setLayoutParams(lp);
            if(idx==0) lp.topMargin=Utils.dimPx(this.getContext(),R.dimen._8sdp);
            if(itemLue.isSelected()){
                if(!multiple) idxPrevSelected=idx;
                initValue.add(idx);
            }
            final int index = idx;
            // Each tap passes the inverse of the row's current getState() as the new state, so a
            // checkbox row toggles.
            cb.setupWith(idx,itemLue.isSelected(),itemLue.getCategory(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateCheckedforIndex(index, !(cb.getState()), ctList);
                }
            });
            ctList.addView(cb);
        }
    }




    /**
     * Sets every row whose tag is not 1000 to etat, first on the view and then through
     * updateCheckedforIndex so the list item follows.
     */
    private void setAllState(boolean etat, LinearLayout ctList ){
        View v;
        final int count = ctList.getChildCount();

        for (int idx=0;idx<count;idx++){
            v=ctList.getChildAt(idx);
            if((Integer)v.getTag()!=Integer.valueOf(1000)) {
                if(force && !multiple){
                    ((RadioLabeled)v).setState(etat);
                }
                else ((CBLabeled)v).setState(etat);
                updateCheckedforIndex(idx, etat, ctList);
            }
        }
    }

    /**
     * Same as setAllState but starts at index 1, leaving the first row as it is.
     */
    private void setAllStateBis(boolean etat, LinearLayout ctList ){
        View v;
        final int count = ctList.getChildCount();

        for (int idx=1;idx<count;idx++){
            v=ctList.getChildAt(idx);
            if((Integer)v.getTag()!=Integer.valueOf(1000)) {
                if(force && !multiple){
                    ((RadioLabeled)v).setState(etat);
                }
                else ((CBLabeled)v).setState(etat);
                updateCheckedforIndex(idx, etat, ctList);
            }
        }
    }

    /**
     * Applies a new state to row idx in both the view and the list; a negative idx does nothing.
     */
    private void updateCheckedforIndex(int idx,boolean etat,LinearLayout ctList){

        if(idx<0) return;

        // Forced single mode ignores etat and always selects idx: with row 2 selected, tapping row
        // 4 turns off radio 2 and item 2, stores 4, then turns on radio 4 and item 4.
        if(force && !multiple){
            if(idxPrevSelected>=0) {
                if(idxPrevSelected!=idx){
                    ((RadioLabeled)ctList.getChildAt(idxPrevSelected)).setState(false);
                    list.getList().get(idxPrevSelected).setSelected (false);
                    idxPrevSelected=idx;
                }
                ((RadioLabeled) ctList.getChildAt(idx)).setState(true);
                list.getList().get(idx).setSelected( true);
            }
        }
        else{
            // Unforced single mode clears the previous row before applying etat, so at most one
            // row stays checked.
            if(!multiple) {
                if(idxPrevSelected>=0) {
                    ((CBLabeled) ctList.getChildAt(idxPrevSelected)).setState(false);
                    list.getList().get(idxPrevSelected).setSelected (false);
                    idxPrevSelected=idx;
                }
            }
            ((CBLabeled) ctList.getChildAt(idx)).setState(etat);
            list.getList().get(idx).setSelected(etat);
            if(!multiple){
                // A positive pick in single mode clicks the hidden finish button, which runs
                // handlerFinish if one was set, otherwise dismisses.
                if(etat)bt_finish.performClick();
            }
        }
    }

    /**
     * Returns the item at idxPrevSelected, which in multiple mode stays 0 and so does not follow
     * the checked rows.
     */
    public Category getSelected() {
        return list.getList().get(idxPrevSelected);
    }
}

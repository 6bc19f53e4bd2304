/*
 * Shows a list of SelectableItem options in a dialog and writes each pick back into the items'
 * selected flag, in single or multiple mode. onCreate builds the window and the close and finish
 * buttons, then calls fillList, which adds one row per item with text from getTextToShow and
 * records the initially selected indexes. Every tap goes through updateCheckedforIndex, which
 * keeps the views and the list in step. In forced multiple mode the option with id "-1" excludes
 * all others. onCreate reads force and handlerFinish, so forceButton and setHandlerFinish must be
 * called before the dialog is first shown.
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
import com.braririx.data.model.Glist;
import com.braririx.data.model.SelectableItem;
import com.braririx.ui.views.CBLabeled;
import com.braririx.ui.views.RadioLabeled;

import java.util.ArrayList;

/********************************************************************************
 *
 * Dialog Box affichant une liste d'options passee en argument,
 * en selection simple ou multiple.
 *
 ********************************************************************************/

public class SelectOptionDialog extends Dialog  {

    public Glist<SelectableItem> list;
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
    String titleOfPopup = "";
    /**
     * Set only by forceButton: keeps the finish button visible, uses radio rows in single mode,
     * enables the "-1" exclusion and makes the close button restore the initial selection.
     */
    private boolean force = false;
    /**
     * Row indexes selected when fillList ran; the close button replays them to restore that state.
     */
    private ArrayList<Integer> initValue;

    /**
     * Display modes read by getTextToShow through type_affichage; any other value falls back to
     * the label alone.
     */
    public final static int SHOW_LABEL = 123;
    public final static int SHOW_VALUE = 124;
    public final static int SHOW_VALUE_AND_LABEL = 125;
    public final static int SHOW_ID_AND_LABEL = 126;
    public final static int SHOW_TEL = 127;
    public final static int SHOW_ID_AND_LABEL_TRAIT = 128;

    public void forceButton(){
        force=true;
    };

    /**
     * Leaves titleOfPopup at its empty default, so the title view shows no text.
     */
    public SelectOptionDialog(Activity act, Glist<SelectableItem> filtre, boolean multiple, int type_affichage) {
        super(act);
        activity=act;
        list = filtre;
        this.multiple=multiple;
        this.type_affichage=type_affichage;
        initValue=new ArrayList<>();
    }

    public SelectOptionDialog(Activity act, Glist<SelectableItem> filtre, boolean multiple, int type_affichage, String titre_popup) {
        super(act);
        activity=act;
        list = filtre;
        this.multiple=multiple;
        this.type_affichage=type_affichage;
        titleOfPopup = titre_popup;
        initValue=new ArrayList<>();
    }

    TextView title;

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

        ic = new ImageAndColor(Utils.d(activity, R.drawable.popup_icon_list), Utils.c(activity,R.color.GREEN));
        ImageView icon = findViewById(R.id.icon);
        if(icon!=null) roundIcon(icon);

        bt_close=(ImageView)findViewById(R.id.close);
        title=(TextView)findViewById(R.id.title);

        title.setText(titleOfPopup);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(force) {
                    // restaure la selection initiale avant de fermer
                    if(multiple) setAllState(false, (LinearLayout) findViewById(R.id.ctList));
                    else if(initValue.isEmpty() && idxPrevSelected>=0 && idxPrevSelected<list.getList().size()) {
                        ((RadioLabeled) ((LinearLayout) findViewById(R.id.ctList)).getChildAt(idxPrevSelected)).setState(false);
                        list.getList().get(idxPrevSelected).setSelected(false);
                    }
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
        // Multiple mode without force clears all selections before fillList, so every box starts
        // unchecked; single mode without force hides the button, because a pick triggers it.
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

    public Glist<SelectableItem> getList() {
        return list;
    }
    
    /**
     * Builds a row's text from id, value and label according to type_affichage. With id "12" and
     * label "Paris", SHOW_ID_AND_LABEL gives "(12) Paris" and SHOW_ID_AND_LABEL_TRAIT gives "12 -
     * Paris". An id of "-1", in any letter case, shows the label alone in those modes and in
     * SHOW_TEL.
     */
    private String getTextToShow(SelectableItem itemLue) {
        switch (type_affichage) {
        case SHOW_VALUE:
            return itemLue.getValue();
        case SHOW_VALUE_AND_LABEL:
            return itemLue.getValue() + " " + itemLue.getLabel();
        case SHOW_LABEL:
            return itemLue.getLabel();
        case SHOW_ID_AND_LABEL:
            if(itemLue.getId().equalsIgnoreCase("-1"))
                return itemLue.getLabel();
            else
                return "(" + itemLue.getId() + ") " + itemLue.getLabel();
        case SHOW_ID_AND_LABEL_TRAIT:
            if(itemLue.getId().equalsIgnoreCase("-1"))
                return itemLue.getLabel();
            else
                return itemLue.getId() + " - " + itemLue.getLabel();
        // Label "home" with value "33" gives firstUCase("home") followed by " (+33)".
        case SHOW_TEL:
            if(itemLue.getId().equalsIgnoreCase("-1"))
                return itemLue.getLabel();
            else
                return Utils.firstUCase(itemLue.getLabel()) + " (+" + itemLue.getValue() + ")";
        default:
            return itemLue.getLabel();
        }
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
        // Starting at 0 makes getSelected return row 0 when no item is selected; in single mode
        // the last selected item found overrides it.
        idxPrevSelected=0;

        for (int idx=0;idx< list.getList().size();idx++) {
            final SelectableItem itemLue = list.getList().get(idx);
            final CBLabeled cb;
            if(force && !multiple ){
                cb= new RadioLabeled(activity, null);
            }
            else{
                cb= new CBLabeled(activity, null);
            }
            cb.setLayoutParams(lp);
            if(idx==0) lp.topMargin=Utils.dimPx(this.getContext(),R.dimen._8sdp);
            if(itemLue.getSelected()){
                if(!multiple) idxPrevSelected=idx;
                initValue.add(idx);
            }
            final int index = idx;
            // Each tap passes the inverse of the row's current getState() as the new state, so a
            // checkbox row toggles.
            cb.setupWith(idx,itemLue.getSelected(),getTextToShow(itemLue), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateCheckedforIndex(index, !(cb.getState()), ctList);
                }
            });
            ctList.addView(cb);
        }
    }




    /**
     * Sets every row whose tag is not 1000 to etat, on the view and then through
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
     * Same as setAllState but starts at index 1, so row 0, which the "-1" logic treats as the
     * exclusive option, keeps its state.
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
    private void updateCheckedforIndex(int idx, boolean etat, LinearLayout ctList){

        if(idx<0) return;

        // Forced single mode ignores etat and always selects idx: with row 2 selected, tapping row
        // 4 clears radio and item 2, stores 4, then sets radio and item 4.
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
            CBLabeled checkbox = ((CBLabeled) ctList.getChildAt(idx));
            // l'option d'id "-1" exclut toutes les autres
            if(multiple && force && etat){
                if(list.getList().get(idx).getId().equalsIgnoreCase("-1")){
                    setAllStateBis(false, ctList);
                }
                else if(!list.getList().get(idx).getId().equalsIgnoreCase("-1")){
                    updateCheckedforIndex(0, false, ctList);
                }
            }

            checkbox.setState(etat);
            list.getList().get(idx).setSelected(etat);
            // A positive pick in single mode clicks the hidden finish button, which runs
            // handlerFinish if one was set, otherwise dismisses.
            if(!multiple){
                if(etat)bt_finish.performClick();
            }
        }
    }

    /**
     * Returns the item at idxPrevSelected, which in multiple mode stays 0 and so does not follow
     * the checked rows.
     */
    public SelectableItem getSelected() {
        return list.getList().get(idxPrevSelected);
    }
}

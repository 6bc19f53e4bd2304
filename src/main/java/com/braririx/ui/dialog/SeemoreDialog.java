/*
 * Shows a dialog with a fixed presentation text and a fixed objectives text, each with an optional
 * open button enabled by the pa and oa flags. A round info icon is drawn from a green
 * ImageAndColor built in onCreate. Both open buttons dismiss the dialog unless a listener was
 * stored through setHandlerOpen before onCreate ran, because that field is read only when the
 * buttons are bound. The close button always dismisses.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconButton;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.ui.views.FontTextView;

public class SeemoreDialog extends Dialog {
    private Activity activity;
    private String presentation;
    private String objectives;
    private ImageAndColor ic;
    private boolean pa;
    private boolean oa;
    /**
     * Null means the open buttons use clickHandler, which only dismisses.
     */
    private View.OnClickListener handlerOpen=null;

    public SeemoreDialog(Activity activity, String presentation, String objectives, boolean pa, boolean oa) {
        super(activity);
        this.activity = activity;
        this.presentation=presentation;
        this.objectives=objectives;
        this.pa=pa;
        this.oa=oa;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_seemore);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // A transparent window background leaves only the layout's own views visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Built before roundIcon, which reads both its color and its image.
        ic = new ImageAndColor(Utils.d(activity, R.drawable.info_icon), Utils.c(activity, R.color.GREEN));

        ImageView icon=(ImageView)findViewById(R.id.icon);
        if (icon!=null) roundIcon(icon);
        TextView text_presentation = (TextView) findViewById(R.id.text_presentation);
        text_presentation.setText(Support.getText(activity,"interface.Presentation",R.string.professional_pres));
        TextView text_objectives = (TextView) findViewById(R.id.text_objectives);
        text_objectives.setText(Support.getText(activity,"interface.Objectives",R.string.professional_obj));
        Button presentationOpen = (Button) findViewById(R.id.presentation_open);
        // A false flag hides the button with GONE so it takes no space.
        if (pa) {
            presentationOpen.setText(Support.getText(activity,"interface.ouvrir_suite",R.string.professional_study_interface));
            presentationOpen.setOnClickListener(handlerOpen==null ? clickHandler : handlerOpen);
        } else presentationOpen.setVisibility(View.GONE);
        Button objectivesOpen = (Button) findViewById(R.id.objective_open);
        if (oa) {
            objectivesOpen.setText(Support.getText(activity,"interface.ouvrir_suite",R.string.professional_study_interface));
            objectivesOpen.setOnClickListener(handlerOpen==null ? clickHandler : handlerOpen);
        } else objectivesOpen.setVisibility(View.GONE);
        ((FontTextView)findViewById(R.id.ct_presentation)).setText(presentation);
        ((FontTextView)findViewById(R.id.ct_objective)).setText(objectives);

        IconButton btClose=(IconButton)findViewById(R.id.close);
        btClose.setBackground(getContext().getDrawable(R.drawable.close_icon));
        btClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                }
        );

    }
    /**
     * Field initializers run at construction, so this default is non-null by the time onCreate
     * binds the buttons.
     */
    View.OnClickListener clickHandler=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private void roundIcon(ImageView icon) {
        // Sizes come from Utils.percentWidthToPixels with 15.5 and 1.0.
        int size= Utils.percentWidthToPixels(activity.getBaseContext(), 15.5);
        int borderWidth=Utils.percentWidthToPixels(activity.getBaseContext(),1.0);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(size,size);
        // -1 is RelativeLayout.TRUE, which turns the centering rule on.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
        GradientDrawable shape =  new GradientDrawable();
        shape.setColor(ic.getColor());
        // A radius of half the size turns the square into a circle; with integer division a
        // 167-pixel size gives radius 83.
        shape.setCornerRadius(size/2);
        shape.setStroke(borderWidth, Utils.c(activity.getBaseContext(), R.color.white));
        icon.setBackgroundDrawable(shape);
        icon.setImageDrawable(ic.getImage());
        icon.setLayoutParams(params);
    }

    /**
     * Only stores the listener, so it takes effect only if called before the dialog is first
     * shown.
     */
    public void setHandlerOpen(View.OnClickListener clickHandler)
    {
        this.handlerOpen=clickHandler;
    }

}

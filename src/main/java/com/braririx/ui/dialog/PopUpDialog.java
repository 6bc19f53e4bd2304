/*
 * Shows a configurable pop-up bound to an Activity, which can be a single-button notice, a yes/no
 * question (with or without a title) or a three-button rating prompt. Callers use the setters
 * before show(). Then onCreate reads the type, texts, handlers, icon and timer once: it picks a
 * layout with getContentView, styles the window, wires the buttons in initUI and can schedule an
 * auto-dismiss. The updateMessage methods act on the already-built views. The shared Handler and
 * timerChronoRunnable let actionClose cancel the most recently scheduled dismiss.
 */
package com.braririx.ui.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.TranslateText;
import com.braririx.Utils;
import com.braririx.ui.views.FontTextView;

public class PopUpDialog extends Dialog {


    /**
     * The mode codes are only compared against type, in the switches of getContentView and initUI.
     */
    public final static int QUESTION = 121236;
    public final static int QUESTION_WITH_TITLE = 121242;
    public final static int RATE = 121237;
    public static final int OTHER = 121235;
    /**
     * Delay in milliseconds before auto-dismiss, where 0 means none. It is read only in onCreate,
     * so it has to be set before the dialog is first shown.
     */
    private int timerClose = 0;
    private Activity activity;
    private String message = "";
    private SpannableString messageSpan;
    /**
     * When true, the OTHER layout hides its close button, leaving the timer as the way this code
     * closes the dialog.
     */
    private boolean noBt = false;
    private String txtBtNo;
    private View.OnClickListener handlerLater;
    private View.OnClickListener handlerYes;
    private View.OnClickListener handlerNo;
    /**
     * Only the handler setters change this, so a dialog given no handlers stays OTHER.
     */
    private int type = OTHER;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * dialog.
     */
    private Handler timerChronoHandler = new Handler();
    private Runnable timerChronoRunnable;
    private String txtBt;
    private ImageAndColor ic;
    private String txtTitle;
    private FontTextView atitle;

    public PopUpDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout depends on type, so setHandlersNoYes, setHandlersNoYesTitled or
        // setHandlersRate must come before show() to take effect.
        this.setContentView(getContentView());
        getWindow().setLayout(MATCH_PARENT, WRAP_CONTENT);
        this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initUI();
        // For example, after setNoBt() with no timer set, timerClose is 2000, so the dialog
        // dismisses itself two seconds after creation.
        if (timerClose > 0) {
            PopUpDialog thiz = this;
            timerChronoRunnable = new Runnable() {
                @Override
                public void run() {
                    thiz.dismiss();
                }
            };
            timerChronoHandler.postDelayed(timerChronoRunnable, timerClose);
        }

    }

    private void initUI() {
        ImageView icon = (ImageView) findViewById(R.id.icon);
        if (icon != null) {
            // roundIcon reads ic, so layouts that contain an icon need setImageAndColor called
            // before show().
            roundIcon(icon);
        }
        TextView messageh = (TextView) findViewById(R.id.message);
        // A styled span set through setMessageSpan takes precedence over the plain message string.
        if (messageSpan != null)
            messageh.setText(messageSpan);
        else
            messageh.setText(message);
        atitle = (FontTextView) findViewById(R.id.atitle);
        if (txtTitle != null && atitle != null) {
            atitle.setText(txtTitle);
            atitle.setVisibility(View.VISIBLE);
        }
        // RATE has no case of its own and falls to the default branch.
        switch (type) {
            case OTHER:
                Button bt_ok = (Button) findViewById(R.id.close);
                if (noBt) {
                    bt_ok.setVisibility(View.GONE);
                } else {
                    bt_ok.setOnClickListener(v -> actionClose());
                    if (txtBt != null)
                        bt_ok.setText(Utils.capitalize(txtBt));
                }
                break;

            case QUESTION:
            case QUESTION_WITH_TITLE:
                Button yes = (Button) findViewById(R.id.yes);
                Button no = (Button) findViewById(R.id.no);
                // If a handler is null, this code attaches no listener to that button.
                if (handlerNo != null)
                    no.setOnClickListener(handlerNo);
                if (handlerYes != null)
                    yes.setOnClickListener(handlerYes);
                break;
            // The rating layout's buttons are null-checked and their labels come from
            // Support.getText, keyed by an interface name with a string resource as the second
            // argument.
            default:

                Button rate = (Button) findViewById(R.id.rate);
                Button remind = (Button) findViewById(R.id.remind);
                Button no_rate = (Button) findViewById(R.id.no);
                if (rate != null) {
                    rate.setText(Support.getText(activity, "interface.rate_stars", R.string.rate_stars));
                    if (handlerYes != null)
                        rate.setOnClickListener(handlerYes);
                }
                if (remind != null) {
                    remind.setText(Support.getText(activity, "interface.rate_later", R.string.rate_later));
                    if (handlerLater != null)
                        remind.setOnClickListener(handlerLater);
                }
                if (no_rate != null) {
                    no_rate.setText(Support.getText(activity, "interface.rate_no", R.string.rate_no));
                    if (handlerNo != null)
                        no_rate.setOnClickListener(handlerNo);
                }
                break;
        }
    }

    public void setTheTitle(String theTitle) {
        txtTitle = theTitle;
    }


    /**
     * Draw circle icon
     */
    private void roundIcon(ImageView icon) {
        // The diameter is 16.5% of the screen width and the stroke is 1%. A corner radius of half
        // the diameter turns the shape into a circle. Integer division means a 101 px diameter
        // gets a 50 px radius.
        int diameter = Utils.percentWidthToPixels(activity.getBaseContext(), 16.5);
        int stroke = Utils.percentWidthToPixels(activity.getBaseContext(), 1);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(diameter, diameter);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(ic.getColor());
        shape.setCornerRadius(diameter / 2);
        shape.setStroke(stroke, Utils.c(activity.getBaseContext(), R.color.white));
        icon.setBackgroundDrawable(shape);
        icon.setImageDrawable(ic.getImage());
        icon.setLayoutParams(layoutParams);
    }

    public void setTimerClose(int timerClose) {
        this.timerClose = timerClose;
    }

    public void setMessage(String s) {
        message = s;
    }


    public void setMessageSpan(SpannableString span) {
        this.messageSpan = span;
    }


    /**
     * Changes the text of the visible dialog. Before onCreate the view does not exist yet, so the
     * call does nothing.
     */
    public void updateMessage(String s) {
        TextView messageh = (TextView) findViewById(R.id.message);
        if (messageh != null)
            messageh.setText(s);
    }


    /**
     * Replaces the text and swaps the icon for a green check on success or an orange exclamation
     * otherwise, then redraws it. A positive timerDismiss schedules a new dismiss and overwrites
     * timerChronoRunnable, so actionClose cancels only this latest one.
     */
    public void updateMessage(TranslateText messageTT, boolean success, int timerDismiss) {
        updateMessage(messageTT.getMessage(activity));
        if (success) {
            setImageAndColor(new ImageAndColor(Utils.d(getContext(), R.drawable.popup_icon_check), Utils.c(getContext(), R.color.GREEN)));
        } else {
            setImageAndColor(new ImageAndColor(Utils.d(getContext(), R.drawable.popup_icon_exclamation), Utils.c(getContext(), R.color.ORANGE)));
        }
        ImageView icon = (ImageView) findViewById(R.id.icon);
        if (icon != null) {
            roundIcon(icon);
        }
        if (timerDismiss > 0) {
            PopUpDialog thiz = this;
            timerChronoRunnable = () -> thiz.dismiss();
            timerChronoHandler.postDelayed(timerChronoRunnable, timerDismiss);
        }
    }

    public void setTxtBt(String s) {
        this.txtBt = s;
    }

    public void setHandlersYes(View.OnClickListener handlerYes) {
        this.handlerYes = handlerYes;
    }

    public void setHandlersNoYes(View.OnClickListener handlerNo, View.OnClickListener handlerYes) {
        this.handlerYes = handlerYes;
        this.handlerNo = handlerNo;
        this.type = QUESTION;
    }

    public void setHandlersNoYesTitled(View.OnClickListener handlerNo, View.OnClickListener handlerYes) {
        this.handlerYes = handlerYes;
        this.handlerNo = handlerNo;
        this.type = QUESTION_WITH_TITLE;
    }

    public void setHandlersRate(View.OnClickListener handlerYes, View.OnClickListener handlerNo, View.OnClickListener handlerLater) {
        this.handlerYes = handlerYes;
        this.handlerNo = handlerNo;
        this.handlerLater = handlerLater;
        this.type = RATE;
    }

    /**
     * Supplies a 2000 ms timer only if none is set yet. A later setTimerClose call still overrides
     * it.
     */
    public void setNoBt() {
        this.noBt = true;
        if (timerClose == 0) timerClose = 2000;
    }

    /**
     * Removes the pending auto-dismiss before dismissing, so the timer does not fire a second
     * dismiss afterwards.
     */
    public void actionClose() {
        if (timerChronoHandler != null) {
            timerChronoHandler.removeCallbacks(timerChronoRunnable);
        }
        dismiss();
    }

    public void setImageAndColor(ImageAndColor ic) {
        this.ic = ic;
    }

    /**
     * OTHER and any unrecognised type use the success layout with its single close button.
     */
    private int getContentView() {
        switch (type) {
            case RATE:
                return R.layout.dialog_popup_rate;
            case QUESTION:
                return R.layout.dialog_popup_question_new;
            case QUESTION_WITH_TITLE:
                return R.layout.dialog_popup_question_title_new;
        }
        return R.layout.dialog_popup_success_new;
    }

}

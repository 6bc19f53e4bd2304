/*
 * A report-problem control that starts OpenTokSupport's report flow for the given sender and
 * recipient. It acts only on clicks that toggle the state to enabled, and it shows the same icon
 * in both states.
 */
package com.braririx.ui.videocall.controllbuttons.call;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.braririx.Application;
import com.braririx.R;
import com.braririx.opentoksupport.OpenTokSupport;

public class ReportProblem extends CallControllButton {
    private static final String REPORT_DIALOG_TAG = "reportEmailDialog";
    private Activity activity;
    /**
     * The sender and recipient values are passed unchanged to startReportProblemIntent.
     */
    private int userFrom;
    private String userTo;

    public ReportProblem(ImageButton imageButton, TextView imageButtonLabel, OpenTokSupport openTokSupport
            , Activity activity, int userFrom, String userTo) {
        super(imageButton, imageButtonLabel, openTokSupport);
        this.activity = activity;
        this.userFrom = userFrom;
        this.userTo = userTo;
        enabledDisabledListener = new EnabledDisabledInterface() {
            @Override
            public void onEnabledDisabled(boolean enabled) {
                // Only the true state opens the report. Starting from true, the first click gives
                // false and does nothing, and the second click gives true and opens it.
                if (enabled) {
                    showReportDialog();
                }
            }
        };
    }

    protected void showReportDialog() {
        Toast.makeText(Application.getContext(), "TODO showReportDialog", Toast.LENGTH_LONG).show();
        // With a null activity, only the toast is shown and no report flow starts.
        if (activity != null) {
            openTokSupport.startReportProblemIntent(userFrom, userTo, activity);
        }
    }

    @Override
    protected void setDrawbles(Resources resources) {
        enabledImageButtonDrawable = resources.getDrawable(R.drawable.ic_problem);
        // Both states use one icon, so a toggle gives no visual feedback here.
        disabledImageButtonDrawable = resources.getDrawable(R.drawable.ic_problem);
    }
}

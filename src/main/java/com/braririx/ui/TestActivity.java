/*
 * Builds a horizontal strip with one day button for each day of the current month, labeled with
 * the weekday above the day number, and highlights the tapped day. onCreate records the current
 * date and a button width of 21.3% of the screen, then fillScrollView creates the buttons.
 * clickBtDay keeps exactly one button highlighted by resetting the one stored in prevBtSel.
 */
package com.braririx.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.braririx.R;
import com.braririx.Utils;
import com.braririx.data.SoftKeyboard;
import com.braririx.ui.support.CustomTypefaceSpan;
import com.braririx.ui.views.FontButton;
import com.braririx.ui.views.ScrollViewHorizontalExt;

import java.util.Calendar;
import java.util.Date;

public class TestActivity extends Activity implements ScrollViewHorizontalExt.OnEndScrollListener{

    RelativeLayout toolbar;
    private SoftKeyboard softKeyboard;
    private ScrollViewHorizontalExt svDays;
    private LinearLayout svContent;
    /**
     * Reference date: it fixes which month is listed and the offset used for each button's date.
     */
    private Date current;
    private float widthBtDay;
    /**
     * Null until the first click; after that, always the highlighted button.
     */
    private Button prevBtSel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        current = new Date();
        svDays = (ScrollViewHorizontalExt)findViewById(R.id.svDays);
        svDays.setOnEndScrollListener(this);
        svContent = (LinearLayout)findViewById(R.id.svContent);
        widthBtDay = Utils.percentWidthToPixels(this, 21.3);
        fillScrollView();
    }

    private void fillScrollView(){
        // Clearing first lets a refill replace the buttons instead of appending a second month.
        svContent.removeAllViews();
        Calendar cal = Calendar.getInstance();
        cal.setTime(current);
        // Days in current's month, for example 31 for January or 28 for a non-leap February.
        int countDay =  cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        DateFormat df = new DateFormat();
        String locale = this.getResources().getConfiguration().locale.getLanguage();
        // The newline puts the weekday and the day number on two lines, and setDayText relies on
        // it to style only the weekday. French omits the dot after the weekday.
        final String theFormat = locale.equalsIgnoreCase("fr") ? "EEE\ndd" : "EEE.\ndd";
        float heightPx = Utils.percentHeightToPixels(this, 6.5);
        // One LayoutParams instance is shared by every day button.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)widthBtDay, (int)heightPx);
        params.gravity = Gravity.CENTER;
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);
        for(int i = 0; i < countDay; i++){
            final FontButton fb = new FontButton(new ContextThemeWrapper(this, R.style.btDay), null, R.style.btDay);
            fb.setTag(Integer.valueOf(i));
            fb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickBtDay(fb);
                }
            });

            fb.setLayoutParams(params);
            fb.setBackgroundColor(Utils.c(this, R.color.green));
            // button i shows day i + 1 of the current month
            setDayText(Utils.firstUCase(DateFormat.format(theFormat, dateWithDelta(i + 1 - currentDay)).toString()), fb);
            svContent.addView(fb);
        }
    }

    private void setDayText(String str, Button b){
        if(b==null || str == "")
            return;
        SpannableString sTxt = new SpannableString(str);
        Typeface myVeryOwnTypeface = Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-Semibold.otf");
        // The span covers only the text before the first newline, that is, the weekday. idx > 0
        // skips strings that have no newline or start with one.
        int idx = str.indexOf("\n");
        if(idx>0)
            sTxt.setSpan(new CustomTypefaceSpan( myVeryOwnTypeface), 0, idx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        b.setText(sTxt);
    }

    private Date dateWithDelta(int dayDelta){
        Calendar cal = Calendar.getInstance();
        cal.setTime(current);
        // Calendar.add rolls across month ends; for example, Jan 31 plus 1 gives Feb 1.
        cal.add(Calendar.DAY_OF_MONTH, dayDelta);
        return new Date(cal.getTimeInMillis());
    }


    private void clickBtDay(Button btDay){
        // Tapping the already selected button changes nothing.
        if(prevBtSel == btDay)
            return;
        if(prevBtSel != null){
            // The previous selection loses its background and gets the not-selected text color, so
            // only one day looks selected.
            prevBtSel.setBackground(null);
            prevBtSel.setTextColor(Utils.c(this, R.color.dayNotSelected));
        }
        btDay.setTextColor(Utils.c(this, R.color.daySelected));
        // A top-to-bottom gradient between two fixed colors marks the selection.
        btDay.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{0xFF63BDFC,  0xFF4198F9}));
        prevBtSel = btDay;
    }

    @Override
    public void onEndScroll() {

    }

}

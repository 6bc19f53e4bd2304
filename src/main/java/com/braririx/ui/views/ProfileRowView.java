/*
 * Inflates a row with a label, a value and a top bar. The first attribute in the ProfileRowView
 * styleable decides whether that bar is shown. The label and value views are looked up by id on
 * each call.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braririx.R;

public class ProfileRowView extends LinearLayout
{

    public ProfileRowView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_profile_row, this);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProfileRowView);

        // The default is false, and INVISIBLE, unlike GONE, keeps the bar's space in the row.
        if (ta.getBoolean(0, false))
            findViewById(R.id.top_bar).setVisibility(VISIBLE);
        else
            findViewById(R.id.top_bar).setVisibility(INVISIBLE);

        // The TypedArray is returned to the system once its single value has been read.
        ta.recycle();

    }

    public TextView getLabel(){
        return ((TextView) ProfileRowView.this.findViewById(R.id.label));
    }

    public void setLabel(String label){
        ((TextView) ProfileRowView.this.findViewById(R.id.label)).setText(label);
    }

    public void setValue(String value){
        ((TextView) ProfileRowView.this.findViewById(R.id.value)).setText(value);
    }
}

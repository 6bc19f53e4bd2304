/*
 * Builds one row of a checkbox list. The constructor inflates one of two row layouts and looks up
 * the text and the checkbox. setupLine then fills the text, makes a tap on the text act like a tap
 * on the box, and stores the row position on the box so callers can read it back.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.braririx.R;

public class CommunityRowView extends RelativeLayout {
    public CommunityRowView(Context context, AttributeSet attrs, boolean isPost) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // isPost picks the layout. Either layout needs views with ids text and cb, or the fields
        // stay null and every public method does nothing or returns false or -1.
        inflater.inflate(isPost ? R.layout.view_community_row_post : R.layout.view_community_row, this);
        bindUI();
    }

    private FontTextView text;
    private CheckBox cb;

    private void bindUI() {
        text = (FontTextView) findViewById(R.id.text);
        cb = (CheckBox) findViewById(R.id.cb);
    }

    public void setupLine(String txt, int pos, CompoundButton.OnCheckedChangeListener listener) {
        // Returns without attaching any listener when either view was not found.
        if ((text == null) || (cb == null)) return;

        text.setText(txt);
        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick toggles the box, which fires the checked-change listener set below,
                // just as a direct tap on the box would.
                cb.performClick();
            }
        });
        cb.setTag(pos);
        // The position is written as both tag and view id, and getCbTag reads it back from the id.
        cb.setId(pos);
        cb.setOnCheckedChangeListener(listener);
    }

    public void setCbCheck(boolean check){
        // setChecked also fires the attached OnCheckedChangeListener when the state actually
        // changes.
        if (cb != null) cb.setChecked(check);
    }
    public boolean isChecked() {
        if (cb == null) return false;
        return cb.isChecked();
    }
    public int getCbTag() {
        if (cb == null) return -1;
        return cb.getId();
    }
}

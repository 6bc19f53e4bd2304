/*
 * Inflates a row holding a label, a checkbox and an optional edit field. setupLine wires the row,
 * and the other methods read or set the checkbox state. The label forwards taps to the checkbox.
 * The tag passed in becomes the checkbox id, which getCbTag returns.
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

/**
 * Single line with a checkbox
 */
public class AnswerCbRow extends RelativeLayout {
    private FontTextView text;
    private CheckBox cb;
    private FontEditView ev;

    public AnswerCbRow(Context context, AttributeSet attributeSet, boolean addID) {
        super(context, attributeSet);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_answer_cb_row, this);
        bindUI();
    }

    private void bindUI() {
        text = (FontTextView) findViewById(R.id.text);
        cb = (CheckBox) findViewById(R.id.cb);
        ev = (FontEditView) findViewById(R.id.ev);
    }

    public void setupLine(String str, int tag, boolean showText, CompoundButton.OnCheckedChangeListener listener) {
        if (text != null && cb != null) {
            text.setText(str);
            // Clicking the label toggles the checkbox and fires its change listener, exactly like
            // tapping the box.
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    cb.performClick();
                }
            });
            cb.setTag(tag);
            // The tag doubles as the view id, so several rows in one parent need distinct tags.
            cb.setId(tag);
            cb.setOnCheckedChangeListener(listener);
            // The edit field id is offset from the checkbox id, so tag 3 gives a field id of 53.
            ev.setId(tag + 50);
            // This only ever shows the field and never hides it.
            if (showText && ev != null) {
                ev.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setCbCheck(boolean result) {
        if (cb != null) cb.setChecked(result);
    }

    public boolean isChecked() {
        if (cb != null) return cb.isChecked();
        return false;
    }

    public int getCbTag() {
        if (cb != null) return cb.getId();
        // Gives -1 when the checkbox was not found in the inflated layout.
        return -1;
    }
}

/*
 * Builds a list row with a label and a checkbox bound to a SelectableItem. setupLine shows the
 * item's label, or its value when the label is null, and mirrors its selected flag. The checked
 * state is also copied into a field that isChecked returns. That field reflects the last
 * setCbCheck call, not the checkbox widget's own state.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.braririx.R;
import com.braririx.data.model.SelectableItem;

public class TypeMediaRowView extends RelativeLayout {

    private FontTextView text;
    private CheckBox cb;
    private boolean isChecked = false;

    public TypeMediaRowView(Context context, AttributeSet attrs, boolean showButton) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_label_with_cb, this);

        bindUI();
    }

    private void bindUI() {
        text = (FontTextView) findViewById(R.id.lbl);
        cb = (CheckBox) findViewById(R.id.cb);
    }

    public void setupLine(SelectableItem selectableItem) {
        String lbl = selectableItem.getLabel();
        text.setText(lbl == null ? selectableItem.getValue(): lbl);
        setCbCheck(selectableItem.getSelected());
    }

    public void setCbCheck(boolean check) {
        // The field is updated only when the checkbox was found in the inflated layout.
        if (this.cb != null) {
            this.isChecked = check;
            if (check) {
                this.cb.setChecked(true);
            }
            else {
                this.cb.setChecked(false);
            }
        }
    }

    public boolean isChecked() {
        return this.isChecked;
    }
}

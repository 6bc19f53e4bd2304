/*
 * Bridges an option dialog back to its input field: on click it takes the dialog list's first item
 * flagged as selected, writes it into the field through the fragment's setSelected, then closes
 * the dialog.
 */
package com.braririx.ui;

import android.view.View;

import com.braririx.data.model.SelectableItem;
import com.braririx.ui.dialog.SelectOptionDialog;
import com.braririx.ui.views.FontEditView;

class DropDownItemClickListener implements View.OnClickListener {
    final LessonBookedFragment mainFragment;
    final SelectOptionDialog cdd;
    final FontEditView inputDropdown;
    
    DropDownItemClickListener(LessonBookedFragment p_fragment, SelectOptionDialog dialog, FontEditView p_editText) {
        mainFragment = p_fragment;
        cdd = dialog;
        inputDropdown = p_editText;
    }
    
    @Override
    public void onClick(View v) {
        SelectableItem item = mainFragment.getSelected(cdd.getList());
        mainFragment.setSelected(inputDropdown, item);
        cdd.dismiss();
    }
}

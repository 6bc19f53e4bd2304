/*
 * Makes a Spinner report a selection even when the chosen item is already the selected one. Both
 * setSelection overloads first use reflection to overwrite a private position field that the
 * framework AdapterView compares against. They then delegate to Spinner, so the framework sees the
 * position as changed every time.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Spinner;

import java.lang.reflect.Field;

/**
 * Hack to catch item selection everytime and not only when changed
 */
public class SpinnerReselect extends Spinner {

    public SpinnerReselect(Context context) {
        super(context);
    }

    public SpinnerReselect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerReselect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // This must run before super, so the comparison made during the selection sees -1 rather
        // than the current position.
        ignoreOldSelectionByReflection();
        super.setSelection(position, animate);
    }

    private void ignoreOldSelectionByReflection() {
        try {
            // Reset AdapterView's private mOldSelectedPosition so selecting the same item again is reported
            Field f = this.getClass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField("mOldSelectedPosition");
            f.setAccessible(true);
            f.setInt(this, -1);
        } catch (Exception ex) {
            // Any reflection failure is only logged at debug level. The selection still happens,
            // but picking the same item again is then not reported.
            Log.d("Exception Private", "ex", ex);
        }
    }

    @Override
    public void setSelection(int position) {
        ignoreOldSelectionByReflection();
        super.setSelection(position);
    }
}

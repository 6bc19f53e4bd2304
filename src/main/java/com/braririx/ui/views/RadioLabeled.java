/*
 * A CBLabeled whose setState draws radio-style checked or unchecked icons and tints the line grey
 * when checked, white otherwise.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.braririx.R;
import com.braririx.Utils;

public class RadioLabeled extends CBLabeled{

    public RadioLabeled(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	@Override
    public void setState(boolean checked) {
		// When cb is null nothing changes, not even the checked flag.
		if (cb != null){
            this.checked = checked;
            cb.setImageDrawable(Utils.d(ctx, (this.checked ? R.drawable.checked_radio_neww: R.drawable.unchecked_radio_new)));
            if (this.checked) {
                line.setBackgroundColor(getResources().getColor(R.color.BG_GREY));
            }else {
                line.setBackgroundColor(getResources().getColor(R.color.WHITE));
            }
		}

	}
}

/*
 * Compares a current value with an original value in one section. Two ProgressIndicatorView rows
 * draw the values as dashes, and two labels print them on fixed background colors. An icon shows
 * whether the current value went down, went up or stayed the same.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braririx.R;

public class ProgressSectionView extends LinearLayout {

    private TextView title;
    private ProgressIndicatorView currentIndicator;
    private ProgressIndicatorView originalIndicator;
    private TextView currentTitle;
    private TextView originalTitle;
    private ImageView imageView;


    public ProgressSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_progress_section, this);
        currentIndicator = (ProgressIndicatorView) findViewById(R.id.current_indicator);
        originalIndicator = (ProgressIndicatorView) findViewById(R.id.original_indicator);
        currentTitle = (TextView) findViewById(R.id.current_text);
        originalTitle = (TextView) findViewById(R.id.original_text);
        imageView = (ImageView) findViewById(R.id.icon);
        title = (TextView) findViewById(R.id.progress_section_title);
    }

    /**
     * Arrow choice example: current 3.5 and original 2.0 give a difference of 1.5, which selects
     * the up arrow; a NaN difference fails both tests and gets the right arrow.
     */
    public void setIndicators(double currentValue, double originalValue) {

        double difference = currentValue - originalValue;
        if (difference < 0) {
            imageView.setImageResource(R.drawable.ic_arrow_down);
        } else if (difference > 0) {
            imageView.setImageResource(R.drawable.ic_arrow_up);
        } else {
            imageView.setImageResource(R.drawable.ic_arrow_right);
        }

        currentIndicator.setValue(currentValue);
        // Double.toString prints the raw value, so 3 shows as 3.0 and long fractions are not
        // rounded.
        currentTitle.setText(Double.toString(currentValue));
        currentTitle.setBackgroundColor(getContext().getResources().getColor(R.color.progress_current));
        // Each indicator rebuilds its dashes from scratch, so repeated calls replace the old rows
        // rather than add to them.
        originalIndicator.setValue(originalValue);

        originalTitle.setText(Double.toString(originalValue));
        originalTitle.setBackgroundColor(getContext().getResources().getColor(R.color.progress_original));

    }

    public void setTitle(String titleText) {
        title.setText(titleText);
    }
}

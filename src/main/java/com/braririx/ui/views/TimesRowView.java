/*
 * Shows a row of six text cells, a "current" cell followed by five unit cells. Text and background
 * colors come from the TimesRowView XML attributes. The cells are filled either from numbers,
 * formatted as a signed count of whole sixties and the remainder, or from ready-made strings.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braririx.R;

public class TimesRowView extends LinearLayout {

    private static final int COUNT = 6;
    private TextView[] textViews = new TextView[COUNT];

    public TimesRowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TimesRowView);
        // The attributes are read by index 0 and 1, so they must match the declaration order in
        // the TimesRowView styleable.
        int textColor = array.getColor(0, context.getResources().getColor(R.color.black));
        int backgroundColor = array.getColor(1, android.R.color.transparent);
        array.recycle();

        View view = LayoutInflater.from(context).inflate(R.layout.view_times_row, this);
        view.setBackgroundColor(backgroundColor);

        textViews[0] = (TextView) view.findViewById(R.id.current);
        textViews[1] = (TextView) view.findViewById(R.id.unit_1);
        textViews[2] = (TextView) view.findViewById(R.id.unit_2);
        textViews[3] = (TextView) view.findViewById(R.id.unit_3);
        textViews[4] = (TextView) view.findViewById(R.id.unit_4);
        textViews[5] = (TextView) view.findViewById(R.id.unit_5);

        for (int i = 0; i < textViews.length; i++) {
            textViews[i].setTextColor(textColor);
        }
    }

    /**
     * Cells are filled by index. An array longer than six throws ArrayIndexOutOfBoundsException,
     * and a shorter one leaves the later cells unchanged.
     */
    public void setTimes(double[] times) {
        for (int i = 0; i < times.length; i++) {
            // The sign is taken separately, and both parts are truncated from the absolute value.
            // For example, -75.9 gives "-01:15", because 75.9 / 60 truncates to 1 and 75.9 % 60 =
            // 15.9 truncates to 15.
            textViews[i].setText(
                    String.format("%1$s%2$02d:%3$02d"
                            , (times[i]) < 0 ? "-" : ""
                            , (int) (Math.abs(times[i]) / 60)
                            , (int) (Math.abs(times[i]) % 60))
            );
        }
    }

    /**
     * This has the same index rule as setTimes: more than six strings throws, and fewer leaves the
     * remaining cells untouched.
     */
    public void setValues(String[] values) {
        for (int i = 0; i < values.length; i++) {
            textViews[i].setText(values[i]);
        }
    }
}

/*
 * Shows a user's time spent as a line chart, with a month tab and a week tab, arrow buttons that
 * step the highlighted point, and a rightward swipe that is passed on to a SlideLeftRightListener.
 * setUserProgress stores a ProgressUser and calls updateProgressData, which turns the months or
 * weeks JSON array into chart entries. updateChartData then creates or refreshes the single data
 * set and, after 500 ms, highlights the last point. Every highlight, from a tap, an arrow or that
 * delayed call, goes through onValueSelected. That method records the selected x, fills in the
 * date and value labels, enables or disables the arrows and moves the triangle marker. The fields
 * currentTab and xChartSelected are shared by all of these paths.
 */
package com.braririx.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Transformer;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.API.User;
import com.braririx.data.DataProvider;
import com.braririx.data.model.ProgressUser;
import com.braririx.data.model.UserProgress;
import com.braririx.debug.Log;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.support.GraphMonthValueFormatter;
import com.braririx.ui.support.GraphTimeValueFormater;
import com.braririx.ui.support.SlideLeftRightListener;
import com.braririx.ui.views.FontTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgressTimeSpentFragment extends BaseFragment<UserProgress>
        implements DataProvider.IOnOfflineDataSynchronized, OnChartValueSelectedListener, View.OnClickListener {
    /**
     * Set from outside; the swipe handler checks it for null before each use, so it may stay
     * unset.
     */
    SlideLeftRightListener slideListener;
    OnDeltaChangeListener callback;
    private ImageView triangle;

    private FontTextView chartAbscisse, chartValue;
    private Button bt_left, bt_right;

    private ImageView img_left, img_right;

    private ProgressUser userProgress;
    private FontTextView month, week;

    /**
     * Holds the view id of the selected tab rather than an index, so onClick can compare it
     * directly with the clicked view's id; it starts on the month tab.
     */
    private int currentTab = R.id.month;
    /**
     * Records the sign of the last arrow step, -1 or 1.
     */
    private int direction = -1;
    /**
     * Offsets read by switchTab to decide whether the right arrow is enabled; they start at 0, and
     * deltaWeek is also passed to the week x-axis formatter.
     */
    private int deltaYear = 0;
    private int deltaWeek = 0;

    public void setSlideListener(SlideLeftRightListener listener) {
        this.slideListener = listener;
    }

    public void setOnDeltaChangeListener(OnDeltaChangeListener listener) {
        this.callback = listener;
    }

    /**
     * Calls bindUI before updateTranslations because updateTranslations writes to the month and
     * week fields that bindUI assigns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_progress_time_spent, container, false);
        bindUI(v);
        updateTranslations(v);
        addGestureSlide(v);
        return v;
    }
    private LineChart chart;
    /**
     * Looks up the views and wires the click listeners, then sets up the chart. The right arrow
     * starts disabled and its image hidden until onValueSelected decides otherwise. The three
     * total and average texts are filled only when userProgress is already set at this point; a
     * later setUserProgress redraws the chart but does not refresh them.
     */
    private void bindUI(View view) {
        triangle = view.findViewById(R.id.triangle);
        bt_left = view.findViewById(R.id.bt_left);
        bt_left.setOnClickListener(this);
        bt_right = view.findViewById(R.id.bt_right);
        bt_right.setOnClickListener(this);
        bt_right.setEnabled(false);

        img_left = view.findViewById(R.id.img_left);
        img_right = view.findViewById(R.id.img_right);
        img_right.setVisibility(View.GONE);

        chart = (LineChart) view.findViewById(R.id.chart);
        chartAbscisse = view.findViewById(R.id.graph_abscisse);
        chartValue = view.findViewById(R.id.graph_value);
        setupChart();

        month = view.findViewById(R.id.month);
        if (month != null) {
            month.setOnClickListener(this);
        }
        week = view.findViewById(R.id.week);
        if (week != null) {
            week.setOnClickListener(this);
        }

        if (userProgress != null) {
            TextView val_total_time = view.findViewById(R.id.val_total_time);
            if (val_total_time != null) {
                val_total_time.setText(Utils.minutesToString(getActivity(), (int) userProgress.getTotal(), false));
            }
            TextView val_avg_week = (TextView) view.findViewById(R.id.val_avg_week);
            if (val_avg_week!= null) {
                val_avg_week.setText(Utils.minutesToString(getActivity(), (int) userProgress.getAverageweek(), false));
            }
            TextView val_avg_month = (TextView) view.findViewById(R.id.val_avg_month);
            if (val_avg_month!= null) {
                val_avg_month.setText(Utils.minutesToString(getActivity(), (int) userProgress.getAveragemonth(), false));
            }
        }
    }

    /**
     * Fills the tab titles and the three caption texts through Support.getText, which takes a key
     * and a string resource id; each view is skipped when the layout lacks it.
     */
    public void updateTranslations(View view) {
        if (month != null) {
            month.setText(Support.getText(getActivity(), "interface.month", R.string.KEY_MONTH).toUpperCase());
        }
        if (week != null) {
            week.setText(Support.getText(getActivity(), "interface.sweek", R.string.KEY_WEEK).toUpperCase());
        }
        FontTextView total_time = (FontTextView) view.findViewById(R.id.total_time);
        if (total_time != null) {
            total_time.setText(Support.getText(getActivity(), "interface.progress_spent_total_time", R.string.KEY_PROGRESS_SPENT_TOTAL));
        }
        FontTextView avg_week = (FontTextView) view.findViewById(R.id.avg_week);
        if (avg_week != null) {
            avg_week.setText(Support.getText(getActivity(), "interface.progress_spent_avg_week", R.string.KEY_PROGRESS_SPENT_AVG_WEEK));
        }
        FontTextView avg_month = (FontTextView) view.findViewById(R.id.avg_month);
        if (avg_month != null) {
            avg_month.setText(Support.getText(getActivity(), "interface.progress_spent_avg_month", R.string.KEY_PROGRESS_SPENT_AVG_MONTH));
        }
    }

    @Override
    public void onClick(View view) {
        // Both arrows delegate to fetchGraphDelta. A tab click rebuilds the chart only when it
        // selects a different tab, so tapping the active tab does nothing.
        switch (view.getId()) {
            case R.id.bt_left:
                fetchGraphDelta(-1);
                break;
            case R.id.bt_right:
                fetchGraphDelta(1);
                break;
            case R.id.month:
            case R.id.week:
                if (currentTab != view.getId()) {
                    currentTab = view.getId();
                    switchTab();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Also works before the view exists: updateProgressData and updateChartData return early while
     * the chart is null.
     */
    public void setUserProgress(ProgressUser userProgress) {
        this.userProgress = userProgress;
        updateProgressData();
    }

    /**
     * Moves the selection one step and highlights the new x with listeners on, so onValueSelected
     * runs again and updates the labels, arrows and marker. The month tab allows x from 1 to 12;
     * the week tab allows 1 to the number of weeks. xChartSelected is changed even when the new
     * value is out of range and nothing is highlighted. For example, 11 becomes 12 on the right
     * arrow.
     */
    private void fetchGraphDelta(int delta) {
        direction = delta;
        xChartSelected += delta;
        if (currentTab == R.id.month) {
            if (xChartSelected >= 1 && xChartSelected <= 12)
                chart.highlightValue(xChartSelected, 0, true);
        } else {
            if (userProgress != null && userProgress.getWeeks() != null && xChartSelected >= 1 && xChartSelected <= userProgress.getWeeks().length())
                chart.highlightValue(xChartSelected, 0, true);
        }
    }

    /**
     * Restyles both tabs for currentTab, sets the right arrow's state and swaps the x-axis
     * formatter before rebuilding the data. When both tab views exist, deltaWeek decides the arrow
     * because its check runs last. The week formatter is given the week count, and it is replaced
     * only when the weeks array is present.
     */
    private void switchTab() {
        boolean lastItemIsSelected = false;
        if (month != null) {
            month.setBackground(Utils.d(getContext(), currentTab == R.id.month ? R.drawable.progress_time_month_selected : R.drawable.progress_time_month_not_selected));
            month.setTextColor(Utils.c(getContext(), currentTab == R.id.month ? R.color.white : R.color.timeline_text));
            lastItemIsSelected = deltaYear < 0;
        }
        if (week != null) {
            week.setBackground(Utils.d(getContext(), currentTab == R.id.week ? R.drawable.progress_week_selected : R.drawable.progress_week_not_selected));
            week.setTextColor(Utils.c(getContext(), currentTab == R.id.week ? R.color.white : R.color.timeline_text));
            lastItemIsSelected = deltaWeek < 0;
        }
        bt_right.setEnabled(lastItemIsSelected);
        img_right.setVisibility(lastItemIsSelected ? View.VISIBLE : View.GONE);
        if (chart != null) {
            XAxis xAxis = chart.getXAxis();
            if (currentTab == R.id.month) {
                xAxis.setValueFormatter(new GraphMonthValueFormatter());
            } else {
                if (userProgress != null && userProgress.getWeeks() != null) {
                    xAxis.setValueFormatter(new GraphTimeValueFormater(getActivity(), 1, userProgress.getWeeks().length(), 0));
                }
            }
        }
        updateProgressData();
    }

    /**
     * Clears the highlight and both labels; any exception thrown on the way is swallowed.
     */
    private void unHighlight() {
        try {
            if (chart != null) {
                chart.highlightValues(null);
                chartAbscisse.setText("");
                chartValue.setText("");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Turns off zoom of any kind so taps only select points. The x axis starts at 1 with a step of
     * 1 to match entries numbered from 1. Only the right y axis is drawn, and the local named
     * leftAxis refers to it. It shows exactly 5 evenly spaced labels, formatted as time.
     */
    private void setupChart() {
        if (chart == null) return;
        Typeface.createFromAsset(getContext().getAssets(), "fonts/MyriadPro-Regular.otf");
        chart.setBackgroundColor(Color.TRANSPARENT);
        // no description text
        chart.getDescription().setEnabled(false);
        chart.setOnChartValueSelectedListener(this);
        chart.setDrawGridBackground(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setGranularityEnabled(true);
        // Entries are created from x = 1, so this keeps the first point on the left edge.
        xAxis.setAxisMinimum(1);
        xAxis.setGranularity(1);
        xAxis.setLabelCount(13);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Utils.c(getContext(), R.color.golden_rule_bloc_content));
        xAxis.setTextSize(9);
        xAxis.setValueFormatter(new GraphMonthValueFormatter());

        // Takes the right axis here; the left axis is disabled on the next line.
        YAxis leftAxis = chart.getAxisRight();
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(true);
        leftAxis.removeAllLimitLines();
        leftAxis.setDrawGridLines(true);
        leftAxis.setTextColor(Utils.c(getContext(), R.color.golden_rule_bloc_content));
        leftAxis.setAxisLineColor(Utils.c(getContext(), R.color.test_section_progress));
        leftAxis.setCenterAxisLabels(true);
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLimitLinesBehindData(false);
        leftAxis.setLabelCount(5, true);
        leftAxis.setValueFormatter(new GraphTimeValueFormater(getActivity()));

        chart.getAxisRight().setDrawLabels(true);
        updateProgressData();
    }

    /**
     * Returns early, leaving the chart as it was, when there is no progress or the current tab's
     * array is empty. Each element becomes Entry(i + 1, time), with time defaulting to 0 when the
     * key is missing. Twelve months therefore give x = 1..12. After the chart is updated,
     * deltaWeek is passed on only when the x-axis formatter is the week formatter.
     */
    public void updateProgressData() {
        if (userProgress == null) return;
        JSONArray array;
        if (currentTab == R.id.month) {
            array = userProgress.getMonths();
        } else {
            array = userProgress.getWeeks();
        }
        if (array == null || array.length() <= 0) return;

        values = new ArrayList<>();
        for (int i = 0; i < array.length(); ++i) {
            JSONObject o = array.optJSONObject(i);
            double y = o.optDouble("time", 0);
            values.add(new Entry(i + 1, (float) y));
        }
        updateChartData();
        if (chart != null) {
            ValueFormatter formatter = chart.getXAxis().getValueFormatter();
            if (formatter != null && formatter instanceof GraphTimeValueFormater) {
                ((GraphTimeValueFormater) formatter).setDeltaW(deltaWeek);
            }
            chart.invalidate();
        }

    }
    /**
     * Rebuilt for each update by updateProgressData; the delayed highlight uses its size as the x
     * of the last point.
     */
    private ArrayList<Entry> values;

    /**
     * The first call, with no data on the chart, builds and styles the one data set. Later calls
     * reuse data set 0 and swap in the new values, so the styling is set only once. Both branches
     * pin the right axis to the range from 0 to getAxisMax for the current tab.
     */
    private void updateChartData() {
        LineDataSet dataSet;
        if (chart == null) return;
        if (chart.getData() == null || chart.getData().getDataSetCount() <= 0) {

            dataSet = new LineDataSet(values, "");

            dataSet.setDrawIcons(false);
            dataSet.setHighlightLineWidth(2);
            dataSet.setHighLightColor(Utils.c(getContext(), R.color.progress_current_text));
            dataSet.setDrawHorizontalHighlightIndicator(false);

            int accent = Utils.c(getContext(), R.color.progress_stable);
            dataSet.setColor(accent);
            dataSet.setDrawCircles(false);
            dataSet.setDrawValues(false);
            dataSet.setLineWidth(2);
            dataSet.setFillAlpha(10);
            dataSet.setDrawFilled(true);
            // Returns 0 so the fill always reaches down to y = 0 instead of a computed baseline.
            dataSet.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return 0;
                }
            });
            dataSet.setFillColor(Utils.c(getContext(), R.color.progress_stable));

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);

            // create a data object with the datasets
            LineData data = new LineData(dataSets);

            JSONArray array = null;
            if (currentTab == R.id.month) {
                array = userProgress.getMonths();
            } else {
                array = userProgress.getWeeks();
            }
            chart.getAxisRight().setAxisMinimum(0);
            chart.getAxisRight().setAxisMaximum(getAxisMax(currentTab == R.id.month ? "month" : "week"));

            chart.setData(data);
            chart.getLegend().setEnabled(false);
        } else {
            // The cast relies on the chart holding only the LineDataSet built in the first branch.
            dataSet = (LineDataSet) chart.getData()
                    .getDataSetByIndex(0);
            dataSet.setValues(values);
            dataSet.notifyDataSetChanged();
            JSONArray array = null;
            if (currentTab == R.id.month) {
                array = userProgress.getMonths();
            } else {
                array = userProgress.getWeeks();
            }
            chart.getAxisLeft().setLabelCount(13, true);
            chart.getAxisLeft().setAxisMinimum(0);

            chart.getAxisRight().setAxisMinimum(0);
            chart.getAxisRight().setAxisMaximum(getAxisMax(currentTab == R.id.month ? "month" : "week"));

            // Both notifications are needed: the first recomputes the data bounds and the second
            // lets the chart recompute its axes before invalidate.
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        }

        // After 500 ms, highlights x = values.size(), the x of the last entry because x starts at
        // 1. With 12 months that is x = 12. Listeners are called, so onValueSelected sets up the
        // labels, arrows and marker.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Highlight h = new Highlight(values.size(), 0, 0);
                chart.highlightValue(h, true);
            }
        }, 500);

    }

    /**
     * Returns the largest "time" in the tab's array, counting a missing value as 0. For example,
     * times 30, 90 and 45 give 90. The -1 start value is returned only for an empty array, which
     * updateProgressData rules out for the current tab. When every time is 0, the axis range
     * collapses to 0..0.
     */
    private float getAxisMax(String tag) {
        final JSONArray array = tag.equalsIgnoreCase("month") ? userProgress.getMonths() : userProgress.getWeeks();
        double y = -1;
        for (int i = 0; i < array.length(); ++i) {
            JSONObject o = array.optJSONObject(i);
            y = Math.max(y, o.optDouble("time", 0));
        }
        return (float) y;
    }

    /**
     * On the month tab, the day is set to 2 and the month is shifted by x - 12 from today. So x =
     * 12 is the current month and x = 1 is eleven months back, shown as the full month name and
     * year. On the week tab, the entry at x - 1 in the weeks array supplies the "from" and "to"
     * dates, joined with " - ". Day-first order is used when the user's LI is "FRE". Any failure
     * is logged and leaves the label empty.
     */
    private void updateTitleAndValueFor(Entry e) {
        if (chartAbscisse == null || chartValue == null) return;
        String strDate = "";
        Calendar c = Calendar.getInstance();
        if (currentTab == R.id.month) {
            c.setTime(new Date());
            c.set(Calendar.DAY_OF_MONTH, 2);
            c.add(Calendar.MONTH, (int) e.getX() - 12);
            strDate = String.format(Utils.forceLocale(), "%tB %1$tY", c);
            chartAbscisse.setText(strDate);
        } else {
            c.setFirstDayOfWeek(Calendar.MONDAY);
            try {
                JSONObject o = null;
                o = userProgress.getWeeks().getJSONObject((int) e.getX() - 1);
                String from = o.getString("from");
                String to = o.getString("to");
                Date dFrom = Utils.critDateFor(from);
                Date dTo = Utils.critDateFor(to);
                c.setTime(dFrom);
                String pattern = "%1$tb %1$td %1$tY";
                if (User.getInstance().getLI().equalsIgnoreCase("FRE")) {
                    pattern = "%1$td %1$tb %1$tY";
                }
                String fromText = String.format(Utils.forceLocale(), pattern, c);
                c.setTime(dTo);
                String toText = String.format(Utils.forceLocale(), pattern, c);
                strDate = String.format("%s - %s", fromText, toText);
            } catch (Exception exception) {
                Log.e("DEBUG", "message " + exception.getMessage());
            }

            chartAbscisse.setText(strDate);
        }

        // The y value is cast to int, which drops any fraction, before it is formatted.
        chartValue.setText(Utils.minutesToString(getActivity(), (int) e.getY(), false));


    }
    /**
     * The x of the highlighted entry, 1-based; read and changed by fetchGraphDelta.
     */
    private float xChartSelected;
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        xChartSelected = e.getX();
        updateTitleAndValueFor(e);
        boolean last = false;

        if (currentTab == R.id.month) {
            last = (userProgress == null || userProgress.getMonths() == null || xChartSelected == userProgress.getMonths().length());
        } else {
            last = (userProgress == null || userProgress.getWeeks() == null || xChartSelected == userProgress.getWeeks().length());
        }
        bt_right.setEnabled(!last);
        bt_left.setEnabled(xChartSelected > 1);

        img_left.setVisibility(xChartSelected > 1 ? View.VISIBLE : View.GONE);
        img_right.setVisibility(!last ? View.VISIBLE : View.GONE);
        // A Highlight built in code, as in the delayed call, has no pixel position, so 0 falls
        // back to converting the entry's values through the right axis transformer.
        float posX = h.getXPx();
        if (posX == 0) {
            Transformer trans = chart.getTransformer(chart.getAxisRight().getAxisDependency());
            if (trans != null) {
                posX = trans.getPixelForValues(e.getX(), e.getY()).x;
            }
        }
        triangle.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) triangle.getLayoutParams();
        // Centres the triangle on the point: posX 200 and width 20 give a margin of 191.
        params.leftMargin = (int) (posX - triangle.getWidth() * 0.5) + 1;
        triangle.setLayoutParams(params);

    }


    @Override
    public void onNothingSelected() {
        triangle.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onOfflineDataSynchronized() {
        // Does nothing while the fragment isn't visible.
        if (!isVisible()) return;
        DataProvider dataProvider = Support.getDataProvider(getActivity());
        dataProvider.hasOfflineTimes();
    }

    /**
     * Installs a fling detector on the fragment's root view; only a rightward swipe is handled.
     */
    private void addGestureSlide(View view) {
        final GestureDetector gesture = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {


                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Returning true claims the down event; without it the detector never sees
                        // the rest of the gesture and no fling is reported.
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        // Distances are in pixels and the speed in pixels per second. Vertical
                        // drift over 250 rejects the gesture. A rightward move over 60 at a
                        // horizontal speed over 200 triggers switchTab1. Exceptions, including a
                        // missing first event, are ignored.
                        final float SWIPE_MIN_DISTANCE = 60;
                        final float SWIPE_MAX_OFF_PATH = 250;
                        final float SWIPE_THRESHOLD_VELOCITY = 200;
                        try {
                            float diffAbs = Math.abs(e1.getY() - e2.getY());
                            float diff = e2.getX() - e1.getX();

                            if (diffAbs > SWIPE_MAX_OFF_PATH)
                                return false;

                            // Swipe towards the right
                            if (diff > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                                if (slideListener != null) slideListener.switchTab1();
                            }
                        } catch (Exception e) {
                        }
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }

                });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The root view consumes a touch whenever the detector does, which includes every
                // down event.
                return gesture.onTouchEvent(event);
            }
        });
    }

    @Override
    public String currentPageName() {
        // Fixed page name supplied to BaseFragment.
        return "progress";
    }

    /**
     * Callback type for the year and week offsets; the listener is stored through
     * setOnDeltaChangeListener.
     */
    public interface OnDeltaChangeListener {
        void onDeltaChange(int deltaYear, int deltaWeek);
    }
}

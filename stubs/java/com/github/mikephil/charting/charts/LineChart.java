/*
 * Stand-in for MPAndroidChart's LineChart (MPAndroidChart is published on JitPack only, which we do not use, so no registry serves it). A View that draws its LineData as lines (with optional
 * filled area, circles and values), the grid, the axis lines, the y labels of the enabled y axes and the
 * x labels below the chart from the axes' ValueFormatters, marks the highlighted point with lines, and
 * on a tap highlights the nearest point and reports it to its OnChartValueSelectedListener. The data sets
 * are drawn against the left axis, or against the right one when the left axis is switched off. It does
 * not zoom or scroll.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Transformer;

/**
 * Draws everything by hand on a plain View with one fixed layout. computeLayout derives the value
 * ranges, the padded content rectangle and both transformers from the data and axes, and onDraw
 * reruns it before painting background, grid, data sets, highlights, axis lines, labels and
 * legend. Taps go from onTouchEvent to highlightNearest and then highlightValue, which stores the
 * highlight and calls the listener. Much of the library's styling of axes, data sets, description
 * and legend is not applied.
 */
public class LineChart extends View implements LineDataProvider {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    /**
     * Kept only so callers can configure it; the library draws the description text in a corner of
     * the chart, while this chart never draws it.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Transformer leftTransformer = new Transformer();
    private final Transformer rightTransformer = new Transformer();
    private final ValueFormatter pointValueFormatter = new ValueFormatter();

    private final RectF content = new RectF();
    private final Path path = new Path();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridBackgroundPaint = new Paint();
    private final float density;
    private final int touchSlop;

    private LineData data;
    private OnChartValueSelectedListener listener;
    private Highlight[] highlighted;
    /**
     * Defaults to true here, while the library's charts draw no grid background until
     * setDrawGridBackground(true) is called.
     */
    private boolean drawGridBackground = true;
    private float xMin, xMax, leftMin, leftMax, rightMin, rightMax;
    private float downX, downY;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
        gridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        notifyDataSetChanged();
    }

    /** Takes the data's (and axes') current bounds into account and redraws. */
    public void notifyDataSetChanged() {
        computeLayout();
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    /** This chart never zooms, so there is no scaling to switch on or off. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** This chart never zooms, so there is no pinch zoom to switch on or off. */
    public void setPinchZoom(boolean enabled) {
    }

    /** This chart never zooms, so a double tap is not taken as a zoom either way. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /** Maps values of the given axis to pixels of this view. */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        computeLayout();
        return which == YAxis.AxisDependency.LEFT ? leftTransformer : rightTransformer;
    }

    /**
     * Highlights the point of data set dataSetIndex nearest to x. Nothing is highlighted when there is no
     * such point; the listener, if asked, then hears onNothingSelected().
     */
    public void highlightValue(float x, int dataSetIndex, boolean callListener) {
        highlightValue(new Highlight(x, Float.NaN, dataSetIndex), callListener);
    }

    /**
     * Highlights the point the highlight designates (or nothing for null or a highlight that matches no
     * point) and, if asked, tells the listener with that same highlight.
     */
    public void highlightValue(Highlight high, boolean callListener) {
        Entry e = high == null ? null : entryFor(high);
        highlighted = e == null ? null : new Highlight[] { high };
        invalidate();
        if (callListener && listener != null) {
            if (e == null) {
                listener.onNothingSelected();
            } else {
                listener.onValueSelected(e, high);
            }
        }
    }

    /** Highlights these points (none for null) without telling the listener. */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs;
        invalidate();
    }

    private Entry entryFor(Highlight high) {
        if (data == null) return null;
        ILineDataSet set = data.getDataSetByIndex(high.getDataSetIndex());
        if (set == null) return null;
        Entry best = null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (best == null) {
                best = e;
                continue;
            }
            float dx = Math.abs(e.getX() - high.getX());
            float bestDx = Math.abs(best.getX() - high.getX());
            if (dx < bestDx || (dx == bestDx && !Float.isNaN(high.getY())
                    && Math.abs(e.getY() - high.getY()) < Math.abs(best.getY() - high.getY()))) {
                best = e;
            }
        }
        return best;
    }

    private Transformer plotTransformer() {
        return axisLeft.isEnabled() ? leftTransformer : rightTransformer;
    }

    private float dp(float value) {
        return value * density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeLayout();
    }

    /** Works out the value ranges, the content area left inside the labels, and the transformers. */
    private void computeLayout() {
        boolean hasData = data != null && data.hasEntries();
        float dataXMin = hasData ? data.getXMin() : 0;
        float dataXMax = hasData ? data.getXMax() : 1;
        float dataYMin = hasData ? data.getYMin() : 0;
        float dataYMax = hasData ? data.getYMax() : 1;

        xMin = Float.isNaN(xAxis.getAxisMinimum()) ? dataXMin : xAxis.getAxisMinimum();
        xMax = Float.isNaN(xAxis.getAxisMaximum()) ? dataXMax : xAxis.getAxisMaximum();
        if (xMax <= xMin) xMax = xMin + 1;
        // Auto ranges are exactly the data's y minimum and maximum, so the highest and lowest
        // points sit on the content edges; the library's YAxis adds a percentage of the range as
        // space above and below by default.
        leftMin = Float.isNaN(axisLeft.getAxisMinimum()) ? dataYMin : axisLeft.getAxisMinimum();
        leftMax = Float.isNaN(axisLeft.getAxisMaximum()) ? dataYMax : axisLeft.getAxisMaximum();
        if (leftMax <= leftMin) leftMax = leftMin + 1;
        rightMin = Float.isNaN(axisRight.getAxisMinimum()) ? dataYMin : axisRight.getAxisMinimum();
        rightMax = Float.isNaN(axisRight.getAxisMaximum()) ? dataYMax : axisRight.getAxisMaximum();
        if (rightMax <= rightMin) rightMax = rightMin + 1;

        float pad = dp(8);
        float left = pad, right = pad, top = pad, bottom = pad;
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            left = Math.max(pad, widestLabel(axisLeft, yLabelValues(axisLeft, leftMin, leftMax)) + dp(6));
        }
        if (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()) {
            right = Math.max(pad, widestLabel(axisRight, yLabelValues(axisRight, rightMin, rightMax)) + dp(6));
        }
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            bottom = textHeight(xAxis.getTextSize()) + dp(8);
        }
        if (legendShown()) {
            bottom += textHeight(10) + dp(6);
        }
        if (hasData && anyValuesDrawn()) {
            top += textHeight(9);
        }
        content.set(left, top, Math.max(left + 1, getWidth() - right), Math.max(top + 1, getHeight() - bottom));
        leftTransformer.prepare(content, xMin, xMax, leftMin, leftMax);
        rightTransformer.prepare(content, xMin, xMax, rightMin, rightMax);
    }

    private boolean anyValuesDrawn() {
        for (int i = 0; i < data.getDataSetCount(); i++) {
            if (data.getDataSetByIndex(i).isDrawValuesEnabled()) return true;
        }
        return false;
    }

    private boolean legendShown() {
        if (!legend.isEnabled() || data == null) return false;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            String label = data.getDataSetByIndex(i).getLabel();
            if (label != null && !label.isEmpty()) return true;
        }
        return false;
    }

    private float textHeight(float sizeDp) {
        textPaint.setTextSize(dp(sizeDp));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private float widestLabel(AxisBase axis, float[] values) {
        textPaint.setTextSize(dp(axis.getTextSize()));
        float widest = 0;
        for (float v : values) {
            widest = Math.max(widest, textPaint.measureText(axis.getValueFormatter().getFormattedValue(v)));
        }
        return widest;
    }

    /** Values of the y grid lines: count of them evenly spread when forced, otherwise on round steps. */
    private float[] yTickValues(YAxis axis, float min, float max) {
        int count = axis.getLabelCount();
        if (axis.isForceLabelsEnabled()) {
            float[] values = new float[count];
            for (int i = 0; i < count; i++) {
                values[i] = min + (max - min) * i / (count - 1);
            }
            return values;
        }
        double raw = (max - min) / (count - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double normalized = raw / magnitude;
        double step = (normalized <= 1 ? 1 : normalized <= 2 ? 2 : normalized <= 5 ? 5 : 10) * magnitude;
        double first = Math.ceil(min / step) * step;
        int n = (int) Math.floor((max - first) / step + 1e-6) + 1;
        float[] values = new float[Math.max(n, 0)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) (first + i * step);
        }
        return values;
    }

    /** Values the y labels show: the grid line values, or the middles between them when centred. */
    private float[] yLabelValues(YAxis axis, float min, float max) {
        float[] ticks = yTickValues(axis, min, max);
        if (!axis.isCenterAxisLabelsEnabled() || ticks.length < 2) return ticks;
        float[] values = new float[ticks.length - 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = (ticks[i] + ticks[i + 1]) / 2;
        }
        return values;
    }

    /** Values of the x labels: labelCount of them, no closer than the granularity when that is on. */
    private float[] xLabelValues() {
        float step = (xMax - xMin) / (xAxis.getLabelCount() - 1);
        float first = xMin;
        if (xAxis.isGranularityEnabled() && xAxis.getGranularity() > 0) {
            float granularity = xAxis.getGranularity();
            step = (float) Math.ceil(Math.max(step, granularity) / granularity) * granularity;
            first = (float) Math.ceil(xMin / step) * step;
        }
        int n = (int) Math.floor((xMax - first) / step + 1e-4) + 1;
        float[] values = new float[Math.max(n, 0)];
        for (int i = 0; i < values.length; i++) {
            values[i] = first + i * step;
        }
        return values;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeLayout();
        if (drawGridBackground) {
            canvas.drawRect(content, gridBackgroundPaint);
        }
        drawGrid(canvas);
        if (data != null && data.hasEntries()) {
            for (int i = 0; i < data.getDataSetCount(); i++) {
                drawDataSet(canvas, data.getDataSetByIndex(i));
            }
            drawHighlights(canvas);
        }
        drawAxisLines(canvas);
        drawLabels(canvas);
        if (legendShown()) {
            drawLegend(canvas);
        }
    }

    private void drawGrid(Canvas canvas) {
        linePaint.setStrokeWidth(dp(0.5f));
        linePaint.setColor(Color.LTGRAY);
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            for (float x : xLabelValues()) {
                float px = plotTransformer().getPixelForValues(x, 0).x;
                canvas.drawLine(px, content.top, px, content.bottom, linePaint);
            }
        }
        drawYGrid(canvas, axisLeft, leftTransformer, leftMin, leftMax);
        drawYGrid(canvas, axisRight, rightTransformer, rightMin, rightMax);
    }

    private void drawYGrid(Canvas canvas, YAxis axis, Transformer transformer, float min, float max) {
        if (!axis.isEnabled()) return;
        if (axis.isDrawGridLinesEnabled()) {
            linePaint.setStrokeWidth(dp(0.5f));
            linePaint.setColor(Color.LTGRAY);
            for (float y : yTickValues(axis, min, max)) {
                float py = transformer.getPixelForValues(xMin, y).y;
                canvas.drawLine(content.left, py, content.right, py, linePaint);
            }
        }
        if (axis.isDrawZeroLineEnabled() && min <= 0 && max >= 0) {
            linePaint.setStrokeWidth(dp(1));
            linePaint.setColor(Color.GRAY);
            float py = transformer.getPixelForValues(xMin, 0).y;
            canvas.drawLine(content.left, py, content.right, py, linePaint);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        int count = set.getEntryCount();
        if (count == 0) return;
        Transformer transformer = plotTransformer();
        PointF[] points = new PointF[count];
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            points[i] = transformer.getPixelForValues(e.getX(), e.getY());
        }
        if (set.isDrawFilledEnabled()) {
            float fillValue = set.getFillFormatter() != null
                    ? set.getFillFormatter().getFillLinePosition(set, this)
                    : (axisLeft.isEnabled() ? leftMin : rightMin);
            float fillPx = transformer.getPixelForValues(xMin, fillValue).y;
            path.reset();
            path.moveTo(points[0].x, fillPx);
            for (PointF p : points) {
                path.lineTo(p.x, p.y);
            }
            path.lineTo(points[count - 1].x, fillPx);
            path.close();
            fillPaint.setColor((set.getFillAlpha() << 24) | (set.getFillColor() & 0xFFFFFF));
            canvas.drawPath(path, fillPaint);
        }
        // Straight segments only: the data set's line mode, which in the library can be cubic or
        // stepped, is not consulted.
        path.reset();
        path.moveTo(points[0].x, points[0].y);
        for (int i = 1; i < count; i++) {
            path.lineTo(points[i].x, points[i].y);
        }
        linePaint.setColor(set.getColor());
        linePaint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(path, linePaint);
        // Circles are a fixed 4 dp disc in the line colour, without the library's circle radius,
        // hole or separate circle colours.
        if (set.isDrawCirclesEnabled()) {
            fillPaint.setColor(set.getColor());
            for (PointF p : points) {
                canvas.drawCircle(p.x, p.y, dp(4), fillPaint);
            }
        }
        if (set.isDrawValuesEnabled()) {
            textPaint.setTextSize(dp(9));
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < count; i++) {
                // Values go through this chart's own formatter at a fixed 9 dp dark gray, not
                // through the data set's value formatter, text size and colour as in the library.
                String text = pointValueFormatter.getFormattedValue(set.getEntryForIndex(i).getY());
                canvas.drawText(text, points[i].x, points[i].y - dp(5), textPaint);
            }
        }
    }

    private void drawHighlights(Canvas canvas) {
        if (highlighted == null) return;
        for (Highlight high : highlighted) {
            if (high == null) continue;
            ILineDataSet set = data.getDataSetByIndex(high.getDataSetIndex());
            Entry e = entryFor(high);
            if (set == null || e == null) continue;
            PointF p = plotTransformer().getPixelForValues(e.getX(), e.getY());
            linePaint.setColor(set.getHighLightColor());
            linePaint.setStrokeWidth(dp(set.getHighlightLineWidth()));
            canvas.drawLine(p.x, content.top, p.x, content.bottom, linePaint);
            if (set.isHorizontalHighlightIndicatorEnabled()) {
                canvas.drawLine(content.left, p.y, content.right, p.y, linePaint);
            }
        }
    }

    private void drawAxisLines(Canvas canvas) {
        linePaint.setStrokeWidth(dp(1));
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            linePaint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, linePaint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            linePaint.setColor(axisLeft.getAxisLineColor());
            canvas.drawLine(content.left, content.top, content.left, content.bottom, linePaint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            linePaint.setColor(axisRight.getAxisLineColor());
            canvas.drawLine(content.right, content.top, content.right, content.bottom, linePaint);
        }
    }

    private void drawLabels(Canvas canvas) {
        // X labels always go below the content; the library's XAxis sits at the top unless its
        // position is changed, and no position is read here.
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            textPaint.setTextSize(dp(xAxis.getTextSize()));
            textPaint.setColor(xAxis.getTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            float baseline = content.bottom + dp(4) - textPaint.getFontMetrics().ascent;
            for (float x : xLabelValues()) {
                float px = plotTransformer().getPixelForValues(x, 0).x;
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(x), px, baseline, textPaint);
            }
        }
        drawYLabels(canvas, axisLeft, leftTransformer, leftMin, leftMax, content.left - dp(3), Paint.Align.RIGHT);
        drawYLabels(canvas, axisRight, rightTransformer, rightMin, rightMax, content.right + dp(3), Paint.Align.LEFT);
    }

    private void drawYLabels(Canvas canvas, YAxis axis, Transformer transformer, float min, float max, float x,
                             Paint.Align align) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return;
        textPaint.setTextSize(dp(axis.getTextSize()));
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextAlign(align);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float toBaseline = -(fm.ascent + fm.descent) / 2;
        for (float y : yLabelValues(axis, min, max)) {
            float py = transformer.getPixelForValues(xMin, y).y;
            canvas.drawText(axis.getValueFormatter().getFormattedValue(y), x, py + toBaseline, textPaint);
        }
    }

    private void drawLegend(Canvas canvas) {
        textPaint.setTextSize(dp(10));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float baseline = getHeight() - dp(4) - textPaint.getFontMetrics().descent;
        float box = dp(8);
        float x = content.left;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (set.getLabel() == null || set.getLabel().isEmpty()) continue;
            fillPaint.setColor(set.getColor());
            canvas.drawRect(x, baseline - box, x + box, baseline, fillPaint);
            x += box + dp(4);
            canvas.drawText(set.getLabel(), x, baseline, textPaint);
            x += textPaint.measureText(set.getLabel()) + dp(12);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || !data.hasEntries()) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    performClick();
                    highlightNearest(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Highlights the point drawn nearest (horizontally first) to a tap, and tells the listener. */
    private void highlightNearest(float px, float py) {
        // Unlike the library, no maximum highlight distance applies, and tapping the already
        // highlighted point highlights it again instead of clearing the highlight.
        computeLayout();
        Transformer transformer = plotTransformer();
        Highlight best = null;
        float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                PointF p = transformer.getPixelForValues(e.getX(), e.getY());
                float dx = Math.abs(p.x - px);
                float dy = Math.abs(p.y - py);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    bestDx = dx;
                    bestDy = dy;
                    best = new Highlight(e.getX(), e.getY(), i);
                    best.setXPx(p.x);
                }
            }
        }
        highlightValue(best, true);
    }
}

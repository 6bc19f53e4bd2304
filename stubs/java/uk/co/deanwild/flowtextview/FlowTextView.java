/*
 * Stand-in for the FlowTextView library's view (uk.co.deanwild:flowtextview is not served by any registry).
 * A RelativeLayout that draws its text line by line around its visible child views: each line is as wide
 * as the room left beside the children that share its height, and the view grows to fit the text.
 */
package uk.co.deanwild.flowtextview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class FlowTextView extends RelativeLayout {

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /** Lines laid out by the last pass: start, end, x and baseline of each. */
    private final List<float[]> lines = new ArrayList<>();
    private String text = "";
    private int textHeight;

    public FlowTextView(Context context) {
        this(context, null);
    }

    public FlowTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        // A ViewGroup skips onDraw unless told otherwise.
        setWillNotDraw(false);
    }

    /**
     * Takes a String, so there are no spans; the library's setText takes a CharSequence and draws
     * its spans.
     */
    public void setText(String text) {
        this.text = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    public CharSequence getText() {
        return text;
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    /** Size in pixels. */
    public void setTextSize(float size) {
        textPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST && text.isEmpty()) {
            width = getMeasuredWidth();
        }
        // Children keep the places they got in the last layout pass; onLayout checks again once they
        // are placed.
        textHeight = layoutText(width);
        int height = getMeasuredHeight();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = Math.max(height, textHeight);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int height = layoutText(r - l);
        if (height != textHeight) {
            // The children moved since the text was measured, so measure again around their new places.
            textHeight = height;
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    /** Breaks the text into lines for the given width and returns the height it needs. */
    private int layoutText(int width) {
        lines.clear();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent + fm.leading;
        float y = getPaddingTop();
        int left0 = getPaddingLeft();
        int right0 = width - getPaddingRight();
        int minWidth = (int) (textPaint.getTextSize() * 2);
        // Room kept between a child and the text beside it.
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        int idx = 0;
        int len = text.length();
        while (idx < len) {
            int left = left0;
            int right = right0;
            boolean beside = false;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE || child.getWidth() == 0 || child.getHeight() == 0) continue;
                if (child.getBottom() <= y || child.getTop() >= y + lineHeight) continue;
                beside = true;
                // A child on the left half pushes the line's start, one on the right half its end.
                if (child.getLeft() + child.getWidth() / 2 < width / 2) {
                    left = Math.max(left, child.getRight() + gap);
                } else {
                    right = Math.min(right, child.getLeft() - gap);
                }
            }
            if (beside && right - left < minWidth) {
                // No room beside the children on this line: go below them.
                y += lineHeight;
                continue;
            }
            int lineEnd = text.indexOf('\n', idx);
            if (lineEnd < 0) lineEnd = len;
            if (lineEnd == idx) {
                // An empty line between two line breaks.
                idx++;
                y += lineHeight;
                continue;
            }
            int count = textPaint.breakText(text, idx, lineEnd, true, Math.max(1, right - left), null);
            if (count < lineEnd - idx) {
                int space = text.lastIndexOf(' ', idx + count);
                if (space > idx) count = space - idx;
            }
            if (count <= 0) count = 1;
            lines.add(new float[] { idx, idx + count, left, y - fm.ascent });
            idx += count;
            if (idx < len && (text.charAt(idx) == ' ' || text.charAt(idx) == '\n')) idx++;
            y += lineHeight;
        }
        return (int) Math.ceil(y + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (float[] line : lines) {
            canvas.drawText(text, (int) line[0], (int) line[1], line[2], line[3], textPaint);
        }
    }
}

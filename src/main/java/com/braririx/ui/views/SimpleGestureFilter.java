/*
 * The activity must forward its touch events to onTouchEvent. The wrapped GestureDetector then
 * calls back into this object, which keeps only flings long and fast enough on their main axis and
 * passes double taps straight on. Results go to the single listener given at construction.
 */
package com.braririx.ui.views;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touch events an activity hands over into swipes and double taps for its listener.
 * A swipe is a fling that travels far and fast enough; its direction is the axis it moved most
 * along.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

    public static final int SWIPE_UP = 1;
    public static final int SWIPE_DOWN = 2;
    /**
     * The finger moves right to left, which the screens read as "forward".
     */
    public static final int SWIPE_LEFT = 3;
    /**
     * The finger moves left to right, which the screens read as "back".
     */
    public static final int SWIPE_RIGHT = 4;

    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MIN_VELOCITY = 100;

    public interface SimpleGestureListener {
        void onSwipe(int direction);

        void onDoubleTap();
    }

    private final GestureDetector detector;
    private final SimpleGestureListener listener;

    public SimpleGestureFilter(Activity activity, SimpleGestureListener listener) {
        // The filter passes itself as the detector's listener, so the detector's callbacks arrive
        // in onFling and onDoubleTap here.
        this.detector = new GestureDetector(activity, this);
        this.listener = listener;
    }

    public void onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The first event may be missing when the gesture started outside the detector.
        if (e1 == null)
            return false;
        float diffX = e2.getX() - e1.getX();
        float diffY = e2.getY() - e1.getY();
        // A tie between the axes goes to the vertical branch. Example: dx -150, dy 40 at velocityX
        // -800 is horizontal, passes both minimums and reports SWIPE_LEFT. With dx 90 instead, it
        // fails the 100 minimum and nothing is reported.
        if (Math.abs(diffX) > Math.abs(diffY)) {
            // Both thresholds are checked on the dominant axis only. A value of exactly 100
            // passes, because the test is a strict less-than.
            if (Math.abs(diffX) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < SWIPE_MIN_VELOCITY)
                return false;
            listener.onSwipe(diffX < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
        } else {
            if (Math.abs(diffY) < SWIPE_MIN_DISTANCE || Math.abs(velocityY) < SWIPE_MIN_VELOCITY)
                return false;
            listener.onSwipe(diffY < 0 ? SWIPE_UP : SWIPE_DOWN);
        }
        // true marks the fling as consumed; rejected flings return false so the event is not
        // claimed.
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        listener.onDoubleTap();
        return true;
    }
}

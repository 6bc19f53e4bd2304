/*
 * Counts call seconds on a Handler tick and reports them to a listener, charging one credit every
 * 60 seconds and signalling when the remaining seconds run out. Call start first, then use pause
 * and resume; validateRemainingSeconds lets the caller correct the countdown while it runs.
 */
package com.braririx.ui.videocall.timer;

import android.app.Activity;
import android.os.Handler;

/**
 * Simple timer for the videocall. Verifies user credit consumption
 */
public class CreditsTimer {

    private final int SEND_TIME_AFTER_SECONDS = 60;
    private final int MS_MULTIPLY_TO_SECONDS = 1000;
    private CreditsTimerListenerInterface timerListner;
    /**
     * Created at construction, so the ticks run on the Looper of the constructing thread.
     */
    private Handler timerHandler = new Handler();
    private int secondsCount = 0;
    private int secondsRemaining = 0;
    private int secondsOnCurrentCredit = 0;
    private boolean isPaused = false;
    /**
     * Each tick reposts itself one second later and stops once paused or when the listener is
     * null. Starting from start(120), ticks 60 and 120 each call onCreditCount. Tick 120 also
     * calls onOutOfCredits, which repeats on every later tick while secondsRemaining stays at or
     * below zero.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (timerListner != null && !isPaused) {
                secondsCount++;
                secondsRemaining--;
                secondsOnCurrentCredit++;
                timerListner.onSecond(secondsCount, secondsRemaining, secondsOnCurrentCredit);
                if (secondsOnCurrentCredit >= SEND_TIME_AFTER_SECONDS) {
                    secondsOnCurrentCredit = 0;
                    sendCredit();
                }
                if (secondsRemaining <= 0) {
                    timerListner.onOutOfCredits();
                }
                timerHandler.postDelayed(this, MS_MULTIPLY_TO_SECONDS);
            }
        }
    };
    private Activity activtiy;
    private boolean isInitalized = false;

    public CreditsTimer(CreditsTimerListenerInterface timerListner, Activity activty) {
        this.timerListner = timerListner;
        this.activtiy = activty;
    }

    private void sendCredit() {
        timerListner.onCreditCount();
    }

    public void start(int startedWithSeconds) {
        isInitalized = true;
        secondsRemaining = startedWithSeconds;
        secondsCount = 0;
        secondsOnCurrentCredit = 0;
        isPaused = false;
        // The first tick runs right away, so onSecond reports secondsCount 1 without a one second
        // wait.
        timerHandler.postDelayed(timerRunnable, 0);
    }

    public void validateRemainingSeconds(int remainingSeconds) {
        this.secondsRemaining = remainingSeconds;
    }

    /**
     * Returns the seconds left so they can be passed to a later start or to
     * validateRemainingSeconds.
     */
    public int pause() {
        isPaused = true;
        timerHandler.removeCallbacks(timerRunnable);
        return secondsRemaining;
    }

    public boolean isInitialized() {
        return isInitalized;
    }

    /**
     * Counters keep their values, so counting continues where pause left it.
     */
    public void resume() {
        isPaused = false;
        timerHandler.postDelayed(timerRunnable, 0);
    }

    public interface CreditsTimerListenerInterface {
        public void onCreditCount();

        public void onSecond(int secondsCount, int remainingSeconds, int secondsOnCurrentCredit);

        public void onOutOfCredits();
    }

}

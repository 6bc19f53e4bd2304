/*
 * Mutable holder for one remaining-time value stored as a double; it starts at 0 and changes only
 * through its setter.
 */
package com.braririx.data.model.videocall;

import com.braririx.data.model.DataObject;

public class CreditTimerRemainingTimer  extends DataObject{

    public CreditTimerRemainingTimer() {
        super();
        this.remainingTime = 0;
    }

    private double remainingTime;

    public double getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(double remainingTime) {
        this.remainingTime = remainingTime;
    }

}

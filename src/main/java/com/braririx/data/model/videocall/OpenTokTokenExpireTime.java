/*
 * Two int fields filled through setters, both 0 until set. The class neither converts nor compares
 * them, so their unit is whatever the server sends.
 */
package com.braririx.data.model.videocall;

import com.braririx.data.model.DataObject;

/**
 * Start and expiry times of the OpenTok token, as sent by the server.
 */
public class OpenTokTokenExpireTime extends DataObject {

    private int startTime;
    private int expireTime;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }
}

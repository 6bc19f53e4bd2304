/*
 * Concrete here, unlike the SDK's abstract renderer.
 */
package com.opentok.android;

/**
 * Stand-in for the OpenTok Android SDK's BaseVideoRenderer (the SDK is not served by any
 * registry). Written from this project's callers, which only set the scaling style.
 */
public class BaseVideoRenderer {

    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL";

    /**
     * No video is drawn by this stand-in, so the style changes nothing.
     */
    public void setStyle(String key, String value) {
    }
}

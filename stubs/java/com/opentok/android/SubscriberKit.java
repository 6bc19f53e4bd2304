package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the OpenTok Android SDK's SubscriberKit (the SDK is not served by any registry).
 * Written from this project's callers (VideoCallActivity, VideoCallTestActivity, OpenTokSupport):
 * the receiving side of another client's Stream. There is no media: the view is a plain coloured
 * View, and Session.subscribe reports "connected" and, when video is wanted and sent, "video data
 * received".
 */
public class SubscriberKit {

    public interface SubscriberListener {
        void onConnected(SubscriberKit subscriber);

        void onDisconnected(SubscriberKit subscriber);

        void onError(SubscriberKit subscriber, OpentokError error);
    }

    /**
     * Session.subscribe only ever calls onVideoDataReceived; the SDK also calls the others as
     * video is turned off, back on or degraded.
     */
    public interface VideoListener {
        void onVideoDataReceived(SubscriberKit subscriber);

        void onVideoDisabled(SubscriberKit subscriber, String reason);

        void onVideoEnabled(SubscriberKit subscriber, String reason);

        void onVideoDisableWarning(SubscriberKit subscriber);

        void onVideoDisableWarningLifted(SubscriberKit subscriber);
    }

    private static final int VIEW_COLOR = Color.BLACK;

    private final Stream stream;
    private final View view;
    private final BaseVideoRenderer renderer = new BaseVideoRenderer();
    SubscriberListener subscriberListener;
    VideoListener videoListener;
    boolean subscribeToAudio = true;
    boolean subscribeToVideo = true;

    SubscriberKit(Context context, Stream stream) {
        this.stream = stream;
        view = new View(context);
        view.setBackgroundColor(VIEW_COLOR);
    }

    /**
     * Only stored here; the SDK also stops playing the stream's audio.
     */
    public void setSubscribeToAudio(boolean subscribeToAudio) {
        this.subscribeToAudio = subscribeToAudio;
    }

    public void setSubscribeToVideo(boolean subscribeToVideo) {
        this.subscribeToVideo = subscribeToVideo;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setSubscriberListener(SubscriberListener listener) {
        subscriberListener = listener;
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    public void setStyle(String key, String value) {
        renderer.setStyle(key, value);
    }

    public Stream getStream() {
        return stream;
    }

    public View getView() {
        return view;
    }

    /**
     * Drops the listeners; a destroyed subscriber reports nothing more.
     */
    public void destroy() {
        subscriberListener = null;
        videoListener = null;
    }
}

package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the OpenTok Android SDK's PublisherKit (the SDK is not served by any registry).
 * Written from this project's callers (VideoCallActivity, VideoCallTestActivity, OpenTokSupport):
 * the local side of a call. There is no camera or microphone: the view is a plain coloured View,
 * and publishing only makes a Stream that Session hands to the other sessions of the process.
 */
public class PublisherKit {

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError error);
    }

    private static final int VIEW_COLOR = Color.DKGRAY;

    final String name;
    private final View view;
    private final BaseVideoRenderer renderer = new BaseVideoRenderer();
    PublisherListener publisherListener;
    Stream stream;
    boolean publishAudio;
    boolean publishVideo;

    PublisherKit(Context context, String name, boolean publishAudio, boolean publishVideo) {
        this.name = name;
        this.publishAudio = publishAudio;
        this.publishVideo = publishVideo;
        view = new View(context);
        view.setBackgroundColor(VIEW_COLOR);
    }

    public void setPublisherListener(PublisherListener listener) {
        publisherListener = listener;
    }

    public void setStyle(String key, String value) {
        renderer.setStyle(key, value);
    }

    public View getView() {
        return view;
    }

    /**
     * Only a flag here, read by Stream.hasAudio; the SDK also stops sending audio.
     */
    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    /**
     * Only a flag here; the SDK also stops sending camera frames.
     */
    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
    }

    /**
     * Drops the listener and the stream; a destroyed publisher reports nothing more.
     */
    public void destroy() {
        publisherListener = null;
        stream = null;
    }
}

package com.opentok.android;

import android.content.Context;

/**
 * Stand-in for the OpenTok Android SDK's Publisher (the SDK is not served by any registry).
 * Written from this project's callers, which build it with Publisher.Builder. Frame rate and
 * resolution are accepted and have no effect, as there is no camera.
 */
public class Publisher extends PublisherKit {

    /**
     * Only FPS_7 here; the SDK also has FPS_30, FPS_15 and FPS_1.
     */
    public enum CameraCaptureFrameRate {
        FPS_7
    }

    /**
     * Only LOW here; the SDK also has MEDIUM and HIGH.
     */
    public enum CameraCaptureResolution {
        LOW
    }

    Publisher(Context context, String name, boolean publishAudio, boolean publishVideo) {
        super(context, name, publishAudio, publishVideo);
    }

    public static class Builder {
        private final Context context;
        private String name;
        private boolean audioTrack = true;
        private boolean videoTrack = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder audioTrack(boolean audioTrack) {
            this.audioTrack = audioTrack;
            return this;
        }

        public Builder videoTrack(boolean videoTrack) {
            this.videoTrack = videoTrack;
            return this;
        }

        public Builder frameRate(CameraCaptureFrameRate frameRate) {
            return this;
        }

        public Builder resolution(CameraCaptureResolution resolution) {
            return this;
        }

        public Publisher build() {
            return new Publisher(context, name, audioTrack, videoTrack);
        }
    }
}

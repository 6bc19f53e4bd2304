/*
 * Unlike the SDK's Stream, this one has no getName, getConnection or getCreationTime.
 */
package com.opentok.android;

/**
 * Stand-in for the OpenTok Android SDK's Stream (the SDK is not served by any registry). Written
 * from this project's callers: what one publisher sends into a session. There is no media; the
 * object names the stream and keeps its publisher, whose video flag Session.subscribe reads.
 */
public class Stream {

    private final String streamId;
    final PublisherKit publisher;

    Stream(String streamId, PublisherKit publisher) {
        this.streamId = streamId;
        this.publisher = publisher;
    }

    public String getStreamId() {
        return streamId;
    }

    /**
     * Whether the publisher sends audio now (PublisherKit.setPublishAudio).
     */
    public boolean hasAudio() {
        return publisher.publishAudio;
    }

    /**
     * Whether the publisher sends video now (PublisherKit.setPublishVideo).
     */
    public boolean hasVideo() {
        return publisher.publishVideo;
    }
}

package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the OpenTok Android SDK's Session (the SDK is not served by any registry). Written
 * from this project's callers (VideoCallActivity, VideoCallTestActivity, OpenTokSupport).
 *
 * There is no server: the sessions of one process that connect with the same session id meet in
 * an in-process registry. Between them pass connect and disconnect (connection created and
 * destroyed), signals sent to a connection, and published streams (stream received and dropped).
 * The connection data of a client is the connection_data field of the token it connects with, in
 * the "T1==" form that TokenGenerator writes; the signature is not checked. Every callback is
 * posted to the main Looper, and the listener set at that moment receives it.
 */
public class Session {

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    public interface SignalListener {
        void onSignalReceived(Session session, String type, String data, Connection connection);
    }

    public interface ConnectionListener {
        void onConnectionCreated(Session session, Connection connection);

        void onConnectionDestroyed(Session session, Connection connection);
    }

    public static class Builder {
        private final String sessionId;

        /**
         * Neither the context nor the API key is needed by this stand-in.
         */
        public Builder(Context context, String apiKey, String sessionId) {
            this.sessionId = sessionId;
        }

        public Session build() {
            return new Session(sessionId);
        }
    }

    private static final String TOKEN_PREFIX = "T1==";
    private static final String CONNECTION_DATA_PARAM = "connection_data";

    /**
     * Connected sessions by session id.
     */
    private static final Map<String, List<Session>> connectedSessions = new HashMap<String, List<Session>>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String sessionId;
    private final List<PublisherKit> published = new ArrayList<PublisherKit>();
    private SessionListener sessionListener;
    private SignalListener signalListener;
    private ConnectionListener connectionListener;
    private Connection connection;

    Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    public void setSignalListener(SignalListener listener) {
        signalListener = listener;
    }

    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Not an SDK member: the connection data of every client connected to this stand-in in the
     * process, whatever its session id. The backend stand-in (stubs/server) reads who is on line
     * from it, as the real backend knows it from its own records.
     */
    public static List<String> connectedClientsData() {
        synchronized (connectedSessions) {
            final List<String> data = new ArrayList<String>();
            for (List<Session> sessions : connectedSessions.values()) {
                for (Session session : sessions) {
                    if (session.connection != null && session.connection.getData() != null) {
                        data.add(session.connection.getData());
                    }
                }
            }
            return data;
        }
    }

    /**
     * Null while not connected.
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     * Joins the other sessions of this id: this session hears onConnected, then a connection
     * created and a stream received for each client already there; each of those hears a
     * connection created for this one. Does nothing while already connected.
     */
    public void connect(String token) {
        if (connection != null) {
            return;
        }
        // The id is a random UUID made locally, where the SDK takes the one the server gives.
        connection = new Connection(UUID.randomUUID().toString(), readConnectionData(token));
        final List<Session> others = joinRegistry();

        postSessionEvent(this, new SessionEvent() {
            @Override
            public void deliver(Session session, SessionListener listener) {
                listener.onConnected(session);
            }
        });
        for (Session other : others) {
            postConnectionCreated(this, other.connection);
            for (PublisherKit publisher : other.published) {
                postStreamReceived(this, publisher.stream);
            }
            postConnectionCreated(other, connection);
        }
    }

    /**
     * Leaves the registry: the others hear each stream of this session dropped and its
     * connection destroyed, and this session hears onDisconnected.
     */
    public void disconnect() {
        if (connection == null) {
            return;
        }
        final Connection leaving = connection;
        final List<Session> others = leaveRegistry();
        for (Session other : others) {
            for (PublisherKit publisher : published) {
                postStreamDropped(other, publisher.stream);
            }
            other.post(new Runnable() {
                @Override
                public void run() {
                    if (other.connectionListener != null) {
                        other.connectionListener.onConnectionDestroyed(other, leaving);
                    }
                }
            });
        }
        published.clear();
        connection = null;
        postSessionEvent(this, new SessionEvent() {
            @Override
            public void deliver(Session session, SessionListener listener) {
                listener.onDisconnected(session);
            }
        });
    }

    /**
     * Makes a stream of the publisher. The publisher hears onStreamCreated and the other sessions
     * onStreamReceived. Before connect the publisher hears onError instead.
     */
    public void publish(final PublisherKit publisher) {
        if (connection == null) {
            final OpentokError error = new OpentokError(OpentokError.Domain.PublisherErrorDomain,
                    OpentokError.ErrorCode.SessionDisconnected, "The session is not connected");
            post(new Runnable() {
                @Override
                public void run() {
                    if (publisher.publisherListener != null) {
                        publisher.publisherListener.onError(publisher, error);
                    }
                }
            });
            return;
        }
        // A local random UUID too, where the SDK's stream id comes from the server.
        final Stream stream = new Stream(UUID.randomUUID().toString(), publisher);
        publisher.stream = stream;
        published.add(publisher);
        post(new Runnable() {
            @Override
            public void run() {
                if (publisher.publisherListener != null) {
                    publisher.publisherListener.onStreamCreated(publisher, stream);
                }
            }
        });
        for (Session other : otherSessions()) {
            postStreamReceived(other, stream);
        }
    }

    /**
     * The publisher hears onStreamDestroyed and the other sessions onStreamDropped.
     */
    public void unpublish(final PublisherKit publisher) {
        if (!published.remove(publisher)) {
            return;
        }
        final Stream stream = publisher.stream;
        post(new Runnable() {
            @Override
            public void run() {
                if (publisher.publisherListener != null) {
                    publisher.publisherListener.onStreamDestroyed(publisher, stream);
                }
            }
        });
        for (Session other : otherSessions()) {
            postStreamDropped(other, stream);
        }
    }

    /**
     * The subscriber hears onConnected, then onVideoDataReceived when it wants video and the
     * publisher sends it.
     */
    public void subscribe(final SubscriberKit subscriber) {
        post(new Runnable() {
            @Override
            public void run() {
                if (subscriber.subscriberListener != null) {
                    subscriber.subscriberListener.onConnected(subscriber);
                }
                // Checked only once here: later changes to either flag bring no onVideoDisabled or
                // onVideoEnabled, which the SDK's subscriber hears.
                if (subscriber.videoListener != null && subscriber.subscribeToVideo
                        && subscriber.getStream().publisher.publishVideo) {
                    subscriber.videoListener.onVideoDataReceived(subscriber);
                }
            }
        });
    }

    /**
     * No media flows, so there is nothing to stop.
     */
    public void unsubscribe(SubscriberKit subscriber) {
    }

    /**
     * Delivers the signal to the session holding that connection, with this session's connection
     * as the sender. Not connected, or an unknown connection, sends nothing.
     */
    public void sendSignal(final String type, final String data, Connection to) {
        if (connection == null || to == null) {
            return;
        }
        final Connection from = connection;
        for (final Session other : otherSessions()) {
            if (other.connection != null && other.connection.getConnectionId().equals(to.getConnectionId())) {
                other.post(new Runnable() {
                    @Override
                    public void run() {
                        if (other.signalListener != null) {
                            other.signalListener.onSignalReceived(other, type, data, from);
                        }
                    }
                });
            }
        }
    }

    /**
     * There is no camera or network to suspend.
     */
    public void onPause() {
    }

    /**
     * There is no camera or network to resume.
     */
    public void onResume() {
    }

    private interface SessionEvent {
        void deliver(Session session, SessionListener listener);
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static void postSessionEvent(final Session session, final SessionEvent event) {
        session.post(new Runnable() {
            @Override
            public void run() {
                if (session.sessionListener != null) {
                    event.deliver(session, session.sessionListener);
                }
            }
        });
    }

    private static void postConnectionCreated(final Session session, final Connection created) {
        session.post(new Runnable() {
            @Override
            public void run() {
                if (session.connectionListener != null) {
                    session.connectionListener.onConnectionCreated(session, created);
                }
            }
        });
    }

    private static void postStreamReceived(Session session, final Stream stream) {
        postSessionEvent(session, new SessionEvent() {
            @Override
            public void deliver(Session session, SessionListener listener) {
                listener.onStreamReceived(session, stream);
            }
        });
    }

    private static void postStreamDropped(Session session, final Stream stream) {
        postSessionEvent(session, new SessionEvent() {
            @Override
            public void deliver(Session session, SessionListener listener) {
                listener.onStreamDropped(session, stream);
            }
        });
    }

    /**
     * Adds this session to the registry and returns the sessions that were there before it.
     */
    private List<Session> joinRegistry() {
        synchronized (connectedSessions) {
            List<Session> sessions = connectedSessions.get(sessionId);
            if (sessions == null) {
                sessions = new ArrayList<Session>();
                connectedSessions.put(sessionId, sessions);
            }
            final List<Session> others = new ArrayList<Session>(sessions);
            sessions.add(this);
            return others;
        }
    }

    /**
     * Removes this session from the registry and returns the sessions that stay.
     */
    private List<Session> leaveRegistry() {
        synchronized (connectedSessions) {
            final List<Session> sessions = connectedSessions.get(sessionId);
            if (sessions == null) {
                return new ArrayList<Session>();
            }
            sessions.remove(this);
            if (sessions.isEmpty()) {
                connectedSessions.remove(sessionId);
            }
            return new ArrayList<Session>(sessions);
        }
    }

    private List<Session> otherSessions() {
        synchronized (connectedSessions) {
            final List<Session> others = new ArrayList<Session>();
            final List<Session> sessions = connectedSessions.get(sessionId);
            if (sessions != null) {
                others.addAll(sessions);
                others.remove(this);
            }
            return others;
        }
    }

    /**
     * A "T1==" token is base64 of "partner_id=...&sig=...:session_id=...&...&connection_data=..."
     * with the connection data URL-encoded. A token of another form gives null.
     */
    private static String readConnectionData(String token) {
        if (token == null || !token.startsWith(TOKEN_PREFIX)) {
            return null;
        }
        try {
            final String decoded = new String(Base64.decode(token.substring(TOKEN_PREFIX.length()), Base64.DEFAULT), "UTF-8");
            final String dataString = decoded.substring(decoded.indexOf(':') + 1);
            for (String param : dataString.split("&")) {
                final int equals = param.indexOf('=');
                if (equals > 0 && param.substring(0, equals).equals(CONNECTION_DATA_PARAM)) {
                    return URLDecoder.decode(param.substring(equals + 1), "UTF-8");
                }
            }
        } catch (Exception e) {
            // an unreadable token connects without data
        }
        return null;
    }
}

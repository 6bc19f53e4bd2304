/*
 * Keeps one process-wide chat connection, reached through getInstance. SocketListener receives
 * OkHttp's callbacks on OkHttp's own thread and posts each one to mainHandler. There it is dropped
 * if its socket is no longer the current one. connect builds the socket and queues the join frame;
 * onOpened, onFrame and onLost then update isFailed, isChatting and the single listener. A lost
 * socket clears webSocket and schedules reconnectRunnable, which calls connect again; disconnect
 * cancels that retry and closes the socket. Invitation popups need an activity given through
 * changeActivity.
 */
package com.braririx;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.braririx.data.API.User;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Real-time client of the chat with a coach: one WebSocket to Helper.getWsUrl, in the channel of
 * the user's taught language (Helper.getWsChannelFor with User.getLE). The history and the saved
 * copy of each message go through the REST calls of TchatActivity; this socket only carries what
 * happens now. Every listener call is made on the main thread.
 *
 * Each frame is one JSON object whose "type" names it.
 * Sent by the app:
 * - {"type":"join","app":appName,"channel":channel,"id":userId,"pseudo":pseudo} first on every
 *   connection (appName from Helper.getWsAppName, userId and pseudo of User)
 * - {"type":"invite"} asks a coach of the channel to chat
 * - {"type":"message","text":text} a message to the coach
 * - {"type":"writing"} the user is typing
 * Sent by the server:
 * - {"type":"accept"} a coach takes the chat
 * - {"type":"close"} the coach ends the chat
 * - {"type":"message","pseudo":pseudo,"text":text} a message of the coach
 * - {"type":"writing","pseudo":pseudo} the coach is typing
 *
 * A connection that fails or is closed by the server is reported with onFailure and tried again
 * RECONNECT_DELAY ms later, until it opens (onReconnected) or disconnect is called.
 */
public class TchatService {

    public interface TchatListener {
        void onMessage(String pseudo, String text);

        void onWriting(String pseudo);

        void onCoachClose();

        void onCoachAccept();

        void onFailure();

        void onReconnected();
    }

    private static final String TAG = "TchatService";

    private static final int RECONNECT_DELAY = 5000; // 5 seconds
    /**
     * 1000 is the normal closure status code of the WebSocket protocol.
     */
    private static final int NORMAL_CLOSURE_STATUS = 1000;

    private static final String INVITE_CONFIRM_KEY = "interface.tchat_invite_confirm";

    private static final String KEY_TYPE = "type";
    private static final String KEY_APP = "app";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_ID = "id";
    private static final String KEY_PSEUDO = "pseudo";
    private static final String KEY_TEXT = "text";

    private static final String TYPE_JOIN = "join";
    private static final String TYPE_INVITE = "invite";
    private static final String TYPE_MESSAGE = "message";
    private static final String TYPE_WRITING = "writing";
    private static final String TYPE_ACCEPT = "accept";
    private static final String TYPE_CLOSE = "close";

    private static TchatService instance;

    /**
     * Bound to the main looper: socket events and reconnect attempts both run there.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient client;
    /**
     * Non-null from connect until the socket is lost or disconnect is called; the identity check
     * in SocketListener.post compares against this field.
     */
    private WebSocket webSocket;
    private TchatListener listener;
    /**
     * Used only for popups; changeActivity(null, false) clears it.
     */
    private Activity currentActivity;
    private boolean isShowingPopUpEnabled = false;
    /**
     * True from an invitation until the coach closes the chat or the service disconnects.
     */
    private boolean isChatting = false;
    /**
     * True from a lost connection until a new one opens.
     */
    private boolean isFailed = false;

    /**
     * The same Runnable instance is posted and removed, so removeCallbacks in connect and
     * disconnect cancels a retry that is pending.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    /**
     * Synchronized, so two threads calling at the same moment cannot create two instances.
     */
    public static synchronized TchatService getInstance() {
        if (instance == null) {
            instance = new TchatService();
        }
        return instance;
    }

    private TchatService() {
    }

    /**
     * Opens the socket and joins the channel. Does nothing while a socket is open or opening, or
     * when no WebSocket url is configured.
     */
    public void connect() {
        // A socket that is still opening counts too, so repeated connect calls, such as the one in
        // inviteCoach, open nothing new.
        if (webSocket != null) {
            return;
        }
        // A direct connect takes over from any retry that onLost has already scheduled.
        mainHandler.removeCallbacks(reconnectRunnable);
        final Context context = Application.getContext();
        final String url = Helper.getWsUrl(context);
        // An empty url leaves webSocket null: send then drops every frame, and no retry is
        // scheduled.
        if (url.isEmpty()) {
            return;
        }
        if (client == null) {
            // One client is reused across reconnections.
            client = new OkHttpClient();
        }
        final Request request = new Request.Builder().url(url).build();
        // Assigned before the join frame is sent, so send finds this socket.
        webSocket = client.newWebSocket(request, new SocketListener());

        final User user = User.getInstance();
        final JSONObject join = newFrame(TYPE_JOIN);
        try {
            join.put(KEY_APP, Helper.getWsAppName(context));
            join.put(KEY_CHANNEL, Helper.getWsChannelFor(context, user.getLE()));
            join.put(KEY_ID, user.getAbonneId());
            join.put(KEY_PSEUDO, user.getPseudo());
        } catch (JSONException e) {
            Log.e(TAG, "join: " + e.getMessage());
        }
        // Frames sent before the socket opens are queued and go out once it is open
        send(join);
    }

    /**
     * Closes the socket and stops reconnecting. The chat, if any, is over.
     */
    public void disconnect() {
        // The retry is cancelled first, so the socket closed here is not reopened by a pending
        // attempt.
        mainHandler.removeCallbacks(reconnectRunnable);
        if (webSocket != null) {
            final WebSocket closingSocket = webSocket;
            // Cleared before close, so this socket's close and failure callbacks fail the identity
            // check in SocketListener.post and trigger no reconnect.
            webSocket = null;
            closingSocket.close(NORMAL_CLOSURE_STATUS, null);
        }
        // Reset, so the next bindListener does not report a failure.
        isFailed = false;
        isChatting = false;
    }

    /**
     * The activity in the foreground, or null; popups are shown in it only while enabled.
     */
    public void changeActivity(Activity activity, boolean isShowingPopUpEnabled) {
        this.currentActivity = activity;
        this.isShowingPopUpEnabled = isShowingPopUpEnabled;
    }

    /**
     * Only one listener is held. The first bind of a screen also connects. A connection lost and
     * not yet back is told to the new listener at once.
     */
    public void bindListener(TchatListener listener, boolean firstLaunch) {
        this.listener = listener;
        if (firstLaunch) {
            connect();
        }
        // A screen bound after the loss is told at once, since onLost's call went to the previous
        // listener or to none.
        if (isFailed) {
            listener.onFailure();
        }
    }

    public void forceUnBind() {
        // Clears the listener without closing the socket; incoming frames still update isChatting.
        this.listener = null;
    }

    public boolean chatting() {
        return isChatting;
    }

    public void writing() {
        send(newFrame(TYPE_WRITING));
    }

    public void sendMessage(String text) {
        final JSONObject message = newFrame(TYPE_MESSAGE);
        try {
            message.put(KEY_TEXT, text);
        } catch (JSONException e) {
            Log.e(TAG, "message: " + e.getMessage());
        }
        send(message);
    }

    public void inviteCoach() {
        // connect does nothing when a socket already exists, so the invite goes out on the current
        // socket; on a fresh socket it follows the join frame in the queue.
        connect();
        send(newFrame(TYPE_INVITE));
        // Set as soon as the invite is sent, before any accept from a coach arrives.
        isChatting = true;
    }

    /**
     * Asks for confirmation in the foreground activity, then invites a coach; the chat screen
     * (MainActivity.goToTchatTammy) shows the chat. Nothing happens while no activity may show a
     * popup.
     */
    public void inviteCoachWithPopUp() {
        final Activity activity = currentActivity;
        // With no activity, or with popups disabled, the invitation is skipped entirely, not put
        // off until later.
        if (activity == null || !isShowingPopUpEnabled) {
            return;
        }
        final String message = new TranslateText(INVITE_CONFIRM_KEY, R.string.are_you_sure).getMessage(activity);
        Support.getMessageService(activity).showWarning(activity, message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on the main thread from the dialog's OK button, after the user has
                        // confirmed.
                        inviteCoach();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // nothing has been sent yet
                    }
                });
    }

    /**
     * Every frame starts with its type; callers add the remaining fields.
     */
    private JSONObject newFrame(String type) {
        final JSONObject frame = new JSONObject();
        try {
            frame.put(KEY_TYPE, type);
        } catch (JSONException e) {
            Log.e(TAG, "frame: " + e.getMessage());
        }
        return frame;
    }

    /**
     * Without a socket the frame is dropped.
     */
    private void send(JSONObject frame) {
        if (webSocket != null) {
            webSocket.send(frame.toString());
        }
    }

    private void onFrame(String text) {
        final JSONObject frame;
        try {
            frame = new JSONObject(text);
        } catch (JSONException e) {
            Log.e(TAG, "unreadable frame: " + text);
            return;
        }
        // optString gives "" for a frame without a type, and "" matches none of the branches
        // below.
        final String type = frame.optString(KEY_TYPE);
        // The chat state is updated before the listener check, so chatting() stays right while no
        // screen is bound.
        if (TYPE_ACCEPT.equals(type)) {
            isChatting = true;
        } else if (TYPE_CLOSE.equals(type)) {
            isChatting = false;
        }
        if (listener == null) {
            return;
        }
        // pseudo and text default to "" when the frame lacks them.
        if (TYPE_MESSAGE.equals(type)) {
            listener.onMessage(frame.optString(KEY_PSEUDO), frame.optString(KEY_TEXT));
        } else if (TYPE_WRITING.equals(type)) {
            listener.onWriting(frame.optString(KEY_PSEUDO));
        } else if (TYPE_ACCEPT.equals(type)) {
            listener.onCoachAccept();
        } else if (TYPE_CLOSE.equals(type)) {
            listener.onCoachClose();
        }
    }

    private void onOpened() {
        // Only a reopening after a loss is announced; the first successful connection calls
        // nothing.
        if (isFailed) {
            isFailed = false;
            if (listener != null) {
                listener.onReconnected();
            }
        }
    }

    private void onLost() {
        // Cleared so the retry's connect call does not return early.
        webSocket = null;
        isFailed = true;
        if (listener != null) {
            listener.onFailure();
        }
        // Retried RECONNECT_DELAY ms later. A second event from the same dead socket finds
        // webSocket null and is dropped, so each loss schedules one retry.
        mainHandler.postDelayed(reconnectRunnable, RECONNECT_DELAY);
    }

    /**
     * Hands the socket's events to the main thread. Events of a socket that is no longer the
     * current one, e.g. after disconnect, are ignored.
     */
    private class SocketListener extends WebSocketListener {

        /**
         * The check runs on the main thread when the event is delivered, not when OkHttp called
         * back, so events already queued when disconnect or onLost cleared webSocket are dropped
         * too.
         */
        private void post(final WebSocket socket, final Runnable runnable) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (socket == webSocket) {
                        runnable.run();
                    }
                }
            });
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            post(socket, new Runnable() {
                @Override
                public void run() {
                    onOpened();
                }
            });
        }

        @Override
        public void onMessage(WebSocket socket, final String text) {
            post(socket, new Runnable() {
                @Override
                public void run() {
                    onFrame(text);
                }
            });
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            // Answers the server's close with a normal close; the loss itself is handled in
            // onClosed.
            socket.close(NORMAL_CLOSURE_STATUS, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            post(socket, new Runnable() {
                @Override
                public void run() {
                    onLost();
                }
            });
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            // Failures, including a connection that never opens, go through onLost just like a
            // normal close.
            post(socket, new Runnable() {
                @Override
                public void run() {
                    onLost();
                }
            });
        }
    }
}

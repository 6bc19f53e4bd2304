/*
 * Runs an audio-only OpenTok call screen on a session already owned by the application-wide
 * OpenTokSupport object; nothing here connects the session itself. onCreate keeps the screen on,
 * registers this activity as session, signal and call-status listener, and publishes an audio-only
 * stream. The first remote stream that arrives is subscribed audio-only and its view placed in the
 * subscriber container. Publisher and subscriber references are mirrored into OpenTokSupport and
 * cleared in both places on teardown. A CALLSTOPPED notification from a listed connection,
 * onCallStoped, or any OpenTok error finishes the activity.
 */
package com.braririx.ui.videocall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;
import com.braririx.Application;
import com.braririx.IncomingCallMessageService;
import com.braririx.R;
import com.braririx.opentoksupport.OpenTokSupport;

public class VideoCallTestActivity extends AppCompatActivity implements Session.SessionListener,
        PublisherKit.PublisherListener, SubscriberKit.SubscriberListener,
        OpenTokSupport.CallStatusesInterface, OpenTokSupport.TextMessageInterface {

    /**
     * Tag for the SDK listener logs; the call-status callbacks further down log under their own
     * fixed tags.
     */
    private static final String LOG_TAG = VideoCallTestActivity.class
            .getSimpleName();
    private FrameLayout mPublisherViewContainer;
    /**
     * Holds the view of the single subscriber; it is emptied when that subscriber's stream drops
     * or the session is disconnected.
     */
    private FrameLayout mSubscriberViewContainer;

    /**
     * Each of these is also handed to openTokSupport, and wherever one is set to null here it is
     * set to null there as well, so both sides stay in step.
     */
    private Publisher aPublisher;
    private Subscriber aSubscriber;

    /**
     * Status line showing the most recent session, publisher or subscriber event.
     */
    private TextView state;

    /**
     * Application-wide helper that owns the session, the known connections and the shared
     * publisher and subscriber.
     */
    private OpenTokSupport openTokSupport;

    /**
     * Keeps the display on only while this window is shown, by adding FLAG_KEEP_SCREEN_ON; no
     * separate wake lock object is held or released.
     */
    private void prepareAndRunWakeLock() {
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videocalltest);

        prepareAndRunWakeLock();

        // Must run before startPublisher, which dereferences openTokSupport.session without a null
        // check, so the session has to exist before this screen opens.
        openTokSupport = ((Application)(getApplication())).getOpentok();

        mPublisherViewContainer = (FrameLayout) findViewById(R.id.publisher_container);
        mSubscriberViewContainer = (FrameLayout) findViewById(R.id.subscriber_container);
        state = (TextView) findViewById(R.id.state);
        startPublisher();
    }

    @Override
    protected void onPause() {
        Log.d(LOG_TAG, "onPause");
        super.onPause();
        // With no session there is nothing to pause or tear down.
        if (openTokSupport.session == null) {
            return;
        }
        openTokSupport.session.onPause();
        // When finishing, streams are released here already; the later call from onDestroy then
        // finds both fields null and skips those steps.
        if (isFinishing()) {
            disconnectSession();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (openTokSupport.session != null) {
            openTokSupport.session.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Listening is handed back to openTokSupport's default before teardown so later call
        // events do not reach this destroyed activity.
        openTokSupport.setDefaultListener();
        disconnectSession();
        super.onDestroy();
    }



    /**
     * Reports the call as canceled through the incoming-call popup for
     * openTokSupport.callConnection, then closes the screen.
     */
    private void unhook(Connection connection) {
        openTokSupport.showIncomingCallPopup(openTokSupport.callConnection, IncomingCallMessageService.State.Canceled);
        this.finish();
    }


    protected Session.SignalListener signalListener = new Session.SignalListener() {

        @Override
        public void onSignalReceived(Session session, String signalType, String signalDataStringValue, Connection connection) {
            // First check if it is from userlist
            com.opentok.android.Connection listedConnection = openTokSupport.connectionsListByConnectionIds.get(connection.getConnectionId());
            // Signals from connections not registered in openTokSupport are dropped, so only known
            // users can drive this screen.
            if (listedConnection == null) {
                return;
            }

            // Enum valueOf is case-sensitive and throws for unknown or null names; the exception
            // is swallowed and the signal ignored, e.g. "Notification" matches but "notification"
            // does not.
            OpenTokSupport.SignalTypes signalType_ = null;
            try {
                signalType_ = OpenTokSupport.SignalTypes.valueOf(signalType);
            }
            catch (Exception e) {

            }
            if (signalType_ == null) {
                return;
            }
            OpenTokSupport.SignalDatas signalDataResult = null;

            switch(signalType_) {
                case Message:
                    // A message needs the sender's "uid" from its connection info; without it the
                    // message is dropped, and a null payload is delivered as an empty string.
                    String uid = openTokSupport.getUserInfoFromConnection(listedConnection, "uid");
                    if (uid == null) {
                        break;
                    }
                    if(signalDataStringValue == null) {
                        signalDataStringValue = "";
                    }
                    onMessageReceived(uid, signalDataStringValue);
                    break;
                case Notification:
                    try {
                        // Unknown or null payloads leave signalDataResult null rather than
                        // throwing.
                        signalDataResult = OpenTokSupport.SignalDatas.valueOf(signalDataStringValue);
                    }
                    catch (Exception e) {

                    }
                    // The repeat check runs before the null check, so it is also consulted for
                    // unparsable payloads.
                    if (openTokSupport.isSameNotificationAsLast(signalDataResult)) {
                        break;
                    }
                    // Unknown notification data
                    if (signalDataResult == null) {
                        break;
                    }
                    // Here we receive all standard notifications from other users
                    switch(signalDataResult) {
                        // Only CALLSTOPPED changes anything; the other notifications are just
                        // logged.
                        case CALL:
                            Log.e("mydebug", "mydebug onSignalReceived CALL");
                            break;
                        case CALLSTOPPED:
                            Log.e("mydebug", "mydebug onSignalReceived CALLSTOPPED");
                            unhook(connection);
                            break;
                        case CALLCANCELLED:
                            Log.e("mydebug", "mydebug onSignalReceived CALLCANCELLED");
                            break;
                        case USERBUSY:
                            Log.e("mydebug", "mydebug onSignalReceived USERBUSY");
                            break;
                        case CALLACCEPTED:
                            Log.e("mydebug", "mydebug onSignalReceived CALLACCEPTED");
                            break;
                    }
                    break;
            }
        }
    };


    /**
     * Listeners are attached before publish so that early session and publisher callbacks reach
     * this activity. The publisher carries audio only, and it is stored in openTokSupport before
     * publishing.
     */
    private void startPublisher() {
        openTokSupport.session.setSessionListener(this);

        openTokSupport.session.setSignalListener(signalListener);
        openTokSupport.setCallStatusListener(this);

        aPublisher = new Publisher.Builder(this)
                .name("Bob")
                .audioTrack(true)
                .frameRate(Publisher.CameraCaptureFrameRate.FPS_7)
                .resolution(Publisher.CameraCaptureResolution.LOW)
                .videoTrack(false).build();
        openTokSupport.setPublisher(aPublisher);
        aPublisher.setPublisherListener(this);
        openTokSupport.session.publish(aPublisher);
    }

    // Session Listener
    @Override
    public void onConnected(Session session) {
        state.setText("Connected to session");
        Log.d(LOG_TAG,
                "onConnected: Connected to session: " + session.getSessionId());
    }

    @Override
    public void onDisconnected(Session session) {
        state.setText("Disconnected from session");
        Log.d(LOG_TAG,
                "onDisconnected: Disconnected from session: "
                        + session.getSessionId());
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        state.setText("New Stream Received");
        Log.d(LOG_TAG, "onStreamReceived: New Stream Received "
                + stream.getStreamId() + " in session: " + session.getSessionId());

        // Only the first remote stream is subscribed; later streams are ignored while a subscriber
        // exists.
        if (aSubscriber != null) {
            return;
        }
        if (aSubscriber == null) {
            aSubscriber = new Subscriber.Builder(this, stream).build();
            openTokSupport.setSubscriber(aSubscriber);
            // Audio only, matching the audio-only publisher.
            aSubscriber.setSubscribeToAudio(true);
            aSubscriber.setSubscribeToVideo(false);
            aSubscriber.getRenderer().setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL");
            aSubscriber.setSubscriberListener(this);
            openTokSupport.session.subscribe(aSubscriber);
            mSubscriberViewContainer.addView(aSubscriber.getView());
            // Keeps the status label drawn above the newly added subscriber view.
            state.bringToFront();
        }
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        Log.d(LOG_TAG,
                "onStreamDropped: Stream Dropped: " + stream.getStreamId()
                        + " in session: " + session.getSessionId());

        // Drops of other streams are ignored; once our stream drops the field is null again, so
        // the next onStreamReceived can subscribe to a new stream.
        if (aSubscriber == null) {
            return;
        }
        if (aSubscriber.getStream().equals(stream)) {
            aSubscriber.destroy();
            aSubscriber = null;
            openTokSupport.setSubscriber(null);
            mSubscriberViewContainer.removeAllViews();
            state.setText("Stream Dropped");
        }
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        Log.e(LOG_TAG,
                "onError: " + opentokError.getErrorDomain() + " : "
                        + opentokError.getErrorCode() + " - " + opentokError.getMessage()
                        + " in session: " + session.getSessionId());
        // Every session, publisher and subscriber error ends the screen through showOpenTokError.
        showOpenTokError(opentokError);
    }

    // Publish Listener
    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        state.setText("Publisher Stream Created");
        Log.d(LOG_TAG, "onStreamCreated: Publisher Stream Created. Own stream "
                + stream.getStreamId());
    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        state.setText("Publisher Stream Destroyed");
        Log.d(LOG_TAG,
                "onStreamDestroyed: Publisher Stream Destroyed. Own stream "
                        + stream.getStreamId());
    }

    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {
        Log.e(LOG_TAG, "onError: " + opentokError.getErrorDomain() + " : "
                + opentokError.getErrorCode() + " - " + opentokError.getMessage());
        showOpenTokError(opentokError);


    }

    // Subscriber Listener
    @Override
    public void onConnected(SubscriberKit subscriberKit) {
        state.setText("Subscriber connected");
        Log.d(LOG_TAG, "onConnected: Subscriber connected. Stream: "
                + subscriberKit.getStream().getStreamId());
    }

    @Override
    public void onDisconnected(SubscriberKit subscriberKit) {
        state.setText("Subscriber disconnected");
        Log.d(LOG_TAG, "onDisconnected: Subscriber disconnected. Stream: "
                + subscriberKit.getStream().getStreamId());
    }

    @Override
    public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {
        Log.e(LOG_TAG,
                "onError: " + opentokError.getErrorDomain() + " : "
                        + opentokError.getErrorCode() + " - " + opentokError.getMessage());
        showOpenTokError(opentokError);
    }

    /**
     * Shows the error domain and message in a long toast, then finishes the activity.
     */
    private void showOpenTokError(OpentokError opentokError) {

        Toast.makeText(this, opentokError.getErrorDomain().name() + ": "
                + opentokError.getMessage() + " Please, see the logcat.",
                Toast.LENGTH_LONG).show();
        this.finish();
    }

    /**
     * Logs the error and shows an alert whose OK button finishes the activity.
     */
    private void showConfigError(String alertTitle, final String errorMessage) {
        Log.e(LOG_TAG, "Error " + alertTitle + ": " + errorMessage);
        new AlertDialog.Builder(this)
                .setTitle(alertTitle)
                .setMessage(errorMessage)
                .setPositiveButton("ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Order matters: the view is removed from its container, the stream is unsubscribed or
     * unpublished, the object is destroyed, then both references are cleared. With no session,
     * nothing is released and the references remain.
     */
    private void disconnectSession() {
        if (openTokSupport.session == null) {
            return;
        }

        if (aSubscriber != null) {
            mSubscriberViewContainer.removeView(aSubscriber.getView());
            openTokSupport.session.unsubscribe(aSubscriber);
            aSubscriber.destroy();
            aSubscriber = null;
            openTokSupport.setSubscriber(null);
        }

        if (aPublisher != null) {
            mPublisherViewContainer.removeView(aPublisher.getView());
            openTokSupport.session.unpublish(aPublisher);
            aPublisher.destroy();
            aPublisher = null;
            openTokSupport.setPublisher(null);
        }

    }

    /**
     * The only call-status callback that acts; the others below just log.
     */
    @Override
    public void onCallStoped() {
        Log.e("videoCallTest", "onCallStoped");
        this.finish();
    }

    @Override
    public void onCallStarted() {
        Log.e("videoCallTest", "onCallStarted");
    }

    @Override
    public void onAttachSubscriberView(SubscriberKit subscriber) {
        Log.e("videoCallTest", "onAttachSubscriberView");
    }

    @Override
    public void onAttachPublisherView(PublisherKit publisher) {
        Log.e("videoCallTest", "onAttachPublisherView");
    }

    @Override
    public void onDetachSubscriberView(View view) {
        Log.e("videoCallTest", "onDetachSubscriberView");
    }

    @Override
    public void onDetachPublisherView(View view) {
        Log.e("videoCallTest", "onDetachPublisherView");
    }

    @Override
    public void onPreCallStoped() {
        Log.e("videoCallTest", "onPreCallStoped");
    }

    /**
     * Text from Message signals arrives here with the sender's uid and is only logged.
     */
    @Override
    public void onMessageReceived(String uid, String message) {
        Log.e("mydebug", "mydebug onMessageReceived : " + message);
    }
}

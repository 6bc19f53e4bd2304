/*
 * Keeps the app's single OpenTok session and the state around it: connection maps filled by the
 * connection listener, the current partner in callConnection, the last notification received, and
 * the publisher and subscriber a call screen hands in. Outgoing calls and answers send
 * Notification signals. Incoming ones pass through defaultSignalListener, which drops unlisted
 * senders and repeated notifications before onNotification updates callConnection and the call
 * dialog. A session whose token request fails, or that disconnects on its own, is nulled so
 * connectToSession can build a fresh one. Session callbacks for a session that is no longer the
 * field are ignored.
 */
package com.braririx.opentoksupport;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;
import com.braririx.AppInBackgroundSupport;
import com.braririx.Application;
import com.braririx.Helper;
import com.braririx.IncomingCallMessageService;
import com.braririx.data.DataError;
import com.braririx.data.IDataProviderCallback;
import com.braririx.data.WebServiceRequestType;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.videocall.OpenTokTokenExpireTime;
import com.braririx.ui.videocall.VideoCallActivity;
import com.braririx.ui.videocall.VideoCallReportProblemDialogFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the app's one OpenTok session: the users connected to it, the call invitations passed
 * between them as "Notification" signals, the text chat of a call as "Message" signals, and the
 * publisher and subscriber of the call screen.
 *
 * The token is made on the device by TokenGenerator from the API key, the API secret and the
 * session id read from the raw config (keys opentok_api_key, opentok_api_secret,
 * opentok_session_id), with the create and expire times the server sends for GetCurrentTime and
 * the user's SessionData as connection data. Other users are known by the "uid" of their
 * connection data.
 *
 * A call: the caller's sendInvitationToChat sends CALL and shows the pending dialog; the callee
 * sees the incoming dialog, whose buttons answer with sendInvitationStatus (CALLACCEPTED,
 * CALLCANCELLED or USERBUSY); an accepted call opens VideoCallActivity on both sides, and
 * endCurrentCall sends CALLSTOPPED. While a call screen is open it sets its own session and signal
 * listeners; setDefaultListener gives them back to this class.
 */
public class OpenTokSupport implements AppInBackgroundSupport.AppInBackgroundInterface {

	/**
	 * The constant names are sent through name() and read back with valueOf, so both sides of a
	 * signal must use the same constants.
	 */
	public enum SignalTypes {
		Notification,
		Message
	}

	/**
	 * Sent as the data of a Notification signal through name(); data that matches no constant is
	 * dropped on receipt.
	 */
	public enum SignalDatas {
		CALL,
		CALLSTOPPED,
		CALLCANCELLED,
		USERBUSY,
		CALLACCEPTED
	}

	/**
	 * onPreCallStoped fires before CALLSTOPPED is sent and onCallStoped after callConnection is
	 * cleared, as endCurrentCall orders them.
	 */
	public interface CallStatusesInterface {
		void onCallStarted();
		void onCallStoped();
		void onPreCallStoped();
		void onAttachSubscriberView(SubscriberKit subscriberKit);
		void onDetachSubscriberView(View view);
		void onAttachPublisherView(PublisherKit publisherKit);
		void onDetachPublisherView(View view);
	}

	public interface TextMessageInterface {
		void onMessageReceived(String fromUserId, String message);
	}

	public interface UserStatusChangeInterface {
		void onOnlineStatusChanged(boolean isOnline, String userId);
	}

	private static final String LOG_TAG = "OpenTokSupport";

	private static final String API_KEY_CONFIG = "opentok_api_key";
	private static final String API_SECRET_CONFIG = "opentok_api_secret";
	private static final String SESSION_ID_CONFIG = "opentok_session_id";

	/**
	 * Keys of the JSON connection data; data {"uid":"42"} gives user id "42".
	 */
	private static final String USER_ID_PARAM = "uid";
	private static final String USER_NAME_PARAM = "uname";
	private static final String USER_AVATAR_PARAM = "uavatar";

	/**
	 * Local broadcast actions: the first when the session has connected, the second when this
	 * class has lost the session and asks listeners to connect again.
	 */
	private static final String CONNECTED_BROADCAST = "openTokConnected";
	private static final String RETRIEVE_CONNECTION_BROADCAST = "retrieveConnection";

	private static final String REPORT_DIALOG_TAG = "reportEmailDialog";

	public Session session;

	/**
	 * The other side of the call being set up or held; null when there is none.
	 */
	public Connection callConnection;

	/**
	 * Keyed by OpenTok connection id, holding the same connections as the user map; signals from
	 * connections missing here are ignored.
	 */
	public Map<String, Connection> connectionsListByConnectionIds = new HashMap<String, Connection>();

	/**
	 * Keyed by the "uid" of the connection data; the user's own connection is not listed.
	 */
	public Map<String, Connection> connectionsListByUsersIds = new LinkedHashMap<String, Connection>();

	private Application application;
	private SessionData sessionData;
	private IncomingCallMessageService incomingCallMessageService;
	private int videoFrom;
	private int remoteUserId;

	private CallStatusesInterface callStatusListener;
	private TextMessageInterface textMessageListener;
	private UserStatusChangeInterface userStatusChangeListener;

	private Publisher publisher;
	private Subscriber subscriber;

	/**
	 * A reset sets this to null, so the first non-null notification after it always counts as new.
	 */
	private SignalDatas lastNotificationSignal = null;
	/**
	 * Kept in memory only, for the life of this object.
	 */
	private Set<String> temporaryHiddenUsers = new HashSet<String>();

	public OpenTokSupport(Application application, SessionData sessionData, IncomingCallMessageService incomingCallMessageService, int videoFrom, int remoteUserId) {
		this.application = application;
		this.sessionData = sessionData;
		this.incomingCallMessageService = incomingCallMessageService;
		this.videoFrom = videoFrom;
		this.remoteUserId = remoteUserId;
	}

	/**
	 * Builds the session and connects it once the server time for the token has arrived. Does
	 * nothing while a session exists; a failed time request drops the session so the next call
	 * tries again.
	 */
	public void connectToSession() {
		if (session != null)
			return;

		// The config values are read again on every attempt.
		final String apiKey = Helper.getConfigValue(application, API_KEY_CONFIG);
		final String apiSecret = Helper.getConfigValue(application, API_SECRET_CONFIG);
		final String sessionId = Helper.getConfigValue(application, SESSION_ID_CONFIG);

		final Session connectingSession = new Session.Builder(application, apiKey, sessionId).build();
		// Set before the token arrives, so a second call returns early and the callbacks can tell
		// whether this attempt is still the current one.
		session = connectingSession;
		session.setSessionListener(defaultSessionListener);
		session.setSignalListener(defaultSignalListener);
		session.setConnectionListener(connectionListener);

		application.getDataProvider().requestOpenTokTokenTime(new IDataProviderCallback() {

			@Override
			public void onDataReceived(WebServiceRequestType requestType, DataObject dataObject) {
				// A disconnect or a newer attempt has replaced the field meanwhile, so the late
				// token is dropped.
				if (session != connectingSession)
					return;
				OpenTokTokenExpireTime tokenTime = (OpenTokTokenExpireTime) dataObject;
				String token = TokenGenerator.generateToken(apiKey, sessionId, apiSecret, sessionData,
						tokenTime.getStartTime(), tokenTime.getExpireTime());
				connectingSession.connect(token);
			}

			@Override
			public void onDataProviderError(WebServiceRequestType requestType, DataError dataError) {
				// Only the attempt that is still current is cleared, which leaves a newer session
				// alone.
				if (session == connectingSession)
					session = null;
			}
		});
	}

	public void disconnectFromSession() {
		if (session == null)
			return;
		Session closingSession = session;
		// Cleared before disconnect(), so onDisconnected sees a session other than the field and
		// skips the reconnection broadcast.
		session = null;
		closingSession.disconnect();
		connectionsListByConnectionIds.clear();
		connectionsListByUsersIds.clear();
		callConnection = null;
	}

	public void onResume() {
		if (session != null)
			session.onResume();
		// Puts the call views back where the screen shows them
		if (callStatusListener != null) {
			if (publisher != null)
				callStatusListener.onAttachPublisherView(publisher);
			if (subscriber != null)
				callStatusListener.onAttachSubscriberView(subscriber);
		}
	}

	@Override
	public void onAppInBackground(boolean inBackground) {
		if (session == null)
			return;
		// The session's media is paused while the app is in the background and resumed when it
		// comes back.
		if (inBackground)
			session.onPause();
		else
			session.onResume();
	}

	/**
	 * Gives the session and signal listeners back to this class and forgets the call screen.
	 */
	public void setDefaultListener() {
		callStatusListener = null;
		textMessageListener = null;
		// Only the session and signal listeners are reset; the connection listener set in
		// connectToSession stays, so the connection maps keep being updated.
		if (session != null) {
			session.setSessionListener(defaultSessionListener);
			session.setSignalListener(defaultSignalListener);
		}
	}

	/**
	 * The intersection bound makes one object serve as both call status and text message listener;
	 * setDefaultListener clears both together.
	 */
	public <T extends CallStatusesInterface & TextMessageInterface> void setCallStatusListener(T listener) {
		callStatusListener = listener;
		textMessageListener = listener;
	}

	public void setUserStatusChangeListener(UserStatusChangeInterface userStatusChangeListener) {
		this.userStatusChangeListener = userStatusChangeListener;
	}

	/**
	 * Null takes the old publisher's view off the call screen.
	 */
	public void setPublisher(Publisher publisher) {
		// The detach reads the old publisher's view, so it must run before the field is
		// overwritten.
		if (publisher == null && this.publisher != null && callStatusListener != null)
			callStatusListener.onDetachPublisherView(this.publisher.getView());
		this.publisher = publisher;
	}

	/**
	 * A subscriber means the other side's stream has come, so the call has started. Null takes
	 * the old subscriber's view off the call screen.
	 */
	public void setSubscriber(Subscriber subscriber) {
		if (subscriber == null && this.subscriber != null && callStatusListener != null)
			callStatusListener.onDetachSubscriberView(this.subscriber.getView());
		this.subscriber = subscriber;
		// The start is reported only when a screen is listening at that moment; it is not replayed
		// later.
		if (subscriber != null && callStatusListener != null)
			callStatusListener.onCallStarted();
	}

	/**
	 * Reads one value of the connection data, e.g. "uid", "uname" or "uavatar". Missing data or
	 * key gives null.
	 */
	public String getUserInfoFromConnection(Connection connection, String key) {
		if (connection == null || connection.getData() == null)
			return null;
		try {
			// Data {"uid":"7","uname":"A"} with key "uname" gives "A"; data that is not JSON ends
			// in the catch and gives null.
			JSONObject data = new JSONObject(connection.getData());
			return data.has(key) ? data.getString(key) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Records the notification as the last one and tells whether it equals the one before,
	 * null included.
	 */
	public boolean isSameNotificationAsLast(SignalDatas signalData) {
		// CALL then CALL gives true the second time; CALL, USERBUSY, CALL gives false each time,
		// because only the one notification before is compared.
		boolean isSame = lastNotificationSignal == signalData;
		lastNotificationSignal = signalData;
		return isSame;
	}

	public void resetNotificationSignalType() {
		lastNotificationSignal = null;
	}

	/**
	 * Shows the call dialog for the user of the connection. A call that is cancelled or busy is
	 * over, so callConnection is cleared when it is that connection.
	 */
	public void showIncomingCallPopup(Connection connection, IncomingCallMessageService.State state) {
		String userId = getUserInfoFromConnection(connection, USER_ID_PARAM);
		// A connection without "uid" shows nothing and leaves callConnection as it is.
		if (userId == null)
			return;
		incomingCallMessageService.showIncomingCallDialog(state, getUserInfoFromConnection(connection, USER_NAME_PARAM),
				userId, getUserInfoFromConnection(connection, USER_AVATAR_PARAM));
		// Pending, Incomming and Accepted keep callConnection; only a refusal from the current
		// partner drops it.
		if ((state == IncomingCallMessageService.State.Canceled || state == IncomingCallMessageService.State.Busy)
				&& isCallConnection(connection))
			callConnection = null;
	}

	public void startVideoCallActivity(FragmentActivity activity, String userId) {
		Connection connection = connectionsListByUsersIds.get(userId);
		// An unlisted user still gets the call screen, while callConnection keeps its earlier
		// value.
		if (connection != null)
			callConnection = connection;
		Intent intent = new Intent(activity, VideoCallActivity.class);
		intent.putExtra(VideoCallActivity.CONNECTION_WITH_USER, userId);
		activity.startActivity(intent);
	}

	/**
	 * Calls the user: sends CALL and shows the pending dialog. An unknown user is not called.
	 */
	public void sendInvitationToChat(String userId) {
		Connection connection = connectionsListByUsersIds.get(userId);
		if (connection == null || session == null)
			return;
		// Set before the dialog shows, so a later refusal or CALLSTOPPED from this connection
		// matches isCallConnection.
		callConnection = connection;
		sendNotification(SignalDatas.CALL, connection);
		showIncomingCallPopup(connection, IncomingCallMessageService.State.Pending);
	}

	/**
	 * Answers a call of the user. A refusal (CALLCANCELLED or USERBUSY) ends the call and closes
	 * its dialog.
	 */
	public void sendInvitationStatus(String userId, SignalDatas status) {
		Connection connection = connectionsListByUsersIds.get(userId);
		if (connection == null || session == null)
			return;
		// The answer is sent before local state changes; CALL or CALLSTOPPED passed here is sent
		// as is and changes nothing locally.
		sendNotification(status, connection);
		switch (status) {
		case CALLACCEPTED:
			callConnection = connection;
			break;
		case CALLCANCELLED:
		case USERBUSY:
			if (isCallConnection(connection))
				callConnection = null;
			incomingCallMessageService.hideIncomingCallDialogIfUserIdMatch(userId);
			break;
		default:
			break;
		}
	}

	/**
	 * The message is URL-encoded; the receiving call screen decodes it.
	 */
	public void sendTextMessage(String userId, String message) {
		Connection connection = connectionsListByUsersIds.get(userId);
		if (connection == null || session == null)
			return;
		try {
			// The text "ça va?" goes out as "%C3%A7a+va%3F".
			session.sendSignal(SignalTypes.Message.name(), URLEncoder.encode(message, "UTF-8"), connection);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch does not run in
			// practice.
			e.printStackTrace();
		}
	}

	/**
	 * Sends CALLSTOPPED to the other side, if any, and tells the call screen.
	 */
	public void endCurrentCall() {
		if (callStatusListener != null)
			callStatusListener.onPreCallStoped();
		// With no partner or no session nothing is sent, but both listener calls still happen.
		if (callConnection != null && session != null)
			sendNotification(SignalDatas.CALLSTOPPED, callConnection);
		callConnection = null;
		if (callStatusListener != null)
			callStatusListener.onCallStoped();
	}

	public void muteMicrophone(boolean mute) {
		if (publisher != null)
			publisher.setPublishAudio(!mute);
	}

	public void enableWebcam(boolean enable) {
		if (publisher != null)
			publisher.setPublishVideo(enable);
	}

	public void enableSpeakers(boolean enable) {
		if (subscriber != null)
			subscriber.setSubscribeToAudio(enable);
	}

	/**
	 * Opens the report dialog, which hands the report to an email app. userTo must be a decimal
	 * user id and the activity a FragmentActivity.
	 */
	public void startReportProblemIntent(int userFrom, String userTo, Activity activity) {
		// A userTo that is not a decimal number makes parseInt throw NumberFormatException before
		// any dialog is made.
		VideoCallReportProblemDialogFragment.newInstance(userFrom, Integer.parseInt(userTo))
				.show(((FragmentActivity) activity).getSupportFragmentManager(), REPORT_DIALOG_TAG);
	}

	/**
	 * Hidden until this object is dropped, that is until OpenTok is stopped.
	 */
	public void addUserToTemporaryListOfHiddenUsers(String userId) {
		temporaryHiddenUsers.add(userId);
	}

	public boolean isUserInTemporaryListOfHiddentUsers(String userId) {
		return temporaryHiddenUsers.contains(userId);
	}

	/**
	 * The session must not be null; every caller here checks it first.
	 */
	private void sendNotification(SignalDatas signalData, Connection connection) {
		session.sendSignal(SignalTypes.Notification.name(), signalData.name(), connection);
	}

	private boolean isCallConnection(Connection connection) {
		// Connection ids are compared rather than objects, so another Connection instance for the
		// same link still matches.
		return callConnection != null && connection != null
				&& callConnection.getConnectionId().equals(connection.getConnectionId());
	}

	private void sendBroadcast(String action) {
		// Local broadcasts stay within the app's process.
		LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent(action));
	}

	/**
	 * Notifications that reach this class while no call screen listens.
	 */
	private void onNotification(Connection connection, SignalDatas signalData) {
		switch (signalData) {
		case CALL:
			// The caller becomes the partner, replacing any earlier one, before the incoming
			// dialog shows.
			callConnection = connection;
			showIncomingCallPopup(connection, IncomingCallMessageService.State.Incomming);
			break;
		case CALLACCEPTED:
			// The dialog in Accepted state opens the call screen
			showIncomingCallPopup(connection, IncomingCallMessageService.State.Accepted);
			break;
		case CALLCANCELLED:
			showIncomingCallPopup(connection, IncomingCallMessageService.State.Canceled);
			break;
		case USERBUSY:
			showIncomingCallPopup(connection, IncomingCallMessageService.State.Busy);
			break;
		case CALLSTOPPED:
			// CALLSTOPPED from anyone but the current partner is ignored; from the partner, the
			// Canceled dialog also clears callConnection through showIncomingCallPopup.
			if (isCallConnection(connection)) {
				showIncomingCallPopup(connection, IncomingCallMessageService.State.Canceled);
				if (callStatusListener != null)
					callStatusListener.onCallStoped();
			}
			break;
		default:
			break;
		}
	}

	private Session.SessionListener defaultSessionListener = new Session.SessionListener() {

		@Override
		public void onConnected(Session session) {
			// Listeners of this action learn that the session is ready for signals.
			sendBroadcast(CONNECTED_BROADCAST);
		}

		/**
		 * A session that this class did not drop has been lost: the lists are emptied and a
		 * reconnection is asked for.
		 */
		@Override
		public void onDisconnected(Session session) {
			// Disconnects caused by disconnectFromSession, and those of sessions replaced since,
			// stop here because the field no longer matches.
			if (session != OpenTokSupport.this.session)
				return;
			OpenTokSupport.this.session = null;
			connectionsListByConnectionIds.clear();
			connectionsListByUsersIds.clear();
			callConnection = null;
			sendBroadcast(RETRIEVE_CONNECTION_BROADCAST);
		}

		@Override
		public void onStreamReceived(Session session, Stream stream) {
			// Streams are taken only by a call screen, which sets its own listener
		}

		@Override
		public void onStreamDropped(Session session, Stream stream) {
			// Streams are taken only by a call screen, which sets its own listener
		}

		@Override
		public void onError(Session session, OpentokError error) {
			Log.e(LOG_TAG, "onError: " + error.getErrorDomain() + " : " + error.getErrorCode() + " - " + error.getMessage());
		}
	};

	/**
	 * Only signals from listed connections count. Notifications equal to the last one are
	 * dropped, as the call screens do.
	 */
	private Session.SignalListener defaultSignalListener = new Session.SignalListener() {

		@Override
		public void onSignalReceived(Session session, String type, String data, Connection fromConnection) {
			// The listed Connection is used from here on; unlisted senders, including this user's
			// own other logins, are ignored.
			Connection connection = connectionsListByConnectionIds.get(fromConnection.getConnectionId());
			if (connection == null)
				return;

			SignalTypes signalType;
			try {
				// An unknown type makes valueOf throw, and the signal is dropped.
				signalType = SignalTypes.valueOf(type);
			} catch (IllegalArgumentException e) {
				return;
			}
			switch (signalType) {
			case Notification:
				SignalDatas signalData = null;
				try {
					signalData = SignalDatas.valueOf(data);
				} catch (Exception e) {
				}
				// Unknown data still passes through isSameNotificationAsLast and stores null, so
				// in CALL, unknown, CALL the second CALL is not dropped.
				if (isSameNotificationAsLast(signalData) || signalData == null)
					return;
				onNotification(connection, signalData);
				break;
			case Message:
				String fromUserId = getUserInfoFromConnection(connection, USER_ID_PARAM);
				if (fromUserId != null && textMessageListener != null)
					textMessageListener.onMessageReceived(fromUserId, data == null ? "" : data);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Keeps the connection lists. A second connection of the user's own login takes the place of
	 * the older one: the older side shows the relogin dialog and leaves the session.
	 */
	private Session.ConnectionListener connectionListener = new Session.ConnectionListener() {

		@Override
		public void onConnectionCreated(Session session, Connection connection) {
			String userId = getUserInfoFromConnection(connection, USER_ID_PARAM);
			if (userId == null)
				return;
			// Compares the user's numeric id as text, e.g. user 42 matches "42".
			if (userId.equals(Integer.toString(sessionData.getUserId()))) {
				Connection ownConnection = session.getConnection();
				// If this device's connection is the older one it gives way; if it is the newer
				// one, the other login's connection is just left out of the maps.
				if (ownConnection != null && ownConnection.getCreationTime().before(connection.getCreationTime())) {
					incomingCallMessageService.showUserWithSameLoginLoggedDialog();
					// disconnectFromSession nulls the field first, so onDisconnected sends no
					// reconnection broadcast.
					disconnectFromSession();
				}
				return;
			}
			connectionsListByConnectionIds.put(connection.getConnectionId(), connection);
			// A user who connects again replaces their entry here, while the old connection id
			// stays in the id map until its destroy event.
			connectionsListByUsersIds.put(userId, connection);
			if (userStatusChangeListener != null)
				userStatusChangeListener.onOnlineStatusChanged(true, userId);
		}

		/**
		 * A user who leaves ends a call or a ringing dialog with them.
		 */
		@Override
		public void onConnectionDestroyed(Session session, Connection connection) {
			connectionsListByConnectionIds.remove(connection.getConnectionId());
			String userId = getUserInfoFromConnection(connection, USER_ID_PARAM);
			if (userId == null)
				return;
			Connection listedConnection = connectionsListByUsersIds.get(userId);
			// The user entry is removed only while it still holds this connection, so the destroy
			// event of an old connection does not drop the user's newer one.
			if (listedConnection != null && listedConnection.getConnectionId().equals(connection.getConnectionId()))
				connectionsListByUsersIds.remove(userId);
			incomingCallMessageService.hideIncomingCallDialogIfUserIdMatch(userId);
			if (isCallConnection(connection)) {
				callConnection = null;
				if (callStatusListener != null)
					callStatusListener.onCallStoped();
			}
			if (userStatusChangeListener != null)
				userStatusChangeListener.onOnlineStatusChanged(false, userId);
		}
	};
}

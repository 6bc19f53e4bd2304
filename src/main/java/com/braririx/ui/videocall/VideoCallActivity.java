/*
 * Runs a one-to-one video call screen over an OpenTok session, with the local camera and
 * microphone, one remote stream, a text chat, role-play text and a per-minute credit countdown.
 * onCreate builds the views and, when the intent carries a partner id other than "-1", takes the
 * shared OpenTokSupport from the Application and runs a stability test. A passing test starts
 * publishing and a chain of web requests: profile, then favorite flag, then role-play text, then
 * the first credit count. The first credit response starts CreditsTimer, whose onSecond ticks
 * redraw the time labels and whose onOutOfCredits ends the call. Session signals deliver chat
 * messages and a call-stopped notification, and onDestroy writes the remaining minutes back to the
 * user account and releases the publisher and subscriber.
 */
package com.braririx.ui.videocall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.opentok.android.BaseVideoRenderer;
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
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.TranslateText;
import com.braririx.UserService;
import com.braririx.data.DataError;
import com.braririx.data.DataProvider;
import com.braririx.data.IDataProviderCallback;
import com.braririx.data.WebServiceRequestType;
import com.braririx.data.model.BooleanData;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.videocall.CreditTimerRemainingTimer;
import com.braririx.data.model.videocall.TextMessage;
import com.braririx.data.model.videocall.UserProfileInfo;
import com.braririx.data.model.videocall.VideoCallData;
import com.braririx.opentoksupport.OpenTokSupport;
import com.braririx.opentoksupport.StabilityTest;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.videocall.controllbuttons.AddContactControllButton;
import com.braririx.ui.videocall.controllbuttons.ContactDetailsControllButton;
import com.braririx.ui.videocall.controllbuttons.GrayListControllButton;
import com.braririx.ui.videocall.controllbuttons.call.EndCallButton;
import com.braririx.ui.videocall.controllbuttons.call.MuteMicButton;
import com.braririx.ui.videocall.controllbuttons.call.ReportProblem;
import com.braririx.ui.videocall.controllbuttons.call.VolumeButton;
import com.braririx.ui.videocall.controllbuttons.call.WebcamButton;
import com.braririx.ui.videocall.textchat.TextChatEntryViewHolder;
import com.braririx.ui.videocall.textchat.TextChatListAdapter;
import com.braririx.ui.videocall.timer.CreditsTimer;
import com.braririx.ui.views.ExpandablePanel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import me.grantland.widget.AutofitHelper;

public class VideoCallActivity extends BaseActivity<VideoCallData> implements
        StabilityTest.StabilityTestInterface, CreditsTimer.CreditsTimerListenerInterface,
        UserDataUpdated, Support.BackToDefaultActivityInterface,
        Session.SessionListener, PublisherKit.PublisherListener, SubscriberKit.SubscriberListener,
        OpenTokSupport.CallStatusesInterface, OpenTokSupport.TextMessageInterface {

    /**
     * Intent extra key for the partner's user id, passed as a decimal string. The value "-1" means
     * there is no partner: no OpenTok helper is fetched, no timer is created and no stability test
     * runs.
     */
    public static final String CONNECTION_WITH_USER = "userId";

    /**
     * Created in runStabilityTest. onTestResult also uses it to build the UnstableError it shows
     * when the test fails.
     */
    private StabilityTest stabilityTest;
    // constants
    private final int SECONDS_MULTIPLY_TO_MS = 1000;
    /**
     * "hh" is the 12-hour clock hour field of SimpleDateFormat.
     */
    private final String DATE_FORMATER_PATERN = "hh:mm:ss";

    // views
    private TextView secondsCountLabelTextView;
    private TextView secondsRemainingLabelTextView;
    /**
     * Its handle text switches between the show-more and show-less strings through
     * rolePlayShowMoreExpandListner. invalidateExpanding is called after new role-play text is
     * set.
     */
    private ExpandablePanel rolePlayExpandableView;
    private TextView rolePlayLabelTextView;
    private TextView rolePlayText;
    private TextView calledUserLoginTextView;
    private EditText textChatMessageToSendEditText;
    private TextView textChatLabelTextView;
    private TextView textChatYourMessageLabelTextView;
    private ListView textChatListView;

    //buttons
    private ContactDetailsControllButton contactDetailsButton;
    private GrayListControllButton contactGrayListButton;
    private AddContactControllButton contactAddContactButton;

    // controllers & handlers
    private AutofitHelper secondsRemainingLabelHelper;

    /**
     * Each time label sets its own flag when Autofit resizes it. validateFontSizeOfTimeLabels acts
     * only after both flags are set, so that both labels share one size.
     */
    private boolean secondsRemainingResized = false;
    private float secondsRemainingResizedSize;

    /**
     * Records the size Autofit chose for the remaining-credit label. For example, if this label
     * fits at 30px and the time-spent label at 24px, both end up at 24px.
     */
    private AutofitHelper.OnTextSizeChangeListener secondsRemainingOnTextSizeChanged = new AutofitHelper.OnTextSizeChangeListener() {
        @Override
        public void onTextSizeChange(final float textSize, final float oldTextSize) {
            secondsRemainingResizedSize = textSize;
            secondsRemainingResized = true;
            validateFontSizeOfTimeLabels();
        }
    };
    /**
     * Helper for the time-spent label. Its listener mirrors the one above.
     */
    private AutofitHelper secondsCountLabelHelper;

    private boolean secondsCountResized = false;
    private float secondsCountResizedSize;
    private AutofitHelper.OnTextSizeChangeListener secondsCountOnTextSizeChanged = new AutofitHelper.OnTextSizeChangeListener() {
        @Override
        public void onTextSizeChange(final float textSize, final float oldTextSize) {
            secondsCountResizedSize = textSize;
            secondsCountResized = true;
            validateFontSizeOfTimeLabels();
        }
    };
    /**
     * Translated label prefixes fetched in onCreate. Each tick renders them as "<label> <time>"
     * through getColoredTimeLabel.
     */
    private String secondsRemainingLabelText;
    private String secondsCountLabelText;


    /**
     * This property holds current user id
     * Data for this user can be requested
     */
    private int thisUserId = -1;

    /**
     * This property holds curent user login
     */
    private String thisUserLogin;

    /**
     * This property holds connected user id
     * Data for this user can be requested
     */
    private String connectionWithUserId = null;

    /**
     * Built in onCreate only when a partner id other than "-1" is present.
     */
    private SimpleDateFormat dateFormater;

    /**
     * Needed as the enclosing instance, because ChatUser is created with videoCallDataHandler.new.
     */
    private VideoCallData videoCallDataHandler;

    /**
     * Stays true until the first credit response arrives. That response starts the timer; later
     * responses only correct it through validateRemainingSeconds.
     */
    private boolean isFirstMinuteCreditCount = true;
    /**
     * Set in onCreate to the account's voice minutes times 60. For example, 5 minutes gives 300
     * seconds.
     */
    private int preCredit = 0; // number of seconds avaliable before connection

    /**
     * onDataProviderError re-sends while the failure count is 3 or less. The first request plus
     * three retries makes four attempts before the error toast appears. A success resets the count
     * to 0.
     */
    private final int MAX_CREDIT_COUNT_REQUESTS = 3;
    private int creditRequestCount = 0;
    private final boolean DEBUG_NO_CREDIT_COUNT = false;

    private DataProvider dataProvider;

    private CreditsTimer creditsTimer;
    /**
     * Holds seconds: the server value from the last credit response, or the value returned by
     * creditsTimer.pause() in onDestroy. onDestroy converts it back to whole minutes.
     */
    private int remainingSeconds;

    /**
     * Filled by calledUserDetailsCallback. Its login is shown once the role-play step completes,
     * and it labels incoming chat messages.
     */
    private UserProfileInfo connectedUserInfo;
    private TextChatListAdapter textChatListAdapter;
    /**
     * Carries the partner id, set in onCreate, and the favorite flag, set by
     * isCalledUserFavoriteCallback. It is passed to all three contact buttons.
     */
    private VideoCallData.ChatUser connectedUserData;

    /**
     * Null when the partner id is "-1", which is why most OpenTok calls in this class check it
     * first.
     */
    private OpenTokSupport openTokSupport;
    private Publisher aPublisher;
    private Subscriber aSubscriber;
    private ViewGroup publisherView;
    private ViewGroup subscriberView;

    private ProgressBar publisherViewProgressBar;
    private ProgressBar subscriberViewProgressBar;

    /**
     * Handles the minute-count response. The server value is read as minutes and multiplied by 60.
     * A negative result becomes 0, and any exception, such as a cast failure or a null object,
     * also gives 0.
     */
    private IDataProviderCallback creditCountRequestCallback = new IDataProviderCallback() {
        @Override
        public void onDataReceived(final WebServiceRequestType requestType, final DataObject dataObject) {
            final CreditTimerRemainingTimer remainingTimer = (CreditTimerRemainingTimer) dataObject;
            try {
                // The int cast drops any fractional minutes before the conversion to seconds.
                remainingSeconds = (int) remainingTimer.getRemainingTime();
                remainingSeconds = remainingSeconds * 60;
                if (remainingSeconds < 0) remainingSeconds = 0;
            } catch (Exception e) {
                remainingSeconds = 0;
            }
            creditRequestCount = 0;
            if (isFirstMinuteCreditCount) {
                // This fallback applies only on the first response. If the server reports nothing
                // left but the account had credit, the timer uses preCredit seconds instead. The
                // data provider's minute count is then lowered by one, and preCredit is recomputed
                // from the count as it was before that decrement. For example, with 3 minutes the
                // timer gets 180, the count becomes 2, and preCredit stays 180.
                if (remainingSeconds == 0 && preCredit > 0) {
                    remainingSeconds = preCredit;
                    final int avaliableCredits = dataProvider.getUserData()
                            .getCreditsVoiceDispo();
                    dataProvider.getUserData().setCreditsVoiceDispo(
                            avaliableCredits - 1);
                    preCredit = avaliableCredits * 60;
                }
                // This is the only place the timer is started, so no countdown runs before the
                // request chain reaches the credit step.
                creditsTimer.start(remainingSeconds);
                isFirstMinuteCreditCount = false;
            } else {
                creditsTimer.validateRemainingSeconds(remainingSeconds);
            }

        }

        @Override
        public void onDataProviderError(final WebServiceRequestType requestType, final DataError dataError) {
            // Failure retries by calling onCreditCount again, which sends a fresh request through
            // the same callback.
            creditRequestCount++;
            if (creditRequestCount <= MAX_CREDIT_COUNT_REQUESTS) {
                onCreditCount();
            } else {
                Toast.makeText(getApplicationContext(), "ws creditCountRequestCallback error", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * The chat list may start hidden (GONE). On each data-set change notification, this observer
     * shows the list once the adapter has at least one entry. It is registered on the adapter in
     * onCreate.
     */
    private DataSetObserver newTextMessageAppendObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            if (textChatListAdapter != null && textChatListView != null
                    && textChatListView.getVisibility() == View.GONE && !textChatListAdapter.isEmpty()) {
                textChatListView.setVisibility(View.VISIBLE);
            }
            super.onChanged();
        }
    };

    /**
     * First step of the chain started by getUserDetailsRequest: profile, then favorite flag, then
     * role-play text, then credit count. An error at any step hides the progress dialog, and the
     * later steps are not run.
     */
    private IDataProviderCallback calledUserDetailsCallback = new IDataProviderCallback() {
        @Override
        public void onDataReceived(WebServiceRequestType requestType, DataObject dataObject) {
            connectedUserInfo = (UserProfileInfo) dataObject;
            getIsUserFavorite(connectionWithUserId);
        }

        @Override
        public void onDataProviderError(WebServiceRequestType requestType, DataError dataError) {
            // The error toast appears only when a partner session exists. The progress dialog is
            // hidden in either case.
            if (openTokSupport != null) {
                Toast.makeText(getApplicationContext(), "ws calledUserDetailsCallback error", Toast.LENGTH_LONG).show();
            }
            hideProgressBar();
        }
    };

    /**
     * The progress shown here is hidden in roleplayRequestCallback, or where a step of the chain
     * fails. userId must be a decimal integer, or parseInt throws NumberFormatException.
     */
    private void getUserDetailsRequest(final String userId){

        showProgressBar();

        dataProvider.requestChatUserProfileInfo(calledUserDetailsCallback, Integer.parseInt(userId));
    }

    /**
     * Second step: stores the favorite flag in connectedUserData, then requests the role-play
     * text. connectedUserData is created in onCreate, before the stability test can pass.
     */
    private IDataProviderCallback isCalledUserFavoriteCallback = new IDataProviderCallback() {
        @Override
        public void onDataReceived(WebServiceRequestType requestType, DataObject dataObject) {
            final BooleanData flag = (BooleanData) dataObject;
            connectedUserData.setFavorite(flag.isFlag());
            getRolePlayText();
        }

        @Override
        public void onDataProviderError(WebServiceRequestType requestType, DataError dataError) {
            Toast.makeText(getApplicationContext(), "ws isCalledUserFavoriteCallback error", Toast.LENGTH_LONG).show();
            hideProgressBar();
        }
    };

    /**
     * Passes the id string as received, unlike getUserDetailsRequest, which parses it to an int
     * first.
     */
    private void getIsUserFavorite(final String userId) {
        dataProvider.requestIsChatUserFavorite(isCalledUserFavoriteCallback, userId);
    }

    /**
     * Final step: shows the role-play text, the partner's login in upper case, and the gray-list
     * and add-contact buttons. The two buttons are enabled oppositely: a favorite enables
     * gray-list and disables add-contact. It then hides the progress dialog and sends the first
     * credit count.
     */
    private IDataProviderCallback roleplayRequestCallback = new IDataProviderCallback() {
        @Override
        public void onDataReceived(WebServiceRequestType requestType, DataObject dataObject) {
            final VideoCallData videoCallData = (VideoCallData) dataObject;
            rolePlayText.setText(videoCallData.getRolePlayText());
            rolePlayExpandableView.invalidateExpanding();
            // Both objects must be present. Otherwise only a toast appears, but the credit count
            // below is still sent.
            if (connectedUserData != null && connectedUserInfo != null) {
                calledUserLoginTextView.setText(connectedUserInfo.getLogin().toUpperCase());
                contactGrayListButton.initButton(connectedUserData, getSupportFragmentManager(), VideoCallActivity.this, VideoCallActivity.this);
                contactAddContactButton.initButton(connectedUserData, getSupportFragmentManager(), VideoCallActivity.this, VideoCallActivity.this);

                contactGrayListButton.onEnabled(connectedUserData.isFavorite());
                contactAddContactButton.onEnabled(!connectedUserData.isFavorite());
            } else {
                Toast.makeText(getApplicationContext(), "ws roleplayRequestCallback onDataReceived", Toast.LENGTH_LONG).show();
            }
            hideProgressBar();
            // The credit count is sent only from this success path, so the timer does not start if
            // the chain does not complete.
            onCreditCount();
        }

        @Override
        public void onDataProviderError(WebServiceRequestType requestType, DataError dataError) {
            Toast.makeText(getApplicationContext(), "ws roleplayRequestCallback onDataProviderError", Toast.LENGTH_LONG).show();
            hideProgressBar();
        }
    };

    private void getRolePlayText() {
        dataProvider.requestRolePlayText(roleplayRequestCallback);
    }

    /**
     * Back asks for confirmation first. Only the yes action runs the base back handling, which
     * leaves the call.
     */
    @Override
    public void onBackPressed() {
        Support.getText(this, "interface.visio_fin_appel", R.string.warning_leaving_player);
        Support.getMessageService(this).showYesNoPopup(new TranslateText("interface.visio_fin_appel", R.string.warning_leaving_player), this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The qualified super call reaches BaseActivity's handler from inside the
                        // listener, so this override and its popup are not triggered again.
                        VideoCallActivity.super.onBackPressed();
                    }
                });
    }

    protected void showProgressBar() {
        Support.getMessageService(this).showProgressDialog(this, true);
    }

    protected void hideProgressBar() {
        Support.getMessageService(this).hideProgressDialog();
    }

    private String rolePlayTextColapseString;
    private String rolePlayTextExpandString;

    /**
     * Swaps the handle's text: expanding shows the show-less string and collapsing shows the
     * show-more string. Both strings are loaded by prepareTranslationString early in onCreate.
     */
    private ExpandablePanel.OnExpandListener rolePlayShowMoreExpandListner = new ExpandablePanel.OnExpandListener() {
        @Override
        public void onExpand(View handle, View content) {
            final TextView showMoreTextView = (TextView) handle;
            showMoreTextView.setText(rolePlayTextExpandString);
        }

        @Override
        public void onCollapse(View handle, View content) {
            final TextView showMoreTextView = (TextView) handle;
            showMoreTextView.setText(rolePlayTextColapseString);
        }
    };

    private final int MAX_ROLE_PLAYTEXT_LINES_ON_COLLAPSE = 2;

    /**
     * Handles the keyboard's send action. Empty input consumes the action without sending
     * anything, and other actions return false so default handling continues.
     */
    private TextView.OnEditorActionListener onTextMessageEditTextAction = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(final TextView v, final int actionId,
                                      final KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (v.getText().length() > 0) {
                    sendMessage();
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Preparing activity style, program variable and other
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSuppressProgressDialog(true);

        setContentView(R.layout.activity_video_call);
        // Keeps the display on through a window flag while this window is visible. No wake lock
        // object is held, so there is nothing to release.
        prepareAndRunWakeLock();

        dataProvider = Support.getDataProvider(this);

        prepareTranslationString();

        thisUserId = (int) (Support.getUserService(this)).getUserAccount().getId();
        thisUserLogin = Support.getUserService(this).getUserAccount().getName().toUpperCase();

        // The partner id arrives as a string extra under CONNECTION_WITH_USER.
        connectionWithUserId = getIntent().getExtras().getString(CONNECTION_WITH_USER);
        if (!connectionWithUserId.equals("-1")) {
            // The helper belongs to the Application and outlives this activity. This activity
            // registers as its call-status listener here, and onDestroy swaps the listener back to
            // the default.
            openTokSupport = ((Application) getApplication()).getOpentok();
            openTokSupport.setUserStatusChangeListener(userStatusChangeListner);
            openTokSupport.setCallStatusListener(this);
        }

        // Converts the account's voice minutes to seconds for the initial remaining-credit display
        // and the first-response fallback.
        preCredit = Support.getUserService(this).getUserAccount()
                .getCreditsVoiceDispo() * 60;
        secondsCountLabelTextView = (TextView) findViewById(R.id.secondsCountLabelTextView);
        secondsRemainingLabelTextView = (TextView) findViewById(R.id.secondsRemainigLabelTextView);

        calledUserLoginTextView = (TextView) findViewById(R.id.CalledUserLogin);

        secondsRemainingLabelText = Support.getText(this,
                "interface.chtTitre27", R.string.video_call_remaining_credit);
        secondsCountLabelText = Support.getText(this,
                "interface.chtTitre28", R.string.video_call_time_spent);

        // "00:00" placeholders. When a partner exists, the remaining-credit label is overwritten a
        // few steps later with preCredit.
        secondsRemainingLabelTextView.setText(getColoredTimeLabel(
                secondsRemainingLabelText, "00:00"));
        secondsCountLabelTextView.setText(getColoredTimeLabel(
                secondsCountLabelText, "00:00"));

        // Both time labels are autofit to one line. Their size listeners feed
        // validateFontSizeOfTimeLabels so the two end up equal.
        secondsRemainingLabelHelper = AutofitHelper.create(
                secondsRemainingLabelTextView).setMaxLines(1)
                .addOnTextSizeChangeListener(secondsRemainingOnTextSizeChanged)
                .setEnabled(true);
        secondsCountLabelHelper = AutofitHelper.create(
                secondsCountLabelTextView).setMaxLines(1)
                .addOnTextSizeChangeListener(secondsCountOnTextSizeChanged)
                .setEnabled(true);
        TextView endCallTextView = (TextView) findViewById(R.id.endCallTextView);
        TextView muteMicTextView = (TextView) findViewById(R.id.muteMicTextView);
        TextView webcamTextView = (TextView) findViewById(R.id.webcamControllTextView);
        TextView volumeControllTextView = (TextView) findViewById(R.id.volumeControllTextView);

        TextView reportProblemTextView = (TextView) findViewById(R.id.reportProblemTextView);
        endCallTextView.setText(Support.getText(this, "interface.chtTitre23",
                R.string.video_call_hang_up));
        muteMicTextView.setText(Support.getText(this, "interface.chtTitre24",
                R.string.video_call_microphone));
        webcamTextView.setText(Support.getText(this, "interface.chtTitre25",
                R.string.video_call_webcam));
        volumeControllTextView.setText(Support.getText(this, "interface.chtTitre26",
                R.string.video_call_volume));
        // The line break after the first word lets this label wrap onto two lines.
        reportProblemTextView.setText(appendNewLineAfterFirstWord(Support.getText(this,
                "interface.chtTitre21",
                R.string.video_call_report_problem)));

        // getLinesFixedCount reads the label's current text, so these calls must come after
        // setText.
        AutofitHelper.create(endCallTextView).setMaxLines(getLinesFixedCount(endCallTextView, 2))
                .setEnabled(true);
        AutofitHelper.create(muteMicTextView).setMaxLines(getLinesFixedCount(muteMicTextView, 2))
                .setEnabled(true);
        AutofitHelper.create(webcamTextView).setMaxLines(getLinesFixedCount(webcamTextView, 2))
                .setEnabled(true);
        AutofitHelper.create(volumeControllTextView).setMaxLines(getLinesFixedCount(volumeControllTextView, 2))
                .setEnabled(true);
        AutofitHelper.create(reportProblemTextView).setMaxLines(getLinesFixedCount(reportProblemTextView, 2))
                .setEnabled(true);
        final ImageButton endCallButton = (ImageButton) findViewById(R.id.endCallButton);
        final ImageButton muteMicButton = (ImageButton) findViewById(R.id.muteMicButton);
        final ImageButton webcamButton = (ImageButton) findViewById(R.id.webcamControllButton);
        final ImageButton volumeButton = (ImageButton) findViewById(R.id.volueControllButton);
        final ImageButton reportProblemButton = (ImageButton) findViewById(R.id.reportProblemButton);
        // The control objects are not kept in fields. Each gets the OpenTok helper, which is null
        // when there is no partner.
        new EndCallButton(endCallButton, endCallTextView, openTokSupport);
        new MuteMicButton(muteMicButton, muteMicTextView, openTokSupport);
        new WebcamButton(webcamButton, webcamTextView, openTokSupport);
        new VolumeButton(volumeButton, volumeControllTextView, openTokSupport);
        new ReportProblem(reportProblemButton, reportProblemTextView, openTokSupport, this, thisUserId, connectionWithUserId);
        rolePlayExpandableView = (ExpandablePanel) findViewById(R.id.rolePlayExpandablePanel);
        rolePlayExpandableView.setOnExpandListener(rolePlayShowMoreExpandListner);
        rolePlayLabelTextView = (TextView) findViewById(R.id.rolePlayLabelTextView);
        rolePlayLabelTextView.setText(Support.getText(this, "interface.texte5", R.string.video_call_role_play).toUpperCase());
        rolePlayText = (TextView) findViewById(R.id.rolePlayTextView);

        contactDetailsButton = (ContactDetailsControllButton) findViewById(R.id.calledUserContactDetailsButton);

        contactGrayListButton = (GrayListControllButton) findViewById(R.id.calledUserContactGrayListButton);
        contactAddContactButton = (AddContactControllButton) findViewById(R.id.calledUserAddContactButton);

        textChatLabelTextView = (TextView) findViewById(R.id.textChatLabelTextView);
        textChatLabelTextView.setText(Support.getText(this, "interface.chtTitre22", R.string.video_call_text_chat));
        textChatYourMessageLabelTextView = (TextView) findViewById(R.id.yourMessageTextView);
        textChatYourMessageLabelTextView.setText(Support.getText(this, "interface.chtTitre2", R.string.video_call_text_your_message));
        textChatListView = (ListView) findViewById(R.id.textMessagesListView);
        // Adapter rows are built by TextChatEntryViewHolder. The observer registered next reveals
        // the list when rows appear.
        textChatListAdapter = new TextChatListAdapter(this, R.layout.list_item_text_message, new TextChatEntryViewHolder(getResources()));
        textChatListAdapter.registerDataSetObserver(newTextMessageAppendObserver);
        textChatListView.setAdapter(textChatListAdapter);
        // Lets the chat list scroll inside a scrolling parent without the parent taking the
        // gesture.
        makeMyScrollSmart(textChatListView);
        videoCallDataHandler = new VideoCallData();
        connectedUserData = videoCallDataHandler.new ChatUser();
        textChatMessageToSendEditText = (EditText) findViewById(R.id.textMessageEditText);
        textChatMessageToSendEditText.setOnEditorActionListener(onTextMessageEditTextAction);


        // parseInt needs a decimal id. "-1" gives -1, and a non-numeric extra throws
        // NumberFormatException.
        connectedUserData.setUserId(Integer.parseInt(connectionWithUserId));
        contactDetailsButton.initButton(connectedUserData, getSupportFragmentManager(), null, VideoCallActivity.this);


        // openTok views
        publisherView = (ViewGroup) findViewById(R.id.publisherView);
        subscriberView = (ViewGroup) findViewById(R.id.subscriberView);
        publisherViewProgressBar = (ProgressBar) findViewById(R.id.publisherViewProgressBar);
        subscriberViewProgressBar = (ProgressBar) findViewById(R.id.subscriberViewProgressBar);

        // Check parameter of connection user (if they passed)
        if (connectionWithUserId != null) { //user id was passed to video call via intent

            // Only with a real partner are the formatter, the initial remaining time, the timer
            // and the stability test set up.
            if (!connectionWithUserId.equals("-1")) {
                // getting defaut time zone
                final TimeZone timeZone = TimeZone.getDefault();
                // getting date formater
                dateFormater = new SimpleDateFormat(DATE_FORMATER_PATERN);
                dateFormater.setTimeZone(timeZone);

                // Negative credit is shown as zero.
                int initialSecondsRemaining = preCredit >= 0 ? preCredit : 0;

                secondsRemainingLabelTextView.setText(getColoredTimeLabel(secondsRemainingLabelText, secondsToTimeString(initialSecondsRemaining)));
                creditsTimer = new CreditsTimer(this, this);

                // The result arrives asynchronously in onTestResult or onTestFailed.
                runStabilityTest();

            }
        } else { //no user id in intent then show error message
            Toast.makeText(getApplicationContext(), "oncreate error", Toast.LENGTH_LONG).show();
        }


        setTitle(Support.getText(this, "interface.video_chat", R.string.video_call_label));


    }

    private void prepareAndRunWakeLock( ) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * For example, "Report a problem" becomes "Report", then the platform line separator, then "a
     * problem". Only the first space is replaced.
     */
    private String appendNewLineAfterFirstWord(final String text) {
        // a single word is left as it is
        if (text.indexOf(' ') < 0) return text;
        return text.substring(0, text.indexOf(' ')) +
                System.getProperty("line.separator") +
                text.substring(text.indexOf(' ') + 1);
    }

    /**
     * Returns 1 when the text is a single token, and lineCount otherwise. For example, "Volume"
     * gives 1 and "Hang up" gives 2. Text with leading whitespace splits with an empty first
     * token, so it counts as at least two.
     */
    private int getLinesFixedCount(final TextView label, final int lineCount) {
        final String[] words = label.getText().toString().split("\\s+");
        return words.length < 2 ? 1 : lineCount;
    }

    /**
     * Runs only after both labels have reported a size. It applies the smaller size to both, so
     * the two time labels match.
     */
    private void validateFontSizeOfTimeLabels() {
        if (secondsCountResized && secondsRemainingResized) {
            float useFontSize = secondsRemainingResizedSize < secondsCountResizedSize ? secondsRemainingResizedSize : secondsCountResizedSize;
            secondsRemainingLabelHelper.setTextSize(TypedValue.COMPLEX_UNIT_PX, useFontSize);
            secondsCountLabelHelper.setTextSize(TypedValue.COMPLEX_UNIT_PX, useFontSize);
            // Disabling Autofit keeps the shared size fixed while the time text changes every
            // second.
            secondsRemainingLabelHelper.setEnabled(false);
            secondsCountLabelHelper.setEnabled(false);
        }
    }

    /**
     * Prepare any translation string before connect
     */
    private void prepareTranslationString() {
        final TextService textService = Support.getTextService(VideoCallActivity.this);

        rolePlayTextColapseString = textService.getText(VideoCallActivity.this, "interface.show_more", R.string.video_call_tap_to_show_more);
        rolePlayTextExpandString = textService.getText(VideoCallActivity.this, "interface.show_less", R.string.video_call_tap_to_show_less);
    }

    /**
     * Uses the data provider and reports back to this activity through StabilityTestInterface.
     */
    private void runStabilityTest() {

        stabilityTest = new StabilityTest(Support.getDataProvider(this), this);
        stabilityTest.runStabilityTest();
    }

    /**
     * A passing test starts the profile request chain and, when a session helper exists,
     * publishing. A failing test shows the test's UnstableError. onTestFailed covers a test that
     * could not complete.
     */
    @Override
    public void onTestResult(boolean result) {
        if (result) {
            getUserDetailsRequest(connectionWithUserId);
            if (openTokSupport != null) startPublisher();
        } else {
            showErrorDialog(stabilityTest.new UnstableError());
        }
    }

    @Override
    public void onTestFailed(DataError dataError) {
        showErrorDialog(dataError);
    }

    private void showErrorDialog(final DataError dataError) {
        Support.handleError(this, dataError, false);
    }

    /**
     * Called by CreditsTimer on each tick. It redraws the spent and remaining times; extraSeconds
     * is not displayed.
     */
    @Override
    public void onSecond(int spendedSeconds, int remainingSeconds, int extraSeconds) {
        secondsCountLabelTextView.setText(getColoredTimeLabel(secondsCountLabelText, secondsToTimeString(spendedSeconds)));
        secondsRemainingLabelTextView.setText(getColoredTimeLabel(secondsRemainingLabelText, secondsToTimeString(remainingSeconds)));
    }

    /**
     * Builds "<label> <time>" with only the time colored video_call_red. The span covers the whole
     * time string before it is appended, so it stays on exactly those characters.
     */
    private Spannable getColoredTimeLabel(final String label, final String time) {
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(label);
        final Spannable timeString = new SpannableString(time);

        final int spanColor = getResources().getColor(R.color.video_call_red);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(spanColor);
        timeString.setSpan(colorSpan, 0, time.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder.append(" ").append(timeString);
    }

    /**
     * Running out of credit ends the call through the shared helper, but only when a session
     * exists.
     */
    @Override
    public void onOutOfCredits() {
        if (openTokSupport != null) {
            Toast.makeText(getApplicationContext(), "onOutOfCredits Error", Toast.LENGTH_LONG).show();
            openTokSupport.endCurrentCall();
        }
    }

    private String secondsToTimeString(final int timeInSec) {
        return Support.formatVideoChatTimeFromSeconds(timeInSec);
    }


    /**
     * handling restoring OpenTokSupport session
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (openTokSupport != null) openTokSupport.onResume();
    }

    /**
     * Pauses the OpenTok session. When the activity is finishing, it also releases the publisher
     * and subscriber here; the later call from onDestroy finds the fields already null and skips
     * them.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (openTokSupport == null || openTokSupport.session == null) {
            return;
        }

        // suspend openTok session

        openTokSupport.session.onPause();

        if (isFinishing()) {
            disconnectSession();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reports a call minute for the current user and the partner, and the reply goes to
     * creditCountRequestCallback. It runs from the role-play step and from error retries, and as a
     * listener override it can also be called from outside this class.
     */
    @Override
    public void onCreditCount() {
        DataProvider dataProvider = Support.getDataProvider(this);
        dataProvider.sendMinuteCreditCount(creditCountRequestCallback,
                Long.toString(dataProvider.getUserData().getId()), connectionWithUserId);
    }


    /**
     * Send message to text chat
     */
    public void sendMessage() {

        // The message is added to the local list as the user's own before sending, so it appears
        // even without a session. The input is cleared afterwards.
        final String messageToSend = textChatMessageToSendEditText.getText().toString();
        final TextMessage textMessage = new TextMessage();
        textMessage.setMine(true);
        textMessage.setMessage(messageToSend);
        textMessage.setUserLogin(Support.getText(this,
                "interface.chtTitre1",
                R.string.video_call_text_chat_me));
        textChatListAdapter.addItem(textMessage);
        if (openTokSupport != null)
            openTokSupport.sendTextMessage(connectionWithUserId, messageToSend);
        textChatMessageToSendEditText.setText("");
    }

    /**
     * Posting defers the selection until the list has laid out the new row. Selecting count minus
     * one brings the last message into view. Only incoming messages call this.
     */
    private void scrollTextMessageListToBottom() {
        textChatListView.post(new Runnable() {

            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                textChatListView.setSelection(
                        textChatListAdapter.getCount() - 1);
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Saves the remaining credit as minutes, rounded up. For example, 61 seconds saves 2 and 0
        // saves 0. Without a timer, the last value in remainingSeconds is used: 0 at start, or a
        // server value.
        if (creditsTimer != null)
            remainingSeconds = creditsTimer.pause();
        UserService.UserAccount userAccount = Support.getUserService(this).getUserAccount();
        userAccount.setCreditsVoiceDispo((int) Math.ceil(remainingSeconds / 60.0));
        Support.getUserService(this).updateUserAccount(userAccount);
        if (openTokSupport != null) {
            // Restores the helper's default listener before releasing the streams, so the shared
            // helper stops reporting to this destroyed activity.
            openTokSupport.setDefaultListener();
            disconnectSession();
        }
        super.onDestroy();
    }

    private int dpToPx(int dps) {
        return (int) ((double) getResources().getDisplayMetrics().density * dps);
    }

    /**
     * Called after the partner's favorite state changes. It keeps the gray-list and add-contact
     * buttons in opposite enabled states.
     */
    @Override
    public void onUpdate(VideoCallData.ChatUser user) {
        contactGrayListButton.onEnabled(user.isFavorite());
        contactAddContactButton.onEnabled(!user.isFavorite());
    }

    /**
     * Ends the current call through the shared helper.
     */
    @Override
    public void backToDefaultActivty() {
        openTokSupport.endCurrentCall();
    }

    /**
     * On touch-down, if the list can still scroll, every ancestor is asked not to intercept the
     * gesture. Touch-up or cancel releases that request. Returning false leaves the touch to the
     * list itself.
     */
    private void makeMyScrollSmart(final ViewGroup viewGroup) {
        viewGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Disallow ScrollView to intercept touch events.

                    if (isScrollableRightNow(view)) {
                        requestDisallowParentInterceptTouchEvent(view, true);
                    }


                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Allow ScrollView to intercept touch events.

                    requestDisallowParentInterceptTouchEvent(view, false);
                }
                return false;
            }

            // For an AdapterView, it returns true when the last visible position is not the final
            // item, when its child is missing, or when that child extends below the view. It
            // returns false when the last visible position is 0 or below. For example, 10 items
            // with the last visible at 6 gives true. Other views always report true.
            private boolean isScrollableRightNow(final View view) {
                if (view instanceof AdapterView) {
                    final AdapterView<?> adapterView = (AdapterView<?>) view;
                    int visibleStatsListLastVisibleItemIndex = adapterView.getLastVisiblePosition();
                    if (visibleStatsListLastVisibleItemIndex > 0) {
                        boolean shouldInterceptTouch = visibleStatsListLastVisibleItemIndex != adapterView.getCount() - 1 ||
                                adapterView.getChildAt(visibleStatsListLastVisibleItemIndex) == null ||
                                adapterView.getChildAt(visibleStatsListLastVisibleItemIndex).getBottom() > adapterView.getHeight();

                        return shouldInterceptTouch;
                    } else
                        return false;
                }
                return true;
            }
        });

    }


    /**
     * Walks up the parent chain until a parent is not a View, which is where the view hierarchy
     * ends. The flag is set on each ViewGroup ancestor.
     */
    private void requestDisallowParentInterceptTouchEvent(final View view, final Boolean isDisallow) {
        View nextParent = view;
        while (nextParent.getParent() != null) {

            if (!(nextParent.getParent() instanceof View)) {
                break;
            }

            if (nextParent.getParent() instanceof ViewGroup)
                nextParent.getParent().requestDisallowInterceptTouchEvent(isDisallow);
            nextParent = (View) nextParent.getParent();
        }
    }


    /**
     * Registered with the helper in onCreate, but online-status changes are ignored.
     */
    private OpenTokSupport.UserStatusChangeInterface userStatusChangeListner = new OpenTokSupport.UserStatusChangeInterface() {

        @Override
        public void onOnlineStatusChanged(final boolean isOnline, final String videoCallMode) {
        }
    };


    /**
     * Adds the given user's id, as a string, to the helper's temporary list of hidden users.
     */
    @Override
    public void onTempHide(VideoCallData.ChatUser user) {
        if (openTokSupport != null && user != null) {
            openTokSupport.addUserToTemporaryListOfHiddenUsers(Integer.toString(user.getUserId()));
        }
    }

    /**
     * Shows the helper's incoming-call popup in the Canceled state for the helper's
     * callConnection, then finishes the activity.
     */
    private void unhook(final Connection connection) {

        openTokSupport.showIncomingCallPopup(openTokSupport.callConnection, IncomingCallMessageService.State.Canceled);

        finish();
    }

    /**
     * Signals are handled only from connections in the helper's map, keyed by connection id;
     * others are dropped. The mapped Connection object replaces the one passed in.
     */
    protected Session.SignalListener signalListener = new Session.SignalListener() {

        @Override
        public void onSignalReceived(Session session, String type, String data, Connection fromConnection) {

            Connection ftmpConnection = openTokSupport.connectionsListByConnectionIds.get(fromConnection.getConnectionId());
            if (ftmpConnection == null)
                return;
            else
                fromConnection = ftmpConnection;

            // A signal whose type names no SignalTypes constant, or that has no type, is ignored.
            OpenTokSupport.SignalTypes signalType;
            try {
                signalType = OpenTokSupport.SignalTypes.valueOf(type);
            } catch (Exception e) {
                return;
            }
            switch (signalType) {
                case Notification:
                    //try to convert signal data into SignalDatas enum type
                    OpenTokSupport.SignalDatas signalData = null;
                    // Data that names no SignalDatas constant leaves signalData null. The repeat
                    // check below still runs before the null case breaks out.
                    try {
                        signalData = OpenTokSupport.SignalDatas.valueOf(data);
                    } catch (Exception e) {
                    }
                    // A notification the helper reports as the same as the last one is ignored.
                    if (openTokSupport.isSameNotificationAsLast(signalData))
                        return;
                    if (signalData == null)
                        break;

                    switch (signalData) {
                        // A call-stopped notification closes the popup state and finishes the
                        // activity through unhook.
                        case CALLSTOPPED:
                            unhook(fromConnection);
                            break;
                        default:
                            break;
                    }
                    break;
                case Message:
                    String fromUserId = null;
                    // The sender is identified by the "uid" value in the connection's data.
                    // Messages without it are not shown.
                    if (fromConnection != null)
                        fromUserId = openTokSupport.getUserInfoFromConnection(fromConnection, "uid");
                    if (fromUserId != null)
                        onMessageReceived(fromUserId, data == null ? "" : data);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Routes session and signal events to this activity, then builds an audio and video publisher
     * at 7 fps and low resolution, named after the user's upper-case login. The listener is set
     * before publish so that callbacks from publishing reach this activity, and the local preview
     * is attached before the stream is sent.
     */
    private void startPublisher() {
        openTokSupport.session.setSessionListener(this);
        openTokSupport.session.setSignalListener(signalListener);
        openTokSupport.setCallStatusListener(this);

        // initialize Publisher and set this activity as its listener
        aPublisher = new Publisher.Builder(this).name(thisUserLogin).audioTrack(true)
                .frameRate(Publisher.CameraCaptureFrameRate.FPS_7)
                .resolution(Publisher.CameraCaptureResolution.LOW).videoTrack(true).build();

        openTokSupport.setPublisher(aPublisher);
        aPublisher.setPublisherListener(this);

        onAttachPublisherView(aPublisher);

        // send our own stream to session
        openTokSupport.session.publish(aPublisher);
    }

    @Override
    public void onConnected(Session session) {
        Log.d("mydebug", "onConnected: Connected to session: " + session.getSessionId());
    }

    /**
     * Subscribes only to the first stream received; later streams are ignored while a subscriber
     * exists. The video view is not attached here but in videoListener, once video data arrives.
     */
    @Override
    public void onStreamReceived(Session session, Stream stream) {
        // A new stream has been created. Subscribe to it.
        if (aSubscriber != null) {
            return;
        }

        if (aSubscriber == null) {
            aSubscriber = new Subscriber.Builder(this, stream).build();
            openTokSupport.setSubscriber(aSubscriber);
            aSubscriber.setSubscribeToAudio(true);
            aSubscriber.setSubscribeToVideo(true);
            aSubscriber.setVideoListener(videoListener);
            aSubscriber.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
            aSubscriber.setSubscriberListener(this);
            openTokSupport.session.subscribe(aSubscriber);
        }
    }

    /**
     * Releases the subscriber only when the dropped stream is the one subscribed to. Clearing it
     * lets the next received stream be subscribed.
     */
    @Override
    public void onStreamDropped(Session session, Stream stream) {
        // A stream from another client has dropped. Unsubscribe from it
        if (aSubscriber == null) {
            return;
        }

        if (aSubscriber.getStream().equals(stream)) {
            aSubscriber.destroy();
            aSubscriber = null;
            openTokSupport.setSubscriber(null);
        }

    }

    /**
     * Session, publisher and subscriber errors all go to showOpenTokError, which shows a toast and
     * finishes the activity.
     */
    @Override
    public void onError(Session session, OpentokError e) {
        com.braririx.debug.Log.e("mydebug", "onError: " + e.getErrorDomain() + " : " +
                e.getErrorCode() + " - " + e.getMessage() + " in session: " + session.getSessionId());

        showOpenTokError(e);
    }

    @Override
    public void onError(PublisherKit publisherKit, OpentokError e) {

        showOpenTokError(e);
    }

    @Override
    public void onError(SubscriberKit subscriberKit, OpentokError e) {

        showOpenTokError(e);
    }

    private void showOpenTokError(OpentokError e) {
        Toast.makeText(this, e.getErrorDomain().name() + ": " +
                e.getMessage() + " Please, see the logcat.", Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * An alert whose OK button finishes the activity.
     */
    private void showConfigError(String alertTitle, String errorMessage) {
        new AlertDialog.Builder(this)
                .setTitle(alertTitle)
                .setMessage(errorMessage)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Unsubscribes and unpublishes before destroying each object, then clears both the field and
     * the helper's reference. Each part is skipped when already null, so repeated calls are
     * harmless. The session itself is not disconnected here.
     */
    private void disconnectSession() {
        if (openTokSupport.session == null) {
            return;
        }

        if (aSubscriber != null) {
            openTokSupport.session.unsubscribe(aSubscriber);
            aSubscriber.destroy();
            aSubscriber = null;
            openTokSupport.setSubscriber(null);
        }
        if (aPublisher != null) {
            openTokSupport.session.unpublish(aPublisher);
            aPublisher.destroy();
            aPublisher = null;
            openTokSupport.setPublisher(null);
        }
    }

    @Override
    public void onConnected(SubscriberKit subscriberKit) {
    }

    @Override
    public void onDisconnected(SubscriberKit subscriberKit) {
    }

    @Override
    public void onDisconnected(Session session) {
    }


    ////////-----------------------------TEXT CHAT-----------------////////////
    @Override
    public void onMessageReceived(final String fromUserId, final String message) {
        // Messages from anyone other than the current partner are dropped.
        if (!(fromUserId.equals(connectionWithUserId)))
            return;
        String messageToShow = message;
        try {
            // Incoming text is URL-decoded as UTF-8. For example, "a+b%21" becomes "a b!".
            messageToShow = URLDecoder.decode(message, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            messageToShow = message;
        }
        final TextMessage textMessage = new TextMessage();
        textMessage.setMine(false);
        // The sender login is left unset if the profile has not loaded yet.
        if (connectedUserInfo != null)
            textMessage.setUserLogin(connectedUserInfo.getLogin());
        textMessage.setMessage(messageToShow);
        textChatListAdapter.addItem(textMessage);
        scrollTextMessageListToBottom();
    }

    /**
     * The helper reporting the call as stopped closes this screen.
     */
    @Override
    public void onCallStoped() {
        finish();
    }

    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
    }

    @Override
    public void onCallStarted() {
        Log.e("videoCallTest", "onCallStarted");
    }

    @Override
    public void onPreCallStoped() {

    }

    /**
     * VideoListener - attaches the subscriber view once its video data arrives
     * */
    private SubscriberKit.VideoListener videoListener = new SubscriberKit.VideoListener() {
        @Override
        public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {
            Toast.makeText(getApplicationContext(), "opentok onVideoDisableWarningLifted", Toast.LENGTH_LONG).show();

        }

        @Override
        public void onVideoDisableWarning(SubscriberKit subscriberKit) {
            Toast.makeText(getApplicationContext(), "opentok onVideoDisableWarning", Toast.LENGTH_LONG).show();

        }

        @Override
        public void onVideoDisabled(SubscriberKit subscriberKit, String s) {
        }

        @Override
        public void onVideoEnabled(SubscriberKit subscriberKit, String s) {
        }

        // The remote view is attached only when video frames arrive, which replaces the subscriber
        // spinner.
        @Override
        public void onVideoDataReceived(SubscriberKit subscriberKit) {
            onAttachSubscriberView(subscriberKit);
        }
    };

    /**
     * Fills the container with the subscriber view and hides its spinner. Removing the kit's own
     * view first means a repeat call does not add a view that already has a parent, which addView
     * would reject with IllegalStateException.
     */
    @Override
    public void onAttachSubscriberView(SubscriberKit subscriberKit) {
        subscriberKit.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (subscriberView.getChildCount() > 0) {
            onDetachSubscriberView(subscriberKit.getView());
        }
        subscriberView.addView(subscriberKit.getView(), layoutParams);
        subscriberViewProgressBar.setVisibility(View.GONE);
    }

    /**
     * Same attach pattern for the local preview. It is called from startPublisher before
     * publishing.
     */
    @Override
    public void onAttachPublisherView(PublisherKit publisherKit) {
        publisherKit.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (publisherView.getChildCount() > 0) {
            onDetachPublisherView(publisherKit.getView());
        }
        publisherView.addView(publisherKit.getView(), layoutParams);
        publisherViewProgressBar.setVisibility(View.GONE);
    }

    /**
     * Null checks allow detach calls to be made before the container views have been looked up.
     */
    @Override
    public void onDetachSubscriberView(View view) {
        if (subscriberView != null)
            subscriberView.removeView(view);
    }

    @Override
    public void onDetachPublisherView(View view) {
        if (publisherView != null)
            publisherView.removeView(view);
    }

    /**
     * Fixed page identifier this activity returns to BaseActivity.
     */
    @Override
    public String currentPageName() {
        return "chat_video";
    }
}

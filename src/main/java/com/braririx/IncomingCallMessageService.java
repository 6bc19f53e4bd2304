/*
 * Shows and tracks an incoming-call dialog for the current Android activity.
 * showIncomingCallDialog builds a dialog fragment from the call state, caller name, connection id
 * and avatar path. It either shows that fragment under one fixed tag or parks it while
 * notifications are disabled. changeOpenTokActivity should be called whenever the hosting activity
 * changes, because it replaces the fragment manager and shows any parked dialog. The nested
 * fragment maps each State to visible views, text and ringtone behaviour, and its buttons send
 * invitation status signals through OpenTokSupport.
 */
package com.braririx;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braririx.opentoksupport.OpenTokSupport;
import com.braririx.opentoksupport.RingtonePlayer;
import com.braririx.ui.views.CachedImageView;

import java.io.IOException;

public class IncomingCallMessageService {

    /**
     * Read once when the class loads, then put in front of each avatar path before the image is
     * loaded in onCreateView.
     */
    private static final String API_URL_PREFIX = Utils.getWsDomain();
    /**
     * Shown dialogs are registered under this tag so hideIncomingCallDialog can find and dismiss
     * the current one.
     */
    private static final String DIALOG_TAG = "incommingCallDialog";
    /**
     * Set only together with isNotificationHanging being true, and cleared together with it in
     * every place that resets the flag.
     */
    private IncomingCallDialogFragment hangingIncomingCallNotificationDialog;

    /**
     * Incomming and Pending keep the ringtone playing; Busy and Canceled close the dialog after
     * three seconds; Accepted starts the video call; Stopped only stops the ringtone.
     */
    public enum State {
        Incomming,
        Accepted,
        Canceled,
        Busy,
        Pending,
        Stopped
    }

    private State stateNow = null;
    /**
     * Connection id of the caller from the last showIncomingCallDialog call, so a hide request can
     * be limited to that caller.
     */
    private String connectionUserIdNow = null;
    private boolean isNotificationHanging = false;
    /**
     * When false, new dialogs are parked instead of shown, and hiding drops the parked one.
     */
    private boolean isShowingNotifcationEnabled = false;
    private FragmentActivity currentActivity = null;
    private FragmentManager fragmentManager;

    public IncomingCallMessageService(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Passing a null activity keeps the previous fragment manager. A parked dialog is shown only
     * if notifications are now enabled and both the manager and the dialog exist.
     */
    public void changeOpenTokActivity(FragmentActivity fragmentActivity, boolean isShowingNotifcationEnabled) {
        this.isShowingNotifcationEnabled = isShowingNotifcationEnabled;
        this.currentActivity = fragmentActivity;
        if (this.currentActivity != null) {
            this.fragmentManager = fragmentActivity.getSupportFragmentManager();
        }
        // Show a dialog that arrived while notifications were disabled
        if (this.isNotificationHanging && this.isShowingNotifcationEnabled && this.fragmentManager != null && this.hangingIncomingCallNotificationDialog != null) {
            this.hangingIncomingCallNotificationDialog.show(this.fragmentManager, IncomingCallMessageService.DIALOG_TAG);
            // Cleared right after showing so the same fragment instance is not shown a second time
            // on the next activity change.
            this.isNotificationHanging = false;
            this.hangingIncomingCallNotificationDialog = null;
        }
    }

    /**
     * Nothing is shown when no activity is attached.
     */
    public void showUserWithSameLoginLoggedDialog() {
        if (this.currentActivity != null) {
            ((Application) this.currentActivity.getApplication()).getMessageService().showInfo(this.currentActivity, "Someone stolen Your connection to openTok, relogin.", true);
        }
    }

    private boolean isConnectionUserIdNowSameAs(String connectionUserId) {
        // A null on either side gives false, so a null id never matches.
        return this.connectionUserIdNow != null && connectionUserId != null && this.connectionUserIdNow.equals(connectionUserId);
    }

    /**
     * A hide signal meant for a different caller leaves the current dialog open.
     */
    public void hideIncomingCallDialogIfUserIdMatch(String connectionUserId) {
        if (isConnectionUserIdNowSameAs(connectionUserId)) {
            hideIncomingCallDialog();
        }
    }

    public void showIncomingCallDialog(State state, String userName, String connectionUserId, String userAvatarUrl) {
        // connectionUserId must be non-null, since new String(null) throws a NullPointerException.
        this.connectionUserIdNow = new String(connectionUserId);
        // Dismisses any dialog already under DIALOG_TAG, so at most one incoming-call dialog is
        // shown. While notifications are disabled this only drops a hanging dialog.
        hideIncomingCallDialog();

        // state must be non-null because newInstance calls toString on it.
        final IncomingCallDialogFragment callDialogFragment = IncomingCallDialogFragment.newInstance(state, userName, connectionUserId, userAvatarUrl);
        if (isShowingNotifcationEnabled) {
            // When notifications are enabled but no fragment manager is set, the new dialog is
            // neither shown nor parked.
            if (this.fragmentManager != null) {
                callDialogFragment.show(this.fragmentManager.beginTransaction(), IncomingCallMessageService.DIALOG_TAG);
                this.isNotificationHanging = false;
                this.hangingIncomingCallNotificationDialog = null;
            }
        } else {
            // Keep the dialog until notifications are enabled again
            this.isNotificationHanging = true;
            this.hangingIncomingCallNotificationDialog = callDialogFragment;
        }
    }

    /**
     * A dialog registered under DIALOG_TAG is dismissed, or while notifications are disabled a
     * hanging dialog is dropped. An IllegalStateException from dismiss
     * is swallowed, so hiding never throws to the caller.
     */
    public void hideIncomingCallDialog() {
        Fragment prevDataOnboardNoticeFrag;
        // When notifications are enabled but there is no fragment manager, neither branch runs and
        // nothing happens.
        if (isShowingNotifcationEnabled && fragmentManager != null) {
            prevDataOnboardNoticeFrag = fragmentManager.findFragmentByTag(IncomingCallMessageService.DIALOG_TAG);
            if (prevDataOnboardNoticeFrag != null) {
                try {
                    ((DialogFragment) prevDataOnboardNoticeFrag).dismiss();
                } catch (IllegalStateException ex) {
                }
            }
        } else if (!isShowingNotifcationEnabled) {
            this.isNotificationHanging = false;
            this.hangingIncomingCallNotificationDialog = null;
        }
    }

    /**
     * All call data travels through the argument bundle, so a fragment recreated by the framework
     * can rebuild its fields in onCreate.
     */
    public static class IncomingCallDialogFragment extends DialogFragment {

        private static final String USER_NAME_PARAM = "user";
        private static final String USER_AVATAR_URL = "avatarUrl";
        private static final String STATE_PARAM = "state";
        private static final String CONNECTION_USER_ID_PARAM = "connectionId";
        private static final String NAME_REPLACE = "{NAME}";

        private TextView dialogTextView, dialogTextView1;
        private CachedImageView dialogUserAvatar;
        private ViewGroup dialogButtonsControlsLayout;
        private Button acceptIncomingCallButton;
        private Button busyIncomingCallButton;
        private Button cancelIncomingCallButton;
        private ImageButton closeDialogButton;
        private FrameLayout closeDialogButtonExtend;
        private ViewGroup incomingCallDialogCloseLayout;

        private boolean isClosingByOnClick = false;
        private boolean isVideoCallActivityStarting = false;

        private State state;
        private String connectionUserId;
        private String userAvatarUrl;
        private String userName;
        private DisplayImageOptions options;
        private RingtonePlayer ringtonePlayer;

        private OpenTokSupport openTokSupport;

        static IncomingCallDialogFragment newInstance(State state, String userName, String connectionId, String userAvatarUrl) {
            IncomingCallDialogFragment f = new IncomingCallDialogFragment();

            Bundle args = new Bundle();
            // The enum's name is stored because State.valueOf in onCreate can only parse that
            // exact name back.
            args.putString(STATE_PARAM, state.toString());
            args.putString(USER_NAME_PARAM, userName);
            args.putString(CONNECTION_USER_ID_PARAM, connectionId);
            args.putString(USER_AVATAR_URL, userAvatarUrl);
            f.setArguments(args);

            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.IncomingCallDialogTheme);

            final Bundle args = getArguments();

            // valueOf throws IllegalArgumentException for any string that is not a State name.
            state = State.valueOf(args.getString(STATE_PARAM));
            connectionUserId = args.getString(CONNECTION_USER_ID_PARAM);
            userName = args.getString(USER_NAME_PARAM);
            userAvatarUrl = args.getString(USER_AVATAR_URL);

            // Needs an attached activity whose application is this app's Application class.
            this.openTokSupport = ((Application) getActivity().getApplication()).getOpentok();

            // The avatar is cached in memory and on disk, and EXIF orientation is applied when it
            // is decoded.
            this.options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }


        @Override
        public void onDestroyView() {
            // Canceled falls into the default branch of manageRingtone, so tearing down the view
            // always stops a playing ringtone.
            manageRingtone(State.Canceled);

            if (!isClosingByOnClick) {
                State sendingState = State.Canceled;
            }

            // Runs on both view destruction and cancel, so the signal type is reset whichever way
            // the dialog closes.
            openTokSupport.resetNotificationSignalType();
            super.onDestroyView();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            openTokSupport.resetNotificationSignalType();

            // Both paths end in super.onCancel; the first one also clears
            // isVideoCallActivityStarting.
            if (isClosingByOnClick || state == State.Canceled) {
                super.onCancel(dialog);
                if (isVideoCallActivityStarting) {
                    isVideoCallActivityStarting = false;
                }
                return;
            }
            super.onCancel(dialog);
        }


        @Override
        public void onStart() {
            super.onStart();
            // Runs in onStart, when the dialog window exists, to stretch it to full width with
            // height following its content.
            if (getDialog() != null) {
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_incoming_call_dialog, container, false);
            getDialog().getWindow().getAttributes().gravity = Gravity.FILL_HORIZONTAL;
            dialogTextView = (TextView) v.findViewById(R.id.dialogText);
            dialogTextView1 = (TextView) v.findViewById(R.id.dialogText1);
            dialogButtonsControlsLayout = (ViewGroup) v.findViewById(R.id.dialogButtonControls);
            incomingCallDialogCloseLayout = (ViewGroup) v.findViewById(R.id.incomingCallDialogCloseLayout);

            final TextService textService = Support.getTextService(getActivity());

            dialogUserAvatar = (CachedImageView) v.findViewById(R.id.dialogUserAvatar);
            // The avatar is loaded asynchronously into the cached image view, using the options
            // built in onCreate.
            ImageLoader.getInstance().displayImage(API_URL_PREFIX + userAvatarUrl, dialogUserAvatar, options);

            acceptIncomingCallButton = (Button) v.findViewById(R.id.acceptIncomingCallButton);
            // Labels come from TextService by key, with a string resource passed alongside each
            // key.
            acceptIncomingCallButton.setText(textService.getText(getActivity(), "interface.ntfTitre2", R.string.button_ok));
            acceptIncomingCallButton.setOnClickListener(acceptOnLickListener);

            cancelIncomingCallButton = (Button) v.findViewById(R.id.cancelIncomingCallButton);
            cancelIncomingCallButton.setText(textService.getText(getActivity(), "interface.ntfTitre3", R.string.button_no));
            cancelIncomingCallButton.setOnClickListener(cancelOnClickListner);

            closeDialogButton = (ImageButton) v.findViewById(R.id.IncomingCallDialogCloseButton);
            closeDialogButtonExtend = (FrameLayout) v.findViewById(R.id.IncomingCallDialogCloseButtonExtend);
            // The close icon and its larger surrounding frame share the cancel listener, so a tap
            // on either one behaves the same.
            closeDialogButton.setOnClickListener(cancelOnClickListner);
            closeDialogButtonExtend.setOnClickListener(cancelOnClickListner);

            busyIncomingCallButton = (Button) v.findViewById(R.id.busyIncomingCallButton);
            busyIncomingCallButton.setText(textService.getText(getActivity(), "interface.ntfTitre4", R.string.button_busy));
            busyIncomingCallButton.setOnClickListener(busyOnClickListener);

            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Back and outside touches cannot close the dialog; only the buttons, the state timers
            // and hideIncomingCallDialog close it.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
            // Applied here because the views looked up in onCreateView exist by this point.
            changeState(state);
        }

        /**
         * Each case sets both text views to the same string and makes one of them visible. Busy,
         * Canceled, Pending and Accepted show the close row in place of the answer buttons.
         */
        public void changeState(final State state) {
            final TextService textService = Support.getTextService(getActivity());
            // Runs before the switch, so the ringtone matches the new state even for Stopped,
            // which has no case of its own.
            manageRingtone(state);
            switch (state) {
                case Busy:
                    dialogButtonsControlsLayout.setVisibility(View.GONE);
                    incomingCallDialogCloseLayout.setVisibility(View.VISIBLE);
                    // Replaces the {NAME} placeholder with the caller; for example, the template
                    // "Busy: {NAME}" with userName "Ann" gives "Busy: Ann".
                    dialogTextView.setText(textService.getText(getActivity(), "interface.ntfTitre11", R.string.busy_at_the_moment).replace(NAME_REPLACE, userName));
                    dialogTextView1.setText(textService.getText(getActivity(), "interface.ntfTitre11", R.string.busy_at_the_moment).replace(NAME_REPLACE, userName));
                    dialogTextView.setVisibility(View.INVISIBLE);
                    dialogTextView1.setVisibility(View.VISIBLE);
                    // Busy and Canceled close themselves after three seconds.
                    autoCloseDialog();
                    break;
                case Canceled:
                    dialogButtonsControlsLayout.setVisibility(View.GONE);
                    incomingCallDialogCloseLayout.setVisibility(View.VISIBLE);
                    dialogTextView.setText(textService.getText(getActivity(), "interface.ntfTitre16", R.string.call_ended));
                    dialogTextView1.setText(textService.getText(getActivity(), "interface.ntfTitre16", R.string.call_ended));
                    dialogTextView.setVisibility(View.INVISIBLE);
                    dialogTextView1.setVisibility(View.VISIBLE);
                    autoCloseDialog();
                    break;
                case Incomming:
                    dialogButtonsControlsLayout.setVisibility(View.VISIBLE);
                    incomingCallDialogCloseLayout.setVisibility(View.GONE);
                    dialogTextView.setText(textService.getText(getActivity(), "interface.ntfTitre12", R.string.incoming_call_from).replace(NAME_REPLACE, userName));
                    dialogTextView1.setText(textService.getText(getActivity(), "interface.ntfTitre12", R.string.incoming_call_from).replace(NAME_REPLACE, userName));
                    dialogTextView.setVisibility(View.VISIBLE);
                    dialogTextView1.setVisibility(View.GONE);
                    break;
                // Pending keeps the ringtone going with no buttons and no timer, so it stays open
                // until another state or a hide closes it.
                case Pending:
                    dialogButtonsControlsLayout.setVisibility(View.GONE);
                    incomingCallDialogCloseLayout.setVisibility(View.VISIBLE);
                    dialogTextView.setText(textService.getText(getActivity(), "interface.ntfTitre15", R.string.call_in_progress));
                    dialogTextView1.setText(textService.getText(getActivity(), "interface.ntfTitre15", R.string.call_in_progress));
                    dialogTextView.setVisibility(View.INVISIBLE);
                    dialogTextView1.setVisibility(View.VISIBLE);
                    break;
                case Accepted:
                    // Reset so that the cancel that follows is not counted as a button click in
                    // onCancel.
                    isClosingByOnClick = false;
                    dialogButtonsControlsLayout.setVisibility(View.GONE);
                    incomingCallDialogCloseLayout.setVisibility(View.VISIBLE);
                    dialogTextView.setText(textService.getText(getActivity(), "interface.ntfTitre15", R.string.call_in_progress));
                    dialogTextView1.setText(textService.getText(getActivity(), "interface.ntfTitre15", R.string.call_in_progress));
                    dialogTextView.setVisibility(View.INVISIBLE);
                    dialogTextView1.setVisibility(View.VISIBLE);
                    // Close the dialog on a later message loop pass
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (IncomingCallDialogFragment.this == null) return;
                            if (IncomingCallDialogFragment.this.getDialog() == null) return;
                            try {
                                IncomingCallDialogFragment.this.getDialog().cancel();

                            } catch (Exception E) {
                                E.printStackTrace();

                            }
                        }
                    }, 1);
                    openTokSupport.startVideoCallActivity(getActivity(), connectionUserId);
                    break;
                default:
                    break;
            }
        }

        /**
         * Used by the Busy and Canceled states; the close is skipped if the dialog is already
         * gone, and any exception is printed instead of being thrown.
         */
        void autoCloseDialog() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (IncomingCallDialogFragment.this == null) return;
                    if (IncomingCallDialogFragment.this.getDialog() == null) return;
                    try {
                        IncomingCallDialogFragment.this.getDialog().cancel();
                    } catch (Exception E) {
                        E.printStackTrace();
                    }
                }
            }, 3000);
        }

        /**
         * The player is created once, on the first Incomming or Pending state, and then reused.
         * Errors from creating or starting it are printed, and the dialog carries on without
         * sound.
         */
        private void manageRingtone(State state) {
            switch (state) {
                case Incomming:
                case Pending:
                    try {
                        if (this.ringtonePlayer == null) {
                            this.ringtonePlayer = new RingtonePlayer(getActivity(), RingtonePlayer.Ringtones.INCOMING, true);
                        }
                        this.ringtonePlayer.startRingtone(getActivity());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    // Any other state stops the ringtone only if a player has already been
                    // created.
                    if (this.ringtonePlayer != null) {
                        this.ringtonePlayer.stopRingtoneIfPlaying(getActivity());
                    }
            }
        }

        private View.OnClickListener acceptOnLickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Set before cancel so that onCancel takes the clicked-close branch.
                isClosingByOnClick = true;

                getDialog().cancel();
                // Accepting closes the dialog, signals CALLACCEPTED to the caller and then opens
                // the video call for the same connection id.
                openTokSupport.sendInvitationStatus(connectionUserId, OpenTokSupport.SignalDatas.CALLACCEPTED);
                isVideoCallActivityStarting = true;
                openTokSupport.startVideoCallActivity(getActivity(), connectionUserId);
            }

        };

        private View.OnClickListener cancelOnClickListner = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isClosingByOnClick = true;
                // In the Canceled state a tap only closes the dialog. In any other state it only
                // sends CALLCANCELLED and leaves the dialog open.
                if (state == State.Canceled) {

                    getDialog().cancel();
                } else {
                    openTokSupport.sendInvitationStatus(connectionUserId, OpenTokSupport.SignalDatas.CALLCANCELLED);
                }
            }
        };

        private View.OnClickListener busyOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isClosingByOnClick = true;
                // Only sends USERBUSY; the dialog itself is not closed here.
                openTokSupport.sendInvitationStatus(connectionUserId, OpenTokSupport.SignalDatas.USERBUSY);
            }
        };
    }
}

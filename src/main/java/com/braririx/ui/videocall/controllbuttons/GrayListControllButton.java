/*
 * A contact-panel button that, in its enabled state, removes the shown chat user from favorites,
 * and in its disabled state first asks for confirmation and then sends a request whose reply hides
 * that user for now. A click sets isClickBlock to stop repeat clicks and issues a DataProvider
 * request with one of two callbacks. The callback that matches isDeleteReq then updates chatUser
 * and notifies userDataUpdateListener. The flag is set just before each request, so it decides
 * which reply is acted on.
 */
package com.braririx.ui.videocall.controllbuttons;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.DataError;
import com.braririx.data.DataProvider;
import com.braririx.data.IDataProviderCallback;
import com.braririx.data.WebServiceRequestType;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Status;
import com.braririx.data.model.videocall.VideoCallData;
import com.braririx.debug.Log;
import com.braririx.ui.videocall.UserDataUpdated;

public class GrayListControllButton extends ContactsControllButton {
    /**
     * Token in the warning text that is swapped for the user's login; for example "Block {NAME}?"
     * with a null login becomes "Block ?".
     */
    private final String USER_NAME_PLACEHOLDER = "{NAME}";
    /**
     * True while the last request sent was the favorites removal. Each callback checks it and
     * ignores a reply that does not match.
     */
    private boolean isDeleteReq;
    /**
     * Set while a dialog or request is pending so further clicks do nothing. It is cleared on
     * error, on dialog cancel and after a favorites removal succeeds.
     */
    private boolean isClickBlock = false;

    public GrayListControllButton(Context context) {
        super(context);
    }

    public GrayListControllButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GrayListControllButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initButton(VideoCallData.ChatUser chatUser, FragmentManager fragmentManager, UserDataUpdated userDataUpdateListener, Activity activ) {
        super.initButton(chatUser, fragmentManager, userDataUpdateListener, activ);
        // Seeds isDeleteReq from the state the superclass set up, before any request has been
        // made.
        isDeleteReq = isEnabledState();
    }

    @Override
    public void onEnabledClickAction(View v) {
        if (!isClickBlock) {
            isClickBlock = true;
            deleteUserFromFavoritesRequest();
        }
    }

    @Override
    public void onDisabledClickAction(View v) {
        // Requires a listener, since the success path of this action calls it without a null
        // check.
        if (!isClickBlock && userDataUpdateListener != null) {
            isClickBlock = true;
            String blockMsg = Support.getText(activity, "interface.block_user_msg",
                    R.string.video_call_blacklist_message);
            String user = chatUser.getLogin();
            // An empty login is replaced by "" so that replace() never receives null.
            user = Utils.isEmpty(user) ? "" : user;
            blockMsg = blockMsg.replace(USER_NAME_PLACEHOLDER, user);

            // The first listener runs on confirm and sends the request; the second runs on cancel
            // and only reopens the button for clicks.
            Support.getMessageService(activity).showWarning(activity, blockMsg,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            addUserToBlacklistRequest();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isClickBlock = false;
                        }
                    }
            );
        }
    }

    @Override
    public void initializeDrawables() {
        // The same icon is used for both states, so the state does not change the look.
        enabledGraphics = getResources().getDrawable(R.drawable.ic_user_remove);
        disabledGraphics = getResources().getDrawable(R.drawable.ic_user_remove);
    }

    private void deleteUserFromFavoritesRequest() {
        DataProvider provider = Support.getDataProvider(activity);
        // Must be set before the request is sent so the reply passes the check in
        // deleteUserFromFavoritesCallback.
        isDeleteReq = true;
        provider.requestDeleteUserFromFavorites(deleteUserFromFavoritesCallback, chatUser.getUserId());
    }

    private void addUserToBlacklistRequest() {
        DataProvider provider = Support.getDataProvider(activity);
        // Cleared before sending so that addUserToBlacklistCallback acts on the reply and the
        // favorites callback ignores it.
        isDeleteReq = false;
        provider.requestDeleteUserFromFavorites(addUserToBlacklistCallback, chatUser.getUserId());
    }

    private IDataProviderCallback deleteUserFromFavoritesCallback = new IDataProviderCallback() {
        @Override
        public void onDataProviderError(WebServiceRequestType type, DataError errorType) {
            isClickBlock = false;
        }

        @Override
        public void onDataReceived(WebServiceRequestType type, DataObject data) {

            // The local favorite flag is changed only when a listener exists to show the change.
            if (isDeleteReq) {
                Status status = (Status) data;
                if (userDataUpdateListener != null) {
                    chatUser.setFavorite(false);
                    userDataUpdateListener.onUpdate(chatUser);
                }
                // Clicks are reopened only after success. A reply with isDeleteReq false leaves
                // the block in place.
                isClickBlock = false;

                if (Log.isDebugOn()) {
                    Toast.makeText(activity, "user deleted from favorite", Toast.LENGTH_LONG).show();
                }
                status.getMessage();
            }
        }
    };

    private IDataProviderCallback addUserToBlacklistCallback = new IDataProviderCallback() {
        @Override
        public void onDataProviderError(WebServiceRequestType type, DataError errorType) {
            isClickBlock = false;
        }

        @Override
        public void onDataReceived(WebServiceRequestType type, DataObject data) {
            if (!isDeleteReq) {
                // Clicks stay blocked after success, because the user is being hidden from the
                // view.
                isClickBlock = true;
                userDataUpdateListener.onTempHide(chatUser);
                if (Log.isDebugOn()) {
                    Toast.makeText(activity, "user ADDED TO BLACK LIST", Toast.LENGTH_LONG).show();
                }
            }
        }
    };
}

/*
 * Image button that adds its chat user to favorites via the data provider and acts as that
 * request's callback. A click sets isClickBlock, so further clicks are ignored until the response
 * or error clears it. On success the user is marked favorite and the list listener is told; on
 * error the block is lifted and a toast shows the class name and error message.
 */
package com.braririx.ui.videocall.controllbuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.data.DataError;
import com.braririx.data.IDataProviderCallback;
import com.braririx.data.WebServiceRequestType;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Status;

public class AddContactControllButton extends ContactsControllButton implements IDataProviderCallback {

    private boolean isClickBlock = false;

    public AddContactControllButton(Context context) {
        super(context);
    }

    public AddContactControllButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddContactControllButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onEnabledClickAction(View v) {
        if ( !isClickBlock ) {
            isClickBlock = true;
            // Needs initButton to have set chatUser and activity first, since the request reads
            // both.
            addUserToFavoritesRequest();
        }
    }

    @Override
    public void initializeDrawables() {
        enabledGraphics = getResources().getDrawable(R.drawable.ic_user_add_active);
        disabledGraphics = getResources().getDrawable(R.drawable.ic_user_add_inactive);
    }

    @Override
    public void onDataProviderError(WebServiceRequestType requestType, DataError error) {
        isClickBlock = false;
        Toast.makeText(getContext(),"" + getClass().toString() + " ERROR: "+error.getMessage(),Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDataReceived(WebServiceRequestType requestType, DataObject dataObject) {

        Status response = (Status)dataObject;
        // Without a listener, the user is not marked favorite locally, though the click block is
        // still lifted.
        if (userDataUpdateListener != null){
            chatUser.setFavorite(true);
            userDataUpdateListener.onUpdate(chatUser);
        }
        isClickBlock = false;
        response.getMessage();
    }

    private void addUserToFavoritesRequest(){
        Support.getDataProvider(activity).requestAddUserFromFavorites(this,chatUser.getUserId());
    }
}

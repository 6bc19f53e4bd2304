/*
 * Gives subclasses a protected openTokSupport field, read from the Application every time the
 * fragment attaches to an activity.
 */
package com.braririx.ui.videocall;

import android.app.Activity;

import com.braririx.Application;
import com.braririx.data.model.videocall.VideoCallData;
import com.braririx.opentoksupport.OpenTokSupport;
import com.braririx.ui.base.BaseFragment;

/**
 * Base of the video call fragments that work on the users of the OpenTok session. openTokSupport
 * is the Application's, taken on attach; it is null while OpenTok is not started.
 */
public class OpenTokSupportFragment extends BaseFragment<VideoCallData> {

    protected OpenTokSupport openTokSupport;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Because it is read again on every attach, a reattached fragment sees the Application's
        // current value. The cast needs the activity's application to be com.braririx.Application,
        // or it throws ClassCastException.
        openTokSupport = ((Application) activity.getApplication()).getOpentok();
    }
}

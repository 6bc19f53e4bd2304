/*
 * Callback for reporting that a chat user's data changed or that the user should be hidden for
 * now.
 */
package com.braririx.ui.videocall;

import com.braririx.data.model.videocall.VideoCallData;

public interface UserDataUpdated {
    void onUpdate(VideoCallData.ChatUser chatUser);
    void onTempHide(VideoCallData.ChatUser chatUser);
}

/*
 * Role play tab that shows the role play text from the video call data in one text view, or an
 * empty string when no data has been set.
 */
package com.braririx.ui.videocall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braririx.R;
import com.braririx.data.model.videocall.VideoCallData;
import com.braririx.ui.base.BaseFragment;

public class VideoCallRolePlayFragment extends BaseFragment<VideoCallData> {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_call_roleplay, container, false);
        TextView roleplayTextView = (TextView) view.findViewById(R.id.roleplayText);
        // The text is read only when the view is created; later setData calls do not update it in
        // this class.
        roleplayTextView.setText(appendText(getData()));
        return view;
    }

    private String appendText(VideoCallData data) {
        if (data == null) {
            return "";
        }
        return data.getRolePlayText();
    }
}

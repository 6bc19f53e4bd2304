/*
 * Presentation tab that shows three texts from the video call data, with the user's remaining
 * video chat credit placed above the first one. The texts are filled only when refreshCreditTime
 * is called, which the main fragment does when this tab is entered from another one.
 */
package com.braririx.ui.videocall;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.data.model.videocall.VideoCallData;
import com.braririx.ui.base.BaseFragment;

public class VideoCallPresentationFragment extends BaseFragment<VideoCallData> {

    TextView presentationTextView;
    TextView presentationAddTextView;
    TextView presentationDeleteTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_call_presentation, container, false);
        presentationTextView = (TextView) view.findViewById(R.id.presentationText1);
        presentationAddTextView = (TextView) view.findViewById(R.id.presentationText2);
        presentationDeleteTextView = (TextView) view.findViewById(R.id.presentationText3);
        return view;
    }

    /**
     * Does nothing until data has been set, and also when the data gives anything other than
     * exactly three strings.
     */
    public void refreshCreditTime() {
        VideoCallData videoCallData = getData();
        if (videoCallData != null) {
            String[] data = videoCallData.getPresentationStrings(getActivity());
            if (data.length == 3) {
                String remainingCredit = Support.formatVideoChatTime(Support.getUserService(getActivity()).getUserAccount().getCreditsVoiceDispo());
                StringBuilder sbCredit = new StringBuilder();
                sbCredit.append(Support.getText(getActivity(), "interface.credit_video_chat",
                            R.string.individual_lessons_default_booked_lessons))
                    .append(" <font color=\"#5ac9f0\">")
                    .append(remainingCredit)
                    .append("</font>");
                // The first string is treated as HTML. It becomes the credit label, the formatted
                // credit inside a font color tag, two line breaks, and then the original text. The
                // other two strings are shown as plain text.
                data[0] = sbCredit.toString() + "<br><br>" + data[0];
                presentationTextView.setText(Html.fromHtml(data[0]));
                presentationAddTextView.setText(data[1]);
                presentationDeleteTextView.setText(data[2]);
            }
        }
    }
}

/*
 * Dialog for reporting a problem between two users. It is created with the two user ids and, as
 * soon as its view is built, shows a progress bar and opens a mail chooser with a preset
 * recipient, subject and body. The close button cancels the dialog. If no app can handle the mail
 * intent, a short toast is shown instead.
 */
package com.braririx.ui.videocall;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.braririx.R;

public class VideoCallReportProblemDialogFragment extends DialogFragment {

    /**
     * Argument keys under which newInstance stores the two user ids and onCreate reads them back.
     */
    private static final String USER_FROM_PARAM = "uf";
    private static final String USER_TO_PARAM = "ut";
    private static final String EMAIL_SUBJECT = "todo";
    private static final String EMAIL_TO = "todo@company.example";

    private int userFrom;
    private int userTo;

    private ImageButton closeButton;

    private ViewGroup contentViewGroup;
    private ProgressBar progressBar;
    private TextView problemTextView;

    /**
     * The framework needs a public no-argument constructor to re-create the fragment; the ids come
     * from the arguments, not from here.
     */
    public VideoCallReportProblemDialogFragment() {

    }

    /**
     * The only shown way to set the arguments. onCreate reads them without a null check, so the
     * fragment must be created through this method.
     */
    public static VideoCallReportProblemDialogFragment newInstance(int userFrom, int userTo) {
        VideoCallReportProblemDialogFragment fragment = new VideoCallReportProblemDialogFragment();
        Bundle args = new Bundle();
        args.putInt(USER_FROM_PARAM, userFrom);
        args.putInt(USER_TO_PARAM, userTo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog has no title bar and uses the Holo light dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        Bundle bundle = getArguments();
        userFrom = bundle.getInt(USER_FROM_PARAM);
        userTo = bundle.getInt(USER_TO_PARAM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_call_report_dialog, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.userReportProblemDialogProgressBar);
        contentViewGroup = (ViewGroup) view.findViewById(R.id.userReportProblemDialogContainer);
        closeButton = (ImageButton) view.findViewById(R.id.userReportProblemDialogCloseButton);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().cancel();
            }
        });

        // The view is built here, so the mail intent starts from view creation and runs again
        // whenever the view is re-created.
        showProgressBar();

        return view;
    }

    /**
     * Besides showing progress and hiding the content, this method also sends the report intent.
     */
    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        contentViewGroup.setVisibility(View.GONE);

        sendReportIntent();
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        contentViewGroup.setVisibility(View.VISIBLE);
    }

    private void sendReportIntent() {
        String message = "test";
        String subject = getPreparedSubject();

        Intent intent = new Intent(Intent.ACTION_SEND);

        // The message/rfc822 type limits the chooser to apps that handle email.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{EMAIL_TO});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);

        // createChooser shows the chooser even when only one app matches.
        // ActivityNotFoundException is caught, so a device without a matching app gets a toast
        // instead of a crash.
        try {
            startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public String getPreparedSubject() {
        return EMAIL_SUBJECT;
    }
}

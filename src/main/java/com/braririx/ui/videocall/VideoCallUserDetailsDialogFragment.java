/*
 * Shows a dialog with one user's profile, fetched by user id. newInstance stores the id in the
 * arguments, onCreate reads it back, and onCreateView binds the views, shows the progress bar and
 * asks the data provider for the profile with this fragment as callback. onDataReceived fills each
 * text view with a label and a blue-colored value, then swaps the progress bar for the content. A
 * request error or a null result cancels the dialog, as do taps on the content or outside it.
 */
package com.braririx.ui.videocall;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.data.DataError;
import com.braririx.data.IDataProviderCallback;
import com.braririx.data.WebServiceRequestType;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.videocall.UserProfileInfo;
import com.braririx.ui.views.CachedImageView;

public class VideoCallUserDetailsDialogFragment extends DialogFragment implements IDataProviderCallback{

	private static final String PARAM_USER_ID = "uid";
	
	/**
	 * Appended to the level, e.g. level 3 is shown as "3.0 / 5".
	 */
	private static final String MAX_LEVELS_STRING = " / 5";
	
	private int userId;
	
	private UserProfileInfo userProfileInfo;
	
	private ProgressBar progressBar; 
	
	private ViewGroup contentViewGroup;
	
	private LinearLayout userDetailsContainerLinearView;
	private TextView userLoginTextView;
	private TextView userLevelTextView;
	private TextView userCountryTextView;
	private TextView userCommunitiesTextView;
	private TextView userProfileInfoTextView;
	private TextView userSkillsTextView;
	private CachedImageView userAvatarCachedImageView;
	private ScrollView userDetailsScrollView;
	
	/**
	 * Shared by the details container and the root view so that a tap on either closes the dialog.
	 */
	private View.OnClickListener closeOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			getDialog().cancel();
		}
	};
	
	/**
	 * The id travels in the arguments bundle, so it survives the fragment being recreated by the
	 * system.
	 */
	public static VideoCallUserDetailsDialogFragment newInstance(int uid) {
		VideoCallUserDetailsDialogFragment fragment = new VideoCallUserDetailsDialogFragment();
		Bundle args = new Bundle();
		args.putInt(PARAM_USER_ID, uid);
		fragment.setArguments(args);
		return fragment;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Dialog without a title bar, using the Holo light dialog theme.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        // Arguments are set only by newInstance; a fragment built otherwise has none and this line
        // fails.
        userId = getArguments().getInt(PARAM_USER_ID);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_video_call_user_details, container, false);
		
		progressBar = (ProgressBar) view.findViewById(R.id.userDetailsDialogProgressBar);
		
		contentViewGroup = (ViewGroup) view.findViewById(R.id.userDetailsDialogContainer);
		
		userLoginTextView = (TextView) view.findViewById(R.id.userDetailsDialogLogin);
		userLevelTextView = (TextView) view.findViewById(R.id.userDetailsLevelTextView);
		userCountryTextView = (TextView) view.findViewById(R.id.userDetailsLanguageTextView);
		userCommunitiesTextView = (TextView) view.findViewById(R.id.userDetailsCommunitiesTextView);
		userProfileInfoTextView = (TextView) view.findViewById(R.id.userDetailsProfileTextView);
		userSkillsTextView = (TextView) view.findViewById(R.id.userDetailSkillsTextView);
		userAvatarCachedImageView = (CachedImageView) view.findViewById(R.id.userDetailsDialogUserAvatar);

		userDetailsScrollView = (ScrollView) view.findViewById(R.id.userDetailsScrollView);
		prepareScrollViewCancelOnClick(userDetailsScrollView);

		
		userDetailsContainerLinearView = (LinearLayout) view.findViewById(R.id.userDetailsContainer);
		userDetailsContainerLinearView.setOnClickListener(closeOnClickListener);
		
		// Content stays hidden until the profile arrives.
		showProgressBar();
		getDialog().setCanceledOnTouchOutside(true);
		
		// Runs on every view creation; the answer comes back through onDataReceived or
		// onDataProviderError.
		getProfileInfo();
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getView().setOnClickListener(closeOnClickListener);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if(getDialog() != null) {
			// Full width, with height fitting the content; getDialog is null when the fragment is
			// not shown as a dialog.
			getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
	
	@Override
	public void onDataProviderError(WebServiceRequestType requestType,	DataError dataError) {
		// Any request failure closes the dialog instead of showing partial data.
		if(getDialog() != null) {
			getDialog().cancel();
		}
	}

	@Override
	public void onDataReceived(WebServiceRequestType requestType, DataObject dataObject) {
		
		// The provider's result is cast directly; a null result takes the cancel branch below.
		userProfileInfo = (UserProfileInfo) dataObject; 
		
		if(userProfileInfo != null) {
			try {
				// An empty label makes getColoredText put a single space before the login.
				userLoginTextView.setText(getColoredText("", userProfileInfo.getLogin()));
				userCountryTextView.setText(getColoredText(Support.getText(getActivity(), "interface.reg_mother_tongue", R.string.profile_label_language), userProfileInfo.getCountry()));
				userCommunitiesTextView.setText(getColoredText(Support.getText(getActivity(), "interface.communities", R.string.video_call_user_details_communities), userProfileInfo.getCommunities()));
				// The level is printed as a double, e.g. 2 becomes "2.0 / 5".
				userLevelTextView.setText(getColoredText(Support.getText(getActivity(), "interface.cntTitre10", R.string.progress_item_title_level), Double.toString(userProfileInfo.getLevel()) + MAX_LEVELS_STRING));
				userProfileInfoTextView.setText(getColoredText(Support.getText(getActivity(), "interface.profile", R.string.drawer_title_profile), userProfileInfo.getProfile()));
				userSkillsTextView.setText(getColoredText(Support.getText(getActivity(), "interface.skills", R.string.video_call_skills), userProfileInfo.getSkills()));
				userAvatarCachedImageView.setURL(null, userProfileInfo.getAvatarUrl());
			} catch(IllegalStateException e) {
				if(getDialog() != null) {
					getDialog().cancel();
				}
			}
		} else {
			if(getDialog() != null) {
				getDialog().cancel();
			}
		}
		
		// Runs in every branch, including after a cancel.
		hideProgressBar();
	}
	
	private void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
		contentViewGroup.setVisibility(View.GONE);
	}
	
	private void hideProgressBar() {
		progressBar.setVisibility(View.GONE);
		contentViewGroup.setVisibility(View.VISIBLE);
	}
	
	private void getProfileInfo() {
		Support.getDataProvider(getActivity()).requestChatUserProfileInfo(this, userId);
	}
	
	/**
	 * Builds label, then ": " (or a single space when the label is empty), then the text colored
	 * video_call_blue over its whole length. E.g. ("Skills", "Java") gives "Skills: Java" with
	 * "Java" blue. text must be non-null, since its length sets the span.
	 */
	private Spannable getColoredText(String textBeforeColored, String text) {
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(textBeforeColored);
		Spannable coloredTextSpannable = new SpannableString(text);
		int color = getResources().getColor(R.color.video_call_blue);
		coloredTextSpannable.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if(!textBeforeColored.isEmpty()) {
			stringBuilder.append(": ");
		}
		else {
			stringBuilder.append(" ");
		}
		stringBuilder.append(coloredTextSpannable);
		return stringBuilder;
	}

	private void prepareScrollViewCancelOnClick(ScrollView scrollView) {
		// Keeps the parent from intercepting touches that start on the scroll view
		if (userDetailsScrollView != null) {
			userDetailsScrollView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					// Returning false leaves the touch to the scroll view itself, so scrolling
					// still works.
					return false;
				}
			});
		}
	}
}

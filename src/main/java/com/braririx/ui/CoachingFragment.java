/*
 * Fetches the user's coaching content through the "getactivities" API call and builds the screen
 * from it: optional message boxes, an optional quiz banner, and a flat list of groups, each
 * followed by its activity rows. onCreateView binds the view fields and then starts the request.
 * The success callback moves to the UI thread and calls bindData, which clears and rebuilds the
 * containers, so a reload replaces what is shown instead of appending to it. A tapped activity is
 * stored in selectedActivity and routed by its task's page code to another activity, a fragment
 * hosted by MainActivity, the chat, or a fallback popup. Quiz and MVD screens report back through
 * onActivityResult, which either hides the quiz banner or reloads everything.
 */
package com.braririx.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.TranslateText;
import com.braririx.UserService;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.API.User;
import com.braririx.data.DataError;
import com.braririx.data.model.Coaching;
import com.braririx.data.model.CoachingActivity;
import com.braririx.data.model.CoachingActivityTask;
import com.braririx.data.model.CoachingGroup;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.OtherMessage;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.views.FontTextView;

import java.util.HashMap;

public class CoachingFragment extends BaseFragment<DataObject> {

	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult: 400 for the
	 * quiz screen, 500 for an MVD lesson.
	 */
	public static final int RESULT_QUIZZ = 400;
	public static final int RESULT_COACH_ACTIVITY = 500;

	/**
	 * Last tapped activity. It is set before any routing decision, so it stays set even when its
	 * task has no page, and actionPopUpCoaching reads its task path later.
	 */
	private CoachingActivity selectedActivity;

	private FontTextView coaching_title;
	private FontTextView coaching_description;
	private LinearLayout quizz;
	private FontTextView quizz_title;
	private FontTextView quizz_message;
	private LinearLayout ct_Groups;
	private LinearLayout loader;
	private FontTextView loading;
	private LinearLayout ct_other_message;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment host attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_coaching, container, false);
		// bindUI must run before getCoaching, because the callback writes into these fields.
		bindUI(view);
		getCoaching();

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful quiz hides the banner; a cancelled quiz leaves it visible. The null
		// check covers a result that arrives before the view fields are bound.
		if (requestCode == RESULT_QUIZZ && resultCode == Activity.RESULT_OK) {
			if (quizz != null) {
				quizz.setVisibility(View.GONE);
			}
		}
		else if (requestCode == RESULT_COACH_ACTIVITY)
		{
			// Activity du coaching (MVD) terminée, on reset le contenu
			if (loader != null) {
				// The MVD branch ignores resultCode, so any return shows the loader again and
				// refetches.
				loader.setVisibility(View.VISIBLE);
			}
			// bindData then clears and rebuilds both containers from the fresh response.
			getCoaching();
		}
	}

	@Override
	public void updateTranslations(TextService textService) {
		// Each label is looked up by translation key, with the string resource as fallback. The
		// fields are used without null checks, so bindUI must already have run.
		coaching_title.setText(Support.getText(getActivity(), "interface.coaching_title", R.string.COACHING_TITLE));
		coaching_description.setText(Support.getText(getActivity(), "interface.coaching_desc",
				R.string.COACHING_DESCRIPTION));
		loading.setText(Support.getText(getActivity(), "interface.loading_data", R.string.LOADING_DATA));
	}

	private void bindUI(View view) {
		coaching_title = (FontTextView) view.findViewById(R.id.coaching_title);
		coaching_description = (FontTextView) view.findViewById(R.id.coaching_description);
		quizz = (LinearLayout) view.findViewById(R.id.quizz);
		quizz_title = (FontTextView) view.findViewById(R.id.quizz_title);
		quizz_message = (FontTextView) view.findViewById(R.id.quizz_message);
		ct_Groups = (LinearLayout) view.findViewById(R.id.ct_Groups);
		loader = (LinearLayout) view.findViewById(R.id.loader);
		loading = (FontTextView) view.findViewById(R.id.loading);
		ct_other_message = (LinearLayout) view.findViewById(R.id.ct_other_message);
	}

	/**
	 * Runs on the UI thread, called from the request callback in getCoaching.
	 */
	private void bindData(final Coaching obj) {
		if (loader != null) {
			loader.setVisibility(View.GONE);
		}

		// Other messages boxes
		Glist<OtherMessage> otherMessages = obj.getOtherMessages();
		// When the response carries no message list, the old boxes stay on screen, because they
		// are only cleared inside this branch.
		if (otherMessages != null) {
			// On clear le contenu de la classe conteneur des boxes
			ct_other_message.removeAllViews();
			for (OtherMessage messItem : otherMessages.getList()) {
				// On ajoute une box avec le contenu de l'item
				addOtherMessage(messItem);
			}
		}

		// Quizz
		if (obj.hasQuizz()) {
			// The banner is only ever shown here. When hasQuizz is false, its visibility stays as
			// the layout or an earlier quiz result left it.
			quizz_message.setText(obj.getQuizzmessage());
			quizz_title.setText(obj.getQuizztitle());
			quizz.setVisibility(View.VISIBLE);
			quizz.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// obj is final and captured, so the click uses the quiz id of the Coaching
					// object bound at this moment.
					goToQuestionnaire(obj.getQuizzid());
				}
			});
		}
		// Group Bouble
		final Glist<CoachingGroup> groups = obj.getGroups();
		// On clear le contenu de la classe conteneur
		if (ct_Groups != null) {
			// Groups and their activities share ct_Groups as one flat list, so this clears both
			// before the rebuild.
			ct_Groups.removeAllViews();
		}
		// A null list and an empty list both lead to the placeholder text below.
		if (groups != null && groups.getList().size() > 0) {
			
			for (CoachingGroup groupItem : groups.getList()) {
				addGroup(groupItem);
			}

		} else {
			// Aucune activité
			FontTextView noGroupTextView = new FontTextView(getContext());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			int leftRightMargin = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
			// The top margin is twice the side margin: a 16px dimension gives 16px left and right
			// and 32px on top.
			layoutParams.setMargins(leftRightMargin, leftRightMargin * 2, leftRightMargin, 0);
			noGroupTextView.setLayoutParams(layoutParams);
			Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MyriadPro-Regular.otf");
			noGroupTextView.setTypeface(face);
			// getDimension already returns pixels, so the size is set with COMPLEX_UNIT_PX to keep
			// it from being scaled a second time.
			noGroupTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sketch14));
			noGroupTextView.setText(Support.getText(getActivity(), "interface.coaching_no_activities",
					R.string.COACHING_NO_ACTIVITIES));
			noGroupTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			ct_Groups.addView(noGroupTextView);
			
		}

	}

	private void addOtherMessage(final OtherMessage otherMessageItem)
	{
		// The container is passed only to get layout params; the view is attached by hand on the
		// next line.
		ConstraintLayout otherMessageView = (ConstraintLayout)LayoutInflater.from(getContext()).inflate(R.layout.view_coaching_message, ct_other_message, false);
		ct_other_message.addView(otherMessageView);
		FontTextView coach_txt = (FontTextView) otherMessageView.findViewById(R.id.message_txt);
		FontTextView title = (FontTextView) otherMessageView.findViewById(R.id.title);
		// Every box gets the same translated title; only the body text and the link come from the
		// item.
		String titre = Support.getText(getActivity(), "interface.ci_pete", R.string.KEY_COACHING_BOOK);
		title.setText(titre);
		coach_txt.setText(otherMessageItem.getTxt());
		// Link
		final String linkURL = otherMessageItem.getLink();

		// The box becomes clickable only when the item has a non-empty link.
		if (!Utils.isEmpty(linkURL)) {
			ConstraintLayout ct = (ConstraintLayout) otherMessageView.findViewById(R.id.ct);
			if (ct != null) {
				ct.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Two reserved link values open private lessons in MainActivity: "1to1"
						// passes 0 and "booked" passes 1, matched ignoring case. Any other value
						// is treated as a URL.
						if (linkURL.equalsIgnoreCase("1to1")) {
							((MainActivity) getActivity()).actionPrivateLessonsWithParams(0);
						}
						else if (linkURL.equalsIgnoreCase("booked")) {
							((MainActivity) getActivity()).actionPrivateLessonsWithParams(1);
						}
						else {
							// The separator is always "&", so the link is expected to already hold
							// a query string: "x?a=1" becomes "x?a=1&sessionid=" followed by the
							// current session.
							String fullurl = String.format("%s&sessionid=%s", linkURL, User.getInstance().getSession());
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(fullurl));
							startActivity(intent);
						}
					}
				});

			}
		}
	}

	private void addGroup(final CoachingGroup groupItem)
	{
		// The group view is added before its activities, so each group's rows follow it in
		// ct_Groups.
		ConstraintLayout groupView = (ConstraintLayout)LayoutInflater.from(getContext()).inflate(R.layout.view_coaching_group, ct_Groups, false);
		ct_Groups.addView(groupView);
		FontTextView title = (FontTextView) groupView.findViewById(R.id.paragraph_title);
		FontTextView paragraph = (FontTextView) groupView.findViewById(R.id.paragraph_message);
		FontTextView lnk_txt = (FontTextView) groupView.findViewById(R.id.paragraph_link);
		// Document
		if (groupItem.hasFile()) {

			LinearLayout document = (LinearLayout) groupView.findViewById(R.id.document);
			if (document != null) {
				document.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens FileViewerActivity with the group's file URL under the "pdfUrl"
						// extra.
						openFile(groupItem.getFile7s());
					}
				});
			}

			FontTextView document_txt = (FontTextView) groupView.findViewById(R.id.document_txt);
			if (document_txt != null) {
				String doc = Support.getText(getActivity(), "interface.coaching_doc_study",
						R.string.COACHING_DOC_STUDY);
				document_txt.setText(Html.fromHtml("<u>" + doc + "<u>"));
			}

			FontTextView fileName = (FontTextView) groupView.findViewById(R.id.document_name);
			if (fileName != null) {
				fileName.setText(groupItem.getClientfile());
			}
		}
		else 
		{			
			// Without a file, the whole document row is hidden.
			groupView.findViewById(R.id.document).setVisibility(View.GONE);
		}

		title.setText(groupItem.getInstructionfrom());
		paragraph.setText(groupItem.getInstruction());
		// Link
		if (!Utils.isEmpty(groupItem.getLink())) {
			// Both spans cover the full link text: a link of length 3 is colored and underlined
			// from 0 to 3.
			int size = groupItem.getLink().length();
			SpannableString content = new SpannableString(groupItem.getLink());
			content.setSpan(new ForegroundColorSpan(Utils.c(getContext(), R.color.fdatxtblue)), 0, size, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			content.setSpan(new UnderlineSpan(), 0, size, 0);
			lnk_txt.setText(content);
			lnk_txt.setVisibility(View.VISIBLE);
			lnk_txt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					String url = groupItem.getLink();
					if (!(url.startsWith("http://") || url.startsWith("https://"))) {
						url = "http://" + url;
					}
					Intent intentlnk = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intentlnk);
				}
			});
		}

		// Activities are appended straight after their group in the same container.
		Glist<CoachingActivity> activities = groupItem.getActivities();
		// Coaching activities
		if (activities != null) {
			for (CoachingActivity activityItem : activities.getList()) {
				addActivity(activityItem);
			}
		}
	}

	private void openFile(String pdfUrl)
	{
		Intent intent = new Intent(getActivity(), FileViewerActivity.class);
		intent.putExtra("pdfUrl", pdfUrl);
		startActivity(intent);
	}

	private void addActivity(final CoachingActivity aItem)
	{
		// Inflated with ct_Groups as parent for layout params. It is added at the end so it lands
		// after the group added just before.
		ConstraintLayout activityView = (ConstraintLayout)LayoutInflater.from(getContext()).inflate(R.layout.view_coaching_activity, ct_Groups, false);
		ConstraintLayout bouble_group_task = (ConstraintLayout) activityView.findViewById(R.id.ct);
		if (bouble_group_task != null) {
			bouble_group_task.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					handleClickActivity(aItem);
				}
			});
		}
		FontTextView activityTitle = (FontTextView) activityView.findViewById(R.id.activity_title);
		activityTitle.setText(aItem.getACT());

		ct_Groups.addView(activityView);
	}

	private void handleClickActivity(CoachingActivity activity)
	{
		// Stored before the null-task check, so a tap on an activity without a task still updates
		// it.
		selectedActivity = activity;
		final CoachingActivityTask task = activity.getTask();
		if (task != null)
		{
			// Only positive ids and a non-empty subpage go into the bundle, so target fragments
			// see a missing key instead of a zero. The bundle is used only by the fragment
			// branches.
			Bundle data = new Bundle();
			if (task.getCat() > 0) {
				data.putLong("cat", task.getCat());
			}
			if (task.getTaskId() > 0) {
				data.putLong("id", task.getTaskId());
			}
			if (task.getTypeMedia() > 0) {
				data.putLong("typeMedia", task.getTypeMedia());
			}
			if (!Utils.isEmpty(task.getSubpage())) {
				data.putString("subpage", task.getSubpage());
			}
			// With no page there is no action, and the tap only updates selectedActivity.
			if (task.getPage() == null)
			{
				// Pas d'action définie !
				return;
			}


			// Page codes are compared ignoring case, in a fixed order, and the first match wins.
			// MVD is opened for a result so that returning from it triggers a reload in
			// onActivityResult.
			if (task.getPage().equalsIgnoreCase("MVD") && task.getTaskId() > 0) {
				Intent i = new Intent(getActivity(), MVDActivity.class);
				// On reçoit de l'API le lessonid
				i.putExtra("lessonid", (int)task.getTaskId());
				// The API's long task id is narrowed to an int and passed as "lessonid".
				startActivityForResult(i, RESULT_COACH_ACTIVITY);
			}
			else if (task.getPage().equalsIgnoreCase("DOCID") && task.getTaskId() > 0 && task.getTypeMedia() > 0) {
				// Media type 3 marks a video: typeMedia 3 gives isVideo true, and typeMedia 1
				// gives false.
				boolean isVideo = task.getTypeMedia() == 3;

				Intent intent = new Intent(getActivity(), NewsItemActivity.class);
				intent.putExtra(NewsItemActivity.EXTRA_LONG_NEWS_ITEM_ID, task.getTaskId());
				intent.putExtra(NewsItemActivity.EXTRA_BOOLEAN_IS_VIDEO, isVideo);
				startActivity(intent);
			}
			else if (task.getPage().equalsIgnoreCase("VOCSPEC") && !activity.getACT().contains("Toeic")) {
				// VOCSPEC opens here only when the activity title lacks a fixed substring.
				// Otherwise it fails every later code and ends at the no-module popup.
				SpecializedVocabularyFragment vocabularyFragment = new SpecializedVocabularyFragment();
				vocabularyFragment.setArguments(data);
				((MainActivity) getActivity()).actionCoach(vocabularyFragment, Support.getText(getActivity(), "interface.vocabulary_title", R.string.vocabulary), "interface.vocabulary_title");
			}
			else if (task.getPage().equalsIgnoreCase("VOCABULARY")) {
				VocabularyFeedFragment vocabularyFragment = new VocabularyFeedFragment();
				vocabularyFragment.setArguments(data);
				((MainActivity) getActivity()).actionCoach(vocabularyFragment, Support.getText(getActivity(), "interface.vocabulary_title", R.string.vocabulary), "interface.atelier_vocabulaire");
			}
			else if (task.getPage().equalsIgnoreCase("GRAMMAR")) {
				GrammarMainLessonFragment grammarFragment = new GrammarMainLessonFragment();
				grammarFragment.setArguments(data);
				((MainActivity) getActivity()).actionCoach(grammarFragment, Support.getText(getActivity(), "interface.grammar_title", R.string.drawer_title_grammar), "interface.atelier_grammaire");
			}
			else if (task.getPage().equalsIgnoreCase("BS")) {
				BusinessFeedFragment businessFeedFragment = new BusinessFeedFragment();
				businessFeedFragment.setArguments(data);
				((MainActivity) getActivity()).actionCoach(businessFeedFragment, Support.getText(getActivity(), "interface.Business_Skills", R.string.business_title), "interface.Business_Skills");
			}
			else {

				// Every unmatched page code reaches this branch. The user account is consulted
				// only to decide whether CHAT may open.
				UserService userService = ((Application) getActivity().getApplication().getApplicationContext()).getUserService();
				UserService.UserAccount userAccount = userService.getUserAccount();

				if (task.getPage().equalsIgnoreCase("CHAT") && userAccount.isTammyAvailable()) {
					((MainActivity)getActivity()).actionMenuChat(null);
				}
				else {
					((MainActivity) getActivity()).showQuestionPopUpMain(new TranslateText("interface.coaching_app_no_module", R.string.COACHING_APP_NO_MODULE));
				}
			}
		}
	}

	public void actionPopUpCoaching()
	{
		// Only selectedActivity is checked. Its task's path gets the session appended with "&",
		// the same as in the message links.
		if (selectedActivity != null)
		{
			String fullurl = String.format("%s&sessionid=%s", selectedActivity.getTask().getPath(), User.getInstance().getSession());
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(fullurl));
			startActivity(intent);
		}
	}

	private void getCoaching()
	{
		// The request sends no parameters.
		HashMap<String, Object> params = new HashMap<String, Object>();
		// getReq sends the request. Because the callbacks may run off the UI thread, onSuccess
		// posts to runOnUiThread before touching views.
		new SevenAPI((Application) getActivity().getApplication(), "getactivities", params, null, new CallbackInterface() {
			@Override
			public void onSuccess(final DataObject obj) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bindData((Coaching) obj);
					}
				});
			}

			@Override
			public void onFailure(DataError error) {
				// On failure the default handler deals with the error, and the loader is left
				// visible.
				Utils.defaultErrorHandler(getActivity(), error);
			}

		}).getReq();

	}

	private void goToQuestionnaire(long qid)
	{
		Intent i = new Intent(getActivity(), CoachingQuizzActivity.class);
		// The quiz id goes as a long under "quizzid". It is requested with RESULT_QUIZZ so that a
		// successful return hides the banner.
		i.putExtra("quizzid", qid);
		startActivityForResult(i, RESULT_QUIZZ);
	}


	@Override
	public String currentPageName() {
		// Fixed page name that identifies this screen to the base fragment.
		return "coaching";
	}

}

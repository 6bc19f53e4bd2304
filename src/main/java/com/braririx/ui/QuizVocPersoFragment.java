/*
 * Shows a personal-vocabulary quiz inside a scroll view in one of two modes. In question mode,
 * updateView casts the incoming data to a list of questions and builds a QuizView that pairs each
 * question with any earlier response at the same position. In results mode, setQuizResults builds
 * a view of corrections followed by the score. Both paths replace the scroll view's content, so
 * onCreateView must have run first to find that scroll view, and each mode change also swaps the
 * title text through updateTranslations. While resumed, the fragment is registered for
 * offline-sync notices.
 */
package com.braririx.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.UserService;
import com.braririx.data.DataProvider;
import com.braririx.data.model.Correction;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.QuizVocPersoQuestion;
import com.braririx.data.model.QuizVocPersoResult;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.views.QuizView;

public class QuizVocPersoFragment extends BaseFragment<DataObject> implements DataProvider.IOnOfflineDataSynchronized  {
	private boolean isTestSucceed = false;
	private long newsItemId = 0;
	private long categoryId = 0;
	private int currentPage = 1;
	private int pagesCount = 1;

	private static final int RESULT_LOAD_IMAGE = 221;

	private Glist<QuizVocPersoQuestion> quiz;
	private Glist<QuizVocPersoQuestion> responses;

	private boolean isResultsMode;

	private UserService.UserAccount currentUser;

	private String sessionId;
	private QuizView quizView;

	private boolean isFirstLoad = true;

	private ScrollView scrollView;

	private int preLast;

	public QuizVocPersoFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_quiz_voc_perso, container, false);
		isFirstLoad = true;
		scrollView = (ScrollView) rootView.findViewById(R.id.quiz_container);
		currentUser = Support.getUserService(getActivity()).getUserAccount();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		Support.getDataProvider(getActivity()).setOfflineDataSynchronized(this);
	}


	@Override
	public void updateTranslations(TextService s) {
		Support.setText(getActivity(), R.id.alert_text, "interface.offline_quiz_warning", R.string.offline_quiz);
		// The title key follows isResultsMode, so setResultsMode must be called whenever the mode
		// flips for the heading to match the content shown.
		if (this.isResultsMode)
			Support.setText(getActivity(), R.id.quiz_title, "interface.quiz_your_results", R.string.quiz_results, true);
		else 
			Support.setText(getActivity(), R.id.quiz_title, "interface.test_votre_liste_intro", R.string.voc_quizz_desc);
	}


	public boolean isTestSucceed() {
		return isTestSucceed;
	}

	/**
	 * False until updateView or setQuizResults has built quizView, so a quiz not yet arrived is
	 * not filled.
	 */
	public boolean isFilled() {
		return quizView != null && quizView.isFilled();
	}

	public boolean isResultsMode() {
		return isResultsMode;
	}

	public void setResultsMode(boolean isResultsMode) {
		this.isResultsMode = isResultsMode;
		updateTranslations(Support.getTextService(getActivity()));
	}

	/**
	 * When a view exists, answers are read back from it against the current quiz and cached in
	 * responses. Otherwise the last value passed to setResponses is returned, which may be null.
	 */
	public Glist<QuizVocPersoQuestion> getResponses() {
		if (quizView != null)
			responses = quizView.getResponsesVocPerso(quiz);
		return responses;
	}

	public void setResponses(Glist<QuizVocPersoQuestion> responses) {
		this.responses = responses;
	}

	@Override
	public void updateView(DataObject dataObject) {
		this.quiz = (Glist<QuizVocPersoQuestion>) dataObject;
		// Clearing first keeps a single QuizView in the scroll view, since a ScrollView accepts
		// only one direct child.
		scrollView.removeAllViews();
		setResultsMode(false);

		quizView = buildView();
		scrollView.addView(quizView);


	}

	public void setQuizResults(QuizVocPersoResult result) {
		setResultsMode(true);
		scrollView.removeAllViews();
		// The offline panel is shown only when the result was produced offline. It is looked up in
		// the fragment's own view, so the fragment's view must already be created.
		View offlinePanel = getView().findViewById(R.id.view_offline_info);
		offlinePanel.setVisibility(result.isOffline ? View.VISIBLE:View.GONE);
		quizView = buildView(result); 
		scrollView.addView(quizView);
		scrollView.scrollBy(0, 0);
	}

	private QuizView buildView() {
		QuizView qv = new QuizView(this.getActivity());
		int nb = 1;
		QuizVocPersoQuestion currentResponse;
		// Questions are numbered from 1 in list order, and nb-1 picks the response at the same
		// position; for example, the third question takes responses index 2.
		for (QuizVocPersoQuestion question : quiz.getList()) {
			currentResponse = null;

			if (responses != null) {
				currentResponse = responses.getList().get(nb-1);
			}
			qv.addQuestion(nb++, question, currentResponse);
		}
		return qv;
	}

	private QuizView buildView(QuizVocPersoResult result) {
		QuizView qv = new QuizView(this.getActivity());
		int nb = 1;
		// Each correction becomes a numbered row labelled with the localized "your answer" and
		// "correct answer" texts, and the score section is appended after all of them.
		for (Correction question : result.corrections) {
			qv.addQuestionVocPersoResult(nb++, 
					question, 
					Support.getText(this.getActivity(), "interface.quiz_your_answer", R.string.quiz_user_answer),
					Support.getText(this.getActivity(), "interface.quiz_correct_answer", R.string.quiz_correct_answer));
		}
		qv.addSection(result.score);
		return qv;
	}

	@Override
	public void onOfflineDataSynchronized() {
		// Only a visible fragment reacts, and the offline panel is hidden only once the data
		// provider reports no pending offline vocabulary quizzes.
		if (isVisible())
		if (!Support.getDataProvider(getActivity()).hasOfflineQuizesVocPerso()) {
			getActivity().findViewById(R.id.view_offline_info).setVisibility(View.GONE);
		}

	}

	public void setNewsItemId(Long newsItemId) {
		this.newsItemId = newsItemId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * These IDs come only from setNewsItemId and setCategoryId and stay 0 until those are called.
	 */
	@Override
	public long currentNewsId() {
		return newsItemId;
	}

	@Override
	public long currentCategory() {
		return categoryId;
	}

	@Override
	public String currentPageName() {
		return "vocpersoquizresult";
	}

}

/*
 * Shows a grammar quiz inside a scroll view and later replaces it with the graded results. The
 * header and bottom views are inflated once in onCreateView, and each QuizView that buildView
 * makes adopts them. In quiz mode, questions are grouped into area sections and prefilled from the
 * stored responses. The validate button submits through the host GrammarItemActivity.
 * setQuizResults switches to results mode, which changes the title and the page name and records
 * whether the test succeeded. updateView and setQuizResults need the views from onCreateView, and
 * several methods cast the host activity to GrammarItemActivity.
 */
package com.braririx.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.braririx.NotImplementedException;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.data.DataProvider;
import com.braririx.data.model.Question;
import com.braririx.data.model.QuestionResult;
import com.braririx.data.model.Quiz;
import com.braririx.data.model.QuizResults;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.views.CachedImageView;
import com.braririx.ui.views.QuizView;
import com.squareup.picasso.Picasso;

/**
 * Implements the offline-sync callback so that the offline warning can be hidden once pending
 * quizzes have been synchronized.
 */
public class GrammarQuizFragment extends BaseFragment<Quiz> implements DataProvider.IOnOfflineDataSynchronized
{
	private CachedImageView image_grammar_thumb;
	private ImageView image_validate;
	private QuizView quizView;
	/**
	 * Drives both the header title chosen in updateTranslations and the page name from
	 * currentPageName.
	 */
	private boolean isResultsMode;
	/**
	 * Answers by question position, used to prefill the quiz; getResponses refreshes it from the
	 * live QuizView.
	 */
	private String[] responses;
	private ScrollView scrollView;
	private View bottomView;
	private View header;
	private LinearLayout top_layout;
	/**
	 * Written only when a results view is built, so it stays false until setQuizResults runs.
	 */
	private boolean isTestSucceed=false;
	

	
	
	public boolean isTestSucceed() {
		return isTestSucceed;
	}


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_grammar_quiz, container, false);
		// Inflated with attachToRoot false so that buildView can later add them as children of a
		// QuizView.
		header = inflater.inflate(R.layout.grammar_quiz_header, container, false);
		bottomView = inflater.inflate(R.layout.grammar_quiz_bottom_view, container, false);

		scrollView = (ScrollView)view.findViewById(R.id.quiz_container);
		top_layout = (LinearLayout) header.findViewById(R.id.top_layout);
		image_validate = (ImageView)bottomView.findViewById(R.id.image_validate);
		image_validate.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				checkForm();
			}
		});
		
		this.image_grammar_thumb=(CachedImageView) header.findViewById(R.id.image_grammar_item_thumb);
		return view;
	}
	
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Registers again on every resume so that sync callbacks reach this fragment instance.
		Support.getDataProvider(this.getActivity()).setOfflineDataSynchronized(this);
	}


	public void updateTranslations(TextService textService)
	{
		Support.setText(getActivity(), R.id.alert_text, "interface.offline_quiz_warning", R.string.offline_quiz);		

		// Because setResultsMode calls this method, every mode switch refreshes the header title.
		if (isResultsMode)
		{
			Support.setText(getActivity(), header, R.id.quiz_title, "interface.quiz_your_results", R.string.quiz_results, false);			
		}
		else
		{
			Support.setText(getActivity(), header, R.id.quiz_title, "interface.grammar_test_title", R.string.quiz_title_grammar_test, false);			
		}

		Support.setText(getActivity(), header, R.id.quiz_description, "interface.grammar_test_intro", R.string.grammar_test_description, false);
		
		Support.setText(getActivity(), this.bottomView, R.id.validate_title, "interface.validate", R.string.validate, false);		
					
	}
	
	public void checkForm()
	{
		// Submits only when QuizView reports every question answered; otherwise it shows the
		// localized "not completed" error.
		if (isFilled())
		{
			// Mode is still false here, so the screen hidden is "grammarquiz"; setQuizResults
			// later shows "grammarquizresult".
			Support.getScreenManager(getActivity()).hideScreen(this.currentPageName());
			((GrammarItemActivity)this.getActivity()).postData();
		}
		else
		{
			String errorMessage = Support.getText(getActivity(), "interface.quiz_not_completed", R.string.error_not_filled);
			Support.getMessageService(getActivity()).showError(getActivity(), errorMessage, null);
		}
	}	

	public boolean isFilled()
	{
		return quizView.isFilled();
	}

	public boolean isResultsMode()
	{
		return isResultsMode;
	}

	public void setResultsMode(boolean isResultsMode)
	{
		this.isResultsMode = isResultsMode;
		updateTranslations(Support.getTextService(getActivity()));
	}
	
	public String[] getResponses()
	{
		// With a live QuizView, its current answers replace the stored array; otherwise it returns
		// whatever setResponses last stored, possibly null.
		if (quizView != null)
			responses = quizView.getResponses();

		return responses;
	}
	
	public void setResponses(String[] responses)
	{
		// Must be called before updateView for the answers to be prefilled, because buildView
		// reads this array by position.
		this.responses = responses;
	}

	public void updateView(Quiz quiz)
	{
		scrollView.removeAllViews();
		image_validate.setVisibility(View.VISIBLE);
		// Resets to quiz mode, which also resets the header title.
		setResultsMode(false);
		quizView = buildView(quiz);
		scrollView.addView(quizView);
		// Picasso loads the host's grammar item image into the header thumbnail asynchronously.
		Picasso.with(getActivity())
		.load(((GrammarItemActivity)getActivity()).getGrammarItemImage())
		.into(this.image_grammar_thumb);
		
		updateTranslations(Support.getTextService(getActivity()));
	}	

	public void setQuizResults(QuizResults results)
	{
		// The mode is switched before showScreen so that the screen is reported under the results
		// page name.
		setResultsMode(true);
		Support.getScreenManager(getActivity()).showScreen(currentPageName(), currentNewsId(), currentCategory());

		scrollView.removeAllViews();			
		image_validate.setVisibility(View.GONE);
		// The offline panel shows only for results that were computed offline;
		// onOfflineDataSynchronized may hide it later.
		getView().findViewById(R.id.view_offline_info).setVisibility(results.isOffline() ? View.VISIBLE : View.GONE);
		quizView = buildView(results);
		scrollView.addView(quizView);
		scrollView.scrollBy(0, 0);
	}
	
	private QuizView buildView(final Quiz quiz)
	{
		QuizView quizLayout = new QuizView(getActivity());
		// Inserted at index 0 so the header sits above every section.
		quizLayout.addView(header, 0);

		// Numbering is 1-based while responses is 0-based; for example, the third question is
		// shown as 3 and prefilled from responses[2].
		int responseIndex = 1;
		Question.QuestionArea lastArea = null;
       
                    for (Question question : quiz.getQuestions()) 
                    {
			Question.QuestionArea currentArea = question.getArea();
	
			// Only consecutive questions merge into one section: areas Grammar, Grammar,
			// Vocabulary, Grammar produce three section titles, with Grammar appearing twice.
			if (currentArea != lastArea)
			{
				String title;

				switch (currentArea)
				{
					case Vocabulary:
						title = Support.getText(getActivity(), "interface.vocabulary", R.string.quiz_section_vocabulary);
						break;
						
					case Grammar:
						title = Support.getText(getActivity(), "interface.grammar", R.string.quiz_section_grammar);
						break;
						
					case Comprehension:
						title = Support.getText(getActivity(), "interface.comprehension", R.string.quiz_section_comprehension);
						break;
						
					default:
						// Any area other than these three stops the build with
						// NotImplementedException.
						throw new NotImplementedException();
				}

				quizLayout.addSection(title);
				lastArea = currentArea;
			}
			String response = responses != null ? responses[responseIndex - 1] : null;
			quizLayout.addQuestion(responseIndex++, question, response);
		}
		
		// The bottom view with the validate button is appended last, below all questions.
		quizLayout.addView(bottomView);
		return quizLayout;
    }
    
    private QuizView buildView(QuizResults results)
    {
		// The results layout gets neither the header nor the bottom view.
		QuizView quizLayout = new QuizView(getActivity());
		int responseIndex = 1;
		Question.QuestionArea lastArea = null;
		
                    for (QuestionResult result : results.getResults())
                    {
			Question.QuestionArea currentArea = result.getArea(); 
			
			if (currentArea != lastArea)
			{
				String title;

				switch (currentArea)
				{
					case Vocabulary:
						title = Support.getText(getActivity(), "interface.vocabulary", R.string.quiz_section_vocabulary);
						break;
						
					case Grammar:
						title = Support.getText(getActivity(), "interface.grammar", R.string.quiz_section_grammar);
						break;
						
					case Comprehension:
						title = Support.getText(getActivity(), "interface.comprehension", R.string.quiz_section_comprehension);
						break;
						
					default:
						throw new NotImplementedException();
				}
	
				quizLayout.addSection(title);
				lastArea = currentArea;
			}

                        // The labels are looked up again for every result and passed to the row
                        // together with its correctness.
                        String yourAnswer=Support.getText(getActivity(),"interface.quiz_your_answer",R.string.quiz_user_answer);
                        String correctAnswer=Support.getText(getActivity(),"interface.quiz_correct_answer",R.string.quiz_correct_answer);
				quizLayout.addQuestionResult(responseIndex++, result, result.getResponse(), result.isCorrect(),yourAnswer,correctAnswer);
		}
		
		// The score becomes a closing section title after the last result.
		quizLayout.addSection(results.getScore());
		isTestSucceed=results.isSucceed();
		
		return quizLayout;
    }
    

	@Override
	public void onOfflineDataSynchronized()
	{
		// The banner is hidden only while the fragment is visible and the provider reports no
		// offline quizzes still pending.
		if (isVisible() && !Support.getDataProvider(getActivity()).hasOfflineQuizes())
		{
			getActivity().findViewById(R.id.view_offline_info).setVisibility(View.GONE);
		}
	}
    
    
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The header's top layout is shown in portrait and hidden in any other orientation.
		top_layout.setVisibility(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
	}	
	
    @Override
    public String currentPageName()
    {
         return isResultsMode() ? "grammarquizresult" : "grammarquiz" ;
    }

    @Override
    public long currentCategory()
    {
        // Uses the grammar item id of the host activity as the category.
        return  ((GrammarItemActivity)this.getActivity()).getGrammarItemId() ;
    }

    @Override
    public long currentNewsId()
    {
       // This screen has no news item, so it reports 0.
       return 0;
    }

    
}

/*
 * Hosts a QuizFragment for the evaluation test and feeds it through the load and post overrides.
 * loadData requests the test; updateView then picks a section id from the first question's area
 * and hands the quiz to the fragment. The results menu item checks that the answers are complete,
 * then submits them through postData. handlePostResponse stores the results, passes them to the
 * fragment and rebuilds the menu. The answers, the results mode and the completion flag are kept
 * in the saved-instance bundle and restored in onPostCreate, after onCreate has attached the
 * fragment.
 */
package com.braririx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.ScreenManager;
import com.braririx.Support;
import com.braririx.TranslateText;
import com.braririx.data.DataProvider;
import com.braririx.data.WebServiceRequestType;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Question;
import com.braririx.data.model.Quiz;
import com.braririx.data.model.QuizResults;
import com.braririx.ui.base.BaseActivity;

public class QuizActivity extends BaseActivity<Quiz> {

    // Instances states
    private static final String STATE_BOOLEAN_IS_RESULTS_MODE = "results_mode";
    private static final String STATE_STRING_ARRAY_RESPONSES = "responses";
    private static final String STATE_BOOLEAN_IS_TEST_COMPLETED = "test_completed";

    // Fragment contained
    private QuizFragment quizFragment;

    // Results
    private QuizResults results;
    /**
     * Set from the server's results; it decides whether Next opens WelcomeActivity or starts
     * another QuizActivity.
     */
    private boolean evaluationTestCompleted;

    /**
     * Tracks the screen currently reported to ScreenManager; set to null once answers are
     * submitted, so onPause and onResume then skip reporting it.
     */
    private ScreenManager.Screen screen = ScreenManager.Screen.EvaluationTest;
    /**
     * Becomes 1 when the activity is launched with the extra "evaluationTest" set to 1, which is
     * what the Next action does; updateView then tells the fragment it came from the evaluation
     * test.
     */
    private int fromEvaluationTest = 0;

    @Override
    public void onBackPressed() {
        // Once results are shown, Back leaves at once; before that, a yes/no popup asks for
        // confirmation and only the confirming click leaves.
        if (quizFragment.isResultsMode()) {
            super.onBackPressed();
        }
        else {
            Support.getText(this, "interface.alerte2", R.string.warning_leaving_quiz);
            Support.getMessageService(this).showYesNoPopup(new TranslateText("interface.alerte2", R.string.warning_leaving_quiz), this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // QuizActivity.super skips this override, so confirming does not open the
                    // popup again.
                    QuizActivity.super.onBackPressed();
                }
            });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        // Handle Intent
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // getInt returns 0 when the extra is absent, which leaves the default behaviour.
            fromEvaluationTest = bundle.getInt("evaluationTest");
        }

        // Create fragment
        quizFragment = new QuizFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content, quizFragment).commit();
        // Runs the transaction now instead of later, so the fragment exists when onPostCreate
        // calls its setters.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        if (isLoadedFromSavedInstance()) {
            quizFragment.setResponses(savedInstanceState.getStringArray(STATE_STRING_ARRAY_RESPONSES));
            quizFragment.setResultsMode(savedInstanceState.getBoolean(STATE_BOOLEAN_IS_RESULTS_MODE));
            evaluationTestCompleted = savedInstanceState.getBoolean(STATE_BOOLEAN_IS_TEST_COMPLETED);
        }
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (screen!=null){
            // Reports section id 0 here, while updateView reports the id computed from the quiz.
            Support.getScreenManager(this).showScreen(0l, screen);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (screen!=null){
            Support.getScreenManager(this).hideScreen(screen);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray(STATE_STRING_ARRAY_RESPONSES, quizFragment.getResponses());
        outState.putBoolean(STATE_BOOLEAN_IS_RESULTS_MODE, quizFragment.isResultsMode());
        outState.putBoolean(STATE_BOOLEAN_IS_TEST_COMPLETED, evaluationTestCompleted);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu depends on the mode; handlePostResponse calls invalidateOptionsMenu so this
        // runs again and shows Next once results arrive.
        if (quizFragment.isResultsMode()) {
            getMenuInflater().inflate(R.menu.quiz_results, menu);
            MenuItem mi = menu.findItem(R.id.menu_next);
            mi.setTitle(Support.getText(this, "interface.next", R.string.next));
        }
        else {
            getMenuInflater().inflate(R.menu.quiz, menu);
            MenuItem mi = menu.findItem(R.id.menu_quiz_results);
            mi.setTitle(Support.getText(this, "interface.results", R.string.quiz_results));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Clicked a Quiz item
            case R.id.menu_quiz_results:
                // willSubmit is called before the completeness check, on every tap of the results
                // item.
                quizFragment.willSubmit();
                if (quizFragment.isFilled()) {
                    // Hiding and clearing the screen before submitting stops onPause and onResume
                    // from touching it afterwards.
                    if (screen!=null){
                        Support.getScreenManager(this).hideScreen(screen);
                        screen = null;
                    }
                    postData(); // Submit
                }
                else {
                    String text = Support.getText(this, "interface.quiz_not_completed", R.string.error_not_filled);
                    Support.getMessageService(this).showError(this, text, null);
                }
                return true;
            case R.id.menu_next:
                if (evaluationTestCompleted) {
                    Intent intent = new Intent(this, WelcomeActivity.class);
                    intent.putExtra("user_name", Support.getDataProvider(this).getUserData().getName());
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(this, QuizActivity.class);
                    intent.putExtra("evaluationTest", 1);
                    startActivity(intent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected boolean postData(DataProvider provider, DataProviderCallback callback) {
        // In results mode posting only reloads the quiz; otherwise the current quiz and the
        // fragment's answers are sent for scoring.
        if (quizFragment.isResultsMode()) {
            // We simply reload the data
            loadData();
        }
        else { // POST Data to get results
            Support.getDataProvider(this).sendEvaluationTestResults(getData(), quizFragment.getResponses(), callback);
        }
        return true;
    }

    @Override
    protected boolean loadData(DataProvider provider, DataProviderCallback callback) {
        provider.requestEvaluationTest(callback);
        return true;
    }


    @Override
    protected void updateView(Quiz unit) {
        // Resets the screen, because a submission may have cleared it.
        screen = ScreenManager.Screen.EvaluationTest;
        Long sectionId = 1l;
        // The section id comes from the first question's area: Vocabulary gives 1, Grammar gives 2
        // and any other area gives 3. With no questions the id stays 1 and the fragment is not
        // given one.
        if (unit.getQuestions().size() > 0) {
            Question.QuestionArea area = unit.getQuestions().get(0).getArea();
            switch (area) {
                case Vocabulary:
                    sectionId = 1l;
                    break;
                case Grammar:
                    sectionId = 2l;
                    break;
                default:
                    sectionId = 3l;
                    break;
            }
            quizFragment.setNewsItemId(sectionId);
        }

        if (fromEvaluationTest==1){
            quizFragment.setFrom("evaluationtest");
        }
        Support.getScreenManager(this).showScreen(sectionId, screen);

        quizFragment.setData(WebServiceRequestType.EvaluationTest, unit);
    }

    @Override
    protected void handlePostResponse(DataObject data) {
        // The cast expects the submission to return QuizResults.
        results = (QuizResults) data;
        evaluationTestCompleted = results.isEvaluationTestCompleted();
        quizFragment.setQuizResults(results);
        invalidateOptionsMenu();
    }
}

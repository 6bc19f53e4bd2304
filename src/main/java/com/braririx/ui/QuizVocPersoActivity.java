/*
 * Runs a personal vocabulary quiz: it generates a quiz from a quiz number and type, submits the
 * answers and shows the results in a QuizVocPersoFragment. onCreate reads the parameters from the
 * intent or saved state; loadData asks the provider to generate the quiz, and updateView passes it
 * to the fragment. The results menu item submits through postData once every question is answered,
 * handlePostResponse shows the results and rebuilds the menu, and Next finishes with RESULT_OK.
 * Leaving while answering needs confirmation.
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
import com.braririx.TextService;
import com.braririx.TranslateText;
import com.braririx.Utils;
import com.braririx.data.DataProvider;
import com.braririx.data.WebServiceRequestType;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.QuizVocPersoResult;
import com.braririx.ui.base.BaseActivity;

public class QuizVocPersoActivity extends BaseActivity<DataObject> {

    private static final String STATE_STRING_ARRAY_RESPONSES = "responses";
    private static final String STATE_BOOLEAN_IS_RESULTS_MODE = "results_mode";
    private QuizVocPersoFragment quizFragment;
    private QuizVocPersoResult results;
    /**
     * The screen is hidden once on submission and reset each time new quiz data arrives.
     */
    private ScreenManager.Screen screen = ScreenManager.Screen.EvaluationTest;
    private String quizzNb;
    private int quizzType;

    /**
     * Leaves directly in results mode; otherwise only the popup's Yes leaves, calling super so the
     * check is not repeated.
     */
    @Override
    public void onBackPressed() {
        if (quizFragment.isResultsMode()) {
            super.onBackPressed();
        } else {
            Support.getText(this, "interface.alerte2", R.string.warning_leaving_quiz);
            Support.getMessageService(this).showYesNoPopup(
                    new TranslateText("interface.alerte2", R.string.warning_leaving_quiz),
                    this,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            QuizVocPersoActivity.super.onBackPressed();
                        }
                    }
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_quiz_voc_perso);

        super.onCreate(savedInstanceState);

        // A fresh start reads the intent extras; missing extras leave quizzNb null and quizzType
        // 0, which makes loadData skip generation. After recreation, the values saved in
        // onSaveInstanceState are used.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                this.quizzNb = extras.getString("quizzNb");
                this.quizzType = extras.getInt("quizzType");
            }
        } else {
            this.quizzNb = (String) savedInstanceState.getSerializable("quizzNb");
            this.quizzType = (Integer) savedInstanceState.getSerializable("quizzType");
        }

        // Executing pending transactions attaches the fragment right away so updateTranslations
        // and onPostCreate can use it.
        quizFragment = new QuizVocPersoFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content, quizFragment).commit();
        getSupportFragmentManager().executePendingTransactions();

        updateTranslations(Support.getTextService(this));
    }

    @Override
    protected void updateTranslations(TextService textService) {
        Support.setText(this, R.id.text_title, "interface.ma_liste_vocabulaire", R.string.voc_perso_title);
        setTitle(Support.getText(this, "interface.vocabulary_title", R.string.drawer_title_vocabulary));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Restores the results-mode flag saved in onSaveInstanceState after recreation.
        if (isLoadedFromSavedInstance()) {
            //recreateMode
            quizFragment.setResultsMode(savedInstanceState.getBoolean(STATE_BOOLEAN_IS_RESULTS_MODE));
        }
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_BOOLEAN_IS_RESULTS_MODE, quizFragment.isResultsMode());
        outState.putString("quizzNb", this.quizzNb);
        outState.putInt("quizzType", this.quizzType);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu depends on the mode; handlePostResponse invalidates it so the results menu
        // appears.
        if (quizFragment.isResultsMode()) {
            getMenuInflater().inflate(R.menu.quiz_results, menu);
            menu.findItem(R.id.menu_next).setTitle(Support.getText(this, "interface.next", R.string.next));
        } else {
            getMenuInflater().inflate(R.menu.quiz, menu);
            menu.findItem(R.id.menu_quiz_results).setTitle(Support.getText(this, "interface.results", R.string.quiz_results));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_quiz_results:
                // Submits only when all questions are answered, otherwise shows an error; the
                // screen is hidden at most once per loaded quiz.
                if (quizFragment.isFilled()) {
                    if (screen != null) {
                        Support.getScreenManager(this).hideScreen(screen);
                        screen = null;
                    }

                    postData();
                } else {
                    String errorMessage = Support.getText(this, "interface.quiz_not_completed", R.string.error_not_filled);
                    Support.getMessageService(this).showError(this, errorMessage, null);
                }

                return true;
            case R.id.menu_next:
                Bundle b = new Bundle();
                // Returns "res" = "1" to the caller with RESULT_OK.
                b.putString("res", "1");
                Intent resultIntent = new Intent();
                resultIntent.putExtras(b);
                setResult(RESULT_OK, resultIntent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected boolean postData(DataProvider provider, DataProviderCallback callback) {
        // In results mode a post loads a new quiz instead of submitting answers.
        if (quizFragment.isResultsMode()) {
            loadData();
            return true;
        }

        return Support.getDataProvider(QuizVocPersoActivity.this).sendQuizzVocPerso(quizFragment.getResponses(), callback);
    }

    @Override
    protected boolean loadData(DataProvider dataProvider, DataProviderCallback callback) {

        // Generation is requested only for a positive type and a non-empty number; true is
        // returned either way.
        if (this.quizzType > 0 && !Utils.isEmpty(this.quizzNb)) {
            dataProvider.generateQuizzVocPerso(this.quizzType, this.quizzNb, callback);
        }

        return true;
    }

    @Override
    protected void updateView(DataObject dataObject) {
        // Resetting the screen lets the next submission hide it again.
        screen = ScreenManager.Screen.EvaluationTest;
        quizFragment.setData(WebServiceRequestType.EvaluationTest, dataObject);
    }

    @Override
    protected void handlePostResponse(DataObject dataObject) {
        // The post response is cast to QuizVocPersoResult before being shown.
        results = (QuizVocPersoResult) dataObject;
        quizFragment.setQuizResults(results);
        invalidateOptionsMenu();
    }

    @Override
    public String currentPageName() {
        return "vocpersoquiz";
    }
}

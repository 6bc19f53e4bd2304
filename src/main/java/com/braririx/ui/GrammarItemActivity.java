/*
 * Hosts one grammar lesson and its quiz, in one of two modes chosen by the isQuiz intent extra. In
 * lesson mode, onResume places a GrammarLessonFragment in tab_content. The quiz data is loaded
 * once, through loadData and updateView, and then offered as a menu entry. Choosing that entry
 * pushes a GrammarQuizFragment over R.id.content on the back stack. In quiz mode the quiz opens as
 * soon as data arrives, back ends the activity, and a passed test is reported with result code
 * 700. A non-null quizFragment means a quiz is on screen; back handling, the menu and postData all
 * depend on it.
 */
package com.braririx.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.ScreenManager;
import com.braririx.Support;
import com.braririx.TranslateText;
import com.braririx.Utils;
import com.braririx.data.DataError;
import com.braririx.data.DataProvider;
import com.braririx.data.WebServiceRequestType;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.GrammarItem;
import com.braririx.data.model.Quiz;
import com.braririx.data.model.QuizResults;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.base.BaseFragment;

public class GrammarItemActivity extends BaseActivity<Quiz> {

    public static String EXTRA_STRING_GRAMMAR_ITEM_ICON = "grammarIcon";
    public static String EXTRA_LONG_GRAMMAR_ITEM_ID = "grammarItemId";
    public static String EXTRA_GRAMMAR_ITEM = "grammarItem";
    public static String EXTRA_BOOLEAN_IS_QUIZ = "isQuiz";
    private GrammarItemFragment currentFragment;
    private boolean isGrammarQuiz = false;
    private long grammarItemId;

    private boolean isQuizLoaded = false;
    private Quiz mDataObject;
    private GrammarItem grammarItem;
    private Handler mHandler;

    private String grammarIcon;

    private GrammarQuizFragment quizFragment;

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);

        // When a child started with request code 700 returns RESULT_OK, this activity closes too.
        if (arg0 == 700 && arg1 == RESULT_OK)
            super.finish();
    }

    public GrammarItemActivity() {

    }


    @Override
    public void onBackPressed() {

        // While loading, the default back action runs first and then the quiz/lesson handling
        // below still runs.
        if (isLoadingData()) {
            super.onBackPressed();
        }

        if (quizFragment != null) {
            // Quiz mode finishes the activity outright. Lesson mode pops the quiz entry and shows
            // the lesson again.
            if (quizFragment.isResultsMode()) {
                if (isGrammarQuiz) {
                    if (quizFragment.isTestSucceed())
                        setResult(700);
                    super.finish();
                } else {
                    super.onBackPressed();

                    if (currentFragment != null && quizFragment != null) {
                        currentFragment.show(grammarItemId);
                    }

                    quizFragment = null;
                    invalidateOptionsMenu();
                }
            } else {

                // The quiz is unfinished, so leaving needs a yes/no confirmation. Only "yes"
                // leaves and clears the quiz state.
                String passwordTitle = Support.getText(this,
                        "interface.alerte2", R.string.warning_leaving_quiz);
                Support.getMessageService(this).showYesNoPopup(
                        new TranslateText("interface.alerte2",
                                R.string.warning_leaving_quiz), this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                exitOrBack();
                                quizFragment = null;
                                invalidateOptionsMenu();
                            }
                        });
            }
        } else {
            exitOrBack();
        }
    }

    /**
     * In lesson mode the lesson is re-shown before quizFragment is cleared, because the check
     * reads quizFragment. The reset afterwards rebuilds the menu without quiz entries.
     */
    private void exitOrBack() {
        if (isGrammarQuiz) {
            super.finish();
        } else {
            super.onBackPressed();

            if (currentFragment != null && quizFragment != null) {
                currentFragment.show(grammarItemId);
            }

            quizFragment = null;
            invalidateOptionsMenu();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Progress dialog and exit-on-error are switched off. Loading and errors are handled by
        // this screen and forwarded to the lesson fragment instead.
        setSuppressProgressDialog(true);

        setContentView(R.layout.activity_grammar_item);

        if (getIntent().getExtras() != null) {
            isGrammarQuiz = getIntent().getExtras()
                    .getBoolean(EXTRA_BOOLEAN_IS_QUIZ);
            grammarItem = (GrammarItem) getIntent()
                    .getExtras().getSerializable(EXTRA_GRAMMAR_ITEM);
            grammarIcon = getIntent().getExtras().getString(EXTRA_STRING_GRAMMAR_ITEM_ICON);
            // Bundle.getLong yields 0 when the id extra is missing, and that 0 is then used for
            // the quiz request.
            grammarItemId = getIntent().getExtras().getLong(
                    EXTRA_LONG_GRAMMAR_ITEM_ID);

        }

        setTitle(Support.getText(this, "interface.atelier_grammaire", R.string.grammar));

        setSuppressExitOnError(true);

        if (isGrammarQuiz) {

            // When switchQuizz() is true, the quiz opens immediately through goToQuizzGrammar
            // without waiting for quiz data.
            if(switchQuizz())
                gotoQuizFragment(null);
            }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A static flag set elsewhere makes this activity close as soon as it resumes, and the
        // flag is consumed here.
        if (Utils.isFromGrammarQuiz) {
            Utils.isFromGrammarQuiz = false;
            super.finish();
        }
        // A lesson fragment is created only when neither fragment exists and the mode is lesson,
        // so returning from another screen keeps the existing one.
        if (quizFragment != null) {
            return;
        } else if (currentFragment != null) {

            return;
        } else if (currentFragment == null && !isGrammarQuiz) {

            initFragment(ScreenManager.Screen.GrammarLesson);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onError(DataError error) {
        super.onError(error);

        if (currentFragment != null) {
            currentFragment.onError(error);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The lesson fragment adds its own actions first. Whether they suit landscape is passed
        // along, so orientation changes need a menu rebuild.
        if (currentFragment != null) {
            currentFragment
                    .insertAction(menu, getMenuInflater(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
        // Quiz menus appear only after the quiz data has loaded. Results mode offers "next", an
        // in-progress quiz offers "results", and with no quiz and nothing loading the "quiz" entry
        // is shown.
        if (mDataObject != null) {

            if (quizFragment != null) {
                if (quizFragment.isResultsMode()) {
                    getMenuInflater().inflate(R.menu.quiz_results, menu);
                    menu.findItem(R.id.menu_next).setTitle(Support.getText(this, "interface.next", R.string.menu_next));
                } else {
                    getMenuInflater().inflate(R.menu.quiz, menu);
                    menu.findItem(R.id.menu_quiz_results).setTitle(Support.getText(this, "interface.results", R.string.quiz_results));
                }
            } else if (!isLoadingData()) {
                getMenuInflater().inflate(R.menu.news_item, menu);
                menu.findItem(R.id.menu_quiz).setTitle(Support.getText(this, "interface.quiz", R.string.quiz));
            }

            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Pops the top back-stack entry when no quiz is tracked. This has to happen before super
        // saves state, because fragment transactions are not allowed afterwards.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0
                && quizFragment == null) {
            getSupportFragmentManager().popBackStackImmediate();
        }

        super.onSaveInstanceState(outState);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (currentFragment != null) {

            currentFragment.onOrientationChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);

        }

        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_quiz_results:
                // Results are only checked once every answer is filled; otherwise a translated
                // error is shown instead.
                if (quizFragment.isFilled()) {
                    quizFragment.checkForm();
                } else {

                    String passwordTitle = Support.getText(this,
                            "interface.quiz_not_completed",
                            R.string.error_not_filled);

                    Support.getMessageService(this).showError(this,
                            passwordTitle, null);

                }
                return true;

            case R.id.menu_next:

                finish();

                return true;

            case R.id.menu_quiz:

                if (this.mDataObject != null) {
                    gotoQuizFragment(mDataObject);
                }
                return true;

            //Respond to the action bar's Up/Home button
            case android.R.id.home:

                onBackPressed();
                return true;

            default:

                // Unhandled items go to the lesson fragment first, and then to the default
                // handling.
                if (currentFragment != null) {
                    return currentFragment.onOptionsItemSelected(item);
                }
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Delayed quiz opener. The null check stops a second quiz being stacked if updateView already
     * opened one directly.
     */
    private Runnable mQuizRunnable = new Runnable() {

        @Override
        public void run() {
            if (quizFragment == null)
                gotoQuizFragment(mDataObject);
        }
    };


    @Override
    protected boolean loadData(DataProvider p, DataProviderCallback callback) {
        // Only one quiz request is ever made. Once data is present or isQuizLoaded is set, false
        // reports that nothing was requested.
        if (getData() == null && !isQuizLoaded) {
            p.requestGrammarQuizz(grammarItemId, callback);

            return true;
        }
        return false;
    }

    @Override
    protected void updateView(Quiz data) {
        isQuizLoaded = true;
        this.mDataObject = data;

        // In quiz mode the quiz opens at once when loading has finished, or when still loading but
        // offline. Any pending delayed open is cancelled, and an existing quiz entry is popped, so
        // a refresh replaces the quiz instead of stacking it.
        if ((isGrammarQuiz && !isLoadingData()) || (isGrammarQuiz && isLoadingData() && !Support.isConnection(this))) {
            if (mHandler != null)
                mHandler.removeCallbacks(mQuizRunnable);

            if (quizFragment != null)
                getSupportFragmentManager().popBackStackImmediate();
            gotoQuizFragment(data);

        } else if (isGrammarQuiz) {
            // open the quiz after a short delay
            mHandler = new Handler();
            // Otherwise, while still loading online, the quiz open is deferred by 500 ms;
            // mQuizRunnable skips it if a quiz has appeared by then.
            mHandler.postDelayed(mQuizRunnable, 500);
        }

        invalidateOptionsMenu();
    }

    @Override
    protected boolean postData(DataProvider p, DataProviderCallback callback) {

        // Reads the answers from quizFragment, so a quiz must be on screen when results are
        // posted.
        return p.sendGrammarQuizResults(grammarItemId, mDataObject,
                quizFragment.getResponses(), callback);
    }

    @Override
    protected void handlePostResponse(DataObject obj) {
        // The post response is cast to QuizResults and passed to the quiz, which switches it into
        // results mode.
        QuizResults results = (QuizResults) obj;
        if (quizFragment != null) {
            quizFragment.setQuizResults(results);
        }
        invalidateOptionsMenu();
    }

    /*
     * initialize currentFragment, called from onResume
     */
    private void initFragment(ScreenManager.Screen screen) {

        // GrammarLesson is the only screen that creates a fragment here. Any other value leaves
        // currentFragment unchanged.
        switch (screen) {
            case GrammarLesson:

                currentFragment = new GrammarLessonFragment();
                break;
            default:
                break;
        }

        if (currentFragment != null) {

            gotoFragment(currentFragment, grammarItem);

            // The fragment is attached synchronously by gotoFragment, so it has an activity when
            // it is given the orientation and later shown.
            currentFragment.onOrientationChanged(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

            invalidateOptionsMenu();
            currentFragment.show(grammarItemId);
        }

    }

    public void gotoFragment(BaseFragment fragment, Object obj) {

        // executePendingTransactions attaches the fragment before setData is called on it. The
        // data is tagged with WebServiceRequestType.ErrorReport.
        getSupportFragmentManager().beginTransaction().replace(R.id.tab_content, fragment).commit();
        getSupportFragmentManager().executePendingTransactions();

        if (obj != null) {
            fragment.setData(WebServiceRequestType.ErrorReport, obj);
        }
    }

    public long getGrammarItemId() {
        return grammarItemId;
    }

    public String getGrammarItemImage() {
        return grammarIcon;
    }


    private void gotoQuizFragment(Quiz data) {

        // hide current fragment
        if (currentFragment != null) {
            currentFragment.hide();
        }

        // When switchQuizz() returns true, the quiz is opened through goToQuizzGrammar with the id
        // narrowed to int. Otherwise the in-activity quiz fragment is used.
        if(switchQuizz())
            goToQuizzGrammar((int) grammarItemId, 0);
            else {


            Support.getScreenManager(this).showScreen(grammarItemId, ScreenManager.Screen.Quiz);

            // create quiz fragment to add it later
            quizFragment = new GrammarQuizFragment();

            // add quiz fragment to the stack
            getSupportFragmentManager().beginTransaction().addToBackStack("grammarquiz")
                    .add(R.id.content, quizFragment).commit();
            // The quiz entry is named "grammarquiz" on the back stack, so back pops it and reveals
            // the lesson. It is executed immediately, so the fragment exists before it receives
            // the quiz data.
            getSupportFragmentManager().executePendingTransactions();

            invalidateOptionsMenu();

            quizFragment.setData(WebServiceRequestType.ErrorReport, data);
        }
    }

    public void onDestroy() {
        // Cancels a pending delayed quiz open so it cannot run after destruction.
        if (mHandler != null)
            mHandler.removeCallbacks(mQuizRunnable);
        super.onDestroy();
    }
}

/*
 * Shows a quiz as numbered questions grouped under section headers for answering, or as graded
 * results with a score, inside one scroll container. updateView builds the answer form from a
 * Quiz, adding a comment area when a feed was set first, and setQuizResults swaps in a results
 * view; each replaces whatever QuizView the scroll view held. Responses stored before a build
 * prefill the form, and getResponses reads them back from the live view. Audio requested by the
 * quiz view runs through one MediaPlayerControl that starts playing once ready. Comment actions
 * share one click listener and are handed to the hosting NewsItemActivity.
 */
package com.braririx.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.braririx.NotImplementedException;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.UserService;
import com.braririx.Utils;
import com.braririx.data.DataError;
import com.braririx.data.DataProvider;
import com.braririx.data.cache.ICacheContext;
import com.braririx.data.model.NewsComment;
import com.braririx.data.model.NewsCommentFeed;
import com.braririx.data.model.Question;
import com.braririx.data.model.QuestionResult;
import com.braririx.data.model.Quiz;
import com.braririx.data.model.QuizResults;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.views.MediaPlayerControl;
import com.braririx.ui.views.QuizView;

/**
 * Displays either controls to answer a quiz or results of a quiz.
 */
public class QuizFragment extends BaseFragment<Quiz> implements QuizView.PlaybackCallback, MediaPlayerControl.PlayerStateChangedListener, DataProvider.IOnOfflineDataSynchronized {

    private static final int RESULT_LOAD_IMAGE = 221;
    private QuizView quizView;
    private ScrollView scrollView;
    /**
     * Chooses between answering and results; it drives the title text and the name returned by
     * currentPageName.
     */
    private boolean isResultsMode;
    /**
     * Set only while building a results view, so it is meaningful only after setQuizResults.
     */
    private boolean isTestSucceed = false;
    /**
     * Answers used to prefill the next answer form, refreshed from the live view on each
     * getResponses call.
     */
    private String[] responses;
    private MediaPlayerControl mediaPlayerControl;
    private int preLast;
    /**
     * While true, the first "display comments" press shows the feed already held; later presses
     * ask the activity for more. It is reset on every view creation.
     */
    private boolean isFirstLoad = true;
    private String sessionId;
    private String strCommentLengthAlert = "";
    private UserService.UserAccount currentUser;
    /**
     * Selects the page-name family in currentPageName; the empty default falls to the plain "quiz"
     * names.
     */
    private String from = "";
    /**
     * When non-null at updateView, the comment-capable buildView overload is used.
     */
    private NewsCommentFeed commentFeed = null;
    private boolean didCommentLoaded = false;
    private NewsComment selectedComment;
    private EditText et_message_comment;
    private long newsItemId = 0,categoryId = 0;
    private int currentPage = 1;
    private int pagesCount = 1;


    /**
     * Creates a fresh player for each view, wired to the cache and proxy, and registers this
     * fragment so playerStateChanged receives Ready and Error; the player is released in
     * onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View quizFragment = inflater.inflate(R.layout.fragment_quiz, container, false);
        isFirstLoad = true;
        scrollView = (ScrollView) quizFragment.findViewById(R.id.quiz_container);
        mediaPlayerControl = new MediaPlayerControl(getActivity(), Support.getCache(getActivity()),Support.getProxyServer(getActivity()));
        mediaPlayerControl.setPlayerStateChangedListener(this);
        currentUser = Support.getUserService(getActivity()).getUserAccount();
        return quizFragment;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mediaPlayerControl.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for offline sync so the offline banner can be hidden when pending offline
        // quizzes are gone.
        Support.getDataProvider(getActivity()).setOfflineDataSynchronized(this);
    }

    @Override
    public void updateTranslations(TextService textService) {
        Support.setText(getActivity(), R.id.alert_text, "interface.offline_quiz_warning", R.string.offline_quiz);

        if (isResultsMode) {
            Support.setText(getActivity(), R.id.quiz_title, "interface.quiz_your_results", R.string.quiz_results, true);
        } else {
            Support.setText(getActivity(), R.id.quiz_title, "interface.alt_tco", R.string.quiz_title_comprehension_test, true);
        }
    }

    public boolean isTestSucceed() {
        return isTestSucceed;
    }

    public boolean isFilled() {
        return quizView.isFilled();
    }

    public boolean isResultsMode() {
        return isResultsMode;
    }

    /**
     * Only a switch from answering to results reports a screen, and the field is set before
     * showScreen so the reported name is the results one, e.g. from "vocabulary" it gives
     * "vocabularyquizresult". Switching back or repeating the same mode reports nothing.
     * Translations are re-applied every time so the title matches the mode.
     */
    public void setResultsMode(boolean resultsMode) {
        if (!isResultsMode && resultsMode) {
            isResultsMode = resultsMode;
            Support.getScreenManager(getActivity()).showScreen(currentPageName(), currentNewsId(), currentCategory());
        }
        isResultsMode = resultsMode;

        updateTranslations(Support.getTextService(getActivity()));
    }

    /**
     * Before any view is built this returns whatever setResponses stored, which may be null.
     */
    public String[] getResponses() {
        if (quizView != null) {
            responses = quizView.getResponses();
        }

        return responses;
    }

    public void setResponses(String[] responses) {
        this.responses = responses;
    }

    public void setTestComments(NewsCommentFeed commentFeed)
    {
        this.commentFeed = commentFeed;
    }

    @Override
    public void updateView(final Quiz value) {
        // Clears the previous content and forces answering mode; this false transition reports no
        // screen.
        scrollView.removeAllViews();

        setResultsMode(false);
        if(commentFeed == null)
            quizView = buildView(value);
        else
            quizView = buildView(value,commentFeed);
        quizView.setPlaybackCallback(this);
        scrollView.addView(quizView);
    }

    public void setQuizResults(final QuizResults value) {
        setResultsMode(true);

        scrollView.removeAllViews();
        // The offline banner follows the results' offline flag; getView() must already exist here.
        getView().findViewById(R.id.view_offline_info).setVisibility(value.isOffline() ? View.VISIBLE : View.GONE);
        quizView = buildView(value);
        scrollView.addView(quizView);
        scrollView.scrollBy(0, 0);
    }

    /**
     * A header is added whenever a question's area differs from the previous one, so questions are
     * expected to arrive grouped: Vocabulary, Vocabulary, Grammar gives two headers, but
     * Vocabulary, Grammar, Vocabulary gives three. Any area other than the three handled throws
     * NotImplementedException.
     */
    private QuizView buildView(Quiz quiz) {
        QuizView quizView = new QuizView(getActivity());
        Question.QuestionArea lastArea = null;
        int index = 1;

        for (Question q : quiz.getQuestions()) {
            Question.QuestionArea area = q.getArea();


            if (lastArea != area) {
                String sectionTitle;
                switch (area) {
                    case Vocabulary:
                        sectionTitle = Support.getText(getActivity(), "interface.vocabulary", R.string.quiz_section_vocabulary);
                        break;
                    case Grammar:
                        sectionTitle = Support.getText(getActivity(), "interface.grammar", R.string.quiz_section_grammar);
                        break;
                    case Comprehension:
                        sectionTitle = Support.getText(getActivity(), "interface.comprehension", R.string.quiz_section_comprehension);
                        break;
                    default:
                        throw new NotImplementedException();
                }
                quizView.addSection(sectionTitle);
                lastArea = area;
            }

            String defaultResponse = null;
            // Question numbers start at 1 while the array is 0-based, so question 3 reads
            // responses[2]; questions past the array's length get no prefill.
            if (responses != null && index >= 1 && index <= responses.length) {
                defaultResponse = responses[index - 1];
            }


            // Post-increment numbers questions 1..n in iteration order.
            quizView.addQuestion(index++, q, defaultResponse);
        }

        return quizView;
    }

    /**
     * Builds the same questions and sections as the single-argument overload, then appends a
     * comment area when the feed has at least one item. The comment view receives the index after
     * the last question, continuing the numbering.
     */
    private QuizView buildView(Quiz quiz,NewsCommentFeed commentFeed) {
        QuizView quizView = new QuizView(getActivity());
        Question.QuestionArea lastArea = null;
        int index = 1;

        for (Question q : quiz.getQuestions()) {
            Question.QuestionArea area = q.getArea();

            if (lastArea != area) {
                String sectionTitle;
                switch (area) {
                    case Vocabulary:
                        sectionTitle = Support.getText(getActivity(), "interface.vocabulary", R.string.quiz_section_vocabulary);
                        break;
                    case Grammar:
                        sectionTitle = Support.getText(getActivity(), "interface.grammar", R.string.quiz_section_grammar);
                        break;
                    case Comprehension:
                        sectionTitle = Support.getText(getActivity(), "interface.comprehension", R.string.quiz_section_comprehension);
                        break;
                    default:
                        throw new NotImplementedException();
                }
                quizView.addSection(sectionTitle);
                lastArea = area;
            }

            String defaultResponse = null;
            if (responses != null && index <= responses.length) {
                defaultResponse = responses[index - 1];
            }

            quizView.addQuestion(index++, q, defaultResponse);
        }

        if(commentFeed.getItems().size() > 0)
        {
            quizView.addSection(commentFeed.getCommentTitle());
            quizView.addCommentView(getActivity(),index,commentFeed,onClickListener,currentUser);
            // The input and buttons are looked up only after addCommentView creates them; the null
            // checks tolerate a comment view without them. The input is kept for keyboard hiding
            // in the listener.
            et_message_comment = (EditText) quizView.findViewById(R.id.et_message_comment);
            ImageButton btn = (ImageButton) quizView.findViewById(R.id.btn_send);
            if (btn != null)
                btn.setOnClickListener(onClickListener);
            btn = (ImageButton) quizView.findViewById(R.id.btn_attach);
            if (btn != null)
                btn.setOnClickListener(onClickListener);
        }

        return quizView;
    }

    /**
     * Ignored until the first load-more press clears isFirstLoad.
     */
    public void refreshCommentView(NewsCommentFeed commentFeed)
    {
        if(!isFirstLoad)
            quizView.refreshCommentView(getActivity(),commentFeed,onClickListener,currentUser);
    }

    /**
     * The flag is cleared before calling refreshCommentView because that call does nothing while
     * the flag is still true.
     */
    private void loadMore() {

        if (isFirstLoad){
            isFirstLoad = false;
            refreshCommentView(commentFeed);
        }
        else {
            ((NewsItemActivity) getActivity()).loadMore();

        }
    }

    /**
     * Hides the keyboard, hands the typed text to the activity as is, even when empty, then clears
     * the field.
     */
    private void postComment() {
        EditText et = (EditText) quizView.findViewById(R.id.et_message_comment);
        Utils.hide_keyboard_from(getActivity(),et);
        String message = et.getText().toString();
        ((NewsItemActivity)getActivity()).postComment(message);
        et.setText("");
    }

    /**
     * Returns true only when READ_EXTERNAL_STORAGE is currently granted.
     */
    private boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }


    private void selectCommentImage()
    {
        EditText et = (EditText) quizView.findViewById(R.id.et_message_comment);
        Utils.hide_keyboard_from(getActivity(),et);

        // Runtime permission checks apply above API 22; on older versions the picker opens
        // directly. When a request is made, the picker is not opened in this call.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!checkIfAlreadyhavePermission()) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
            else {
                ((NewsItemActivity)getActivity()).selectCommentImage();
            }
        }
        else {
            ((NewsItemActivity)getActivity()).selectCommentImage();
        }
    }

    /**
     * Decides what the attach button does: true unselects the current image, false opens the
     * picker.
     */
    private boolean imgSelected = false;

    /**
     * Does nothing when no view exists, and the flag is not updated in that case; otherwise it
     * records the selection and swaps the attach icon to match.
     */
    public void updateAttachement(boolean selected)
    {
        if(quizView != null) {
            imgSelected = selected;
            ImageButton btn = (ImageButton) quizView.findViewById(R.id.btn_attach);
            if (btn != null)
                btn.setImageDrawable(Utils.d(getActivity(), selected ? R.drawable.fda_attachment : R.drawable.fda_ic_attach));
        }
    }



    private void addFavorite()
    {
        EditText et = (EditText) quizView.findViewById(R.id.edt_comment_input);
        Utils.hide_keyboard_from(getActivity(),et);
        ((NewsItemActivity)getActivity()).addFavorite(selectedComment);
    }

    public void addLike()
    {
        EditText et = (EditText) quizView.findViewById(R.id.edt_comment_input);
        Utils.hide_keyboard_from(getActivity(),et);
        ((NewsItemActivity)getActivity()).addLike(selectedComment);
    }

    /**
     * One listener serves the send, attach and display buttons and the comment items; like and
     * favorite read the NewsComment from the view's tag and store it in selectedComment before the
     * call that uses it. Unknown ids are ignored.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_display_comment:
                    loadMore();
                    break;
                case R.id.btn_attach:
                    if(imgSelected)
                    {
                        NewsItemActivity nwi = ((NewsItemActivity)getActivity());
                        nwi.unselectCommentImage();
                    }
                    else {
                        Utils.hide_keyboard_from(getContext(), et_message_comment);
                        et_message_comment.clearFocus();
                        selectCommentImage();
                    }
                    break;
                case R.id.btn_send:
                    Utils.hide_keyboard_from(getContext(), et_message_comment);
                    et_message_comment.clearFocus();
                    postComment();
                    break;

                case R.id.layout_comment_like:
                    selectedComment = (NewsComment)v.getTag();
                    addLike();
                    break;

                case R.id.image_comment_item_add_favorite:
                    selectedComment = (NewsComment)v.getTag();
                    addFavorite();
                    break;
            }
        }
    };

    /**
     * Uses the same area-based sectioning as the quiz builders; each entry shows the user's
     * response and whether it was correct, with localized labels. The score is appended as a final
     * section, and isTestSucceed is set as a side effect.
     */
    private QuizView buildView(QuizResults results) {
        QuizView quizView = new QuizView(getActivity());
        Question.QuestionArea lastArea = null;
        int index = 1;

        for (QuestionResult r : results.getResults()) {
            Question.QuestionArea area = r.getArea();

            if (lastArea != area) {
                String sectionTitle;
                switch (area) {
                    case Vocabulary:
                        sectionTitle = Support.getText(getActivity(), "interface.vocabulary", R.string.quiz_section_vocabulary);
                        break;
                    case Grammar:
                        sectionTitle = Support.getText(getActivity(), "interface.grammar", R.string.quiz_section_grammar);
                        break;
                    case Comprehension:
                        sectionTitle = Support.getText(getActivity(), "interface.comprehension", R.string.quiz_section_comprehension);
                        break;
                    default:
                        throw new NotImplementedException();
                }
                quizView.addSection(sectionTitle);
                lastArea = area;
            }

            String userAnswer = Support.getText(getActivity(), "interface.quiz_your_answer", R.string.quiz_user_answer);
            String correctAnswer = Support.getText(getActivity(), "interface.quiz_correct_answer", R.string.quiz_correct_answer);
            quizView.addQuestionResult(index++, r, r.getResponse(), r.isCorrect(), userAnswer, correctAnswer);
        }

        quizView.addSection(results.getScore());
        isTestSucceed = results.isSucceed();

        return quizView;
    }

    /**
     * The current playback is released before the new URL is set so only one clip is handled;
     * playback begins in playerStateChanged once the state is Ready.
     */
    @Override
    public void onPlaybackRequest(ICacheContext cacheContext, String url) {
        mediaPlayerControl.release();
        mediaPlayerControl.setUrl(cacheContext, url);
    }

    @Override
    public void playerStateChanged(MediaPlayerControl control, MediaPlayerControl.PlaybackState state) {
        switch (state) {
            case Ready:
                control.play();
                break;
            case Error:
                // Any player error is reported as a service error.
                DataError error = new DataError(DataError.ErrorType.ServiceError);
                Support.handleError(getActivity(), error, false);
                break;
        }
    }

    /**
     * Stops audio before the answers are submitted.
     */
    public void willSubmit() {
        mediaPlayerControl.release();
    }

    @Override
    public void onOfflineDataSynchronized() {
        // The banner is hidden only while the fragment is visible and no offline quizzes remain;
        // it is looked up in the activity's view.
        if (isVisible() && !Support.getDataProvider(getActivity()).hasOfflineQuizes()) {
            View view = getActivity().findViewById(R.id.view_offline_info);
            view.setVisibility(View.GONE);
        }
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setNewsItemId(Long newsItemId) {
        this.newsItemId = newsItemId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * For example, from "evaluationtest" gives "evaluationtest" while answering and
     * "evaluationtestquizresult" for results; any other value gives "quiz" or "quizresult".
     */
    @Override
    public String currentPageName() {
        switch (from) {
            case "evaluationtest":
                return isResultsMode ? "evaluationtestquizresult" : "evaluationtest";
            case "vocabulary":
                return isResultsMode ? "vocabularyquizresult" : "vocabularyquiz";
            default:
                return isResultsMode ? "quizresult" : "quiz";
        }
    }

    @Override
    public long currentNewsId() {
        return newsItemId;
    }
    @Override
    public long currentCategory() {
        return categoryId;
    }
}

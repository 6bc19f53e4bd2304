/*
 * Screen for one news item, whose BaseActivity data cycle changes meaning. Before the quiz opens,
 * loadData asks for the item details, which updateView hands to the tabs. Once quizFragment
 * exists, loadData asks for test comment pages, and the first of them builds the quiz. Every post
 * goes through postData, which reads requestType and the fields the action method set just before
 * it. handlePostResponse picks its step from the response: quiz results, a popup, the comment's
 * picture or a reload of the comments. The options menu is rebuilt after each change so it follows
 * the quiz state.
 */
package com.braririx.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;

import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.TranslateText;
import com.braririx.data.DataProvider;
import com.braririx.data.WebServiceRequestType;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.NewsComment;
import com.braririx.data.model.NewsCommentFeed;
import com.braririx.data.model.NewsItemDetails;
import com.braririx.data.model.QuizResults;
import com.braririx.data.model.Status;
import com.braririx.debug.Log;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.views.TabView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows one news item, loaded by id, in three tabs: PlayerFragment plays its media with the
 * subtitles, GuidanceFragment and GrammarFragment show its guidance and points of study; each tab
 * shown is reported to the ScreenManager. The quiz opens on request. A paged item (extras "page"
 * and "nbPages") loads its details page by page. Without switchQuizz the quiz opens here, in a QuizFragment over the player, with the test
 * comments below it.
 */
public class NewsItemActivity extends BaseActivity<DataObject> {

    public static final String EXTRA_LONG_NEWS_ITEM_ID = "newsItemId";
    public static final String EXTRA_BOOLEAN_IS_VIDEO = "isVideo";
    private static final int RESULT_LOAD_IMAGE = 221;

    private long newsItemId;
    /**
     * -1 when the item is not paged.
     */
    private int page;
    private NewsItemDetails details;
    private PlayerFragment playerFragment;
    private TabView<NewsItemDetails, NewsItemFragment> tabView;
    private QuizFragment quizFragment;
    /**
     * False until the first comment page has come and the quiz has been built with it.
     */
    private boolean isQuizBuilt;
    private int commentPage = 1;
    private Bitmap commentImage;

    /**
     * What the next postData sends, and its arguments.
     */
    private WebServiceRequestType requestType;
    private String comment;
    private NewsComment selectedComment;
    private String vocWord;
    private String vocTranslation;
    private String vocSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_news_item);
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // A missing id reads as 0, and a missing page or nbPages as -1.
        newsItemId = extras.getLong(EXTRA_LONG_NEWS_ITEM_ID);
        page = extras.getInt("page", -1);
        String title = extras.getString("title");
        if (title != null)
            setTitle(title);

        // The player reads these as its arguments.
        Bundle args = new Bundle();
        // The same isVideo extra picks the media tab title below; when it is absent it reads
        // false, the audio case.
        args.putBoolean(PlayerFragment.ARG_BOOLEAN_IS_VIDEO, extras.getBoolean(EXTRA_BOOLEAN_IS_VIDEO));
        args.putLong(PlayerFragment.ARG_LONG_NEWSFEEDID, newsItemId);
        args.putString("titleAudio", extras.getString("titleAudio"));
        args.putInt("page", page);
        args.putInt("nbPages", extras.getInt("nbPages", -1));
        playerFragment = new PlayerFragment();
        playerFragment.setArguments(args);
        // The guidance and points of study read the item id as their argument.
        Bundle itemArgs = new Bundle();
        itemArgs.putLong("newsfeedid", newsItemId);
        GuidanceFragment guidanceFragment = new GuidanceFragment();
        guidanceFragment.setArguments(itemArgs);
        GrammarFragment grammarFragment = new GrammarFragment();
        grammarFragment.setArguments(itemArgs);

        // TabView adds each fragment when its tab is first selected, and hides the previous one.
        tabView = (TabView<NewsItemDetails, NewsItemFragment>) findViewById(R.id.tab_view);
        tabView.setup(getSupportFragmentManager());
        // Each newly selected tab's fragment gets show(newsItemId).
        tabView.setTabChangedListener((tag, oldFragment, newFragment) -> newFragment.show(newsItemId));
        boolean isVideo = extras.getBoolean(EXTRA_BOOLEAN_IS_VIDEO);
        tabView.addTab("media", Support.getText(this, isVideo ? TextService.KEY_TITLE_VIDEO : TextService.KEY_TITLE_AUDIO,
                isVideo ? R.string.tab_video : R.string.tab_audio), playerFragment, true);
        tabView.addTab("guidance", Support.getText(this, TextService.KEY_TITLE_GUIDANCE, R.string.tab_guidance), guidanceFragment, false);
        tabView.addTab("pointsofstudy", Support.getText(this, TextService.KEY_TITLE_POINTS_STUDIED, R.string.tab_points_studied), grammarFragment, false);
    }

    @Override
    protected boolean loadData(DataProvider dataProvider, DataProviderCallback callback) {
        // The branch rests on quizFragment alone: goToQuiz sets it and onBackPressed clears it, so
        // the same reload serves either details or comments.
        if (quizFragment != null) {
            dataProvider.requestTestComment(newsItemId, commentPage, callback);
        } else {
            // page is -1 for an item that is not paged, or the page last given to loadPage.
            dataProvider.requestNewsItemDetails(newsItemId, page, callback, false);
        }
        return true;
    }

    @Override
    protected void updateView(DataObject data) {
        if (data instanceof NewsItemDetails) {
            // Kept because the quiz is later built from these details, and the menu offers the
            // quiz only once they exist.
            details = (NewsItemDetails) data;
            tabView.setData(data.getRequestType(), details);
        } else if (isQuizBuilt) {
            quizFragment.refreshCommentView((NewsCommentFeed) data);
        } else {
            // The comments must be set before the quiz data, which builds the view.
            isQuizBuilt = true;
            quizFragment.setTestComments((NewsCommentFeed) data);
            quizFragment.setData(details.getRequestType(), details.getQuiz());
        }
        // The menu depends on details and on the quiz mode, so it is rebuilt after every update.
        invalidateOptionsMenu();
    }

    @Override
    protected boolean postData(DataProvider dataProvider, DataProviderCallback callback) {
        // The action method sets requestType just before calling postData, and each branch reads
        // only the fields that method filled.
        switch (requestType) {
            case QuizResults:
                // Offline, the results are computed and delivered before this returns false.
                return dataProvider.sendQuizRezults(details, quizFragment.getResponses(), callback);
            case PostComment:
                dataProvider.requestQuizPostComment(callback, newsItemId, comment);
                break;
            case PostCommentAttachment:
                dataProvider.requestPostCommentAttachment(callback, newsItemId, commentImage);
                break;
            case AddLike:
                dataProvider.requestCommentLike(callback, selectedComment.getCommentId());
                break;
            case AddFavorite:
                dataProvider.requestAddFavorite(callback, selectedComment.getSenderId());
                break;
            case AddVocPerso:
                dataProvider.addVocPerso(vocWord, vocTranslation, "", "0", vocSource, callback);
                break;
        }
        return true;
    }

    @Override
    protected void handlePostResponse(DataObject data) {
        // The response, not requestType, picks the branch, because a PostComment with a picture
        // changes requestType on the way.
        if (data instanceof QuizResults) {
            quizFragment.setQuizResults((QuizResults) data);
            invalidateOptionsMenu();
        } else if (data instanceof Status) {
            // Only a successful Status shows a popup; a failed one is not reported here.
            if (((Status) data).isSuccess())
                showSuccessPopUpMain(new TranslateText("interface.mot_ajoute_dans_liste", R.string.added_favorite), null);
        } else if (data.getRequestType() == WebServiceRequestType.PostComment && commentImage != null) {
            // The picture follows once its comment exists.
            requestType = WebServiceRequestType.PostCommentAttachment;
            postData();
        } else {
            if (data.getRequestType() == WebServiceRequestType.PostCommentAttachment)
                unselectCommentImage();
            // A comment was posted or liked, or its author added to the favourites: the comments
            // are read again.
            loadData();
        }
    }

    /**
     * Loads the details of another page of a paged item; the player then plays it.
     */
    public void loadPage(int page) {
        // This reaches the details request only while no quiz is open, since loadData branches on
        // quizFragment.
        this.page = page;
        loadData();
    }

    public void goToQuiz() {
        // When switchQuizz holds, the quiz opens through goToQuizzNews with the long id cast to
        // int, and this screen keeps its player.
        if (switchQuizz()) {
            goToQuizzNews((int) newsItemId, 0);
        } else {
            playerFragment.hide();
            quizFragment = new QuizFragment();
            quizFragment.setNewsItemId(newsItemId);
            getSupportFragmentManager().beginTransaction().addToBackStack("newsquiz")
                    .add(R.id.content, quizFragment).commit();
            // Runs the add at once, so the fragment is in place before loadData's response reaches
            // it.
            getSupportFragmentManager().executePendingTransactions();
            // Reset so the first comment page builds this new fragment, even after an earlier quiz
            // was closed.
            isQuizBuilt = false;
            commentPage = 1;
            // The quiz is built when the first comment page arrives.
            loadData();
        }
    }

    public void loadMore() {
        // commentPage only grows until the next goToQuiz resets it to 1; each later page refreshes
        // the comment view.
        commentPage++;
        loadData();
    }

    public void postComment(String message) {
        comment = message;
        requestType = WebServiceRequestType.PostComment;
        postData();
    }

    public void addLike(NewsComment newsComment) {
        // Kept so postData can read its comment id; AddFavorite reads its sender id instead.
        selectedComment = newsComment;
        requestType = WebServiceRequestType.AddLike;
        postData();
    }

    /**
     * Adds the author of the comment to the user's favourite contacts.
     */
    public void addFavorite(NewsComment newsComment) {
        selectedComment = newsComment;
        requestType = WebServiceRequestType.AddFavorite;
        postData();
    }

    /**
     * Adds a word of the subtitles to the personal vocabulary; source is the news item id.
     */
    public void addVocPersoSubtitle(String word, String translation, String source) {
        vocWord = word;
        vocTranslation = translation;
        vocSource = source;
        requestType = WebServiceRequestType.AddVocPerso;
        postData();
    }

    /**
     * Lets the user pick a picture to send with the next comment.
     */
    public void selectCommentImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The picked picture comes back to onActivityResult under RESULT_LOAD_IMAGE.
        startActivityForResult(intent, RESULT_LOAD_IMAGE);
    }

    public void unselectCommentImage() {
        commentImage = null;
        // Call this only while the quiz is open, since quizFragment is used without a null check.
        quizFragment.updateAttachement(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
            try {
                InputStream stream = getContentResolver().openInputStream(data.getData());
                // decodeStream gives null for data that is not a picture, and the attachment mark
                // then stays off.
                commentImage = BitmapFactory.decodeStream(stream);
                stream.close();
                quizFragment.updateAttachement(commentImage != null);
            } catch (IOException e) {
                Log.e(this, e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // With the quiz open, back has only popped it: the player comes back.
        if (quizFragment != null) {
            // Cleared so loadData and the menu return to item mode.
            quizFragment = null;
            playerFragment.show(newsItemId);
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The menu is rebuilt as well, because the player's actions depend on the orientation.
        playerFragment.onOrientationChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (quizFragment != null) {
            // Results mode offers only next, which closes the screen; otherwise the results action
            // submits the answers.
            if (quizFragment.isResultsMode()) {
                getMenuInflater().inflate(R.menu.quiz_results, menu);
                menu.findItem(R.id.menu_next).setTitle(Support.getText(this, "interface.next", R.string.menu_next));
            } else {
                getMenuInflater().inflate(R.menu.quiz, menu);
                menu.findItem(R.id.menu_quiz_results).setTitle(Support.getText(this, "interface.results", R.string.quiz_results));
            }
        } else {
            // The player adds its subtitle and text size actions in landscape only.
            playerFragment.insertAction(menu, getMenuInflater(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            // The quiz action is offered only once details have loaded, since the quiz is built
            // from them.
            if (details != null) {
                getMenuInflater().inflate(R.menu.news_item, menu);
                menu.findItem(R.id.menu_quiz).setTitle(Support.getText(this, "interface.quiz", R.string.quiz));
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_quiz:
                goToQuiz();
                return true;
            case R.id.menu_quiz_results:
                quizFragment.willSubmit();
                // An incomplete quiz shows an error and sends nothing.
                if (quizFragment.isFilled()) {
                    requestType = WebServiceRequestType.QuizResults;
                    postData();
                } else {
                    Support.getMessageService(this).showError(this,
                            Support.getText(this, "interface.quiz_not_completed", R.string.error_not_filled), null);
                }
                return true;
            case R.id.menu_next:
                finish();
                return true;
            default:
                // Other items go to the player first, then to the base class.
                return playerFragment.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
        }
    }
}

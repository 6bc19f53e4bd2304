/*
 * Runs a typed-answer vocabulary quiz, one question at a time, over a Quiz that the base activity
 * loads through loadData and passes to updateView. nextQuestion and previousQuestion move
 * currentPosition through the question list, and persistResponse stores each typed answer in
 * responsesHashMap under its question id. Confirming the last question calls postData, which sends
 * the answers in question order. handlePostResponse then switches to result mode and shows a
 * QuizFragment with the results. Two clue icons swap the question view for a clue text or a list
 * of all responses, and every touch also goes to a gesture detector that drives onSwipe.
 */
package com.braririx.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.Utils;
import com.braririx.data.DataError;
import com.braririx.data.DataProvider;
import com.braririx.data.WebServiceRequestType;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Question;
import com.braririx.data.model.Quiz;
import com.braririx.data.model.QuizResults;
import com.braririx.mediaplayer.IMediaPlayerNotifier;
import com.braririx.mediaplayer.MyMediaPlayer;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.views.CachedImageView;
import com.braririx.ui.views.SimpleGestureFilter;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class VocabularyTestActivity extends BaseActivity<Quiz> implements IMediaPlayerNotifier,
		SimpleGestureFilter.SimpleGestureListener {

	/**
	 * Intent extra keys read with getLong in onCreate; Bundle.getLong yields 0 for a key that is
	 * absent.
	 */
	public static String EXTRA_LONG_CATEGORY_ID = "categoryid";
	public static String EXTRA_LONG_PAGE_ID = "pageid";
	public static String EXTRA_LONG_GROUP_ID = "groupid";
	private long categoryId;
	private long pageId;
	private long groupId;
	private TextView txv_title;
	private TextView txv_progress;
	private TextView txv_question;
	private TextView txv_indice;
	private TextView txv_allresponses;
	private TextView txv_allresponsesintro;
	private TextView txv_next;
	private CachedImageView image_content;
	private CachedImageView image_clue_blue;
	private CachedImageView image_clue_orange;
	private LinearLayout layout_allresponses;
	private EditText edt_response;
	private TextView txv_back;
	private SeekBar progress_seekbar;
	private ImageView img_progress_bkg;
	private ImageView img_progress_progress;
	private ImageView img_next;
	private MyMediaPlayer mPlayer;
	private Question currentQuestion;
	/**
	 * Index into getData().getQuestions(); nextQuestion and previousQuestion keep it between 0 and
	 * count - 1.
	 */
	private int currentPosition = 0;
	/**
	 * Answers are keyed by question id, so returning to a question restores its text and saving
	 * again overwrites the earlier entry.
	 */
	private HashMap<Long, String> responsesHashMap = new HashMap<>();
	QuizFragment quizFragment;
	/**
	 * Set only in handlePostResponse; it changes the page name and the options menu, and it blocks
	 * forward swipes.
	 */
	private boolean isResultMode = false;
	/**
	 * True while the blue icon is in its coloured state with the question and answer field
	 * visible; false while the all-responses panel is open.
	 */
	private boolean isBlueClueShown = true;
	private boolean isOrangeClueShown = true;
	private boolean isIndiceAvailable = false;
	private boolean isAllResponseAvailable = false;
	/**
	 * Copied from the quiz results; onBackPressed then returns result code 700.
	 */
	private boolean isTestSucceed = false;
	private String str_next;
	private String str_test;

	@Override
	public String currentPageName() {
		// Page name reported to the screen manager; it changes when isResultMode flips, so callers
		// must hide or show the screen on the correct side of that change.
		return isResultMode ? "vocabularyquizresult" : "vocabularyquiz";
	}

	@Override
	public long currentNewsId() {
		return 0;
	}

	@Override
	public long currentCategory() {
		return categoryId;
	}

	@Override
	public void onBackPressed() {
		// A passed test takes precedence: result 700 is set and the result screen is not hidden;
		// otherwise result mode hides the result page before leaving.
		if (isTestSucceed) {
			setResult(700);
		} else if (isResultMode) {
			Support.getScreenManager(this).hideScreen(currentPageName());
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate already runs with
		// the views inflated.
		setContentView(R.layout.activity_vocabulary_test);
		super.onCreate(savedInstanceState);
		setSuppressProgressDialog(true);
		// The detector must exist before the first touch, because dispatchTouchEvent feeds every
		// event to it.
		detector = new SimpleGestureFilter(this, this);
		mPlayer = new MyMediaPlayer(this, this);
		txv_title = (TextView) findViewById(R.id.txv_title);
		txv_progress = (TextView) findViewById(R.id.txv_progress);
		txv_question = (TextView) findViewById(R.id.txv_question);
		txv_indice = (TextView) findViewById(R.id.txv_indice);
		txv_allresponses = (TextView) findViewById(R.id.txv_allresponses);
		txv_allresponsesintro = (TextView) findViewById(R.id.txv_allresponsesintro);
		txv_back = (TextView) findViewById(R.id.txv_back);
		txv_next = (TextView) findViewById(R.id.txv_next);
		img_progress_bkg = (ImageView) findViewById(R.id.img_progress_bkg);
		img_progress_progress = (ImageView) findViewById(R.id.img_progress_progress);
		progress_seekbar = (SeekBar) findViewById(R.id.progress_seekbar);
		progress_seekbar.setEnabled(false);
		image_content = (CachedImageView) findViewById(R.id.image_content);
		image_clue_blue = (CachedImageView) findViewById(R.id.image_clue_blue);
		image_clue_orange = (CachedImageView) findViewById(R.id.image_clue_orange);
		img_next = (ImageView) findViewById(R.id.img_next);
		layout_allresponses = (LinearLayout) findViewById(R.id.layout_allresponses);
		edt_response = (EditText) findViewById(R.id.edt_response);
		image_clue_orange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleOrangeClue();
			}
		});
		image_clue_blue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleBlueClue();
			}
		});
		txv_indice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the clue text only does something while the clue is open (orange icon
				// not shown), and then it collapses the clue.
				if (!isOrangeClueShown) {
					toggleOrangeClue();
				}
			}
		});
		txv_allresponses.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isBlueClueShown) {
					toggleBlueClue();
				}
			}
		});
		txv_allresponsesintro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isBlueClueShown) {
					toggleBlueClue();
				}
			}
		});
		txv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previousQuestion();
			}
		});
		txv_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextQuestion();
			}
		});
		img_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextQuestion();
			}
		});
		categoryId = getIntent().getExtras().getLong(EXTRA_LONG_CATEGORY_ID);
		pageId = getIntent().getExtras().getLong(EXTRA_LONG_PAGE_ID);
		groupId = getIntent().getExtras().getLong(EXTRA_LONG_GROUP_ID);

		// Only group 2 enables the all-responses panel; in any other group the blue icon is GONE,
		// so that panel can be reached only through its own text views.
		isAllResponseAvailable = (groupId == 2) ? true : false;
		image_clue_blue.setVisibility((groupId == 2) ? View.VISIBLE : View.GONE);
		setTitle(Support.getText(this, "interface.vocabulary_title", R.string.vocabulary));
		updateTranslations(Support.getTextService(this));
	}

	/**
	 * Only one panel is open at a time: if the all-responses panel is open, a tap on the orange
	 * icon first closes it through toggleBlueClue instead of opening the clue; e.g. with
	 * isBlueClueShown false, the first tap restores the question and a second tap opens the clue.
	 */
	private void toggleOrangeClue() {
		if (!isBlueClueShown) {
			//first click on whatever icon (the other CAN be hidden)
			toggleBlueClue();
		} else {
			if (isOrangeClueShown) {
				image_clue_orange.setImageResource(R.drawable.clue_transparent);
				txv_indice.setVisibility(View.VISIBLE);
				isOrangeClueShown = false;
			} else {
				image_clue_orange.setImageResource(R.drawable.clue_orange);
				txv_indice.setVisibility(View.GONE);
				isOrangeClueShown = true;
			}
		}
	}

	/**
	 * Mirror of toggleOrangeClue: an open clue is closed first; otherwise the question and answer
	 * field are hidden or shown together with the responses panel.
	 */
	private void toggleBlueClue() {
		if (!isOrangeClueShown) {
			//first click on whatever icon (the other CAN be hidden)
			toggleOrangeClue();
		} else {
			if (isBlueClueShown) {
				if (isAllResponseAvailable) {
					image_clue_blue.setImageResource(R.drawable.clue_transparent);
					layout_allresponses.setVisibility(View.VISIBLE);
				}
				// While the responses list is open the orange icon is hidden, and closing the list
				// brings it back, but only for questions that have a clue.
				if (isIndiceAvailable) {
					image_clue_orange.setVisibility(View.GONE);
				}
				txv_question.setVisibility(View.GONE);
				edt_response.setVisibility(View.GONE);
				isBlueClueShown = false;
			} else {
				if (isAllResponseAvailable) {
					image_clue_blue.setImageResource(R.drawable.clue_blue);
					layout_allresponses.setVisibility(View.GONE);
				}
				if (isIndiceAvailable) {
					image_clue_orange.setVisibility(View.VISIBLE);
				}
				txv_question.setVisibility(View.VISIBLE);
				edt_response.setVisibility(View.VISIBLE);
				isBlueClueShown = true;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops audio when the activity leaves the foreground, so playback does not continue
		// behind another screen.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onError(DataError err) {
		super.onError(err);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Before data arrives the base menu is used; during the quiz the menu offers a validate
		// item; after results it offers a next item.
		if (getData() != null && !isResultMode) {
			getMenuInflater().inflate(R.menu.quiz, menu);
			menu.findItem(R.id.menu_quiz_results).setTitle(Support.getText(this, "interface.validate", R.string.validate));
			return true;
		} else if (getData() != null && isResultMode) {
			getMenuInflater().inflate(R.menu.quiz_results, menu);
			menu.findItem(R.id.menu_next).setTitle(Support.getText(this, "interface.next", R.string.menu_next));
			return true;
		} else {
			return super.onCreateOptionsMenu(menu);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The menu is rebuilt so its item titles are fetched again after a configuration change.
		invalidateOptionsMenu();
	}

	@Override
	protected void updateTranslations(TextService titleService) {
		// str_next and str_test are kept in fields because nextQuestion and previousQuestion swap
		// txv_next between them at the last question.
		str_next = Support.getText(this, "interface.next", R.string.vocab_next);
		String str_back = Support.getText(this, "interface.precedent", R.string.vocab_back);
		str_test = Support.getText(this, "interface.validate", R.string.validate);
		txv_next.setText(str_next);
		txv_back.setText(str_back);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The validate item goes through nextQuestion, so it submits only on the last question and
		// just advances on earlier ones.
		case R.id.menu_quiz_results:
			nextQuestion();
			break;
		case R.id.menu_next:
			// Result 100 is set first; onBackPressed replaces it with 700 when the test succeeded.
			setResult(100);
			onBackPressed();
			break;
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	protected boolean loadData(DataProvider dataProvider, DataProviderCallback callback) {
		dataProvider.requestVocabularyTest(categoryId, pageId, callback);
		return true;
	}

	@Override
	protected void updateView(Quiz data) {
		// The menu is invalidated because onCreateOptionsMenu shows a different menu once
		// getData() is non-null.
		invalidateOptionsMenu();
		updateContent();
		txv_allresponsesintro.setText(data.getAllresponsesintro());
		txv_allresponses.setText(data.getAllresponses());
	}

	private void nextQuestion() {
		if (getData() == null) {
			return;
		}
		// An empty answer blocks moving forward and shows a warning; text made only of spaces
		// counts as an answer.
		if (edt_response.getText().toString().isEmpty()) {
			Support.getMessageService(this).showError(this, Support.getText(this, "interface.message", R.string.warning_skipping_question), false);
		} else {
			persistResponse();
			int count = getData().getQuestions().size();
			// With 5 questions (positions 0 to 4): next at position 3 moves to 4, which equals
			// count - 1, so the label becomes the validate text; next at position 4 fails 5 < 5
			// and posts the answers.
			if (currentPosition + 1 < count) {
				currentPosition++;
				if (currentPosition == count - 1) {
					txv_next.setText(str_test);
					img_next.setImageResource(R.drawable.validate_icon_small);
				}
				// After the increment the position is always at least 1, so the back button is
				// always shown here.
				if (currentPosition > 0) {
					txv_back.setVisibility(View.VISIBLE);
				}
				updateContent();
			} else {
				postData();
			}
		}
	}

	private void previousQuestion() {
		if (getData() == null) {
			return;
		}
		// The answer is saved even when empty, since moving back does not require an answer.
		persistResponse();
		if (currentPosition - 1 >= 0) {
			currentPosition--;
			if (currentPosition == 0) {
				txv_back.setVisibility(View.GONE);
			}
			int count = getData().getQuestions().size();
			// After the decrement the position is always below count - 1, so the next label and
			// arrow are restored.
			if (currentPosition < count - 1) {
				txv_next.setText(str_next);
				img_next.setImageResource(R.drawable.arrow_next);
			}
			updateContent();
		} else {
			// Going back from the first question leaves the activity.
			onBackPressed();
		}
	}

	private void updateContent() {
		// The previous question's flag is used here to collapse its open clue before the flag is
		// recomputed for the new question; the blue panel state is not reset.
		if (isIndiceAvailable) {
			image_clue_orange.setImageResource(R.drawable.clue_orange);
			txv_indice.setVisibility(View.GONE);
		}
		currentQuestion = getData().getQuestions().get(currentPosition);
		if (currentQuestion.getImageUrl() != null && !currentQuestion.getImageUrl().equals("")) {
			image_content.setVisibility(View.VISIBLE);
			// Only the last path segment of the image URL is used, loaded from the bundled assets
			// folder; e.g. "img/dog.png" loads images/vocabulary_content/dog.png.
			Picasso.with(this).load("file:///android_asset/images/vocabulary_content/" + getImageName(currentQuestion.getImageUrl()))
					.into(image_content);
		} else {
			image_content.setVisibility(View.GONE);
		}
		txv_title.setText(currentQuestion.getTitle());
		txv_question.setText(currentQuestion.getText());
		isIndiceAvailable = (currentQuestion.getClue() != null && !currentQuestion.getClue().isEmpty()) ? true : false;
		image_clue_orange.setVisibility((isIndiceAvailable) ? View.VISIBLE : View.GONE);
		if (isIndiceAvailable) {
			txv_indice.setText(currentQuestion.getClue());
		}
		txv_progress.setText((currentPosition + 1) + "/" + getData().getQuestions().size());
		refreshProgressBar();
		// An unanswered question has no map entry, so null is passed and the field shows empty.
		edt_response.setText(responsesHashMap.get(currentQuestion.getId()));
		Utils.hide_keyboard_from(this, edt_response);
	}

	private void persistResponse() {
		// Relies on currentQuestion, which updateContent sets; it must therefore run after the
		// first updateView.
		responsesHashMap.put(currentQuestion.getId(), edt_response.getText().toString());
	}

	@Override
	public void onConfigProgress(int maxTime) {
		Support.getMessageService(this).hideProgressDialog();
	}

	@Override
	public void onProgressPlayer(int currentTime) {
	}

	@Override
	public void onErrorPlayer() {
		Support.getMessageService(this).hideProgressDialog();
	}

	@Override
	protected boolean postData(DataProvider dataProvider, DataProviderCallback callback) {
		// getResponses supplies one answer per question in list order.
		return dataProvider.sendVocabularyQuizRezults(getData(), categoryId, pageId, getResponses(), callback);
	}

	@Override
	protected void handlePostResponse(DataObject data) {
		// The quiz page is hidden before isResultMode flips, and the result page is shown
		// afterwards, so each name refers to the right screen.
		Support.getScreenManager(this).hideScreen(currentPageName());
		isResultMode = true;
		QuizResults results = (QuizResults) data;
		quizFragment = new QuizFragment();
		quizFragment.setNewsItemId(currentNewsId());
		quizFragment.setCategoryId(currentCategory());
		quizFragment.setFrom("vocabulary");
		// Data is passed as null, so setData is skipped and the results are given to the fragment
		// directly once it is attached.
		gotoFragment(data.getRequestType(), quizFragment, null);
		quizFragment.setQuizResults(results);
		isTestSucceed = results.isSucceed();
		Support.getScreenManager(this).showScreen(currentPageName(), currentNewsId(), currentCategory());
		invalidateOptionsMenu();
	}

	public void gotoFragment(WebServiceRequestType type, BaseFragment fragment, Object data) {
		// executePendingTransactions makes the replace take effect immediately, so the fragment is
		// already attached when setQuizResults is called afterwards.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commit();
		getSupportFragmentManager().executePendingTransactions();
		if (data != null) {
			fragment.setData(type, data);
		}
	}

	private String[] getResponses() {
		String[] responses = new String[getData().getQuestions().size()];
		int i = 0;
		for (Question q : getData().getQuestions()) {
			String resp = responsesHashMap.get(q.getId());
			// Questions never answered are sent as "", so the array length always equals the
			// question count.
			if (resp == null) {
				resp = "";
			}
			responses[i++] = resp;
		}
		return responses;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// The detector sees every touch event, and the event is still dispatched normally.
		detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	@Override
	public void onSwipe(int direction) {
		if (getData() == null) {
			return;
		}
		switch (direction) {
		// Case 4 calls previousQuestion only past the first question, so a swipe never exits the
		// activity; case 3 advances only while the quiz is running.
		case 4:
			if (currentPosition > 0) {
				previousQuestion();
			}
			break;
		case 3:
			if (!isResultMode) {
				nextQuestion();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDoubleTap() {
	}

	private void refreshProgressBar() {
		// The width is read at run time, so before layout it is 0 and the bar stays empty.
		int totalLength = img_progress_bkg.getWidth();
		int totalSteps = getData().getQuestions().size();
		// E.g. a 300 px background with 4 questions gives a step of 75: position 1 gives 150 px,
		// and the last position uses the full 300 px so no rounding gap remains.
		int stepLength = (totalLength / totalSteps);
		int width = totalLength;
		if (currentPosition < totalSteps - 1) {
			width = stepLength * (currentPosition + 1);
		}
		img_progress_progress.requestLayout();
		img_progress_progress.getLayoutParams().width = width;
	}

	private String getImageName(String url) {
		String[] toks = url.split("/");
		// A URL made only of slashes splits to an empty array and yields "".
		return (toks.length > 0) ? toks[toks.length - 1] : "";
	}
	
	@Override
	public void onCompletion() {
	}

	/**
	 * Created in onCreate and used by dispatchTouchEvent to turn touches into onSwipe calls.
	 */
	private SimpleGestureFilter detector;
}

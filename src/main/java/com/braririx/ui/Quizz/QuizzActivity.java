/*
 * Runs one quiz session on screen. It builds each question's views in code, collects the user's
 * answers, sends them to the web service and, when the quiz carries a written expression, shows a
 * comment thread where the user can post text, an image and likes. A loaded Quizz goes to
 * showQuizz, which slides the form out. The end of that animation calls updateUI, which builds the
 * next question with createQuestion and slides the form back in. Each question's action button
 * first validates in actionNext, then becomes a Next button that repeats the slide cycle until the
 * question index reaches the question count. Per-question state such as previousChoice,
 * matchLeft/matchRight, lockForm and finished is reset in updateUI and read by the click handlers,
 * so they assume only one question is on screen at a time.
 */
package com.braririx.ui.Quizz;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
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
import com.braririx.data.WebServiceRequestType;
import com.braririx.data.listener.NbCarListener;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Quiz;
import com.braririx.data.model.Quizz.Quizz;
import com.braririx.data.model.Quizz.QuizzAnswer;
import com.braririx.data.model.Quizz.QuizzMessage;
import com.braririx.data.model.Quizz.QuizzQuestion;
import com.braririx.data.model.Quizz.QuizzResult;
import com.braririx.data.model.ResultData;
import com.braririx.debug.Log;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.dialog.PopUpDialog;
import com.braririx.ui.support.IViewHolder;
import com.braririx.ui.support.SimpleListAdapter;
import com.braririx.ui.views.CachedImageView;
import com.braririx.ui.views.FontButton;
import com.braririx.ui.views.FontEditView;
import com.braririx.ui.views.FontTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Hosts the quiz flow. It listens to its own slide animations, which drive the change from one
 * question to the next, and to clicks on the send, attach and like controls of the
 * written-expression screen. The protected hooks setTitlePage, setStep and showResults do nothing
 * here beyond what is shown, so any per-screen title, timeline or result display has to come from
 * an override.
 */
public class QuizzActivity extends BaseActivity<Quiz> implements AnimationListener, OnClickListener {
	/**
	 * intro is visible until the first animeForm call hides it and shows content; formulaire is
	 * the container that is emptied and rebuilt for every question.
	 */
	protected ConstraintLayout intro,formulaire,content ;
	/**
	 * Set by showWrittingExpression so that a later postResults response shows the results instead
	 * of opening the expression screen a second time; showQuizz clears it for a new quiz.
	 */
	boolean expressionAlreadyDone = false;
	/**
	 * Thumbnail picked in onActivityResult; while it is non-null, a successful postComment uploads
	 * it before posting results.
	 */
	Bitmap attachImage;

	protected RelativeLayout loader ;

	/**
	 * Timeline widgets bound in bindUI; setup() recolours one icon/label pair and progress()
	 * resizes one trait view.
	 */
	protected SimpleDraweeView ctIvOral, ctIvVoca, ctIvGram, ctIvCompletion  ;
	protected ImageView ivOral, ivGram, ivCompletion  ;
	protected ImageView ivVoca;
	protected FontTextView tvOral, tvVoca, tvGram, tvCompletion;
	protected View t1, t2, t3, t4, t5, t6 ;
	protected NestedScrollView sv;

    protected FontTextView score, nb ;

	private EditText edtCommentInput;

	private ConstraintLayout layoutExpression;

	private ImageButton btnSend;

	LinearLayout layoutLike;

	public final static int Q_QUESTION_LAST_10 = 2;
	public final static int Q_QUESTION_RANDOM = 1;

	/**
	 * Question variant codes matched against question.getVariant(); createQuestion builds any
	 * value other than FILL, CHOICE or MATCH as a listening question.
	 */
	public final static int Q_VARIANT_FILL 		= 1000;
	public final static int Q_VARIANT_MATCH 	= 1001;
	public final static int Q_VARIANT_CHOICE 	= 1002;
	public final static int Q_VARIANT_LISTENING = 1003;


	/**
	 * Source type codes; in this class only Q_NEWS is tested, in updateUI, to count questions per
	 * step instead of per quiz.
	 */
	public final static int Q_NEWS = 1234;
	public final static int Q_VOCABULARY = 1235;
	public final static int Q_GRAMMAR = 1236;
	public final static int Q_MYVOCABULARY = 1237;


	/**
	 * Set once a listening question is solved; playAudio, clickAnswerListening and
	 * clickAnswerMatchPick return early while it is true, and updateUI clears it.
	 */
	protected boolean finished = false;
	/**
	 * Pixel margins computed in bindUI: margeTrait1 sits above a title that starts the question,
	 * margeTrait2 between stacked blocks.
	 */
	private int margeTrait1, margeTrait2;
	private DisplayImageOptions options;

	/**
	 * Built from the intent extras in onCreate, then replaced by the server copy in showQuizz.
	 */
	protected Quizz quizz;
	QuizzQuestion quizzQuestion ;
	/**
	 * Set by the postResults response and read right after by checkVariantFill to know whether a
	 * typed answer was right.
	 */
	QuizzResult quizzResult ;
	private int source ;
	private ImageButton btnAttach;

	/**
	 * lockWs is cleared by every network callback here; lockForm is raised by setNextDisplay so
	 * that choice taps are ignored once a question is validated.
	 */
	protected boolean lockWs = false;
	protected boolean lockForm = false;
	/**
	 * Multiplier in the answer container id questionId * MULTI + answerId * 10; for question 3 and
	 * answer 2 this gives 300 + 20 = 320, which set() recomputes to find the view.
	 */
	static int MULTI = 100;
	
	  private HashMap<String, Object> dicRes, dicMatch;


	/**
	 * Attached only to the edit field of a fill question in createFill and detached in updateUI,
	 * so it always drives the btAction of the question being shown.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		// enables the action button only when the text is not blank
		public void onTextChanged(CharSequence c, int start, int before, int count) {
			int numCar = c.length() ;
			String str = c.toString() ;
			// Blank means empty, a lone newline, or whitespace only; for example "   " keeps the
			// button disabled, while " a " enables it.
			boolean okDisable = (numCar == 0 || str.equalsIgnoreCase("\n") || c.toString().trim().isEmpty());
			if (!okDisable) {
				btAction.setEnabled(true) ;
				btAction.setBackground(getResources().getDrawable(R.drawable.bt_ta_next_state));
			} else {
				btAction.setEnabled(false) ;
				btAction.setBackground(getResources().getDrawable(R.drawable.bt_blur_state));
				
			}
			
		}

		public void beforeTextChanged(CharSequence c, int start, int count, int after) {
		}

		// this is done when the text was modified.
		public void afterTextChanged(Editable c) {
			// Clears a field whose whole content is one newline, so pressing Enter in an empty
			// field leaves nothing behind.
			if (c.toString().equalsIgnoreCase("\n")) c.clear();
		}
	};



	/**
	 * Non-null only while a fill question is shown; actionNext, checkVariantFill and
	 * onAnimationEnd read the typed answer or request focus through it.
	 */
	private FontEditView currentEv  ;

	/**
	 * Recreated by every createQuestion call, so handlers always act on the button of the current
	 * question.
	 */
	private Button btAction ;
	private WebServiceRequestType requestType;

	/**
	 * Request code for the image picker started in startPickerIntent and matched in
	 * onActivityResult.
	 */
	private static final int RESULT_LOAD_IMAGE = 221;

    /**
     * Id of the choice currently highlighted, or -1 when none; it is cast to int when passed to
     * set().
     */
    protected long previousChoice;
	/**
	 * The question last built by createQuestion; the matching and listening handlers read it
	 * instead of taking the question as a parameter.
	 */
	protected QuizzQuestion currentQuestion;
    @Override
    public void updateTranslations(TextService textService) {
		super.updateTranslations(textService) ;
    }

    /**
     * Position of the current question within its step; updateUI resets it to 0 whenever the step
     * string changes.
     */
    private int idxQuestionForStep;
	/**
	 * Like counter of the comment row tapped last; updateLikes writes the server total into it.
	 */
	private TextView tLikeCount;

	/**
	 * Number of questions already built; while a question is shown this is one past its index, so
	 * equality with getNbQuestions() means the last question has been reached.
	 */
	protected int currentIdxQuestion;
	protected MediaPlayer mediaPlayer;
    /**
     * Switches onBackPressed from the exit confirmation to finishWithSuccess; only showResults
     * sets it.
     */
    private boolean inResult = false;
	/**
	 * Left-hand matching cell currently picked, or null; clickMatchRight refuses to match without
	 * it.
	 */
	private View selectedAnswer;
	/**
	 * The pair under test in a matching question, passed to checkMatch and checkMatchBool and
	 * cleared by updateUI.
	 */
	private QuizzAnswer matchLeft;
	private QuizzAnswer matchRight;
    /**
     * Feedback icon over the matching table; it stays null until a matching question is built, and
     * animeSuccess and animeFail do nothing while it is null.
     */
    private ImageView matchQuestionIv;
	/**
	 * Compared with Q_NEWS in updateUI and passed to the Quizz constructor in onCreate, with
	 * whatever value it holds at that moment.
	 */
	protected int typesource;
	private boolean isAddLike = false;
	/**
	 * Comment whose like area was tapped last, recorded before postLike is sent.
	 */
	private QuizzMessage selectedComment = null;



	@Override
	public void onBackPressed() {
		// Outside the results screen, leaving needs confirmation: "no" only closes the dialog,
		// "yes" runs the default back action, which sets no RESULT_OK here.
		if (!inResult) {
			final PopUpDialog dial = new PopUpDialog(this);
			TranslateText text = new TranslateText("interface.alerte2", R.string.KEY_QUIZZ_SURE_EXIT);
			dial.setMessage(text.getMessage(this));
			dial.setImageAndColor(Utils.getImageAndColor(text, this));
			dial.setHandlersNoYes(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dial.dismiss();
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					dial.dismiss();
					// The outer super call is needed inside the anonymous listener; calling this
					// class's onBackPressed would just open the dialog again.
					QuizzActivity.super.onBackPressed();
				}
			});
			dial.show();
		} else {
			// On the results screen, back closes the activity with RESULT_OK instead of asking.
			finishWithSuccess();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.inResult = false ;
		// Every extra defaults to 0 when absent; without extras quizz stays null until showQuizz
		// stores a loaded one.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			int srcid = extras.getInt("sourceid", 0);
			int pageid = extras.getInt("pageid", 0);
			int choix = extras.getInt("choixquest", 0);
			int nb = extras.getInt("nbquest", 0);
			quizz = new Quizz(typesource, srcid, pageid, choix,nb);
		}
		
		// Image loader options used for comment avatars: cached in memory and on disk, with EXIF
		// orientation applied.
		this.options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		// bindUI must run first because it looks up the views and animations the other steps and
		// later callbacks use.
		bindUI();
		setupLoader() ;
		setTitlePage();
	}

	protected void finishWithSuccess() {
		// Reports success to the caller before closing.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void finish() {
		// Stops and frees any question audio so it does not keep playing after the screen closes;
		// nulling the field keeps later null checks from touching a released player.
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.finish();
	}

	protected void setTitlePage(Quizz _quiz) {}


	protected void setTitlePage() {}


	public void bindUI() {
		 // Both slide animations report to this activity; onAnimationEnd tells them apart by
		 // identity to decide between rebuilding the form and focusing the answer field.
		 animOutLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_left);
		 animInRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
		 animOutLeft.setAnimationListener(this);		
		 animInRight.setAnimationListener(this);
		 // The sdp dimensions are converted to pixels once here because the layout params built
		 // later take raw pixels.
		 margeTrait1 = Utils.dimPx(this,R.dimen._20sdp);
		 margeTrait2 = Utils.dimPx(this,R.dimen._15sdp);
			 
		 
		 intro  = (ConstraintLayout) findViewById(R.id.introduction);
 		 ctIvVoca = (SimpleDraweeView) findViewById(R.id.ctIvVoca);
 		 ivVoca = (ImageView) findViewById(R.id.ivVoca);
 		 tvVoca = (FontTextView) findViewById(R.id.lbl_vocabulary);
 		 t1 = findViewById(R.id.t1);
		 t2 = findViewById(R.id.t2);
		 
		 
	 	 ctIvGram = (SimpleDraweeView) findViewById(R.id.ctIvGram);
		 ivGram = (ImageView) findViewById(R.id.ivGram);
		 tvGram = (FontTextView) findViewById(R.id.lbl_grammar);
		 t3 = findViewById(R.id.t3);
		 t4 = findViewById(R.id.t4);
		 
		 ctIvOral = (SimpleDraweeView) findViewById(R.id.ctIvOral);
	 	 ivOral = (ImageView) findViewById(R.id.ivOral);
	 	 tvOral = (FontTextView) findViewById(R.id.lbl_oral);
	 	 t5 = findViewById(R.id.t5);
		 t6 = findViewById(R.id.t6);
		 
		 ctIvCompletion = (SimpleDraweeView) findViewById(R.id.ctIvCompletion);
	 	 ivCompletion = (ImageView) findViewById(R.id.ivCompletion);
	 	 tvCompletion = (FontTextView) findViewById(R.id.lbl_completion);
	 	 
	 	 
	 	 formulaire  = (ConstraintLayout) findViewById(R.id.formulaire);
	 	 content  = (ConstraintLayout) findViewById(R.id.content);
	 	 sv = (NestedScrollView) findViewById(R.id.sv);
	     
	 	 this.nb  = (FontTextView) findViewById(R.id.lbl_nb);

		// Starts the timeline on the "init" step with position 0 of 1 before any quiz is loaded.
		setStep("init", 0, 1) ;
	 	 
	 	 

	}






	protected void setup(SimpleDraweeView ctIv, ImageView iv, FontTextView tv, boolean choix) {
		// A selected timeline entry gets a white icon tint and the selected text colour; an
		// unselected one gets the disabled colours.
		int color = iv.getContext().getResources().getColor(choix ? R.color.white : R.color.timeline_image_disabled);
		iv.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

		tv.setTextColor(Utils.c(this, (choix ? R.color.timeline_text_select : R.color.timeline_text)));
		// The placeholder background is only set for a selected entry and is never cleared here
		// for an unselected one.
		if (choix) {
			GenericDraweeHierarchy hierarchy = ctIv.getHierarchy();
			if (hierarchy != null) {
				hierarchy.setPlaceholderImage(Utils.d(this, R.drawable.ta_bg_iv1), ScalingUtils.ScaleType.FIT_XY);
			}
		}

	}



	/**
	 * Sets the trait width to total * numQ / nbMax, rounded, but never below 1 pixel. For total
	 * 200, numQ 3 and nbMax 10, this gives 200 * 0.3 = 60 px, coloured. numQ 0 gives 1 px, which
	 * is left uncoloured.
	 */
	protected void progress(View vw, int numQ, int total, int nbMax) {
		ConstraintLayout.LayoutParams params = (LayoutParams) vw.getLayoutParams();
		float nb = Float.parseFloat(numQ + "");
		float coeffProgress = nb / Float.parseFloat(nbMax + "");
		float width = total * coeffProgress;
		width = Math.max(width, 1);
		if (width > 1) vw.setBackgroundColor(Utils.c(this, R.color.timeline_trait_1));
		params.width = Math.round(width);


		params.validate();
		vw.setLayoutParams(params);
	}




	Animation animOutLeft, animInRight ;

	private void animeForm() {
		// Only the first call finds content hidden; it swaps the intro out for the question area.
		if (content != null && content.getVisibility() != View.VISIBLE) {
			if (intro != null) intro.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
		}
		// The slide-out is what triggers the next question: its end runs updateUI in
		// onAnimationEnd.
		formulaire.startAnimation(animOutLeft) ;
	}



	protected void showQuizz(Quizz quizz) {
		this.quizz = quizz ;
		// Dropping the old edit field keeps updateUI from detaching the watcher from a view of a
		// previous quiz.
		currentEv = null;
		animeForm() ;
		currentIdxQuestion = 0;
		// The shared answer counter in Utils restarts with each quiz and is raised once per
		// question built in updateUI.
		Utils.quizAnswersCounter = 0;
		expressionAlreadyDone = false;
		setTitlePage(quizz);

	}

	
	private void updateUI() {
		// Per-question state is reset before the form is emptied, so leftovers from the last
		// question cannot leak into the handlers of the next one.
		previousChoice = -1;
		finished = false;
		lockForm = false;
		matchRight = null;
		matchLeft = null;
		// Detaching the watcher stops the old field from toggling the new question's action
		// button.
		if (currentEv != null) currentEv.removeTextChangedListener(textWatcher);
		currentEv = null;
		formulaire.removeAllViews();
		// Past the last question: show the written-expression screen if the quiz has one,
		// otherwise send the answers.
		if (currentIdxQuestion == quizz.getNbQuestions()) {
			if (quizz.getExpression() != null) showWrittingExpression();
			else postResults() ;
		} else {
			QuizzQuestion question = quizz.getQuestions().get(currentIdxQuestion) ;
			// For news quizzes the step bar counts only the questions of the current step; for
			// example, the third question of a 4-question step calls setStep(step, 2, 4).
			int nbStep = typesource == Q_NEWS ? quizz.nbQuestionForStep(question.getStep()) : quizz.getNbQuestions() ;
			if (!this.prevStep.equalsIgnoreCase(question.getStep())) {
				this.idxQuestionForStep = 0 ;
				this.prevStep = question.getStep();
			}
			setStep(question.getStep(), this.idxQuestionForStep, nbStep) ;
			this.idxQuestionForStep++;
			// The index moves past this question before it is built, which is why postResults
			// compares currentIdxQuestion with the count to detect the last question.
			currentIdxQuestion++;
			Utils.quizAnswersCounter++;
			formulaire.addView(createQuestion(question));
		}
	}
	protected void setStep(String step, int stepCurrent, int stepNb) {

	}

	private String prevStep = "" ;
	protected ConstraintLayout createQuestion(final QuizzQuestion question) {
		// Root id of the question layout, for example 99000 + 5 * 1000 = 104000 for question 5;
		// every child below is constrained to this id.
		int newId = 99000 + question.getId() * 1000;
		ConstraintLayout layout = null;
		// init de la question
		this.currentQuestion = question ;
		layout = new ConstraintLayout(this);
		layout.setId(newId) ;
		ConstraintLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		// Holds the id of the lowest block placed so far so each new block can be chained under
		// it; -1 means nothing is placed yet.
		int viewId_next = -1 ;

		// creation du bloc sound si il existe
		if (!question.getUrlSound().isEmpty()) {
			// Only one player lives at a time; the previous question's player is released before a
			// new one is made.
			if (mediaPlayer != null) mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			LinearLayout contentTop = new LinearLayout(this);
			contentTop.setId(7) ;
			contentTop.setGravity(Gravity.CENTER);
			contentTop.setBackground(Utils.d(this, R.drawable.corner_match));
			GradientDrawable shape =  (GradientDrawable) contentTop.getBackground();
			shape.setColor(Utils.c(this, R.color.ta_bt_sound_not_loaded));
			int size = Utils.dimPx(this, R.dimen._40sdp) ;
			// Width is fixed and height 0 lets the 76:60 ratio set it; for example, 76 px wide
			// gives 60 px high.
			LayoutParams paramsContent = new LayoutParams(size, 0);


			paramsContent.leftToLeft = newId ;
			paramsContent.rightToRight = newId ;
			// -1 leaves the top unconstrained, so the sound box sits at the top of the question.
			paramsContent.topToBottom = -1 ;
			paramsContent.setMargins(0, margeTrait2, 0, 0);
			paramsContent.horizontalBias=0.5f ;
			paramsContent.dimensionRatio="76:60" ;



			paramsContent.validate() ;
			contentTop.setLayoutParams(paramsContent);
			layout.addView(contentTop);
			
			
			Button buttonSound = new FontButton(this);
			buttonSound.setId(6) ;
			LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(size / 2, size / 2);
			paramsButton.gravity = Gravity.CENTER;
			buttonSound.setBackground(Utils.d(this, R.drawable.ta_available));
			buttonSound.setLayoutParams(paramsButton);
			// The first tap starts loading and playing; removing the listener afterwards allows
			// only one play from this button.
			buttonSound.setOnClickListener(v -> {
				playAudio(question.getUrlSound(), buttonSound);
				buttonSound.setOnClickListener(null);
			});
			contentTop.addView(buttonSound);

			viewId_next = contentTop.getId() ;
			
			
		}
		
		if (question.getUrlImage() != null && !question.getUrlImage().isEmpty()) {
			SimpleDraweeView dv = new SimpleDraweeView(this) ;
			
			// Both sizes 0 let the constraints decide: the width is 80.6 percent of the parent and
			// the height follows the 265:167 ratio.
			ConstraintLayout.LayoutParams paramsImage = new LayoutParams(0, 0);
			
			Uri uri = Uri.parse(question.getUrlImage()) ;
			if (uri != null) {
				//on vide le cache pour forcer l'update
				Fresco.getImagePipeline().evictFromMemoryCache(uri);
				Fresco.getImagePipelineFactory().getMainFileCache().remove(new SimpleCacheKey(uri.toString()));
				Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(new SimpleCacheKey(uri.toString()));
                dv.setImageURI(uri);
			}
			paramsImage.leftToLeft = newId ;
			paramsImage.rightToRight = newId ;
			// Under the sound box when there is one, otherwise at the top of the question.
			if (viewId_next == -1) paramsImage.topToTop = newId ;
			else paramsImage.topToBottom = viewId_next ;
			paramsImage.verticalBias = 0.0f ;
			paramsImage.horizontalBias=0.5f ;
			  
			paramsImage.dimensionRatio="265:167" ;
			paramsImage.matchConstraintPercentWidth = 0.806f;
			
			paramsImage.setMargins(0, 0, 0, 0);
			
			paramsImage.validate();
			dv.setLayoutParams(paramsImage);
			layout.addView(dv);
			// The fixed id lets the title below chain to the image.
			dv.setId(1212) ;
			viewId_next = dv.getId();
			
		}
    
		// et on ajout la question
		FontTextView title = new FontTextView(this);
		title.setTextColor(Utils.c(this, R.color.fdacommunitycolor));
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pageIntro));
		title.setGravity(Gravity.CENTER);
		title.setLineSpacing(0,0.98f);
		// Title id is the question id times one million, for example 5,000,000 for question 5,
		// which keeps it apart from the other id ranges used here.
		title.setId(question.getId()*1000000);
		ConstraintLayout.LayoutParams paramsTitle = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		title.setText(question.getQuestion());
		
		paramsTitle.leftToLeft = newId ;
		paramsTitle.rightToRight = newId ;
		// A title that opens the question gets the larger top margin; one under media gets the
		// smaller one.
		if (viewId_next == -1) {			
			paramsTitle.topToTop = newId ;
			paramsTitle.setMargins(0, margeTrait1, 0, 0);
		} else {
			paramsTitle.topToBottom = viewId_next ;
			paramsTitle.setMargins(0, margeTrait2, 0, 0);
		}
		
		
		paramsTitle.validate();
		title.setLayoutParams(paramsTitle);
		layout.addView(title);

		viewId_next = title.getId(); 
		
		switch (question.getVariant()) {
		case Q_VARIANT_FILL:
			// The fill view is chained under the title with a bottom margin that leaves room
			// before the action button.
			View fill = createFill(question, layout);
			if (fill != null) {
			  ConstraintLayout.LayoutParams paramsFrag = new LayoutParams(0, LayoutParams.WRAP_CONTENT);	 
			  int margeBottom = Utils.dimPx(this, R.dimen._10sdp) ;
			  paramsFrag.setMargins(0, margeTrait2, 0, margeBottom);
			  paramsFrag.leftToLeft = newId ;
			  paramsFrag.rightToRight = newId ;
			  paramsFrag.topToBottom = viewId_next;
			  paramsFrag.validate();
			  fill.setLayoutParams(paramsFrag);
			  layout.addView(fill);
			  viewId_next = fill.getId();
			 }
			break;
		case Q_VARIANT_CHOICE:
			QuizzAnswer answer;
			// Options are stacked in order, each under the one before; the first gets margeTrait2
			// above it and the rest get 10sdp.
			for (int yy = 0; yy < question.getOptions().size(); yy++) {
				answer = question.getOptions().get(yy);
				View createChoice = createChoice(question, answer, yy, layout);
				if (createChoice != null) {
					ConstraintLayout.LayoutParams paramsFrag = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
				    int margeBottom = Utils.dimPx(this, R.dimen._10sdp) ;
					paramsFrag.setMargins(0, yy == 0 ? margeTrait2 : margeBottom, 0, margeBottom);
					paramsFrag.leftToLeft = newId ;
					paramsFrag.rightToRight = newId ;
					paramsFrag.topToBottom = viewId_next;
					// A minimum height keeps short answers large enough to tap.
					createChoice.setMinimumHeight(Utils.dimPx(this, R.dimen._35sdp));
					paramsFrag.validate();
					createChoice.setLayoutParams(paramsFrag);
					layout.addView(createChoice);
					viewId_next = createChoice.getId();
				}
			}
			break;
		case Q_VARIANT_MATCH:
			selectedAnswer = null;
			// A 1 px wide divider whose height 0 stretches between the top and bottom of the
			// matching table, centring it between the two columns.
			View v = new View(this);
			v.setId(-24);
			v.setBackgroundDrawable(Utils.d(this, R.drawable.divider));
			ConstraintLayout.LayoutParams paramsImage = new LayoutParams(1, 0);
			
			paramsImage.leftToLeft = newId;
			paramsImage.rightToRight = newId;
			paramsImage.verticalBias = 0.5f;
			paramsImage.topToBottom = viewId_next ;
			// createMatching adds the table itself and returns its id; the divider and feedback
			// icon are added afterwards, so they draw above it.
			int matchingId = createMatching(question, layout, viewId_next);
			paramsImage.topToTop = matchingId;
			paramsImage.bottomToBottom = matchingId;
			paramsImage.validate();
			v.setLayoutParams(paramsImage);
			layout.addView(v);
            // Feedback icon hidden until a right-hand tap; animeSuccess and animeFail reveal it
            // centred over the table.
            matchQuestionIv = new ImageView(this);
            matchQuestionIv.setImageDrawable(Utils.d(this, R.drawable.ta_yes));
            matchQuestionIv.setVisibility(View.GONE);
			int size = Utils.dimPx(this, R.dimen._60sdp);
			ConstraintLayout.LayoutParams paramsMatchQuestion = new LayoutParams(size, size);

			paramsMatchQuestion.leftToLeft = newId;
			paramsMatchQuestion.rightToRight = newId;
			paramsMatchQuestion.verticalBias = 0.5f;
			paramsMatchQuestion.horizontalBias = 0.5f;
			paramsMatchQuestion.topToBottom = viewId_next ;
			paramsMatchQuestion.topToTop = matchingId ;
			paramsMatchQuestion.bottomToBottom = matchingId ;
			paramsMatchQuestion.validate();
			matchQuestionIv.setLayoutParams(paramsMatchQuestion);
            layout.addView(matchQuestionIv);
			viewId_next = matchingId;

		break ;
		default:
			// Any other variant is built as listening circles, and the id of the last circle
			// becomes the anchor for the button.
			viewId_next = createListening(question, layout, viewId_next) ;
			break ;
		}

		// Starts disabled with the blurred background; it is enabled by the text watcher, by a
		// choice tap, or by setNextDisplay.
		btAction = new FontButton(this) ;
		btAction.setAllCaps(false) ;
		btAction.setMinHeight(Utils.dimPx(this, R.dimen._23sdp));
		btAction.setPadding(0,0,0,0);
		btAction.setBackground(Utils.d(this, R.drawable.bt_ta_next_state));
		btAction.setTextColor(Utils.c(this, R.color.white));
		btAction.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._12sdp));
		btAction.setGravity(Gravity.CENTER);
		btAction.setEnabled(false);
		// The first click validates the answer; setNextDisplay later replaces this listener with
		// the Next action.
		btAction.setOnClickListener(view -> actionNext(question));

		btAction.setText(Utils.firstUCase(Support.getText(this, "interface.validate", R.string.KEY_VALIDATE)));

		btAction.setBackground(getResources().getDrawable(R.drawable.bt_blur_state));
		ConstraintLayout.LayoutParams paramsAction = new LayoutParams(0, Utils.dimPx(this, R.dimen._23sdp)) ;
		paramsAction.matchConstraintPercentWidth = 0.5f ;
		paramsAction.horizontalBias=0.5f ;
		paramsAction.leftToLeft = newId ;
		paramsAction.rightToRight = newId ;
		paramsAction.topToBottom = viewId_next ;
		// Constraining the bottom to the root closes the vertical chain, so the layout's height
		// wraps all blocks.
		paramsAction.bottomToBottom = newId ;
		// A raw 50 pixel gap that is not scaled by screen density, unlike the other margins.
		paramsAction.topMargin = 50 ;
		paramsAction.validate();
		btAction.setLayoutParams(paramsAction);
		layout.addView(btAction);
		return layout;
	}

	private void actionNext(QuizzQuestion question) {
		// Disabled at once so a double tap cannot validate twice.
		btAction.setEnabled(false);
		// A finished matching or listening question already showed its feedback while it was
		// played, so it only needs the Next button.
		if (checkCurrentMatch()) setNextDisplay();
		else {
			quizzQuestion = question;
			if (this.currentEv != null) {
				try {
					Utils.hide_keyboard_from(this, this.currentEv);
					// Normalises the typed answer; for example " Paris\n" becomes "paris".
					final String userResponse = this.currentEv.getText().toString().trim().replace("\n", "").toLowerCase();
					// A clone of the first answer carries the user's text, so the question's own
					// answer list is left unchanged.
					QuizzAnswer a = (QuizzAnswer) currentQuestion.getAnswers().get(0).clone();
					a.setUserValue(userResponse);
                    currentQuestion.setUserAnwer(a);
				} catch (Exception e) {
					Log.e("checkVariantFill", "clone ??");
				}
			}
			switch (question.getVariant()) {
			case Q_VARIANT_FILL:
				// A typed answer is graded by the server; the response shows the correction
				// through checkVariantFill.
				postResults() ;
				break;
			default:
					QuizzAnswer reponseCorrect = question.getReponseCorrect();
					// The correct option is painted with the correct style; if the user picked a
					// different option it is painted as wrong too, and with no pick (-1) only the
					// correct one is shown.
					this.set(3, question, reponseCorrect.getId());
					if (reponseCorrect.getId() != previousChoice && previousChoice != -1) this.set(2, question, (int) previousChoice);
			break;
			}
			setNextDisplay();
		}

	}

	private void setNextDisplay() {
		// Locks the form so choice taps after validation are ignored.
		lockForm = true;
		btAction.setText(Support.getText(this, "interface.ta_next", R.string.KEY_TA_NEXT));
		btAction.setBackground(Utils.d(this, R.drawable.bt_ta_next_state));
		// Each tap disables the button before sliding out, so the next question is built only
		// once.
		btAction.setOnClickListener(v -> {
			btAction.setEnabled(false);
			animeForm();
		});
		btAction.setEnabled(true);
	}

	private boolean checkCurrentMatch() {
		// True when every matching pair is found or the listening question reports itself done.
		return (currentQuestion.matchingFinished() || currentQuestion.checkListening());
	}


	private void set (int option, QuizzQuestion question, int i) {
		// Recomputes the container id used by createFill and createChoice; for question 3 and
		// answer 2 this gives 320.
		int questionId = question.getId() * MULTI + i * 10 ;

		LinearLayout ctAnswer = (LinearLayout) formulaire.findViewById(questionId);

		FontTextView tvAnswer  = (FontTextView) ctAnswer.findViewById(R.id.answer);
		ImageView iv  = (ImageView) ctAnswer.findViewById(R.id.icone);


		// Option 0 restores the default look, 1 marks a selection, 2 marks a wrong answer with the
		// no icon, and any other value marks the correct answer and shows the icon with the image
		// its layout already holds.
		switch (option) {
		case 0:
			ctAnswer.setBackground(Utils.d(this, R.drawable.bt_ta_default));
			tvAnswer.setTextColor(Utils.c(this, R.color.ta_bt_text));
			break;
		case 1:
			ctAnswer.setBackground(Utils.d(this, R.drawable.bt_ta_selected));
			tvAnswer.setTextColor(Utils.c(this, R.color.white));
			break ;
		case 2 :
			ctAnswer.setBackground(Utils.d(this, R.drawable.bt_ta_notcorrect));
			tvAnswer.setTextColor(Utils.c(this, R.color.white));
			iv.setImageDrawable(Utils.d(this, R.drawable.ta_no));
			iv.setVisibility(View.VISIBLE);
			break ;
		default:
			ctAnswer.setBackground(Utils.d(this, R.drawable.bt_ta_correct));
			tvAnswer.setTextColor(Utils.c(this, R.color.white));
            iv.setVisibility(View.VISIBLE);
			break ;
		}
		
	}




	protected void showResults(QuizzResult result) {
		// In this class this only flips back navigation to finishWithSuccess.
		inResult = true;
	}


	private View createFill(QuizzQuestion question, ConstraintLayout layout) {
		LayoutInflater vi = LayoutInflater.from(this);
		LinearLayout qLayout = (LinearLayout) vi.inflate(R.layout.view_variant_fill, layout, false);
		// Only the first answer of a fill question is used; its value is the expected text.
		final QuizzAnswer answer = question.getAnswers().get(0) ;
		// Same id scheme as the choice containers, so set() could address this view too.
		qLayout.setId(question.getId() * MULTI + answer.getId() * 10);
		int heightMini = Utils.dimPx(this, R.dimen._35sdp) ;

		// Stored so actionNext and checkVariantFill can read the typed text and onAnimationEnd can
		// focus it.
		currentEv = (FontEditView) qLayout.findViewById(R.id.answer);
		if (currentEv != null) {
			currentEv.setMinimumHeight(heightMini);
			currentEv.setHint(Support.getText(this, "interface.quizz_type_answer", R.string.KEY_QUIZZ_TYPE_ANSWER));
			currentEv.addTextChangedListener(textWatcher);
		}

		FontTextView correction = (FontTextView) qLayout.findViewById(R.id.correction);
		if (correction != null) {
			correction.setMinimumHeight(heightMini) ;
			// The correction is filled in now but is only revealed by checkVariantFill after the
			// server replies.
			correction.setText(answer.getValue());
		}
		FontTextView yours = (FontTextView) qLayout.findViewById(R.id.yours);
		if (yours != null) {
			yours.setMinimumHeight(heightMini) ;
		}

		LinearLayout ctClue = (LinearLayout) qLayout.findViewById(R.id.ctClue);
		FontTextView clue = (FontTextView) qLayout.findViewById(R.id.clue);
		if (clue != null) {
			// An empty clue hides the whole clue row; otherwise the label and clue are shown
			// together.
			if (!question.getClue().equalsIgnoreCase("")) {
				String ind = question.getClue();
				String clueTxt = Support.getText(this, "interface.quizz_clue", R.string.KEY_QUIZZ_CLUE);
				String message = clueTxt + " " + ind;
		        SpannableString ss = new SpannableString(message);
		        ForegroundColorSpan fcs = new ForegroundColorSpan(Utils.c(this, R.color.MID_GREY));
		        // The span starts after the label and its space, so only the clue turns grey; with
		        // a 5-character label it covers characters 6 to the end.
		        ss.setSpan(fcs, clueTxt.length() + 1, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				clue.setText(ss);
			}
			else ctClue.setVisibility(View.GONE);
		}
		return qLayout;
	}



	private View createChoice(final QuizzQuestion question, final QuizzAnswer answer, int numAnswer, ConstraintLayout layout) {
		LayoutInflater vi = LayoutInflater.from(this);
		LinearLayout qLayout = (LinearLayout) vi.inflate(R.layout.view_variant_choice, layout, false);
		qLayout.setId(question.getId() * MULTI + answer.getId() * 10);

		FontTextView answerTxt = (FontTextView) qLayout.findViewById(R.id.answer);
		if (answerTxt != null) 	answerTxt.setText(answer.getValue());

		// Each container passes its own answer, so a tap always refers to the option that was
		// touched.
		qLayout.setOnClickListener(view -> clickAnswerChoice(qLayout, question, answer));
		return qLayout;
	}



	private void clickAnswerChoice(LinearLayout ctEnter, QuizzQuestion question, QuizzAnswer answer) {
		// Ignored once the question has been validated.
		if(lockForm) return;
		try {
			if (ctEnter != null && question != null) {
				int idQuestion ;
				// The previously highlighted option goes back to its default look before the new
				// one is selected.
				if (previousChoice != -1) set (0, question, (int) previousChoice);
				previousChoice = idQuestion = answer.getId();
				set (1, question, idQuestion);
			}
			if (btAction != null) {
				btAction.setEnabled(true);
				btAction.setBackground(getResources().getDrawable(R.drawable.bt_ta_next_state));
			}
			// Stores a clone of the picked answer as the user's answer; each new tap overwrites
			// the previous one.
			saveResFor(question, answer);
		} catch (Exception e) {
			Log.e("DEBUG", "exception :" + e.getMessage()) ;
		}
		
		
	}

    private void saveResFor(QuizzQuestion question, QuizzAnswer answer) {
		if (question == null) return;

		try {
			// The clone keeps the question's option objects unchanged; if cloning fails the user
			// answer is not updated.
			question.setUserAnwer((QuizzAnswer) answer.clone());
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		int questionId = question.getId();
		int variant = question.getVariant() ;

		switch (variant) {
		case Q_VARIANT_FILL :

			break ;
		case Q_VARIANT_CHOICE :

			break ;
		case Q_VARIANT_MATCH :
			
			// Matching uses the matchLeft and matchRight fields, not the answer parameter.
			currentQuestion.checkMatch(matchLeft, matchRight);
			
			break ;
		case Q_VARIANT_LISTENING :
			// Listening questions count correct picks and other attempts; once checkListening
			// passes, audio pauses, further taps are blocked and validation runs without a button
			// press.
			if (answer.isCorrect()) {
				question.increaseNbOk();
			} else question.increaseNbAttempt();
			if (question.checkListening()) {
				finished = true;
				if (mediaPlayer != null) mediaPlayer.pause();
				actionNext(question);
			}
			break ;
		}
	}

	private String replaceCar(int i, String str, String source) {
		// Turns the character code into a one-character string; the replacement is done only when
		// that character occurs in the source.
		String rep = "" + (char) i;
		if (source != null && source.indexOf(i) >= 0)
			source = source.replaceAll(rep, str);
		return source;
	}

	/**
	 * Normalises an answer: at most 100 characters, runs of , . : ; become one space, several
	 * apostrophe-like characters become a plain apostrophe, spaces collapse, then trim and
	 * lowercase. For example "Hello,, world." becomes "hello world".
	 */
	private String formatAnswer(String source) {
		if (source != null) {
			String[] tPonctuation = { "\\,", "\\.", "\\:", "\\;" };

			if (source.length() > 100)
				source = source.substring(0, 100);

			for (String pon : tPonctuation) {
				source = source.replaceAll(pon + "+", " ");
			}
			if (source.indexOf('´') >= 0)
				source = source.replaceAll("´", "'");
			source = replaceCar(8216, "'", source);
			source = replaceCar(8217, "'", source);
			source = replaceCar(8242, "'", source);
			source = replaceCar(146, "'", source);
			source = replaceCar(31, "'", source);
			source = replaceCar('\'', "'", source);
			source = replaceCar('´', "'", source);
			// Punctuation swaps can leave double spaces, so runs of spaces are collapsed last,
			// before trimming.
			source = source.replaceAll("( )+", " ");
			source = source.trim().toLowerCase();
		}
		return source;
	}

	/**
	 * Shows the outcome of a fill question: the input is hidden, the expected answer is always
	 * shown, and the user's own text appears in the wrong-answer block only when the server marked
	 * it incorrect.
	 */
	private void checkVariantFill() {
		if (currentEv != null) {
			try {
				Utils.hide_keyboard_from(this, this.currentEv);
				final String userResponse = this.currentEv.getText().toString().trim().replace("\n", "").toLowerCase();
				currentEv.setVisibility(View.GONE);
				// quizzResult must already hold the response of the postResults call that
				// triggered this.
				boolean correctFill = quizzResult.isCorrectFill(); 
				
				LinearLayout ctWrong = (LinearLayout) this.formulaire.findViewById(R.id.wrong);
				FontTextView tvResp = (FontTextView) this.formulaire.findViewById(R.id.yours);
								
				LinearLayout ctCorrect = (LinearLayout) this.formulaire.findViewById(R.id.correct);
				
				if (!correctFill) tvResp.setText(currentEv.getText().toString().replace("\n", ""));
				ctCorrect.setVisibility(View.VISIBLE);
				ctWrong.setVisibility(!correctFill ?  View.VISIBLE : View.GONE);
				
			} catch (Exception e) {
				Log.e("checkVariantFill", "clone ??");
			}
		}
	}

	private int createMatching(final QuizzQuestion question, ConstraintLayout layout, int viewId_next) {
		
		// Fixed id 666 so createQuestion can anchor the divider, the feedback icon and the action
		// button to the table.
		TableLayout table = new TableLayout(this) ;
		table.setId(666) ;
		table.setShowDividers(TableLayout.SHOW_DIVIDER_MIDDLE);
		table.setMeasureWithLargestChildEnabled(true);
		
		LayoutParams paramsTableLayout = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsTableLayout.leftToLeft = layout.getId();
		paramsTableLayout.rightToRight = layout.getId();
		paramsTableLayout.topToBottom = viewId_next;
		paramsTableLayout.topMargin = margeTrait2;
		paramsTableLayout.validate();
		table.setLayoutParams(paramsTableLayout);

		layout.addView(table);
		
		int marginLeft = Utils.dimPx(this, R.dimen._7sdp);
		int marginRight = Utils.dimPx(this, R.dimen._10sdp);
		int margin = Utils.percentHeightToPixels(this, 1.0);
		
		// Rows are built only when both columns exist and have the same length; otherwise the
		// table stays empty.
		if (question.getLeftPan() != null &&	question.getRightPan() != null && question.getLeftPan().size() == question.getRightPan().size()) {
			int i = 0;
			for (i = 0; i < question.getLeftPan().size(); i++) {
				final QuizzAnswer answer1 = question.getLeftPan().get(i);
				final QuizzAnswer answer2 = question.getRightPan().get(i); 
				TableRow row = new TableRow(this);
				// Each row takes an equal share of height through weight 1.
				TableLayout.LayoutParams lp= new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 0,1.0f);
				lp.setMargins(0, margin, 0, margin);				
				row.setLayoutParams(lp);
				table.addView(row);
				
				FontTextView answerLeft = new FontTextView(this) ;
				answerLeft.setTextColor(Utils.c(this, R.color.white));
				answerLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._13sdp));
				answerLeft.setGravity(Gravity.CENTER);
				answerLeft.setBackground(Utils.d(this, R.drawable.corner_match));
				// The left cell's id is the answer id; the right frame gets answer2 * 10, its icon
				// + 1 and its text + 2. For answer 4 that is 40, 41 and 42, and animeSuccess looks
				// the text up by frame id + 2.
				answerLeft.setId(answer1.getId());
				answerLeft.setText(answer1.getText());
				answerLeft.setMinimumHeight(Utils.dimPx(this, R.dimen._25sdp));
				// The row index is captured so clickMatchLeft can pick this row's colour.
				final int idx = i ;
				answerLeft.setOnClickListener(view1 -> clickMatchLeft(answer1, answerLeft, idx));


				// corner_match must inflate to a GradientDrawable for this cast; its fill colour
				// is then set per cell.
				GradientDrawable shape=  (GradientDrawable)   answerLeft.getBackground();
				shape.setColor(Utils.c(this, R.color.ta_bt_sound_not_loaded));

				TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
				layoutParams.column = 0;
				layoutParams.span = 1;
				layoutParams.gravity = Gravity.CENTER;
				answerLeft.setLayoutParams(layoutParams);


				ConstraintLayout frLayout = new ConstraintLayout(this) ;
				frLayout.setBackground(Utils.d(this, R.drawable.corner_match));
				frLayout.setId(answer2.getId() * 10);
                frLayout.setOnClickListener(view1 -> clickMatchRight(answer2, frLayout));

				GradientDrawable fr_shape=  (GradientDrawable)   frLayout.getBackground();
				fr_shape.setColor(Utils.c(this, R.color.ta_bt_sound_not_loaded));


				FontTextView answerRight = new FontTextView(this) ;
				answerRight.setTextColor(Utils.c(this, R.color.white));
				answerRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._13sdp));
				answerRight.setGravity(Gravity.CENTER);
				answerRight.setId(frLayout.getId() + 2 );
				answerRight.setText(answer2.getText());
				answerRight.setMinimumHeight(Utils.dimPx(this, R.dimen._25sdp));


				ImageView fr_iv = new ImageView(this);
				fr_iv.setImageDrawable(Utils.d(this, R.drawable.ta_yes));
				fr_iv.setId(frLayout.getId() + 1) ;
				fr_iv.setVisibility(View.GONE);
				int size = Utils.dimPx(this, R.dimen._23sdp) ;
				ConstraintLayout.LayoutParams fr_paramsIv = new LayoutParams(size, 0); 
				// 0 is the parent id in ConstraintLayout, so the icon and text are centred inside
				// the frame.
				fr_paramsIv.leftToLeft = 0;
				fr_paramsIv.rightToRight = 0;
				fr_paramsIv.topToTop = 0;
				fr_paramsIv.bottomToBottom = 0;
				fr_paramsIv.horizontalBias = 0.5f;
				fr_paramsIv.verticalBias = 0.5f;
				fr_paramsIv.dimensionRatio = "1:1";
				fr_paramsIv.validate();
				fr_iv.setLayoutParams(fr_paramsIv);
				
				ConstraintLayout.LayoutParams fr_paramsAnswer = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
				fr_paramsAnswer.leftToLeft = 0;
				fr_paramsAnswer.rightToRight = 0;
				fr_paramsAnswer.topToTop = 0;
				fr_paramsAnswer.bottomToBottom = 0;
				fr_paramsAnswer.validate();
				answerRight.setLayoutParams(fr_paramsAnswer);
				
				frLayout.addView(answerRight);
				frLayout.addView(fr_iv);
				
				layoutParams = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
				layoutParams.span = 1;
				layoutParams.column = 1;
				layoutParams.gravity = Gravity.CENTER;
				layoutParams.setMargins(marginLeft, 0, marginRight, 0);
	            
				// The left cell goes in column 0 and the right frame in column 1, both with weight
				// 1, so the columns share the width equally.
				row.addView(answerLeft);
				row.addView(frLayout, layoutParams);
			}
		}
		

		return table.getId(); 
	}

	private void clickMatchLeft (QuizzAnswer answer, View gLayout, int idx) {
		// Any earlier selection is repainted DARK_BLUE before the new tap is handled.
		if (selectedAnswer != null) {
			GradientDrawable fLeftShape = (GradientDrawable) selectedAnswer.getBackground();
			fLeftShape.setColor(Utils.c(this, R.color.DARK_BLUE));
		}
		// Tapping the selected cell again clears the selection; any other cell becomes the
		// selection with its row colour.
		if (gLayout != selectedAnswer) {
			String[] colors = getResources().getStringArray(R.array.colorsMatch);
			GradientDrawable shape = (GradientDrawable) gLayout.getBackground();
			// The colour is chosen by row index modulo the palette size; with 5 colours, row 6
			// uses colours[1].
			shape.setColor(Color.parseColor(colors[idx % colors.length]));
			selectedAnswer = gLayout;
			matchLeft = answer ;
		} else {
			selectedAnswer = null;
			matchLeft = null ;
		}

	}
	
	private void clickMatchRight (QuizzAnswer answer, View frLayout1) {
		// A right-hand tap needs a left selection first; otherwise the user is told to pick on the
		// left.
		if (selectedAnswer == null){
			showSuccessPopUpMain(new TranslateText("interface.ta_select", R.string.KEY_TA_SELECT_FIRST), null);
		} else {
			matchRight = answer ;
			String[] colors = getResources().getStringArray(R.array.colorsMatch);

			// On a correct pair the right frame takes the colour of the left answer's row, so both
			// sides of a pair share a colour.
			if (currentQuestion.checkMatchBool(matchLeft, matchRight)) {
				animeSuccess(frLayout1, Color.parseColor(colors[getIdxForAnswer() % colors.length]));
				// Both cells of a found pair stop reacting to taps.
				frLayout1.setOnClickListener(null) ;
				frLayout1.setClickable(false);
				frLayout1.setOnTouchListener(new View.OnTouchListener() {
				    @Override
				    public boolean onTouch(View v, MotionEvent event) {
				        return false;
				    }
				});
				selectedAnswer.setOnClickListener(null) ;
				selectedAnswer = null;
				saveResFor(currentQuestion, answer);
				
				// After the last pair, actionNext sees matchingFinished and goes straight to the
				// Next button.
				if(currentQuestion.matchingFinished()) actionNext(currentQuestion);
			} else {
				// A wrong pair is recorded through saveResFor, which checks the current left and
				// right answers, and then shows the no icon.
				saveResFor(currentQuestion, matchRight);
				animeFail(frLayout1);
			}
		}
		
	}

	private int getIdxForAnswer() {
		// Row index of the selected left answer, or 0 when none is selected.
		if (matchLeft != null) return this.currentQuestion.getIdxForLeftAnswer(matchLeft) ;
		return 0 ;
	}

	/**
	 * Lays answers out as circles in two columns and returns the id of the last circle, which
	 * becomes the anchor for the action button.
	 */
	private int createListening(final QuizzQuestion question, ConstraintLayout layout, int viewId_next) {
		int margin = 0 ;
		int height = Utils.percentHeightToPixels(this, 1.0);
		
		FontTextView tvListening = new FontTextView(this);
		LinearLayout ctCorrect = null ;
		View vRect = new View(this);
		
		if (question.getOptions() != null) {
			String[] colors = getResources().getStringArray(R.array.colorsMatch);
			for (int iii = 0; iii < question.getOptions().size(); iii++) {
				final QuizzAnswer answer = question.getOptions().get(iii);
				View vv = new View(this);
				vv.setBackgroundDrawable(Utils.d(this, R.drawable.fake));
				// Circle id is answer id + 20 and its label uses the answer id, so the two never
				// clash for the same answer.
				vv.setId(answer.getId() + 20);
				GradientDrawable gd = (GradientDrawable) vv.getBackground();
				gd.setColor(Color.parseColor(colors[iii % colors.length]));
				// With the 1:1 ratio, a corner radius of 900 px makes any circle up to 1800 px
				// wide fully round.
				setCornerRadius(gd, 900);

				ConstraintLayout.LayoutParams paramsViewVv = new LayoutParams(0, 0);
					
				// Even indexes go against the left edge and odd ones against the right edge, each
				// 45 percent wide.
				margin = iii % 2 ;
				if (margin == 0) paramsViewVv.leftToLeft = layout.getId() ;
				else paramsViewVv.rightToRight = layout.getId() ;
				paramsViewVv.matchConstraintPercentWidth = 0.45f;
				paramsViewVv.topToBottom = viewId_next;
				paramsViewVv.dimensionRatio = "1:1";
				paramsViewVv.topMargin = Utils.dimPx(this, R.dimen._15sdp);
				paramsViewVv.validate();
				vv.setLayoutParams(paramsViewVv);
				layout.addView(vv);

				tvListening = new FontTextView(this);
				tvListening.setTextColor(Utils.c(this, R.color.white));
				tvListening.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._13sdp));
				tvListening.setMinHeight((int) getResources().getDimension(R.dimen.ta_draggable_minHeight));
				tvListening.setGravity(Gravity.CENTER);

				tvListening.setId(answer.getId());
				tvListening.setText(answer.getText());

				ConstraintLayout.LayoutParams paramsTv = new LayoutParams(0, 0);

				paramsTv.leftToLeft = vv.getId();
				paramsTv.rightToRight = vv.getId();
				paramsTv.topToTop = vv.getId();
				paramsTv.bottomToBottom = vv.getId();
				paramsTv.horizontalBias = 0.5f;
				paramsTv.verticalBias = 0.5f;
				paramsTv.matchConstraintPercentWidth = 0.35f;
				paramsTv.dimensionRatio = "1:1";
				paramsTv.validate();
				tvListening.setLayoutParams(paramsTv);
				layout.addView(tvListening);
				// the next row of answers goes below the right-hand one
				if (margin == 1)
					viewId_next = vv.getId();

				// The result overlay sits over the circle and stays hidden until the circle is
				// tapped.
				ctCorrect = new LinearLayout(this);
				ctCorrect.setOrientation(LinearLayout.VERTICAL);
				ctCorrect.setVisibility(View.GONE);

				ConstraintLayout.LayoutParams paramCorrect = new LayoutParams(0, 0);

				paramCorrect.leftToLeft = vv.getId();
				paramCorrect.rightToRight = vv.getId();
				paramCorrect.topToTop = vv.getId();
				paramCorrect.bottomToBottom = vv.getId();
				paramCorrect.horizontalBias = 0.5f;
				paramCorrect.verticalBias = 0.5f;

				ctCorrect.setLayoutParams(paramCorrect);

				layout.addView(ctCorrect);
				ImageView iVive = new ImageView(this);
				// A correct answer shows the star and the correct caption; any other shows the
				// incorrect icon and caption.
				iVive.setImageDrawable(Utils.d(this, answer.isCorrect() ? R.drawable.quizstar : R.drawable.incorrect));
				LinearLayout.LayoutParams paramsIv = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				paramsIv.gravity = Gravity.CENTER_HORIZONTAL;
				iVive.setLayoutParams(paramsIv);
				ctCorrect.addView(iVive);

				FontTextView tvRes = new FontTextView(this);
				tvRes.setTextColor(Utils.c(this, R.color.black));
				tvRes.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._13sdp));
				tvRes.setGravity(Gravity.CENTER_HORIZONTAL);
				int caption = answer.isCorrect() ? R.string.KEY_TA_CORRECT : R.string.KEY_TA_INCORRECT;
				String defaultCaption = answer.isCorrect() ? "interface.ta_correct" : "interface.ta_incorrect";
				tvRes.setText(Support.getText(this, defaultCaption, caption));
				LinearLayout.LayoutParams paramsTv1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				paramsTv1.gravity = Gravity.CENTER_HORIZONTAL;
				paramsTv1.setMargins(0, 5, 0, 0);
				tvRes.setLayoutParams(paramsTv1);
				ctCorrect.addView(tvRes);

				final LinearLayout ctCorrect1 = ctCorrect;
				// Each circle passes its own overlay and answer to the click handler.
				vv.setOnClickListener(view -> clickAnswerListening(vv, ctCorrect1, question, answer));

				vRect = vv;
			}
		}	
		
		// With no options, vRect is a fresh view whose id is View.NO_ID, which leaves the button's
		// top unconstrained.
		return vRect.getId();
	}

	private void setCornerRadius(GradientDrawable gd, float f) {
		gd.setCornerRadius(f);
	}


	private void clickAnswerListening (View vClicked, LinearLayout ctCorrect, QuizzQuestion question, QuizzAnswer answer) {
		// No reaction once the question is finished.
		if (finished) return;
		// One tap per circle: the listener is removed before the 400 ms fade-out.
		vClicked.setOnClickListener(null) ;
		vClicked.animate()
		.alpha(0.0f)
		.setDuration(400)
		.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The answer is recorded only after the fade ends, then the hidden result overlay
				// is revealed.
				if (ctCorrect != null) ctCorrect.setVisibility(View.VISIBLE);
				clickAnswerMatchPick(question, answer); 
			}
		});
	}
	



	private void clickAnswerMatchPick(QuizzQuestion question, QuizzAnswer answer) {
		// A circle that finished fading after the question was solved is not recorded.
		if (finished) return;

		saveResFor(question, answer);
	}

	
	 protected void showWrittingExpression() {
		 // Marking it done here keeps the postResults response from opening this screen a second
		 // time.
		 expressionAlreadyDone = true ;
		 this.formulaire.removeAllViews();
		 // Moves the timeline to its "finish" step with no count.
		 this.setStep("finish", 0, 0) ;
		 LayoutInflater vi = LayoutInflater.from(this);
		 layoutExpression = (ConstraintLayout) vi.inflate(R.layout.include_quizz_written_expression, formulaire, false);
		 FontTextView tv = (FontTextView) layoutExpression.findViewById(R.id.txt) ;
		 
		 if (tv != null) {
			tv.setText(Support.getText(this, "interface.ta_write_fda", R.string.KEY_TA_WRITE_FDA)) ;
		 }

		 // The account is read again here so the comment row shows the current user's avatar.
		 currentUser = Support.getUserService(this).getUserAccount() ;
		 setupList(layoutExpression);
		 setupCommentField(layoutExpression);
		 
		 // Constrained to all four sides of formulaire, so it fills the form area.
		 ConstraintLayout.LayoutParams paramLayoutEx = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		 paramLayoutEx.leftToLeft = this.formulaire.getId();
		 paramLayoutEx.rightToRight = this.formulaire.getId();
		 paramLayoutEx.topToTop = this.formulaire.getId();
		 paramLayoutEx.bottomToBottom = this.formulaire.getId();
		 paramLayoutEx.validate();
		 layoutExpression.setLayoutParams(paramLayoutEx);
		 formulaire.addView(layoutExpression);
		 
	}

    private void setupList(ConstraintLayout ctMain) {
        ListView listView			= (ListView) ctMain.findViewById(R.id.list);
        SimpleListAdapter<QuizzMessage> recentCommentAdapter = new SimpleListAdapter<>(this, R.layout.list_item_news_comment, new QuizzCommentViewHolder());
        listView.setAdapter(recentCommentAdapter);
		// Rows come from the quiz's expression; this is only called when getExpression() is
		// non-null.
		recentCommentAdapter.setItems(quizz.getExpression().computeList());
        recentCommentAdapter.notifyDataSetChanged();
        
        
	}

    private class QuizzCommentViewHolder implements IViewHolder<QuizzMessage> {
        CachedImageView imageAvatar, imageAttachment, imageFavorite;
        CircleImageView imageAddFavorite;
        TextView txtUser, txtComment, txtSpecialMarker, txtLikeCount, txtLikeLabel;
        RelativeLayout layoutUserMark;
		LinearLayout layoutCommentLike;
        /**
         * This instance is only a template for the adapter; createForView makes a fresh holder for
         * each row view.
         */
        QuizzCommentViewHolder() { }

        @Override
        public IViewHolder<QuizzMessage> createForView(View view) {
            QuizzCommentViewHolder viewHolder	= new QuizzCommentViewHolder();
            viewHolder.imageAvatar				= (CachedImageView) view.findViewById(R.id.image_comment_item_avatar);
            viewHolder.imageAddFavorite			= (CircleImageView) view.findViewById(R.id.image_comment_item_add_favorite);
            viewHolder.imageFavorite			= (CachedImageView) view.findViewById(R.id.image_comment_item_favorite);
            viewHolder.txtSpecialMarker			= (TextView) view.findViewById(R.id.txt_comment_item_special_user_mark);
            viewHolder.txtUser					= (TextView) view.findViewById(R.id.txt_comment_item_user);
            viewHolder.txtComment				= (TextView) view.findViewById(R.id.txt_comment_item_comment);
            viewHolder.txtLikeCount				= (TextView) view.findViewById(R.id.txt_comment_item_like_count);
            viewHolder.txtLikeLabel				= (TextView) view.findViewById(R.id.txt_comment_item_like_label);
            viewHolder.layoutCommentLike		= (LinearLayout) view.findViewById(R.id.layout_comment_like);
            viewHolder.layoutUserMark			= (RelativeLayout) view.findViewById(R.id.layout_special_comment_item_user_mark);
			viewHolder.imageAttachment			= (CachedImageView) view.findViewById(R.id.image_comment_attachment);
            return viewHolder;
        }

        @Override
        public void update(final QuizzMessage message, int position) {
            txtUser.setText(getName(message));
			// The message id stored as a tag ties the counter to its comment.
			txtLikeCount.setText(message.getLikescount()+"");
            txtComment.setText(message.getMessage());
            txtLikeLabel.setText(Support.getText(QuizzActivity.this, "interface.like", R.string.news_comment_like));
			txtLikeCount.setTag(message.getMessageid());

            ImageLoader.getInstance().displayImage(message.getAvatar(), imageAvatar, options);
			// Type 1 messages show the special user marker, and getName prefixes them with the
			// coach label.
			layoutUserMark.setVisibility(message.getType() == 1 ? View.VISIBLE : View.GONE) ;
            imageAddFavorite.setVisibility(View.GONE) ;
            imageFavorite.setVisibility(View.GONE) ;

            // The tap records the comment and its counter first, so the like response updates this
            // row.
            layoutCommentLike.setOnClickListener((view) -> {
				selectedComment = message;
				tLikeCount = txtLikeCount;
				postLike(message.getMessageid());
			});
        }
    }

    private String getName(QuizzMessage quizzMessage) {
        String labelName = "";
        if (quizzMessage.getType() == 1) {
            // The coach label and the name are joined with no separator added.
            labelName = Support.getText(this, "interface.ta_coach", R.string.KEY_TA_COACH) + quizzMessage.getExpertname();
        } else labelName = quizzMessage.getExpertname();
        return labelName;
    }


    private UserService.UserAccount currentUser ;
	private boolean postingComment = false;
	private long postedCommentId;
	private boolean wantToPostImage = false;
    private void setupCommentField(ConstraintLayout ctMain) {
        UserService userService			= Support.getUserService(this);
        UserService.UserAccount user	= userService.getUserAccount();

		edtCommentInput		= (EditText) ctMain.findViewById(R.id.et_message_comment);
        edtCommentInput.setHint(Support.getText(this, "interface.actus_titre15", R.string.empty));
		// Needs edtCommentInput set just above, since it installs the length limit on that field.
		setupNbCar(ctMain) ;

		btnSend = (ImageButton) ctMain.findViewById(R.id.btn_send);
		// Both buttons route to onClick, which tells them apart by identity.
		if (btnSend != null) btnSend.setOnClickListener(this);
		btnAttach = (ImageButton) ctMain.findViewById(R.id.btn_attach);
		if (btnAttach != null) btnAttach.setOnClickListener(this);
		CachedImageView imageCurrentUser	= (CachedImageView) ctMain.findViewById(R.id.image_current_user);

        String avatar = user.getAvatar();
        ImageLoader.getInstance().displayImage(avatar, imageCurrentUser, options);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RESULT_LOAD_IMAGE) {
			// A cancelled or empty result clears any attachment and restores the attach icon; only
			// RESULT_OK with data loads an image.
			if (resultCode != RESULT_CANCELED && data != null) { // Picked image.
				if (resultCode == RESULT_OK && data != null) {
					Uri selectedImage = data.getData();
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					// Resolves the picked content URI to a file path through the media DATA
					// column.
					Cursor cursor = this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					if (cursor != null) {
						try {
							cursor.moveToFirst();
							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							String picturePath = cursor.getString(columnIndex);
							// The picked image is reduced to a thumbnail of about 300 px and only
							// the bitmap is kept.
							attachImage = getThumbnailBitmap(picturePath, 300);
							ImageButton btnImage = (ImageButton) findViewById(R.id.btn_attach);
							if (btnImage != null) btnImage.setImageDrawable(Utils.d(this, R.drawable.fda_attachment));
						} catch (Exception e) {
							Log.e("onActivityResult", "image path");
						} finally {
							// The cursor is closed whether or not reading the path succeeded.
							cursor.close();
						}
					}
				}
			} else {
				attachImage = null;
				ImageButton btnImage = (ImageButton) findViewById(R.id.btn_attach);
				if (btnImage != null) btnImage.setImageDrawable(Utils.d(this, R.drawable.fda_ic_attach));
			}
			// Focus goes back to the comment field after either outcome.
			if (edtCommentInput != null) edtCommentInput.requestFocus() ;
		}
	}

	private void postImageForComment() {
		// Raised before the upload so the send button stays blocked until the upload ends.
		postingComment = true;
		new UploadCommentAttachTask().execute();
	}

	private Bitmap getThumbnailBitmap(final String path, final int thumbnailSize) {
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode reads only the dimensions, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);

		final int originalSize = (opts.outHeight > opts.outWidth) ? opts.outHeight : opts.outWidth;

		final BitmapFactory.Options opts1 = new BitmapFactory.Options();
		// The sample size is the longer side divided by the target, using integer division. For
		// example, 1200 / 300 gives 4, about 300 px. Images under 300 px give 0, which decodes at
		// full size.
		opts1.inSampleSize = originalSize / thumbnailSize;

		return BitmapFactory.decodeFile(path, opts1);
	}

	class UploadCommentAttachTask extends AsyncTask<String, Void, Void> {
		private Exception exception;

		/**
		 * Runs the upload off the main thread; the urls arguments are not used.
		 */
		protected Void doInBackground(String... urls) {
			try {
				uploadCommentAttach();
			} catch (Exception e) {
				this.exception = e;
			}
			return null;
		}

		protected void onPostExecute(Void v) {
			// Results are posted only when the upload raised nothing to this task.
			if (exception == null) postResults();
		}
	}

	private void uploadCommentAttach() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The thumbnail is sent as JPEG at quality 50; attachImage must be non-null, which
			// postComment checks.
			attachImage.compress(Bitmap.CompressFormat.JPEG, 50, bos);
			byte[] bb = bos.toByteArray();
			// File name made of the comment id and the current time, for example 42_ followed by
			// the milliseconds and .jpg.
			String filename = postedCommentId + "_" + System.currentTimeMillis() + ".jpg";
			ByteArrayBody bab = new ByteArrayBody(bb, filename);

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Utils.getWsDomain() + "/webservice/fda_new/uploadAttachment.cfm");
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

			reqEntity.addPart("attachment", bab);
			// The multipart form carries the image, the comment id it belongs to, and the session
			// id.
			reqEntity.addPart("commentid", new StringBody(Long.toString(postedCommentId)));
			reqEntity.addPart("sessionid", new StringBody(User.getInstance().getSession()));

			httppost.setEntity(reqEntity);

			HttpResponse response = httpclient.execute(httppost);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			StringBuilder builder = new StringBuilder();
			// The whole response body is read into one string.
			for (String line = null; (line = reader.readLine()) != null;) {
				builder.append(line);
			}
			System.out.println("Response: " + builder);
		} catch (Exception ex) {
			Log.e(ex.getClass().getName(), ex.getMessage());
			// Errors are shown on the UI thread because this runs on the task's worker thread.
			runOnUiThread(() -> Support.getMessageService(QuizzActivity.this).showError(QuizzActivity.this, ex.getMessage(), false));
		}
	}

    private void setupNbCar(ConstraintLayout ctMain)	{
		FontTextView txtNbCar = (FontTextView) ctMain.findViewById(R.id.txt_nb_max);
		if (txtNbCar == null) return ;
		int nbMax = R.dimen.nbMax;
		try {
			// The user's own character limit replaces the default when the account provides one.
			nbMax = ((Application) getApplication().getApplicationContext()).getUserService().getUserAccount().getNbMax();
		} catch (Exception ignored) {}
		
		InputFilter[] filters			= new InputFilter[1];
		// The filter enforces the limit while NbCarListener updates the counter text.
		filters[0]						= new InputFilter.LengthFilter(nbMax);
		edtCommentInput.setFilters(filters);
		edtCommentInput.addTextChangedListener(new NbCarListener(this, txtNbCar, nbMax));
		edtCommentInput.setOnFocusChangeListener((view, b) -> {
				// The counter text is cleared when the field loses focus.
				if (!b)
					txtNbCar.setText("");
		});
	}

	@Override
	public void onClick(View view) {
		if (view == btnSend) {
			// A comment already being sent blocks another send.
			if (postingComment) return;

			Utils.hide_keyboard_from((Context) QuizzActivity.this, edtCommentInput);
			edtCommentInput.clearFocus();
			final String commentMessage = edtCommentInput.getText().toString();
			postComment(commentMessage);
		} else if (view == btnAttach) {
			// The attach button toggles: with an image attached it removes it, otherwise it opens
			// the picker.
			if (attachImage != null) {
				attachImage = null;
				wantToPostImage = false;
				ImageButton btnImage = (ImageButton) findViewById(R.id.btn_attach);
				if (btnImage != null) btnImage.setImageDrawable(Utils.d(this, R.drawable.fda_ic_attach));
			} else {
				Utils.hide_keyboard_from((Context) QuizzActivity.this, edtCommentInput);
				edtCommentInput.clearFocus();
				// From API 23 storage read permission is asked for at runtime when not yet
				// granted; older versions open the picker directly.
				if (Build.VERSION.SDK_INT > 22) {
					if (!checkIfAlreadyhavePermission()) ActivityCompat.requestPermissions(this,
							new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
					else startPickerIntent();
				}
				else startPickerIntent();
			}
		} else if (view == layoutLike) {
			// The like area flag is raised before loadData is called.
			isAddLike = true;
			loadData();
		}
	}

	private void startPickerIntent() {
		// Picks from the external image store, limited to image types.
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		i.setType("image/*");
		startActivityForResult(i, RESULT_LOAD_IMAGE);
	}

	private boolean checkIfAlreadyhavePermission() {
		int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		return result == PackageManager.PERMISSION_GRANTED;
	}

	private void playAudio(String urlSound, Button playButton) {
		try {
			// No playback once the question is finished.
			if (finished) return;
			playButton.setBackground(Utils.d(this, R.drawable.ta_playing));
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					playButton.setBackground(Utils.d(this, R.drawable.ta_playing));
				}
				// reset() returns the player to its idle state so a new data source can be set.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(urlSound);
				// Prepares in the background; the listener below starts playback when preparation
				// ends.
				mediaPlayer.prepareAsync();
				// Volume is adjusted while the sound is still loading.
				checkAudio();

				mediaPlayer.setOnPreparedListener(mediaPlayer1 -> {
					playButton.setBackground(Utils.d(QuizzActivity.this, R.drawable.ta_available));
					mediaPlayer1.start();
				});
				mediaPlayer.setOnCompletionListener(mediaPlayer1 ->
						playButton.setBackground(Utils.d(QuizzActivity.this, R.drawable.ta_available)));
			}
		} catch (IOException ignored) {}
	}


	private void checkAudio() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int audioLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Raises the music stream to level 5 when it is lower, so the question audio can be heard;
		// a higher level is left alone.
		if (audioLevel < 5) audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5,0);
		// Volume keys on this screen then control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	@Override
	public void onAnimationStart(Animation animation) {	}

	private HashMap<String, Object> getParamsQuizz() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("typesource", quizz.getTypesourceWS()) ;
		map.put("sourceid", quizz.getSourceid()) ;
		map.put("pageid", quizz.getPageid()) ;
		// Question choice and count are sent only when both are positive; otherwise only the
		// source fields go out.
		if (quizz.getChoixquest() > 0 && quizz.getNbquest() > 0) {
			map.put("choixquest", quizz.getChoixquest()) ;
			map.put("nbquest", quizz.getNbquest()) ;
		}
		return map ;
	}

	protected void fetchQuizz() {
		try {
			HashMap<String, Object> map = getParamsQuizz() ;

			// The loader is shown until one of the callbacks hides it.
			loaderVisibility(View.VISIBLE);

			new SevenAPI((Application) getApplication(), "getquiz", map, null, new CallbackInterface() {
				@Override
				public void onSuccess(DataObject dataObject) {
					loaderVisibility(View.GONE);
					// Views are built on the UI thread because showQuizz starts the animations
					// that create the question.
					runOnUiThread(() ->  {
						lockWs = false;
						loaderVisibility(View.GONE);
						showQuizz((Quizz) dataObject);
					});
				}

				@Override
				public void onFailure(DataError response) {
					lockWs = false;
					loaderVisibility(View.GONE);
					Utils.defaultErrorHandler(((Activity) QuizzActivity.this), response);
				}
			}).getReq();
		}catch (Exception ex){
		}
	}

	protected void postResults() {
		try {
			HashMap<String, Object> map = new HashMap<>() ;

			// The answers are serialised by the quiz, given the question currently shown.
			map.put("json", quizz.computeAnswers(currentQuestion)) ;

			loaderVisibility(View.VISIBLE);
			QuizzActivity activity = this;
			new SevenAPI((Application) getApplication(), "postquiz", map, null, new CallbackInterface() {
				@Override
				public void onSuccess(DataObject dataObject) {
					loaderVisibility(View.GONE);
					runOnUiThread(() ->  {
						lockWs = false;
						// The result is stored before checkVariantFill, which reads it.
						quizzResult = (QuizzResult) dataObject;
						checkVariantFill() ;
						loaderVisibility(View.GONE);
						// Only the response after the last question leads to the expression screen
						// or to the results; earlier responses only show a fill correction.
						if (currentIdxQuestion == quizz.getNbQuestions()) {
							if (quizz.getExpression() != null && !expressionAlreadyDone) showWrittingExpression() ;
							else showResults((QuizzResult) dataObject) ;
						}
					});
				}
				@Override
				public void onFailure(DataError response) {
					lockWs = false;
					loaderVisibility(View.GONE);
					Utils.defaultErrorHandler(((Activity) activity), response);
				}
			}).getReq();
		}catch (Exception ex){
		}
	}


	protected void forcePostResults() {
		try {
			HashMap<String, Object> map = new HashMap<>() ;
			loaderVisibility(View.VISIBLE);
			// Sends postquiz with an empty map and ignores both outcomes.
			new SevenAPI((Application) getApplication(), "postquiz", map, null, new CallbackInterface() {
				@Override
				public void onSuccess(DataObject dataObject) {
				}
				@Override
				public void onFailure(DataError response) {
				}
			}).getReq();
		}catch (Exception ex){
		}
		// Leaves at once without waiting for the request.
		super.onBackPressed();
	}


	private void postComment(String comment) {
		try {
			if (postingComment) return;
			// Raised before sending and cleared by both callbacks, so only one comment request
			// runs at a time.
			postingComment = true;
			HashMap<String, Object> map = new HashMap<>() ;
			map.put("newsfeedid", quizz.getSourceid()) ;
			map.put("comment", comment) ;
			loaderVisibility(View.VISIBLE);
			QuizzActivity activity = this;
			new SevenAPI((Application) getApplication(), "postComment", map, null, new CallbackInterface() {
				@Override
				public void onSuccess(DataObject dataObject) {
					loaderVisibility(View.GONE);
					postingComment = false;
					try {
						// The new comment id is read from the result, or set to 0 when it cannot
						// be read.
						postedCommentId = ((ResultData) dataObject).getResult().getLong("commentid");
					} catch (Exception ex) {
						postedCommentId = 0;
					}
					runOnUiThread(() ->  {
						lockWs = false;
						loaderVisibility(View.GONE);
					});

					// An attached image is uploaded only with a valid comment id, and results are
					// posted after the upload; otherwise results are posted right away.
					if (attachImage != null && postedCommentId > 0){
						postImageForComment();
					} else postResults();
				}
				@Override
				public void onFailure(DataError response) {
					lockWs = false;
					postingComment = false;
					loaderVisibility(View.GONE);
					Utils.defaultErrorHandler(((Activity) activity), response);
				}
			}).getReq();
		}catch (Exception ex){
		}
	}

    private void postLike(long commentid) {
		try {
			HashMap<String, Object> map = new HashMap<>() ;
			map.put("commentid", commentid) ;
			loaderVisibility(View.VISIBLE);
			QuizzActivity activity = this ;
			new SevenAPI((Application) getApplication(), "addlike", map, null, new CallbackInterface() {
				@Override
				public void onSuccess(DataObject dataObject) {
					loaderVisibility(View.GONE);
					runOnUiThread(() -> {
						// The server total replaces the shown count, and a missing field gives 0.
						int totalLike = ((ResultData) dataObject).getResult().optInt("likescount", 0);
						updateLikes(totalLike);
					});
				}
				@Override
				public void onFailure(DataError response) {
					loaderVisibility(View.GONE) ;
					Utils.defaultErrorHandler(((Activity) activity), response);
				}
			}).getReq();
		}catch (Exception ex){
		}
	}

    private void setupLoader() {
	     loader = (RelativeLayout) findViewById(R.id.loader) ;
	     // The loader starts hidden.
	     if (loader != null) loader.setVisibility(View.GONE);
	}


	private void loaderVisibility(int loaderVisibility) {
		try {
			if (loader== null) return ;
			// View changes are posted to the UI thread so network callbacks can call this from any
			// thread.
			runOnUiThread(() -> {ProgressBar vS = (ProgressBar) loader.findViewById(R.id.view_spinner);
				if (vS != null) vS.setVisibility(loaderVisibility);
				loader.setVisibility(loaderVisibility);
			});
		}catch (Exception ex){
		}
	}





	private void updateLikes(int totalLike) {
    	// Writes to the row recorded when its like area was tapped.
    	if (tLikeCount != null) tLikeCount.setText(totalLike + "");
	}


	@Override
	public void onAnimationEnd(Animation anim) {
		// The end of the slide-out builds the next question, then slides it in.
		if (anim == animOutLeft) {
		   updateUI() ;
           formulaire.startAnimation(animInRight);
		 } else {
		 	// After the slide-in, a fill question gets focus and the keyboard.
		 	if (currentQuestion != null && currentQuestion.getVariant() == Q_VARIANT_FILL){
                currentEv.requestFocus();
                Utils.show_keyboard_from(this.getBaseContext(), currentEv);
            }
         }
	}


	@Override
	public void onAnimationRepeat(Animation anim) {
	}


	private void animeSuccess(View testAnim, int color) {
        if (matchQuestionIv != null) {
			// Looks up the frame's text by id + 2, as assigned in createMatching.
			FontTextView txt = (FontTextView) formulaire.findViewById(testAnim.getId() + 2);
			if (txt != null) txt.setTextColor(Utils.c(QuizzActivity.this, R.color.white));
			GradientDrawable shape =  (GradientDrawable)  (testAnim).getBackground();
			shape.setColor(color);

			matchQuestionIv.setImageDrawable(Utils.d(this, R.drawable.ta_yes));
            matchQuestionIv.setVisibility(View.VISIBLE);

            // The icon fades in over 500 ms; its listener then waits 1000 ms and fades it out over
            // 500 ms, about 2 s in all, with fillAfter keeping the last alpha.
            AlphaAnimation putFade = new AlphaAnimation(0.0f, 1.0f);
            putFade.setDuration(500);
            putFade.setFillAfter(true);

            putFade.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
					AlphaAnimation putFade1 = new AlphaAnimation(1.0f, 0.0f);
					putFade1.setDuration(500);
					putFade1.setStartOffset(1000);
					putFade1.setFillAfter(true);
					matchQuestionIv.startAnimation(putFade1);
                }
            });

            matchQuestionIv.startAnimation(putFade);
        }
	}

	private void animeFail(View testAnim) {
        if (matchQuestionIv != null) {
            // Same timing as animeSuccess, but it shows the no icon and leaves the tapped frame's
            // colours unchanged.
            matchQuestionIv.setImageDrawable(Utils.d(this, R.drawable.ta_no));
            
            matchQuestionIv.setVisibility(View.VISIBLE);

			AlphaAnimation putFade = new AlphaAnimation(0.0f, 1.0f);
			putFade.setDuration(500);
			putFade.setFillAfter(true);

			putFade.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) { }

				@Override
				public void onAnimationRepeat(Animation animation) { }

				@Override
				public void onAnimationEnd(Animation animation) {
					AlphaAnimation putFade1 = new AlphaAnimation(1.0f, 0.0f);
					putFade1.setDuration(500);
					putFade1.setStartOffset(1000);
					putFade1.setFillAfter(true);

					matchQuestionIv.startAnimation(putFade1);
				}
			});

            matchQuestionIv.startAnimation(putFade);
        }               
	}


	//animation dialogue score
	public class AnimeTextClass  extends AsyncTask<Double, Double, Void>
	{
		/**
		 * Value currently displayed; it starts at 0 and is advanced by onProgressUpdate.
		 */
		private Double _val = 0.0 ;
		@Override
		protected Void doInBackground(Double... params)
		{
			// params[0] is the target and params[1] the total. Progress is published every 50 ms
			// until the target is reached, then one last time with the exact target. Since each
			// update adds 0.1, a target of 7 takes about 70 updates.
			while (_val < params[0]) {
				publishProgress(params);
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			_val = params[0] ;
			publishProgress(params);

			return null;
		}

		@Override
		protected void onProgressUpdate(Double... result)
		{
			// "%.0f" rounds, so 6.96 shows as "7"; with a total of 10 the text reads "7/10", with
			// the first number 1.5 times larger.
			String s = String.format("%.0f", _val);
			String s1 = String.format("%.0f", result[1]);

			String str = String.format("%s/%s", s, s1);

			SpannableString span1 = new SpannableString(str);
			span1.setSpan(new RelativeSizeSpan(1.5f), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			score.setText(span1) ;
			_val = _val + 0.1f ;
		}
	}


}

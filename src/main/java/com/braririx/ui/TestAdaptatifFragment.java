/*
 * Runs an adaptive language test inside one screen: an intro with a start button, a four-step
 * timeline, questions built in code one at a time, and a results page. A press on start calls
 * fetchTestAdaptatif, which sends the answers gathered so far in dicRes to the "testAdaptatif"
 * request and gets back a TaSection. The form then slides out, and at the end of that animation
 * updateUI builds the next question and slides it back in. Question kind follows getExoType: 0 is
 * a single choice, 1 matches pairs, and any other value picks circles; dicMatch holds how many
 * correct answers a question needs. Once every question of a section has an entry in dicRes, the
 * button asks for the next section, and a section with no questions leads to
 * fetchTestAdaptatifResultats and showResults.
 */
package com.braririx.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.TranslateText;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.DataError;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.TaAnswer;
import com.braririx.data.model.TaCompetence;
import com.braririx.data.model.TaEquivalence;
import com.braririx.data.model.TaQuestion;
import com.braririx.data.model.TaResults;
import com.braririx.data.model.TaSection;
import com.braririx.debug.Log;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.support.CustomTypefaceSpan;
import com.braririx.ui.views.FontButton;
import com.braririx.ui.views.FontTextView;
import com.braririx.ui.views.TestSectionView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Also serves as the listener for the two slide animations, so onAnimationEnd decides when the
 * next question is built.
 */
public class TestAdaptatifFragment extends BaseFragment<DataObject> implements Animation.AnimationListener {
    /**
     * Section returned by the last "testAdaptatif" reply; its question list is read by position
     * through currentIdxQuestion.
     */
    private TaSection section;
    /**
     * intro is hidden the first time content is shown; formulaire loses all its children before
     * each question or the results page is added.
     */
    private ConstraintLayout intro, formulaire, content;
    private SimpleDraweeView ctIvVoca,ctIvGram,ctIvOral,ctIvCompletion;
    private ImageView ivVoca, ivGram, ivOral, ivCompletion;
    private FontTextView tvVoca, tvGram, tvOral, tvCompletion, score;
    /**
     * Timeline bars between the step icons; t1's current width is the full length that progress
     * scales the even-numbered bars to.
     */
    private View t1,t2,t3,t4,t5,t6;
    /**
     * Both animations report to this fragment, but only the end of animOutLeft leads to a rebuild.
     */
    Animation animInRight, animOutLeft;
    private RelativeLayout loader;
    /**
     * Set once a pick question reaches its required number of correct picks; it then blocks
     * further picks and audio playback until updateUI clears it.
     */
    private boolean finished;
    /**
     * dicMatch maps a question id, as text, to the count of correct answers it needs. dicRes maps
     * a question id to a map of type, answerId, nbTry and nbOk, and gets partieID and sectionID on
     * the last question; both are replaced with empty maps on each new section.
     */
    private HashMap<String, Object> dicMatch, dicRes;
    /**
     * currentIdxQuestion is the position of the next question to show, read and then incremented
     * by updateUI; nbQuestions is the size of the current section's list.
     */
    private int currentIdxQuestion, nbQuestions;
    private Button btAction;
    /**
     * Id of the answer picked in a single choice question, or -1 when none has been picked since
     * updateUI.
     */
    private long previousChoice;
    private MediaPlayer mediaPlayer;
    private float initialX = -1, initialY = -1, dX, dY;
    private TaQuestion currentQuestion;
    private NestedScrollView sv ;
    /**
     * Multiplier in the single choice row id questionId * MULTI + answerId * 10; create and set
     * must build the same number to find a row again.
     */
    static int MULTI = 100;
    /**
     * lockWs stops a second request while one is running; lockForm stops answer changes once a
     * single choice question has been validated.
     */
    private boolean lockWs = false, lockForm = false;
    /**
     * margeTrait1 is the top margin of the question text when there is no audio block, margeTrait2
     * the gap between stacked question views.
     */
    private int testLockViewId = -1, margeTrait1, margeTrait2;
    /**
     * Large yes or no image laid over the match table to show the result of each pairing attempt.
     */
    private ImageView matchQuestionIv;
    /**
     * Left-hand item chosen in a match question, or null when none is chosen.
     */
    private View selectedAnswer;
    private ArrayList<View> draggableZone;

    /**
     * Order matters: bindUI needs the inflated views, and the animations get this fragment as
     * listener before any question is shown. bindUI's setStep("init") reads t1's width before
     * layout, but the init branch does not use it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_test_adaptatif, container, false);
        bindUI(view);
        setupLoader(view);
        animOutLeft = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_out_left);
        animInRight = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_in_right);
        animOutLeft.setAnimationListener(this);
        animInRight.setAnimationListener(this);
        Context context = getActivity();
        margeTrait1 = Utils.dimPx(context, R.dimen._20sdp);
        margeTrait2 = Utils.dimPx(context, R.dimen._15sdp);
        initIntro(view);
        return view;
    }

    /**
     * Pauses and releases the player so audio created for a question stops and frees its resources
     * once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mediaPlayer != null){ mediaPlayer.pause(); mediaPlayer.release(); }
    }

    /**
     * Refreshes the four timeline labels through Support.setText, each with a text key and a
     * resource fallback.
     */
    @Override
    public void updateTranslations(TextService ts) {
        FragmentActivity activity = getActivity();
        Support.setText(activity, R.id.lbl_vocabulary, "interface.ta_vocabulary", R.string.KEY_TA_VOCABULARY);
        Support.setText(activity, R.id.lbl_grammar, "interface.ta_grammar", R.string.KEY_TA_GRAMMAR);
        Support.setText(activity, R.id.lbl_oral, "interface.ta_oral", R.string.KEY_TA_ORAL);
        Support.setText(activity, R.id.lbl_completion, "interface.ta_completion", R.string.KEY_TA_COMPLETION);
    }

    /**
     * Caches every timeline view and container, then greys all four timeline steps through
     * setStep("init").
     */
    private void bindUI(View view){
        intro = view.findViewById(R.id.introduction);
        ctIvVoca = view.findViewById(R.id.ctIvVoca); ivVoca = view.findViewById(R.id.ivVoca); tvVoca = view.findViewById(R.id.lbl_vocabulary);
        t1 = view.findViewById(R.id.t1); t2 = view.findViewById(R.id.t2);
        ctIvGram = view.findViewById(R.id.ctIvGram); ivGram = view.findViewById(R.id.ivGram); tvGram = view.findViewById(R.id.lbl_grammar);
        t3 = view.findViewById(R.id.t3); t4 = view.findViewById(R.id.t4);
        ctIvOral = view.findViewById(R.id.ctIvOral); ivOral = view.findViewById(R.id.ivOral); tvOral = view.findViewById(R.id.lbl_oral);
        t5 = view.findViewById(R.id.t5); t6 = view.findViewById(R.id.t6);
        ctIvCompletion = view.findViewById(R.id.ctIvCompletion); ivCompletion = view.findViewById(R.id.ivCompletion); tvCompletion = view.findViewById(R.id.lbl_completion);
        formulaire = view.findViewById(R.id.formulaire);
        content = view.findViewById(R.id.content);
        sv = view.findViewById(R.id.sv);
        setStep("init", 0, 1);
    }

    /**
     * Sets a translated text on the view; a missing view, key or activity only writes a debug log
     * entry and leaves the view unchanged.
     */
    private void trysetTxt(String key, int res, TextView tv){
        FragmentActivity activity = getActivity();
        if(tv == null || key == null  || activity == null){ Log.e("DEBUG", "fuck"); return; }
        tv.setText(Support.getText(activity, key, res));
    }

    /**
     * Fills the intro texts and start button; the start press asks for the first section. The four
     * intro step icons are drawn in their unselected state.
     */
    private void initIntro(View view){
        trysetTxt("interface.ta_vocabulary", R.string.KEY_TA_VOCABULARY, view.findViewById(R.id.introlbl_vocabulary));
        trysetTxt("interface.ta_grammar", R.string.KEY_TA_GRAMMAR, view.findViewById(R.id.introlbl_grammar));
        trysetTxt("interface.ta_oral", R.string.KEY_TA_ORAL, view.findViewById(R.id.introlbl_oral));
        trysetTxt("interface.ta_completion", R.string.KEY_TA_COMPLETION, view.findViewById(R.id.introlbl_completion));
        trysetTxt("interface.ta_intro_txt1", R.string.KEY_TA_TXT, view.findViewById(R.id.introTxt));
        trysetTxt("interface.ta_intro_txt2", R.string.KEY_TA_TXT2, view.findViewById(R.id.introTxt2));
        trysetTxt("interface.ta_intro_txt3", R.string.KEY_TA_TXT3, view.findViewById(R.id.introTxt3));

        Button introBt = view.findViewById(R.id.btStart);
        if(introBt != null){
            introBt.setText(Support.getText(getActivity(), "interface.ta_intro_start", R.string.KEY_TA_INTROSTART));
            introBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fetchTestAdaptatif();
                }
            });
        }
        SimpleDraweeView introCtIvVoca = view.findViewById(R.id.introctIvVoca);
        SimpleDraweeView introCtIvGram = view.findViewById(R.id.introctIvGram);
        SimpleDraweeView introCtIvOral = view.findViewById(R.id.introctIvOral);
        SimpleDraweeView introCtIvCompletion = view.findViewById(R.id.introctIvCompletion);
        ImageView introIvVoca = view.findViewById(R.id.introivVoca);
        ImageView introIvGram = view.findViewById(R.id.introivGram);
        ImageView introIvOral = view.findViewById(R.id.introivOral);
        ImageView introIvCompletion = view.findViewById(R.id.introivCompletion);
        FontTextView introLblVoca = view.findViewById(R.id.introlbl_vocabulary);
        FontTextView introLblGram = view.findViewById(R.id.introlbl_grammar);
        FontTextView introLblOral = view.findViewById(R.id.introlbl_oral);
        FontTextView introLblCompletion = view.findViewById(R.id.introlbl_completion);

        setup(introCtIvVoca, introIvVoca, introLblVoca, false);
        setup(introCtIvGram, introIvGram, introLblGram, false);
        setup(introCtIvOral, introIvOral, introLblOral, false);
        setup(introCtIvCompletion, introIvCompletion, introLblCompletion, false);
    }

    /**
     * Width is max scaled by done/base, with base turned into a float so the division keeps its
     * fraction, and never below 1 px. Example: max 300, done 4, base 16 gives 75 px. The bar is
     * only recoloured when it grows past 1 px, so a zero-progress bar keeps its first colour.
     */
    private void progress(View trait, int done, int max, int base){
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) trait.getLayoutParams();
        float progress = max * (done / Float.parseFloat(""+base));
        progress = Math.max(progress, 1);
        if(progress > 1)
            trait.setBackgroundColor(Utils.c(getActivity(), R.color.timeline_trait_1));

        params.width = Math.round(progress);
        params.validate();
        trait.setLayoutParams(params);
    }

    /**
     * The step is compared without case: "init" greys everything, "finish" lights all icons and
     * fills t2, t4 and t6. Step "1" lights vocabulary and fills t2 to done/max; "2" also fills t2,
     * lights grammar and fills t4 to done/max; any other value fills t4, lights oral and fills t6
     * to done out of a fixed 16. Example: step "2", done 3, max 10 and t1 300 px wide give t2 300
     * px and t4 90 px.
     */
    private void setStep(String step, int done, int max){
        int ideal =  t1.getWidth();
        if(step.equalsIgnoreCase("init")){
            setup(ctIvVoca, ivVoca, tvVoca, false);
            setup(ctIvGram, ivGram, tvGram, false);
            setup(ctIvOral, ivOral, tvOral, false);
            setup(ctIvCompletion, ivCompletion, tvCompletion, false);
        } else if(step.equalsIgnoreCase("finish")){
            setup(ctIvVoca, ivVoca, tvVoca, true);
            setup(ctIvGram, ivGram, tvGram, true);
            setup(ctIvOral, ivOral, tvOral, true);
            setup(ctIvCompletion, ivCompletion, tvCompletion, true);
            progress(t2, 1, ideal, 1);
            progress(t4, 1, ideal, 1);
            progress(t6, 1, ideal, 1);
        } else{
            setup(ctIvVoca, ivVoca, tvVoca, true);
            if(step.equalsIgnoreCase("1")){
                progress(t2, done, ideal, max);
            }
            else{
                progress(t2, max, ideal, max);
                setup(ctIvGram, ivGram, tvGram, true);
                if(step.equalsIgnoreCase("2")){
                    progress(t4, done, ideal, max);
                }
                else{
                    progress(t4, 16, ideal, 16);
                    setup(ctIvOral, ivOral, tvOral, true);
                    progress(t6, done, ideal, 16);
                }
            }
        }
    }

    /**
     * Tints the icon white when selected or grey when not, colours the label to match, and for a
     * selected step swaps the drawee placeholder for a background image; an unselected call leaves
     * the placeholder as it was.
     */
    private void setup(SimpleDraweeView sivicon, ImageView icon, FontTextView lbl, boolean isSelect){
        icon.setColorFilter(icon.getContext().getResources().getColor(isSelect ? R.color.white : R.color.timeline_image_disabled), PorterDuff.Mode.SRC_ATOP);
        lbl.setTextColor(Utils.c(getActivity(), isSelect ? R.color.timeline_text_select : R.color.timeline_text));
        if(isSelect){
            GenericDraweeHierarchy hierarchy = sivicon.getHierarchy();
            if(hierarchy != null){
                hierarchy.setPlaceholderImage(Utils.d(getActivity(), R.drawable.ta_bg_iv1), ScalingUtils.ScaleType.FIT_XY);
            }
        }
    }

    /**
     * The first call hides the intro and shows the content area; every call starts the slide-out
     * whose end runs updateUI and then the slide-in.
     */
    private void animeForm(){
        if(content != null && content.getVisibility() != View.VISIBLE){
            if(intro != null) intro.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
        }
        formulaire.startAnimation(animOutLeft);
    }

    /**
     * Clears the per-question flags and the form before building. A section without a question
     * list is taken as the end of the test, so the results request runs instead.
     */
    private void updateUI(){
        previousChoice = -1;
        finished = false;
        lockForm = false;
        formulaire.removeAllViews();
        if(section.getQuestions() == null){
            fetchTestAdaptatifResultats();
            return;
        }

        // The timeline gets done = section.getCpt() + currentIdxQuestion before the increment, so
        // the first question of a section shows the count given by the server.
        nbQuestions = section.getQuestions().getList().size();
        TaQuestion question = section.getQuestions().getList().get(currentIdxQuestion);
        setStep(section.getPartieID(), section.getCpt() + currentIdxQuestion, section.getNbQuestionPerSection());
        currentIdxQuestion++;

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
        params.leftToLeft = formulaire.getId();
        params.topToTop = formulaire.getId();
        params.rightToRight = formulaire.getId();
        params.bottomToBottom = formulaire.getId();

        ConstraintLayout questionLayout = createQuestion(question);
        formulaire.addView(questionLayout);
    }

    /**
     * Views are chained top to bottom: idBt always holds the id of the last view added, and the
     * next one is attached below it. The root id is 99000 + questionId * 1000, for example 102000
     * for question 3.
     */
    private ConstraintLayout createQuestion(final TaQuestion question){
        int sotimeID = 99000 + question.getIdAsInt() * 1000;
        int questionID, audioLayoutID = -1, txtwarningId =  -789, idBt;
        ConstraintLayout.LayoutParams params;
        this.currentQuestion = question;
        ConstraintLayout constraintLayout = new ConstraintLayout(getActivity());
        constraintLayout.setId(sotimeID);
        constraintLayout.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT));

        // An empty sound string means no audio block; otherwise the previous player is released
        // before a new one is made, so only one player exists at a time.
        if(!question.getSound().isEmpty()){
            if(mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            LinearLayout listenButtonLayout = new LinearLayout(getActivity());
            audioLayoutID = 7;
            listenButtonLayout.setId(audioLayoutID);
            listenButtonLayout.setGravity(Gravity.CENTER);
            listenButtonLayout.setBackground(Utils.d(getActivity(), R.drawable.corner_match));
            GradientDrawable listenButtonLayoutBg = (GradientDrawable) listenButtonLayout.getBackground();
            listenButtonLayoutBg.setColor(Utils.c(getActivity(), R.color.ta_bt_sound_not_loaded));

            //Button
            int listenButtonSize = Utils.dimPx(getActivity(), R.dimen._40sdp);


            int audoiLayoutWidth = listenButtonSize, audioLayoutHeight = 0;

            // Width is the button size and height 0, so the 76:60 ratio sets the height of the
            // audio block.
            params = new ConstraintLayout.LayoutParams(audoiLayoutWidth, audioLayoutHeight);
            params.leftToLeft = sotimeID;
            params.rightToRight = sotimeID;
            params.topToBottom = -1;
            params.horizontalBias = 0.5F;
            params.dimensionRatio = "76:60";
            params.setMargins(0, margeTrait2, 0, 0);
            params.validate();
            listenButtonLayout.setLayoutParams(params);
            constraintLayout.addView(listenButtonLayout);

            Button listenButton = new FontButton(getActivity());
            idBt = 6;
            listenButton.setId(idBt);

            LinearLayout.LayoutParams paramsBt = new LinearLayout.LayoutParams(listenButtonSize / 2, listenButtonSize / 2);
            paramsBt.gravity = Gravity.CENTER;
            listenButton.setBackground(Utils.d(getActivity(), R.drawable.ta_available));
            listenButton.setLayoutParams(paramsBt);
            // The listener removes itself after the first press, so each question's sound can only
            // be started once.
            listenButton.setOnClickListener(v -> {
                playAudio(question.getSound(), listenButton);
                listenButton.setOnClickListener(null);
            });
            listenButtonLayout.addView(listenButton);

            audioLayoutID = listenButtonLayout.getId();
        }

        //QUESTION TXT
        FontTextView txtQuestion = new FontTextView(getActivity());
        txtQuestion.setTextColor(Utils.c(getContext(), R.color.fdacommunitycolor));
        txtQuestion.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pageIntro));
        txtQuestion.setGravity(Gravity.CENTER);
        txtQuestion.setLineSpacing(0, 0.98f);
        // Question text id is questionId * 1000000, kept apart from the root and answer ids built
        // from the same question id.
        questionID = question.getIdAsInt() * 1000000;
        txtQuestion.setId(questionID);
        params = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        String questionText = question.getQuestion();
        String warning = question.getWarning();

        // For a match question the warning is appended to the question text, and the word to find
        // is drawn in black semibold; other question kinds show the warning as its own line below.
        if(!warning.isEmpty() && question.getExoType() == 1){
            String tofind = question.getToFind();
            if(!tofind.isEmpty()){
                questionText = questionText + " " + warning;
                int startIndex = questionText.indexOf(tofind);
                int myTypefaceColor = Utils.c(getContext(), R.color.black);
                Typeface myTypefaceSpan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MyriadPro-Semibold.otf");
                SpannableString WordtoSpan = new SpannableString(questionText);
                WordtoSpan.setSpan(new ForegroundColorSpan(myTypefaceColor), startIndex, startIndex + tofind.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                WordtoSpan.setSpan(
                        new CustomTypefaceSpan(myTypefaceSpan),
                        startIndex,
                        startIndex + tofind.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                txtQuestion.setText(WordtoSpan);
            }else{
                questionText = questionText + " " +  warning;
                txtQuestion.setText(questionText);
            }
        }else txtQuestion.setText(questionText);

        params.leftToLeft = sotimeID;
        params.rightToRight = sotimeID;

        // Without audio the text is attached to the top of the root, otherwise below the audio
        // block with the smaller gap.
        if(audioLayoutID == -1){
            params.topToTop = sotimeID;
            params.setMargins(0, margeTrait1, 0, 0);
        }else{
            params.topToBottom = audioLayoutID;
            params.setMargins(0, margeTrait2, 0, 0);
        }
        params.validate();
        txtQuestion.setLayoutParams(params);
        constraintLayout.addView(txtQuestion);

        //Now we have to set the bottom relation to add apply to next views
        idBt = txtQuestion.getId();

        if(!question.getWarning().isEmpty() && question.getExoType() != 1){
            FontTextView txtWarning = new FontTextView(getActivity());
            txtWarning.setTextColor(Utils.c(getContext(), R.color.timeline_text));
            txtWarning.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._11sdp));
            txtWarning.setGravity(Gravity.CENTER);
            txtWarning.setLineSpacing(0, 0.98f);
            txtWarning.setId(txtwarningId);
            params = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            txtWarning.setText(question.getWarning());
            params.leftToLeft = sotimeID;
            params.rightToRight = sotimeID;
            params.topToBottom = idBt;
            params.horizontalBias = 0.5F;
            params.setMargins(0, margeTrait2, 0, 0);
            params.validate();
            txtWarning.setLayoutParams(params);
            constraintLayout.addView(txtWarning);
            idBt = txtWarning.getId();
        }

        // Match questions get a translated line explaining how to pair items, placed below the
        // question text.
        if(question.getExoType() == 1){
            FontTextView txtExplainMatch = new FontTextView(getActivity());
            txtExplainMatch.setTextColor(Utils.c(getContext(), R.color.timeline_text));
            txtExplainMatch.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._11sdp));
            txtExplainMatch.setGravity(Gravity.CENTER);
            txtExplainMatch.setLineSpacing(0, 0.98f);
            txtExplainMatch.setId(-7890);
            params = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            txtExplainMatch.setText(Support.getText(getActivity(), "interface.ta_match_explain", R.string.KEY_TA_MATCH_EXPLAIN));
            params.leftToLeft = sotimeID;
            params.rightToRight = sotimeID;
            params.topToBottom = idBt;
            params.horizontalBias = 0.5F;
            params.setMargins(0, margeTrait2, 0, 0);
            params.validate();
            txtExplainMatch.setLayoutParams(params);
            constraintLayout.addView(txtExplainMatch);
            idBt = txtExplainMatch.getId();
        }

        // Answers are copied so the shuffle does not reorder the question's own list; createMatch
        // uses the original order for the left column and the shuffled copy for the right.
        Glist<TaAnswer> answers = new Glist<>();

        for(TaAnswer answer : question.getAnswers().getList())
            answers.getList().add(answer);

        // Single choice answers keep their order and get no dicMatch entry. A match question needs
        // every pair, a pick question needs getNbTrue correct picks.
        if(question.getExoType() != 0){
            Collections.shuffle(answers.getList());

            int nbFound = question.getExoType() == 1 ? answers.getList().size() : question.getNbTrue();
            dicMatch.put(""+question.getId(), nbFound);
        }

        // Case 0 stacks one row per answer, the first with the smaller top gap; case 1 builds the
        // match table; every other value builds pick circles.
        switch(question.getExoType()){
            case 0:
                for(int i = 0; i < question.getAnswers().getList().size(); i++){
                    TaAnswer answer = question.getAnswers().getList().get(i);
                    LinearLayout answSubview = create(question, answer, i, question.getIdAsInt(), constraintLayout);
                    if(answSubview != null){
                        params = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                        int dimenTop = i == 0 ? margeTrait2 : Utils.dimPx(getContext(),R.dimen._10sdp);
                        params.setMargins(0, dimenTop, 0, Utils.dimPx(getContext(),R.dimen._10sdp));
                        params.leftToLeft = sotimeID;
                        params.rightToRight = sotimeID;
                        params.topToBottom = idBt;
                        answSubview.setMinimumHeight(Utils.dimPx(getContext(), R.dimen._25sdp));
                        params.validate();

                        answSubview.setLayoutParams(params);
                        constraintLayout.addView(answSubview);
                        idBt = answSubview.getId();
                    }
                }
                break;
            default:
                idBt = this.createMatchPick(question, constraintLayout, idBt);
                break;
            case 1:
                selectedAnswer = null;
                // Divider 1 px wide whose top and bottom are bound to the table, so it runs the
                // full table height between the two columns.
                View divider = new View(getContext());
                divider.setId(-24);
                divider.setBackgroundDrawable(Utils.d(getContext(), R.drawable.divider));
                params = new ConstraintLayout.LayoutParams(1, 0);
                params.leftToLeft = sotimeID;
                params.rightToRight = sotimeID;
                params.topToBottom = idBt;
                params.verticalBias = 0.5f;

                int idTab = createMatch(question, constraintLayout, idBt, answers);

                params.topToTop = idTab;
                params.bottomToBottom = idTab;

                params.validate();
                divider.setLayoutParams(params);
                constraintLayout.addView(divider);

                // Result image is a square of 20% of the screen width, centred on the table and
                // hidden until the first pairing attempt.
                matchQuestionIv = new ImageView(getContext());
                matchQuestionIv.setImageDrawable(Utils.d(getContext(), R.drawable.big_yes));
                matchQuestionIv.setVisibility(View.GONE);

                int sotimeWidth = Utils.percentWidthToPixels(getActivity(), 20d);
                params = new ConstraintLayout.LayoutParams(sotimeWidth, sotimeWidth);
                params.leftToLeft = sotimeID;
                params.rightToRight = sotimeID;
                params.topToBottom = idBt;
                params.verticalBias = 0.5f;
                params.horizontalBias = 0.5f;
                params.topToTop = idTab;
                params.bottomToBottom = idTab;

                params.validate();
                matchQuestionIv.setLayoutParams(params);
                constraintLayout.addView(matchQuestionIv);
                idBt = idTab;
                break;
        }

        //######################
        //##   VALIDATE BUTTON
        //######################
        btAction = new FontButton(getActivity());
        btAction.setAllCaps(false);
        btAction.setMinHeight(0);
        btAction.setPadding(0, 0, 0, 0);
        btAction.setBackground(Utils.d(getContext(), R.drawable.bt_ta_next_state));
        btAction.setTextColor(Utils.c(getContext(), R.color.white));
        btAction.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.newsfeed_category_text_size));
        btAction.setGravity(Gravity.CENTER);
        btAction.setEnabled(false);
        btAction.setOnClickListener(v -> actionNext(question));
        btAction.setText(Utils.firstUCase(Support.getText(getActivity(), "interface.validate", R.string.KEY_VALIDATE)));

        params = new ConstraintLayout.LayoutParams(0, Utils.dimPx(getActivity(), R.dimen._23sdp));
        params.matchConstraintPercentWidth = 0.5F;
        params.horizontalBias = 0.5F;
        params.leftToLeft = sotimeID;
        params.rightToRight = sotimeID;
        params.topToBottom = idBt;
        params.bottomToBottom = sotimeID;
        params.topMargin = 50;
        params.validate();

        btAction.setLayoutParams(params);
        constraintLayout.addView(btAction);

        return constraintLayout;
    }

    //##########################
    //#### CREATE MATCH PAIR ###
    //##########################
    private int createMatch(TaQuestion question, ConstraintLayout constraintLayout, int idBt, Glist<TaAnswer> answers){
        // Each row pairs a left item with id = answer id and a right item with id = answer id *
        // 10, whose text uses id + 2 and check image id + 1. A pairing is correct when the right
        // id equals 10 times the left id, for example left 12 with right 120.
        TableLayout tableLayout = new TableLayout(getContext());
        tableLayout.setId(666);
        tableLayout.setShowDividers(TableLayout.SHOW_DIVIDER_MIDDLE);
        tableLayout.setMeasureWithLargestChildEnabled(true);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.leftToLeft = constraintLayout.getId();
        params.rightToRight = constraintLayout.getId();
        params.topToBottom = idBt;
        params.topMargin = margeTrait2;
        params.validate();
        tableLayout.setLayoutParams(params);
        constraintLayout.addView(tableLayout);

        int marge1 = Utils.dimPx(getContext(),R.dimen._7sdp);
        int marge2 = Utils.dimPx(getContext(),R.dimen._10sdp);

        Glist<TaAnswer> ans = question.getAnswers();
        // One percent of the screen height, used as the top and bottom margin of each row.
        int widthMatchPair = Utils.percentHeightToPixels(getActivity(), 1.0);
        // When the shuffled copy and the original list differ in size, or either is missing, the
        // empty table is returned so the layout still has an anchor.
        if(ans == null || ans.getList() == null || answers == null || answers.getList() == null || answers.getList().size() != ans.getList().size())
            return tableLayout.getId();

        for(int i = 0; i < answers.getList().size(); i++){
            TaAnswer answ1 = ans.getList().get(i);
            TaAnswer answ2 = answers.getList().get(i);
            TableRow tableRow = new TableRow(getContext());
            TableLayout.LayoutParams tableLParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,  0, 1.0f);
            tableLParams.setMargins(0, widthMatchPair, 0, widthMatchPair);
            tableRow.setLayoutParams(tableLParams);
            tableLayout.addView(tableRow);

            FontTextView item1 = new FontTextView(getActivity());
            item1.setTextColor(Utils.c(getContext(), R.color.white));
            item1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._13sdp));

            item1.setGravity(Gravity.CENTER);
            item1.setBackground(Utils.d(getContext(), R.drawable.corner_match));
            item1.setId((int) answ1.getId());
            item1.setText(answ1.getQuestion());
            item1.setMinimumHeight(Utils.dimPx(getContext(), R.dimen._25sdp));
            int cptItem = i;
            // The row index is captured so clickAnswer can pick this row's colour from
            // colorsMatch.
            item1.setOnClickListener(v -> clickAnswer(item1, cptItem));

            GradientDrawable txtBg = (GradientDrawable) item1.getBackground();
            txtBg.setColor(Utils.c(getActivity(), R.color.ta_bt_sound_not_loaded));
            TableRow.LayoutParams paramsItem = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1);
            paramsItem.column = 0;
            paramsItem.span = 1;
            paramsItem.gravity = Gravity.CENTER;
            item1.setLayoutParams(paramsItem);

            ConstraintLayout item2 = new ConstraintLayout(getContext());
            item2.setBackground(Utils.d(getContext(), R.drawable.corner_match));
            item2.setId((int)answ2.getId() * 10);
            item2.setOnClickListener(v -> clickMatch(item2));
            GradientDrawable txtBg2 = (GradientDrawable) item2.getBackground();
            txtBg2.setColor(Utils.c(getActivity(), R.color.ta_bt_sound_not_loaded));

            FontTextView innerTxt = new FontTextView(getActivity());
            innerTxt.setTextColor(Utils.c(getContext(), R.color.white));
            innerTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._13sdp));
            innerTxt.setGravity(Gravity.CENTER);
            innerTxt.setId(item2.getId() + 2);
            innerTxt.setText(answ2.getReponse());
            innerTxt.setMinimumHeight(Utils.dimPx(getContext(), R.dimen._25sdp));

            ImageView checkImg = new ImageView(getContext());
            checkImg.setImageDrawable(Utils.d(getContext(), R.drawable.ta_yes));
            checkImg.setId(item2.getId() + 1);
            checkImg.setVisibility(View.GONE);

            int cspi = Utils.dimPx(getActivity(), R.dimen._23sdp);
            ConstraintLayout.LayoutParams psec = new ConstraintLayout.LayoutParams(cspi, 0);
            psec.leftToLeft = 0;
            psec.rightToRight = 0;
            psec.topToTop = 0;
            psec.bottomToBottom = 0;
            psec.horizontalBias = 0.5F;
            psec.verticalBias = 0.5F;
            psec.dimensionRatio = "1:1";

            psec.validate();
            checkImg.setLayoutParams(psec);

            ConstraintLayout.LayoutParams tvPsec = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            tvPsec.leftToLeft = 0;
            tvPsec.rightToRight = 0;
            tvPsec.topToTop = 0;
            tvPsec.bottomToBottom = 0;
            tvPsec.validate();
            innerTxt.setLayoutParams(tvPsec);

            item2.addView(innerTxt);
            item2.addView(checkImg);

            TableRow.LayoutParams paramsItem2 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1);
            paramsItem2.span = 1;
            paramsItem.column = 1;
            paramsItem2.gravity = Gravity.CENTER;
            paramsItem2.setMargins(marge1, 0, marge2, 0);

            tableRow.addView(item1);
            tableRow.addView(item2, paramsItem2);
        }
        return tableLayout.getId();
    }

    /**
     * Resets the previous left choice to grey, then either colours the tapped item with colors[idx
     * % colors.length] or, when it was already chosen, clears the choice. Example: five colours
     * and index 7 give colors[2].
     */
    private void clickAnswer(View item1, int idx) {
        //Deselect
        if(selectedAnswer != null){
            GradientDrawable txtBg = (GradientDrawable) selectedAnswer.getBackground();
            txtBg.setColor(Utils.c(getActivity(), R.color.ta_bt_sound_not_loaded));
        }
        //Select
        if(item1 != selectedAnswer){
            String[] colors = getActivity().getResources().getStringArray(R.array.colorsMatch);
            GradientDrawable txtBg = (GradientDrawable) item1.getBackground();
            txtBg.setColor(Color.parseColor(colors[idx % colors.length]));
            selectedAnswer = item1;
        }
        else selectedAnswer = null;
    }
    /**
     * Shows the "no" image, fades it in over 500 ms, then waits 1000 ms and fades it out over 500
     * ms; fill-after keeps each final alpha.
     */
    private void animeFail(View item2){
        if(matchQuestionIv != null){
            matchQuestionIv.setImageDrawable(Utils.d(getContext(), R.drawable.big_no));
            matchQuestionIv.setVisibility(View.VISIBLE);
            AlphaAnimation animation1 = new AlphaAnimation(0.f, 1.f);
            animation1.setDuration(500);
            animation1.setFillAfter(true);
            animation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationEnd(Animation animation) {
                    AlphaAnimation animation2 = new AlphaAnimation(1.f, 0.f);
                    animation2.setDuration(500);
                    animation2.setStartOffset(1000);
                    animation2.setFillAfter(true);
                    matchQuestionIv.startAnimation(animation2);
                }
                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
            matchQuestionIv.startAnimation(animation1);
        }
    }

    /**
     * Paints the right item in the colour of the chosen left item and whitens its text, found by
     * the +2 id offset, then plays the same fade in and out with the "yes" image.
     */
    private void animeSuccess(View item2, int color){
        if(matchQuestionIv != null){
            FontTextView answ = (FontTextView) formulaire.findViewById(item2.getId() + 2);
            if(answ != null)
                answ.setTextColor(Utils.c(getContext(), R.color.white));
            GradientDrawable txtBg = (GradientDrawable) item2.getBackground();
            txtBg.setColor(color);
            matchQuestionIv.setImageDrawable(Utils.d(getContext(), R.drawable.big_yes));
            matchQuestionIv.setVisibility(View.VISIBLE);
            AlphaAnimation animation1 = new AlphaAnimation(0.f, 1.f);
            animation1.setDuration(500);
            animation1.setFillAfter(true);
            animation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationEnd(Animation animation) {
                    AlphaAnimation animation2 = new AlphaAnimation(1.f, 0.f);
                    animation2.setDuration(500);
                    animation2.setStartOffset(1000);
                    animation2.setFillAfter(true);
                    matchQuestionIv.startAnimation(animation2);
                }
                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
            matchQuestionIv.startAnimation(animation1);
        }
    }
    private void clickMatch(View item2) {
        if(selectedAnswer != null || getActivity() == null){
            // A correct pair disables the right item and the left item's listener, records a
            // success under the answer id recovered by dividing by 10, and moves on when
            // checkCurrentMatch sees all pairs done. A wrong pair records only a try and shows the
            // fail image.
            String[] colors = getActivity().getResources().getStringArray(R.array.colorsMatch);

            if(selectedAnswer != null && (10 *  selectedAnswer.getId()) == item2.getId()){
                animeSuccess(item2, Color.parseColor(colors[getIdxForAnswer() % colors.length]));

                item2.setOnClickListener(null);
                item2.setClickable(false);
                item2.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return false;
                    }
                });

                selectedAnswer.setOnClickListener(null);
                selectedAnswer = null;
                saveResFor(currentQuestion, item2.getId() / 10);
                if(checkCurrentMatch())
                    actionNext(currentQuestion);
            }
            else {
                saveResFor(currentQuestion, -1);
                GradientDrawable txtBg = (GradientDrawable) item2.getBackground();
                animeFail(item2);
            }
        }
        else{
            ((BaseActivity)getActivity()).showSuccessPopUpMain(new TranslateText("interface.ta_select", R.string.KEY_TA_SELECT_FIRST), null);
        }
    }

    /**
     * Finds the position of the chosen left item in the question's original answer list, which is
     * also the row index used for its colour, so the matched pair ends up in one shared colour; 0
     * when nothing matches.
     */
    private int getIdxForAnswer(){
        if(selectedAnswer == null || currentQuestion == null || currentQuestion.getAnswers() == null)
            return 0;

        for(int i = 0; i < currentQuestion.getAnswers().getList().size(); i++){
            if(selectedAnswer.getId() == currentQuestion.getAnswers().getList().get(i).getId())
                return i;
        }
        return 0;
    }
    /**
     * True only when the current question's nbOk equals the count stored in dicMatch; a single
     * choice entry has no nbOk, so it always returns false. The current question must already have
     * an entry in dicRes.
     */
    private boolean checkCurrentMatch(){
        String key = currentQuestion.getId() + "";
        HashMap<String, Object> mapResult  = (HashMap<String, Object>) dicRes.get(key);
        return (mapResult.get("nbOk") != null && ((int) mapResult.get("nbOk")) == (int) dicMatch.get(key));
    }

    /**
     * Records one action per call under the question id; types other than 0, 1 and 2 record
     * nothing. Single choice keeps only the latest answerId, while match and pick count every try
     * and, for an id other than -1, a success. Example: one wrong then one right pair gives nbTry
     * 2 and nbOk 1.
     */
    private void saveResFor(TaQuestion question, long idReponse){
        if(question == null) return ;
        int type = question.getExoType();
        String key = question.getId() + "";
        switch(type){
            case 0:
                HashMap<String, Object> map  = dicRes.get(key) != null ? (HashMap<String, Object>) dicRes.get(key) : new HashMap<>();
                if(dicRes.get(key) == null) map.put("type", "QCM");
                map.put("answerId", idReponse);
                dicRes.put(key, map);
                break;
            case 1:

                HashMap<String, Object> map24  = dicRes.get(key) != null ? (HashMap<String, Object>) dicRes.get(key) : new HashMap<>();
                if(dicRes.get(key) == null) map24.put("type", "MTC");

                int nbtry = dicRes.get(key) != null && ((HashMap<String, Object>) dicRes.get(key)).get("nbTry") != null ?  (int)((HashMap<String, Object>) dicRes.get(key)).get("nbTry") : 0;
                int nbok = dicRes.get(key) != null && ((HashMap<String, Object>) dicRes.get(key)).get("nbOk") != null ?  (int)((HashMap<String, Object>) dicRes.get(key)).get("nbOk") : 0;
                map24.put("nbTry", ++nbtry);
                if(idReponse != -1) map24.put("nbOk", ++nbok);
                dicRes.put(key, map24);
                break;
            case 2:

                HashMap<String, Object> map2  = dicRes.get(key) != null ? (HashMap<String, Object>) dicRes.get(key) : new HashMap<>();
                if(dicRes.get(key) == null) map2.put("type", "LST");

                int nbTry = dicRes.get(key) != null && ((HashMap<String, Object>) dicRes.get(key)).get("nbTry") != null ?  (int)((HashMap<String, Object>) dicRes.get(key)).get("nbTry") : 0;
                int nbOk = dicRes.get(key) != null && ((HashMap<String, Object>) dicRes.get(key)).get("nbOk") != null ?  (int)((HashMap<String, Object>) dicRes.get(key)).get("nbOk") : 0;
                map2.put("nbTry", ++nbTry);
                if(idReponse != -1) nbOk++;
                if(idReponse != -1) map2.put("nbOk", nbOk);
                    dicRes.put(key, map2);

                // Reaching the required number of correct picks ends the pick question at once:
                // further picks are blocked, audio is paused and actionNext moves on without a
                // validate press.
                if(idReponse != -1 && dicMatch.get(key) != null && ((int) dicMatch.get(key)) == nbOk){
                    finished = true;
                    if(mediaPlayer != null)
                        mediaPlayer.pause();
                    actionNext(question);
                }

                break;
        }
    }

    /**
     * Circles alternate left and right at 45% of the width; the row anchor advances only after
     * each odd index, so answers 0 and 1 share a row below the question and 2 and 3 share the next
     * one. A circle's id is answer id + 20 and its text's id the answer id.
     */
    private int createMatchPick(TaQuestion question, ConstraintLayout constraintLayout, int idBt){
        int currBt = idBt;
        ConstraintLayout.LayoutParams params;
        Glist<TaAnswer> ans = question.getAnswers();
        int heightMatchPick = Utils.percentHeightToPixels(getActivity(), 1.0);
        FontTextView matchTxt = new FontTextView(getActivity());
        View dummy = new View(getContext());

        // With no answers it returns the id of a fresh view that never had an id set, so the
        // validate button gets no view to sit below.
        if(ans == null || ans.getList() == null)
            return dummy.getId();

        String[] colors = getActivity().getResources().getStringArray(R.array.colorsMatch);
        for(int i = 0; i < ans.getList().size(); i++){
            TaAnswer answer = ans.getList().get(i);
            View view = new View(getContext());

            view.setBackgroundDrawable(Utils.d(getContext(), R.drawable.fake));
            view.setId((int) answer.getId() + 20);

            GradientDrawable txtBg = (GradientDrawable) view.getBackground();
            txtBg.setColor(Color.parseColor(colors[i % colors.length]));
            // A radius far larger than half the side turns the square background into a circle.
            setCornerRadius(txtBg, 900f);

            params = new ConstraintLayout.LayoutParams(0, 0);
            if(i % 2 == 0)
                params.leftToLeft = constraintLayout.getId();
            else
                params.rightToRight = constraintLayout.getId();

            params.matchConstraintPercentWidth = 0.45f;
            params.topToBottom = currBt;
            params.dimensionRatio = "1:1";
            params.topMargin = Utils.dimPx(getContext(),R.dimen._15sdp);
            params.validate();
            view.setLayoutParams(params);
            constraintLayout.addView(view);

            //Set text on view
            matchTxt = new FontTextView(getActivity());
            matchTxt.setTextColor(Utils.c(getContext(), R.color.white));
            matchTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._13sdp));
            matchTxt.setMinHeight((int) getResources().getDimension(R.dimen.ta_draggable_minHeight));
            matchTxt.setGravity(Gravity.CENTER);
            matchTxt.setId((int) answer.getId());
            matchTxt.setText(answer.getReponse());
            params = new ConstraintLayout.LayoutParams(0, 0);
            params.leftToLeft = view.getId();
            params.rightToRight = view.getId();
            params.topToTop = view.getId();
            params.bottomToBottom = view.getId();
            params.horizontalBias = 0.5F;
            params.verticalBias = 0.5F;
            params.matchConstraintPercentWidth = 0.35f;
            params.dimensionRatio = "1:1";
            params.validate();
            matchTxt.setLayoutParams(params);
            constraintLayout.addView(matchTxt);
            if(i % 2 == 1)
                currBt = view.getId();

            // Hidden block with a star or cross and a correct or incorrect label, shown over the
            // circle once it has faded out.
            LinearLayout matchAndYesContainer = new LinearLayout(getContext());
            matchAndYesContainer.setOrientation(LinearLayout.VERTICAL);

            matchAndYesContainer.setVisibility(View.GONE);
            params = new ConstraintLayout.LayoutParams(0, 0);
            params.leftToLeft = view.getId();
            params.rightToRight = view.getId();
            params.topToTop = view.getId();
            params.bottomToBottom = view.getId();
            params.horizontalBias = 0.5F;
            params.verticalBias = 0.5F;
            matchAndYesContainer.setLayoutParams(params);
            constraintLayout.addView(matchAndYesContainer);

            ImageView matchImg = new ImageView(getContext());
            int idIcon = answer.isTrue() ? R.drawable.quizstar : R.drawable.incorrect;
            matchImg.setImageDrawable(Utils.d(getContext(), idIcon));
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llParams.gravity = Gravity.CENTER_HORIZONTAL;
            matchImg.setLayoutParams(llParams);
            matchAndYesContainer.addView(matchImg);

            FontTextView matchYes = new FontTextView(getActivity());
            String keyTr = answer.isTrue() ? "interface.ta_correct" : "interface.ta_incorrect";
            matchYes.setTextColor(Utils.c(getContext(), R.color.black));
            matchYes.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._13sdp));
            matchYes.setGravity(Gravity.CENTER_HORIZONTAL);
            matchYes.setText(Support.getText(getActivity(), keyTr, answer.isTrue() ? R.string.KEY_TA_CORRECT : R.string.KEY_TA_INCORRECT));
            llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llParams.gravity = Gravity.CENTER_HORIZONTAL;
            llParams.setMargins(0, 5,0,0);
            matchYes.setLayoutParams(llParams);
            matchAndYesContainer.addView(matchYes);

            view.setOnClickListener(v -> clickAnswerPick(view, matchAndYesContainer, question, answer));
            dummy = view;
        }

        // Id of the last circle, so the validate button sits below the last row.
        return dummy.getId();
    }

    /**
     * Ignored once the question is finished; the circle's listener is removed so each circle
     * counts once. After the 400 ms fade the result block is shown and the pick is recorded.
     */
    private void clickAnswerPick(View view, LinearLayout extraInfo, TaQuestion question, TaAnswer answer) {
        if(finished)
            return;

        view.setOnClickListener(null);
        view.animate()
            .alpha(0)
            .setDuration(400)
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if(extraInfo != null)
                        extraInfo.setVisibility(View.VISIBLE);
                    clickAnswerMatchPick(question, answer);
                }
            });
    }

    private void setCornerRadius(GradientDrawable gd, float radius) {
        gd.setCornerRadius(radius);
    }

    /**
     * Row id is questionId * MULTI + answerId * 10, for example 470 for question 4 and answer 7;
     * set rebuilds this id to restyle the row.
     */
    private LinearLayout create(TaQuestion question, TaAnswer answer, int i, long questionID, ConstraintLayout constraintLayout){
        LinearLayout answer_view = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.view_ta_answer, constraintLayout, false
        );
        answer_view.setId((int) (((questionID * MULTI) + (answer.getId() * 10))));

        FontTextView answerView = answer_view.findViewById(R.id.answer);
        if (answerView != null) {
            answerView.setText(answer.getReponse());
        }
        answer_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickAnswer(answer_view, question, answer);
            }
        });
        return answer_view;
    }

    /**
     * Ignored after validation. Otherwise the previous row is restyled as default, the new one as
     * selected and remembered in previousChoice, the validate button is enabled and the answer is
     * saved; any exception is only logged.
     */
    private void clickAnswer(LinearLayout view, TaQuestion question, TaAnswer answer) {
        if(lockForm)
            return;

        try{
            if(view != null && question != null){
                if(previousChoice != -1){
                    set(0, question, (int)previousChoice); //Unselect previous
                }
                set(1, question, (int)(previousChoice = answer.getId())); //Select new
            }
            if(btAction != null)
                btAction.setEnabled(true);
            saveResFor(question, answer.getId());
        }
        catch(Exception e){
            Log.e("DEBUG", "exception :" + e.getMessage());
        }
    }

    /**
     * A wrong pick is saved with -1, so it adds a try without adding a success.
     */
    private void clickAnswerMatchPick(TaQuestion question, TaAnswer answer){
        if(finished)
            return;
        saveResFor(question, answer.isTrue() ? answer.getId() : -1);
    }

    /**
     * Finds the row through the same id formula as create. Type 0 restores the default look, 1
     * shows the selection, 2 marks an error with the "no" icon, and any other value marks the
     * correct answer and shows its icon.
     */
    private void set(int typeAction, TaQuestion question, int idRep){
        int idAnswer = (int) (((question.getId() * MULTI) + ((long)(idRep * 10))));
        LinearLayout item = (LinearLayout) formulaire.findViewById(idAnswer);
        FontTextView txtAnswer = item.findViewById(R.id.answer);
        ImageView icone = item.findViewById(R.id.icone);
        //Default
        switch(typeAction){
            case 0:
                item.setBackground(Utils.d(getActivity(), R.drawable.bt_ta_default));
                txtAnswer.setTextColor(Utils.c(getActivity(), R.color.ta_bt_text));
                break;
            //Selected
            case 1:
                item.setBackground(Utils.d(getActivity(), R.drawable.bt_ta_selected));
                txtAnswer.setTextColor(Utils.c(getActivity(), R.color.white));
                break;
            case 2: //Error
                item.setBackground(Utils.d(getActivity(), R.drawable.bt_ta_notcorrect));
                txtAnswer.setTextColor(Utils.c(getActivity(), R.color.white));
                icone.setImageDrawable(Utils.d(getActivity(), R.drawable.ta_no));
                icone.setVisibility(View.VISIBLE);
                break;
            default: //Success
                item.setBackground(Utils.d(getActivity(), R.drawable.bt_ta_correct));
                txtAnswer.setTextColor(Utils.c(getActivity(), R.color.white));
                icone.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * While some questions of the section have no entry in dicRes, an unfinished question has its
     * correct row marked and a different chosen row marked wrong, then the button switches to
     * "next". Once every question has an entry, the part and section ids are added to dicRes and
     * the button instead requests the next section.
     */
    private void actionNext(TaQuestion question){
        btAction.setEnabled(false);
        if(dicRes == null || dicRes.keySet().size() != nbQuestions){
            if(!checkCurrentMatch()){
                int idClientGood = (int) question.getReponseCorrect();
                set(3, question, idClientGood);
                if(question.getReponseCorrect() != previousChoice && previousChoice != -1)
                    set(2, question, (int)previousChoice);
            }
            setNextDisplay();
            return;
        }
        dicRes.put("partieID", section.getPartieID());
        dicRes.put("sectionID", section.getSectionID());
        btAction.setText(Support.getText(getActivity(), "interface.ta_next", R.string.KEY_TA_NEXT));
        btAction.setBackground(Utils.d(getActivity(), R.drawable.bt_ta_next_state));
        btAction.setOnClickListener(v -> {
            btAction.setEnabled(false);
            fetchTestAdaptatif();
        });
        btAction.setEnabled(true);
    }

    /**
     * Locks the single choice rows and turns the validate button into "next", whose press slides
     * the form out so the next question is built.
     */
    private void setNextDisplay(){
        lockForm = true;
        btAction.setText(Support.getText(getActivity(), "interface.ta_next", R.string.KEY_TA_NEXT));
        btAction.setBackground(Utils.d(getActivity(), R.drawable.bt_ta_next_state));
        btAction.setOnClickListener(v -> {
            btAction.setEnabled(false);
            animeForm();
        });
        btAction.setEnabled(true);
    }

    /**
     * The first competence value is shown as an animated score on the trophy, the others as a list
     * of section views. Ids are fixed for the header parts, and after that the section views take
     * 100, 200 and so on. Example: three competences give 100 and 200, the title 300, the
     * separator 301, equivalences 400 and 500, and the continue button 602.
     */
    private void showResults(TaResults section){
        setStep("finish", 0, 0);
        int marge16 = Utils.dimPx(getActivity(), R.dimen._16sdp);

        ConstraintLayout container = new ConstraintLayout(getActivity());
        final int ID_ROOT = 50;
        container.setId(ID_ROOT);
        container.setLayoutParams(new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        formulaire.addView(container); //Add container
        //Set params for container
        ConstraintSet rootSet = new ConstraintSet();
        rootSet.clone(formulaire);
        rootSet.connect(container.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        rootSet.connect(container.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        rootSet.connect(container.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        rootSet.connect(container.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        rootSet.applyTo(formulaire);

        final int ID_HEADER = 32;
        FontTextView titre = new FontTextView(getActivity());
        titre.setTextColor(Utils.c(getContext(), R.color.fdacommunitycolor));
        titre.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._17sdp));
        titre.setGravity(Gravity.CENTER_HORIZONTAL);
        titre.setLineSpacing(0, 0.98f);
        titre.setId(ID_HEADER);
        titre.setLayoutParams(new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        titre.setText(Support.getText(getActivity(), "interface.ta_congratulation", R.string.KEY_TA_CONGRATULATION));
        FontTextView.setBold(titre);
        container.addView(titre);

        final int ID_TROPHEE = 33;
        ImageView trophee = new ImageView(getActivity());
        trophee.setId(ID_TROPHEE);
        trophee.setImageDrawable(Utils.d(getActivity(), R.drawable.bg_congrats));
        trophee.setScaleType(ImageView.ScaleType.FIT_XY);
        ConstraintLayout.LayoutParams paramsPsec = new ConstraintLayout.LayoutParams(0, 0);
        trophee.setLayoutParams(paramsPsec);
        container.addView(trophee);

        final int ID_SCORE = 34;
        FontTextView score = new FontTextView(getActivity());
        score.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._13sdp));
        score.setTextColor(Utils.c(getContext(), R.color.white));
        FontTextView.setBold(score);
        score.setId(ID_SCORE);

        // A result without competences shows a score of 0; divider2 is the divisor printed after
        // the slash with no decimals.
        double firstSpecValue = section.getCompetences().getList().size() > 0 ? section.getCompetences().getList().get(0).getValue() : 0;
        final String divider2 = String.format("%.0f", section.getDivided());

        SpannableString scoreStringedInit = new SpannableString(String.format("0.0/%s", divider2));
        final double firSpec = firstSpecValue;
        // Span covers the three characters of "0.0" so the starting value shows 1.5 times larger
        // than the divisor.
        scoreStringedInit.setSpan(new RelativeSizeSpan(1.5f), 0,3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        score.setText(scoreStringedInit);

        container.addView(score);
        this.score = score;
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setObjectValues(0, 100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated 0 to 100 value is used as a percentage of the first competence.
                // Example: value 8, step 50 and divisor 10 show "4.0/10".
                String dv1 = String.format("%.1f", ((firSpec * (int) animation.getAnimatedValue()) / 100));
                SpannableString scoreStringed2 = new SpannableString(String.format("%s/%s",dv1, divider2));
                scoreStringed2.setSpan(new RelativeSizeSpan(1.5f), 0,dv1.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                score.setText(scoreStringed2);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A whole value is rewritten without decimals, such as "8/10"; a fractional value
                // returns early and keeps the last animated text.
                String dv1 = String.format("%.0f", firSpec);
                if((int) firSpec != firSpec)
                    return;
                SpannableString scoreStringed2 = new SpannableString(String.format("%s/%s",dv1, divider2));
                scoreStringed2.setSpan(new RelativeSizeSpan(1.5f), 0,dv1.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                score.setText(scoreStringed2);
            }
        });
        valueAnimator.setDuration(1500);
        valueAnimator.start();


        // Title takes 70% width at the top, and the square trophy takes 50% width below it; the
        // score is centred on the trophy by binding all four sides to it.
        ConstraintSet s = new ConstraintSet();
        //CloneFrom current
        s.clone(container);
        s.connect(titre.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        s.connect(titre.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        s.connect(titre.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        s.setHorizontalBias(titre.getId(), .5F);
        s.constrainPercentWidth(titre.getId(), 0.7F);


        s.setDimensionRatio(trophee.getId(), "1:1");
        s.constrainPercentWidth(trophee.getId(), 0.5F);

        s.connect(trophee.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        s.connect(trophee.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        s.connect(trophee.getId(), ConstraintSet.TOP, titre.getId(), ConstraintSet.BOTTOM, marge16);
        s.setHorizontalBias(trophee.getId(), .5F);

        s.connect(score.getId(), ConstraintSet.LEFT, trophee.getId(), ConstraintSet.LEFT);
        s.connect(score.getId(), ConstraintSet.TOP, trophee.getId(), ConstraintSet.TOP);
        s.connect(score.getId(), ConstraintSet.RIGHT, trophee.getId(), ConstraintSet.RIGHT);
        s.connect(score.getId(), ConstraintSet.BOTTOM, trophee.getId(), ConstraintSet.BOTTOM);
        s.setHorizontalBias(score.getId(), .5F);
        s.setVerticalBias(score.getId(), .5F);
        s.applyTo(container);

        int idTaskBottom = trophee.getId();
        int ID_SEC = 100;
        // Starts at index 1 because the first competence is already shown on the trophy; each view
        // is chained below the previous one.
        for(int i = 1; i < section.getCompetences().getList().size(); i++){
            final TaCompetence tt = section.getCompetences().getList().get(i);
            final TestSectionView tsectionView = new TestSectionView(getActivity(), null);
            tsectionView.fill(tt.getTitle(), tt.getValue(), section.getDivided(), tt.getColor(), null);
            tsectionView.setId(ID_SEC);
            tsectionView.setLayoutParams(new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT));
            container.addView(tsectionView);
            s.clone(container);
            s.connect(tsectionView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            s.connect(tsectionView.getId(), ConstraintSet.TOP, idTaskBottom, ConstraintSet.BOTTOM, marge16);
            s.connect(tsectionView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            s.constrainPercentWidth(tsectionView.getId(), 0.7F);
            s.setHorizontalBias(tsectionView.getId(), .5F);
            s.applyTo(container);
            final TestSectionView mTSectionView = tsectionView;
            // Progress is set after the first layout, when the view has its size; the listener
            // removes itself so it runs once.
            tsectionView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    tsectionView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mTSectionView.setProgress();
                }
            });

            idTaskBottom = tsectionView.getId();
            ID_SEC+=100;
        }

        int ID_EQ = ID_SEC + 100;
        FontTextView equivalenceTit = new FontTextView(getActivity());
        equivalenceTit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.newsfeed_category_text_size));
        equivalenceTit.setTextColor(Utils.c(getContext(), R.color.ta_competence_general));
        equivalenceTit.setText( Support.getText(getActivity(), "interface.ta_equivalence", R.string.KEY_TA_EQUIVALENCE));
        // The post-increments give the title and separator the two ids after the last section
        // view, below the 100-step range ID_EQ starts from.
        equivalenceTit.setId(ID_SEC++);
        equivalenceTit.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        //Add constraint to existing view
        container.addView(equivalenceTit);

        View separator = new View(getActivity());
        separator.setId(ID_SEC++);
        separator.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));
        separator.setBackground(Utils.d(getActivity(), R.drawable.ta_results_border));
        container.addView(separator);

        s.clone(container);
        s.connect(equivalenceTit.getId(), ConstraintSet.TOP, idTaskBottom, ConstraintSet.BOTTOM, Utils.dimPx(getActivity(), R.dimen._48sdp));
        s.connect(equivalenceTit.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        s.connect(equivalenceTit.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        s.setHorizontalBias(equivalenceTit.getId(), .5F);
        s.applyTo(container);

        int idEqBottom = equivalenceTit.getId();
        // Equivalence rows take 90% width, each 5sdp below the previous one, with a logo chosen by
        // getImageSwitch.
        for(int i = 0; i < section.getEquivalences().getList().size(); i++){
            final LinearLayout equivalence = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                    R.layout.view_ta_equivalence, container, false
            );
            equivalence.setId(ID_EQ);
            equivalence.setLayoutParams(new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT));

            TaEquivalence tEqui = section.getEquivalences().getList().get(i);
            ImageView logo = equivalence.findViewById(R.id.logo);
            if (logo != null)
                logo.setImageDrawable(Utils.d(getActivity(), getImageSwitch(tEqui.getId())));

            FontTextView lbl = equivalence.findViewById(R.id.lbl);
            if (lbl != null)
                lbl.setText(tEqui.getValue() + "");
            //Add constraint to existing view
            container.addView(equivalence);

            s.clone(container);
            s.connect(equivalence.getId(), ConstraintSet.TOP, idEqBottom , ConstraintSet.BOTTOM, Utils.dimPx(getActivity(), R.dimen._5sdp));
            s.connect(equivalence.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            s.connect(equivalence.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            s.constrainPercentWidth(equivalence.getId(), 0.9F);
            s.setHorizontalBias(equivalence.getId(), .5F);
            s.applyTo(container);
            idEqBottom = ID_EQ;
            ID_EQ+=100;
        }


        Button continueButton = new FontButton(getActivity());

        ConstraintLayout.LayoutParams paramsBt = new ConstraintLayout.LayoutParams(0, Utils.dimPx(getActivity(), R.dimen._23sdp));
        paramsBt.setMargins(0,0,0,0);

        continueButton.setLayoutParams(paramsBt);
        continueButton.setMinHeight(0);
        continueButton.setPadding(0, 0, 0, 0);
        continueButton.setBackground(Utils.d(getContext(), R.drawable.bt_ta_next_state));
        continueButton.setTextColor(Utils.c(getContext(), R.color.white));
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.newsfeed_category_text_size));
        continueButton.setAllCaps(false);
        continueButton.setGravity(Gravity.CENTER);
        continueButton.setText(Utils.firstUCase(Support.getText(getActivity(), "interface.quizz_continue", R.string.KEY_QUIZZ_CONTINUE)));
        // The separator's bottom refers to ID_EQ + 2, so this id must be set the same way for the
        // two to stay linked.
        continueButton.setId(ID_EQ+2);
        // Ends the test through the hosting test activity when there is one; otherwise the host is
        // cast to MainActivity and its news menu is opened.
        if(getActivity() instanceof TestAdaptatifActivity)
            continueButton.setOnClickListener(v -> {
                ((TestAdaptatifActivity) getActivity()).finishTest();
            });
        else
            continueButton.setOnClickListener(v -> {
                ((MainActivity) getActivity()).actionMenuNews(null);
            });
        container.addView(continueButton);

        // The separator spans from below the last competence to above the continue button, behind
        // the equivalence block.
        s.clone(container);
        s.connect(separator.getId(), ConstraintSet.TOP, idTaskBottom , ConstraintSet.BOTTOM, Utils.dimPx(getActivity(), R.dimen._32sdp));
        s.connect(separator.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        s.connect(separator.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        s.connect(separator.getId(), ConstraintSet.BOTTOM, ID_EQ + 2, ConstraintSet.TOP,  Utils.dimPx(getActivity(), R.dimen._16sdp));

        s.connect(continueButton.getId(), ConstraintSet.TOP, idEqBottom, ConstraintSet.BOTTOM, Utils.dimPx(getActivity(), R.dimen._32sdp));
        s.connect(continueButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        s.connect(continueButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        s.connect(continueButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,  Utils.dimPx(getActivity(), R.dimen._16sdp));

        s.constrainPercentWidth(continueButton.getId(), 0.5f);
        s.setHorizontalBias(equivalenceTit.getId(), .5F);
        s.applyTo(container);
    }

    /**
     * Only writes a debug log entry.
     */
    private void showEquivalence(TaEquivalence equivalence){
        Log.e("DEBUG", "showEquivalence");
    }
    /**
     * The first request sends no results, and later ones send dicRes. The maps are only replaced
     * on success, so after a failure the same results go out again on the next press.
     */
    private void fetchTestAdaptatif(){
        try{

            if(lockWs)
                return;

            lockWs = true;
            HashMap<String, Object> param = new HashMap<>();
            if(dicRes != null && dicRes.keySet().size() > 0)
                param.put("results", dicRes);

            loaderVisibility(View.VISIBLE);
            TestAdaptatifFragment sThis = this;

            CallbackInterface callback = new CallbackInterface() {
                @Override
                public void onSuccess(DataObject response) {
                    if(getActivity() == null) return;
                    // The reply is handled on the UI thread: unlock, hide the loader, store the
                    // section, restart at its first question with empty maps, then slide the form
                    // out so updateUI builds it.
                    getActivity().runOnUiThread(()->{
                        lockWs = false;
                        loaderVisibility(View.GONE);
                        section = (TaSection)response;
                        sThis.currentIdxQuestion = 0;
                        dicMatch = new HashMap<>();
                        dicRes = new HashMap<>();
                        animeForm();
                    });
                }
                @Override
                public void onFailure(DataError error) {
                    // Unlocks and re-enables the button so the user can send the request again
                    // after the error message.
                    loaderVisibility(View.GONE);
                    lockWs = false;
                    FragmentActivity activity = getActivity();
                    if(activity == null) return;
                    activity.runOnUiThread(()->{
                        if(btAction != null)
                            btAction.setEnabled(true);

                        Utils.defaultErrorHandler(activity, error);
                    });
                }}
            ;

            new SevenAPI((Application)getActivity().getApplication(), "testAdaptatif", param, null, callback).getReq();
        }
        catch(Exception e){
        }
    }

    /**
     * Sends no parameters; the results come from answers sent with earlier section requests.
     */
    private void fetchTestAdaptatifResultats(){
        try{
            if(lockWs)
                return;

            lockWs = true;
            HashMap<String, Object> param = new HashMap<>();
            loaderVisibility(View.VISIBLE);
            CallbackInterface callback = new CallbackInterface() {
                @Override
                public void onSuccess(DataObject response) {
                    if(getActivity() == null) return;
                    getActivity().runOnUiThread(()->{
                        lockWs = false;
                        loaderVisibility(View.GONE);
                        TaResults section = (TaResults)response;
                        showResults(section);
                    });
                }

                @Override
                public void onFailure(DataError error) {
                    lockWs = false;
                    loaderVisibility(View.GONE);
                    FragmentActivity activity = getActivity();
                    if(activity == null) return;
                    activity.runOnUiThread(()->{
                        Utils.defaultErrorHandler(activity, error);
                        // The form was cleared before this request, so a button is added to send it again.
                        Button retry = new FontButton(activity);
                        retry.setText(Support.getText(activity, "interface.ta_next", R.string.KEY_TA_NEXT));
                        retry.setOnClickListener(v -> {
                            formulaire.removeView(retry);
                            fetchTestAdaptatifResultats();
                        });
                        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                        retry.setLayoutParams(params);
                        formulaire.addView(retry);
                    });
                }
            };
            new SevenAPI((Application)getActivity().getApplication(), "testAdaptatifResultats", param, null, callback).getReq();
        }
        catch(Exception e){
        }
    }

    /**
     * Caches the loader overlay and hides it until a request starts.
     */
    private void setupLoader(View view){
        this.loader = view.findViewById(R.id.loader);
        if(loader != null)
            loader.setVisibility(View.GONE);
    }

    /**
     * Visibility changes are posted to the UI thread because the request callbacks call this
     * before switching threads; both the spinner and the overlay follow the given value.
     */
    private void loaderVisibility(int visibility){
        try{
            if(loader != null)
                getActivity().runOnUiThread(()-> {
                    ProgressBar spinner = loader.findViewById(R.id.view_spinner);
                    if (spinner != null)
                        spinner.setVisibility(visibility);

                    loader.setVisibility(visibility);
                });
        }
        catch(Exception e){

        }
    }

    /**
     * Ignored once the question is finished. The icon shows "playing" while the player resets,
     * loads the address and prepares in the background; playback starts when ready, and the icon
     * returns to "available" then and again on completion.
     */
    private void playAudio(String audioURL, Button iconeSound) {
        try {
            if(finished)
                return ;
            // do we need to stop the current music?
            iconeSound.setBackground(Utils.d(getActivity(), R.drawable.ta_playing));
            if(mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    iconeSound.setBackground(Utils.d(getActivity(), R.drawable.ta_playing));
                }


                mediaPlayer.reset();
                mediaPlayer.setDataSource(audioURL);
                mediaPlayer.prepareAsync();
                checkAudio();


                mediaPlayer.setOnPreparedListener(mp -> {
                    iconeSound.setBackground(Utils.d(getActivity(), R.drawable.ta_available));
                    mp.start();
                });

                mediaPlayer.setOnCompletionListener(mp -> {
                    iconeSound.setBackground(Utils.d(getActivity(), R.drawable.ta_available));
                });
            }
        }
        catch (IOException ignored){

        }
    }

    /**
     * Raises the music stream to index 5 when it is lower, without showing system UI, and ties the
     * hardware volume keys to that stream.
     */
    private void checkAudio(){
        if(getActivity() != null) {
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < 5) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0); // set volume
            }
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Only the end of the slide-out rebuilds the form, so the new question is in place before the
     * slide-in starts; the end of the slide-in does nothing.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if(animation == animOutLeft){
            updateUI();
            formulaire.startAnimation(animInRight);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Equivalence ids 1 to 3 map to their own logos; any other id falls back to one default logo.
     */
    private int getImageSwitch(int type) {
        switch(type) {
            case 1:
                return R.drawable.equivalence_toeic;
            case 2:
                return R.drawable.equivalence_alte;
            case 3:
                return R.drawable.equivalence_cefr;
        }
        return R.drawable.equivalence_bulats;
    }

    @Override
    public String currentPageName() {
        // Same string as the first request's name.
        return "testAdaptatif";
    }
}

/*
 * Shows one sub-page of a numbered lesson at a time. fetchMVD asks the remote API for a lesson and
 * sub-page, updateUI stores the reply and takes iSub from it, and setLessonSubInfo rebuilds
 * ctContent by turning each element's type number into views. On the last sub-page, type-7
 * question views write answers into userResponses through view ids that encode question and answer
 * positions. actionClickNext then posts those answers, and showResult swaps each question's answer
 * area for its graded result. One shared MediaPlayer plays audio clips, VideoViews drive a
 * Timer-fed progress bar, and the loading flag stops a second request from starting while one
 * runs.
 */
package com.braririx.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.TranslateText;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.DataError;
import com.braririx.data.URLCacheContext;
import com.braririx.data.cache.Cache;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.MVDElementTable;
import com.braririx.data.model.MVDLesson;
import com.braririx.data.model.MVDQuestion;
import com.braririx.data.model.MVDReponse;
import com.braririx.data.model.MVDResult;
import com.braririx.data.model.MVDSubElement;
import com.braririx.debug.Log;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.views.FontEditView;
import com.braririx.ui.views.FontTextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reports itself to the screen manager through the currentPageName, currentNewsId and
 * currentCategory overrides at the end, whose values change as iLesson, iSub and inResult move.
 */
public class MVDActivity extends BaseActivity<DataObject> {

    private TextView tvLesson, tvTitle, tvIntro, nav_num, num_lesson;
    private RelativeLayout ct_title, mvdloader;
    private LinearLayout ctContent;
    private ScrollView sv;
    private Button btn_next;
    private ProgressBar videoProgressBar;
    /**
     * Recreated each time a video starts playing and cancelled on pause, on completion and by
     * stopVideo; each tick refreshes videoProgressBar.
     */
    private Timer timer;
    /**
     * The video most recently prepared or clicked; setDuration and the progress updater read
     * whichever video this points to at the time.
     */
    private VideoView videoView;

    /**
     * MVD LESSONS INFO.
     */
    private int iLesson = 1; // Which lesson to load 1 - 30
    /**
     * Sub-page number of the shown page, 0 before the first load and after moving to a new lesson.
     * fetchMVD requests iSub plus an offset, and updateUI then overwrites it with the number the
     * server returns.
     */
    private int iSub = 0;
    /**
     * True while graded results are shown. It switches the reported page name, and it makes the
     * next button move on to the next lesson instead of the next sub-page.
     */
    private boolean inResult = false;
    /**
     * Last sub-page received. actionClickNext does nothing while it is null, which is the case
     * until the first fetch succeeds.
     */
    private MVDLesson lesson;
    /**
     * Set while a fetch or a quiz post is running; both request methods return at once while it is
     * true, and only their callbacks clear it.
     */
    private boolean loading;
    /**
     * One slot per type-7 question on the last sub-page, ordered as the questions appear. "-1"
     * means unanswered. Otherwise a slot holds the 1-based index of the chosen answer as text, or
     * the text typed for a free-answer question.
     */
    private String[] userResponses;
    /**
     * Shared by every audio button on the page; it is reset before each new clip, so only one clip
     * plays at a time.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Button whose clip is loaded in mediaPlayer. playAudio uses it to tell a pause or resume on
     * the same clip from a switch to another clip.
     */
    private ImageButton oldBtPlay;
    /**
     * Length in milliseconds of the video in videoView, taken from getDuration; it is the divisor
     * for the progress percentage.
     */
    private int duration = 0;

    /**
     * Image loader.
     */
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_mvd);
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // The lesson number comes from the launching intent's "lessonid" extra. iSub is still 0 at
        // this point, so the fetchMVD(1) below requests sub-page 1.
        iLesson = bundle.getInt("lessonid");
        // Created once per activity and reused for every audio clip, routed to the music stream.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        setTitle(Utils.capitalize(Support.getText(this, "interface.real_beginner", R.string.drawer_title_mvd)));

        // bindUI has to run before addLoading, because addLoading writes into ctContent, which
        // bindUI looks up.
        bindUI();
        addLoading();

        fetchMVD(1);
    }

    @Override
    protected void onDestroy() {
        // Stops any playing audio clip and cancels the progress timer before the activity goes
        // away.
        stopVideo();
        super.onDestroy();
    }

    /**
     * Looks up the views used later and wires navigation. Both the bottom button and the top
     * forward arrow route to actionClickNext, so they behave the same way.
     */
    private void bindUI() {
        sv = (ScrollView) findViewById(R.id.sv);
        tvLesson = (TextView) findViewById(R.id.text_lesson);
        num_lesson = (TextView) findViewById(R.id.num_lesson);
        tvTitle = (TextView) findViewById(R.id.text_title);
        tvIntro = (TextView) findViewById(R.id.text_intro);
        ct_title = (RelativeLayout) findViewById(R.id.ct_title);
        ctContent = (LinearLayout) findViewById(R.id.ct_content);
        btn_next = (Button) findViewById(R.id.btn_next);
        mvdloader = (RelativeLayout) findViewById(R.id.mvdloader);

        if (btn_next != null) {
            btn_next.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionClickNext();
                }
            });
        }

        ImageButton bt_prev = (ImageButton) findViewById(R.id.bt_prev);
        if (bt_prev != null) {
            bt_prev.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In result mode, the back arrow only clears inResult and does not fetch.
                    // Otherwise it goes back one sub-page unless the first is shown; for example,
                    // iSub 3 leads to fetchMVD(-1), which requests sub-page 2.
                    stopVideo();
                    if (!inResult) {
                        if (iSub > 1)
                            fetchMVD(-1);
                    } else {
                        inResult = false;
                    }
                }
            });
        }

        ImageButton bt_next = (ImageButton) findViewById(R.id.bt_next);
        if (bt_next != null) {
            bt_next.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionClickNext();
                }
            });
        }
        nav_num = (TextView) findViewById(R.id.nav_num);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called on the UI thread with each fetched sub-page. iSub is taken from the reply rather than
     * counted locally, so the counter and the last-page check follow the server's numbering.
     */
    private void updateUI(MVDLesson lesson) {

        this.lesson = lesson;

        iSub = lesson.getNumSub();

        // Only sub-page 1 shows the lesson header: label, lesson number, upper-cased title, and an
        // intro when one is present.
        if (iSub == 1) {
            tvLesson.setText(
                    Support.getText(this, "interface.mvd_english_leson", R.string.mvd_english_lesson));

            num_lesson.setText("" + this.lesson.getNumLesson());
            num_lesson.setVisibility(View.VISIBLE);
            ct_title.setVisibility(View.VISIBLE);
            tvTitle.setText(this.lesson.getTitreLesson().toUpperCase());

            if (!Utils.isEmpty(this.lesson.getIntroLesson())) {
                tvIntro.setText(this.lesson.getIntroLesson());
                tvIntro.setVisibility(View.VISIBLE);
            } else {
                tvIntro.setVisibility(View.GONE);
            }
        } else {
            ct_title.setVisibility(View.GONE);
            tvIntro.setVisibility(View.GONE);
            // On later sub-pages the header is hidden, and the screen is hidden then shown again
            // so the screen manager receives the new sub-page through currentCategory.
            Support.getScreenManager(this).hideScreen(currentPageName());
            Support.getScreenManager(this).showScreen(currentPageName(), currentNewsId(), currentCategory());
        }

        addLessonSub();
    }

    /**
     * Updates the page counter and the next button, then rebuilds the content. For example,
     * sub-page 3 of 7 shows "3/7".
     */
    private void addLessonSub() {

        if (lesson != null && ctContent != null) {
            nav_num.setText(String.format("%d/%d", iSub, lesson.getTotSub()));

            // The last sub-page gets the finish style, and userResponses is resized there. The
            // radio and text listeners built by setLessonSubInfo write into this array, so it must
            // be sized for this page's questions.
            if (lesson.getTotSub() == iSub) {
                btn_next.setBackground(Utils.d(this, R.drawable.bg_bt_finish));
                btn_next.setText(Support.getText(this, "interface.mvd_finnish", R.string.mvd_finnish));
                inituserResponseWithSubElement();
            } else {
                btn_next.setBackground(Utils.d(this, R.drawable.btn_mvd_next));
                Support.setText(this, R.id.btn_next, "interface.next", R.string.mvd_next, true);
            }

            setLessonSubInfo();

            if (sv != null) {
                // The scroll to the top is delayed by 100 ms so it is applied after the freshly
                // added views have been laid out, not against the old content height.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sv.scrollTo(0, 0);
                    }
                }, 100);
            }
        }

    }

    /**
     * Sizes userResponses to the total number of questions across all type-7 elements and marks
     * every slot unanswered. For example, two type-7 elements holding 3 and 2 questions give five
     * slots, each "-1".
     */
    private void inituserResponseWithSubElement() {
        int count = 0;
        for (MVDSubElement subLesson : lesson.getElements().getList()) {
            switch (subLesson.getTypeElement()) {
                case 7:
                    count += subLesson.getQuestions().getList().size();
                    break;
            }
        }
        userResponses = new String[count];
        for (int i = 0; i < count; i++) {
            userResponses[i] = "-1";
        }
    }

    /**
     * Clears ctContent and rebuilds it from the element list in order. An empty page results when
     * the list is null.
     */
    private void setLessonSubInfo() {
        ctContent.removeAllViews();

        if (lesson.getElements().getList() == null)
            return;

        // iTag numbers the group containers. Types 2, 3 and 9 share one container while
        // consecutive elements keep the same type and modulo. Every other type bumps the tag, so a
        // group that follows one never reuses an older container.
        int iTag = 1;
        int iLastTag = -1;
        int iCurModulo = -1;

        // Running id base for type-7 views. Each type-7 element returns it advanced by 1000 per
        // question, so the value divided by 1000 is the count of questions placed before.
        int nIdType7 = 0;

        for (MVDSubElement subLesson : lesson.getElements().getList()) {
            // Determine if we have a group (for types 2, 3 and 9)
            int typeElement = subLesson.getTypeElement();
            int modulo = subLesson.getModulo();
            // Trace for types 2(m=3), 2(m=3), 9(m=2), 1. The first 2 sees a modulo of -1 and moves
            // to tag 2. The second 2 matches type and modulo and stays at 2. The 9 follows a 2 and
            // moves to 3. The 1 is not groupable and moves to 4.
            if ((typeElement != 2 && typeElement != 3 && typeElement != 9)
                    || (typeElement == 9 && (iLastTag == 2 || iLastTag == 3 || modulo != iCurModulo))
                    || (typeElement == 2 && (iLastTag == 9 || iLastTag == 3 || modulo != iCurModulo))
                    || (typeElement == 3 && (iLastTag == 2 || iLastTag == 9 || modulo != iCurModulo))) {
                iTag++; // Different group
            }

            switch (subLesson.getTypeElement()) {
                case 1:
                    addElementType1(subLesson);
                    break;
                case 2:
                    addElementType2(subLesson, iTag);
                    break;
                case 3:
                    addElementType3(subLesson, iTag);
                    break;
                case 4:
                    addElementType4(subLesson);
                    break;
                case 5:
                    addElementType5(subLesson);
                    break;
                case 6:
                    addElementType6(subLesson);
                    break;
                case 7:
                    nIdType7 = addElementType7(subLesson, nIdType7);
                    break;
                case 8:
                    addElementType8(subLesson);
                    break;
                case 9:
                    addElementType9(subLesson, iTag);
                    break;
                case 11:
                    addElementType11(subLesson);
                    break;
                case 12:
                    addElementType12(subLesson);
                    break;
                case 13:
                    addElementType13(subLesson);
                    break;
                case 14:
                    addElementType14(subLesson);
                    break;
                case 15:
                    addElementType15(subLesson);
                    break;
                default:
                    Log.e("DEBUG", "Element type unknown :" + subLesson.getTypeElement());
                    break;
            }

            // The previous type and modulo are recorded after dispatch, so the next element's
            // grouping test compares against this one.
            iLastTag = typeElement;
            iCurModulo = modulo;
        }

    }

    /**
     * Adds a loader to the element container.
     */
    private void addLoading() {
        // Places a loading row in the content area. The next setLessonSubInfo call removes it,
        // because that call clears ctContent first.
        ctContent.removeAllViews();
        LinearLayout horizontalLayout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.view_mvd_loading, null);

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        lParams.setMargins(getResources().getDimensionPixelSize(R.dimen.mvdMargin),
                getResources().getDimensionPixelSize(R.dimen.mvd_loadingTB),
                getResources().getDimensionPixelSize(R.dimen.mvdMargin),
                getResources().getDimensionPixelSize(R.dimen.mvd_loadingTB));
        horizontalLayout.setLayoutParams(lParams);

        if (horizontalLayout != null) {
            TextView tvBody = (TextView) horizontalLayout.findViewById(R.id.text);
            tvBody.setText(Support.getText(this, "interface.loading_data", R.string.empty));

            ctContent.addView(horizontalLayout);
        }
    }

    /**
     * Text title
     *
     * @param subLesson
     */
    private void addElementType1(MVDSubElement subLesson) {

        // ctContent is passed as root only for the layout params. The inflated layout is added
        // explicitly, so the lookups below search only this element.
        LinearLayout horizontalLayout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.view_mvd_elementtype1, ctContent, false);
        // The element's number label shows the sub-page number of the lesson, not a per-element
        // count.
        ctContent.addView(horizontalLayout);
        FontTextView numSub = (FontTextView) horizontalLayout.findViewById(R.id.num_sub);
        FontTextView tvBody = (FontTextView) horizontalLayout.findViewById(R.id.text);

        numSub.setText("" + lesson.getNumSub());

        if (tvBody != null) {
            // The title text is upper-cased before display.
            tvBody.setText((subLesson.getValue()).toUpperCase());
        }
    }

    /**
     * Icon + text
     *
     * @param subLesson
     */
    private void addElementType2(final MVDSubElement subLesson, int tag) {

        // The modulo is the number of cells per row inside the group container.
        int modulo = subLesson.getModulo();
        // The group container is found by the integer tag that setLessonSubInfo chose. It is
        // created by the first element of a group and reused by the rest of that group.
        LinearLayout verticalLayout = (LinearLayout) ctContent.findViewWithTag(tag);
        if (verticalLayout == null) {
            // Add vertical layout
            verticalLayout = new LinearLayout(this);
            verticalLayout.setTag(tag);
            LinearLayout.LayoutParams lpElement = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            verticalLayout.setLayoutParams(lpElement);
            verticalLayout.setOrientation(LinearLayout.VERTICAL);
            ctContent.addView(verticalLayout);
        }

        // test whether row is full or not

        LinearLayout lastChild = null;
        Boolean shouldGenerateNewChild;
        // A new row starts when the last row's cell count is a multiple of the modulo. With modulo
        // 3, a row holding 3 cells starts a new row, while a row holding 2 cells takes this one.
        if (verticalLayout.getChildCount() > 0) {
            lastChild = (LinearLayout) verticalLayout.getChildAt(verticalLayout.getChildCount() - 1);
            shouldGenerateNewChild = ((lastChild.getChildCount() % modulo) == 0);
        } else {
            shouldGenerateNewChild = true;
        }

        if (shouldGenerateNewChild) {
            lastChild = new LinearLayout(this);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lParams.gravity = Gravity.CENTER_HORIZONTAL;
            lParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.mvdElement2Top), 0, 0);
            lastChild.setGravity(Gravity.CENTER_HORIZONTAL);
            lastChild.setLayoutParams(lParams);
            // The weight sum equals the modulo, so with cells weighted 1 each, a row of modulo
            // cells fills its width evenly.
            lastChild.setWeightSum(modulo);
            lastChild.setOrientation(LinearLayout.HORIZONTAL);
            verticalLayout.addView(lastChild);
        }

        // Add horizontal layout
        LinearLayout horizontalLayout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.view_mvd_elementtype2, lastChild, false);

        LinearLayout cttext = (LinearLayout) horizontalLayout.findViewById(R.id.cttext);
        ImageView img = (ImageView) horizontalLayout.findViewById(R.id.img);
        if (img != null) {
            if (!Utils.isEmpty(subLesson.getPicture())) {
                ImageLoader.getInstance().displayImage(subLesson.getPicture(), img, options);
            } else {
                // Remove image
                img.setVisibility(ImageView.GONE);
            }
        }

        ImageButton playButton = (ImageButton) horizontalLayout.findViewById(R.id.bt_play);
        if (playButton != null) {
            // Tapping plays the element's value as an audio URL through the shared player, and
            // tapping again pauses or resumes it.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playAudio(subLesson.getValue(), playButton);
                }
            });
        }

        ImageView arrow = (ImageView) horizontalLayout.findViewById(R.id.arrow);
        // Hides the arrow when the element's arrow flag is false and the layout has an image view.
        if (img != null && !subLesson.getArrow()) {
            arrow.setVisibility(ImageView.GONE);
        }

        FontTextView tvText = (FontTextView) horizontalLayout.findViewById(R.id.text);
        if (tvText != null && !Utils.isEmpty(subLesson.getTexte())) {
            Separator[] separators = getMatchings();
            // A '|' in the text becomes a line break before the colour and bold markers are turned
            // into spans.
            tvText.setText(replaceAll(subLesson.getTexte().replace("|", "\n"), separators));
        }

        // Only cells with a picture get the shadow background.
        if (!Utils.isEmpty(subLesson.getPicture())) {
            horizontalLayout.setBackground(Utils.d(this, R.drawable.mvd_bg_shadow));
        }

        // The text container is collapsed when the element has no text, leaving the picture alone
        // in the cell.
        cttext.setVisibility(Utils.isEmpty(subLesson.getTexte()) ? View.GONE : View.VISIBLE);

        lastChild.addView(horizontalLayout);
    }

    /**
     * Play Audio
     *
     * @param value
     */
    private void playAudio(String value, ImageButton button) {
        // If the same button is tapped again, the loaded clip is paused or resumed and the icon
        // follows that state. If another button is tapped, that earlier button is reset to the
        // play icon and a new clip is loaded below.
        if (oldBtPlay != null) {
            if (oldBtPlay == button && mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    oldBtPlay.setImageDrawable(Utils.d(getApplicationContext(), R.drawable.play_button));
                } else {
                    mediaPlayer.start();
                    oldBtPlay.setImageDrawable(Utils.d(getApplicationContext(), R.drawable.stop_button));
                }
                return;
            } else {
                oldBtPlay.setImageDrawable(Utils.d(getApplicationContext(), R.drawable.play_button));
            }
        }
        button.setImageDrawable(Utils.d(getApplicationContext(), R.drawable.stop_button));
        oldBtPlay = button;
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // reset returns the player to the idle state, which setDataSource needs whether or
                // not a clip was loaded before.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(value);
                // Preparing runs in the background; playback starts in onPrepared instead of here.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });

                // When the clip ends, this button goes back to the play icon. The button stays in
                // oldBtPlay, so tapping it again goes through the resume branch above.
                mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        button.setImageDrawable(Utils.d(getApplicationContext(), R.drawable.play_button));
                    }
                });
            }
        } catch (IOException e) {
            // A data-source failure is only logged.
            Log.e("mvd", "mvd exception\n" + e.getMessage());
        }
    }

    /**
     * VideoView url.
     *
     * @param subLesson
     */
    private void addElementType3(MVDSubElement subLesson, int tag) {

        // Rows are built the same way as for type 2, but with wrap-content width and without a
        // weight sum.
        int modulo = subLesson.getModulo();
        LinearLayout verticalLayout = (LinearLayout) ctContent.findViewWithTag(tag);
        if (verticalLayout == null) {
            // Add vertical layout
            verticalLayout = new LinearLayout(this);
            verticalLayout.setTag(tag);
            LinearLayout.LayoutParams lpElement = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            verticalLayout.setLayoutParams(lpElement);
            verticalLayout.setOrientation(LinearLayout.VERTICAL);
            ctContent.addView(verticalLayout);
        }

        // test whether row is full or not
        LinearLayout lastChild = null;
        Boolean shouldGenerateNewChild;
        if (verticalLayout.getChildCount() > 0) {
            lastChild = (LinearLayout) verticalLayout.getChildAt(verticalLayout.getChildCount() - 1);
            shouldGenerateNewChild = ((lastChild.getChildCount() % modulo) == 0);
        } else {
            shouldGenerateNewChild = true;
        }
        if (shouldGenerateNewChild) {
            lastChild = new LinearLayout(this);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lParams.gravity = Gravity.CENTER_HORIZONTAL;
            lParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.mvdElement3Top), 0, 0);
            lastChild.setLayoutParams(lParams);
            lastChild.setOrientation(LinearLayout.HORIZONTAL);
            verticalLayout.addView(lastChild);
        }

        // Create child
        LinearLayout child = new LinearLayout(this);

        // width of the content area
        float totalWidth = (float) Utils.percentWidthToPixels(this, 100.0) - Utils.dpToPixels(this, 20) * 2;

        // divide the totalWidth by number of VideoViews in one row
        float widthPerVideo = totalWidth / modulo;

        LinearLayout.LayoutParams cLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        child.setLayoutParams(cLp);
        child.setOrientation(LinearLayout.VERTICAL);
        child.setBackground(Utils.d(this, R.drawable.mvd_bg_shadow));

        // Create videoview.
        final VideoView video = new VideoView(this);

        // Instead of WRAP_CONTENT and MATCH_PARENT, videoview`s width and height are different
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams((int) widthPerVideo,
                (int) (widthPerVideo * 0.66));
        vp.gravity = Gravity.CENTER_HORIZONTAL;

        // Layout changes
        video.setLayoutParams(vp);

        // Set url.
        video.setVideoURI(Uri.parse(subLesson.getValue()));

        // Start buffering (setOnPreparedListener provides onPrepared callback)
        video.requestFocus();
        // The video is moved to 1 ms before any playback is requested; the completion listener
        // seeks back to the same point.
        video.seekTo(1);

        video.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("OnErrorListener", "Error: " + what + "," + extra);
                // Returning true marks the error as handled, so the completion listener is not run
                // for it.
                return true;
            }
        });

        video.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback is started from the play button
                videoView = video;
                setDuration();
            }
        });

        child.addView(video);

        // The progress strip is 8 dp tall, and its bar is stretched to twice its height.
        FrameLayout ctProgress = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.view_mvd_progress, null);
        ctProgress.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                Utils.dpToPixels(this, 8)));

        final ProgressBar progressBar = (ProgressBar) ctProgress.findViewById(R.id.progress);
        progressBar.setScaleY(2f);

        child.addView(ctProgress);

        final ImageButton bt = new ImageButton(this);
        LinearLayout.LayoutParams btParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        btParams.setMargins(0, Utils.dpToPixels(this, 5), 0, 0); //substitute parameters for left, top, right, bottom
        btParams.gravity = Gravity.CENTER_HORIZONTAL;
        bt.setLayoutParams(btParams);
        bt.setImageDrawable(Utils.d(this, R.drawable.mvd_play));
        bt.setBackgroundColor(Utils.c(this, R.color.transparent));
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping makes this video the current one. Pausing cancels the timer. Starting it
                // points videoProgressBar and duration at this video and starts a new 100 ms
                // timer.
                videoView = video;
                if (videoView.isPlaying()) {
                    videoView.pause();
                    timer.cancel();
                    bt.setImageDrawable(Utils.d(getApplicationContext(), R.drawable.mvd_play));
                } else {
                    videoView.start();
                    videoProgressBar = progressBar;
                    setDuration();
                    timerCounter();
                    bt.setImageDrawable(Utils.d(getApplicationContext(), R.drawable.mvd_pause));
                }
            }
        });

        video.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end, the icon resets, the bar is set to full, the video rewinds to 1 ms,
                // and the timer stops so progress is no longer recomputed.
                bt.setImageDrawable(Utils.d(getApplicationContext(), R.drawable.mvd_play));
                if (videoProgressBar != null)
                    videoProgressBar.setProgress(100);
                video.seekTo(1);
                if (timer != null)
                    timer.cancel();
            }
        });

        child.addView(bt);

        lastChild.addView(child);
    }

    /**
     * Text only
     */
    private void addElementType4(MVDSubElement subLesson) {

        // Inflated without a parent, so the layout parameters and margins are built in code below.
        LinearLayout horizontalLayout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.view_mvd_elementtype4, null);

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        lParams.setMargins(getResources().getDimensionPixelSize(R.dimen.mvdMargin),
                getResources().getDimensionPixelSize(R.dimen.mvdElement4Top),
                getResources().getDimensionPixelSize(R.dimen.mvdMargin), 0);
        horizontalLayout.setLayoutParams(lParams);

        if (horizontalLayout != null) {

            // Elements without the arrow flag hide their arrow image.
            if (!subLesson.getArrow()) {
                // Remove arrow
                horizontalLayout.findViewById(R.id.arrow).setVisibility(View.GONE);
            }

            FontTextView tvBody = (FontTextView) horizontalLayout.findViewById(R.id.text);
            if (tvBody != null) {
                // The value is the body text: '|' becomes a line break, and markers become
                // coloured or bold spans.
                tvBody.setText(replaceAll(subLesson.getValue().replace("|", "\n"), getMatchings()));
            }

            ctContent.addView(horizontalLayout);
        }
    }

    /**
     * Text
     */
    private void addElementType5(MVDSubElement subLesson) {

        // Built like the text-only element, but with its own layout and the type-5 top margin.
        LinearLayout horizontalLayout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.view_mvd_elementtype5, null);

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams.setMargins(getResources().getDimensionPixelSize(R.dimen.mvdMargin),
                getResources().getDimensionPixelSize(R.dimen.mvdElement5Top),
                getResources().getDimensionPixelSize(R.dimen.mvdMargin), 0);
        horizontalLayout.setLayoutParams(lParams);

        if (horizontalLayout != null) {

            // The arrow is removed when the element's arrow flag is false.
            if (!subLesson.getArrow()) {
                // Remove arrow
                horizontalLayout.findViewById(R.id.arrow).setVisibility(View.GONE);
            }

            FontTextView tvBody = (FontTextView) horizontalLayout.findViewById(R.id.text);
            if (tvBody != null) {
                // The body text comes from the value, with the same '|' and marker handling.
                tvBody.setText(replaceAll(subLesson.getValue().replace("|", "\n"), getMatchings()));
            }

            ctContent.addView(horizontalLayout);
        }
    }

    /**
     * Table
     */
    private void addElementType6(MVDSubElement subLesson) {

        // Columns are stretched and shrunk so the table fits the width whatever the cell contents.
        TableLayout verticalLayout = new TableLayout(this);
        verticalLayout.setStretchAllColumns(true);
        verticalLayout.setShrinkAllColumns(true);
        TableLayout.LayoutParams lParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams.setMargins(getResources().getDimensionPixelSize(R.dimen.mvdMargin),
                getResources().getDimensionPixelSize(R.dimen.mvdElement6Top),
                getResources().getDimensionPixelSize(R.dimen.mvdMargin), 0);
        verticalLayout.setLayoutParams(lParams);

        int iLastRow = 0;
        TableRow lastChild = null;

        for (MVDElementTable el : subLesson.getTable().getList()) {

            if (el.getLine() != iLastRow) {
                lastChild = new TableRow(this);
                TableRow.LayoutParams lParamsRow = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lastChild.setWeightSum(subLesson.getNbcol());
                lastChild.setLayoutParams(lParamsRow);
                verticalLayout.addView(lastChild);
                iLastRow = el.getLine();
            }

            FontTextView horizontalLayout = (FontTextView) LayoutInflater.from(this)
                    .inflate(iLastRow == 1 ? R.layout.mvd_table_first : R.layout.mvd_table, lastChild, false);

            String color = el.getContent();

            // Content that contains "0x" is taken as a colour: "0x" becomes "#" and the result is
            // parsed, so "0xFF0000" fills the cell with #FF0000 and shows no text.
            if (color.indexOf("0x") >= 0) {
                horizontalLayout.setBackgroundColor(Color.parseColor(color.replace("0x", "#")));
            } else {
                horizontalLayout.setText(replaceAll(color.replace("|", "\n"), getMatchings()));
                if (iLastRow == 1) {
                    horizontalLayout.setBackground(Utils.d(this, R.drawable.col_border_first));
                } else {
                    horizontalLayout.setBackground(Utils.d(this,
                            iLastRow == subLesson.getNbline() ? R.drawable.col_border_last : R.drawable.col_border));
                }


            }

            lastChild.addView(horizontalLayout);
        }

        ctContent.addView(verticalLayout);
    }

    /**
     * Questions
     */
    private int addElementType7(MVDSubElement subLesson, int nId) {
        // Returns the id base unchanged when there are no questions, so later type-7 elements keep
        // their numbering.
        if (subLesson.getQuestions() == null || subLesson.getQuestions().getList() == null)
            return nId;

        int cQ = 0;
        for (MVDQuestion q : subLesson.getQuestions().getList()) {
            LinearLayout horizontalLayout = (LinearLayout) LayoutInflater.from (this)
                    .inflate (R.layout.view_mvd_elementtype7, ctContent, false);

            FontTextView ftQuestion = (FontTextView) horizontalLayout.findViewById (R.id.ftQuestion);

            ftQuestion.setText (q.getTexteQuestion ());

            LinearLayout ct_content_answer = (LinearLayout) horizontalLayout.findViewById (R.id.ct_content_answer);
            // The answer container id is base + cQ × 100 + 24999, one below the id of the
            // question's first radio button. addAnswerType7 rebuilds this id to find where to
            // place the grade.
            ct_content_answer.setId (nId + cQ * 100 + 24999);

            LinearLayout lastChild = null;
            if (q.getReponses () != null && q.getReponses ().getList ().size () > 0) {
                int iAnswer = 0;
                for (final MVDReponse r : q.getReponses ().getList ()) {
                    // Answers are placed in rows of getNbCol cells. A row is attached when the
                    // next one starts, and the last row is attached after the loop. With 2 columns
                    // and 5 answers, rows start at answers 0, 2 and 4.
                    if (iAnswer % q.getNbCol () == 0) {
                        if (lastChild != null) {
                            ct_content_answer.addView (lastChild);
                        }

                        lastChild = new LinearLayout (this);
                        lastChild.setWeightSum (q.getNbCol ());
                    }

                    LinearLayout horizontalCell = (LinearLayout) LayoutInflater.from (this)
                            .inflate (R.layout.view_mvd_reponse, ct_content_answer, false);

                    TextView tvAnswerText = (TextView) horizontalCell.findViewById (R.id.answer);
                    tvAnswerText.setText (r.getTexteReponse ());

                    final ImageButton cb = (ImageButton) horizontalCell.findViewById (R.id.cb);
                    // Worked id: the second type-7 element, after 3 earlier questions, has base
                    // 3000. Its question cQ 1, answer 2, gets 3000 + 100 + 20 + 25000 = 28120.
                    // This layout stays decodable with at most 10 questions per element and 10
                    // answers per question.
                    cb.setId (nId + cQ * 100 + iAnswer * 10 + 25000);
                    cb.setOnClickListener (new View.OnClickListener () {
                        @Override
                        public void onClick (View v) {
                            clickCb (cb, ct_content_answer);
                        }
                    });

                    // Tapping anywhere on the cell selects it, just as tapping the radio button
                    // does.
                    horizontalCell.setOnClickListener (new View.OnClickListener () {
                        @Override
                        public void onClick (View v) {
                            clickCb (cb, ct_content_answer);
                        }
                    });

                    lastChild.addView (horizontalCell);
                    iAnswer++;
                }
            } else {
                // A question without answers gets a free-text field instead, with id base + cQ ×
                // 100 + 25000.
                lastChild = new LinearLayout (this);

                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                final FontEditView ev = new FontEditView (this);
                ev.setLayoutParams (lParams);
                ev.setId (nId + cQ * 100 + 25000);
                ev.addTextChangedListener (new TextWatcher () {
                    @Override
                    public void beforeTextChanged (CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged (CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged (Editable s) {
                        int id = ev.getId ();
                        // Decoding example: base 0 and cQ 2 give id 25200; initialid is 0 and qNum
                        // is 2, so the text goes into slot 2. Clearing the field stores "-1"
                        // again, so formFilled treats the question as unanswered.
                        int initialid = (id - 25000) / 1000;
                        int qNum = ((id % 1000) / 100) + initialid;

                        userResponses[qNum] = Utils.isEmpty (s.toString ()) ? "-1" : s.toString ();
                    }
                });
                lastChild.addView (ev);
            }

            ct_content_answer.addView (lastChild);
            ctContent.addView (horizontalLayout);
            cQ++;
        }

        // The base advances by 1000 per question, not per element, so base / 1000 is the global
        // index of the next element's first question.
        nId += subLesson.getQuestions ().getList ().size () * 1000;

        return nId;
    }

    /**
     * Single Image + Text
     */
    private void addElementType8(MVDSubElement subLesson) {

        // Unlike type 9, the picture URL comes from the value field, and the element is a
        // full-width block instead of a grid cell.
        PercentRelativeLayout horizontalLayout = (PercentRelativeLayout) LayoutInflater.from (this)
                .inflate (R.layout.view_mvd_elementtype8, ctContent, false);

        ImageView img = (ImageView) horizontalLayout.findViewById (R.id.img);
        if (img != null) {
            if (!Utils.isEmpty (subLesson.getValue ())) {
                ImageLoader.getInstance ().displayImage (subLesson.getValue (), img, options);
            } else {
                // Remove image
                img.setVisibility (ImageView.GONE);
            }
        }

        ImageView arrow = (ImageView) horizontalLayout.findViewById (R.id.arrow);
        // The arrow is hidden when the arrow flag is false and the image view exists.
        if (img != null && !subLesson.getArrow ()) {
            arrow.setVisibility (ImageView.GONE);
        }

        FontTextView tvBody = (FontTextView) horizontalLayout.findViewById (R.id.text);
        if (tvBody != null && !Utils.isEmpty (subLesson.getTexte ())) {
            // The text comes from the texte field, with '|' turned into line breaks and markers
            // turned into spans.
            tvBody.setText (replaceAll (subLesson.getTexte ().replace ("|", "\n"), getMatchings ()));
        }

        ctContent.addView (horizontalLayout);
    }

    /**
     * Image + Text
     */
    private void addElementType9(MVDSubElement subLesson, int tag) {

        // Grouped the same way as type 2, but rows get side margins and there is no audio button.
        int modulo = subLesson.getModulo();
        LinearLayout verticalLayout = (LinearLayout) ctContent.findViewWithTag(tag);
        if (verticalLayout == null) {
            // Add vertical layout
            verticalLayout = new LinearLayout(this);
            verticalLayout.setTag(tag);
            LinearLayout.LayoutParams lpElement = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            verticalLayout.setLayoutParams(lpElement);
            verticalLayout.setOrientation(LinearLayout.VERTICAL);
            ctContent.addView(verticalLayout);

        }

        // test whether row is full or not
        Boolean shouldGenerateNewChild = false;
        LinearLayout lastChild = null;
        if (verticalLayout.getChildCount() > 0) {
            lastChild = (LinearLayout) verticalLayout.getChildAt(verticalLayout.getChildCount() - 1);
            shouldGenerateNewChild = ((lastChild.getChildCount() % modulo) == 0);
        } else {
            shouldGenerateNewChild = true;
        }

        if (shouldGenerateNewChild) {
            lastChild = new LinearLayout(this);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lParams.gravity = Gravity.CENTER_HORIZONTAL;
            lParams.setMargins(getResources().getDimensionPixelSize(R.dimen.mvdMargin),
                    getResources().getDimensionPixelSize(R.dimen.mvdElement9Top),
                    getResources().getDimensionPixelSize(R.dimen.mvdMargin), 0);

            lastChild.setGravity(Gravity.CENTER_HORIZONTAL);
            lastChild.setLayoutParams(lParams);
            lastChild.setWeightSum(modulo);
            lastChild.setOrientation(LinearLayout.HORIZONTAL);
            verticalLayout.addView(lastChild);
        }

        // Add horizontal layout
        LinearLayout horizontalLayout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.view_mvd_elementtype9, lastChild, false);

        ImageView img = (ImageView) horizontalLayout.findViewById(R.id.img);
        if (img != null) {
            if (!Utils.isEmpty(subLesson.getPicture())) {
                ImageLoader.getInstance().displayImage(subLesson.getPicture(), img, options);
            } else {
                img.setVisibility(ImageView.GONE);
            }
        }

        ImageView arrow = (ImageView) horizontalLayout.findViewById(R.id.arrow);
        if (img != null && !subLesson.getArrow()) {
            arrow.setVisibility(ImageView.GONE);
        }

        FontTextView tvText = (FontTextView) horizontalLayout.findViewById(R.id.text);
        if (tvText != null && !Utils.isEmpty(subLesson.getTexte())) {
            Separator[] separators = getMatchings();
            tvText.setText(replaceAll(subLesson.getTexte().replace("|", "\n"), separators));
        }

        // The shadow background is added only when the cell has both a picture and text.
        if (!Utils.isEmpty(subLesson.getPicture()) && !Utils.isEmpty(subLesson.getTexte())) {
            horizontalLayout.setBackground(Utils.d(this, R.drawable.mvd_bg_shadow));
        }

        lastChild.addView(horizontalLayout);
    }

    private void addElementType11(MVDSubElement subLesson) {

        // A text block with its own layout and the type-11 top margin.
        LinearLayout horizontalLayout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.view_mvd_elementtype11, null);

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        lParams.setMargins(getResources().getDimensionPixelSize(R.dimen.mvdMargin),
                getResources().getDimensionPixelSize(R.dimen.mvdElement11Top),
                getResources().getDimensionPixelSize(R.dimen.mvdMargin), 0);
        horizontalLayout.setLayoutParams(lParams);

        if (horizontalLayout != null) {

            // The arrow image is hidden when the element's arrow flag is false.
            if (!subLesson.getArrow()) {
                // Remove arrow
                horizontalLayout.findViewById(R.id.arrow).setVisibility(View.GONE);
            }

            FontTextView tvBody = (FontTextView) horizontalLayout.findViewById(R.id.text);
            if (tvBody != null) {
                // The value is the displayed text, with '|' turned into line breaks and the
                // default markers applied.
                tvBody.setText(replaceAll(subLesson.getValue().replace("|", "\n"), getMatchings()));
            }

            ctContent.addView(horizontalLayout);
        }
    }

    private void addElementType12(MVDSubElement subLesson) {

        // A gray table built like type 6, but each row's weight sum is fixed at 3 instead of the
        // element's column count.
        TableLayout verticalLayout = new TableLayout(this);
        verticalLayout.setStretchAllColumns(true);
        verticalLayout.setShrinkAllColumns(true);
        TableLayout.LayoutParams lParams = new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        lParams.setMargins(getResources().getDimensionPixelSize(R.dimen.mvdMargin),
                getResources().getDimensionPixelSize(R.dimen.mvdElement12Top),
                getResources().getDimensionPixelSize(R.dimen.mvdMargin), 0);

        verticalLayout.setLayoutParams(lParams);

        int iLastRow = 0;
        int iCurCol = 0;
        TableRow lastChild = null;

        for (MVDElementTable el : subLesson.getTable().getList()) {

            if (el.getLine() != iLastRow) {
                lastChild = new TableRow(this);
                TableRow.LayoutParams lParamsRpw = new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lastChild.setWeightSum(3);
                lastChild.setLayoutParams(lParamsRpw);
                verticalLayout.addView(lastChild);
                iLastRow = el.getLine();
                // The column count restarts on each new row, so only the first cell of a row uses
                // the left-edge layout.
                iCurCol = 0;
            }

            FontTextView horizontalLayout = (FontTextView) LayoutInflater.from(this)
                    .inflate(iCurCol == 0 ? R.layout.mvd_table_gray_left : R.layout.mvd_table_gray, lastChild, false);

            String color = el.getContent();

            // As in type 6, content with "0x" becomes a background colour; other content becomes
            // text inside a gray border.
            if (color.indexOf("0x") >= 0) {
                horizontalLayout.setBackgroundColor(Color.parseColor(color.replace("0x", "#")));
            } else {
                horizontalLayout.setText(replaceAll(color.replace("|", "\n"), getMatchings()));
                horizontalLayout.setBackground(Utils.d(this, R.drawable.col_border_gray));
            }

            iCurCol++;
            lastChild.addView(horizontalLayout);
        }

        ctContent.addView(verticalLayout);
    }

    private void addElementType13(MVDSubElement subLesson) {

        // A text block with its own layout and the type-13 top margin.
        LinearLayout horizontalLayout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.view_mvd_elementtype13, null);

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        lParams.setMargins(getResources().getDimensionPixelSize(R.dimen.mvdMargin),
                getResources().getDimensionPixelSize(R.dimen.mvdElement13Top),
                getResources().getDimensionPixelSize(R.dimen.mvdMargin), 0);
        horizontalLayout.setLayoutParams(lParams);

        if (horizontalLayout != null) {

            // The arrow image is hidden when the element's arrow flag is false.
            if (!subLesson.getArrow()) {
                // Remove arrow
                horizontalLayout.findViewById(R.id.arrow).setVisibility(View.GONE);
            }

            FontTextView tvBody = (FontTextView) horizontalLayout.findViewById(R.id.text);
            if (tvBody != null) {
                // The value is shown with '|' turned into line breaks and the default markers
                // applied.
                tvBody.setText(replaceAll(subLesson.getValue().replace("|", "\n"), getMatchings()));
            }

            ctContent.addView(horizontalLayout);
        }
    }

    private void addElementType14(MVDSubElement subLesson) {

        // A text block with its own layout and the type-14 top margin.
        LinearLayout horizontalLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_mvd_elementtype14,
                null);

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        lParams.setMargins(getResources().getDimensionPixelSize(R.dimen.mvdMargin),
                getResources().getDimensionPixelSize(R.dimen.mvdElement14Top),
                getResources().getDimensionPixelSize(R.dimen.mvdMargin), 0);
        horizontalLayout.setLayoutParams(lParams);

        if (horizontalLayout != null) {

            if (!subLesson.getArrow()) {
                // Remove arrow
                horizontalLayout.findViewById(R.id.arrow).setVisibility(View.GONE);
            }

            FontTextView tvBody = (FontTextView) horizontalLayout.findViewById(R.id.text);
            if (tvBody != null) {
                // Uses its own markers: braces map to mvd_yellow, which replaceAll renders as
                // bold, so braced text here is bold instead of red.
                Separator[] separators = {new Separator("$", "§", R.color.mvd_table),
                        new Separator("{", "}", R.color.mvd_yellow),
                        new Separator("@", "&", R.color.mvd_yellow)
                };

                tvBody.setText(replaceAll(subLesson.getValue().replace("|", "\n"), separators));
            }

            ctContent.addView(horizontalLayout);
        }
    }

    private void addElementType15(MVDSubElement subLesson) {

        // A text block with its own layout and the type-15 top margin.
        LinearLayout horizontalLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_mvd_elementtype15,
                null);

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        lParams.setMargins(getResources().getDimensionPixelSize(R.dimen.mvdMargin),
                getResources().getDimensionPixelSize(R.dimen.mvdElement15Top),
                getResources().getDimensionPixelSize(R.dimen.mvdMargin), 0);
        horizontalLayout.setLayoutParams(lParams);

        if (horizontalLayout != null) {

            if (!subLesson.getArrow()) {
                // Remove arrow
                horizontalLayout.findViewById(R.id.arrow).setVisibility(View.GONE);
            }

            FontTextView tvBody = (FontTextView) horizontalLayout.findViewById(R.id.text);
            if (tvBody != null) {
                // The value is shown with '|' turned into line breaks and the default markers
                // applied.
                tvBody.setText(replaceAll(subLesson.getValue().replace("|", "\n"), getMatchings()));
            }

            ctContent.addView(horizontalLayout);
        }
    }

    /**
     * Shows the grades on the page that is already built: it sets inResult, re-registers the
     * screen under the result page name, and fills each question's answer area.
     */
    private void showResult(Glist<MVDResult> oResult) {
        inResult = true;
        Support.getScreenManager(this).hideScreen(currentPageName());
        Support.getScreenManager(this).showScreen(currentPageName(), currentNewsId(), currentCategory());

        int nIdType7 = 0;

        // Grades are placed only when the server returned exactly one result per answer slot.
        // Otherwise the page stays unchanged apart from the result mode.
        if (oResult != null && oResult.getList().size() == userResponses.length
                && lesson.getElements().getList() != null) {
            // The type-7 elements are walked in the same order, with the same id base threading,
            // as when they were built, so the rebuilt ids match the views on screen.
            for (MVDSubElement subLesson : lesson.getElements().getList()) {
                switch (subLesson.getTypeElement()) {
                    case 7:
                        nIdType7 = addAnswerType7(subLesson, nIdType7, oResult);
                        break;
                }
            }
        }

        if (sv != null) {
            sv.scrollTo(0, 0);
        }
    }

    private int addAnswerType7(MVDSubElement subLesson, int nId, Glist<MVDResult> oResult) {
        if (subLesson.getQuestions() == null || subLesson.getQuestions().getList() == null)
            return nId;

        int cQ = 0;
        for (MVDQuestion q : subLesson.getQuestions().getList()) {

            // Looks up the answer container by the id given to it in addElementType7. When the
            // lookup fails, the question is skipped, but cQ still advances.
            LinearLayout ct_content_answer = (LinearLayout) ctContent.findViewById(nId + cQ * 100 + 24999);

            if (ct_content_answer != null) {

                ct_content_answer.removeAllViews();

                // Global question index: the base for the element divided by 1000, plus the
                // position in the element. For example, base 3000 and cQ 1 give index 4 into both
                // the results and userResponses.
                int residx = cQ + (nId / 1000);

                MVDResult r = oResult.getList().get(residx);

                LinearLayout horizontalLayout = (LinearLayout) LayoutInflater.from (this)
                        .inflate (R.layout.view_mvd_answer, ctContent, false);

                // See your answer, is correct, correct answer
                FontTextView yourAnswer = (FontTextView) horizontalLayout.findViewById (R.id.your_answer);
                FontTextView isCorrect = (FontTextView) horizontalLayout.findViewById (R.id.is_correct);
                FontTextView correctAnswer = (FontTextView) horizontalLayout.findViewById (R.id.correct_answer);

                if (yourAnswer != null && isCorrect != null && correctAnswer != null) {
                    isCorrect.setText (Support.getText (this,
                            r.isCorrect () ? "interface.vrai" : "interface.faux", R.string.empty));

                    isCorrect.setTextColor (
                            Utils.c (this, r.isCorrect () ? R.color.mvd_correct : R.color.mvd_not_correct));

                    // For multiple choice, both the stored answer and the server's answer are
                    // 1-based indexes turned into answer labels. For free text, both are shown as
                    // stored.
                    if (q.getReponses () != null && q.getReponses ().getList ().size () > 0) {
                        yourAnswer.setText (String.format ("%s %s",
                                Support.getText (this, "interface.quiz_your_answer", R.string.empty),
                                retrieveAnswerLblValueForQuestion (q, userResponses[residx])));

                        correctAnswer.setText (String.format ("%s %s",
                                Support.getText (this, "interface.quiz_correct_answer", R.string.empty),
                                retrieveAnswerLblValueForQuestion (q, r.getAnswer ())));
                    } else {
                        yourAnswer.setText (String.format ("%s %s",
                                Support.getText (this, "interface.quiz_your_answer", R.string.empty),
                                userResponses[residx]));

                        correctAnswer.setText (String.format ("%s %s",
                                Support.getText (this, "interface.quiz_correct_answer", R.string.empty), r.getAnswer ()));
                    }

                    // The correct answer is shown only when the user's answer was wrong.
                    correctAnswer.setVisibility (r.isCorrect () ? View.GONE : View.VISIBLE);
                }

                ct_content_answer.addView (horizontalLayout);
            }

            cQ++;
        }

        nId += subLesson.getQuestions().getList().size() * 1000;

        return nId;
    }

    /**
     * answerId is a 1-based answer index as text: "2" returns the second answer's label.
     * Unanswered "-1", an index past the end, or non-numeric text all return an empty string.
     */
    private String retrieveAnswerLblValueForQuestion(MVDQuestion q, String answerId) {
        try {
            int answId = Integer.parseInt(answerId);
            int aId = 0;
            for (MVDReponse reponse : q.getReponses().getList()) {
                if (aId == answId - 1) {
                    return reponse.getTexteReponse();
                }
                aId++;
            }
        }catch (NumberFormatException nfe){
            System.out.println("Could not parse " + nfe);
        }
        return "";
    }

    /**
     * Stops audio and the video timer before navigating. On a lesson page it moves forward or, on
     * the last sub-page, submits the quiz. On the result page it opens the next lesson.
     */
    private void actionClickNext() {
        stopVideo();
        if (lesson == null) {
            return;
        }
        if (!inResult) {
            if (iSub == lesson.getTotSub()) {
                postLessonQuiz();
            } else {
                fetchMVD(1);
            }
        } else {
            // Only lessons below 30 move on. iSub is reset to 0 so fetchMVD(1) requests sub-page 1
            // of the new lesson. The hide and show run while inResult is still true, so they
            // report "mvd_result" with the new lesson and category 1.
            if (lesson.getNumLesson() < 30) {
                iLesson++;
                iSub = 0;
                Support.getScreenManager(this).hideScreen(currentPageName());
                Support.getScreenManager(this).showScreen(currentPageName(), currentNewsId(), currentCategory());
                inResult = false;
                fetchMVD(1);
            }
        }
    }

    /**
     * Returns the local path of the cached file when the app cache holds this element's URL, and
     * otherwise the URL itself.
     */
    private String getMediaUrl(MVDSubElement subLesson) {
        Application app = ((Application) getApplication());

        String url = subLesson.getValue();
        URLCacheContext context = new URLCacheContext(subLesson.getCacheContext(), url);

        Cache cache = app.getCache();
        if (cache.isCached(context))
            url = cache.getFile(context).toString();

        return url;
    }

    /**
     * Params to replace content between @$ & §
     *
     * @return
     */
    private Separator[] getMatchings() {
        // The default markers: $…§ takes the table colour, {…} is red, and @…& is bold, since
        // replaceAll treats mvd_yellow as the bold flag. A new array is built on each call.
        return new Separator[]{new Separator("$", "§", R.color.mvd_table),
                new Separator("{", "}", R.color.mvd_red), new Separator("@", "&", R.color.mvd_yellow),};
    }

    /**
     * Removes all separator characters from the value.
     *
     * @param value
     * @param separators
     * @return
     */
    private String getTextReplace(String value, Separator[] separators) {
        // Removes every occurrence of each marker character, not only matched pairs. For example,
        // "a $b§ {c}" becomes "a b c".
        for (Separator s : separators) {
            value = value.replace(s.left, "").replace(s.right, "");
        }
        return value;
    }

    /**
     * Get number of special chars between { and }
     *
     * @param initialString
     * @param initialIndex
     * @return
     */
    private int getNbSpecChar(Separator[] separators, String initialString, int initialIndex, int initialLength) {
        // Counts the marker characters in a prefix of the marked-up text, which gives how far a
        // span start shifts once markers are stripped. Each complete pair in the prefix adds 2,
        // and a prefix that is exactly an opening marker adds 1.
        int nb = 0;
        for (Separator s : separators) {
            // The left and right markers are escaped in the pattern, and at least one character
            // must sit between them, so empty pairs such as "{}" are not matched.
            Pattern p = Pattern.compile("\\" + s.left + "(.[^" + s.right + "]*)\\" + s.right);
            Matcher m = p.matcher(initialString);
            while (m.find()) {
                int startindex = initialString.indexOf(m.group(0), 0);
                if (startindex < initialIndex + initialLength) {
                    nb++;
                }
                if (startindex + m.group(0).length() < initialIndex + initialLength) {
                    nb++;
                }
            }
            if (initialString.equalsIgnoreCase(s.left)) {
                nb++;
            }
        }
        return nb;
    }

    /**
     * Builds a span over the stripped text for each marked run. Start positions come from the
     * marked-up string, minus the markers before them, and end positions are start plus the run
     * length minus its two markers.
     */
    private Spannable replaceAll(String str, Separator[] separators) {
        if (str == null) str = "";

        String replaced = getTextReplace(str, separators);

        SpannableString ss = new SpannableString(replaced);
        for (Separator s : separators) {
            Pattern p = Pattern.compile("\\" + s.left + "(.[^" + s.right + "]*)\\" + s.right);
            Matcher m = p.matcher(str);
            while (m.find()) {
                int startindex = str.indexOf(m.group(0), 0);
                int lenresult = m.group(0).length();
                // Example: in "x {a} $b§", the run "$b§" starts at 6. The prefix "x {a} " holds
                // one pair, so the span starts at 4 and ends at 4 + 3 − 2 = 5, which covers "b" in
                // "x a b".
                int start = Math.max(startindex - getNbSpecChar(separators, str.substring(0, startindex), startindex, lenresult), 0);
                // start is clamped at 0 and end at the stripped text's length, so setSpan always
                // gets bounds inside the string.
                int end = Math.min(start + m.group(0).length() - 2, replaced.length());
                if (s.color != R.color.mvd_yellow) // If not strong style
                    ss.setSpan(new ForegroundColorSpan(Utils.c(this, s.color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                else
                    ss.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return ss;
    }

    /**
     * Colours brace runs only, shifting each by 2 for every run found before it. In "a {b} {c}",
     * the second run at 6 maps to 4..5, which is "c" in "a b c".
     */
    private Spannable replaceBracket(String str) {
        if (str == null) str = "";

        String replaced = str.replace("{", "").replace("}", "");

        SpannableString ss = new SpannableString(replaced);
        Pattern p = Pattern.compile("\\{(.[^}]*)\\}");
        Matcher m = p.matcher(str);
        int startindexnb = 0;
        int nbfound = 0;
        while (m.find()) {
            int startindex = str.indexOf(m.group(0), startindexnb);
            ss.setSpan(new ForegroundColorSpan(Utils.c(this, R.color.mvd_bracket)), startindex - (nbfound * 2),
                    startindex + m.group(0).length() - (nbfound * 2) - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            startindexnb = startindex + m.group(0).length();
            nbfound++;
        }

        return ss;
    }

    /**
     * Shows or hides the overlay loader; does nothing when the layout has no loader view.
     */
    private void setLoaderVisible(boolean visible) {
        if (mvdloader != null) {
            mvdloader.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Get an MVD lesson.
     *
     * @param dir
     */
    private void fetchMVD(int dir) {

        // Ignores calls while a request is running, so fast repeated taps do not skip sub-pages.
        if (loading)
            return;

        setLoaderVisible(true);

        loading = true;

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("lesson", iLesson);
        // dir is an offset from the current sub-page, not an absolute number: 1 asks for the next
        // sub-page and -1 for the previous one.
        parameters.put("sub", iSub + dir);

        SevenAPI api = new SevenAPI((Application) getApplication(), "getmvd", parameters, null,
                new CallbackInterface() {
                    @Override
                    public void onSuccess(final DataObject data) {
                        // The callbacks hand the work to the UI thread, which both view changes
                        // and the loading flag need. A failure only clears the flag and the
                        // loader, leaving the current page in place.
                        MVDActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateUI((MVDLesson) data);
                                setLoaderVisible(false);
                                loading = false;
                            }
                        });
                    }

                    @Override
                    public void onFailure(DataError error) {
                        MVDActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading = false;
                                setLoaderVisible(false);
                            }
                        });
                    }
                });
        api.getReq();
    }

    /**
     * Joins items with the delimiter between them: {"a", "b"} with "," gives "a,b", and an empty
     * array gives "".
     */
    private String join(String delimiter, String[] array) {
        StringBuilder out = new StringBuilder("");
        for (int i = 0; i < array.length; i++) {
            out.append(i == 0 ? "" : delimiter);
            out.append(array[i]);
        }
        return out.toString();
    }

    /**
     * Hides the soft keyboard from the focused view, which may be a free-text answer field, before
     * the quiz is submitted.
     */
    private void hideKb() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Submits the answers once every slot is filled; formFilled shows a prompt and stops here
     * otherwise.
     */
    private void postLessonQuiz() {
        if (loading)
            return;

        hideKb();

        if (formFilled()) {
            loading = true;
            setLoaderVisible(true);
            try {
                HashMap<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("lesson", iLesson);

                StringBuilder s = new StringBuilder("");
                String sep = "";
                for (int i = 0; i < userResponses.length; i++) {
                    // Each answer is wrapped in double quotes, and quotes inside it become "_|_".
                    // sep turns into "," after the first item, so ["2", "say \"hi\""] becomes
                    // "2","say _|_hi_|_".
                    s.append(sep).append("\"").append(userResponses[i].replace("\"", "_|_")).append("\"");
                    sep = i == 0 ? "," : sep;
                }

                parameters.put("quizdata", "{\"quizzdatauserresponses\":[" + s.toString() + "]}");

                SevenAPI api = new SevenAPI((Application) getApplication(), "mvd_sendquiz", parameters, null,
                        new CallbackInterface() {
                            @Override
                            public void onSuccess(final DataObject data) {
                                MVDActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loading = false;
                                        // The reply is cast to a list of results, one per answer
                                        // slot, before showResult places the grades.
                                        showResult((Glist<MVDResult>) data);
                                        setLoaderVisible(false);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(DataError error) {
                                MVDActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loading = false;
                                        setLoaderVisible(false);
                                    }
                                });
                            }
                        });
                api.getReq();
            } catch (Exception e) {
                Log.e("mvd", "mvd exception :" + e.getMessage());
            }
        }
    }

    /**
     * Returns false without a prompt when userResponses was never sized, which happens before the
     * last sub-page has loaded. Otherwise every slot is checked, and a single "-1" triggers the
     * fill-form prompt and returns false.
     */
    private Boolean formFilled() {
        Boolean ok = true;
        if (userResponses == null) {
            return false;
        }
        for (String response : userResponses) {
            ok &= !response.equalsIgnoreCase("-1");
        }
        if (!ok) {
            showSuccessPopUpMain(new TranslateText("interface.mvd_fill_form", R.string.mvd_fill_form), null);
        }
        return ok;
    }

    private void clickCb(ImageButton cb, LinearLayout ct_content_answer) {
        // Only an unselected button, one showing radio_off, reacts, so tapping the selected answer
        // again changes nothing.
        if (cb.getDrawable().getConstantState()
                .equals(getResources().getDrawable(R.drawable.mvd_radio_off).getConstantState())) {
            int id = cb.getId();
            // Decoding id 28120: initialid (28120 − 25000) / 1000 = 3, question (120) / 100 = 1,
            // answer (20) / 10 = 2. The slot is then 1 + 3 = 4, and "3" is stored for it.
            int initialid = (id - 25000) / 1000;
            int qNum = ((id % 1000) / 100);
            int aNum = ((id % 100) / 10);
            qNum += initialid;

            if (!userResponses[qNum].equalsIgnoreCase("-1")) {
                // The previously chosen button is found by rebuilding its id from the stored
                // 1-based answer. Stored "3" for slot 4 with initialid 3 gives 3000 + 25000 + 100
                // + 20 = 28120; that button is switched back to off.
                ImageButton scb = (ImageButton) ct_content_answer
                        .findViewById(initialid * 1000 + 25000 + (qNum - initialid) * 100 + (Integer.parseInt(userResponses[qNum]) - 1) * 10);
                if (scb != null) {
                    scb.setImageDrawable(Utils.d(getApplicationContext(), R.drawable.mvd_radio_off));
                }
            }

            userResponses[qNum] = String.format("%d", aNum + 1);
            cb.setImageDrawable(Utils.d(getApplicationContext(), R.drawable.mvd_radio_on));
        }
    }

    @Override
    public void updateTranslations(TextService service) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each start creates a new Timer that ticks at once and then every 100 ms. Timer tasks run on
     * a background thread, so the progress update is posted to the UI thread.
     */
    private void timerCounter() {
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Run on UI Thread
                MVDActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                    }
                });
            }
        };

        timer.schedule(timerTask, 0, 100);
    }

    private void setDuration() {
        // Read when a video is prepared and when play is tapped, so duration follows the current
        // videoView.
        duration = videoView.getDuration();
    }

    /**
     * Progress as a whole percentage: 15000 ms played of 60000 gives 15000 × 100 / 60000 = 25. The
     * multiplication comes first so integer division keeps precision.
     */
    private void updateUI() {
        int currentPosition = videoView.getCurrentPosition();
        int progress = (currentPosition * 100 / duration);
        videoProgressBar.setProgress(progress);
    }

    /**
     * Stops the shared audio player if it is playing and cancels the progress timer; VideoViews
     * are not touched here.
     */
    private void stopVideo() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (timer != null)
            timer.cancel();
    }

    @Override
    public String currentPageName() {
        // Pages are reported as "mvd" while lessons are shown and as "mvd_result" while grades are
        // shown.
        return inResult ? "mvd_result" : "mvd";
    }

    @Override
    public long currentNewsId() {
        // The lesson number is reported as the item id.
        return iLesson;
    }

    @Override
    public long currentCategory() {
        // The sub-page is reported as the category, with 1 used while iSub is still 0 before a
        // sub-page has loaded.
        return (iSub == 0) ? 1 : iSub;
    }

    /**
     * Replace for color styles.
     */
    private class Separator {
        /**
         * left and right are the literal marker strings around a run. color is a colour resource
         * id, where mvd_yellow means bold instead of a colour.
         */
        public String left, right;
        public int color;

        public Separator(String left, String right, int color) {
            this.left = left;
            this.right = right;
            this.color = color;
        }
    }

}

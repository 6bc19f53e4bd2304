/*
 * Plays one news item's audio or video and shows its subtitles as HTML whose custom tags become
 * links to vocabulary, grammar and Reverso cards. After the host calls updateView, the media URL
 * goes to MediaPlayerControl and the subtitles file is downloaded through the shared WebDownloader
 * with this fragment as listener. Playback starts in initPlayback only after two locks clear:
 * lockMedia when the player reports Ready, and lockSrt once the subtitles have been parsed. A
 * timer fakes a progress bar until then. Parsing the subtitles also starts a chain of background
 * downloads (points studied, guidance, grammar, vocabulary) driven by dlAction and dlIdx, so
 * finished or failed downloads of other URLs move that chain forward.
 */
package com.braririx.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.braririx.Application;
import com.braririx.CheckFlatService;
import com.braririx.R;
import com.braririx.ScreenManager;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.DataError;
import com.braririx.data.URLCacheContext;
import com.braririx.data.WebDownloader;
import com.braririx.data.cache.Cache;
import com.braririx.data.model.GrammarRecord;
import com.braririx.data.model.NewsItemDetails;
import com.braririx.data.model.Reverso;
import com.braririx.data.model.VocabularyRecord;
import com.braririx.debug.Log;
import com.braririx.ui.dialog.DonwnloadNewsDetailDialog;
import com.braririx.ui.views.Browser;
import com.braririx.ui.views.FontButton;
import com.braririx.ui.views.MediaPlayerControl;
import com.braririx.ui.views.PlayerControlsView;
import com.braririx.ui.views.PlayerSeekBarView;
import com.braririx.ui.views.VideoSurfaceView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each listener interface routes back into the same state. WebDownloader callbacks serve both the
 * subtitles download and the prefetch chain, told apart by comparing the URL with urlsub. Player
 * callbacks drive the locks and the seek bar.
 */
public class PlayerFragment extends NewsItemFragment implements DonwnloadNewsDetailDialog.IDonwnloadNewsDetail, WebDownloader.IDownloadListener, MediaPlayerControl.ISubtitlesPresenter, MediaPlayerControl.PlayerStateChangedListener, Browser.ErrorHandler, MediaPlayerControl.PlaybackUpdatedListener {
    public static final String ARG_BOOLEAN_IS_VIDEO = "is_video";
    public static final String ARG_LONG_NEWSFEEDID = "newsfeedid";

    /**
     * Prefixes written into subtitle link hrefs by convertSubtitlesMarkup and parsed back by
     * handleSubtitlesLink. For example "vocabulary:12" opens vocabulary record 12.
     */
    private static final String GRAMMAR_SCHEMA = "grammar:";
    private static final String VOCABULARY_SCHEMA = "vocabulary:";
    private static final String REVERSO_SCHEMA = "reverso:";

    private LinearLayout pagination;
    private String titleAudio = "";
    /**
     * Both stay -1 when the arguments carry no paging. Then pagination, page splitting of
     * subtitles and the quiz hand-off are all skipped.
     */
    private int page = -1;
    private int nbPages = -1;
    /**
     * Set once the quiz has been requested for the last page, so checkGoToTest fires at most once
     * per load and initPlayback stops auto-playing. reloadMedia clears it.
     */
    private boolean already = false;

    private boolean isVideo;
    private boolean isSubtitlesOn;
    private CompoundButton subtitlesSwitch;
    private View subtitlesSizeDownButton;
    private View subtitlesSizeUpButton;
    private View subtitlesSizeButtons;

    private VideoSurfaceView surfaceView;

    private long newsfeedid;
    private Browser subtitlesView;
    private Browser grammarView;
    private Browser vocabularyView;
    private Browser reversoView;
    private String reversoLi;
    private MediaPlayerControl mediaPlayerControl;
    private PlayerControlsView playerControls;
    private PlayerSeekBarView playerSeekBar;
    private DataError mediaError;
    private NewsItemDetails newsdetail;
    private ProgressBar progress;
    private ProgressBar progress_audio;
    private ProgressBar spinner;
    private Timer timerProgress;
    /**
     * Media URL kept from updateView so the player can be given the same URL again after an Error
     * state.
     */
    private String tmp;

    /**
     * Playback gates read by initPlayback. lockMedia clears on the Ready state. lockSrt clears
     * when extractReversoFromSubtitle has run on the downloaded subtitles.
     */
    private boolean lockMedia = true;
    private boolean lockSrt = true;

    /**
     * Makes updateView act only on its first call per load. reloadMedia resets it so a new page is
     * taken up.
     */
    private boolean done = false;
    /**
     * Per-tick progress increment. It stays 0 while waiting, which selects the random slowing
     * increments. actionFinish sets it so the bar finishes in about three ticks.
     */
    private int step = 0;

    /**
     * Reverso entries in subtitle order. findReverso stops at the first larger id, so lookups
     * depend on this order being ascending.
     */
    private List<Reverso> listReverso = new ArrayList<>();

    /**
     * Stage of the prefetch chain: 0 points studied, 1 guidance, 2 grammar, 3 vocabulary. -1, set
     * in onDestroyView, makes loadOtherUrls return at once.
     */
    public int dlAction = 0;
    private String urlsub;

    /**
     * Position inside the current list of the prefetch chain. It goes back to 0 when the stage
     * advances past 1.
     */
    private int dlIdx;

    /**
     * Reads the arguments, inflates the video or audio layout, then wires the views. The setup
     * order matters because later steps read fields set by earlier ones.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        Bundle args = getArguments();
        isVideo = args.getBoolean(ARG_BOOLEAN_IS_VIDEO);
        newsfeedid = args.getLong(ARG_LONG_NEWSFEEDID);

        titleAudio = args.getString("titleAudio");
        page = args.getInt("page", -1);
        nbPages = args.getInt("nbPages", -1);

        // create view
        View view = inflater.inflate(isVideo ? R.layout.fragment_video_player : R.layout.fragment_audio_player, container, false);

        progress = view.findViewById(R.id.progress);
        progress_audio = view.findViewById(R.id.progress_audio);
        spinner = view.findViewById(R.id.player_spinner);

        // Default subtitles state when opening news items, from user preference
        isSubtitlesOn = Utils.getDefautSubtitlesState();

        setupPlayer(view);
        // Suffix built from the taught and user languages. It is appended to every Reverso text
        // URL, both for display and for cache checks.
        reversoLi = Utils.getReversoSLUSwitchLeAndLi(Support.getUserService(getActivity()).getUserAccount().getTaughtLanguage(), Support.getUserService(getActivity()).getUserAccount().getLanguage(), getContext());
        setupSubtitlesSizeChangeButtons(view);
        setupMediaControl(view);
        setupSubtitlesView(view);
        setupGrammarView(view);
        setupVocabularyView(view);
        setupReversoView(view);
        // Must follow setupMediaControl, since it hands mediaPlayerControl to the controls and the
        // seek bar.
        setupControls(view);
        // Needs vocabularyView and subtitlesView already set, because for video it resizes both.
        onOrientationChanged(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        // Runs after setupSubtitlesView because its listener and updateSubtitlesTitle change
        // subtitlesView visibility straight away.
        setupSubtitlesSwitch(view);
        setupPagination(view);

        return view;
    }

    /**
     * Builds numbered page buttons only when paging arguments exist and the layout has a
     * pagination container. Otherwise the container stays as inflated.
     */
    private void setupPagination(View view) {
        pagination = view.findViewById(R.id.pagination);

        if(page == -1 || nbPages == -1 || pagination == null) {
            return;
        }

        pagination.removeAllViews();

        int currentPage = fixNumpage();

        // Creates nbPages - 1 buttons, for pages 1 to nbPages - 1. With nbPages 4, buttons 1, 2
        // and 3 are made and the selected one is the page clamped by fixNumpage.
        for (int i = 0; i < nbPages - 1; i++) {
            addPaginationItem(i, (currentPage == (i + 1)), pagination);
        }


        pagination.setVisibility(View.VISIBLE);
    }

    /**
     * Each button is tagged with its 1-based page number so switchPage can find it with
     * findViewWithTag. Its rounded GradientDrawable background is later recoloured in place by
     * buttonIsSelected.
     */
    private void addPaginationItem(int i, boolean isSelected, LinearLayout pagination) {
        int style = isSelected ? R.style.page_navigation_selected : R.style.page_navigation;
        FontButton btn = new FontButton(new ContextThemeWrapper(getActivity(), style), null, style);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.dimPx(getActivity(), R.dimen._30sdp), Utils.dimPx(getActivity(), R.dimen._30sdp));
        // The first button has no left margin and the last one (index nbPages - 2) has no right
        // margin, so the row sits flush with the container.
        lp.setMargins(i == 0 ? 0 : 10, 5, i == nbPages - 2 ? 0 : 10, 5);
        btn.setTag(i + 1);
        btn.setLayoutParams(lp);
        btn.setText((i + 1) + "");

        btn.setOnClickListener(view -> {
            switchPage(i + 1, pagination);
        });

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(getResources().getDimensionPixelSize(R.dimen._15sdp));
        background.setColor(Utils.c(getActivity(), isSelected ? R.color.bsfaei_pagination_selected : R.color.bsfaei_pagination));
        btn.setBackgroundDrawable(background);

        pagination.addView(btn);
    }

    /**
     * Clicking the current page does nothing. Otherwise the highlight moves, page is updated and
     * the host activity reloads content.
     */
    private void switchPage(int numpage, LinearLayout pagination) {
        if (numpage == page) return;

        // The old button is found through fixNumpage rather than page, because page may exceed the
        // last button number and is clamped for lookup.
        Button lastBtn = pagination.findViewWithTag(fixNumpage());
        buttonIsSelected(lastBtn, false);

        Button btn = pagination.findViewWithTag(numpage);
        buttonIsSelected(btn, true);

        page = numpage;
        reloadMedia();
    }

    private void buttonIsSelected(Button btn, boolean yes) {
        // A missing tag gives null, for example when the clamped page had no button, so the
        // recolouring is skipped.
        if(btn == null) return;
        GradientDrawable backgroundGradient = (GradientDrawable) btn.getBackground();
        backgroundGradient.setColor(Utils.c(getActivity(), yes ? R.color.bsfaei_pagination_selected : R.color.bsfaei_pagination));
        btn.setBackgroundDrawable(backgroundGradient);
    }

    /**
     * Clamps page to nbPages - 1, the highest numbered button. For example page 4 of 4 gives 3.
     * Returns -1 when paging is off.
     */
    private int fixNumpage() {
        if (page != -1 && nbPages != -1) {
            return page > nbPages - 1 ? nbPages - 1 : page;
        }
        return -1;
    }

    /**
     * Resets the load guards so the next updateView, media Ready and playback start act again.
     * Then it asks the host for the page. If the host is not a NewsItemActivity, the exception is
     * swallowed.
     */
    private void reloadMedia() {
        try {
            NewsItemActivity activity = (NewsItemActivity) getActivity();
            done = false;
            lockMedia = true;
            already = false;
            activity.loadPage(page);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Reaching page number nbPages, one past the last button, sends the user to the quiz. The
     * already flag stops repeat calls.
     */
    private void checkGoToTest() {
        if (page != -1 && page == nbPages && !already) {
            try {
                already = true;
                NewsItemActivity activity = (NewsItemActivity) getActivity();
                activity.goToQuiz();
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Adds menu items only when the action bar is expanded. Video gets a subtitles toggle, audio
     * gets its own menu.
     */
    @Override
    public void insertAction(final Menu menu, final MenuInflater inflater, boolean isExpandedActionbar) {
        if (!isExpandedActionbar)
            return;

        if (isVideo) {
            inflater.inflate(R.menu.video, menu);

            MenuItem item = menu.findItem(R.id.menu_subtitles);
            int strid = R.string.subtitles_on;
            String uiid = "interface.subtitle_on";
            // The title names the action the tap will take, so it reads "off" while subtitles are
            // on.
            if (isSubtitlesOn) {
                strid = R.string.subtitles_off;
                uiid = "interface.subtitle_off";
            }

            item.setTitle(Support.getText(getActivity(), uiid, strid));
        } else {
            inflater.inflate(R.menu.audio, menu);
        }
    }

    /**
     * The subtitles item flips the state and updates the switch, the view and the title. The two
     * text items step the subtitle text zoom down or up.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_subtitles:
                isSubtitlesOn = !isSubtitlesOn;

                // setChecked fires the switch listener when the state changes, and that listener
                // also saves the preference and handles the loading locks.
                if (subtitlesSwitch != null)
                    subtitlesSwitch.setChecked(isSubtitlesOn);
                int strid = R.string.subtitles_on;
                String uiid = "interface.subtitle_on";
                if (isSubtitlesOn) {
                    strid = R.string.subtitles_off;
                    uiid = "interface.subtitle_off";
                }

                if (subtitlesView != null) {
                    subtitlesView.setVisibility(isSubtitlesOn ? View.VISIBLE : View.GONE);
                }

                item.setTitle(Support.getText(getActivity(), uiid, strid));

                return true;
            case R.id.menu_text_small:
                zoom(true);
                return true;
            case R.id.menu_text_large:
                zoom(false);
                return true;
            default:
                // do not consume the click, hand it to the next handler
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * In landscape the subtitles switch and text size buttons are hidden. For video, the
     * vocabulary and subtitle panel heights switch between horizontal and vertical dimensions.
     */
    @Override
    public void onOrientationChanged(boolean landscape) {
        if (subtitlesSwitch != null)
            subtitlesSwitch.setVisibility(landscape ? View.GONE : View.VISIBLE);

        if (subtitlesSizeButtons != null)
            subtitlesSizeButtons.setVisibility(landscape ? View.GONE : View.VISIBLE);

        // update vocabulary height
        if (isVideo) {
            // Assumes both panels sit directly in a RelativeLayout. Otherwise this cast throws.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vocabularyView.getLayoutParams();
            lp.height = getResources().getDimensionPixelSize(landscape ? R.dimen.player_vocabulary_height_horiz : R.dimen.player_vocabulary_height_vert);
            vocabularyView.setLayoutParams(lp);

            lp = (RelativeLayout.LayoutParams) subtitlesView.getLayoutParams();
            lp.height = getResources().getDimensionPixelSize(landscape ? R.dimen.player_subtitles_height_horiz : R.dimen.player_subtitles_height_vert);
            subtitlesView.setLayoutParams(lp);
        }
    }

    /**
     * Either button may be absent from a layout, so each is wired only if found. Down calls
     * zoom(true), up calls zoom(false).
     */
    private void setupSubtitlesSizeChangeButtons(View view) {
        subtitlesSizeButtons = view.findViewById(R.id.text_size_buttons);
        subtitlesSizeDownButton = view.findViewById(R.id.button_text_size_down);
        if (subtitlesSizeDownButton != null) {
            subtitlesSizeDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    zoom(true);
                }
            });
        }
        subtitlesSizeUpButton = view.findViewById(R.id.button_text_size_up);
        if (subtitlesSizeUpButton != null) {
            subtitlesSizeUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    zoom(false);
                }
            });
        }
    }

    /**
     * Saves each change under "switch_subtitles". Turning subtitles on before they are parsed
     * pauses and locks playback behind the progress bar. Turning them off while still waiting
     * retries initPlayback, since video without subtitles waits only for the media.
     */
    private void setupSubtitlesSwitch(View view) {
        subtitlesSwitch = view.findViewById(R.id.subtitles_switch_view);
        if (subtitlesSwitch != null) {
            subtitlesSwitch.setTextColor(Color.WHITE);
            subtitlesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    isSubtitlesOn = b;
                    Utils.getSP().edit().putBoolean("switch_subtitles", isSubtitlesOn).apply();

                    updateSubtitlesTitle(subtitlesSwitch);

                    if (b) {
                        if (lockSrt) {
                            progress.setVisibility(View.VISIBLE);
                            playerControls.lock = true;
                            mediaPlayerControl.pause();
                        }
                    } else {
                        if (lockSrt) {
                            initPlayback();
                        }
                    }

                    subtitlesView.setVisibility(b ? View.VISIBLE : View.GONE);
                }
            });
            updateSubtitlesTitle(subtitlesSwitch);
            // Called after the listener is attached, so a saved state that differs from the
            // inflated default runs the full listener once.
            subtitlesSwitch.setChecked(isSubtitlesOn);
        }
    }

    /**
     * Also makes the subtitle view visible. Callers that switch subtitles off set it back to GONE
     * afterwards.
     */
    private void updateSubtitlesTitle(CompoundButton switchButton) {
        switchButton.setText(switchButton.isChecked() ? Support.getText(getActivity(), "interface.subtitle_off", R.string.subtitles_off) :
                Support.getText(getActivity(), "interface.subtitle_on", R.string.subtitles_on));
        subtitlesView.setVisibility(View.VISIBLE);
    }

    /**
     * Swipes on the player view seek the media.
     */
    private void setupPlayer(View view) {
        final GestureDetector detector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    float diffY = (e2.getY() - e1.getY());
                    float diffX = (e2.getX() - e1.getX());
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        // A mostly horizontal fling longer than 50 px and faster than 50 px/s
                        // seeks 7000 ms forward (right) or back (left). Any exception from the
                        // player makes the gesture unhandled.
                        if (Math.abs(diffX) > 50 && Math.abs(velocityX) > 50) {
                            if (diffX > 0) {
                                mediaPlayerControl.seekTo(mediaPlayerControl.getCurrentPosition() + 7000);
                            } else {
                                mediaPlayerControl.seekTo(mediaPlayerControl.getCurrentPosition() - 7000);
                            }
                        }
                    }
                } catch (Exception exception) {
                    return false;
                }

                return true;
            }
        });

        view.findViewById(R.id.player_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                return detector.onTouchEvent(e);
            }
        });
    }

    /**
     * Gives the shared MediaPlayerControl to the on-screen controls and makes the seek bar its
     * buffering listener.
     */
    private void setupControls(View view) {
        playerControls = view.findViewById(R.id.player_controls);
        playerControls.setMediaPlayerControl(mediaPlayerControl);
        playerSeekBar = view.findViewById(R.id.player_seek_bar);
        mediaPlayerControl.setBufferingUpdatedListener(playerSeekBar);
    }

    private void setupGrammarView(View view) {
        grammarView = view.findViewById(R.id.grammar_web_view);
        grammarView.enableJavaScript(true);
        grammarView.setErrorHandler(this);
        grammarView.setDownloader(Support.getWebDownloader(getActivity()));
        grammarView.setTitle(Support.getText(getActivity(), "interface.grammar", R.string.grammar));
    }

    /**
     * The vocabulary panel is the only one with the help trait and the close and favorite buttons
     * enlarged.
     */
    private void setupVocabularyView(View view) {
        vocabularyView = view.findViewById(R.id.vocabulary_web_view);
        vocabularyView.enableJavaScript(true);
        vocabularyView.setErrorHandler(this);
        vocabularyView.setDownloader(Support.getWebDownloader(getActivity()));
        vocabularyView.setTitle(Support.getText(getActivity(), "interface.vocabulary", R.string.vocabulary));
        vocabularyView.setVisibilityTraitAide(true);
        vocabularyView.increaseClose();
        vocabularyView.increaseFavorite();
    }

    /**
     * The Reverso panel has no title of its own. showReverso fills in the word and the sound URL
     * per entry.
     */
    private void setupReversoView(View view) {
        reversoView = view.findViewById(R.id.reverso_web_view);
        reversoView.enableJavaScript(true);
        reversoView.setErrorHandler(this);
        reversoView.setDownloader(Support.getWebDownloader(getActivity()));
        reversoView.setTitle("");
        reversoView.increaseClose();
    }

    /**
     * Stops the prefetch chain, releases the player and cancels the progress timer so no callback
     * touches the destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dlAction = -1;
        if (mediaPlayerControl != null) {
            mediaPlayerControl.release();
        }
        clearTimerProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Gives the volume keys back to the default stream and pauses playback when the fragment
     * leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        ensureNotPlaying();
    }

    /**
     * Pauses on an error only if playing. Other states are left as they are.
     */
    @Override
    public void onError(DataError error) {
        if (mediaPlayerControl.getState() == MediaPlayerControl.PlaybackState.Playing) {
            mediaPlayerControl.pause();
        }
    }

    /**
     * When the fragment becomes shown with media already Ready, it tries to start. For audio
     * already playing, it hides any leftover progress bars.
     */
    @Override
    protected void onShow() {
        super.onShow();
        if (mediaPlayerControl != null && mediaPlayerControl.getState() == MediaPlayerControl.PlaybackState.Ready) {
            initPlayback();
        }
        if (mediaPlayerControl != null && mediaPlayerControl.getState() == MediaPlayerControl.PlaybackState.Playing && !isVideo) {
            progress_audio.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onHide() {
        super.onHide();
        ensureNotPlaying();
    }

    /**
     * Creates the player once with the cache and proxy server. If it already exists, it is
     * released and reused, and this fragment is attached as state and playback listener.
     */
    private void setupMediaControl(View view) {
        if (mediaPlayerControl == null) {
            mediaPlayerControl = new MediaPlayerControl(getActivity(), Support.getCache(getActivity()), Support.getProxyServer(getActivity()));
        } else {
            mediaPlayerControl.release();
        }
        mediaPlayerControl.setPlayerStateChangedListener(this);
        mediaPlayerControl.setPlaybackUpdatedListener(this);

        if (isVideo) {
            surfaceView = view.findViewById(R.id.player_view);
            surfaceView.setMediaPlayerControl(mediaPlayerControl);
        }
    }

    //region WebDownloader.IDownloadListener
    @Override
    public void onDownloadError(String url, final DataError error) {
        // A failed subtitles download is reported to the user. A failure on any other URL is a
        // prefetch item, so the chain skips it and moves on.
        if (url.equalsIgnoreCase(urlsub)) {
            Support.handleError(getActivity(), error, true);
        } else {
            continueDl();
        }
    }

    @Override
    public void onDownloadingProgress(Long progress) {

    }

    /**
     * For the subtitles URL, the content is handed on: video sends raw bytes to the player, which
     * calls present per cue, and audio shows the whole converted text at once. The Reverso entries
     * are then parsed, which also clears lockSrt and starts the prefetch chain. Any other URL is a
     * finished prefetch item, so the chain advances.
     */
    @Override
    public void onDownloadComplete(String url, byte[] content) {
        if (url.equalsIgnoreCase(urlsub)) {
            String subtitlesContent = null;
            try {
                subtitlesContent = new String(content, "UTF-8");
                // An exception from setSubtitles is only logged and is not rethrown, so Reverso
                // parsing and unlocking still happen.
                if (isVideo) {
                    try {
                        mediaPlayerControl.setSubtitles(content, this);
                    } catch (Exception x) {
                        Log.e("Exception: ", x.getMessage());
                    }
                } else {
                    subtitlesView.setContent(convertSubtitlesMarkup(subtitlesContent));
                }

                extractReversoFromSubtitle(subtitlesContent);

                // For subtitle URLs containing "getsrtTCO.cfm", the cached copy is removed right
                // after use, so the next load downloads it again.
                if (newsdetail != null && urlsub.indexOf("getsrtTCO.cfm") >= 0) {
                    //get the activity
                    Activity activity = getActivity();
                    if (activity == null) return;
                    //get the Application
                    Application application = (Application) activity.getApplication();
                    if (application == null) return;
                    //get the URLCacheContext
                    URLCacheContext c = new URLCacheContext(newsdetail.getCacheContext(), urlsub);
                    //Delete the cache entry url
                    application.getCache().removeContent(c.getPath());
                }
            } catch (IOException e) {
                // An IOException with the message "Invalid format" is ignored. Any other message
                // shows a service error.
                if (!e.getMessage().equals("Invalid format")) {
                    Support.handleError(getActivity(), new DataError(DataError.ErrorType.ServiceError), true);
                }
            }
        } else {
            continueDl();
        }
    }

    /**
     * Starts one load from the item details: player URL, progress bar, CheckFlatService and
     * subtitles download. The done guard drops later calls until reloadMedia clears it.
     */
    @Override
    public void updateView(NewsItemDetails newsdetail) {
        super.updateView(newsdetail);
        if (!done) {
            done = true;
            this.newsdetail = newsdetail;
            urlsub = newsdetail.getSubtitlesURL();
            tmp = newsdetail.getMediaURL();
            mediaPlayerControl.setUrl(newsdetail.getCacheContext(), tmp);
            if (surfaceView != null && isVideo) {
                surfaceView.setMediaPlayerControl(mediaPlayerControl);
            }
            startProgress();
            startCheckFlatService(newsdetail);
            Support.getWebDownloader(getActivity()).download(newsdetail.getCacheContext(), urlsub, this);
        }
    }

    /**
     * Passes the item's flat value and the cache path of its subtitles URL to CheckFlatService.
     * This is the same URLCacheContext path that onDownloadComplete may remove.
     */
    private void startCheckFlatService(NewsItemDetails newsdetail) {
        //get the CheckFlatService intent
        Intent intent = new Intent(getActivity(), CheckFlatService.class);
        //put some infos about the intent
        intent.putExtra("flat", newsdetail.getFlat());
        intent.putExtra("cachecontext", new URLCacheContext(newsdetail.getCacheContext(), newsdetail.getSubtitlesURL()).getPath());
        //start the intent
        getActivity().startService(intent);
    }
    //endregion

    //region MediaPlayerControl.ISubtitlesPresenter
    @Override
    public void present(final String text) {
        // Called by the player with the current cue text. Content is set on the UI thread, and
        // null clears the view.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (text == null)
                    subtitlesView.setContent("");
                else
                    subtitlesView.setContent(convertSubtitlesMarkup(text));
            }
        });
    }

    /**
     * All link taps in the subtitles are sent to handleSubtitlesLink and never loaded by the
     * WebView. For video, the panel's buttons are hidden.
     */
    private void setupSubtitlesView(View view) {
        subtitlesView = view.findViewById(R.id.subtitles_view);
        subtitlesView.setDownloader(Support.getWebDownloader(getActivity()));
        subtitlesView.setErrorHandler(this);
        subtitlesView.setTitleHeaderVisiblity(View.GONE);
        if (isVideo) {
            subtitlesView.setButtonsVisiblity(View.GONE);
        }
        subtitlesView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView v, String url) {
                handleSubtitlesLink(url);
                return true;
            }
        });
    }

    /**
     * Closes any open card, then opens the one named by the link scheme. Any link that is not
     * vocabulary or grammar is read as a Reverso link by cutting the Reverso prefix length, so an
     * id that is not numeric is only logged.
     */
    protected void handleSubtitlesLink(String url) {
        if (vocabularyView != null)
            vocabularyView.actionClose();
        if (grammarView != null)
            grammarView.actionClose();
        if (reversoView != null)
            reversoView.actionClose();

        try {
            if (url.startsWith(VOCABULARY_SCHEMA)) {
                long id = Long.parseLong(url.substring(VOCABULARY_SCHEMA.length()));
                showVocabulary(id);
            } else if (url.startsWith(GRAMMAR_SCHEMA)) {
                long id = Long.parseLong(url.substring(GRAMMAR_SCHEMA.length()));
                showGrammar(id);
            } else {
                long id = Long.parseLong(url.substring(REVERSO_SCHEMA.length()));
                showReverso(id);
            }
        } catch (NumberFormatException x) {
            Log.e(this, x);
        }
    }

    /**
     * Hides pagination while the card is open, and onClose shows it again. The panel is made
     * visible even when no record matches the id.
     */
    private void showVocabulary(long id) {
        if (pagination != null)
            pagination.setVisibility(View.GONE);
        ensureNotPlaying();
        Activity activity = getActivity();

        VocabularyRecord vocabulary = getData().findVocabulary(id);
        if (vocabulary != null) {
            vocabularyView.getWebView().setVisibility(View.INVISIBLE);

            vocabularyView.setUrl(this.getData().getCacheContext(), vocabulary.getURL(), (NewsItemActivity) getActivity(), vocabulary.getWord(), vocabulary.getTrad(), String.valueOf(newsfeedid));
        }
        vocabularyView.setVisibility(View.VISIBLE);
    }

    private void ensureNotPlaying() {
        if (mediaPlayerControl != null && mediaPlayerControl.getState() == MediaPlayerControl.PlaybackState.Playing)
            mediaPlayerControl.pause();
    }

    /**
     * Linear search that stops early at the first id larger than the target. With ids 3, 7, 9, a
     * search for 5 returns null on reaching 7.
     */
    private Reverso findReverso(long id) {
        Iterator<Reverso> i = listReverso.iterator();
        while (i.hasNext()) {
            Reverso rev = i.next();
            if (rev.id == id)
                return rev;
            else if (rev.id > id)
                return null;
        }
        return null;
    }

    /**
     * Only a found entry opens the panel. Its text page URL gets the language suffix, its sound
     * URL goes to initMp, and the play and favorite buttons are hidden.
     */
    private void showReverso(long id) {

        ensureNotPlaying();

        Reverso rev = findReverso(id);
        if (rev != null) {
            reversoView.getWebView().setVisibility(View.INVISIBLE);

            // Same URL form as in needToDlReverso and the download dialog, so the cache checks
            // match what is shown here.
            String url = rev.urltxt + reversoLi;
            reversoView.initMp(rev.urlson);
            reversoView.playsound.setVisibility(View.GONE);

            reversoView.setUrl(this.getData().getCacheContext(), url, (NewsItemActivity) getActivity(), rev.word, "", String.valueOf(newsfeedid));
            reversoView.addfavorite.setVisibility(View.GONE);
            reversoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * As with vocabulary, the panel opens even when no grammar record matches. In that case only
     * the previous content is shown.
     */
    private void showGrammar(long id) {
        ensureNotPlaying();
        GrammarRecord grammar = getData().findGrammar(id);
        if (grammar != null) {
            grammarView.getWebView().setVisibility(View.INVISIBLE);
            grammarView.setURL(getData().getCacheContext(), grammar.getURL());
        }
        grammarView.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the server's subtitle markup into HTML for the WebView. Custom tags become anchors
     * with the scheme hrefs, and video gets a centred page with double line height.
     */
    private String convertSubtitlesMarkup(String text) {

        // With paging, the text is split on <BREAK> and only the segment for the clamped page is
        // kept. For example page 2 keeps split[1]. If there are too few segments, the whole text
        // is kept.
        if (page != -1 && nbPages != -1) {
            String patern = "<BREAK>";
            String[] split = text.split(patern);
            int fixpage = fixNumpage();
            if (split != null && split.length > fixpage - 1) {
                text = split[fixpage - 1] + "<br/><br/><br/>";
            }
        }

        // For example "<vocabulary id='12'>" becomes an anchor whose href starts "vocabulary:12",
        // matching the id parsed in handleSubtitlesLink.
        String result = text.replace("<vocabulary id='", "<a style='text-decoration:none;color:#32A6E8;' href='" + VOCABULARY_SCHEMA);
        result = result.replace("</vocabulary>", "</a>");
        result = result.replace("<grammar id='", "<a style='text-decoration:none;color:#E28800;' href='" + GRAMMAR_SCHEMA);
        result = result.replace("</grammar>", "</a>");
        // Removes every run of underscores anywhere in the text, including inside attributes.
        result = result.replaceAll("_+", "");
        // Video content is wrapped in a full html document. Audio content is assumed to carry its
        // own <html> tag, which gets line height and justification added.
        String contentpattern = isVideo ? "<html style='Line-Height:2;'><body text='black'><center>%1$s</center></body></html>"
                : "%1$s";
        if (isVideo) {
            result = result.replace("<reverso id='", "<a style='text-decoration:none;color:#175E9F;' href='" + REVERSO_SCHEMA);
            result = String.format(contentpattern, result.replace("</reverso>", "</a>"));
        } else {
            result = result.replace("<reverso id='", "<a style='text-decoration:none;color:#175E9F' href='" + REVERSO_SCHEMA);
            result = result.replace("</reverso>", "</a>");
            result = result.replace("<html>", "<html style='line-height: 2;text-align:justify;'>");
            result = result.replace("color:#0ba4c9;", "");
        }

        if (!Utils.isEmpty(titleAudio))
            result = Utils.cleanSeeMore(result, titleAudio);

        // Drops U+FFFD replacement characters left by bytes that were not valid UTF-8.
        result = result.replace("\uFFFD", "");


        return result;
    }

    //end region

    //region MediaPlayerControl.PlayerStateChangedListener
    @Override
    public void playerStateChanged(MediaPlayerControl sender, MediaPlayerControl.PlaybackState state) {
        // Ready clears the media lock and hides the spinner. It then starts playback if the
        // fragment is visible and shown, or waits for onShow or the progress timer. Error shows a
        // toast and gives the player the same URL again, but only while visible.
        playerControls.update(sender);
        switch (state) {
            case Ready: {
                lockMedia = false;
                if (spinner != null)
                    spinner.setVisibility(View.GONE);
                if (isVisible() && isShown()) {
                    initPlayback();
                }
                break;
            }
            case Error: {
                mediaError = new DataError(DataError.ErrorType.ServiceError);
                if (isVisible()) {
                    handleError();
                    mediaPlayerControl.setUrl(newsdetail.getCacheContext(), tmp);
                }
                break;
            }
        }
    }

    /**
     * Reads the error code from Utils.extras. Only the four MediaPlayer error codes below show a
     * toast, and any other value shows nothing.
     */
    private void handleError() {
        switch (Utils.extras) {
            case MediaPlayer.MEDIA_ERROR_IO: {
                Toast.makeText(getContext(), "IO error", Toast.LENGTH_LONG).show();
                break;
            }
            case MediaPlayer.MEDIA_ERROR_MALFORMED: {
                Toast.makeText(getContext(), "MalFormed error", Toast.LENGTH_LONG).show();
                break;
            }
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED: {
                Toast.makeText(getContext(), "UnSupported error", Toast.LENGTH_LONG).show();
                break;
            }
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT: {
                Toast.makeText(getContext(), "TimeOut error", Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    /**
     * Single entry point for starting playback, called from Ready, onShow, the progress timer, the
     * switch and the dialog. Each caller may arrive before the locks clear, so it simply does
     * nothing in that case.
     */
    private void initPlayback() {
        // Waits while media is not ready, or while subtitles are needed and not yet parsed.
        // Subtitles are needed for audio always, and for video only when they are on. For audio it
        // keeps the spinner shown meanwhile.
        if (lockMedia || ((isSubtitlesOn || !isVideo) && lockSrt)) {
            if (!isVideo)
                progress_audio.setVisibility(View.VISIBLE);
        } else {
            playerControls.lock = false;
            // After the quiz has been requested, playback is not restarted and the audio spinner
            // stays visible.
            if (!already) {
                mediaPlayerControl.play();
                if (!isVideo)
                    progress_audio.setVisibility(View.GONE);
            } else {
                if (!isVideo)
                    progress_audio.setVisibility(View.VISIBLE);
            }
            checkGoToTest();
        }
    }

    /**
     * The player may report from another thread, so the seek bar update is posted to the UI
     * thread.
     */
    @Override
    public void playbackUpdated(MediaPlayerControl sender, int position) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playerSeekBar.update(sender);
            }
        });
    }

    //end region

    //region Browser.Errorhandler
    @Override
    public String onBrowserDownloadError(DataError error) {
        // The error text comes from the text service, or is empty while the fragment is not
        // visible.
        return isVisible() ? Support.getTextService(getActivity()).getBrowserError(getActivity(), error) : "";
    }

    /**
     * A card was closed, so the pagination hidden by showVocabulary comes back.
     */
    @Override
    public void onClose() {
        if (pagination != null)
            pagination.setVisibility(View.VISIBLE);
    }
    //endregion

    public void zoom(boolean zoom_out) {
        // Steps the subtitles text zoom percentage, which exists from API 14.
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            WebSettings ws = subtitlesView.getSettings();
            if (ws != null) {
                int currentSize = ws.getTextZoom();
                // Zooming out subtracts 20 above 20 and halves at or below 20, and stops at 5 or
                // less. For example 100 goes to 80, 20 to 10, then 10 to 5.
                if (zoom_out) {
                    if (currentSize > 5) {
                        if (currentSize > 20)
                            currentSize -= 20;
                        else
                            currentSize /= 2;
                        subtitlesView.getSettings().setTextZoom(currentSize);
                    }
                } else {
                    // Zooming in doubles below 20 and otherwise adds 20, stopping at 400 or more.
                    // For example 10 goes to 20, then 40, and 380 goes to 400, then stays.
                    if (currentSize < 400) {
                        if (currentSize < 20)
                            currentSize *= 2;
                        else
                            currentSize += 20;
                        subtitlesView.getSettings().setTextZoom(currentSize);
                    }
                }
            }
        }
    }

    /**
     * Collects every Reverso tag from the raw subtitles into listReverso, then clears lockSrt and
     * starts the prefetch chain. Both happen even when no tag matches.
     */
    private void extractReversoFromSubtitle(String html) {
        // Attributes must appear in the order id, urltxt, urlson, with either quote kind. Groups 1
        // to 4 are id, text URL, sound URL and the word.
        Pattern REVERSO = Pattern.compile("<reverso id=[\"']([0-9]+)[\"'] urltxt=[\"'](.*?)[\"'] urlson=[\"'](.*?)[\"']>(.*?)</reverso>");

        Matcher m_element = REVERSO.matcher(html);
        Reverso r = null;
        while (m_element.find()) {
            r = new Reverso();
            if (m_element.group(1) != null && !m_element.group(1).trim().isEmpty())
                r.id = Long.parseLong(m_element.group(1).trim());
            else
                r.id = 0L;
            r.urltxt = m_element.group(2);
            r.urlson = m_element.group(3);
            r.word = m_element.group(4);

            listReverso.add(r);
        }
        if (lockSrt)
            lockSrt = false;
        actionFinish();
    }

    /**
     * Plays the sound loaded into the Reverso panel by showReverso.
     */
    public void playsound() {
        if (reversoView != null) {
            reversoView.playSound();
        }
    }

    /**
     * Restarts the simulated loading bar from 0 with a fresh timer. Each tick posts updateTimer to
     * the UI thread every TIMER_PERIOD_PROGRESS ms. The bar is hidden for video with subtitles
     * off.
     */
    private void startProgress() {
        progress.setProgress(0);
        progress.setVisibility((isVideo && !isSubtitlesOn) ? View.GONE : View.VISIBLE);
        step = 0;
        clearTimerProgress();
        timerProgress = new Timer();

        timerProgress.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Shares the fragment monitor with clearTimerProgress.
                synchronized (PlayerFragment.this) {
                    PlayerFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimer();
                        }
                    });
                }
            }
        }, 0, TIMER_PERIOD_PROGRESS);
    }

    /**
     * Moves the bar by step, or by random steps that shrink as it fills while step is 0. Reaching
     * the max stops the timer, and playback is started only if actionFinish had set a step.
     */
    private void updateTimer() {
        int diff = progress.getProgress();
        // A max reached while step is still 0 just stops the timer without hiding the bar or
        // starting playback.
        if (diff >= progress.getMax()) {
            clearTimerProgress();
            if (step > 0) {
                progress.setVisibility(View.GONE);
                this.initPlayback();
            }
        } else {
            // While waiting, the increment is 1 to 4 up to 50 %, 1 to 3 up to 70 %, 1 up to 90 %,
            // and 0 beyond, so the bar stalls near 90 % until the subtitles arrive.
            int increment = step;
            if (increment <= 0) {
                // before 90 %

                // [1 - 4]
                if (diff <= progress.getMax() * 0.5)
                    increment = this.getRandomNumberBetween(1, 4);
                    // [1 - 3]
                else if (diff <= progress.getMax() * 0.7)
                    increment = this.getRandomNumberBetween(1, 3);
                else if (diff <= progress.getMax() * 0.9)
                    increment = 1;
                else
                    increment = 0;
            }
            progress.setProgress(progress.getProgress() + increment);
        }
    }

    /**
     * Returns startingound plus nextInt(endBound), so (1, 4) gives 1 to 4 and (1, 3) gives 1 to 3.
     */
    private int getRandomNumberBetween(int startingound, int endBound) {
        Random r = new Random();
        return startingound + r.nextInt(endBound);
    }

    /**
     * Cancels under the same monitor as the timer task. A cancelled Timer cannot be reused, so
     * startProgress builds a new one.
     */
    private void clearTimerProgress() {
        if (timerProgress != null) {
            synchronized (this) {
                timerProgress.cancel();
            }
        }
    }

    /**
     * Progress tick interval in milliseconds.
     */
    private static final long TIMER_PERIOD_PROGRESS = 300;

    /**
     * Called once the subtitles are parsed. It starts prefetching and sets step so the bar fills
     * in about three ticks. For example, with max 100 and progress 91, step is 3 and the bar goes
     * 94, 97, 100.
     */
    private void actionFinish() {
        loadOtherUrls();
        step = (progress.getMax() - progress.getProgress()) / 3;
    }

    /**
     * True as soon as any Reverso text URL with the language suffix is missing from the cache. Any
     * exception, such as a detached activity, gives false.
     */
    private Boolean needToDlReverso() {
        try {
            Application app = (Application) getActivity().getApplication();
            final Cache urlCache = app.getCache();
            for (int i = 0; i < listReverso.size(); i++) {
                String url = listReverso.get(i).urltxt + reversoLi;
                URLCacheContext cacheContext = new URLCacheContext(this.getData().getCacheContext(), url);
                if (!urlCache.isCached(cacheContext)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private DonwnloadNewsDetailDialog dialog;

    /**
     * Opens the Reverso download dialog only when something is uncached. If creating or showing it
     * throws, the dialog reference is cleared and nothing is shown.
     */
    private void showDonwloadPopUp() {
        if (!needToDlReverso()) return;
        try {
            dialog = new DonwnloadNewsDetailDialog(getActivity(),
                    listReverso, this.getData().getCacheContext(), reversoLi, this);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        } catch (Exception e) {
            dialog = null;
            return;
        }
    }

    /**
     * Dialog callback: closes the dialog and retries playback.
     */
    @Override
    public void onFinish() {
        dialog.dismiss();
        dialog = null;
        initPlayback();
    }

    @Override
    protected ScreenManager.Screen getScreen() {
        return ScreenManager.Screen.Player;
    }

    /**
     * Maps the current stage to its URL. Stages 2 and 3 use dlIdx into the grammar or vocabulary
     * list. A missing list, an index past the end or an unknown stage gives null, which ends the
     * chain in loadOtherUrls.
     */
    @Nullable
    private String getUrlSwitchAction() {
        switch (dlAction) {
            case 0:
                return getData().getPointsStudiedURL();
            case 1:
                return getData().getGuidanceURL();
            case 2: {
                List<GrammarRecord> list = getData().getGrammar();
                if (list == null || dlIdx >= list.size()) return null;
                return list.get(dlIdx).getURL();
            }
            case 3: {
                List<VocabularyRecord> list = getData().getVocabulary();
                if (list == null || dlIdx >= list.size()) return null;
                return list.get(dlIdx).getURL();
            }
        }
        return null;
    }

    /**
     * Fetches the URL of the current stage if it is not cached, and its completion or error calls
     * continueDl. Any exception is logged and ends the chain.
     */
    private void loadOtherUrls() {
        if (dlAction == -1) return;
        try {
            Application app = (Application) getActivity().getApplication();
            final Cache urlCache = app.getCache();
            String url = getUrlSwitchAction();
            if (url == null) return;
            URLCacheContext cacheContext = new URLCacheContext(this.getData().getCacheContext(), url);
            // When the URL is already cached, continueDl is posted with a 25 ms delay instead of
            // being called directly. This keeps a run of cached URLs from recursing.
            if (!urlCache.isCached(cacheContext)) {
                Support.getWebDownloader(getActivity()).download(this.getData().getCacheContext(), url, this);
            } else {
                // already cached: move on to the next url shortly
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        continueDl();
                    }
                }, 25);
            }

        } catch (Exception e) {
            Log.e("exception", "exception :" + e.getMessage());
        }
    }

    /**
     * Advances the stage or index after each prefetch item, then loads the next URL. Stage 0 moves
     * to 1.
     */
    private void continueDl() {
        if (dlAction < 1)
            dlAction++;
        else if (dlAction == 1) {
            // At stage 1, dlIdx steps through the grammar list size. At its last index, the stage
            // jumps by 1, or by 2 when the list is empty, and dlIdx returns to 0.
            List<GrammarRecord> list = getData().getGrammar();
            int newdl = 1;
            if (list.size() == 0)
                newdl = 2;

            if (dlIdx != list.size() - 1 && list.size() != 0)
                dlIdx++;
            else {
                dlAction += newdl;
                dlIdx = 0;
            }
        } else {
            // For higher stages, dlIdx steps through the vocabulary list. The chain stops once it
            // reaches the last index or the list is empty.
            List<VocabularyRecord> list = getData().getVocabulary();
            if (dlIdx == list.size() - 1 || list.size() == 0) {
                return;
            }
            dlIdx++;
        }
        loadOtherUrls();
    }

    /**
     * Page label reported to the parent, chosen by media type.
     */
    @Override
    public String currentPageName(){
        return isVideo ? "video" : "audio";
    }

    @Override
    public long currentNewsId(){
        return newsfeedid;
    }
}

/*
 * Shows one vocabulary page as a sequence of word cards, moving through them with back and next
 * buttons or swipes, and ends at the vocabulary quiz. The `action` field steers the shared
 * loadData/updateView pair: 0 requests the page content and renders the current card, and 1 posts
 * the current word to the personal word list and confirms with a popup. currentPosition indexes
 * the feed's items, and updateContent fills the title, progress, image, sound button, word and
 * example list from it. updateContent also records in isLastShown that the final card was reached,
 * which decides whether opening the test from the menu asks for confirmation. Sound is played only
 * from a locally cached file.
 */
package com.braririx.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.TranslateText;
import com.braririx.Utils;
import com.braririx.data.DataError;
import com.braririx.data.DataProvider;
import com.braririx.data.URLCacheContext;
import com.braririx.data.cache.Cache;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Status;
import com.braririx.data.model.VocabularyContent;
import com.braririx.data.model.VocabularyContentFeed;
import com.braririx.data.model.VocabularyExampleItem;
import com.braririx.mediaplayer.IMediaPlayerNotifier;
import com.braririx.mediaplayer.MyMediaPlayer;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.dialog.PopUpDialog;
import com.braririx.ui.support.IViewHolder;
import com.braririx.ui.support.SimpleListAdapter;
import com.braririx.ui.views.CachedImageView;
import com.braririx.ui.views.ExpandableHeightListView;
import com.braririx.ui.views.FontTextView;
import com.braririx.ui.views.SimpleGestureFilter;
import com.squareup.picasso.Picasso;

/**
 * The base class is typed on DataObject because updateView receives either a VocabularyContentFeed
 * or a Status, depending on `action`.
 */
public class VocabularyCategoryItemActivity extends BaseActivity<DataObject> implements
        IMediaPlayerNotifier, SimpleGestureFilter.SimpleGestureListener{

    /**
     * Stays null until the first content response arrives; the click handlers and onSwipe return
     * early while it is null.
     */
    private VocabularyContentFeed contentFeed;
    /**
     * Always the item at currentPosition, reassigned by updateContent; the sound and favorite
     * actions read it.
     */
    private VocabularyContent currentContent;
    private long categoryId;
    private long pageId;
    private long groupId;

    /**
     * Zero-based index into contentFeed's items, kept within 0 to size-1 by nextContent and
     * previousContent.
     */
    private int currentPosition = 0;
    /**
     * Sticky flag: once the last card has been shown it stays true, even after the user goes back.
     */
    private boolean isLastShown = false;
    private boolean isTestSucceed = false;
    /**
     * Selects the branch in loadData and updateView: 1 adds the current word to the personal list,
     * 0 loads the page content. updateView resets it to 0.
     */
    private int action = 0;

    // UI elements
    private TextView txv_title;
    private TextView txv_progress;
    private TextView txv_next;
    private TextView txv_back;
    private TextView txv_word;

    private ImageView img_progress_bkg;
    private ImageView img_progress_progress;

    private ExpandableHeightListView listView;
    private SeekBar progress_seekbar;
    private CachedImageView image_content;
    private CachedImageView image_sound;
    private RelativeLayout layout_image_content;

    /**
     * Labels swapped on the next button: str_test appears on the last card and str_next everywhere
     * else.
     */
    private String str_next;
    private String str_test;

    // Media Player
    private MyMediaPlayer mPlayer;

    // swipe detector
    private SimpleGestureFilter detector;

    private SimpleListAdapter<VocabularyExampleItem> listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vocabulary_content);
        super.onCreate(savedInstanceState);

        setSuppressProgressDialog(true);
        Utils.isPopupOpen1stTime = true;

        // The detector is fed every touch from dispatchTouchEvent and reports back through onSwipe
        // and onDoubleTap.
        detector = new SimpleGestureFilter(this,this);

        // The player reports back through the IMediaPlayerNotifier callbacks below, which hide the
        // progress dialog that playSound opens.
        mPlayer = new MyMediaPlayer(this,this);

        txv_title = (TextView)findViewById(R.id.txv_title);
        txv_progress = (TextView)findViewById(R.id.txv_progress);
        txv_word = (TextView)findViewById(R.id.txv_word);
        txv_back = (TextView)findViewById(R.id.txv_back);
        txv_next = (TextView)findViewById(R.id.txv_next);

        img_progress_bkg = (ImageView)findViewById(R.id.img_progress_bkg);
        img_progress_progress = (ImageView)findViewById(R.id.img_progress_progress);

        progress_seekbar = (SeekBar)findViewById(R.id.progress_seekbar);
        progress_seekbar.setEnabled(false);

        image_content = (CachedImageView)findViewById(R.id.image_content);
        image_sound = (CachedImageView)findViewById(R.id.image_sound);

        layout_image_content = (RelativeLayout)findViewById(R.id.layout_image_content);

        image_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentFeed == null) {
                    return;
                }
                playSound(currentContent.getSound());
            }
        });

        CachedImageView image_cv = (CachedImageView)findViewById(R.id.image_favorite);

        image_cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentFeed == null) {
                    return;
                }
                askFavorite();
            }
        });

        txv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousContent();
            }
        });

        txv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextContent();
            }
        });

        // The launching intent must carry extras; Bundle.getLong yields 0 for any key that is
        // absent.
        categoryId = getIntent().getExtras().getLong(VocabularyTestActivity.EXTRA_LONG_CATEGORY_ID);
        pageId = getIntent().getExtras().getLong(VocabularyTestActivity.EXTRA_LONG_PAGE_ID);
        groupId = getIntent().getExtras().getLong(VocabularyTestActivity.EXTRA_LONG_GROUP_ID );

        // This must run after the button views are looked up, because it writes their labels.
        updateTranslations(Support.getTextService(this));
        setupList();
    }

    private void setupList() {
        listAdapter = new SimpleListAdapter<>(this, R.layout.list_item_vocabulary_example,
                new VocabularyExampleItemViewHolder());

        listView = (ExpandableHeightListView) findViewById(android.R.id.list);
        listView.setAdapter(listAdapter);
        listView.setExpanded(true);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped whenever the screen leaves the foreground, so audio does not
        // continue behind another activity.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onError(DataError error ) {
        super.onError(error);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final boolean alertOpen = Utils.isPopupOpen1stTime;

        final MenuItem item = menu.findItem(android.R.id.home);
        if (item != null) {
            item.setIcon(getResources().getDrawable(R.drawable.arrow_white_back));
        }

        // The test entry is added only once data has loaded; updateView invalidates the menu so
        // that this block runs again at that point.
        if( getData() != null ) {
            getMenuInflater().inflate( R.menu.test_item, menu );

            MenuItem itemTest = menu.findItem(R.id.menu_test);
            // Because the item uses a custom action view, taps reach the listener set below rather
            // than onOptionsItemSelected.
            itemTest.setActionView(R.layout.menu_item_custom);

            final View actionView = itemTest.getActionView();
            if(actionView != null) {
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the user has not yet reached the last card, a warning dialog asks for
                        // confirmation. Confirming opens the test and closes this screen.
                        // Otherwise the test opens directly and this screen stays on the back
                        // stack.
                        if(!isLastShown) {
                            final Activity activity = VocabularyCategoryItemActivity.this;
                            PopUpDialog dial = new PopUpDialog(activity);
                            dial.setTheTitle(Support.getText(VocabularyCategoryItemActivity.this, "interface.dialog_warning", R.string.dialog_warning));
                            dial.setMessage(new TranslateText("interface.confirm_test_vocabulary", R.string.vocabulary_test_warning).getMessage(VocabularyCategoryItemActivity.this));
                            dial.setImageAndColor(Utils.getImageAndColor(new TranslateText("interface.confirm_test_vocabulary", R.string.vocabulary_test_warning),VocabularyCategoryItemActivity.this));
                            // The first handler is the "no" button; it passes false, so
                            // yesNoLogoutHandler only dismisses the dialog.
                            dial.setHandlersNoYesTitled(v1 -> {
                                yesNoLogoutHandler(dial, activity, false);
                            }, v13 -> {
                                gotoTest();
                                finish();
                                dial.dismiss();
                            });
                            dial.setOnCancelListener(dialog -> dial.dismiss());
                            dial.show();
                        } else {
                            gotoTest();
                        }
                    }
                });
            }


        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Always dismisses the dialog. Only when `yes` is true does it log out (if the activity is a
     * MainActivity) and then finish the activity.
     */
    protected void yesNoLogoutHandler(Dialog dialog, final Activity activity, Boolean yes) {
        dialog.dismiss();

        if (yes) {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).logout();
            }
            activity.finish();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the menu so the custom test action view and its click listener are created
        // again for the new configuration.
        invalidateOptionsMenu();

    }

    @Override
    protected void updateTranslations(TextService textService) {
        // Each label is looked up by translation key, with the string resource as the fallback.
        setTitle( Support.getText(this, "interface.menu",     R.string.menu ));
        str_next = Support.getText(this, "interface.next",    R.string.vocab_next);
        String str_back = Support.getText(this, "interface.precedent", R.string.vocab_back);
        str_test = Support.getText(this, "interface.test",    R.string.vocab_test);

        txv_next.setText(str_next);
        txv_back.setText(str_back);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;

            case R.id.menu_test:
                getData();
                handled = true;
                break;

            default:
                break;
        }

        // Returns true for the two handled ids; any other id falls through to the superclass.
        return handled ? handled : super.onOptionsItemSelected(item);
    }


    @Override
    protected boolean loadData(DataProvider dataProvider, DataProviderCallback callback) {
        // Flattens the current card's examples into two strings. For example, translations "a" and
        // "b" with examples "x" and "y" give "a - b" and "x|y"; a vocabulary id of 42 is sent as
        // "42" and "-42".
        if(action == 1) {
            String translation = "";
            String extranslation = "";
            String description = "";
            String exdescription = "";
            for (VocabularyExampleItem item : currentContent.getContents()) {
                translation += extranslation + item.getTranslation();
                description += exdescription + item.getExample();

                extranslation = " - ";
                exdescription = "|";
            }

            dataProvider.addVocPerso(currentContent.getWord(), translation, description, String.valueOf(currentContent.getVocabularyid()), String.valueOf(-1L * currentContent.getVocabularyid()), callback);

        } else {
            // With action 0, the content of the whole category page is requested.
            dataProvider.requestVocabularyContent(categoryId, pageId, callback);
        }
        return true;
    }


    @Override
    protected void updateView(DataObject data) {
        if(action == 1) {
            // In favorite mode the response is expected to be a Status; a popup appears only on
            // success, and its dismiss handler does nothing.
            final Status status = (Status) data;
            if(status.isSuccess()) {
                showSuccessPopUpMain(new TranslateText("interface.mot_ajoute_dans_liste", R.string.added_favorite), (DialogInterface arg0) -> {
                });
            }
        } else {
            // Only a feed replaces contentFeed, and currentPosition is not reset here, so a reload
            // keeps the user's place.
            if(data instanceof VocabularyContentFeed) {
                contentFeed = (VocabularyContentFeed) data;
            }

            // getData() is now set, so rebuilding the menu adds the test entry.
            invalidateOptionsMenu();

            updateContent();

            final DataProvider dataProvider = Support.getDataProvider(this);
            // After each content render, the test for the same category and page is requested as
            // well.
            dataProvider.requestVocabularyTest(categoryId, pageId, new DataProviderCallback(dataProvider));
        }
        // Resetting here means the next loadData fetches content again unless addToFavorite sets
        // the flag first.
        action = 0;
    }

    /*********************************************************************************************
     * Functions Helpers
     ********************************************************************************************/
    private void nextContent() {
        if(contentFeed == null) {
            return ;
        }
        int size = contentFeed.getItems().size();

        // For example, with 5 cards, moving from position 3 to 4 reaches size-1, so the button
        // switches to the test label and pin. Pressing next at position 4 opens the test instead.
        if(currentPosition + 1 < size) {
            currentPosition++;
            if(currentPosition == size - 1) {
                txv_next.setText(str_test);
                txv_next.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.test_pin_blue_small,0);
            }
            if(currentPosition > 0) {
                txv_back.setVisibility(View.VISIBLE);
            }
            updateContent();

        } else  {
            gotoTest();
        }
    }

    private void previousContent() {
        if(contentFeed == null) {
            return ;
        }
        int size = contentFeed.getItems().size();

        // For example, moving from position 1 to 0 hides the back button. Pressing back at
        // position 0 leaves the screen through onBackPressed.
        if(currentPosition - 1 >=0 ) {
            currentPosition--;
            if(currentPosition == 0) {
                txv_back.setVisibility(View.GONE);
            }
            // This restores the plain "next" label and arrow that nextContent replaced on the last
            // card.
            if(currentPosition < size - 1) {
                txv_next.setText(str_next);
                txv_next.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.arrow_next, 0);
            }
            updateContent();

        } else  {
            onBackPressed();
        }
    }

    private void updateContent() {
        if(!isLastShown) {
            // For example, with 5 items this becomes true at position 4.
            isLastShown = (currentPosition == contentFeed.getItems().size() - 1);
        }

        currentContent = contentFeed.getItems().get(currentPosition);

        txv_title.setText(currentContent.getCategorytitle() + " / " + currentContent.getSubtitle());
        // Shown as 1-based, for example "3/5" at position 2.
        String progress = (currentPosition + 1) + "/" + contentFeed.getItems().size();
        txv_progress.setText(progress);

        String image = currentContent.getImage();
        // A null or empty image URL hides the whole image container instead of leaving an empty
        // frame.
        if(image != null && !image.equals("")) {
            layout_image_content.setVisibility(View.VISIBLE);

            // Picasso loads the image asynchronously into the view.
            Picasso.with(this).load(currentContent.getImage()).into(image_content);

        } else {
            layout_image_content.setVisibility(View.GONE);
        }

        String sound = currentContent.getSound();
        // The sound button is shown only when the card has a sound URL; playSound checks the URL
        // again.
        if(sound != null && !sound.equals("")) {
            image_sound.setVisibility(View.VISIBLE);
        } else {
            image_sound.setVisibility(View.GONE);
        }

        txv_word.setText(currentContent.getWord());

        // Replacing the adapter items redraws the example list for the new card.
        listAdapter.setItems(currentContent.getContents());

        refreshProgressBar();
    }

    private void gotoTest() {
        // The quiz helper takes the page id first, then the category id, then the group id.
        goToQuizzVocabulary(pageId, categoryId, groupId);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 100 only closes this screen, while 700 is also passed on to this screen's
        // caller before closing.
        if( resultCode == 100 ) {
            finish();

        } else if(resultCode == 700) {
            setResult(700);
            finish();
        }
    }

    /*********************************************************************************************
     * IMediaPlayerNotifier Listeners
     ********************************************************************************************/
    @Override
    public void onErrorPlayer() {
        // This clears the progress dialog that playSound showed before starting playback.
        Support.getMessageService(this).hideProgressDialog();
    }


    @Override
    public void onCompletion() {

    }


    @Override
    public void onProgressPlayer(int position) {
    }


    /*********************************************************************************************
     * Helpers
     ********************************************************************************************/
    private void playSound(String sound) {

        if(sound != null && !sound.equals("")) {
            // Tapping the sound button while audio is playing stops it instead of restarting it.
            if(!mPlayer.isPlaying()) {
                // The progress dialog shown here is hidden again in onErrorPlayer or
                // onConfigProgress.
                // Only a locally cached copy is passed to the player; when none exists, nothing is
                // played.
                final String file = getLocalAudioIfPossible(sound);
                // A null result means the URL is not in the cache; a toast is shown and nothing is
                // played.
                if(file != null) {
                    Support.getMessageService(this).showProgressDialog(this, true);
                    mPlayer.playFromSdcardWithCompletion( file);
                } else {
                    Toast.makeText(this, R.string.vocab_error_sound, Toast.LENGTH_SHORT).show();
                }
            } else {
                mPlayer.stop();
            }
        } else  {
            Toast.makeText(this, R.string.vocab_error_sound, Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onConfigProgress(int progress) {
        // This is the normal path that hides the progress dialog opened in playSound.
        Support.getMessageService(this).hideProgressDialog();
    }

    /*********************************************************************************************
     * Swipe Listener
     ********************************************************************************************/
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the gesture detector first and is then dispatched normally, so
        // swipes are detected over child views without blocking their own handling.
        this.detector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onSwipe(int direction) {
        if(contentFeed == null) {
            return ;
        }

        // Direction 4 steps back and 3 steps forward; other gestures are ignored.
        switch (direction) {
            case 4:
            {
                // Unlike the back button, swiping on the first card does nothing instead of
                // leaving the screen.
                if(currentPosition > 0) {
                    previousContent();
                }
            }
            break;
            case 3:
            {
                // Unlike the next button, swiping on the last card does not open the test.
                if(currentPosition < contentFeed.getItems().size() - 1) {
                    nextContent();
                }
            }
            break;
        }
    }

    @Override
    public void onDoubleTap() {

    }


    @Override
    public String currentPageName() {
        // The base activity reads these three values; this screen reports no news id and its own
        // category.
        return "vocabularycontent";
    }

    @Override
    public long currentNewsId() {
        return 0;
    }

    @Override
    public long currentCategory() {
        return categoryId;
    }

    private String getLocalAudioIfPossible(String url) {
        // Use the locally cached file if one exists

        final Cache cach = Support.getCache(this);
        // The cache key combines the feed's cache context with the URL. The feed must therefore be
        // loaded, which the sound button's null check guarantees.
        URLCacheContext ctx = new URLCacheContext(contentFeed.getCacheContext(), url);

        if(cach.isCached(ctx)) {
            return cach.getFile(ctx).toString();
        }

        return null;
    }

    private String getImageName(String url) {
        // Returns the last path segment, for example "a/b/c.png" gives "c.png" and "a/b/" gives
        // "b", because split drops trailing empty strings. For "/", split returns an empty array,
        // so the method returns "".
        final String[] s = url.split("/");
        if(s.length > 0) {
            return s[s.length - 1];
        }

        return "";
    }

    // Update progress bar
    private void refreshProgressBar() {
        // The bar width is taken from the background view, which measures 0 until layout has run.
        int totalWidth = img_progress_bkg.getWidth();
        int totalCount = contentFeed.getItems().size();

        // Integer division gives equal steps. For example, a width of 300 with 7 cards gives a
        // step of 42, so position 2 fills 126. The last card keeps the full 300, covering the
        // remainder lost to rounding.
        int step = totalWidth/totalCount;
        if(currentPosition < totalCount - 1) {
            totalWidth =  step * ( currentPosition + 1);
        }

        img_progress_progress.requestLayout();
        img_progress_progress.getLayoutParams().width = totalWidth;
    }

    /*********************************************************************************************
     * Action Favorite
     ********************************************************************************************/

    // Bookmark
    private void askFavorite() {
        // The user's answer comes back through alertQuestionRes.
        showQuestionPopUpMain(new TranslateText("interface.voulez_vous_ajouter_voc", R.string.add_favorite));
    }

    @Override
    protected void alertQuestionRes(Dialog dialog, Boolean flag) {
        super.alertQuestionRes(dialog, flag);

        // The dialog's message is compared with the same translated question, so only this
        // question triggers the favorite action while other question popups pass through.
        String txt = ((TextView)dialog.findViewById(R.id.message)).getText().toString();
        if(flag && txt.equalsIgnoreCase(Support.getText(VocabularyCategoryItemActivity.this, "interface.voulez_vous_ajouter_voc", R.string.add_favorite))) {
            addToFavorite();
        }
    }

    private void addToFavorite() {
        // Setting action to 1 before loadData routes the request to addVocPerso and the response
        // to the Status branch of updateView.
        action = 1;
        loadData();
    }

    /**
     * The instance passed to the adapter acts as a factory; createForView makes a separate holder
     * bound to each row view.
     */
    private class VocabularyExampleItemViewHolder implements IViewHolder<VocabularyExampleItem> {

        FontTextView textTranslation, textExplanation, textExample;

        @Override
        public IViewHolder<VocabularyExampleItem> createForView(View view) {
            final VocabularyExampleItemViewHolder holder = new VocabularyExampleItemViewHolder();
            holder.textTranslation = (FontTextView) view.findViewById(R.id.text_translation);
            holder.textExplanation = (FontTextView) view.findViewById(R.id.text_explanation);
            holder.textExample = (FontTextView) view.findViewById(R.id.text_example);
            return holder;
        }

        @Override
        public void update(VocabularyExampleItem item, int position) {
            // All three fields are hidden first so a reused row does not keep text from its
            // previous item. Each getter must return non-null, since equals is called on the
            // result.
            textTranslation.setVisibility(View.GONE);
            textExplanation.setVisibility(View.GONE);
            textExample.setVisibility(View.GONE);

            if (!item.getTranslation().equals("")) {
                textTranslation.setText(item.getTranslation());
                textTranslation.setVisibility(View.VISIBLE);
            }

            if (!item.getExplanation().equals("")) {
                textExplanation.setText(item.getExplanation());
                textExplanation.setVisibility(View.VISIBLE);
            }

            if (!item.getExample().equals("")) {
                textExample.setText(item.getExample());
                textExample.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
    }
}

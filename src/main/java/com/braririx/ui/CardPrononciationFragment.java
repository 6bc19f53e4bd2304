/*
 * Displays one pronunciation card, with its image, the expected sentence, its position and total,
 * an optional translation, and buttons to play the reference sound, record, and play back the
 * recording. newInstance copies the expression's values straight into fields, and onCreateView
 * builds the views and keeps references to them. Button clicks are forwarded to the shared
 * CardPrononciationAdapter together with this card's index. The public state methods then update
 * the kept views, so they depend on onCreateView having run. A correction already stored on the
 * expression is drawn as soon as the view is created.
 */
package com.braririx.ui;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.model.PrononciationExpression;
import com.braririx.data.model.PrononciationResult;
import com.braririx.data.model.PrononciationSplit;
import com.braririx.debug.Log;
import com.braririx.ui.support.CardPrononciationAdapter;
import com.braririx.ui.views.FontTextView;

public class CardPrononciationFragment extends Fragment {

    private int idx;
    private int total;
    private String img;
    private String txt;
    private String translation;
    private String sound;
    private int sentenceId;
    private CardPrononciationAdapter adapter;
    private ImageButton btRecord;
    private ImageButton btPlaySound;
    private ImageButton btPlayRecord;
    private LinearLayout loader;
    private LinearLayout answers;
    /**
     * Set from the expression's stored correction, and replaced only when publishAnswer gets past
     * its null checks.
     */
    private PrononciationResult result;
    private View trait;
    private FontTextView percent;
    private FontTextView sentence;
    private FontTextView correction;
    public Chronometer chrono;

    public CardPrononciationFragment() {

    }

    /**
     * Values are assigned to fields directly rather than through an arguments Bundle, and the
     * adapter is shared by reference so every card reports clicks to the same object.
     */
    public static CardPrononciationFragment newInstance(PrononciationExpression pronon, String img, int idx, int total, CardPrononciationAdapter adapter) {

        CardPrononciationFragment fragment = new CardPrononciationFragment();
        fragment.idx = idx;
        fragment.total = total;
        fragment.img = img;
        fragment.txt = pronon.getTxt();
        fragment.translation = pronon.getTranslation();
        fragment.sound = pronon.getSound();
        fragment.sentenceId = pronon.getSentenceId();
        fragment.adapter = adapter;
        fragment.result = pronon.getCorrection();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_card_prononciation, container, false);

        // This is a final copy of idx for the record lambda, and it holds the same value the play
        // lambda reads through the field.
        final int index=idx;

        SimpleDraweeView bg = (SimpleDraweeView) rootView.findViewById(R.id.bg);
        if (bg != null) {
            GenericDraweeHierarchy hierarchy = bg.getHierarchy();
            if (hierarchy != null) {
                float radius = Utils.dimPx(getContext(), R.dimen._8sdp);
                RoundingParams roundingParams = new RoundingParams();
                // The radii are top-left, top-right, bottom-right and bottom-left, so only the top
                // corners are rounded.
                roundingParams.setCornersRadii(radius, radius, 0, 0);
                hierarchy.setRoundingParams(roundingParams);
            }
            // When Utils.isEmpty reports img empty, no URI is built and bg is left without an
            // image.
            Uri imageUri = Utils.isEmpty(img) ? null : Uri.parse(img);
            if (imageUri != null) bg.setImageURI(imageUri);
        }
        rootView.setTag(idx);

        // AJUSTEMENT DE LA BARRE NUMERO

        View view = rootView.findViewById(R.id.num_trait);
        if (view != null) {
            // The params are changed in place while the view is still unattached, so the first
            // layout pass uses the new width without a setLayoutParams call.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.width = Utils.percentWidthToPixels(getContext(), 0.8);
        }

        // DEFINITION DES VALEURS DES TEXTVIEW

        FontTextView txtView = (FontTextView) rootView.findViewById(R.id.txt);
        // This lookup is not null-checked, so the layout must contain R.id.txt.
        txtView.setText(txt);
        ((FontTextView) rootView.findViewById(R.id.num1)).setText(idx + "");
        ((FontTextView) rootView.findViewById(R.id.num2)).setText(total + "");
        chrono = (Chronometer) rootView.findViewById(R.id.chrono);

        // DEFINITION DES BOUTONS

        int widthBtSound = Utils.percentHeightToPixels(getContext(), 6.47);
        btPlaySound = (ImageButton) rootView.findViewById(R.id.roundExpression);
        if (btPlaySound != null) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) btPlaySound.getLayoutParams();
            lp.setMargins(0, 0, 0, Utils.percentHeightToPixels(getContext(), 4.0));
            lp.width = widthBtSound;
            lp.height = widthBtSound;
            btPlaySound.setLayoutParams(lp);
            btPlaySound.setOnClickListener(v -> clickSound());
        }

        int widthBtRecord = widthBtSound;

        btPlayRecord = rootView.findViewById(R.id.btPlay);
        if (btPlayRecord != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btPlayRecord.getLayoutParams();
            lp.width = widthBtRecord;
            lp.height = widthBtRecord;
            btPlayRecord.setLayoutParams(lp);
            // Asks the adapter to play back the recording made for this card.
            btPlayRecord.setOnClickListener(e -> {
                adapter.playRecorded(idx);
            });
        }

        btRecord = rootView.findViewById(R.id.btRecord);
        if (btRecord != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btRecord.getLayoutParams();
            lp.width = widthBtRecord;
            lp.height = widthBtRecord;
            btRecord.setLayoutParams(lp);
            // Each tap toggles recording, and the adapter decides whether to start or stop.
            btRecord.setOnClickListener(e -> {
                adapter.startOrStopRecording(index);
            });
        }

        // DEFINITION DES TEXT DE RESULTAT

        percent = (FontTextView) rootView.findViewById(R.id.percent);
        sentence = (FontTextView) rootView.findViewById(R.id.sentence);
        correction = (FontTextView) rootView.findViewById(R.id.correction);

        // DEFINITION DU TRAIT

        trait = rootView.findViewById(R.id.trait);

        // DEFINITION PARTIE RESPONSE

        answers = (LinearLayout) rootView.findViewById(R.id.ctAnswer);

        loader = (LinearLayout) rootView.findViewById(R.id.loader);

        // Must run after percent, sentence, trait, correction, answers and loader are found,
        // because publishAnswer uses all of them.
        if (result != null) {
            publishAnswer(result);
        }

        // DEFINITION DE LA PARTIE TRANSLATION

        FontTextView translate = (FontTextView) rootView.findViewById(R.id.translate);
        // If the translation is null or empty, the view keeps whatever visibility the layout gives
        // it.
        if (translation!=null && translation.length()>0) {
            translate.setVisibility(View.VISIBLE);
            translate.setText(translation);
        }

        return rootView;
    }

    /**
     * Does nothing when the expression has no sound.
     */
    private void clickSound() {
        if (sound != null) {
            adapter.playSound(idx, sound);
        }
    }

    /**
     * typePlayer 0 targets the reference sound button and any other value targets the recording
     * button. A state of 1 shows the pause icon and anything else shows the play icon. A failure,
     * such as the button not existing yet, is logged and swallowed.
     */
    public void setStateForPlayer(int state, int typePlayer) {
        try {
            if (typePlayer == 0) {
                Drawable d = Utils.d(getContext(), (state == 1) ? R.drawable.prononciation_pause_sound : R.drawable.prononciation_play);
                btPlaySound.setImageDrawable(d);
            } else {
                Drawable d = Utils.d(getContext(), (state == 1) ? R.drawable.prononciation_pause_recorded : R.drawable.prononciation_play_record);
                btPlayRecord.setImageDrawable(d);
            }
        } catch (Exception e) {
            Log.e("DEBUG", "ici :" + e.getMessage());
        }
    }

    /**
     * A state of 1 shows the recording icon and starts the chronometer, and any other value
     * restores the record icon and hides it.
     */
    public void setStateForRecorder(int state) {
        Drawable d = Utils.d(getContext(), (state == 1) ? R.drawable.prononciation_recording : R.drawable.prononciation_record);
        btRecord.setImageDrawable(d);
        if (state == 1) {
            startChrono();
        } else {
            stopChrono();
        }
    }

    // MANAGEMENT CHRONO

    private void startChrono() {
        chrono.setVisibility(View.VISIBLE);
        // Setting the base to the current elapsed time makes the display count up from 00:00.
        chrono.setBase(SystemClock.elapsedRealtime());
        chrono.start();
    }

    private void stopChrono() {
        chrono.stop();
        // Rebasing after stop leaves the stopped chronometer reading zero.
        chrono.setBase(SystemClock.elapsedRealtime());
        chrono.setVisibility(View.GONE);
    }

    /**
     * Each view is null-checked, so a call before the views exist changes nothing.
     */
    public void errorOnUpload() {
        if (btPlayRecord != null) btPlayRecord.setVisibility(View.GONE);
        if (loader != null) loader.setVisibility(View.GONE);
        if (answers != null) answers.setVisibility(View.GONE);
    }

    public void publishAnswer(PrononciationResult result) {

        // When a view is missing, the method returns before storing result.
        if (percent == null || sentence == null || trait == null || correction == null) return;

        this.result = result;
        loader.setVisibility(View.GONE);

        String allText = result.getOriginal();

        SpannableString spannable = new SpannableString(allText);
        // The first txt.length() characters are coloured green. The original must be at least that
        // long, or setSpan throws.
        spannable.setSpan(new ForegroundColorSpan(Utils.c(getContext(), R.color.GREEN)), 0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (result.getSplit() != null) {
            for (PrononciationSplit split : result.getSplit()) {
                // Each word is searched case-insensitively from its own index so repeated words
                // land on the right occurrence. For example, with original "Hello hello world",
                // the word "hello" at index 1 is found at 6 and spans 6 to 11.
                int startS = allText.toLowerCase().indexOf(split.getWord().toLowerCase(), split.getIdx());
                if (startS >= 0 && startS < allText.length()) {
                    spannable.setSpan(new ForegroundColorSpan(Utils.c(getContext(), R.color.PINK)), startS, startS + split.getWord().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        // The validated flag, not the score, picks both the colour and the message.
        int color = (result.isValidated()) ? R.color.GREEN : R.color.PINK;
        // The score is rounded to a whole number followed by a percent sign, so 87.6 becomes
        // "88%".
        percent.setText(String.format("%.0f%%", result.getScore()));
        String sentenceToSet = (color == R.color.GREEN) ? Support.getText(getActivity(), "interface.prononciation_congratulation", R.string.KEY_PRONUNCIATION_CONGRATULATIONS) : Support.getText(getActivity(), "interface.prononciation_try_again", R.string.KEY_PRONUNCIATION_TRYAGAIN);
        sentence.setText(sentenceToSet);
        correction.setText(spannable);
        // The base text colour of correction is overridden per character by the green and pink
        // spans.
        setColors(Utils.c(getContext(), color));
        answers.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the waiting state after a recording: the playback button and loader are visible, and
     * any earlier answer is hidden.
     */
    public void showPlayRecord() {
        if (btPlayRecord != null) btPlayRecord.setVisibility(View.VISIBLE);
        if (loader != null) loader.setVisibility(View.VISIBLE);
        if (answers != null) answers.setVisibility(View.GONE);
    }

    /**
     * Both play buttons go back to their play icons. Answers and loader are hidden only when no
     * result exists, so a published answer stays on screen.
     */
    public void resetUI() {

        if (btPlayRecord != null) btPlayRecord.setVisibility(View.GONE);
        setStateForPlayer(0, 0);
        setStateForPlayer(0, 1);
        if (result == null) {
            answers.setVisibility(View.GONE);
            if (loader != null) loader.setVisibility(View.GONE);
        }
    }

    /**
     * This is the expected text from the expression, and publishAnswer uses its length for the
     * green span.
     */
    public String getTxt() {
        return txt;
    }

    public int getSentenceId() {
        return sentenceId;
    }

    /**
     * One colour is applied to the score, the message, the bar and the correction base text.
     */
    private void setColors(int color) {
        percent.setTextColor(color);
        sentence.setTextColor(color);
        trait.setBackgroundColor(color);
        correction.setTextColor(color);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}

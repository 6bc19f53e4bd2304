/*
 * Runs a pronunciation workshop screen. It loads topics from the server into a spinner and lists
 * the chosen topic's sentences, then lets the user record and replay their voice and grades spoken
 * words against the selected sentence. onCreateView wires the views, hides the loader, starts the
 * "prononciation2" request, creates a speech recognizer, asks for audio permission and then sets
 * margins from screen percentages. Choosing a topic fills the sentence list from the stored topics
 * array. Tapping a sentence sets toMatch and moves the buttons to the record-only state, and
 * stopping a recording enables replay and check. Check uploads the recorded file and shows the
 * returned transcription, while recognizer results are compared word by word with toMatch and
 * drawn as styled words in the result layout.
 */
package com.braririx.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.TranslateText;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.API.User;
import com.braririx.data.DataError;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.ResultData;
import com.braririx.debug.Log;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.support.IViewHolder;
import com.braririx.ui.support.SimpleListAdapter;
import com.braririx.ui.views.FontButton;
import com.braririx.ui.views.FontTextView;
import com.braririx.ui.views.PredicateLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own RecognitionListener: initRecognizer registers this instance, so every
 * recognizer callback below lands here.
 */
public class PronunciationFragment  extends BaseFragment<DataObject> implements RecognitionListener {

    private int max_width =300;

    /**
     * Request code shared by requestPermission and the switch in onRequestPermissionsResult; both
     * must use the same value for the grant toast to appear.
     */
    public static final int RequestPermissionCode = 1789;
    /**
     * True between a successful MediaRecorder.start() and the matching stop(); it is toggled with
     * ^= in startOrStopRecording.
     */
    private boolean recording = false;
    /**
     * Topics array from the server, kept so a spinner position can be mapped back to its topic's
     * "expressions".
     */
    private JSONArray tab;
    private List<JSONObject> listExpressions;
    /**
     * Tag of the last sentence row that enable accepted. It starts at 0, which no row tag can
     * equal because tags are idx * 1000 + 100.
     */
    private int prevSel = 0;
    /**
     * Sentence text, prefix removed, that spoken words are graded against; null until a sentence
     * row is tapped.
     */
    private String toMatch;


    /**
     * Path of the current recording, regenerated on every start of a recording and reused by
     * playback and upload.
     */
    String AudioSavePathInDevice = null;

    /**
     * Pool of 16 letters from which CreateRandomAudioFileName draws each character.
     */
    String RandomAudioFileName = "ABCDEFGHIJKLMNOP";

    MediaRecorder mediaRecorder ;

    /**
     * Flow layout that receives one styled word view per word of toMatch.
     */
    PredicateLayout result;


    //PlayRaw
    MediaPlayer mediaPlayer ;
    /**
     * True while mediaPlayer is playing; it is toggled with ^= on start, on manual stop and on
     * completion.
     */
    private boolean playing = false;


    /**
     * Created in onCreateView, which has to run before CreateRandomAudioFileName is called.
     */
    Random random ;

    // layout
    private FontButton check ;
    private FontTextView yousaid;
    private FontButton record;
    private FontButton play;
    private FontTextView mTextView;
    private SpeechRecognizer speechRecognizer;
    private Intent recognizer_intent;

    private Spinner spinner;
    private SimpleListAdapter spinnerAdapter;
    private FontTextView recognize;
    private FontTextView step1;
    private LinearLayout list;
    private RelativeLayout loader;

    private SimpleListAdapter listAdapter;


    public PronunciationFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pronunciation, container, false);

        //random
        random = new Random();
        recording=false;

        // bindUI puts the buttons into state 0, so nothing can be recorded until a sentence is
        // picked.
        bindUI(view);

        // The loader is looked up before fetchPronunciation runs; loaderVisibility does nothing
        // while loader is still null.
        setupLoader(view);

        fetchPronunciation();

        initRecognizer();

        // check if a recognition service is available on the device
        if (checkRecognitionAvailable()) {
            // checkLanguage is empty, so only the permission request has an effect in this branch.
            checkLanguage();

            // Audio permission is only asked for when a recognition service exists on the device.
            askPermissions();
        }

        // Runs last, on views already bound, and changes their layout params before the first
        // layout pass.
        fixConstraintsForScrollView(view);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void updateTranslations(TextService ts) {
        Support.setText(getActivity(), R.id.text_title, "interface.Atelier_Prononciation", R.string.KEY_PRONUNCIATION_WORKSHOP);
        Support.setText(getActivity(), R.id.text_description, "interface.prononciation_description", R.string.KEY_PRONUNCIATION_DESCRIPTION);
    }



    /***************************************/
    /*****          Views                 *******/
    /***************************************/


    private void bindUI(View v) {
        round(v.findViewById(R.id.num1), R.color.pronunciation_num1);
        round(v.findViewById(R.id.num2), R.color.pronunciation_num2);
        round(v.findViewById(R.id.num3), R.color.pronunciation_num3);

        step1 = v.findViewById(R.id.step1);
        list = v.findViewById(R.id.list);

        spinner = v.findViewById(R.id.spinner);
        // The holder passed here is only a template; SimpleListAdapter calls createForView on it
        // for each row.
        spinnerAdapter = new SimpleListAdapter<JSONObject>(getActivity(), R.layout.list_item_spinner, new SpinnerItemHolder());
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                // Spinner positions line up with tab because updateUI fills the adapter from the
                // same array in the same order. On a JSONException the sentence list keeps its
                // previous content.
                try {
                    JSONObject item = tab.getJSONObject(position);
                    listExpressions = jsonArrayToList(item.getJSONArray("expressions"));
                    fillList(listExpressions);
                } catch (JSONException err) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        result = v.findViewById(R.id.result);
        yousaid = v.findViewById(R.id.yousaid);

        //record button
        record = v.findViewById(R.id.btRecord);
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Recording needs both storage and audio permission. If either is missing, this
                // tap only requests them and the user has to tap again once they are granted.
                if (checkPermission()) {

                    startOrStopRecording();

                } else {
                    requestPermission();
                }
            }
        });

        //play button
        play = v.findViewById(R.id.btReplay);
        if (play != null) {
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playOrStopRecord();
                }
            });
        }

        //check button
        check = v.findViewById(R.id.btCheck);

        if (check != null) {
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The previous transcription is hidden until the upload result arrives and
                    // updateTranslate shows the new one.
                    if (yousaid != null)
                        yousaid.setVisibility(View.GONE);

                    uploadSound();

                }
            });
        }

        //initialy disable the check,play and record buttons and activate only when list item is selected
        setStateButtons(0);
    }

    /**
     * State 0 disables all three buttons, state 1 enables only record, and state 2 enables record,
     * play and check. Any other value changes nothing, and so does a missing button.
     */
    private void setStateButtons(int state) {
        if (check == null || play == null || record == null) {
            return;
        }
        switch (state) {
            case 0: //initial state
                check.setEnabled(false);
                play.setEnabled(false);
                record.setEnabled(false);
                break;
            case 1:
                check.setEnabled(false);
                play.setEnabled(false);
                record.setEnabled(true);
                // A recording still running when a new sentence is picked is stopped here. The
                // stop branch of startOrStopRecording calls setStateButtons(2), so in that case
                // the buttons end up all enabled rather than in state 1.
                if(recording){
                    startOrStopRecording();
                }
                break;
            case 2:
                check.setEnabled(true);
                play.setEnabled(true);
                record.setEnabled(true);
                break;

        }



    }

    /**
     * Rebuilds the whole list, and the running index becomes each row's tag through addSentence.
     */
    private void fillList(List<JSONObject> list_expression) {
        if (list != null) {
            list.removeAllViews();
            int i = 0;
            for (JSONObject item : list_expression) {
                addSentence(item, i++);
            }
        }
    }

    private void addSentence(JSONObject item,final  int idx) {
        if (item != null) {
            LayoutInflater vi = (LayoutInflater)
                    getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout v = (LinearLayout) vi.inflate(R.layout.list_item_pronunciation, null);
            if (v != null) {
                // The tag encodes the row index: row 0 gets 100 and row 2 gets 2100, so tags are
                // unique and never 0.
                v.setTag(idx * 1000 + 100);
                JSONObject sentence = item.optJSONObject("sentence");

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // enable ignores a second tap on the same row, so an existing recording is
                        // not reset by re-selecting it.
                        enable(idx * 1000 + 100);
                        // sentence the spoken words are compared against
                        toMatch = getSentenceWithoutPrefixe(item);
                        // show the words of the sentence, not yet graded

                        correction("");
                    }
                });

                FontTextView txt = v.findViewById(R.id.sentence);
                // Sentence text gets side margins of 4.22 percent of the screen width (t == 0
                // selects width).
                setRightLinear(4.22, txt, 0);
                setLeftLinear(4.22, txt, 0);
                if (sentence != null) {
                    spannable(txt, sentence);
                }
                list.addView(v);
            }
        }
    }


    // Handle set ui button
    private void enable(int idx) {
        // Re-tapping the selected row returns early; any other row switches the buttons to the
        // record-only state.
        if(prevSel == idx) return;
        prevSel = idx;
        setStateButtons(1);
    }
    /**
     * Highlights or clears the row whose tag is idx and records that tag as the current selection.
     */
    private void setSelected(int idx, boolean value) {
        if (list == null) return;

        LinearLayout v = list.findViewWithTag(idx);
        if (v == null) return;

        v.setBackgroundColor(Utils.c(getActivity(), (value ? R.color.mvd_red : R.color.transparent)));
        prevSel = idx;
    }



    /**
     * Removes every occurrence of the item's "prefixe" from the sentence's "texte". For example,
     * texte "A: Hello there" with prefixe "A: " gives "Hello there".
     */
    private String getSentenceWithoutPrefixe(JSONObject item) {
        JSONObject sentence = item.optJSONObject("sentence");
        if (item != null && sentence != null) {
            String txt = sentence.optString("texte", "");
            return txt.replace(item.optString("prefixe", ""), "");
        }
        return "";
    }

    /**
     * Colours each range from the sentence's "highlight" list, where a range runs from "start" for
     * "length" characters. start 4 with length 3 colours characters 4 to 6.
     */
    private void spannable(TextView txt, JSONObject sentence) {
        String text = sentence.optString("texte", "");
        JSONArray highlight = sentence.optJSONArray("highlight");
        // Without highlight data, or with empty text, the text is set as plain text.
        if (highlight == null || text.equalsIgnoreCase("")) {
            txt.setText(text);
            return;
        }

        SpannableString spanString = new SpannableString(text);
        for (int i = 0; i < highlight.length(); i++) {
            JSONObject item = highlight.optJSONObject(i);
            if (item != null) {
                int start = item.optInt("start", 0);
                int length = item.optInt("length", 0);
                spanString.setSpan(new ForegroundColorSpan(Utils.c(getContext(), R.color.mvd_red)), start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        txt.setText(spanString);
    }

    /***************************************/
    /*****          Sound Record       *******/
    /***************************************/
    public void MediaRecorderReady() {

        // A new recorder is built each time. Source, format, encoder and output file are set in
        // the order MediaRecorder needs before prepare().
        mediaRecorder = new MediaRecorder();

        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        mediaRecorder.setOutputFile(AudioSavePathInDevice);


    }

    /**
     * The argument is the number of characters. Each one is drawn independently from the pool, so
     * repeats are possible; 5 draws can give, say, "CAPKB".
     */
    public String CreateRandomAudioFileName(int string) {
        StringBuilder stringBuilder = new StringBuilder(string);

        int i = 0;
        while (i < string) {
            stringBuilder.append(RandomAudioFileName.
                    charAt(random.nextInt(RandomAudioFileName.length())));
            i++;
        }
        return stringBuilder.toString();
    }



    private void startOrStopRecording() {
        if (!recording) {

            // Each new recording gets a fresh name such as "<external
            // storage>/CAPKBAudioRecording.raw", so earlier files are not overwritten.
            AudioSavePathInDevice =
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                            CreateRandomAudioFileName(5) + "AudioRecording.raw";

            MediaRecorderReady();

            try {
                // prepare() has to succeed before start(); a failure is logged and recording does
                // not start.
                mediaRecorder.prepare();
                mediaRecorder.start();
            }catch (IllegalStateException e) {
                e.printStackTrace();
                mediaRecorder.release();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                mediaRecorder.release();
                return;
            }
            // The label and flag change only after start() succeeds, which keeps the next tap on
            // the stop branch consistent.
            record.setText("Stop recording");

            recording ^= true;

            Toast.makeText(getActivity(), "Recording started",
                    Toast.LENGTH_LONG).show();
        }
        else {

            // Stopping finalizes the file at AudioSavePathInDevice; state 2 then enables replay
            // and upload of that file.
            mediaRecorder.stop();
            recording ^= true;
            record.setText("Record");
            setStateButtons(2);
        }
    }

    private void playOrStopRecord() {
        if (!playing){
            // A new player is created for each playback and released on stop or on completion.
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(AudioSavePathInDevice);
                mediaPlayer.prepare();
                // When playback ends on its own, soundFinished releases the player, flips playing
                // back and resets the label.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        soundFinished();
                    }
                });
                play.setText("Stop");
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                return;
            }
            mediaPlayer.start();
            playing ^= true;
            // 1 is the value of Toast.LENGTH_LONG.
            Toast.makeText(getActivity(), "Recording Playing", 1).show();

        }
        else{
            if(mediaPlayer != null){
                mediaPlayer.stop();
                mediaPlayer.release();
                playing ^= true;
                // Rebuilds the recorder with the current path after playback stops; no recording
                // starts until startOrStopRecording is called.
                MediaRecorderReady();
            }

        }


    }

    private void soundFinished(){
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            playing ^= true;
            MediaRecorderReady();
            play.setText("Play");
        }

    }


    /**
     * Storage comes first and audio second; onRequestPermissionsResult reads grantResults[0] and
     * [1] in that order.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(), new
                String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, RequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case RequestPermissionCode:
                // An interrupted permission request delivers empty arrays, and then no toast is
                // shown.
                if (grantResults.length > 0) {
                    boolean StoragePermission = grantResults[0] ==
                            PackageManager.PERMISSION_GRANTED;
                    boolean RecordPermission = grantResults[1] ==
                            PackageManager.PERMISSION_GRANTED;
                    if (StoragePermission && RecordPermission) {
                        Toast.makeText(getActivity(), "Permission Granted",
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(getActivity(),"Permission Denied",
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * True only when both storage and audio permissions are granted.
     */
    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                Manifest.permission.RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED
                && result1 == PackageManager.PERMISSION_GRANTED;
    }

    /***************************************/
    /*****          private part       *******/
    /***************************************/

    private void round(View v, int color) {
        if (v == null) return;
        // The view's background has to be a GradientDrawable or the cast throws. A radius of 1000
        // turns small square views into circles.
        GradientDrawable d = (GradientDrawable) v.getBackground();

        d.setColor(Utils.c(getActivity(), color));
        d.setCornerRadius(1000);
    }

    /**
     * Collects entries until the first one that is not a JSONObject, then returns what it has
     * gathered so far.
     */
    private List<JSONObject> jsonArrayToList(JSONArray tab) {
        List<JSONObject> list = new ArrayList<>();

        try {
            for (int i = 0; i < tab.length(); i++) {
                list.add(tab.getJSONObject(i));
            }
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * Reads the upload reply's "data" field. A missing field shows "no text" and an empty one
     * shows "no transcription".
     */
    private void updateTranslate(ResultData data) {
        JSONObject results = data.getResult();
        String translate = results.optString("data", "no text");
        if (translate.equalsIgnoreCase("")) {
            translate = "no transcription";
        }
        if (yousaid != null) {
            yousaid.setText(translate);
            yousaid.setVisibility(View.VISIBLE);
        }
    }

    private void updateUI(ResultData data) {
        try {
            // The expected reply shape is payload.data.topics. Any missing level throws, and the
            // spinner keeps its old items.
            JSONObject results = data.getResult().getJSONObject("payload");
            tab = results.getJSONObject("data").getJSONArray("topics");
            spinnerAdapter.setItems(jsonArrayToList(tab));
            spinnerAdapter.notifyDataSetChanged();
        } catch (JSONException err) {

        }
    }

    /***************************************/
    /*****          Recognition          *******/
    /***************************************/

    private boolean checkRecognitionAvailable() {
        // With no activity attached this reports true, so the caller still asks for permissions
        // and that call returns early.
        if (getActivity() != null && !SpeechRecognizer.isRecognitionAvailable(getActivity())) {
            ((BaseActivity) getActivity()).showSuccessPopUpMain(new TranslateText("interface.recognition_not_available", R.string.notification_popup, true), null);
            return false;
        }
        return true;
    }


    public void updateResults(String value) {
        if (mTextView != null)
            mTextView.setText(value);

    }

    /**
     * Shows every word of the reply in the neutral style (code 0), replacing whatever result
     * showed before.
     */
    private void splitStr(String reponse) {
        String str = reponse;
        String[] arr = str.split(" "); // splits by whitespace
        result.removeAllViews(); //reset the display
        for (String item : arr) {
            add(item, 0, result);
        }

    }

    private void correction(String str) {
        if (toMatch == null) return;

        String[] arr1 = toMatch.split(" ");
        String[] arr2 = str.split(" ");

        if (yousaid != null && str.length() > 0) {
            yousaid.setText(str);
            yousaid.setVisibility(View.VISIBLE);
        }
        // Clears the previous grading so only the words of the current comparison are shown.
        result.removeAllViews();
        for (int i = 0; i < arr1.length; i++) {
            boolean isCorrect = (i < arr2.length) && (arr1[i].equalsIgnoreCase(arr2[i]) || (arr2[i].indexOf(arr1[i]) >= 0));
            // Style code 0 means not graded, 1 means correct and 2 means wrong; missing spoken
            // words at the end count as wrong.
            add(arr1[i], str.length() == 0 ? 0 : (isCorrect ? 1 : 2), result);
        }
    }

    private void add(String txt, int correct, PredicateLayout p) {
        try {
            // The style is chosen through a themed context because a FontTextView built in code
            // takes its look from that theme.
            FontTextView r = new FontTextView(new ContextThemeWrapper(getActivity(), correct == 0 ? R.style.pronunciation_str : correct == 1 ? R.style.pronunciation_correct : R.style.pronunciation_not_correct), null, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Words are spaced by a fixed 10-pixel left margin, independent of screen density.
            params.setMargins(10, 0, 0, 0);
            r.setLayoutParams(params);
            r.setText(txt);
            p.addView(r);

        } catch (Exception err) {

        }
    }

    private void setupLoader(View v) {
        loader = v.findViewById(R.id.loader);
        if (loader != null) {
            loader.setVisibility(View.GONE);
        }
    }

    private void loaderVisibility(final int value) {
        try {
            if (loader != null) {
                // Visibility changes are posted to the UI thread because the API callbacks may
                // call this from elsewhere. Exceptions, including a detached activity, are only
                // logged.
                getActivity().runOnUiThread(() -> {
                    ProgressBar pb = loader.findViewById(R.id.view_spinner);

                    if (pb != null) {
                        pb.setVisibility(value);
                    }

                    loader.setVisibility(value);
                });
            }
        } catch (Exception err) {
            Log.e("DEBUG", "Error : " + err.getMessage());
        }
    }



    /**
     * Empty text is ignored, so an empty recognizer result does not clear what is already shown.
     */
    private void setPartialResult(String txt) {
        if (!Utils.isEmpty(txt) && yousaid != null) {
            yousaid.setText("You :" + txt);
        }
    }

    /**
     * Appends the distance, so "hello there" with distance 2 shows "You :hello there - distance
     * :2".
     */
    private void setPartialResult(String txt, int dist) {
        txt = txt + " - distance :" + dist;
        setPartialResult(txt);
    }


    /**
     *
     * RECOGNIZER SPEECH TO TEXT
     *
     */

    private void askPermissions() {
        if (getActivity() == null) return;

        // When the system asks for a rationale, only a toast is shown and no request is made in
        // this call.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            Toast.makeText(getActivity(), "Record audio is required", Toast.LENGTH_LONG).show();
        } else {
            // Runtime permission requests exist from API 23 on. This request uses code 1, which
            // the switch in onRequestPermissionsResult does not match, so no toast follows it.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !checkIfAlreadyhavePermission()) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{
                        Manifest.permission.RECORD_AUDIO
                }, 1);

            }
        }
    }


    /**
     * Reports only whether WRITE_EXTERNAL_STORAGE is granted.
     */
    private boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {

            return true;


        } else {

            return false;

        }
    }

    private void initRecognizer() {

        if (getActivity() == null) return;

        // Recognizer and intent are built once and reused; startRecognition and stopRecognition
        // depend on this having run with an attached activity.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
        speechRecognizer.setRecognitionListener(this);
        recognizer_intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizer_intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizer_intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                getActivity().getPackageName());
        // Recognition is fixed to US English with free-form input, and confidence scores are
        // requested alongside the text.
        recognizer_intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
        recognizer_intent.putExtra(RecognizerIntent.EXTRA_CONFIDENCE_SCORES,true);
        recognizer_intent.putExtra("android.speech.extra.GET_AUDIO", true);

    }

    private void startRecognition() {

        // The target sentence becomes the prompt, so toMatch should be set before listening
        // starts.
        recognizer_intent.putExtra(RecognizerIntent.EXTRA_PROMPT, toMatch);
        speechRecognizer.startListening(recognizer_intent);


    }
    private void stopRecognition() {
        speechRecognizer.stopListening();
        // Record stays disabled until setStateButtons enables it again.
        record.setEnabled(false);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        Log.e("Recognition", "onReadyForSpeech");
    }

    @Override
    public void onBeginningOfSpeech() {
        Log.e("Recognition", "onBeginningOfSpeech");

    }

    @Override
    public void onRmsChanged(float rmsdB) {
        Log.e("Recognition", "onRmsChanged");

    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        Log.e("Recognition", "onBufferReceived");

    }

    @Override
    public void onEndOfSpeech() {
        Log.e("Recognition", "onEndOfSpeech");

    }

    @Override
    public void onError(int error) {
        String message;
        // Maps recognizer error codes to short labels for the log; unknown codes log an empty
        // label.
        switch (error)
        {
            case SpeechRecognizer.ERROR_AUDIO:
                message = "audio";
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                message = "client";
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                message = "insufficient permissions";
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                message = "network";
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                message = "network timeout";
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                message = "no match found";
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                message = "recognizer busy";
                break;
            case SpeechRecognizer.ERROR_SERVER:
                message = "server";
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                message = "speech timeout";
                break;
            default:
                message = "";
                break;
        }
        Log.e("Recognition", "error " + message);

    }

    @Override
    public void onResults(Bundle results) {
        results.getString("android.speech.extra.GET_AUDIO");
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        // The first entry is the recognizer's best candidate. It is scored with phraseDistance and
        // then graded word by word.
        if (matches.isEmpty()) {
            setPartialResult("ERROR: No results");
        } else {
            String str = matches.iterator().next();
            int dist = com.braririx.Utils.phraseDistance(toMatch, str);
            setPartialResult(str, dist);
            correction(str);
        }

    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        Log.e("Recognition", "onPartialResults");
        // Partial hypotheses are read from this extra and shown joined with " · ".
        String[] arr = partialResults.getStringArray("com.google.android.voicesearch.UNSUPPORTED_PARTIAL_RESULTS");
        if (arr != null) {
            String txt = TextUtils.join(" · ", arr);
            setPartialResult(txt);
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        Log.e("Recognition", "onEvent");

    }

    private void checkLanguage() {
    }

    /**
     *  Utils
     */
    private String getExtension(String url) {
        // Returns "raw" whatever the argument is, matching the ".raw" suffix used for recording
        // paths.
        return String.format("raw");
    }



    /***************************************/
    /*****         LISTS                  *******/
    /***************************************/

    private class SpinnerItemHolder implements IViewHolder<JSONObject> {
        TextView text;

        @Override
        public IViewHolder<JSONObject> createForView(View view) {
            SpinnerItemHolder rv = new SpinnerItemHolder();
            rv.text = view.findViewById(R.id.item_name);
            return rv;
        }

        @Override
        public void update(JSONObject item, int pos) {
            // A topic is shown by its "title", or as blank when the field is missing.
            if (item != null)
                text.setText(item.optString("title", ""));
        }
    }



    private void uploadSound() {

        try {
            String ext = getExtension(AudioSavePathInDevice);
            if (ext == null) return;

            HashMap<String, Object> param = new HashMap<>();
            // The request carries the file path and a name built from the user's subscriber id,
            // for example "sound42.raw" for id 42.
            param.put("attachment", AudioSavePathInDevice);
            param.put("filename", String.format("sound%d.%s", User.getInstance().getAbonneId(), ext));

            loaderVisibility(View.VISIBLE);

            // getReq() sends the request; the reply comes back through the callback below.
            new SevenAPI((Application) getActivity().getApplication(),
                    "uploadSound",
                    param,
                    null,
                    new CallbackInterface() {

                        @Override
                        public void onSuccess(final DataObject data) {

                            // A reply after the fragment has detached is dropped.
                            if (getActivity() == null) return;

                            getActivity().runOnUiThread(() -> {
                                loaderVisibility(View.GONE);
                                updateTranslate((ResultData) data);
                            });

                        }

                        /**
                         * Method when get failure callback
                         * @param error error data from API
                         */
                        @Override
                        public void onFailure(DataError error) {
                            // loaderVisibility posts to the UI thread itself, so it can be called
                            // here directly.
                            loaderVisibility(View.GONE);
                            Utils.defaultErrorHandler(getActivity(), error);
                        }
                    }).getReq();
        } catch (Exception Err) {

        }
    }

    /**
     * Requests the topic list with no parameters and shows the loader until the reply arrives.
     * Errors thrown while setting up the request are swallowed, and then no loader is shown.
     */
    private void fetchPronunciation() {

        try {


            final HashMap<String, Object> params = new HashMap<>();

            // show spinner
            loaderVisibility(View.VISIBLE);


            new SevenAPI((Application) getActivity().getApplication(),
                    "prononciation2",
                    params,
                    null,
                    new CallbackInterface() {

                        /**
                         * Function executed on success
                         * @param input is result data after get data from API
                         */
                        @Override
                        public void onSuccess(final DataObject input) {

                            if (getActivity() == null) return;

                            getActivity().runOnUiThread(() -> {
                                loaderVisibility(View.GONE);
                                updateUI((ResultData) input);
                            });

                        }

                        /**
                         * Method when get failure callback
                         * @param error error data from API
                         */
                        @Override
                        public void onFailure(DataError error) {
                            loaderVisibility(View.GONE);
                            com.braririx.Utils.defaultErrorHandler(getActivity(), error);
                        }
                    }).getReq();

        } catch (Exception Err) {

        }
    }



    /***************************************/
    /*****         @constraints        *******/
    /***************************************/


    private void fixConstraintsForScrollView(View v) {
        // Views whose margins are recomputed from screen percentages; each id is handled by
        // fixCstr.
        int contsttab[] = {
                R.id.text_title,
                R.id.text_description,
                R.id.num1,
                R.id.num2,
                R.id.num3,
                R.id.step1,
                R.id.list,
                R.id.ctBt,

        };
        for (int i = 0; i < contsttab.length; i++) {
            fixCstr(contsttab[i], v);
        }
    }

    private void fixCstr(int id, View v) {
        switch (id) {
            case R.id.text_title:
            case R.id.text_description:
                applyMarge(v.findViewById(id));
                break;
            case R.id.num1:
            case R.id.num2:
            case R.id.num3:
                View num = v.findViewById(id);
                applyMarge(num);
                // Number badges become squares 8 percent of the screen width across, and round
                // then makes them circles.
                setWidthHeight(8, num, 0);
                // t == 1 makes the top margin 3 percent of the screen height rather than the
                // width.
                setTop(3, num, 1);
                break;

            case R.id.step1:
            case R.id.step2:
            case R.id.step3:
                View step = v.findViewById(id);
                setRight(4.22, step, 0);
                setTop(3, step, 1);
                break;
            case R.id.list:
                setBottom(3, v.findViewById(id), 1);
                // falls through: the list also gets the top and bottom margins below
            case R.id.ctBt:
                View l = v.findViewById(id);
                setTop(3, l, 1);
                setBottom(3, l, 1);
                break;
        }
    }

    private void applyMarge(View v) {
        if (v != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            // Applies the same 4.22 percent of the screen width to both the left and right
            // margins.
            int margin = Utils.percentWidthToPixels(getActivity(), 4.22);
            params.rightMargin = params.leftMargin = margin;
        }
    }


    /**
     * t == 0 takes the margin as a percentage of screen width; any other value takes it as a
     * percentage of screen height. The view must sit in a RelativeLayout for the cast to work.
     */
    private void setTop(double margin, View v, int t) {
        if (v != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            params.topMargin = t == 0 ? Utils.percentWidthToPixels(getActivity(), margin) : Utils.percentHeightToPixels(getActivity(), margin);
        }
    }

    private void setBottom(double margin, View v, int t) {
        if (v != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            params.bottomMargin = t == 0 ? Utils.percentWidthToPixels(getActivity(), margin) : Utils.percentHeightToPixels(getActivity(), margin);
        }
    }

    /**
     * Same as the RelativeLayout setters but for children of a LinearLayout, such as the sentence
     * text in each row.
     */
    private void setLeftLinear(double margin, View v, int t) {
        if (v != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
            params.leftMargin = t == 0 ? Utils.percentWidthToPixels(getActivity(), margin) : Utils.percentHeightToPixels(getActivity(), margin);
        }
    }
    private void setRightLinear(double margin, View v, int t) {
        if (v != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
            params.rightMargin = t == 0 ? Utils.percentWidthToPixels(getActivity(), margin) : Utils.percentHeightToPixels(getActivity(), margin);
        }
    }

    private void setLeft(double margin, View v, int t) {
        if (v != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            params.leftMargin = t == 0 ? Utils.percentWidthToPixels(getActivity(), margin) : Utils.percentHeightToPixels(getActivity(), margin);
        }
    }
    private void setRight(double margin, View v, int t) {
        if (v != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            params.rightMargin = t == 0 ? Utils.percentWidthToPixels(getActivity(), margin) : Utils.percentHeightToPixels(getActivity(), margin);
        }
    }

    private void setPaddingBt(View v) {
        if (v != null) {
            // Fixed pixel padding: 10 left, 20 top, 20 right, 10 bottom.
            v.setPadding(10, 20, 20, 10);
        }
    }
    private void setWidth(double width, View v) {
        if (v != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            params.width = Utils.percentWidthToPixels(getActivity(), width);
        }
    }
    /**
     * A single size is used for both width and height, so the view becomes square. wOrH == 0
     * measures it against screen width, anything else against screen height.
     */
    private void setWidthHeight(double wh, View v, int wOrH) {
        if (v != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            int surface = wOrH == 0 ? Utils.percentWidthToPixels(getActivity(), wh) : Utils.percentHeightToPixels(getActivity(), wh);
            params.width = params.height = surface;
        }
    }


}

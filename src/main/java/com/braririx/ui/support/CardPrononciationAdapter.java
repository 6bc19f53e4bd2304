/*
 * Runs a pronunciation-practice pager, with one CardPrononciationFragment per
 * PrononciationExpression. With three or more expressions the pager reports Integer.MAX_VALUE
 * pages and folds each position back modulo the real count, so swiping loops. One MediaPlayer,
 * shared by all pages, plays either a given sound file or the user's recording. A VoiceRecorder's
 * end callback checks record.pcm, uploads it through SevenAPI under the current page's sentence
 * id, and converts it to record.wav for replay. Each public action stores a 1-based page number in
 * current, and getCurrent uses it to pick, from the fragments registered in instantiateItem, the
 * page that receives state changes and results.
 */
package com.braririx.ui.support;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TranslateText;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.API.User;
import com.braririx.data.DataError;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.PrononciationExpression;
import com.braririx.data.model.PrononciationResult;
import com.braririx.debug.Log;
import com.braririx.ui.CardPrononciationFragment;
import com.braririx.ui.MainActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

public class CardPrononciationAdapter  extends FragmentPagerAdapter {
	  private Glist<PrononciationExpression> list;
	  private String img;

	  MediaRecorder mediaRecorder ;
	  /**
	   * -1 means no paused position; otherwise it is the millisecond offset where playback was
	   * paused, so playSoundInternal resumes instead of reloading.
	   */
	  private int lengthMedia = -1;
	  private MediaPlayer mediaPlayer;
	/**
	 * Output file for the MediaRecorder configured in MediaRecorderReady; the VoiceRecorder flow
	 * works with record.pcm instead.
	 */
	private String AudioSavePathInDevice ;
	  /**
	   * True from a successful recorder.start until onVoiceEnd or setReset; while set, both play
	   * methods refuse to start.
	   */
	  private boolean recording=false;

	  /**
	   * Blocks a second upload, and any new recording, while a request is in flight; both API
	   * callbacks clear it on the UI thread.
	   */
	  private boolean uploading=false;
	/**
	 * Request code sent with the permission request so the activity's result handler can tell this
	 * request apart.
	 */
	public static final int RequestPermissionCode = 1790;
	/**
	 * Fragments keyed by 0-based list index (real position), not by pager position.
	 */
	SparseArray<CardPrononciationFragment> pages;
	private int realCount;
	/**
	 * Source the MediaPlayer last used: 0 for a sound file, 1 for the recording; switching source
	 * goes through setReset so the paused offset is dropped.
	 */
	private int player;
	private FragmentActivity activity;
	/**
	 * 1-based page number from the last public call; getCurrent looks up current - 1.
	 */
	private int current;


	protected CardPrononciationAdapter(FragmentManager fm, Glist<PrononciationExpression> aList, String aimg, FragmentActivity act) {
	    super(fm);
	    list = aList;
	    // Counted once here, so realPosition keeps dividing by this value.
	    this.realCount = list == null || list.getList() == null ? 0 : list.getList().size();

		Log.e("CardPrononciationAdapter", "img :" + aimg);
	    img = aimg;
	    lengthMedia = -1;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		AudioSavePathInDevice = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioRecording.raw" ;
		pages = new SparseArray<>();
		activity=act;
	  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
	   // super returns the existing fragment or a new one; storing it under its real index lets
	   // getCurrent reach it directly. With 5 items, pager position 12 is stored under key 2.
	   Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
	   // save the appropriate reference depending on position
	   pages.put(realPosition(position), (CardPrononciationFragment) createdFragment);
	   return createdFragment;
   }

   private int realPosition(int position) {
	   // Maps a pager position to a list index, e.g. 4 items and position 9 give index 1.
	   return position % realCount ;
   }

  // ui pager simply show the items
  @Override
  public int getCount() {
	  if(list == null || list.getList() == null)return 0;
	   // Fewer than 3 items: a plain pager of that size; otherwise the count is effectively
	   // endless and realPosition wraps it.
	   if(list.getList().size() < 3)return list.getList().size();
		  else return  Integer.MAX_VALUE;
  }

  @Override
  public Fragment getItem(int position) {
  	int real = realPosition(position);
    PrononciationExpression ele = list.getList().get(real);
    // real + 1 is the 1-based number the fragment receives, matching getCurrent's current - 1
    // lookup.
    return CardPrononciationFragment.newInstance(ele, img, real + 1, realCount, this);
  }

    /**
     * Ignored while recording. If the recording was the last source, setReset stops it and forgets
     * its offset so this file loads fresh; repeated calls on the same source toggle pause and
     * resume in playSoundInternal.
     */
    public void playSound(int atCurrent, String fileName) {
		this.current = atCurrent;
		if(recording) {
			Log.e("playSound", "nope nope on enregistre");
			return;
		}
	    if(player != 0)setReset();
		player = 0;
		playSoundInternal(fileName);
	}

  /**
   * Same toggle as playSound, but for record.wav in the storage root, the file toWavFile produces.
   */
  public void playRecorded(int atCurrent) {
		this.current = atCurrent;
	  if(recording) {
		  Log.e("playRecorded", "nope nope on enregistre");
		  return;
	  }
	  if(player != 1)setReset();
	  player  = 1;
	  playSoundInternal(filepath + "/record.wav");
  }

  /**
   * Stops playback, forgets the paused offset and, if recording, clears the flag, sets the page to
   * idle and force-stops the recorder.
   */
  public void setReset(){
	  if(mediaPlayer != null && mediaPlayer.isPlaying()){
		  mediaPlayer.stop();
		  setStateForPlayer(0);
	  }

	  lengthMedia = -1;

	  if(recording) {
		  recording = false;
		  setStateForRecorder(0);
		  recorder.forceStop();
	  }
  }

  public void setResetUI(){
	  setReset();
	  resetUI();
  }

    /**
     * Three-way toggle. If playing, it pauses and saves the offset. If an offset is saved, it
     * seeks and resumes, ignoring path. Otherwise it reloads path and starts asynchronously in the
     * prepared listener. Completion resets the offset to -1, so the next call loads again.
     */
    private void playSoundInternal(String path) {
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				lengthMedia = mediaPlayer.getCurrentPosition();
				setStateForPlayer(0);
			} else {
				if (lengthMedia >= 0) {
					mediaPlayer.seekTo(lengthMedia);
					mediaPlayer.start();
					setStateForPlayer(1);
				} else {
					mediaPlayer.reset();
					mediaPlayer.setDataSource(path);
					mediaPlayer.prepareAsync();

					mediaPlayer.setOnPreparedListener(mp -> {
						mp.start();
						setStateForPlayer(1);
					});

					mediaPlayer.setOnCompletionListener(mp -> {
						setStateForPlayer(0);
						lengthMedia = -1;
					});
				}
			}
		} catch (IOException e) {
			Log.e("DEBUG", e.getMessage());
		}
	}

	/**
	 * Stops and releases the MediaRecorder, printing any error, then uploads under the current
	 * page's sentence id, converts record.pcm to WAV and returns the page to idle.
	 */
	private void stopAfterException() {
		try {
			mediaRecorder.stop();
			mediaRecorder.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		uploadSound(getCurrent().getSentenceId());
		toWavFile();
		setStateForRecorder(0);
		recording = false;
	}

	/**
	 * Same steps as stopAfterException.
	 */
	private void stopRecording() {
		try {
			mediaRecorder.stop();
			mediaRecorder.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		uploadSound(getCurrent().getSentenceId());
		toWavFile();
		setStateForRecorder(0);
		recording = false;
	}


	/**
	 * Builds a new microphone recorder writing AMR-NB in a 3GP container to AudioSavePathInDevice;
	 * the stop methods above release whatever this created.
	 */
	public void MediaRecorderReady(){
		mediaRecorder=new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediaRecorder.setOutputFile(AudioSavePathInDevice);
	}

 	private void updateTranslate(PrononciationResult dataObject) {
		publishResult(dataObject);
	}

		/**
		 * Shows the page's play-recording control even when the early return skips the upload. The
		 * filename option for subscriber id 42 becomes sound42.raw, and context carries the
		 * current page's text, or an empty string when there is no page.
		 */
		private void uploadSound(int text) {
			try {
				showPlayRecord();
				if(uploading)return;
				uploading = true;
				HashMap options = new HashMap();
				options.put("attachment", Environment.getExternalStorageDirectory().getPath() + "/record.pcm");
				options.put("source", "android");
				options.put("context",  getContext());
				options.put("filename", String.format("sound%d." + "raw",
						User.getInstance().getAbonneId()));
				options.put("sentence_id", text);

				// Both callbacks post to the UI thread before clearing uploading or touching
				// views; the success result is cast to PrononciationResult and goes to whichever
				// page is current when it arrives.
				new SevenAPI((Application) activity.getApplication(), "uploadSound", options, null, new CallbackInterface() {
					@Override
					public void onSuccess(DataObject object) {
						if (activity == null) return;
						activity.runOnUiThread(() -> {
							uploading = false;
							updateTranslate((PrononciationResult) object);
						});
					}

					@Override
					public void onFailure(DataError error) {
						activity.runOnUiThread(() -> {
							uploading = false;
							errorOnUpload();
						});
					}
				}).getReq();
			} catch (Exception e) {
				Log.e("ERROR", e.getMessage());
			}
		}

  /**
   * Returns null when current is below 1 or no fragment was stored for that index; e.g. current 3
   * reads key 2.
   */
  public CardPrononciationFragment getCurrent() {
		int cur = current-1;
		int size = pages.size();
		if(pages == null || cur < 0)return null;
    return pages.get(cur);
  }

	/**
	 * p is 1 while playing and 0 when paused or stopped; the page also receives which source is
	 * active. Each forwarding helper below does nothing when there is no current page.
	 */
	private void setStateForPlayer(int p) {
		if(getCurrent() != null) {
			getCurrent().setStateForPlayer(p, player);
		}
	}

	/**
	 * 1 while recording, 0 once stopped.
	 */
	private void setStateForRecorder(int p) {
		if(getCurrent() != null) {
			getCurrent().setStateForRecorder(p);
		}
	}

	private void showPlayRecord() {
	  if(getCurrent() != null) {
		  getCurrent().showPlayRecord();
	  }
	}

	private void publishResult(PrononciationResult dataObject) {
		if(getCurrent() != null) {
			getCurrent().publishAnswer(dataObject);
		}
	}

	private void errorOnUpload() {
		if(getCurrent() != null) {
			getCurrent().errorOnUpload();
		}
	}

	private void resetUI() {
		if(getCurrent() != null) {
			getCurrent().resetUI();
		}
	}


	private String getContext() {
		if(getCurrent() != null) {
			return getCurrent().getTxt();
		}
		return "";
	}

	/**
	 * External storage root; playRecorded reads record.wav from here, the same place toWavFile
	 * writes it.
	 */
	String filepath = Environment.getExternalStorageDirectory().getPath();
	FileOutputStream os = null;

	/**
	 * Only the end event acts; the start and per-chunk data events are ignored here.
	 */
	private final VoiceRecorder.Callback mVoiceCallback = new VoiceRecorder.Callback() {

		@Override
		public void onVoiceStart() {
		}

		@Override
		public void onVoice(byte[] data, int size) {
		}

		@Override
		public void onVoiceEnd() {

			// Posted to the UI thread because the work touches page views and the shared flags.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setStateForRecorder(0);
					// A record.pcm under 1 KiB counts as no input and shows the microphone popup
					// instead; either way recording is cleared afterwards.
					if(fileAsSize()) {
						// The upload runs asynchronously, so the WAV conversion proceeds
						// immediately after it.
						uploadSound(getCurrent().getSentenceId());
						toWavFile();
					}else {
						String temp = Support.getText(activity, "interface.pronunciation_mic", R.string.KEY_PRONUNCIATION_MIC);
						((MainActivity) activity).showSuccessPopUpMain(new TranslateText(temp, "interface.pronunciation_mic"), null);
					}
					recording = false;
				}
			});
		}

	};

	VoiceRecorder recorder = new VoiceRecorder(mVoiceCallback);


	/**
	 * Toggles recording. Without both permissions it asks for them and returns, so the user must
	 * tap again after granting. Active playback is only logged, while an upload in flight blocks
	 * the call.
	 */
	public void startOrStopRecording(int atCurrent) {
		this.current = atCurrent;

			if(!checkPermission()){
				requestPermission() ;
				return;
			}

		if(mediaPlayer != null && mediaPlayer.isPlaying()){
			Log.e("startOrStopRecording", "nope nope nope");
		}
		if(uploading) {
			return;
		}
		try {
			if(!recording){
				startVoiceRecorder();
			}else{
				// Stopping only signals the recorder; the flag and upload are handled in
				// onVoiceEnd.
				stopVoiceRecorder();
			}

		}catch (Exception  e){
			Log.e("DEBUG", "Error starting");
		}

	}

	private void startVoiceRecorder() {
		try {
			recorder.start();
			// The flag and recording UI change only if start returned without throwing.
			recording = true;
			setStateForRecorder(1);
		}catch (Exception  e){
			Log.e("DEBUG", "Error starting");
		}
	}

	private void stopVoiceRecorder(){
		recorder.stop();

	}


	private void requestPermission() {
		ActivityCompat.requestPermissions(activity, new String[]
				{
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.RECORD_AUDIO}, RequestPermissionCode);

	}

	public boolean checkPermission() {
		int result = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int result1 = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.RECORD_AUDIO);
		return result == PackageManager.PERMISSION_GRANTED &&
				result1 == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Writes a 44-byte header for mono 16-bit PCM at the recorder's sample rate, then the raw
	 * data. ChunkSize is 36 + data length (the header minus the 8 bytes of RIFF id and size), e.g.
	 * 32000 data bytes give 32036. BlockAlign 2 is 1 channel times 16 bits divided by 8.
	 */
	void rawToWave(final File rawFile, final File waveFile) throws IOException {

		byte[] rawData = new byte[(int) rawFile.length()];
		DataInputStream input = null;
		try {
			input = new DataInputStream(new FileInputStream(rawFile));
			input.read(rawData);
		} catch (Exception e) {
			Log.e("DEBUG", "ERROR ici");
		} finally {
			if (input != null) {
				input.close();
			}
		}

		DataOutputStream output = null;
		short RECORDER_BPP = 16;

		int channelCount = 1;
		int sampleRate = recorder.getSampleRate();
		try {
			output = new DataOutputStream(new FileOutputStream(waveFile));
			// WAVE header
			writeString(output, "RIFF"); // ChunkID
			writeInt(output, 36 + rawData.length); // ChunkSize
			writeString(output, "WAVE"); // Format
			writeString(output, "fmt "); // Subchunk1ID
			writeInt(output, 16); // Subchunk1Size
			writeShort(output, (short) 1); // AudioFormat (1 = PCM)
			writeShort(output, (short) channelCount); // NumChannels (1 = Mono)
			writeInt(output, sampleRate); // SampleRate
			writeInt(output, 16000); // ByteRate
			writeShort(output, (short) 2); // BlockAlign
			writeShort(output, RECORDER_BPP); // BitsPerSample
			writeString(output, "data"); // Subchunk2ID
			writeInt(output, rawData.length); // Subchunk2Size
			// The samples are shorts so adjust the array type accordingly.
			short[] rawshorts = new short[rawData.length/2];
			ByteBuffer.wrap(rawData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(rawshorts);
			ByteBuffer bytes = ByteBuffer.allocate(rawshorts.length * 2);
			for (short s : rawshorts) {
				bytes.putShort(s);
			}
			// The data chunk is the raw file copied unchanged, so its bytes must already be 16-bit
			// little-endian samples.
			output.write(fullyReadFileToBytes(rawFile));
		} catch (Exception e) {
			Log.e("DEBUG", "ERROR là");
		} finally {
			if (output != null) {
				output.close();
			}
		}

	}

	/**
	 * A single read may return fewer bytes than asked, so the loop reads the rest into tmpBuff and
	 * copies it at offset size - remain. E.g. for 10000 bytes with a first read of 4096, the next
	 * chunk lands at 4096 and remain drops from 5904.
	 */
	byte[] fullyReadFileToBytes(File f) throws IOException {
		int size = (int) f.length();
		byte bytes[] = new byte[size];
		byte tmpBuff[] = new byte[size];
		FileInputStream fis = new FileInputStream(f);
		try {
			int read = fis.read(bytes, 0, size);
			if (read < size) {
				int remain = size - read;
				while (remain > 0) {
					read = fis.read(tmpBuff, 0, remain);
					System.arraycopy(tmpBuff, 0, bytes, size - remain, read);
					remain -= read;
				}
			}
		}  catch (IOException e){
			throw e;
		} finally {
			fis.close();
		}

		return bytes;
	}


	/**
	 * write(int) keeps only the low 8 bits, so these shifts emit the value little-endian; 16
	 * becomes 0x10 0x00 0x00 0x00.
	 */
	private void writeInt(final DataOutputStream output, final int value) throws IOException {
		output.write(value >> 0);
		output.write(value >> 8);
		output.write(value >> 16);
		output.write(value >> 24);
	}

	/**
	 * Two bytes, low byte first, as WAV expects.
	 */
	private void writeShort(final DataOutputStream output, final short value) throws IOException {
		output.write(value >> 0);
		output.write(value >> 8);
	}

	/**
	 * Each char is written as its low byte, so the ASCII tags like RIFF take exactly one byte per
	 * letter.
	 */
	private void writeString(final DataOutputStream output, final String value) throws IOException {
		for (int i = 0; i < value.length(); i++) {
			output.write(value.charAt(i));
		}
	}


	/**
	 * Converts record.pcm to record.wav in the storage root; an IOException is only printed.
	 */
	private void toWavFile() {
		String filepath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(filepath + "/record.pcm");
		File waveout = new File(filepath + "/record.wav");
		try {
			rawToWave(file, waveout);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private boolean fileAsSize() {
		String filepath = Environment.getExternalStorageDirectory().getPath();
		// Whole kibibytes by integer division: 1023 bytes give 0 (false) and 2048 give 2 (true); a
		// missing file has length 0 and also gives false.
		long length = new File(filepath + "/record.pcm").length() / 1024;
		Integer size = Integer.parseInt(String.valueOf(length));
		if( size> 0)return true;
		return false;
	}


}

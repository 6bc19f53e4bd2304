/*
 * Records mono 16-bit PCM from the microphone at the first supported candidate rate and runs
 * amplitude-based voice detection on a background thread. The thread reads one buffer per loop
 * while holding mLock, writes every buffer to record.pcm on external storage, and reports
 * onVoiceStart for the first loud buffer, onVoice for each buffer during an utterance, and ends
 * after 2 s of quiet or 25 s total. start() tears down any prior session first; stop() and
 * forceStop() share mLock with the read loop so teardown waits for the current read.
 */
package com.braririx.ui.support;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import com.braririx.debug.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VoiceRecorder {
	/**
	 * Tried in order; the first rate with a valid buffer size and an initialized AudioRecord is
	 * used.
	 */
	private static final int[] SAMPLE_RATE_CANDIDATES = new int[] { 16000, 11025, 22050, 44100 };

	private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
	private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * Compared with each sample's magnitude as computed in isHearingVoice.
	 */
	private static final int AMPLITUDE_THRESHOLD = 1500;
	private static final int SPEECH_TIMEOUT_MILLIS = 2000;
	private static final int MAX_SPEECH_LENGTH_MILLIS = 25 * 1000;
	private AudioRecord mAudioRecord;

	private Thread mThread;
	private byte[] mBuffer;
	private final Object mLock = new Object();
	/**
	 * Long.MAX_VALUE means no utterance is in progress.
	 */
	private long mLastVoiceHeardMillis = Long.MAX_VALUE;
	private long mVoiceStartedMillis;
	private final Callback mCallback;

	FileOutputStream		os 					= null;
	private int				sampleRate;

	public abstract static class Callback {
		public void onVoiceStart() {
		}

		public void onVoice(byte[] data, int size) {
		}

		public void onVoiceEnd() {
		}
	}

	public VoiceRecorder(Callback callback) {
		mCallback = callback;
	}

	/**
	 * forceStop is used first so a running session is dropped without firing onVoiceEnd; if no
	 * rate works this throws, while a startRecording failure is only logged.
	 */
	public void start() {
		forceStop();
		
		mAudioRecord = createAudioRecord();
		if (mAudioRecord == null) {
			throw new RuntimeException("Cannot instantiate VoiceRecorder");
		}
		
		try {
			mAudioRecord.startRecording();
		} catch (Exception e) {
			Log.e("DEBUG", "Error starting " + e.getMessage());
		}
		
		mThread = new Thread(new ProcessVoice());
		mThread.start();
	}

	/**
	 * Unlike forceStop this fires onVoiceEnd via dismiss; end() calls it from the read thread
	 * while already holding mLock, which works because Java monitors are reentrant.
	 */
	public void stop() {
		synchronized (mLock) { 
			dismiss();
			
			if (mThread != null) {
				mThread.interrupt();
				mThread = null;
			}
			
			if (mAudioRecord != null) {
				mAudioRecord.stop();
				mAudioRecord.release();
				mAudioRecord = null;
			}
			
			mBuffer = null;
		}
	}
	
	/**
	 * Always fires onVoiceEnd, even if no voice was heard.
	 */
	public void dismiss() {
		if (mLastVoiceHeardMillis != Long.MAX_VALUE) {
			mLastVoiceHeardMillis = Long.MAX_VALUE;
		}
		mCallback.onVoiceEnd();
	}

	public void forceStop() {
		synchronized (mLock) { 
			if (mThread != null) {
				mThread.interrupt();
				mThread = null;
			}
			
			if (mAudioRecord != null) {
				mAudioRecord.stop();
				mAudioRecord.release();
				mAudioRecord = null;
			}
			
			mBuffer = null;
			mLastVoiceHeardMillis = Long.MAX_VALUE;
		}
	}

	public int getSampleRate() {
		return sampleRate;
	}

	/**
	 * mBuffer is sized to the minimum buffer for the chosen rate, so each read returns one such
	 * block; the sampleRate field holds the rate in use after success.
	 */
	private AudioRecord createAudioRecord() {
		for (int sampleRate : SAMPLE_RATE_CANDIDATES) {
			final int sizeInBytes = AudioRecord.getMinBufferSize(sampleRate, CHANNEL, ENCODING);
			if (sizeInBytes == AudioRecord.ERROR_BAD_VALUE) 
				continue;
			else 
				this.sampleRate 	= sampleRate;
			
			final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, CHANNEL, ENCODING, sizeInBytes);
			
			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				mBuffer = new byte[sizeInBytes];
				
				return audioRecord;
			} else {
				audioRecord.release();
			}
		}
		return null;
	}

	private class ProcessVoice implements Runnable {

		@Override
		public void run() {
			String path			= Environment.getExternalStorageDirectory().getPath();
			try {
				os 				= new FileOutputStream(path +"/record.pcm");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			while (true) {
				synchronized (mLock) {
					// stop() interrupts under mLock, so the flag is seen here at the start of the
					// next iteration.
					if (Thread.currentThread().isInterrupted()) 
						break;
					
					final int size = mAudioRecord.read(mBuffer, 0, mBuffer.length);
					final long now = System.currentTimeMillis();
					
					try {
						if (os != null)
							os.write(mBuffer, 0, size);
					} catch (IOException e) 			{ e.printStackTrace(); }
					
					// Example: loud buffer at t=1000 sets the start and fires onVoiceStart; if the
					// last loud buffer is at 5000, a quiet one at 7001 exceeds 2000 ms and ends;
					// continuous loudness ends after t=26000.
					if (isHearingVoice(mBuffer, size)) {
						if (mLastVoiceHeardMillis == Long.MAX_VALUE) {
							mVoiceStartedMillis 	= now;
							
							mCallback.onVoiceStart();
						}
						mCallback.onVoice(mBuffer, size);
						
						mLastVoiceHeardMillis 		= now;
						if (now - mVoiceStartedMillis > MAX_SPEECH_LENGTH_MILLIS) 
							end();
							
					} else if (mLastVoiceHeardMillis != Long.MAX_VALUE) {
						mCallback.onVoice(mBuffer, size);
						if (now - mLastVoiceHeardMillis > SPEECH_TIMEOUT_MILLIS) 
							end();
					}
				}
			}
		}

		/**
		 * Closes the file before stop(), which interrupts this thread so the loop exits at its
		 * next check.
		 */
		private void end() {
			try {
				if (os != null)
					os.close();
			} catch (IOException e) 		{ e.printStackTrace(); }
			
			stop();
			mLastVoiceHeardMillis 			= Long.MAX_VALUE;
		}


		/**
		 * Reads little-endian 16-bit samples as |high byte| * 256 + |low byte|; e.g. high 6, low
		 * 16 gives 1552, above 1500, so voice is detected.
		 */
		private boolean isHearingVoice(byte[] buffer,int   size) {
			for (int i = 0; i < size - 1; i += 2) {
				int s = buffer[i + 1];
				if (s < 0) s *= -1;
				s <<= 8;
				s += Math.abs(buffer[i]);
				
				if (s > AMPLITUDE_THRESHOLD) 
					return true;
			}
			return false;
		}
	}
	
	/**
	 * Same path the read thread writes to.
	 */
	public String getFilePath()						{ return Environment.getExternalStorageDirectory().getPath() + "/record.pcm"; }
}

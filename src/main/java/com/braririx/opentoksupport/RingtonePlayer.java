/*
 * Plays the bundled incoming-call sound through the music stream and vibrates instead while that
 * stream is muted. The constructor loads and prepares the sound synchronously, so startRingtone
 * can call start() at once. startRingtone also routes the activity's volume keys to the music
 * stream. stopRingtoneIfPlaying undoes this and re-prepares the player, so the same instance can
 * ring again. The vibrator is kept in a field only so that the stop call can cancel it.
 */
package com.braririx.opentoksupport;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import com.braririx.R;

import java.io.IOException;

public class RingtonePlayer extends MediaPlayer {

	private Context context;
	private int incomingCallSondResourceId = R.raw.ringing;
	private Vibrator vibrator;
	
	private final boolean RMF = false;

	public enum Ringtones {
		INCOMING
	}
	
	/**
	 * Loops by default.
	 */
	public RingtonePlayer(Context context, Ringtones ringtoneType) throws IllegalArgumentException, IllegalStateException, IOException {
		this(context, ringtoneType, true);
	}
	
	public RingtonePlayer(Context context, Ringtones ringtoneType, boolean isLooping) throws IllegalArgumentException, IllegalStateException, IOException {
		AssetFileDescriptor afd;
		this.context = context;
		setLooping(isLooping);
		setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Every ringtone type maps to a raw resource; Ringtones has only INCOMING.
		int resourceId = -1;
		switch (ringtoneType) {
		case INCOMING:
			resourceId = incomingCallSondResourceId;
			break;
		default:
			break;
		}
		afd = context.getResources().openRawResourceFd(resourceId);
		setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		afd.close();
		// Synchronous prepare; start() is only valid on a prepared player.
		prepare();
	}
	
	public void stopRingtoneIfPlaying(Activity activity) {
		if (isPlaying()) {
			// After stop() the player must be prepared again before a later start() can replay.
			stop();
			try {
				prepare();
			} catch (IOException e) {
				Log.e(getClass().toString(), "RingtonePlayer prepare failed", e);
			}
		}
		if (vibrator != null)
			vibrator.cancel();
		// Integer.MIN_VALUE is AudioManager.USE_DEFAULT_STREAM_TYPE, which hands the volume keys
		// back to default handling.
		activity.setVolumeControlStream(Integer.MIN_VALUE);
	}
	
	public void startRingtone(Activity activity) {
		// Calling this while already ringing does nothing.
		if (isPlaying())
			return;
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		int volumeNow = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		Log.d(getClass().toString(), "RingtonePlayer volumeNow :"+volumeNow);
		if (volumeNow == 0) {
			if (vibrator != null) {
				this.vibrator = vibrator;
				// The pattern starts at once, vibrates 100 ms and pauses 1000 ms; repeat index 0
				// loops it until cancel().
				vibrator.vibrate(new long[]{0, 100, 1000}, 0);
			}
		} else {
			if (vibrator != null) {
				this.vibrator = vibrator;
				vibrator.cancel();
			}
			
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0);
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		Log.d(getClass().toString(), "RingtonePlayer volumeNow :"+volumeNow);
		start();
	}
}

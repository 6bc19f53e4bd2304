/*
 * Plays one file at a time. playFromSdcardWithCompletion releases any earlier player, builds a new
 * one and prepares it asynchronously. Once prepared, it reports the duration, starts, and posts
 * progressReport, which reschedules itself every half second while the sound plays. Completion and
 * error both run stop() before telling the notifier: stop() removes the pending report and
 * releases the player, so player is null whenever the notifier hears the sound has ended.
 */
package com.braririx.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

/**
 * Plays one local sound file at a time with android.media.MediaPlayer and reports preparation,
 * progress, errors and completion to its notifier. A player is released as soon as it stops, so
 * each play starts from a fresh one.
 */
public class MyMediaPlayer
{
    /**
     * Interval in ms between two progress reports.
     */
    private static final long PROGRESS_PERIOD = 500;

    private final Context context;
    private final IMediaPlayerNotifier notifier;
    /**
     * Bound to the main looper, so progress reports run on the main thread whichever thread
     * creates this object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;

    private final Runnable progressReport = new Runnable()
    {
        @Override
        public void run()
        {
            // Once stop() nulls the player or playback pauses, the chain ends without
            // rescheduling; only a new post from onPrepared starts it again.
            if (player != null && player.isPlaying())
            {
                notifier.onProgressPlayer(player.getCurrentPosition());
                handler.postDelayed(this, PROGRESS_PERIOD);
            }
        }
    };

    public MyMediaPlayer(Context context, IMediaPlayerNotifier notifier)
    {
        this.context = context;
        this.notifier = notifier;
    }

    /**
     * False while the file is still being prepared.
     */
    public boolean isPlaying()
    {
        return player != null && player.isPlaying();
    }

    /**
     * Stops and releases the current player, if any. The notifier is not told.
     */
    public void stop()
    {
        // Removing the pending report first keeps it from running again after the player is
        // released.
        handler.removeCallbacks(progressReport);
        if (player != null)
        {
            player.release();
            player = null;
        }
    }

    /**
     * Stops any sound still playing, then plays the file at path once. The notifier gets
     * onConfigProgress when it starts and onCompletion when it ends, or onErrorPlayer instead.
     */
    public void playFromSdcardWithCompletion(String path)
    {
        stop();
        final MediaPlayer mediaPlayer = new MediaPlayer();
        // Stored before any listener can fire, so a stop() from one of them releases this very
        // player.
        player = mediaPlayer;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                notifier.onConfigProgress(mp.getDuration());
                mp.start();
                handler.post(progressReport);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                stop();
                notifier.onCompletion();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                stop();
                notifier.onErrorPlayer();
                // Handled here, so onCompletion does not follow.
                return true;
            }
        });
        try
        {
            // An unreadable file makes setDataSource throw IOException; the catch then releases
            // the new player and reports the error at once, with no onConfigProgress before it.
            mediaPlayer.setDataSource(context, Uri.fromFile(new File(path)));
            mediaPlayer.prepareAsync();
        }
        catch (IOException e)
        {
            stop();
            notifier.onErrorPlayer();
        }
    }
}

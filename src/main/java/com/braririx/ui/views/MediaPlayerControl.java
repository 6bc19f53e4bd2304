/*
 * Wraps an Android MediaPlayer and tracks a PlaybackState for listeners. setUrl picks a source,
 * which is a cached file, a local proxy URL for the original host, or the raw URL if the proxy
 * fails. It then builds a new player and prepares it asynchronously. Once prepared, the player
 * starts and a 500 ms timer pushes subtitle and position changes. play, pause, seekTo and the
 * getters act only in the Ready, Playing, Paused and Completed states. release cancels the timer,
 * frees the player and resets everything to Idle, and it locks this instance just as the timer
 * task does.
 */
package com.braririx.ui.views;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.braririx.Utils;
import com.braririx.data.URLCacheContext;
import com.braririx.data.cache.Cache;
import com.braririx.data.cache.ICacheContext;
import com.braririx.data.proxy.HTTPProxyServer;
import com.braririx.ui.views.srt.Subtitles;
import com.braririx.ui.views.srt.SubtitlesParser;
import com.braririx.ui.views.srt.SubtitlesRecord;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerControl implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener
{
    /**
     * Timer period in milliseconds between subtitle and position checks.
     */
    private static final long TIMER_PERIOD = 500;
    private BufferingUpdatedListener bufferingUpdatedListener;
    private PlaybackUpdatedListener playbackUpdatedListener;

    private Cache cache;
    private HTTPProxyServer proxyServer;

    private String originalUrl;
    /**
     * The address actually handed to the player, as opposed to originalUrl, which the caller asked
     * for.
     */
    private String url;

    private SurfaceHolder surfaceHolder;

    private Context context;

    /**
     * Last buffering percent reported, used both by the getter and to suppress repeated
     * notifications.
     */
    private int bufferPercentage;
    private int currentPosition;

    /**
     * Last subtitle text passed to the presenter, or null when no subtitle is showing.
     */
    private String lastSubtitles;
    private Subtitles subtitles;

    public static interface ISubtitlesPresenter
    {
        void present(String text);
    }

    private ISubtitlesPresenter subtitlesPresenter;

    public static interface BufferingUpdatedListener
    {
        void bufferingUpdated(MediaPlayerControl mediaPlayerControl, int percentage);
    }

    public static interface PlaybackUpdatedListener
    {
        void playbackUpdated(MediaPlayerControl mediaPlayerControl, int position);
    }

    public void setBufferingUpdatedListener(BufferingUpdatedListener bufferingUpdatedListener)
    {
        this.bufferingUpdatedListener = bufferingUpdatedListener;
    }

    public void setPlaybackUpdatedListener(PlaybackUpdatedListener playbackUpdatedListener)
    {
        this.playbackUpdatedListener = playbackUpdatedListener;
    }

    public enum PlaybackState
    {
        Idle,
        Loading,
        Ready,
        Playing,
        Paused,
        Completed,
        Error
    }

    public static interface PlayerStateChangedListener
    {
        void playerStateChanged(MediaPlayerControl mediaPlayerControl, PlaybackState state);
    }

    private PlayerStateChangedListener playerStateChangedListener;

    public void setPlayerStateChangedListener(PlayerStateChangedListener playerStateChangedListener)
    {
        this.playerStateChangedListener = playerStateChangedListener;
    }

    /**
     * Changed through changeState, except in release, which resets it to Idle without telling the
     * listener.
     */
    private PlaybackState state = PlaybackState.Idle;

    public PlaybackState getState()
    {
        return state;
    }

    /**
     * Null before the first load and after release.
     */
    public MediaPlayer mediaPlayer;

    private Timer timer;

    /**
     * The holder is also stored, so a player created later by loadMedia is attached to it.
     */
    public void setDisplay(SurfaceHolder surfaceHolder)
    {
        this.surfaceHolder = surfaceHolder;
        if (mediaPlayer != null)
            mediaPlayer.setDisplay(surfaceHolder);
    }

    /**
     * Parse errors surface as IOException, and the presenter must be non-null whenever subtitles
     * are set, because playbackChanged calls it without a check.
     */
    public void setSubtitles(byte[] bytes, ISubtitlesPresenter presenter) throws IOException
    {
        subtitles = (new SubtitlesParser(new ByteArrayInputStream(bytes))).getSubtitles();
        subtitlesPresenter = presenter;
    }

    public MediaPlayerControl(Context context, Cache cache, HTTPProxyServer proxyServer)
    {
        this.cache = cache;
        this.proxyServer = proxyServer;
        this.context = context;
    }

    /**
     * Any previous player is stopped and released first, which also cancels its timer and resets
     * the state to Idle.
     */
    public void setUrl(ICacheContext cacheContext, String url)
    {
        if (this.mediaPlayer != null)
        {
            this.mediaPlayer.stop();
            release();
        }
        resolveUrl(cacheContext, url);
        loadMedia();
    }

    // Uses the cached file when available, otherwise streams through the local proxy
    private void resolveUrl(ICacheContext cacheContext, String originalUrl)
    {
        this.originalUrl = originalUrl;
        URLCacheContext urlCacheContext = new URLCacheContext(cacheContext, originalUrl);
        // A cached copy is played straight from its file path.
        if (cache.isCached(urlCacheContext))
            url = cache.getFile(urlCacheContext).toString();
        else
        {
            try
            {
                URL urlObject = new URL(originalUrl);
                proxyServer.start(urlObject.getAuthority(), cacheContext);
                // The proxy is started with the upstream authority, and the player is pointed at
                // plain http on localhost. Example: path /a//b.mp4 with query x=1 becomes
                // /a/b.mp4?x=1 on the proxy's port.
                url = new URL("http", "localhost", proxyServer.getLocalPort(), urlObject.getPath().replaceAll("//", "/") + (urlObject.getQuery() != null ? "?" + urlObject.getQuery() : "")).toString();
            }
            catch (IOException e)
            {
                // If the proxy cannot start or the URL is malformed, the player streams the
                // original URL directly.
                url = originalUrl;
                e.printStackTrace();
            }
        }
    }

    private void loadMedia()
    {
        // Listeners are attached before the data source is set, so preparation results and errors
        // reach this instance.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        try
        {
            // Anything that is not http(s) is treated as a local file path and opened through a
            // file descriptor, which is closed once the player has it.
            if (url.startsWith("http://") || url.startsWith("https://"))
                mediaPlayer.setDataSource(url);
            else
                try (FileInputStream input = new FileInputStream(url))
                {
                    mediaPlayer.setDataSource(input.getFD());
                }

            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Returns at once; onPrepared or onError follows later on the player's callback.
            mediaPlayer.prepareAsync();
            // If any earlier step throws, the exception is swallowed and the state stays
            // unchanged, so isReady remains false.
            changeState(PlaybackState.Loading);
        }
        catch (IllegalArgumentException e)
        {
        }
        catch (SecurityException e)
        {
        }
        catch (IllegalStateException e)
        {
        }
        catch (IOException e)
        {
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        // Volume keys are routed to the music stream only when the context is an Activity.
        if (context != null && context instanceof Activity)
        {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0);
            ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        if (mediaPlayer != null)
            mediaPlayer.start();
        // The reported state is Ready even though start() was called; play() later moves it to
        // Playing.
        changeState(PlaybackState.Ready);
        // Local files are fully available, so report them as completely buffered
        if (!(url.startsWith("http://") || url.startsWith("https://")))
        {
            if (bufferingUpdatedListener != null)
            {
                bufferPercentage = 100;
                bufferingUpdatedListener.bufferingUpdated(this, 100);
            }
        }
        // The timer starts only after preparation, so position updates never query an unprepared
        // player.
        startTimer();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        if (state != PlaybackState.Error)
        {
            Utils.extras = extra;
            changeState(PlaybackState.Error);
        }
        return true;
    }

    private void changeState(PlaybackState state)
    {
        this.state = state;
        if (playerStateChangedListener != null)
            playerStateChangedListener.playerStateChanged(this, state);
    }

    public void play()
    {
        if (this.isReady())
        {
            mediaPlayer.start();
            changeState(PlaybackState.Playing);
        }
    }

    public void pause()
    {
        if (this.isReady())
        {
            mediaPlayer.pause();
            changeState(PlaybackState.Paused);
        }
    }

    /**
     * Example with a 60000 ms duration: 62000 clamps to 60000 and -3000 clamps to 0.
     * playbackChanged then reports the new position without waiting for the next tick.
     */
    public void seekTo(int milis)
    {
        if (this.isReady())
        {
            if (milis < 0)
                milis = 0;
            if (milis > mediaPlayer.getDuration())
                milis = mediaPlayer.getDuration();
            mediaPlayer.seekTo(milis);
            playbackChanged();
        }
    }

    /**
     * Idle, Loading and Error are excluded, so callers never query a player that is not prepared.
     */
    public boolean isReady()
    {
        return (state == PlaybackState.Ready || state == PlaybackState.Playing || state == PlaybackState.Paused || state == PlaybackState.Completed);
    }

    /**
     * Afterwards the getters return 0 and isReady is false until setUrl loads new media.
     */
    public synchronized void release()
    {
        if (timer != null)
            synchronized (MediaPlayerControl.this)
            {
                timer.cancel();
            }
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        this.url = null;
        this.originalUrl = null;
        state = PlaybackState.Idle;
        bufferPercentage = 0;
        currentPosition = 0;
    }

    /**
     * Sends subtitle text only when it differs from the last one, including null when a subtitle
     * ends. The position listener fires only when the position has moved.
     */
    private void playbackChanged()
    {
        if (subtitles != null)
        {
            String presentText = null;
            SubtitlesRecord record = subtitles.find(mediaPlayer.getCurrentPosition());
            if (record != null)
                presentText = record.getText();
            boolean changed;
            if (presentText == null)
                changed = (lastSubtitles != null);
            else
                changed = !presentText.equals(lastSubtitles);
            if (changed)
            {
                lastSubtitles = presentText;
                subtitlesPresenter.present(presentText);
            }
        }

        if (currentPosition != mediaPlayer.getCurrentPosition())
        {
            currentPosition = mediaPlayer.getCurrentPosition();
            if (playbackUpdatedListener != null)
                playbackUpdatedListener.playbackUpdated(this, mediaPlayer.getCurrentPosition());
        }
    }

    private void startTimer()
    {
        timer = new Timer();
        // Runs first at once, then every 500 ms on the Timer's own background thread, so listeners
        // are called off the UI thread.
        timer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                synchronized (MediaPlayerControl.this)
                {
                    if (mediaPlayer != null)
                        playbackChanged();
                }
            }
        }, 0, TIMER_PERIOD);
    }

    /**
     * Returns 0 while not ready, so the seek bar shows an empty range during loading.
     */
    public int getCurrentPosition()
    {
        return this.isReady() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration()
    {
        return this.isReady() ? mediaPlayer.getDuration() : 0;
    }

    public int getBufferPercentage()
    {
        return bufferPercentage;
    }

    /**
     * The listener is notified only when the percentage actually changes.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
        if (bufferPercentage != percent)
        {
            bufferPercentage = percent;
            if (bufferingUpdatedListener != null)
                bufferingUpdatedListener.bufferingUpdated(this, percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        changeState(PlaybackState.Completed);
    }

    public int getVideoWidth()
    {
        return this.isReady() ? mediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight()
    {
        return this.isReady() ? mediaPlayer.getVideoHeight() : 0;
    }
}

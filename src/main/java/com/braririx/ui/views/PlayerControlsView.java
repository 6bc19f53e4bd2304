/*
 * Inflates play, pause, previous and next buttons that drive a MediaPlayerControl. Both play and
 * pause call togglePlay, and previous and next seek 5 seconds through seekTo, which clamps to the
 * media's range. update shows the pause button only while the state is Playing.
 * setMediaPlayerControl must be called before any button is used, since no action checks for a
 * missing control.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.braririx.R;

public class PlayerControlsView extends LinearLayout
{
    /**
     * Seek step in milliseconds for the previous and next buttons.
     */
    private static final int SEEK_PERIOD = 5000;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton previousButton;

    private ImageButton nextButton;

    private MediaPlayerControl mediaPlayerControl;

    public PlayerControlsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_player_controls, this);
        playButton = (ImageButton) findViewById(R.id.button_play);
        playButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                togglePlay();
            }
        });
        pauseButton = (ImageButton) findViewById(R.id.button_pause);
        pauseButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                togglePlay();
            }
        });
        previousButton = (ImageButton) findViewById(R.id.button_previous);
        previousButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                previous();
            }
        });
        nextButton = (ImageButton) findViewById(R.id.button_next);
        nextButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                next();
            }
        });
    }

    /**
     * Example: at 58000 ms in a 60000 ms clip this asks for 63000, which seekTo clamps to 60000.
     */
    protected void next()
    {
        mediaPlayerControl.seekTo(mediaPlayerControl.getCurrentPosition() + SEEK_PERIOD);
    }

    protected void previous()
    {
        mediaPlayerControl.seekTo(mediaPlayerControl.getCurrentPosition() - SEEK_PERIOD);
    }

    /**
     * Starts true, so togglePlay ignores taps until it is cleared; previous and next do not check
     * it.
     */
    public Boolean lock = true;

    public void setMediaPlayerControl(MediaPlayerControl mediaPlayerControl)
    {
        this.mediaPlayerControl = mediaPlayerControl;
    }

    /**
     * Any state other than Playing calls play, which does nothing unless the control is ready.
     */
    public void togglePlay()
    {
        if (lock) return;
        if (mediaPlayerControl.getState() != MediaPlayerControl.PlaybackState.Playing)
        {
            mediaPlayerControl.play();
        }
        else
        {
            mediaPlayerControl.pause();
        }
    }

    /**
     * The default branch covers every state except Playing, so Paused, Loading, Error and the rest
     * all show the play button.
     */
    public void update(MediaPlayerControl mediaPlayerControl)
    {
        switch (mediaPlayerControl.getState())
        {
            default:
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                break;
            case Playing:
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                break;
        }
    }
}

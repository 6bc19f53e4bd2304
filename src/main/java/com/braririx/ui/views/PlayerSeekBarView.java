/*
 * Shows a seek bar in milliseconds with an elapsed label and a negative remaining label, all
 * refreshed from a MediaPlayerControl by update. It also runs update on each buffering change. The
 * secondary progress marks the buffered part, and user drags are held within it. The bar starts
 * disabled with a max of 0, and update is also what stores the control used by drags.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braririx.R;

public class PlayerSeekBarView extends LinearLayout implements MediaPlayerControl.BufferingUpdatedListener
{
    private TextView minLabel;

    private TextView maxLabel;

    private SeekBar seekBar;

    private MediaPlayerControl mediaPlayerControl;

    public PlayerSeekBarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_player_seek_bar, this);
        minLabel = (TextView) findViewById(R.id.label_min);
        maxLabel = (TextView) findViewById(R.id.label_max);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setMax(0);
        seekBar.setSecondaryProgress(0);
        seekBar.setProgress(0);
        seekBar.setEnabled(false);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // User seeks are limited to the buffered range
                if (fromUser)
                {
                    // Example: duration 100000 at 40% buffered gives secondary progress 40000, so
                    // a drag to 55000 seeks to 40000.
                    if (progress <= seekBar.getSecondaryProgress())
                        mediaPlayerControl.seekTo(progress);
                    else
                        mediaPlayerControl.seekTo(seekBar.getSecondaryProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });
    }

    /**
     * Minutes are not wrapped into hours. Example: -125500 gives "-02:05" and 3725000 gives
     * "62:05".
     */
    private String millisToTime(int millis)
    {
        String s = millis < 0 ? "-" : "";
        int millisAbs = Math.abs(millis);
        long seconds = millisAbs / 1000;
        long minutes = (long) (seconds / 60d);
        long seconds2 = (seconds % 60);
        return String.format("%3$s%1$02d:%2$02d", minutes, seconds2, s);
    }

    public void update(MediaPlayerControl mediaPlayerControl)
    {
        this.mediaPlayerControl = mediaPlayerControl;
        seekBar.setEnabled(mediaPlayerControl.isReady());
        seekBar.setMax(mediaPlayerControl.getDuration());
        minLabel.setText(millisToTime(mediaPlayerControl.getCurrentPosition()));
        // Remaining time is shown as a negative value. Example: position 30000 of 90000 shows
        // "-01:00".
        maxLabel.setText(millisToTime(mediaPlayerControl.getCurrentPosition() - mediaPlayerControl.getDuration()));
        seekBar.setProgress(mediaPlayerControl.getCurrentPosition());
        // Converts the buffered percentage into milliseconds. Example: 40% of 90000 gives 36000.
        seekBar.setSecondaryProgress((int) (mediaPlayerControl.getBufferPercentage() * mediaPlayerControl.getDuration() * 0.01));
    }

    @Override
    public void bufferingUpdated(MediaPlayerControl mediaPlayerControl, int percentage)
    {
        update(mediaPlayerControl);
    }

}

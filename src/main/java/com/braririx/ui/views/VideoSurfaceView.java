package com.braririx.ui.views;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * A surface sized to the video's aspect ratio. A tap toggles playback, and the surface is handed
 * to the player while it exists.
 */
public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private MediaPlayerControl mediaPlayerControl;
    private Context ctx;

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ctx = context;
        getHolder().addCallback(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlay();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int wMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int hMode = View.MeasureSpec.getMode(heightMeasureSpec);


        // Video size, or a 360x240 default while the player is not ready
        int w, h;
        if (mediaPlayerControl == null || !mediaPlayerControl.isReady())
            w = 360;
        else
            w = mediaPlayerControl.getVideoWidth();

        if (mediaPlayerControl == null || !mediaPlayerControl.isReady())
            h = 240;
        else
            h = mediaPlayerControl.getVideoHeight();

        // Both the width and height are exactly set (we're probably in landscape orientation, or
        // exact values were set)
        if (wMode == View.MeasureSpec.EXACTLY && hMode == View.MeasureSpec.EXACTLY) {
            // Too tall for the video ratio: pro-rate height on width
            if (w * height > h * width) {
                // Only the height shrinks, e.g. a 1280x720 video in 1080x1080 gives height 607. A
                // view wider than the video ratio keeps its size.
                height = h * width / w;
            }
        } else {
            // Set width to full screen and pro-rate on height
            if (wMode == View.MeasureSpec.EXACTLY) {
                try {
                    // E.g. width 1080 with the 360x240 default gives 720. Under AT_MOST a taller
                    // result keeps the limit. A zero video width throws ArithmeticException, which
                    // yields height 0.
                    int proratedHeight = h * width / w;
                    if (hMode != View.MeasureSpec.AT_MOST || proratedHeight <= height) {
                        height = proratedHeight;
                    }
                } catch (Exception e){
                    height = 0;
                }
            // Set height to full screen and pro-rate on width
            } else if (hMode == View.MeasureSpec.EXACTLY) {
                // E.g. height 720 with 360x240 gives width 1080. Under AT_MOST a wider result
                // keeps the limit.
                int proratedWidth = h == 0 ? 0 : w * height / h;
                if (wMode != View.MeasureSpec.AT_MOST || proratedWidth <= width) {
                    width = proratedWidth;
                }
            } else {
                // No exact values: keep the video ratio, limited by the available width
                int proratedWidth = h == 0 ? 0 : height * w / h;
                // E.g. height 600 with 360x240 gives width 900. If only 540 is available, the
                // height becomes 240 * 540 / 360 = 360.
                if (wMode == View.MeasureSpec.AT_MOST && proratedWidth > width) {
                    height = h * width / w;
                } else {
                    width = proratedWidth;
                }
            }
        }

        setMeasuredDimension(width, height);
    }


    /**
     * Needs a control set first. Ready, Paused and Completed play, Playing pauses, and other
     * states are ignored.
     */
    private void togglePlay() {
        switch (mediaPlayerControl.getState()) {
            case Ready:
                mediaPlayerControl.play();
                break;
            case Playing:
                mediaPlayerControl.pause();
                break;
            case Paused:
                mediaPlayerControl.play();
                break;
            case Completed:
                mediaPlayerControl.play();
                break;
        }
    }

    public void setMediaPlayerControl(MediaPlayerControl mediaPlayerControl) {
        this.mediaPlayerControl = mediaPlayerControl;
        // The size listener is registered only if the player already exists when the control is
        // set.
        if (mediaPlayerControl != null && mediaPlayerControl.mediaPlayer != null) {
            this.mediaPlayerControl.mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    setFitToFillAspectRatio(mp, width, height);
                }
            });
        }
    }

    /*
     * This method adjusts aspect ration such that video 1) fits width or height of the parent
     * container 2) keeps original ration ( no distortion h and v proportion are same )
     */
    private void setFitToFillAspectRatio(MediaPlayer mediaPlayer, int videoWidth, int videoHeight) {
        if (mediaPlayer != null && ctx != null && (videoWidth != 0 || videoHeight != 0)) {
            Integer screenWidth = ((Activity) ctx).getWindowManager().getDefaultDisplay().getWidth();
            Integer screenHeight = ((Activity) ctx).getWindowManager().getDefaultDisplay().getHeight();

            // Get the SurfaceView layout parameters
            android.view.ViewGroup.LayoutParams lp = getLayoutParams();

            // Landscape videos fill the screen width and others fill the screen height, e.g.
            // 1280x720 on a 1080-wide screen gives 1080x607. ctx must be an Activity.
            if (videoWidth > videoHeight) {
                lp.width = screenWidth;
                lp.height = screenWidth * videoHeight / videoWidth;
            } else {
                lp.width = screenHeight * videoWidth / videoHeight;
                lp.height = screenHeight;
            }

            // Commit the layout parameters
            setLayoutParams(lp);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The control must be set before the surface is created.
        mediaPlayerControl.setDisplay(getHolder());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mediaPlayerControl.setDisplay(null);
    }

}

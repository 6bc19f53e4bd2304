/*
 * Defines a view that holds a media player control, loads a URL through a cache context, and
 * releases the player when finished.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.widget.MediaController;

import com.braririx.data.cache.ICacheContext;

public interface IMediaPlayerView
{
    public MediaController.MediaPlayerControl getMediaPlayerControl();

    public void setMediaPlayer(Context context, MediaController.MediaPlayerControl mediaPlayerControl);

    public void setUrl(ICacheContext cacheContext, String url);

    public void release();
}

package com.braririx.mediaplayer;

/**
 * What MyMediaPlayer reports to the screen that plays a sound. All calls come on the main thread.
 */
public interface IMediaPlayerNotifier
{
    /**
     * The sound is prepared and starts; gives its duration in ms.
     */
    void onConfigProgress(int maxTime);

    /**
     * The current position in ms, repeated while the sound plays.
     */
    void onProgressPlayer(int currentTime);

    /**
     * The sound could not be opened or played.
     */
    void onErrorPlayer();

    /**
     * The sound played to its end.
     */
    void onCompletion();
}

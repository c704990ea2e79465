/*
 * Receives a player's lifecycle and playback events. Every call carries the BaseMediaPlayer that
 * raised it, so one listener can serve several players.
 */
package com.tencent.qqmusic.mediaplayer;

public interface PlayerListenerCallback {
    void onBufferingUpdate(BaseMediaPlayer bmp, int percent);

    void onCompletion(BaseMediaPlayer bmp);

    void onSeekComplete(BaseMediaPlayer bmp, int seekPosition);

    void onError(BaseMediaPlayer bmp, int what, int extra, int internalCode);

    void onPrepared(BaseMediaPlayer bmp);

    void onStarted(BaseMediaPlayer bmp);

    void onStateChanged(BaseMediaPlayer bmp, int state);

    void onUnderRun(BaseMediaPlayer bmp, int count);
}

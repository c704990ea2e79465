/*
 * Abstract contract every player implements: lifecycle calls from prepare to release, seeking in
 * milliseconds, stereo volume, and queries for position, duration and state.
 */
package com.tencent.qqmusic.mediaplayer;

/**
 * What a caller can do with a player.
 */
public abstract class BaseMediaPlayer {

    public abstract void prepare();

    public abstract void start();

    public abstract void pause();

    public abstract void seekTo(int msec);

    public abstract void setVolume(float leftVolume, float rightVolume);

    public abstract void stop();

    public abstract void reset();

    public abstract void release();

    public abstract long getCurrentPosition();

    public abstract int getDuration();

    public abstract int getPlayerState();
}

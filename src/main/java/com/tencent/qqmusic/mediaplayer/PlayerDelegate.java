/*
 * A CommonPlayer forwards its state queries and control calls here. Every call except
 * setEffectPlayPosition names the player it concerns, so one delegate can serve several players.
 * The position passed to setEffectPlayPosition is a frame count.
 */
package com.tencent.qqmusic.mediaplayer;

/**
 * What a CommonPlayer asks of the NewPlayer that plays it.
 */
public interface PlayerDelegate {
    int getPlayerState(CommonPlayer player);

    long getCurPosition(CommonPlayer player);

    void prepare(CommonPlayer player);

    void startIfWorking(CommonPlayer player);

    void pauseIfWorking(CommonPlayer player);

    void pauseRealTimeIfWorking(CommonPlayer player);

    void seekIfWorking(CommonPlayer player, int msec);

    void setVolumeIfWorking(CommonPlayer player, float leftVolume, float rightVolume);

    void stopIfWorking(CommonPlayer player);

    void resetIfWorking(CommonPlayer player);

    void flushIfWorking(CommonPlayer player);

    int getFlacToOggCount(CommonPlayer player);

    int getOggToFlacCount(CommonPlayer player);

    void setEffectPlayPosition(long playPositionFrame);
}

package com.tencent.qqmusic.mediaplayer;

public interface IMixPlayerCallback {
    /**
     * The current track is near its end: add and prepare the next one now.
     */
    void onStartPrepareNext();

    void onSeamlessChanged(CommonPlayer newPlayer, long oldDoneCount, long newDoneCount);

    void onPlayerPrepared(CommonPlayer player, boolean isNext, long playerBufferTime);

    void onBlockAutoMix(CommonPlayer player);

    void onStartCrossFade(CommonPlayer player, long requestTimestamp, long startTimestamp);

    void onStartAutoMix(CommonPlayer player, long requestTimestamp, long startTimestamp);
}

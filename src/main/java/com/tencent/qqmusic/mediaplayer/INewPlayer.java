/*
 * Adds and removes CommonPlayers, sets auto-mix times, and reports start and end empty-frame
 * times.
 */
package com.tencent.qqmusic.mediaplayer;

public interface INewPlayer {
    boolean addPlayer(CommonPlayer player);

    boolean addPlayer(CommonPlayer player, long autoMixInTime, int autoMixInCrossTime);

    boolean removePlayer(CommonPlayer player);

    void release();

    boolean setAutoMixTime(long autoMixOutTime, int autoMixOutCrossTime);

    long getStartEmptyFrameTime();

    long getEndEmptyFrameTime();
}

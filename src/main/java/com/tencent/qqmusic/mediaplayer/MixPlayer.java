/*
 * Coordinates up to three NewPlayer instances held in the last, current and next slots, and
 * forwards mixing settings to them. addPlayer either appends a sub-player to the current NewPlayer
 * (seamless) or builds a fresh next NewPlayer (cross fade or auto mix), recording in a map which
 * NewPlayer owns each sub-player. When the current NewPlayer calls back to start a cross fade or
 * auto mix, the slots rotate: the old last player is released, current becomes last, and next
 * becomes current. Slot changes take the write lock and setting forwards take the read lock.
 * Listener callbacks for switches are made only after the lock is released.
 */
package com.tencent.qqmusic.mediaplayer;

import com.tencent.qqmusic.mediaplayer.util.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MixPlayer extends NewPlayerBase implements INewPlayer {

    private final String TAG = "MixPlayer";

    /**
     * Shared across all instances, so each MixPlayer gets a distinct increasing ID starting at 1;
     * here it only appears in log lines.
     */
    private final static AtomicInteger PLAYER_ID_CREATOR = new AtomicInteger(0);
    //请务必在同个播放器的子播放器都addPlayer,remove,release操作中，都try lock一下,保持线程安全
    int mPlayerID = PLAYER_ID_CREATOR.addAndGet(1);
    // ------------ 设置 ---------------

    private IMixPlayerCallback mMixPlayerCallback = null;

    /**
     * In seamless mode several sub-players map to the same NewPlayer, so removePlayer checks the
     * map values before releasing one.
     */
    private final ConcurrentHashMap<CommonPlayer, NewPlayer> mMapPlayer2NewPlayer = new ConcurrentHashMap<>();
    /**
     * The write lock guards any change to the three slots; the read lock is held while settings
     * are forwarded or values are read from the current player.
     */
    ReentrantReadWriteLock mNewPlayerLock = new ReentrantReadWriteLock();
    ReentrantReadWriteLock.WriteLock mNewPlayerWriteLock = mNewPlayerLock.writeLock();
    ReentrantReadWriteLock.ReadLock mNewPlayerReadLock = mNewPlayerLock.readLock();
    //--------- end 设置 ------------

    //------ New Player---------//
    private NewPlayer mLastNewPlayer = null;
    /**
     * The last slot holds the player that is fading out after a switch; it is released on the next
     * switch, on removal of its sub-player, or in release.
     */
    private NewPlayer mCurNewPlayer = null;
    private NewPlayer mNextNewPlayer = null;
    //------ end New Player---------//

    private AudioOutputType mAudioOutputType = AudioOutputType.TYPE_AUDIO_TRACK;

    /**
     * Only the current player receives the new count; players built later get it because
     * createNewPlayer copies the inherited field.
     */
    @Override
    public void setWriteFailedMaxRecreateCount(int count) {
        super.setWriteFailedMaxRecreateCount(count);
        try {
            mNewPlayerReadLock.lock();
            if (mCurNewPlayer != null) {
                mCurNewPlayer.setWriteFailedMaxRecreateCount(count);
            }
        } finally {
            mNewPlayerReadLock.unlock();
        }
    }

    public void setMixPlayerCallback(IMixPlayerCallback mixPlayerCallback) {
        mMixPlayerCallback = mixPlayerCallback;
    }


    /**
     * Also reached from the callback while its write lock is held; ReentrantReadWriteLock lets the
     * write-lock holder take the read lock, so that path does not deadlock.
     */
    @Override
    public void setPlayStrategy(PlayStrategy playStrategy) {
        super.setPlayStrategy(playStrategy);
        try {
            mNewPlayerReadLock.lock();
            if (mCurNewPlayer != null) {
                mCurNewPlayer.setPlayStrategy(playStrategy);
            }
        } finally {
            mNewPlayerReadLock.unlock();
        }
    }


    public void setAudioOutputType(AudioOutputType outPutType) {
        Logger.i(TAG, "setAudioOutputType mAudioOutputType = " + mAudioOutputType + " type = " + outPutType);
        mAudioOutputType = outPutType;
    }


    /**
     * Unlike the other setters, this one reaches all three slots, so a player that is fading out
     * or waiting as next uses the new modulator too.
     */
    @Override
    public void setCrossFadeModulatorType(CrossFadeModulatorType crossFadeModulatorType) {
        super.setCrossFadeModulatorType(crossFadeModulatorType);
        try {
            mNewPlayerReadLock.lock();
            if (mCurNewPlayer != null) {
                mCurNewPlayer.setCrossFadeModulatorType(crossFadeModulatorType);
            }
            if (mLastNewPlayer != null) {
                mLastNewPlayer.setCrossFadeModulatorType(crossFadeModulatorType);
            }
            if (mNextNewPlayer != null) {
                mNextNewPlayer.setCrossFadeModulatorType(crossFadeModulatorType);
            }
        } finally {
            mNewPlayerReadLock.unlock();
        }
    }

    /**
     * The seamless setters below forward only to the current player, because in seamless mode
     * sub-players are appended to it rather than to a next player.
     */
    @Override
    public void setSeamlessPreLoadGapInMs(long maxGapInMs, long minGapInMs) {
        super.setSeamlessPreLoadGapInMs(maxGapInMs, minGapInMs);
        try {
            mNewPlayerReadLock.lock();
            if (mCurNewPlayer != null) {
                mCurNewPlayer.setSeamlessPreLoadGapInMs(maxGapInMs, minGapInMs);
            }
        } finally {
            mNewPlayerReadLock.unlock();
        }
    }

    @Override
    public void setSeamlessEndEmptyFrameRemoveTimeMs(long removeEmptyFrameEndTime, int checkFrameInterval) {
        super.setSeamlessEndEmptyFrameRemoveTimeMs(removeEmptyFrameEndTime, checkFrameInterval);
        try {
            mNewPlayerReadLock.lock();
            if (mCurNewPlayer != null) {
                mCurNewPlayer.setSeamlessEndEmptyFrameRemoveTimeMs(removeEmptyFrameEndTime, checkFrameInterval);
            }
        } finally {
            mNewPlayerReadLock.unlock();
        }
    }

    @Override
    public void setSeamlessStartEmptyFrameRemoveTimeMs(long removeEmptyFrameStartTime) {
        super.setSeamlessStartEmptyFrameRemoveTimeMs(removeEmptyFrameStartTime);
        try {
            mNewPlayerReadLock.lock();
            if (mCurNewPlayer != null) {
                mCurNewPlayer.setSeamlessStartEmptyFrameRemoveTimeMs(removeEmptyFrameStartTime);
            }
        } finally {
            mNewPlayerReadLock.unlock();
        }
    }

    @Override
    public void setSeamlessEmptyFrameThrDb(float emptyFrameThrDb) {
        super.setSeamlessEmptyFrameThrDb(emptyFrameThrDb);
        try {
            mNewPlayerReadLock.lock();
            if (mCurNewPlayer != null) {
                mCurNewPlayer.setSeamlessEmptyFrameThrDb(emptyFrameThrDb);
            }
        } finally {
            mNewPlayerReadLock.unlock();
        }
    }

    /**
     * Delegates with a seamless gap of 0 and a keep limit of 0.
     */
    @Override
    public boolean addPlayer(CommonPlayer subPlayer) {
        return addPlayer(subPlayer, 0, 0);
    }

    /**
     * Takes the write lock although no slot changes. Returns false with nothing stored when there
     * is no current player; later players are not given these times by createNewPlayer.
     */
    @Override
    public boolean setAutoMixTime(long autoMixOutTime, int autoMixInTime) {
        try {
            mNewPlayerWriteLock.lock();
            if (mCurNewPlayer == null) {
                return false;
            }
            mCurNewPlayer.setAutoMixTime(autoMixOutTime, autoMixInTime);
        } finally {
            mNewPlayerWriteLock.unlock();
        }
        return true;
    }

    /**
     * A null subPlayer throws at the log line before the lock is taken. With a current player and
     * a strategy that is none of seamless, cross fade or auto mix (for example null), nothing is
     * added and false is returned.
     */
    @Override
    public boolean addPlayer(CommonPlayer subPlayer, long seamlessGap, int keepLimit) {
        Logger.i(TAG, "addPlayer mPlayerID = " + mPlayerID + " CommonPlayer Id = " + subPlayer.mPlayerID);

        boolean ret = false;
        try {
            mNewPlayerWriteLock.lock();
            // The first sub-player always gets a new current player, whatever the strategy.
            if (mCurNewPlayer == null) {
                mCurNewPlayer = createNewPlayer();
                ret = mCurNewPlayer.addPlayer(subPlayer, seamlessGap, keepLimit);
                if (ret) {
                    mMapPlayer2NewPlayer.put(subPlayer, mCurNewPlayer);
                }
            } else {
                if (PlayStrategy.PLAY_STRATEGY_SEAMLESS == mCurPlayStrategy) {
                    ret = mCurNewPlayer.addPlayer(subPlayer, seamlessGap, keepLimit);
                    if (ret) {
                        mMapPlayer2NewPlayer.put(subPlayer, mCurNewPlayer);
                    }
                } else if (PlayStrategy.PLAY_STRATEGY_CROSS_FADE == mCurPlayStrategy ||
                        (mCurPlayStrategy != null && mCurPlayStrategy.isAutoMixStrategy())) {
                    // Only one pending next player is kept; adding again during cross fade or auto
                    // mix releases the earlier next player and replaces it.
                    if (mNextNewPlayer != null) {
                        mNextNewPlayer.release();
                        mNextNewPlayer = null;
                    }

                    mNextNewPlayer = createNewPlayer();
                    ret = mNextNewPlayer.addPlayer(subPlayer, seamlessGap, keepLimit);
                    // The map entry is made only when the NewPlayer accepted the sub-player, so a
                    // refused sub-player leaves no owner behind.
                    if (ret) {
                        mMapPlayer2NewPlayer.put(subPlayer, mNextNewPlayer);
                    }
                }
            }
        } finally {
            mNewPlayerWriteLock.unlock();
        }
        return ret;
    }

    /**
     * Always returns true, including when the sub-player was never added.
     */
    @Override
    public boolean removePlayer(CommonPlayer subPlayer) {
        Logger.i(TAG, "removePlayer mPlayerID = " + mPlayerID + " CommonPlayer Id = " + subPlayer.mPlayerID);
        try {
            mNewPlayerWriteLock.lock();
            NewPlayer curNewPlayer = mMapPlayer2NewPlayer.get(subPlayer);
            if (curNewPlayer != null) {
                curNewPlayer.removePlayer(subPlayer);
                mMapPlayer2NewPlayer.remove(subPlayer);
                // ConcurrentHashMap.contains checks values, so this is true only when no other
                // sub-player still maps to this NewPlayer; only then is it released and its slot
                // cleared.
                if (!mMapPlayer2NewPlayer.contains(curNewPlayer)) {
                    curNewPlayer.release();
                    if (curNewPlayer == mLastNewPlayer) {
                        mLastNewPlayer = null;
                    } else if (curNewPlayer == mNextNewPlayer) {
                        mNextNewPlayer = null;
                    } else if (curNewPlayer == mCurNewPlayer) {
                        mCurNewPlayer = mNextNewPlayer;
                        mNextNewPlayer = null;
                    }
                }
            }

        } finally {
            mNewPlayerWriteLock.unlock();
        }
        return true;
    }


    /**
     * Releases current, last and next in that order and nulls each slot; the sub-player map is
     * left as it is.
     */
    @Override
    public void release() {
        Logger.i(TAG, "release mPlayerID = " + mPlayerID);
        try {
            mNewPlayerWriteLock.lock();
            releaseNewPlayer(mCurNewPlayer);
            mCurNewPlayer = null;
            releaseNewPlayer(mLastNewPlayer);
            mLastNewPlayer = null;

            releaseNewPlayer(mNextNewPlayer);
            mNextNewPlayer = null;
        } finally {
            mNewPlayerWriteLock.unlock();
        }
    }

    private void releaseNewPlayer(NewPlayer newPlayer) {
        if (newPlayer != null) {
            newPlayer.release();
        }
    }

    /**
     * Copies strategy, recreate count and the seamless, cross-fade and auto-mix settings from the
     * inherited fields, so a new player starts with the values the setters have already forwarded.
     * The output type is read here only, so setAudioOutputType affects only players built
     * afterwards.
     */
    private NewPlayer createNewPlayer() {
        NewPlayer newPlayer = new NewPlayer(mNewPlayerCallback, mAudioOutputType);
        newPlayer.setPlayStrategy(mCurPlayStrategy);

        newPlayer.setWriteFailedMaxRecreateCount(mWriteFailedMaxRecreateCount);
        initSeamlessParams(newPlayer);
        initCrossFadeParams(newPlayer);
        initAutoMixParams(newPlayer);
        return newPlayer;
    }

    private void initSeamlessParams(NewPlayer newPlayer) {
        if (newPlayer != null) {
            newPlayer.setSeamlessPreLoadGapInMs(mSeamlessPreLoadMaxGapInMs, mSeamlessPreLoadMinGapInMs);
            newPlayer.setSeamlessEndEmptyFrameRemoveTimeMs(mSeamlessEndEmptyFrameRemoveTime, mSeamlessEndEmptyCheckTime);
            newPlayer.setSeamlessStartEmptyFrameRemoveTimeMs(mSeamlessStartEmptyFrameRemoveTime);
            newPlayer.setSeamlessEmptyFrameThrDb(mSeamlessEmptyFrameThr);
        }
    }

    private void initCrossFadeParams(NewPlayer newPlayer) {
        if (newPlayer != null) {
            newPlayer.setCrossFadeAndPreloadTimeInMs(mCrossFadeTimeInMs, mCrossFadePreLoadTimeInMs, mCrossFadePrepareNextMinTimeInMs);
            newPlayer.setCrossFadeModulatorType(mCrossFadeModulatorType);
        }
    }

    private void initAutoMixParams(NewPlayer newPlayer) {
        if (newPlayer != null) {
            newPlayer.setAutoMixPreLoadTimeInMs(mAutoMixPreLoadTimeMs, mAutoMixPrepareNextMinTimeMs);
        }
    }


    /**
     * One callback object is shared by every NewPlayer this class creates; methods compare the
     * calling NewPlayer with the slots by identity to tell which one is calling.
     */
    private NewPlayer.NewPlayerCallback mNewPlayerCallback = new NewPlayer.NewPlayerCallback() {

        @Override
        public void onStartPrepareNext(NewPlayer newPlayer) {
            if (mMixPlayerCallback != null) {
                mMixPlayerCallback.onStartPrepareNext();
            }
        }


        // Forwards to the listener and drops the NewPlayer argument; onStartPrepareNext does the
        // same.
        @Override
        public void onSeamlessChanged(NewPlayer newPlayer, CommonPlayer newCommonPlayer, long oldDoneCount, long newDoneCount) {
            if (mMixPlayerCallback != null) {
                mMixPlayerCallback.onSeamlessChanged(newCommonPlayer, oldDoneCount, newDoneCount);
            }
        }

        // After forwarding, under an auto-mix strategy a prepared player whose channel count is
        // not 2 switches the strategy to none and reports the block to the listener.
        @Override
        public void onPlayerPrepared(NewPlayer newPlayer, CommonPlayer playerKey, boolean isNext, long playerBufferTime) {
            if (mMixPlayerCallback != null) {
                mMixPlayerCallback.onPlayerPrepared(playerKey, isNext, playerBufferTime);
            }
            // 非双声道的歌曲不做AutoMix
            if (mCurPlayStrategy != null && mCurPlayStrategy.isAutoMixStrategy() && newPlayer != null) {
                int channelCount = newPlayer.getChannelCount();
                if (channelCount != 2) {
                    setPlayStrategy(PlayStrategy.PLAY_STRATEGY_NONE);
                    if (mMixPlayerCallback != null) {
                        mMixPlayerCallback.onBlockAutoMix(playerKey);
                    }
                }
            }
        }

        // Any calling player other than the pending next one, including the last player, starts at
        // once.
        @Override
        public void onStartPlay(NewPlayer newPlayer) {
            if (newPlayer == mNextNewPlayer) {
                //下一首的播放器在切换时才开始播放
                return;
            }
            newPlayer.startInternal();
        }

        /**
         * 返回true表示已切换到下一首的播放器
         */
        @Override
        public boolean onStartCrossFade(NewPlayer newPlayer, CommonPlayer playerKey) {
            // The switch happens only when the caller is the current player and a next player
            // exists and reports state 3; otherwise false is returned and no slot changes.
            boolean ret = false;
            long requestTimestamp = 0;
            try {
                mNewPlayerWriteLock.lock();
                if (newPlayer == mCurNewPlayer && mNextNewPlayer != null && mNextNewPlayer.getPlayerState() == 3) {
                    ret = true;
                    Logger.i(TAG, "onStartCrossFade start cross fade");

                    // Both fades use the current player's remaining time, so with 3000 ms left the
                    // current fades out over 3000 ms while the next fades in over 3000 ms with 0
                    // as the second argument.
                    long leftPlayDuration = mCurNewPlayer.getRemainTime();
                    mCurNewPlayer.startFadeOut(leftPlayDuration);
                    mNextNewPlayer.startFadeIn(leftPlayDuration, 0);

                    // The old last player is released before it is overwritten, so at most one
                    // fading-out player is kept.
                    releaseNewPlayer(mLastNewPlayer);
                    mLastNewPlayer = mCurNewPlayer;

                    mCurNewPlayer = mNextNewPlayer;
                    mNextNewPlayer = null;
                    requestTimestamp = newPlayer.getFirstAskStartCrossFadeTime();
                }
            } finally {
                mNewPlayerWriteLock.unlock();
            }

            // The listener key is the first time the switch was requested when the player recorded
            // one, otherwise the current wall-clock time; the current time is always passed as the
            // third value.
            if (ret && mMixPlayerCallback != null) {
                long playerBufferTime = System.currentTimeMillis();
                long key = playerBufferTime;
                if (requestTimestamp != 0) {
                    key = requestTimestamp;
                }
                mMixPlayerCallback.onStartCrossFade(playerKey, key, playerBufferTime);
            }
            return ret;
        }

        @Override
        public boolean onStartAutoMix(NewPlayer newPlayer, CommonPlayer playerKey, long interval, long playerBufferTime) {
            boolean ret = false;
            long requestTimestamp = 0;
            try {
                mNewPlayerWriteLock.lock();

                if (newPlayer == mCurNewPlayer && mNextNewPlayer != null) {
                    CommonPlayer curCommonPlayer = mCurNewPlayer.getWorkingPlayer();
                    if (null != curCommonPlayer) {
                        long curAutoMixOutTime = mCurNewPlayer.getAutoMixOutTimeMs();
                        long nextAutoMixInCrossTime = mNextNewPlayer.getAutoMixInCrossTimeMs();

                        // An early return inside the try still runs the finally block, so the
                        // write lock is released.
                        if (curAutoMixOutTime <= 0 || nextAutoMixInCrossTime <= 0) {
                            return false;
                        }

                        int duration = curCommonPlayer.getDuration();

                        // The interval must not exceed the sub-player's duration minus its
                        // auto-mix out time; with a duration of 200000 and an out time of 15000,
                        // intervals up to 185000 pass.
                        if (interval <= (duration - curAutoMixOutTime)) {
                            Logger.d(TAG, "onStartAutoMix interval = " + interval + " playerBufferTimeMs = " + playerBufferTime
                                    + " nextAutoMixInCrossTime = " + nextAutoMixInCrossTime + " curAutoMixOutTime = " + curAutoMixOutTime);

                            // If the next player has not yet reached state 3, nothing happens and
                            // false is returned; the caller can ask again later.
                            if (mNextNewPlayer.getPlayerState() == 3) {
                                // A next track whose channel count is not 2 turns auto mix off for
                                // this MixPlayer and returns false without switching.
                                if (mNextNewPlayer.getChannelCount() != 2) {
                                    setPlayStrategy(PlayStrategy.PLAY_STRATEGY_NONE);
                                    if (mMixPlayerCallback != null) {
                                        mMixPlayerCallback.onBlockAutoMix(playerKey);
                                    }
                                    Logger.i(TAG, "onStartAutoMix next song is not 2 channel");
                                    return ret;
                                }

                                ret = true;
                                Logger.i(TAG, "onStartAutoMix start auto mix");
                                long leftPlayDuration = mCurNewPlayer.getRemainTime();
                                // The current player fades out over its remaining time, while the
                                // next fades in over its own auto-mix in cross time, so the two
                                // lengths can differ.
                                mCurNewPlayer.startFadeOut(leftPlayDuration);

                                //播放器缓冲时间减去120ms，不小于0
                                playerBufferTime = Math.max(playerBufferTime - 120, 0);
                                // With a buffer time of 500 ms the fade-in gets 380 ms; any value
                                // up to 120 gives 0.
                                mNextNewPlayer.startFadeIn(nextAutoMixInCrossTime, playerBufferTime);

                                releaseNewPlayer(mLastNewPlayer);

                                mLastNewPlayer = mCurNewPlayer;
                                mCurNewPlayer = mNextNewPlayer;
                                mNextNewPlayer = null;

                                requestTimestamp = newPlayer.getFirstAskStartAutoMixTime();
                            }
                        }
                    }
                }
            } finally {
                mNewPlayerWriteLock.unlock();
            }

            // Same key choice as the cross fade, using the first auto-mix request time when one
            // was recorded.
            if (ret && mMixPlayerCallback != null) {
                long playerBufferTimeNew = System.currentTimeMillis();
                long key = playerBufferTimeNew;
                if (requestTimestamp != 0) {
                    key = requestTimestamp;
                }
                mMixPlayerCallback.onStartAutoMix(playerKey, key, playerBufferTimeNew);
            }
            return ret;
        }


        // Called by a NewPlayer that refuses auto mix; the strategy change goes through the outer
        // setPlayStrategy and reaches the current player.
        @Override
        public void onBlockAutoMix(NewPlayer curPlayer, CommonPlayer key) {
            // 将策略置空
            setPlayStrategy(PlayStrategy.PLAY_STRATEGY_NONE);
            if (mMixPlayerCallback != null) {
                mMixPlayerCallback.onBlockAutoMix(key);
            }

        }
    };


    /**
     * Returns 0 when there is no current player; getStartEmptyFrameTime below does the same.
     */
    @Override
    public long getEndEmptyFrameTime() {
        try {
            mNewPlayerReadLock.lock();
            if (mCurNewPlayer == null) {
                return 0;
            }

            return mCurNewPlayer.getEndEmptyFrameTime();
        } finally {
            mNewPlayerReadLock.unlock();
        }
    }

    @Override
    public long getStartEmptyFrameTime() {
        try {
            mNewPlayerReadLock.lock();
            if (mCurNewPlayer == null) {
                return 0;
            }

            return mCurNewPlayer.getStartEmptyFrameTime();
        } finally {
            mNewPlayerReadLock.unlock();
        }
    }

    /**
     * If the base class rejects the values, nothing is forwarded. With no current player the base
     * result is returned; otherwise the current player's own result is returned, which may differ.
     */
    @Override
    public boolean setCrossFadeAndPreloadTimeInMs(long crossFadeTime, long preLoadTime, long prepareNextMinTime) {
        boolean ret = super.setCrossFadeAndPreloadTimeInMs(crossFadeTime, preLoadTime, prepareNextMinTime);
        if (ret) {
            try {
                mNewPlayerReadLock.lock();
                if (mCurNewPlayer == null) {
                    return ret;
                }

                boolean realRet = mCurNewPlayer.setCrossFadeAndPreloadTimeInMs(crossFadeTime, preLoadTime, prepareNextMinTime);
                return realRet;
            } finally {
                mNewPlayerReadLock.unlock();
            }
        } else {
            return ret;
        }
    }

    /**
     * Same pattern as the cross-fade setter: the base class decides first, then only the current
     * player receives the values, and its result is returned when it exists.
     */
    @Override
    public boolean setAutoMixPreLoadTimeInMs(int autoMixPreLoadTime, int autoMixNextPrepareMinTimeMs) {

        boolean ret = super.setAutoMixPreLoadTimeInMs(autoMixPreLoadTime, autoMixNextPrepareMinTimeMs);
        if (ret) {
            try {
                mNewPlayerReadLock.lock();
                if (mCurNewPlayer == null) {
                    return ret;
                }
                boolean realRet = mCurNewPlayer.setAutoMixPreLoadTimeInMs(autoMixPreLoadTime,
                        autoMixNextPrepareMinTimeMs);
                return realRet;
            } finally {
                mNewPlayerReadLock.unlock();
            }
        } else {
            return ret;
        }
    }

}

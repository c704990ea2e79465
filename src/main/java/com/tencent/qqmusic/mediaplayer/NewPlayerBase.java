package com.tencent.qqmusic.mediaplayer;

/**
 * Switching settings shared by MixPlayer (which hands them to each NewPlayer it makes) and
 * NewPlayer (which plays by them). Times are in milliseconds.
 */
public class NewPlayerBase {
    protected PlayStrategy mCurPlayStrategy = PlayStrategy.PLAY_STRATEGY_NONE;
    /**
     * How often a failed write may rebuild the output device.
     */
    protected int mWriteFailedMaxRecreateCount = 3;

    // seamless: the next track is prepared when the remaining time is between min and max gap
    protected long mSeamlessPreLoadMaxGapInMs = 0;
    protected long mSeamlessPreLoadMinGapInMs = 0;
    // trailing silence is looked for in the last mSeamlessEndEmptyFrameRemoveTime ms, as a run of
    // mSeamlessEndEmptyCheckTime ms
    protected long mSeamlessEndEmptyFrameRemoveTime = 0;
    protected int mSeamlessEndEmptyCheckTime = 200;
    protected long mSeamlessStartEmptyFrameRemoveTime = 0;
    // level (dB of full scale) below which a sample counts as silent
    protected float mSeamlessEmptyFrameThr = -60f;

    // cross-fade
    protected long mCrossFadeTimeInMs = 0;
    protected long mCrossFadePreLoadTimeInMs = 0;
    protected long mCrossFadePrepareNextMinTimeInMs = 0;
    protected CrossFadeModulatorType mCrossFadeModulatorType = CrossFadeModulatorType.MODULATOR_TYPE_LINEAR;

    // auto-mix
    protected int mAutoMixPreLoadTimeMs = 0;
    protected int mAutoMixPrepareNextMinTimeMs = 0;
    protected long mAutoMixInTimeMs = 0;
    protected long mAutoMixInCrossTimeMs = 0;
    protected long mAutoMixOutTimMs = 0;
    protected long mAutoMixOutCrossTimMs = 0;

    public void setWriteFailedMaxRecreateCount(int count) {
        mWriteFailedMaxRecreateCount = count;
    }

    public void setPlayStrategy(PlayStrategy playStrategy) {
        mCurPlayStrategy = playStrategy;
    }

    public void setCrossFadeModulatorType(CrossFadeModulatorType crossFadeModulatorType) {
        mCrossFadeModulatorType = crossFadeModulatorType;
    }

    public void setSeamlessPreLoadGapInMs(long maxGapInMs, long minGapInMs) {
        mSeamlessPreLoadMaxGapInMs = maxGapInMs;
        mSeamlessPreLoadMinGapInMs = minGapInMs;
    }

    public void setSeamlessEndEmptyFrameRemoveTimeMs(long removeEmptyFrameEndTime, int checkFrameInterval) {
        mSeamlessEndEmptyFrameRemoveTime = removeEmptyFrameEndTime;
        mSeamlessEndEmptyCheckTime = checkFrameInterval;
    }

    public void setSeamlessStartEmptyFrameRemoveTimeMs(long removeEmptyFrameStartTime) {
        mSeamlessStartEmptyFrameRemoveTime = removeEmptyFrameStartTime;
    }

    public void setSeamlessEmptyFrameThrDb(float emptyFrameThrDb) {
        mSeamlessEmptyFrameThr = emptyFrameThrDb;
    }

    /**
     * The next track is prepared when the remaining time is at most preLoadTime + crossFadeTime and
     * more than prepareNextMinTime; the fade runs over the last crossFadeTime. Negative values are
     * refused.
     */
    public boolean setCrossFadeAndPreloadTimeInMs(long crossFadeTime, long preLoadTime, long prepareNextMinTime) {
        if (crossFadeTime < 0 || preLoadTime < 0 || prepareNextMinTime < 0) {
            return false;
        }
        mCrossFadeTimeInMs = crossFadeTime;
        mCrossFadePreLoadTimeInMs = preLoadTime;
        mCrossFadePrepareNextMinTimeInMs = prepareNextMinTime;
        return true;
    }

    public boolean setAutoMixPreLoadTimeInMs(int autoMixPreLoadTime, int autoMixNextPrepareMinTimeMs) {
        if (autoMixPreLoadTime < 0 || autoMixNextPrepareMinTimeMs < 0) {
            return false;
        }
        mAutoMixPreLoadTimeMs = autoMixPreLoadTime;
        mAutoMixPrepareNextMinTimeMs = autoMixNextPrepareMinTimeMs;
        return true;
    }

    /**
     * The current track fades out from autoMixOutTime over autoMixOutCrossTime.
     */
    public boolean setAutoMixTime(long autoMixOutTime, int autoMixOutCrossTime) {
        mAutoMixOutTimMs = autoMixOutTime;
        mAutoMixOutCrossTimMs = autoMixOutCrossTime;
        return true;
    }

    public long getAutoMixOutTimeMs() {
        return mAutoMixOutTimMs;
    }

    public long getAutoMixInCrossTimeMs() {
        return mAutoMixInCrossTimeMs;
    }
}

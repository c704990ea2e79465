/*
 * Plays a queue of CommonPlayer instances one after another through a single shared output device,
 * on a decode thread that the constructor starts. run drives newPlayerLoop, which takes the head
 * of mPlayersList and waits on mPlayerPreparedCondition until that player is prepared. It then
 * creates the output device or reuses it, and loops: decode a buffer, convert bit depth, apply
 * effects, channel count and sample rate, pass the data to terminal audio listeners, and write it.
 * Control calls from other threads only set flags, push seek positions or change mStateRunner, and
 * the loop acts on them at the start of its next round. Listener callbacks are posted to an event
 * Handler, and when a track ends with a compatible prepared successor queued, the loop switches to
 * it without recreating the device.
 */
package com.tencent.qqmusic.mediaplayer;

import android.os.Handler;
import android.os.Looper;

import com.tencent.qqmusic.mediaplayer.audiofx.IAudioListener;
import com.tencent.qqmusic.mediaplayer.codec.BaseDecoder;
import com.tencent.qqmusic.mediaplayer.codec.extradecoder.TQDecoder;
import com.tencent.qqmusic.mediaplayer.upstream.ListPlayerListenerCallback;
import com.tencent.qqmusic.mediaplayer.util.AudioDataType;
import com.tencent.qqmusic.mediaplayer.util.Logger;
import com.tencent.qqmusic.mediaplayer.util.Util4Phone;
import com.tencent.qqmusic.mediaplayer.util.WaitNotify;
import com.tencent.qqmusic.mediaplayer.utils.AudioUtil;
import com.tencent.qqmusic.mediaplayer.utils.PlayStuckTraceWatch;

import java.util.List;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Serves as the Runnable for its own decode thread and as the PlayerDelegate for every player it
 * queues. CommonPlayer control calls therefore come back through the *IfWorking methods, which act
 * only when the caller is the current working player.
 */
public class NewPlayer extends NewPlayerBase implements INewPlayer, PlayerDelegate, Runnable {
    private static final String TAG = "NewPlayer";
    /**
     * Passed, together with 100, to mSignalControl.doWait while the first player waits for a start
     * call after it has been prepared.
     */
    private static final int CALL_PREPARED_DELAY_TIME = 20;
    /**
     * getCurrentPosition uses the output device's clock only while it is within this many
     * milliseconds of the decoder-based estimate. Otherwise it falls back to the decoder time.
     */
    private static final int USE_AUDIO_TRACK_TIME_THRESHOLD = 5000;
    /**
     * A counter shared across the process, so each NewPlayer gets the next id, starting at 1. The
     * id appears only in log lines.
     */
    private static final AtomicInteger PLAYER_ID_CREATOR = new AtomicInteger(0);
    int mPlayerID = PLAYER_ID_CREATOR.addAndGet(1);

    private Handler mEventHandler;
    private Looper mEventLooper;

    /**
     * Used for two blocking waits on the decode thread: the paused wait and the first-player wait
     * after prepare. startInternal, refreshTimeAndNotify and exitDecoderThread wake it through
     * doNotify.
     */
    private final WaitNotify mSignalControl = new WaitNotify();        //暂停等待控制信号
    /**
     * Guards the wait in newPlayerLoop for the working player to become prepared. onPrepared,
     * onError and exitDecoderThread signal the condition while holding this lock, so the loop can
     * check state and await without missing a signal.
     */
    private final ReentrantLock mPlayerPreparedLock = new ReentrantLock();
    private final Condition mPlayerPreparedCondition = mPlayerPreparedLock.newCondition();

    /**
     * 当前播放器的播放进度
     */
    private long mCurPosition = 0;
    /**
     * Reset at the start of each track and set by the first buffer that carries data.
     * decodeEndOrFailed uses it to treat an end with nothing decoded as an error rather than as
     * completion.
     */
    private boolean mHasDecodeSuccess = false;//当前歌曲是否已经解码过

    /**
     * The byte PCM buffer that each round's data passes through, from decode to write. The
     * processing steps write into mTempDecodeBufferInfo and then copy the result back here.
     */
    private final BufferInfo mDecodeBufferInfo = new BufferInfo();
    final BufferInfo mTempDecodeBufferInfo = new BufferInfo();
    /**
     * Holds the samples as floats when the output handler reports isUsingFloatForHighBitDepth. In
     * that mode handleBitDepth fills it from mDecodeBufferInfo, and the later steps work on it
     * instead of the byte buffer.
     */
    private final FloatBufferInfo mFloatBufferInfo = new FloatBufferInfo();
    final FloatBufferInfo mTempFloatBufferInfo = new FloatBufferInfo();

    /**
     * Filled by preDecodeWhenNextPrepared. At the start of a track, newPlayerLoop sets
     * usePreDecodeData when this buffer holds data, and decodeData then uses it in place of one
     * decoder call and drops it.
     */
    private BufferInfo mPreDecodeBufferInfo = null; //存储预解码数据
    private volatile boolean usePreDecodeData= false;

    /**
     * Set from the output handler whenever the device is created. It is both the byte count
     * requested from each decodeData call and the capacity given to the byte buffers.
     */
    private int mDecodeBuffSize; // 一次解码的数据大小
    private BaseOutputHandler mOutputDeviceHandler; // 音频输出
    /**
     * Counts how often onError has recreated the output device after the write errors it matches.
     * It is compared against mWriteFailedMaxRecreateCount so those recreations are bounded.
     */
    protected int mWriteFailedRecreateCount = 0;
    /**
     * Seek positions queued from any thread. handleSeekAction pops the most recent one and clears
     * the rest, so only the last seek in a burst runs.
     */
    private final Stack<Integer> mSeekRecord = new Stack<>();


    /**
     * Holds the last decoder return value. A positive value is a byte count; zero or less leads
     * newPlayerLoop to decodeEndOrFailed. The top-up decodes in decodeData also overwrite it.
     */
    private int mDecodeDataResult = 0; // 解码的结果 小于0表示解码失败
    // 输出的每个采样字节数，0 表示未进行统计
    private int mPlayBitDept = 0;
    /**
     * A running total of decoded bytes, including top-up decodes. correctTargetBitDepth uses it
     * with the decoder position to infer bit depth when the stream reports none.
     */
    private long mTotalPcm = 0; // 用于统计位深 当前准备播放的pcm大小
    /**
     * Set from the return of the terminal audio listeners in callbackAudioListener. When it is
     * true, that round's buffer is not written to the device.
     */
    private boolean mHasTerminal = false;


    /**
     * Cleared per track and set after a successful seek. From then on, onPlayStuck ignores
     * underruns for that track.
     */
    private boolean mHasSeeked = false; //记录當首進行播放時,是否進行過seek操作
    /**
     * Set by flushIfWorking. handleSeekAction only logs the output position and clears it, and
     * only in rounds with no seek pending.
     */
    private boolean mNeedFlush = false;
    /**
     * 退出标识
     */
    private volatile boolean mIsExitLoop = false;


    // 结束静音检测标记位
    private boolean mEndEmptyFrameDetectStarted = false;
    /**
     * Milliseconds of trailing silence cut from the current buffer by detectContEmptySamplePos.
     * mEndEmptyFrameDurationAfterDecodeTime holds the track time left at that point, and
     * getEndEmptyFrameTime reports their sum.
     */
    private long mEndEmptyFrameDurationBeforeDecodeTime = 0L;
    private long mEndEmptyFrameDurationAfterDecodeTime = 0L;

    // 开始静音检测标记位
    private boolean mStartEmptyFrameDetectStarted = false;
    // 标记歌曲是否无缝切歌
    private boolean mIsSeamlessChangeToNext = false;
    /**
     * Milliseconds of leading silence dropped at track start. getCurrentPosition adds it to the
     * output device position, and a successful seek resets it to 0 because the seek position is
     * already absolute.
     */
    private long mStartSkipTime = 0L;
    private long mStartEmptyFrameTime = 0L;

    /**
     * Makes sure onStartPrepareNext is posted at most once per track. The cross-fade and automix
     * asks also require it, so they only start after the next track has been requested.
     */
    private boolean mHasAskPrepareNext = false;
    // 等待播放的播放器队列
    private final LinkedBlockingDeque<CommonPlayer> mPlayersList = new LinkedBlockingDeque<>();
    /**
     * Keeps, for each queued player, the listener list that player had before addPlayer replaced
     * it. It forwards events to that list and hands it back on removal or release.
     */
    private final SeamlessPlayersListenerCallback mSeamlessPlayersListenerCallback = new SeamlessPlayersListenerCallback();
    /**
     * Written only on the decode thread, by prepareNextPlayer, the switch step and
     * releaseWorkingPlayer. Other threads compare callers against it to decide whether a control
     * call applies now.
     */
    private volatile CommonPlayer mWorkingPlayer = null;

    /**
     * Copied from the working player at the start of each track. mCreateAudioTrackInfo may later
     * be replaced in handleAudioEffect when the effects change the output format.
     */
    protected AudioInformation mInformation = null;
    protected CreateAudioTrackInfo mCreateAudioTrackInfo = null;
    /**
     * The state of this NewPlayer, separate from each CommonPlayer's own state. Listener
     * callbacks, control calls from other threads and the decode loop all update it.
     */
    private final PlayerStateRunner mStateRunner = new PlayerStateRunner(0);

    // 是否为首个播放的歌曲
    private boolean mIsFirstPlayer = true;
    // 是否需要设置音量
    private volatile boolean mNeedSetVolume = false;
    /**
     * The base volume set by the caller. Fades multiply these values by the modulator factor, and
     * stopping a fade restores them unchanged.
     */
    private volatile float mLeftVolume = 1.0f;
    private volatile float mRightVolume = 1.0f;
    // 华为 Android O 及以上机型的标记
    private boolean mIsMatchSetVolumeAsync;
    private volatile int prePlayerPlayStuckTimes = 0;
    // used to detected Continuously playing stuck event, record last audioTrack underrun count
    private volatile int mAudioTrackUnderrunCount = 0;
    private volatile boolean isFirstDecode = true;
    /**
     * Set from another thread by resetIfWorking and stopIfWorking. The decode loop checks them
     * each round and calls resetInternal or stopInternal on its own thread, after leaving the
     * inner loop.
     */
    private volatile CommonPlayer mNeedToResetPlayer = null;
    private volatile CommonPlayer mNeedToStopPlayer = null;

    // 记录第一次询问开始淡出的时间，用于统计连续执行耗时
    private long mFirstAskStartCrossFadeTime = 0L;
    /**
     * Set on the event thread once onStartCrossFade returns true. Until then askStartCrossFade
     * keeps posting the question every round.
     */
    private boolean mHasStartCrossFade = false;
    // 标记正在淡出中
    private volatile boolean mIsFadingOut = false;
    // 当前设置的淡出调制器
    private CrossFadeModulatorBase mFadeOutModulator = null;

    /**
     * The fade-in state set by startFadeIn. handleVolumeSet reads it each round.
     * mStopFadeInFadeOut is a request flag from pause and seek that handleVolumeSet consumes.
     */
    private volatile boolean mIsFadingIn = false;
    private CrossFadeModulatorBase mFadeInModulator = null;
    private volatile boolean mStopFadeInFadeOut = false;
    // 记录第一次询问开始automix的时间，用于统计连续执行耗时
    private long mFirstAskStartAutoMixTime = 0L;
    private boolean mHasStartAutoMix = false;
    // 播放器设置的监听事件

    private final NewPlayerCallback mNewPlayerCallback;

    /**
     * Installed on every queued player in place of its own listeners. Most events are forwarded to
     * mSeamlessPlayersListenerCallback, which routes them to that player's saved listeners; events
     * from the working player also change mStateRunner and wake the prepared wait.
     */
    private final PlayerListenerCallback playerListenerCallback = new PlayerListenerCallback() {

        @Override
        public void onBufferingUpdate(BaseMediaPlayer bmp, int percent) {
            mSeamlessPlayersListenerCallback.onBufferingUpdate(bmp, percent);
        }

        @Override
        public void onCompletion(BaseMediaPlayer bmp) {
            Logger.i(TAG, "playerListenerCallback.onCompletion bmp = " + bmp);
            mSeamlessPlayersListenerCallback.onCompletion(bmp);
        }

        @Override
        public void onSeekComplete(BaseMediaPlayer bmp, int seekPosition) {
            Logger.i(TAG, "playerListenerCallback.onSeekComplete bmp = " + bmp + " seekPosition = " + seekPosition);
            mSeamlessPlayersListenerCallback.onSeekComplete(bmp, seekPosition);
        }

        /**
         * 播放过程中 解码或者播放相关失败的导致错误
         */
        @Override
        public void onError(BaseMediaPlayer bmp, int what, int extra, int internalCode) {
            Logger.e(TAG, "playerListenerCallback.onError bmp = " + bmp + " what = " + what + ", extra = " + extra);
            // Errors from players other than the working one are only forwarded. Errors from the
            // working player also move this player to state 9.
            if (bmp == mWorkingPlayer) {

                // 写入失败时在次数限制内重建输出设备
                if (what == 92 && (extra == 102 || extra == 105)
                        && mWriteFailedRecreateCount < mWriteFailedMaxRecreateCount) {
                    // For the matched write errors, while the recreate budget lasts, the device is
                    // rebuilt and resumed if it was playing. The error is then swallowed and
                    // listeners never see it.
                    mWriteFailedRecreateCount++;
                    boolean isPlaying = mOutputDeviceHandler.isPlaying();
                    boolean created = createOutputDeviceIfNeed(BaseOutputHandler.CreateType.Type_WriteFailed);
                    if (created && isPlaying) {
                        mOutputDeviceHandler.play();
                    }
                    return;
                }

                // Moving to 9 and calling signalAll under the lock wakes a decode thread blocked
                // in await. It then finds the player not prepared and leaves the loop.
                try {
                    mPlayerPreparedLock.lock();
                    mStateRunner.transfer(9);
                    mPlayerPreparedCondition.signalAll();
                } finally {
                    mPlayerPreparedLock.unlock();
                }

                mSeamlessPlayersListenerCallback.onError(bmp, what, extra, internalCode);
            } else {
                mSeamlessPlayersListenerCallback.onError(bmp, what, extra, internalCode);
            }
        }

        /**
         * 单个 {@link BaseMediaPlayer} 加载成功的回调
         */
        @Override
        public void onPrepared(BaseMediaPlayer bmp) {
            Logger.i(TAG, "playerListenerCallback.onPrepared bmp = " + bmp);
            if (bmp == mWorkingPlayer) {
                try {
                    mPlayerPreparedLock.lock();
                    // Calls transfer with target 3 and 0, 1 and 2 as the other arguments.
                    // signalAll then releases newPlayerLoop, which re-reads the working player's
                    // own state before it continues.
                    mStateRunner.transfer(3, 0, 1, 2);
                    mPlayerPreparedCondition.signalAll();
                } finally {
                    mPlayerPreparedLock.unlock();
                }
            }
        }

        /**
         * 歌曲起播通知
         **/
        @Override
        public void onStarted(BaseMediaPlayer bmp) {
            mSeamlessPlayersListenerCallback.onStarted(bmp);
        }

        @Override
        public void onStateChanged(BaseMediaPlayer bmp, int state) {
            // 只响应工作中的播放器的状态
            if (bmp == mWorkingPlayer) {
                // Only the working player's state is mirrored into mStateRunner. Every player's
                // change is still passed on to its saved listeners.
                mStateRunner.transfer(state);
            }
            mSeamlessPlayersListenerCallback.onStateChanged(bmp, state);
        }

        @Override
        public void onUnderRun(BaseMediaPlayer bmp, int count) {
            mSeamlessPlayersListenerCallback.onUnderRun(bmp, count);
        }
    };


    // can change the DecodeLoop Thread from here
    private final QMThreadExecutor decodeLoopThreadExecutor = new QMThreadExecutor() {
        @Override
        public void execute(Runnable r, Thread.UncaughtExceptionHandler handler) {
            // Each execute call starts a new thread at maximum priority. startDecodeLoopThread
            // passes a null handler, and run catches Throwable itself in any case.
            Thread thread = new Thread(r, "NewPlayer_Decode");
            thread.setUncaughtExceptionHandler(handler);
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        }
    };

    /**
     * create a new MusicPlayer system instance
     *
     * @param playerListener the listener for player
     */
    public NewPlayer(NewPlayerCallback playerListener, AudioOutputType type) {
        Logger.i(TAG, "NewPlayer mPlayerID = " + mPlayerID);
        mNewPlayerCallback = playerListener;
        mIsMatchSetVolumeAsync = Util4Phone.isMatchHuaweiAboveAndroidO();
        // The output handler must exist before initStates, which attaches the error callback to
        // it. The event looper must exist before the thread starts, so that the loop's posted
        // callbacks have a Handler.
        mOutputDeviceHandler = OutputDeviceManager.getOutputDeviceHandler(type);
        initStates();
        initEventLooper();
        startDecodeLoopThread();
    }


    @Override
    public boolean addPlayer(CommonPlayer player) {
        // Adds the player with automix in-time and cross time both set to 0.
        return addPlayer(player, 0, 0);
    }

    @Override
    public boolean addPlayer(CommonPlayer player, long autoMixInTime, int autoMixInCrossTime) {
        Logger.i(TAG, "addPlayer mPlayerID = " + mPlayerID + " CommonPlayer Id = " + player.mPlayerID +
                "autoMixInTimeMs = " + autoMixInTime + " autoMixInCrossTimeMs = " + autoMixInCrossTime);
        // These are single fields for the whole instance, so each addPlayer call overwrites the
        // automix in-times used by the fade-in later.
        mAutoMixInTimeMs = autoMixInTime;
        mAutoMixInCrossTimeMs = autoMixInCrossTime;
        // Adding is refused in state 7, 9 or 8, the values isCompleted, isError and isEnd test
        // for.
        if (mStateRunner.isEqual(7, 9, 8)) {
            Logger.e(TAG, wrapLog(player, "[addPlayer] cannot add player in invalid state, State: " +
                    mStateRunner.get()));
            return false;
        }
        // The player's existing listeners are copied into the delegate before
        // playerListenerCallback replaces them. After that the player's own list points back here,
        // and removal or release hands the copy back.
        player.setPlayerDelegate(this); // 每个 Player 都需要设置代理
        ListPlayerListenerCallback delegate = new ListPlayerListenerCallback();
        delegate.addAll(player.getPlayerListenerCallbacks().toCollection());
        player.setPlayerListenerCallback(playerListenerCallback);
        mPlayersList.add(player);
        mSeamlessPlayersListenerCallback.put(player, delegate);
        return true;
    }

    @Override
    public boolean removePlayer(CommonPlayer player) {
        // The working player cannot be removed because the decode loop is using it. Removing a
        // player that is not queued only logs, and the method still returns true.
        Logger.i(TAG, "[removePlayer] mPlayerID = " + mPlayerID + "CommonPlayer Id = " + player.mPlayerID);
        if (mWorkingPlayer != null && mWorkingPlayer == player) {
            Logger.e(TAG, wrapLog(player, "[removePlayer] cannot remove current working player!!"));
            return false;
        }
        if (mPlayersList.contains(player)) {
            mPlayersList.remove(player);
            ListPlayerListenerCallback delegate = mSeamlessPlayersListenerCallback.remove(player);
            // 移除歌曲是还原各项代理
            player.setPlayerDelegate(null);
            player.setPlayerListenerCallback(delegate);
            Logger.i(TAG, wrapLog(player, "[removePlayer] successfully remove player, playerId: " + player.mPlayerID));
        } else {
            Logger.e(TAG, wrapLog(player, "[removePlayer] not contain this player"));
        }
        return true;
    }


    @Override
    public void release() {
        // Dropping the Handler first discards pending posted callbacks. The decode thread then
        // sees mIsExitLoop and releases the device and all players in run's finally block.
        Logger.i(TAG, "release mPlayerID = " + mPlayerID);
        releaseEventLooper();
        exitDecoderThread();
    }

    /**
     * 设置静音检测的阈值
     * */
    public void setEmptyFrameThrDb(float emptyFrameThrDb) {
        mSeamlessEmptyFrameThr = emptyFrameThrDb;
    }




    /**
     * 根据需要判断是否重新创建AT
     *
     */
    private boolean createOutputDeviceIfNeed(BaseOutputHandler.CreateType createType) {
        // The device is rebuilt only when the track's parameters differ from the current device or
        // the call follows a write failure. A rebuild resizes the decode buffer and resets both
        // end-silence durations. The method returns true without a rebuild when nothing changed or
        // when no create info is set.
        if (mCreateAudioTrackInfo != null
                && (mOutputDeviceHandler.isOutputParamsChanged(mCreateAudioTrackInfo)||createType == BaseOutputHandler.CreateType.Type_WriteFailed)) {
            boolean isCreated = mOutputDeviceHandler.createOutputDevice(mInformation, mCreateAudioTrackInfo, createType);
            mDecodeBuffSize = mOutputDeviceHandler.getDecoderBufferSize();
            mDecodeBufferInfo.setByteBufferCapacity(mDecodeBuffSize);
            mEndEmptyFrameDurationBeforeDecodeTime = 0L;
            mEndEmptyFrameDurationAfterDecodeTime = 0L;
            setOutputDataFormat(mCreateAudioTrackInfo.sampleRate,mCreateAudioTrackInfo.channelCount,
                    mCreateAudioTrackInfo.bytesPerSample,mCreateAudioTrackInfo.isUseFloatForHighDepth);
            return isCreated;
        }
        if (mCreateAudioTrackInfo != null) {
            setOutputDataFormat(mCreateAudioTrackInfo.sampleRate,mCreateAudioTrackInfo.channelCount,
                    mCreateAudioTrackInfo.bytesPerSample,mCreateAudioTrackInfo.isUseFloatForHighDepth);
        }
        return true;
    }

    /**
     * 解码下一首的一帧数据以提前解决底层解码耗时问题
     *
     * @param nextPlayer 下一首
     */
    private void preDecodeWhenNextPrepared(CommonPlayer nextPlayer) {
        // Decodes one buffer of the next track ahead of time, sized by the current
        // mDecodeBuffSize, so the first round after the switch can skip one decoder call. Only a
        // positive result is stored as bufferSize.
        BaseDecoder decoder = nextPlayer.getDecoder();
        if (decoder != null) {
            AudioInformation info = nextPlayer.getCurrentAudioInformation();
            mPreDecodeBufferInfo = new BufferInfo();
            mPreDecodeBufferInfo.setDataFormat((int) info.getSampleRate(), info.getChannels());
            mPreDecodeBufferInfo.setByteBufferCapacity(mDecodeBuffSize);
            final int preDecodeResult = decoder.decodeData(mDecodeBuffSize, mPreDecodeBufferInfo.byteBuffer);
            if (preDecodeResult > 0) {
                Logger.i(TAG, wrapLog(nextPlayer, "[preDecodeWhenNextPrepared] decode success"));
                mPreDecodeBufferInfo.bufferSize = preDecodeResult;
            } else if (preDecodeResult < 0) {
                Logger.i(TAG, wrapLog(nextPlayer, "[preDecodeWhenNextPrepared] decode error, preDecodeResult: " + preDecodeResult));
            } else {
                //读取结尾
                Logger.i(TAG, wrapLog(nextPlayer, "[preDecodeWhenNextPrepared] decode return end"));
            }
        } else {
            Logger.e(TAG, wrapLog(nextPlayer, "[preDecodeWhenNextPrepared] decoder is null"));
        }
    }

    /**
     * handle seek action
     *
     * @return 是否成功
     */
    private boolean handleSeekAction() {
        // Seek positions arrive from other threads, so the stack is read under its own lock. For
        // example, pushes of 10000, 20000 and 30000 lead to a single seek to 30000.
        int seekPosition = -1;
        synchronized (mSeekRecord) {
            if (!mSeekRecord.empty()) {
                seekPosition = mSeekRecord.pop();
                mSeekRecord.clear();
                Logger.i(TAG, wrapLog(mWorkingPlayer, "execute seek: " + seekPosition + ", abandon the others"));
            }
        }
        if (seekPosition >= 0) {
            int ret = -1;
            BaseDecoder decoder = mWorkingPlayer.getDecoder();
            if (decoder != null) {
                ret = decoder.seekTo(seekPosition);
            } else {
                Logger.e(TAG, wrapLog(mWorkingPlayer, "[handleSeekAction] decoder is null"));
            }
            // On success the output device, the position cache and every listener are told about
            // the new position. A failed seekTo reports error 95/74 and returns false, which ends
            // the current track's loop.
            if (ret >= 0) {
                mOutputDeviceHandler.handleSeek(seekPosition);
                mCurPosition = seekPosition;
                mStartSkipTime = 0L;
                notifySeekCompleteForAudioListeners(seekPosition);
                mSeamlessPlayersListenerCallback.onSeekComplete(mWorkingPlayer, seekPosition);
                mHasSeeked = true;
            } else {
                Logger.e(TAG, wrapLog(mWorkingPlayer, "[handleSeekAction] seekTo failed: " + ret));
                onError(mWorkingPlayer, 95, 74);
                return false;
            }
        } else {
            if (mNeedFlush) {
                int hasPlayTime = mOutputDeviceHandler.getPlayPosition();
                Logger.e(TAG, wrapLog(mWorkingPlayer, "[handleSeekAction] flashback to " + hasPlayTime));
                mNeedFlush = false;
            }
        }
        return true;
    }

    /**
     * 处理音量的设置
     */
    private void handleVolumeSet() {
        // Runs once per round on the decode thread. A pending volume from a flagged device is
        // applied first. A stop-fade request from pause or seek ends an active fade-in, restoring
        // the base volume, and returns for this round.
        if(mNeedSetVolume){
            mOutputDeviceHandler.setStereoVolume(mLeftVolume, mRightVolume);
            mNeedSetVolume = false;
        }
        if (mStopFadeInFadeOut) {
            Logger.i(TAG, "handleVolumeSet mStopFadeInFadeOut mIsFadingOut = " + mIsFadingOut + " mIsFadingIn = " + mIsFadingIn);
            if (mIsFadingIn) {
                stopFadeIn();
            }
            mStopFadeInFadeOut = false;
            return;
        }

        if (mIsFadingOut && mFadeOutModulator != null) {
            // Under automix the fade-out changes no volume. Once the decoder passes the modulator
            // end with at least 2000 ms left, it queues a seek to one second before the end. For
            // example, with duration 240000, end 200000 and position 200050, the seek goes to
            // 239000 and the tail skip becomes 38950.
            if (mCurPlayStrategy != null && mCurPlayStrategy.isAutoMixStrategy()) {
                if (getCurPositionByDecoder() >= mFadeOutModulator.end) {
                    long duration = getDuration();
                    if (duration - mFadeOutModulator.end >= 2000) {
                        int seekTime = getDuration() - 1000;
                        addSeekRecord(seekTime);
                        CommonPlayer workingPlayer = mWorkingPlayer;
                        if (workingPlayer != null) {
                            workingPlayer.setTailSkipTime(Math.max(seekTime - getCurPositionByDecoder(), 0L));
                        }
                    }
                    mIsFadingOut = false;
                    mFadeOutModulator = null;
                }
                return;
            }
            // For a cross-fade the base volume is scaled by the modulator factor at the decoder
            // position. If the position is before the window start, for example after a seek
            // backwards, the fade-out is cancelled and full volume restored.
            if (getCurPositionByDecoder() >= mFadeOutModulator.start) {
                float fadeOutFactor = mFadeOutModulator.getFadeOutFactor(getCurPositionByDecoder());
                Logger.d(TAG, "handleVolumeSet working player = " + mWorkingPlayer + " fadeOutFactor = " + fadeOutFactor + " decoder position = " + getCurPositionByDecoder());
                mOutputDeviceHandler.setStereoVolume(mLeftVolume * fadeOutFactor, mRightVolume * fadeOutFactor);
            } else {
                stopFadeOut();
            }

        } else if (mIsFadingIn && mFadeInModulator != null) {
            // The fade-in scales volume until the decoder position passes the modulator end. Past
            // that point stopFadeIn restores the base volume and tells the working player that the
            // fade-in ended.
            if (getCurPositionByDecoder() <= mFadeInModulator.end) {
                float fadeInFactor = mFadeInModulator.getFadeInFactor(getCurPositionByDecoder());
                Logger.d(TAG, "handleVolumeSet working player = " + mWorkingPlayer + " fadeInFactor = " + fadeInFactor + " decoder position = " + getCurPositionByDecoder());
                mOutputDeviceHandler.setStereoVolume(mLeftVolume * fadeInFactor, mRightVolume * fadeInFactor);
            } else {
                stopFadeIn();
            }
        }
    }

    private void stopFadeIn() {
        mWorkingPlayer.endFadeIn();
        mIsFadingIn = false;
        mFadeInModulator = null;
        mOutputDeviceHandler.setStereoVolume(mLeftVolume, mRightVolume);
    }

    private void stopFadeOut() {
        mIsFadingOut = false;
        mFadeOutModulator = null;
        mOutputDeviceHandler.setStereoVolume(mLeftVolume, mRightVolume);
    }

    private void pausedAndWait() {
        // Pauses the device and then blocks the decode thread while isPaused holds. startInternal
        // wakes it through doNotify, and the caller's continue restarts the round with the state
        // checks.
        mOutputDeviceHandler.pause();
        Logger.i(TAG, wrapLog(mWorkingPlayer, "paused. waiting..."));
        mSignalControl.doWait(2000L, 5, new WaitNotify.WaitListener() {
            @Override
            public boolean keepWaiting() {
                return isPaused();
            }
        });
        Logger.i(TAG, wrapLog(mWorkingPlayer, "woke after pausing"));
    }

    /**
     * 解码到buffer中
     *
     * @return 解码是否成功
     */
    private boolean decodeData() {
        // Returns false only when there is no working player or decoder, or when
        // SoNotFindException occurs, which also reports error 92/62. Zero or negative decode
        // results still return true, and newPlayerLoop handles them through bufferSize.
        if (mWorkingPlayer == null) {
            Logger.e(TAG, wrapLog(null, "[decodeData] mWorkingPlayer is null"));
            return false;
        }
        BaseDecoder decoder = mWorkingPlayer.getDecoder();
        if (decoder == null) {
            Logger.e(TAG, wrapLog(mWorkingPlayer, "[decodeData] decoder is null"));
            return false;
        }
        try {
            // Pre-decoded data is used at most once, on the first round of the track it was made
            // for, and is then dropped.
            if (mPreDecodeBufferInfo != null && mPreDecodeBufferInfo.bufferSize > 0 && usePreDecodeData) { //应用预解码的pcm数据
                Logger.i(TAG, wrapLog(mWorkingPlayer, "[decodeData] use pre decode data"));
                mPreDecodeBufferInfo.copyTo(mDecodeBufferInfo);
                mDecodeDataResult = mPreDecodeBufferInfo.bufferSize;
                mPreDecodeBufferInfo = null;
                usePreDecodeData = false;
            } else {
                mDecodeBufferInfo.setByteBufferCapacity(mDecodeBuffSize);
                mDecodeDataResult = decoder.decodeData(mDecodeBuffSize, mDecodeBufferInfo.byteBuffer);
                mDecodeBufferInfo.bufferSize = mDecodeDataResult;
                mDecodeBufferInfo.setDataFormat((int) mInformation.getSampleRate(), mInformation.getChannels());
            }
            mTotalPcm += mDecodeBufferInfo.bufferSize;
            //mPlayBitDept == 0 表示未统计
            if (mPlayBitDept == 0) {
                // This runs only on the first measurement. It tops up the buffer until it holds
                // minSize bytes, with at most 11 extra decodes, since the counter 解码次数 runs from
                // 10 down to 0. For example, with minSize 16384 and 4096-byte decodes, three
                // top-ups reach 16384.
                long minSize = AudioUtil.getCalcBitMinSize(mInformation);
                Logger.i(TAG, wrapLog(mWorkingPlayer, "minSize: " + minSize + ", mDecodeBufferInfo.bufferSize: " + mDecodeBufferInfo.bufferSize));
                // 统计到最小数据
                if (minSize > 0) {
                    int 解码次数 = 10;
                    while (mDecodeBufferInfo.bufferSize < minSize && 解码次数 >= 0) {
                        mDecodeBufferInfo.setTempByteBufferCapacity(mDecodeBuffSize);
                        int preDecodeSize = decoder.decodeData(mDecodeBuffSize, mDecodeBufferInfo.tempByteBuffer);
                        mDecodeDataResult = preDecodeSize;
                        if (preDecodeSize > 0) {
                            mDecodeBufferInfo.appendByte(mDecodeBufferInfo.tempByteBuffer, 0, preDecodeSize);
                            mDecodeBufferInfo.bufferSize += preDecodeSize;
                            mTotalPcm += preDecodeSize;
                        }
                        解码次数--;
                        Logger.d(TAG, wrapLog(mWorkingPlayer, "decode tmpSize: " + preDecodeSize + ", mDecodeBufferInfo.bufferSize: " + mDecodeBufferInfo.bufferSize));
                    }
                }
                // 位深未知时根据已解码的数据计算位深
                if (mInformation != null && mInformation.getBitDepth() == 0) {
                    // When the source reports bit depth 0, the depth inferred from the decoded
                    // bytes and decoder time is written into mInformation and given to the output
                    // device before the output bytes per sample are read back.
                    int targetBitDepth = correctTargetBitDepth(mTotalPcm, getCurPositionByDecoder(), mInformation);
                    mOutputDeviceHandler.setBitDepth(targetBitDepth);
                }
                mPlayBitDept = mOutputDeviceHandler.getOutputBytesPerSample();
                Logger.w(TAG, wrapLog(mWorkingPlayer, "mPlayBitDept: " + mPlayBitDept));
            }
        } catch (SoNotFindException e) {
            Logger.e(TAG, e);
            onError(mWorkingPlayer, 92, 62);
            return false;
        }
        return true;
    }

    /**
     * Infers the bit depth from total PCM bytes, decoder position, channel count and sample rate,
     * and writes the result back into the given AudioInformation.
     */
    int correctTargetBitDepth(long totalPcm, long curPosition, AudioInformation information) {
        int targetBitDepth = AudioRecognition.calcBitDept(totalPcm, curPosition, information.getChannels(), information.getSampleRate());
        information.setBitDept(targetBitDepth);
        Logger.w(TAG, "[correctTargetBitDepth] create audiotrack with wrong bitDepth, there may cause some problem!! mTargetBitDepth:" + targetBitDepth);
        return targetBitDepth;
    }

    private void handleSampleRate(){
        // Resamples only when the rate after effects differs from the device's output rate. The
        // float or byte path is chosen by the same flag that handleBitDepth used. The result is
        // copied back with deepCopyTo when useByteBufferForAll is set, and with copyTo otherwise.
        AudioDataFormat audioDataFormatAfterAE = mWorkingPlayer.getAudioDataFormatAfterAE();
        if(audioDataFormatAfterAE!=null&&mInformation!=null
                &&mOutputDeviceHandler.getOutputSampleRate()!=audioDataFormatAfterAE.sampleRate){
            if (mOutputDeviceHandler.isUsingFloatForHighBitDepth()) {
                mTempFloatBufferInfo.setFloatBufferCapacity(mFloatBufferInfo.bufferSize);
                mTempFloatBufferInfo.bufferSize = 0;
                AudioUtil.handleHighSample(mFloatBufferInfo,mTempFloatBufferInfo,audioDataFormatAfterAE.sampleRate
                        ,mOutputDeviceHandler.getOutputSampleRate());
                if (mOutputDeviceHandler.useByteBufferForAll()) {
                    mTempFloatBufferInfo.deepCopyTo(mFloatBufferInfo);
                } else {
                    mTempFloatBufferInfo.copyTo(mFloatBufferInfo);
                }
            }else {
                mTempDecodeBufferInfo.setByteBufferCapacity(mDecodeBuffSize);
                mTempDecodeBufferInfo.bufferSize = 0;
                AudioUtil.handleHighSample(mDecodeBufferInfo,mTempDecodeBufferInfo,audioDataFormatAfterAE.sampleRate
                        ,mOutputDeviceHandler.getOutputSampleRate(),mOutputDeviceHandler.getOutputBytesPerSample());
                if (mOutputDeviceHandler.useByteBufferForAll()) {
                    mTempDecodeBufferInfo.deepCopyTo(mDecodeBufferInfo);
                } else {
                    mTempDecodeBufferInfo.copyTo(mDecodeBufferInfo);
                }
            }
        }
    }

    private void handleBitDepth(){
        // Converts when the device's bytes per sample differ from the source's, and only on the
        // byte path. Output that uses the byte buffer for everything converts to the device depth.
        // An 8-bit source goes through a fresh temporary buffer into 16-bit, and other sources use
        // mTempDecodeBufferInfo into 16-bit.
        if (mInformation != null &&
                mOutputDeviceHandler.getOutputBytesPerSample() != mInformation.getBitDepth() && !mOutputDeviceHandler.isUsingFloatForHighBitDepth()) {// bitDepth == 2代表16bit
            if (mOutputDeviceHandler.useByteBufferForAll()) {
                BufferInfo tempBufferInfo = new BufferInfo();
                tempBufferInfo.setByteBufferCapacity(mDecodeBuffSize);
                tempBufferInfo.bufferSize = 0;
                AudioUtil.convertBitDepth(mDecodeBufferInfo, tempBufferInfo, mInformation.getBitDepth(),mInformation.getIsFloat(),mOutputDeviceHandler.getOutputBytesPerSample());
                tempBufferInfo.deepCopyTo(mDecodeBufferInfo);
            } else if (mInformation.getBitDepth() < 2) { //如果是8bit必须使用tempbuffer方式进行处理
                BufferInfo tempBufferInfo = new BufferInfo();
                tempBufferInfo.setByteBufferCapacity(mDecodeBuffSize);
                tempBufferInfo.bufferSize = 0;
                AudioUtil.convertBitDepthTo16(mDecodeBufferInfo, tempBufferInfo, mInformation.getBitDepth(), mInformation.getIsFloat());
                tempBufferInfo.deepCopyTo(mDecodeBufferInfo);
            } else{
                mTempDecodeBufferInfo.setByteBufferCapacity(mDecodeBuffSize);
                mTempDecodeBufferInfo.bufferSize = 0;
                AudioUtil.convertBitDepthTo16(mDecodeBufferInfo, mTempDecodeBufferInfo, mInformation.getBitDepth(), mInformation.getIsFloat());
                mTempDecodeBufferInfo.copyTo(mDecodeBufferInfo);
            }
        }
        // On the float path the float buffer is filled here, every round, and all later steps and
        // the write use it.
        if (mOutputDeviceHandler.isUsingFloatForHighBitDepth()){
            AudioUtil.convertBytePcmToFloatPcm(mDecodeBufferInfo, mFloatBufferInfo, mInformation.getBitDepth(), mInformation.getIsFloat());
        }
    }

    /**
     * 处理usb输出时通道数与数据不一致的情况
     * */
    void handleChannelCount(){
        // Only USB PCM output is handled. When the device's channel count differs from the
        // buffer's, the data goes through convertToStereo and is copied back the same way as in
        // the other steps.
        if (mOutputDeviceHandler.getAudioOutputType() == AudioOutputType.TYPE_USB && mOutputDeviceHandler.getOutputDataType() == AudioDataType.TYPE_PCM) {
            int trackChannelCount = mOutputDeviceHandler.getOutputChannelCount();
            if (mOutputDeviceHandler.isUsingFloatForHighBitDepth()) {
                if (trackChannelCount != mFloatBufferInfo.channels) {
                    mTempFloatBufferInfo.bufferSize = 0;
                    AudioUtil.convertToStereo(mFloatBufferInfo, mTempFloatBufferInfo, mFloatBufferInfo.channels);
                    if (mOutputDeviceHandler.useByteBufferForAll()) {
                        mTempFloatBufferInfo.deepCopyTo(mFloatBufferInfo);
                    } else {
                        mTempFloatBufferInfo.copyTo(mFloatBufferInfo);
                    }
                }
            }else {
                if (trackChannelCount != mDecodeBufferInfo.channels) {
                    mTempDecodeBufferInfo.bufferSize = 0;
                    AudioUtil.convertToStereo(mDecodeBufferInfo, mTempDecodeBufferInfo, mOutputDeviceHandler.getOutputBytesPerSample(), mDecodeBufferInfo.channels);
                    if (mOutputDeviceHandler.useByteBufferForAll()) {
                        mTempDecodeBufferInfo.deepCopyTo(mDecodeBufferInfo);
                    } else {
                        mTempDecodeBufferInfo.copyTo(mDecodeBufferInfo);
                    }
                }
            }
        }
    }

    void handleBitDepthBeforeWrite(){
        // When the float pipeline feeds a device that takes bytes for everything, the floats are
        // converted back to bytes at the device's sample size just before writing.
        if(mOutputDeviceHandler.isUsingFloatForHighBitDepth() && mOutputDeviceHandler.useByteBufferForAll()){
            mTempDecodeBufferInfo.setByteBufferCapacity(mDecodeBuffSize);
            mTempDecodeBufferInfo.bufferSize = 0;
            AudioUtil.convertFloatPcmToBytePcm(mFloatBufferInfo,mTempDecodeBufferInfo,mOutputDeviceHandler.getOutputBytesPerSample());
            mTempDecodeBufferInfo.deepCopyTo(mDecodeBufferInfo);
        }
    }
    private void handleAudioEffect() {
        // Runs the non-terminal audio listeners, which may change rate or channel count. On the
        // byte path with useByteBufferForAll they run only for 2-byte output. The buffer's
        // resulting format is compared with the format recorded after effects.
        AudioDataFormat newFormat = new AudioDataFormat();
        //增加了均衡器的处理，对pcm数据进行了剪切、变频等操作，写到AudioTrack的时候需要检查format，如果不一致需要修改createInfo，重新创建AudioTrack
        List<IAudioListener> audioListenerList = mWorkingPlayer.getAudioListener(false);
        if (mOutputDeviceHandler.isUsingFloatForHighBitDepth()) {
            if (audioListenerList != null && !audioListenerList.isEmpty()) {
                mTempFloatBufferInfo.setFloatBufferCapacity(mFloatBufferInfo.bufferSize);
                mTempFloatBufferInfo.setDataFormat(mFloatBufferInfo.sampleRate, mFloatBufferInfo.channels);
                mTempFloatBufferInfo.bufferSize = 0;
                AudioUtil.processFloatAudioListeners(audioListenerList, mFloatBufferInfo, mTempFloatBufferInfo, getCurPositionByDecoder(), false, getTraceWatch());
                if (mOutputDeviceHandler.useByteBufferForAll()) {
                    mTempFloatBufferInfo.deepCopyTo(mFloatBufferInfo);
                } else {
                    mTempFloatBufferInfo.copyTo(mFloatBufferInfo);
                }
            }
            newFormat.sampleRate = mFloatBufferInfo.sampleRate;
            newFormat.channels = mFloatBufferInfo.channels;
        }else {
            if (audioListenerList != null && !audioListenerList.isEmpty()) {
                mTempDecodeBufferInfo.setByteBufferCapacity(mDecodeBuffSize);
                mTempDecodeBufferInfo.setDataFormat(mDecodeBufferInfo.getSampleRate(),mDecodeBufferInfo.getChannels());
                mTempDecodeBufferInfo.bufferSize = 0;
                if (mOutputDeviceHandler.useByteBufferForAll()) {
                    if (mOutputDeviceHandler.getOutputBytesPerSample() == 2) {
                        AudioUtil.processAudioListeners(audioListenerList, mDecodeBufferInfo, mTempDecodeBufferInfo, getCurPositionByDecoder(), false, getTraceWatch());
                        mTempDecodeBufferInfo.deepCopyTo(mDecodeBufferInfo);
                    }
                } else {
                    AudioUtil.processAudioListeners(audioListenerList, mDecodeBufferInfo, mTempDecodeBufferInfo, getCurPositionByDecoder(), false, getTraceWatch());
                    mTempDecodeBufferInfo.copyTo(mDecodeBufferInfo); // 原来的设置成下一次路由的buffer
                }
            }
            newFormat.sampleRate = mDecodeBufferInfo.sampleRate;
            newFormat.channels = mDecodeBufferInfo.channels;
        }
        AudioDataFormat originFormat = mWorkingPlayer.getAudioDataFormatAfterAE();
        // When the effects changed the format, a new create info is built from it and the old
        // info's other fields. The device is rebuilt only if the output parameters really changed,
        // and it is resumed when it was playing.
        if (originFormat != null && !originFormat.equals(newFormat)) {
            // update audioTrack
            mWorkingPlayer.setAudioDataFormatAfterAE(newFormat);
            CreateAudioTrackInfo info = mOutputDeviceHandler.getCreateOutputDeviceInfo(newFormat.sampleRate, newFormat.channels, mCreateAudioTrackInfo.channelMask,
                     mCreateAudioTrackInfo.bytesPerSample,mCreateAudioTrackInfo.isPriorityFloatOutput,
                    mCreateAudioTrackInfo.leastCommonMultiple, mCreateAudioTrackInfo.decodeBufferSize, mCreateAudioTrackInfo.streamType, mCreateAudioTrackInfo.transferMode,
                    mCreateAudioTrackInfo.audioUsage,mCreateAudioTrackInfo.audioContentType,mInformation.getEnumDataType());
            if (mOutputDeviceHandler.isOutputParamsChanged(info)) { // 如果音频参数变了，则需要重新创建AudioTrack
                boolean isPlaying = mOutputDeviceHandler.isPlaying();
                mCreateAudioTrackInfo = info;
                boolean createAudioTrack = createOutputDeviceIfNeed(BaseOutputHandler.CreateType.Type_FormatChange);
                if (createAudioTrack && isPlaying) {
                    mOutputDeviceHandler.play();
                }
            }
        }
    }

    private void callbackAudioListener() {
        // Terminal listeners process the buffer in place, reading and writing the same buffer.
        // Their return value decides through mHasTerminal whether this round is written.
        if (mOutputDeviceHandler.isUsingFloatForHighBitDepth()) {
            List<IAudioListener> audioListenerList = mWorkingPlayer.getAudioListener(true);
            mHasTerminal = AudioUtil.processFloatAudioListeners(audioListenerList, mFloatBufferInfo, mFloatBufferInfo, getCurPositionByDecoder(), true, getTraceWatch());
        } else {
            List<IAudioListener> audioListenerList = mWorkingPlayer.getAudioListener(true);
            mHasTerminal = AudioUtil.processAudioListeners(audioListenerList, mDecodeBufferInfo, mDecodeBufferInfo, getCurPositionByDecoder(), true, getTraceWatch());
        }
    }

    private void askPrepareNextPlayerIfNeeded() {
        // Posted to the event thread once per track, when the strategy's preload window opens.
        // mHasAskPrepareNext is reset at the start of every track.
        if (isNeedPrepareNextPlayer() && !mHasAskPrepareNext) {
            Logger.i(TAG, "askPrepareNextPlayerIfNeeded onStartPrepareNext, interval = " + (getDuration() - getCurPositionByDecoder()));
            mHasAskPrepareNext = true;
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    mNewPlayerCallback.onStartPrepareNext(NewPlayer.this);
                }
            }, 0);
        }
    }

    /**
     * 当剩余时间小于过渡时长的时候询问是否需要开始渐变切歌
     */

    private void askStartCrossFade() {
        // Asks only after the next track was requested, under the cross-fade strategy, inside the
        // last mCrossFadeTimeInMs. For example, with cross-fade 5000, duration 200000 and position
        // 195500, the 4500 remaining qualifies. The question is reposted every round until the
        // callback returns true.
        long interval = getDuration() - getCurPositionByDecoder();
        if (mHasAskPrepareNext && PlayStrategy.PLAY_STRATEGY_CROSS_FADE == mCurPlayStrategy && mCrossFadeTimeInMs > 0 && interval <= mCrossFadeTimeInMs && !mHasStartCrossFade) {
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (mNewPlayerCallback.onStartCrossFade(NewPlayer.this, mWorkingPlayer)) {
                        mHasStartCrossFade = true;
                    }
                    if (mFirstAskStartCrossFadeTime == 0) {
                        mFirstAskStartCrossFadeTime = System.currentTimeMillis();
                        Logger.i(TAG, "askStartCrossFade, first interval = " + interval);
                    }
                }
            }, 0L);
        }
    }

    private void askStartAutoMix() {
        long duration = getDuration();
        // The condition interval <= duration - mAutoMixOutTimMs reduces to position + 100 >=
        // mAutoMixOutTimMs. For example, with out-time 180000 and duration 240000, position 179950
        // gives interval 59950 against 60000, so the ask is posted.
        final long interval = duration - getCurPositionByDecoder()-100;
        final long playerBufferTimeMs = getCurPlayerBufferTimeMs();

        //多声道automix拦截
        if (mCurPlayStrategy != null && mCurPlayStrategy.isAutoMixStrategy() && mCreateAudioTrackInfo != null && mCreateAudioTrackInfo.channelCount != 2) {
            mNewPlayerCallback.onBlockAutoMix(this, mWorkingPlayer);
        }

        if (mHasAskPrepareNext && mCurPlayStrategy != null && mCurPlayStrategy.isAutoMixStrategy() && mAutoMixOutTimMs > 0 && !mHasStartAutoMix && interval <= duration - mAutoMixOutTimMs) {
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (mNewPlayerCallback.onStartAutoMix(NewPlayer.this, mWorkingPlayer, interval, playerBufferTimeMs)) {
                        mHasStartAutoMix = true;
                    }
                    if (mFirstAskStartAutoMixTime == 0) {
                        mFirstAskStartAutoMixTime = System.currentTimeMillis();
                        Logger.i(TAG, "askStartAutoMix, first interval = " + interval);
                    }
                }
            });
        }
    }

    public long getFirstAskStartCrossFadeTime(){
        return mFirstAskStartCrossFadeTime;
    }

    public long getFirstAskStartAutoMixTime(){
        return mFirstAskStartAutoMixTime;
    }

    private boolean isNeedPrepareNextPlayer() {
        // Each strategy has a window of remaining time. Seamless: between the min and max gap,
        // inclusive. Cross-fade: at most preload plus fade time, and above the minimum. Automix:
        // the position lies in [out - preload, out); for example, out 180000 and preload 20000
        // give positions 160000 up to 179999, with the remainder also above the minimum.
        long remainTime = getDuration() - getCurPositionByDecoder();
        switch (mCurPlayStrategy) {
            //无缝播放的提前加载下一首
            case PLAY_STRATEGY_SEAMLESS:
                return mSeamlessPreLoadMaxGapInMs > 0 && remainTime <= mSeamlessPreLoadMaxGapInMs && remainTime >= mSeamlessPreLoadMinGapInMs;
                //渐变切歌的提前加载下一首
            case PLAY_STRATEGY_CROSS_FADE:
                return mCrossFadePreLoadTimeInMs > 0 && mCrossFadeTimeInMs > 0 && remainTime <= mCrossFadePreLoadTimeInMs + mCrossFadeTimeInMs && remainTime > mCrossFadePrepareNextMinTimeInMs;
            case PLAY_STRATEGY_AUTO_MIX_START:
            case PLAY_STRATEGY_AUTO_MIX_FULL:
                return mAutoMixPreLoadTimeMs > 0 && mAutoMixOutTimMs > 0
                        && remainTime <= (mAutoMixPreLoadTimeMs + getDuration()-mAutoMixOutTimMs) && remainTime > (getDuration() - mAutoMixOutTimMs) && remainTime > mAutoMixPrepareNextMinTimeMs;
            default:
                return false;
        }
    }

    /**
     * 解码结束或者解码失败
     *
     */
    private boolean decodeEndOrFailed(int decodeDataResult) {
        Logger.d(TAG, wrapLog(mWorkingPlayer, "decodeEndOrFailed"));
        // 可能存在player 释放导致的NPE 异常
        try {
            BaseDecoder decoder = null;
            CommonPlayer workingPlayer = mWorkingPlayer;
            AudioInformation info = mInformation;
            if (workingPlayer != null) {
                decoder = workingPlayer.getDecoder();
            }
            if (info != null && workingPlayer != null && decoder != null) {
                Logger.i(TAG, wrapLog(mWorkingPlayer, "decodeEndOrFailed current = " + decoder.getCurrentTime() + " duration = " + info.getDuration() + " isExitDecodeLoop = " + mIsExitLoop + " decodeSucc = " + mHasDecodeSuccess + " decodeDataResult = " + decodeDataResult));
                // The decoder's error mask is applied before the result is used to build the error
                // codes below.
                decodeDataResult &= decoder.getErrorCodeMask();
            }

            // If exit was requested or nothing was decoded in this track, the loop is only flagged
            // to exit and error 92 is reported. A TQDecoder adds 900 to the absolute masked
            // result, so a masked -3 becomes extra 903; other decoders report 67.
            if (mIsExitLoop || !mHasDecodeSuccess) {//如果首次读取失败 不发送播完的消息立即退出
                Logger.i(TAG, wrapLog(mWorkingPlayer, "不留痕迹的退出 时机：解码时退出  step = 4"));
                exitNotCallback();
                if (decoder instanceof TQDecoder) {
                    onError(mWorkingPlayer, 92, 900 + Math.abs(decodeDataResult), decodeDataResult);
                } else {
                    onError(mWorkingPlayer, 92, 67, decodeDataResult);
                }
            } else {
                //根据当前已经获取的点位时间判断当前是否已经解码完毕。如果差值大于5s的话则认为没有结束，抛出错误
                if (getCurPositionByDecoder() >= getDuration() - 5000) {
                    mStateRunner.transfer(7);
                    mOutputDeviceHandler.setDecodeFinish();
                    Logger.i(TAG, wrapLog(mWorkingPlayer, "[decodeEndOrFailed] All Decode ended! Exiting."));
                    return canSeamlessChangeToNextPlayer();
                } else {
                    Logger.e(TAG, wrapLog(mWorkingPlayer, "[decodeEndOrFailed] Decode failed! Exiting."));
                    exitNotCallback();
                    if (decoder instanceof TQDecoder) {
                        onError(mWorkingPlayer, 92, 900 + Math.abs(decodeDataResult), decodeDataResult);
                    } else {
                        onError(mWorkingPlayer, 92, 67, decodeDataResult);
                    }
                }

            }

        } catch (Throwable e) {
            Logger.e(TAG, e);
        }

        return false;
    }

    private boolean canSeamlessChangeToNextPlayer() {
        // The head of the queue qualifies only when it is in state 3 and has create info whose
        // output parameters match the current device, so the switch needs no new device.
        CommonPlayer nextPlayer = mPlayersList.peek();
        if (nextPlayer != null && nextPlayer.getPlayerState() == 3) {
            CreateAudioTrackInfo info = nextPlayer.getCreateAudioTrackInfo();
            if (info != null) {
                // 在音频相关参数不变的情况下可以连续播放
                return !mOutputDeviceHandler.isOutputParamsChanged(info);
            }
        }
        return false;
    }

    /**
     * 需要考虑解码耗时的时间影响
     *
     */
    private long getCurrentPosition() throws IllegalStateException {
        // A position of -1 from the device means it is not initialised, so the cached value is
        // returned. The output time plus leading skip is passed through each listener's
        // getActualTime. The decoder time minus the buffered milliseconds serves as a cross-check.
        long hasPlayMilliSec = mOutputDeviceHandler.getPlayPosition();
        if (hasPlayMilliSec == -1) {// 未初始化直接返回之前标记的时间
            return mCurPosition;
        }
        long skipTime = mStartSkipTime;
        long currentTime = hasPlayMilliSec + skipTime;
        if (mInformation == null) {
            return mCurPosition;
        }
        List<IAudioListener> audioListenerList = mWorkingPlayer.getAudioListener(false);
        for (IAudioListener listener : audioListenerList) {
            currentTime = listener.getActualTime(currentTime);
        }
        long decodeInterval = mOutputDeviceHandler.getRemainTimeMs();
        long decoderTime = getCurPositionByDecoder();
        decoderTime = decoderTime - Math.max(0L, decodeInterval);
        if (decoderTime < 0) {
            mCurPosition = currentTime; //记录上次的时间
            return mCurPosition;
        }
        // For example, output 60000 plus skip 300 gives 60300, and decoder 61000 minus 500
        // buffered gives 60500; the gap of 200 keeps 60300. If the output reported 54000, the gap
        // exceeds 5000 and 60500 is used.
        if (currentTime > 0 && Math.abs(currentTime - decoderTime) < USE_AUDIO_TRACK_TIME_THRESHOLD) {
            mCurPosition = currentTime;
        } else {
            // 大于阈值 使用decoder的时间
            mCurPosition = decoderTime;
        }
        return mCurPosition;
    }

    private long getCurPositionByDecoder() {
        // Returns 0 when there is no working player or decoder, or when the decoder throws, so
        // callers computing remaining time see the full duration.
        if (mWorkingPlayer != null && mWorkingPlayer.getDecoder() != null) {
            try {
                return mWorkingPlayer.getDecoder().getCurrentTime();
            } catch (SoNotFindException e) {
                Logger.e(TAG, e);
            } catch (Throwable e) {
                Logger.e(TAG, "Strange Exception!", e);
            }
        }
        return 0;
    }

    private long getCurPlayerBufferTimeMs() {
        return mOutputDeviceHandler.getRemainTimeMs();
    }

    /**
     * 原来的资源释放 统一走到player state change 逻辑
     */
    private void releaseLoopResource() {
        Logger.i(TAG, wrapLog(mWorkingPlayer, "finally release audioTrack"));
        // Always releases the device. Completion is reported only when mIsExitLoop is still false
        // and the state is 7, which happens when the loop ended through a break rather than an
        // exit request.
        mOutputDeviceHandler.release();
        if (!mIsExitLoop) { // 非外部线程标记退出的情况
            if (mStateRunner.isEqual(7)) {
                mSeamlessPlayersListenerCallback.onCompletion(mWorkingPlayer);
                transferStateTo(7);
            } else {
                Logger.e(TAG, wrapLog(mWorkingPlayer, "[releaseAudioTrack] release without complete state"));
            }
        }
    }

    private void releaseAllPlayers() {
        // Each queued player gets its saved listeners and a null delegate back before release, so
        // it stops calling into this instance.
        if (!mPlayersList.isEmpty()) {
            for (CommonPlayer player : mPlayersList) {
                releasePlayer(player);
            }
            mPlayersList.clear();
        }
    }

    private void releaseWorkingPlayer() {
        // The field is cleared before release, so identity checks on other threads stop matching
        // the player while it is being torn down.
        CommonPlayer workingPlayer = this.mWorkingPlayer;
        mWorkingPlayer = null;
        releasePlayer(workingPlayer);
    }

    private void releasePlayer(CommonPlayer player) {
        if (player != null) {
            ListPlayerListenerCallback delegate = mSeamlessPlayersListenerCallback.remove(player);
            player.setPlayerDelegate(null);
            player.setPlayerListenerCallback(delegate);
            player.release();
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void notifySeekCompleteForAudioListeners(long seekTime) {
        // Both listener lists, non-terminal and terminal, are told. The leading-silence trim uses
        // the same call to report its skip as a seek.
        List<IAudioListener> audioListenerList = mWorkingPlayer.getAudioListener(false);
        if (audioListenerList != null) {
            for (IAudioListener listener : audioListenerList) {
                listener.onPlayerSeekComplete(seekTime);
            }
        }
        audioListenerList = mWorkingPlayer.getAudioListener(true);
        if (audioListenerList != null) {
            for (IAudioListener listener : audioListenerList) {
                listener.onPlayerSeekComplete(seekTime);
            }
        }
    }

    private void initEventLooper() {
        // The looper comes from EventLoopHandler. releaseEventLooper quits it only when it is
        // neither the main looper nor the one EventLoopHandler hands out at that time.
        mEventLooper = EventLoopHandler.getEventLooper();
        mEventHandler = new Handler(mEventLooper);
    }

    private void releaseEventLooper() {
        if (mEventHandler != null) {
            // Removing all callbacks drops pending posts, such as delayed completion notices. With
            // the Handler set to null, later postRunnable calls do nothing.
            mEventHandler.removeCallbacksAndMessages(null);
            mEventHandler = null;
        }
        Looper looper = EventLoopHandler.getEventLooper();
        if (mEventLooper != null && mEventLooper != Looper.getMainLooper() && mEventLooper != looper) {
            mEventLooper.quitSafely();
            mEventLooper = null;
        }
    }

    // can change the DecodeLoop Thread from here
    private void startDecodeLoopThread() {
        decodeLoopThreadExecutor.execute(this, null);
    }

    private void initStates() {
        // Output-device errors are routed through the same onError path as player errors, tagged
        // with the current working player, so the recreate-on-write-failure logic applies to them
        // too.
        transferStateTo(0);
        ErrorCallback errorCallback = new ErrorCallback() {
            @Override
            public void onError(int what, int extra) {
                NewPlayer.this.onError(mWorkingPlayer, what, extra);
            }
        };
        mOutputDeviceHandler.setErrorCallback(errorCallback);
    }

    private void postRunnable(Runnable runnable,long delay){
        // Does nothing after release has cleared the Handler.
        if(mEventHandler!=null){
            mEventHandler.postDelayed(runnable, delay);
        }
    }
    private void postRunnable(Runnable runnable){
        if(mEventHandler != null){
            mEventHandler.post(runnable);
        }
    }

    // 只标记退出，不发送回调
    private void exitNotCallback() {
        Logger.i(TAG, wrapLog(mWorkingPlayer, "exitNotCallback"));
        // Only sets the flag. The inner and outer loops check it, run's finally block releases
        // everything, and releaseLoopResource then skips the completion callbacks.
        mIsExitLoop = true;
    }

    private void exitDecoderThread() {
        // Both blocking waits are released so the decode thread can notice mIsExitLoop: the
        // WaitNotify wait and the prepared-condition await.
        mIsExitLoop = true;
        if (mSignalControl.isWaiting()) {
            Logger.i(TAG, wrapLog(mWorkingPlayer, "mSignalControl lock is Waiting, event: release, doNotify"));
            mSignalControl.doNotify();
        }
        try {
            mPlayerPreparedLock.lock();
            mPlayerPreparedCondition.signalAll();
        } finally {
            mPlayerPreparedLock.unlock();
        }
        mStateRunner.transfer(8);
    }


    private void onError(CommonPlayer player, int what, int extra) {
        onError(player, what, extra, 0);
    }

    private void onError(CommonPlayer player, int what, int extra, int internalCode) {
        // Sends errors through playerListenerCallback, so the write-failure recreation and the
        // switch to state 9 apply as for player-reported errors.
        playerListenerCallback.onError(player, what, extra, internalCode);
    }

    private void addSeekRecord(int position) {
        // May be called from the event thread or from control callers. The decode thread consumes
        // the stack in handleSeekAction.
        synchronized (mSeekRecord) {
            Logger.i(TAG, "add seek: " + position);
            mSeekRecord.push(position);
        }
    }

    private void transferStateTo(int mediaPlayerState) {
        // Changes state and notifies the working player's listeners. During construction
        // mWorkingPlayer is still null.
        mStateRunner.transfer(mediaPlayerState);
        mSeamlessPlayersListenerCallback.onStateChanged(mWorkingPlayer, mediaPlayerState);
    }

    void refreshTimeAndNotify() {
        // Wakes the decode thread's wait only when the state is playing, so the queued seek is
        // handled in the next round.
        if (mSignalControl.isWaiting() && isPlaying()) {
            Logger.d(TAG, wrapLog(mWorkingPlayer, "lock is Waiting, event: seek, doNotify"));
            mSignalControl.doNotify();
        }
    }

    /**
     * 获取当前播放器内音乐的时长
     */
    private int getDuration() {
        // The duration is cast to int. It is 0 when no track information is loaded or reading it
        // throws.
        if (mInformation != null) {
            try {
                return (int) mInformation.getDuration();
            } catch (Throwable e) {
                Logger.e(TAG, e);
            }
        }
        return 0;
    }

    public int getPlayerState() {
        return mStateRunner.get();
    }

    public synchronized boolean isPlaying() throws IllegalStateException {
        return mStateRunner.isEqual(4);
    }

    private synchronized boolean isError() {
        return mStateRunner.isEqual(9);
    }

    private synchronized boolean isIdle() {
        return mStateRunner.isEqual(0);
    }

    private synchronized boolean isPaused() {
        return mStateRunner.isEqual(5);
    }

    private synchronized boolean isStopped() {
        return mStateRunner.isEqual(6);
    }

    private synchronized boolean isEnd() {
        return mStateRunner.isEqual(8);
    }

    private synchronized boolean isCompleted() {
        return mStateRunner.isEqual(7);
    }

    @Override
    public void run() {
        // The loop may end normally or throw, and in both cases the finally block releases the
        // device, the queued players and the working player, in that order.
        try {
            newPlayerLoop();
        } catch (Throwable e) {
            Logger.e(TAG, "run exception e = " + e);
        } finally {
            releaseLoopResource();
            releaseAllPlayers();
            releaseWorkingPlayer();
            Logger.i(TAG, "run exit, mPlayerID = " + mPlayerID + " Thread name = " + Thread.currentThread().getName());
        }
    }

    /**
     * 解码播放主循环：依次取出队列中的播放器进行解码、处理并写入输出设备
     */
    private void newPlayerLoop() throws InterruptedException {
        Logger.i(TAG, "NewPlayerLoop start, mPlayerID = " + mPlayerID + " Thread name = " + Thread.currentThread().getName());
        // Each pass of the outer loop plays one track. With no working player the queue head is
        // taken. Before the first track starts, an empty queue is polled every 10 ms. After a
        // track has played, an empty queue ends the thread.
        while (!mIsExitLoop) {
            if (mWorkingPlayer == null) {
                if (!mPlayersList.isEmpty()) {
                    prepareNextPlayer();
                    continue;
                }
                if (mIsFirstPlayer) {
                    Thread.sleep(10L);
                    continue;
                }
                Logger.i(TAG, "seamlessPlayerLoop player list is empty, not first play, exit!");
                break;
            }
            int playerState = mWorkingPlayer.getPlayerState();
            // Reaching a working player in state 7, 8, 9 or 6 ends the whole loop.
            if (playerState == 7 || playerState == 8 || playerState == 9 || playerState == 6) {
                Logger.e(TAG, wrapLog(mWorkingPlayer, "seamlessPlayerLoop player state is wrong, playerState = " + playerState));
                break;
            }
            // 等待工作中的播放器准备完成
            try {
                // The state is checked while holding the lock, because onPrepared and onError
                // signal while holding it, so a signal cannot fall between the check and await.
                // The await has no timeout.
                mPlayerPreparedLock.lock();
                int state = mWorkingPlayer.getPlayerState();
                if (state != 3 && state != 4 && state != 5) {
                    Logger.i(TAG, wrapLog(mWorkingPlayer, "seamlessPlayerLoop wait for working player prepared..."));
                    mPlayerPreparedCondition.await();
                }
            } finally {
                mPlayerPreparedLock.unlock();
            }
            int preparedState = mWorkingPlayer.getPlayerState();
            if (preparedState != 3 && preparedState != 4 && preparedState != 5) {
                Logger.e(TAG, wrapLog(mWorkingPlayer, "seamlessPlayerLoop working player is not prepared, exit!"));
                break;
            }
            // Per-track flags are reset here, before the track's information is read and the
            // device is checked.
            mHasDecodeSuccess = false;
            mHasAskPrepareNext = false;
            mHasSeeked = false;
            isFirstDecode = true;
            mAudioTrackUnderrunCount = 0;
            if (mPreDecodeBufferInfo != null && mPreDecodeBufferInfo.bufferSize > 0) {
                usePreDecodeData = true;
            }
            mInformation = mWorkingPlayer.getCurrentAudioInformation();
            mCreateAudioTrackInfo = mWorkingPlayer.getCreateAudioTrackInfo();
            if (mCreateAudioTrackInfo == null) {
                Logger.e(TAG, wrapLog(mWorkingPlayer, "seamlessPlayerLoop create audio track info is null, exit!"));
                break;
            }
            if (!createOutputDeviceIfNeed(BaseOutputHandler.CreateType.Type_SourceChange)) {
                Logger.e(TAG, wrapLog(mWorkingPlayer, "seamlessPlayerLoop createAudioTrackIfNeed failed!"));
                break;
            }
            // 结束静音检测所需的连续采样数
            int endEmptyCheckSamples = mCreateAudioTrackInfo.sampleRate * mSeamlessEndEmptyCheckTime
                    * mCreateAudioTrackInfo.channelCount / 1000;
            long prepareFinishTime = System.currentTimeMillis();
            // onPlayerPrepared runs synchronously on the decode thread. Listeners get onPrepared
            // through the event thread, unless the instance reached state 8 in between.
            mNewPlayerCallback.onPlayerPrepared(this, mWorkingPlayer, mIsSeamlessChangeToNext, prepareFinishTime);
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (getPlayerState() == 8) {
                        Logger.w(TAG, "[run] state changed to END during postRunnable!");
                        return;
                    }
                    mSeamlessPlayersListenerCallback.onPrepared(mWorkingPlayer);
                }
            });
            // Only the first track waits for a start call after preparing. Later tracks follow
            // seamlessly, and the wait also ends if exit is requested.
            if (mIsFirstPlayer && !isPlaying() && !mIsExitLoop) {
                Logger.i(TAG, wrapLog(mWorkingPlayer, "prepared. waiting..."));
                mSignalControl.doWait(CALL_PREPARED_DELAY_TIME, 100, new WaitNotify.WaitListener() {
                    @Override
                    public boolean keepWaiting() {
                        return !isPlaying() && !mIsExitLoop;
                    }
                });
                Logger.i(TAG, wrapLog(mWorkingPlayer, "woke after preparing"));
            }
            mWorkingPlayer.notifyStartPlaySong();
            mEndEmptyFrameDetectStarted = false;
            // Leading silence is trimmed only on a seamless switch into a track that is longer
            // than both trim windows added together.
            if (mSeamlessStartEmptyFrameRemoveTime > 0L
                    && getDuration() > mSeamlessStartEmptyFrameRemoveTime + mSeamlessEndEmptyFrameRemoveTime
                    && mIsSeamlessChangeToNext) {
                Logger.i(TAG, wrapLog(mWorkingPlayer, "start detect start empty frame"));
                mStartEmptyFrameDetectStarted = true;
            } else {
                mStartEmptyFrameDetectStarted = false;
            }
            mIsSeamlessChangeToNext = false;
            mStartSkipTime = 0L;
            mStartEmptyFrameTime = 0L;
            mEndEmptyFrameDurationBeforeDecodeTime = 0L;
            mEndEmptyFrameDurationAfterDecodeTime = 0L;
            boolean isContinuousPlayStuck = false;
            boolean needExitForEmptyData = false;
            // 上一次写入是否已全部写完，未写完时不再解码新数据
            boolean isLastWriteComplete = true;
            long startEmptySampleCount = 0L;
            while (!mIsExitLoop) {
                startNewRound();
                startTraceTime("event_check_state");
                // Stop and reset requests are checked before seek and pause, so they take effect
                // even while paused.
                if (mWorkingPlayer == mNeedToStopPlayer) {
                    handleNeedToStopPlayer();
                    break;
                }
                if (mWorkingPlayer == mNeedToResetPlayer) {
                    handleNeedToResetPlayer();
                    break;
                }
                if (!handleSeekAction()) {
                    break;
                }
                handleVolumeSet();
                if (isPaused()) {
                    pausedAndWait();
                    continue;
                }
                if (isIdle() || isError() || isStopped() || isEnd()) {
                    break;
                }
                if (isCompleted()) {
                    // Once completed, the loop blocks until the device has played out its data,
                    // then leaves to switch or finish.
                    mOutputDeviceHandler.waitForOutputCompleted();
                    break;
                }
                if (isPlaying()) {
                    mOutputDeviceHandler.play();
                }
                stopTraceTime("event_check_state", 0L, 0L);
                startTraceTime("event_decode");
                // After a partial write, decoding is skipped so the leftover data is written
                // first. The buffer keeps its size and is not reprocessed.
                if (isLastWriteComplete && !decodeData()) {
                    break;
                }
                stopTraceTime("event_decode", mDecodeBufferInfo.bufferSize, 0L);
                if (mDecodeBufferInfo.bufferSize > 0) {
                    // The first buffer with data in a track moves the state to 4 and posts
                    // onStarted once.
                    if (!mHasDecodeSuccess) {
                        transferStateTo(4);
                        postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                playerListenerCallback.onStarted(mWorkingPlayer);
                            }
                        });
                        mHasDecodeSuccess = true;
                    }
                    // All PCM processing runs only on freshly decoded data. A leftover from a
                    // partial write goes straight to the write step.
                    if (isLastWriteComplete && mOutputDeviceHandler.getOutputDataType() == AudioDataType.TYPE_PCM) {
                        handleBitDepth();
                        // End-silence detection starts inside the last
                        // mSeamlessEndEmptyFrameRemoveTime of a long enough track, and only when a
                        // compatible next player is already prepared.
                        if (!mEndEmptyFrameDetectStarted && mSeamlessEndEmptyFrameRemoveTime > 0L
                                && getDuration() > mSeamlessEndEmptyFrameRemoveTime + mSeamlessStartEmptyFrameRemoveTime
                                && getDuration() - getCurPositionByDecoder() < mSeamlessEndEmptyFrameRemoveTime
                                && canSeamlessChangeToNextPlayer()) {
                            Logger.i(TAG, wrapLog(mWorkingPlayer, "start detect end empty frame"));
                            mEndEmptyFrameDetectStarted = true;
                        }
                        if (mEndEmptyFrameDetectStarted) {
                            // endEmptyCheckSamples counts interleaved samples. For example, 44100
                            // Hz, a 500 ms check time and 2 channels give 44100 × 500 × 2 / 1000 =
                            // 44100. A hit cuts the buffer and records the time left as the
                            // after-decode part.
                            needExitForEmptyData = detectContEmptySamplePos(endEmptyCheckSamples);
                            if (needExitForEmptyData) {
                                long remainTime = getDuration() - getCurPositionByDecoder();
                                if (remainTime <= 0L) {
                                    remainTime = 0L;
                                }
                                mEndEmptyFrameDurationAfterDecodeTime = remainTime;
                                Logger.i(TAG, wrapLog(mWorkingPlayer, "needExitCurPlayForEmptyData, mEndEmptyFrameDurationAfterDecodeTime = " + mEndEmptyFrameDurationAfterDecodeTime));
                            }
                        }
                        // Leading detection stops once the decoder passes the start trim window,
                        // even if no sound was found.
                        if (mStartEmptyFrameDetectStarted && getCurPositionByDecoder() > mSeamlessStartEmptyFrameRemoveTime) {
                            mStartEmptyFrameDetectStarted = false;
                        }
                        if (mStartEmptyFrameDetectStarted) {
                            long[] emptySamples = new long[1];
                            // A fully silent buffer is dropped with continue, which skips the
                            // write and the ask calls. With sound found, the skip is 1000 ×
                            // samples / channels / rate; for example, 88200 samples in stereo at
                            // 44100 Hz gives 1000 ms.
                            if (!detectContNotEmptySamplePos(1, emptySamples)) {
                                // 整段都是静音，丢弃后继续解码
                                startEmptySampleCount += emptySamples[0];
                                continue;
                            }
                            startEmptySampleCount += emptySamples[0];
                            mStartSkipTime = 1000L * startEmptySampleCount / mCreateAudioTrackInfo.channelCount
                                    / mCreateAudioTrackInfo.sampleRate;
                            mStartEmptyFrameTime = mStartSkipTime;
                            mStartEmptyFrameDetectStarted = false;
                            mWorkingPlayer.setHeadSkipTime(mStartEmptyFrameTime);
                            long startSkipTime = mStartSkipTime;
                            if (startSkipTime > 0L) {
                                // Listeners are told about the skipped lead as if it were a seek,
                                // so their timing matches the trimmed stream.
                                notifySeekCompleteForAudioListeners(startSkipTime);
                            }
                            Logger.i(TAG, wrapLog(mWorkingPlayer, "detectContNotEmptySamplePos, mStartSkipTime = " + mStartSkipTime));
                        }
                        handleAudioEffect();
                        handleChannelCount();
                        handleSampleRate();
                    }
                    // Data is written only while the device is initialised and the state is
                    // playing. Otherwise the buffer is held, and the next round decodes over it.
                    if (mOutputDeviceHandler.hasOutputInited() && isPlaying()) {
                        mHasTerminal = false;
                        if (isLastWriteComplete) {
                            callbackAudioListener();
                        }
                        if (!mHasTerminal) {
                            if (isLastWriteComplete) {
                                handleBitDepthBeforeWrite();
                            }
                            startTraceTime("event_write");
                            // A partial write moves the unwritten tail to the front. For example,
                            // 4096 floats with 1024 written leave 3072 floats and mark the write
                            // incomplete. A zero or negative return leaves the buffer as it is for
                            // a retry.
                            if (!mOutputDeviceHandler.useByteBufferForAll() && mOutputDeviceHandler.isUsingFloatForHighBitDepth()) {
                                int written = mOutputDeviceHandler.writeFloatBuffer(mFloatBufferInfo);
                                isLastWriteComplete = written == mFloatBufferInfo.bufferSize;
                                // 未写完的数据移到缓冲区头部，下一轮继续写入
                                if (written > 0 && written < mFloatBufferInfo.bufferSize) {
                                    System.arraycopy(mFloatBufferInfo.floatBuffer, written, mFloatBufferInfo.floatBuffer, 0,
                                            mFloatBufferInfo.bufferSize - written);
                                    mFloatBufferInfo.bufferSize -= written;
                                }
                                stopTraceTime("event_write", 0L, written);
                            } else {
                                // The same handling as the float path, counted in bytes. For
                                // example, 8192 bytes with 2048 written leave 6144 bytes at the
                                // start of byteBuffer.
                                int written = mOutputDeviceHandler.writeBuffer(mDecodeBufferInfo);
                                isLastWriteComplete = written == mDecodeBufferInfo.bufferSize;
                                // 未写完的数据移到缓冲区头部，下一轮继续写入
                                if (written > 0 && written < mDecodeBufferInfo.bufferSize) {
                                    System.arraycopy(mDecodeBufferInfo.byteBuffer, written, mDecodeBufferInfo.byteBuffer, 0,
                                            mDecodeBufferInfo.bufferSize - written);
                                    mDecodeBufferInfo.bufferSize -= written;
                                }
                                stopTraceTime("event_write", 0L, written);
                            }
                            endRound();
                            int underRunCount = mOutputDeviceHandler.getUnderRunCount();
                            // The device count is cumulative, so only the increase since the last
                            // round is reported to onPlayStuck.
                            if (underRunCount > 0 && underRunCount > mAudioTrackUnderrunCount) {
                                Logger.i(TAG, "get underrun, totalUnderrunCount = " + underRunCount + " isContinuousPlayStuck = " + isContinuousPlayStuck);
                                onPlayStuck(underRunCount - mAudioTrackUnderrunCount);
                                mAudioTrackUnderrunCount = underRunCount;
                                isContinuousPlayStuck = true;
                            } else {
                                isContinuousPlayStuck = false;
                            }
                            isFirstDecode = false;
                            // After trailing silence was cut, the track ends as soon as the rest
                            // of the buffer is written. It ends in state 7 and is marked for a
                            // seamless switch.
                            if (needExitForEmptyData && isLastWriteComplete) {
                                Logger.i(TAG, wrapLog(mWorkingPlayer, "continuous empty samples, exit current play!"));
                                mStateRunner.transfer(7);
                                mIsSeamlessChangeToNext = true;
                                break;
                            }
                        }
                    }
                    // Asked after every round with data, including rounds whose write was skipped
                    // or not yet finished.
                    askPrepareNextPlayerIfNeeded();
                    askStartCrossFade();
                    askStartAutoMix();
                    continue;
                }
                // A round with no data means end or error. A true result switches straight to the
                // next player without waiting for the output to drain.
                boolean changePlayer = decodeEndOrFailed(mDecodeDataResult);
                Logger.i(TAG, wrapLog(mWorkingPlayer, "seamlessPlayerLoop decode end, change player = " + changePlayer));
                if (changePlayer) {
                    mIsSeamlessChangeToNext = true;
                    break;
                }
            }
            // The trailing silence cut from this track, in ms, is reported to its player whichever
            // way the inner loop ended.
            mWorkingPlayer.setTailSkipTime(getEndEmptyFrameTime());
            if (isError()) {
                break;
            }
            // The finished player and its completion state are captured before the pending stop or
            // reset runs and the next player is taken. The completion notice is delayed by the
            // device's buffered time, capped by the set buffer time; for example, 350 ms remaining
            // with a 200 ms buffer gives a 200 ms delay.
            if (!mIsExitLoop) {
                // 切换到下一个播放器，旧播放器在输出缓冲播完后还原代理并回调
                final CommonPlayer finishedPlayer = mWorkingPlayer;
                final boolean isCompleted = isCompleted();
                handleNeedToStopPlayer();
                handleNeedToResetPlayer();
                mWorkingPlayer = null;
                mIsFirstPlayer = false;
                prepareNextPlayer();
                long remainTimeMs = Math.max(Math.min(mOutputDeviceHandler.getRemainTimeMs(),
                        mOutputDeviceHandler.getSetBufferTimeMs()), 0L);
                Logger.i(TAG, "seamlessPlayerLoop audioTrackRemainTime = " + remainTimeMs + " ms");
                // Called on the decode thread. mWorkingPlayer is null here if the queue was empty.
                mNewPlayerCallback.onSeamlessChanged(this, mWorkingPlayer, System.currentTimeMillis(), remainTimeMs);
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Logger.i(TAG, "seamlessPlayerLoop player complete workingPlayer = " + String.valueOf(finishedPlayer));
                        ListPlayerListenerCallback delegate = mSeamlessPlayersListenerCallback.remove(finishedPlayer);
                        finishedPlayer.setPlayerDelegate(null);
                        finishedPlayer.setPlayerListenerCallback(delegate);
                        if (isCompleted) {
                            delegate.onStateChanged(finishedPlayer, 7);
                            delegate.onCompletion(finishedPlayer);
                        }
                    }
                }, (int) remainTimeMs);
            }
        }
        Logger.i(TAG, "seamlessPlayerLoop end, thread: " + Thread.currentThread().getName());
    }

    private void handleNeedToStopPlayer() {
        // Reads and clears the request before acting, so a request made again during handling is
        // kept for a later check.
        CommonPlayer player = mNeedToStopPlayer;
        mNeedToStopPlayer = null;
        if (player != null) {
            player.stopInternal();
        }
    }

    private void handleNeedToResetPlayer() {
        CommonPlayer player = mNeedToResetPlayer;
        mNeedToResetPlayer = null;
        if (player != null) {
            player.resetInternal();
        }
    }

    private void onPlayStuck(int stuckCount) {
        // Underruns are ignored after a seek in the current track. They are reported only when the
        // player has a trace watch and the event Handler still exists, and the underrun count
        // passed on is the trace watch's own.
        CommonPlayer workingPlayer = mWorkingPlayer;
        if (!mHasSeeked && workingPlayer != null) {
            PlayStuckTraceWatch traceWatch = workingPlayer.getPlayStuckTraceWatch();
            if (traceWatch != null) {
                Handler handler = mEventHandler;
                if (handler != null) {
                    traceWatch.onPlayStuck(stuckCount, handler);
                    ListPlayerListenerCallback listenerCallback = workingPlayer.getPlayerListenerCallback();
                    if (listenerCallback != null) {
                        listenerCallback.onUnderRun(workingPlayer, traceWatch.getUnderrunCount());
                    }
                }
            }
        }
    }

    private void setOutputDataFormat(long sampleRate, int channelCount, int bytesPerSample, boolean isUseFloat) {
        // Each trace helper below does nothing when there is no working player or it has no trace
        // watch.
        PlayStuckTraceWatch traceWatch = getTraceWatch();
        if (traceWatch != null) {
            traceWatch.setOutputDataFormat(sampleRate, channelCount, bytesPerSample, isUseFloat);
        }
    }

    private void startTraceTime(String event) {
        PlayStuckTraceWatch traceWatch = getTraceWatch();
        if (traceWatch != null) {
            traceWatch.startTime(event);
        }
    }

    private void startNewRound() {
        PlayStuckTraceWatch traceWatch = getTraceWatch();
        if (traceWatch != null) {
            traceWatch.startNewRound();
        }
    }

    private void endRound() {
        PlayStuckTraceWatch traceWatch = getTraceWatch();
        if (traceWatch != null) {
            traceWatch.endRound();
        }
    }

    private void stopTraceTime(String event, long decodeSize, long writeSize) {
        PlayStuckTraceWatch traceWatch = getTraceWatch();
        if (traceWatch != null) {
            traceWatch.stopTime(event, decodeSize, writeSize);
        }
    }

    private PlayStuckTraceWatch getTraceWatch() {
        CommonPlayer workingPlayer = mWorkingPlayer;
        if (workingPlayer != null) {
            return workingPlayer.getPlayStuckTraceWatch();
        }
        return null;
    }

    /**
     * 检测结尾连续静音的位置，检测到后截断静音部分
     *
     * @return 是否检测到连续静音
     */
    private boolean detectContEmptySamplePos(int contSampleCount) {
        // The float path cuts the buffer at the float index where continuous silence begins. The
        // byte path converts to shorts and doubles the index into a byte offset. The cut part's
        // duration is kept as the before-decode tail time.
        if (mOutputDeviceHandler.isUsingFloatForHighBitDepth()) {
            int emptyPos = EmptySampleDetector.detectContEmptySamplePos(mFloatBufferInfo.floatBuffer,
                    mFloatBufferInfo.bufferSize, mCreateAudioTrackInfo.channelCount, contSampleCount, mSeamlessEmptyFrameThr);
            if (emptyPos >= 0) {
                mEndEmptyFrameDurationBeforeDecodeTime = parseEmptyFrameDurationBeforeDecodeTime(mFloatBufferInfo.bufferSize - emptyPos, true);
                mFloatBufferInfo.bufferSize = emptyPos;
                return true;
            }
        } else {
            short[] samples = EmptySampleDetector.bytesToShort(mDecodeBufferInfo.byteBuffer, mDecodeBufferInfo.bufferSize);
            if (samples != null) {
                int emptyBytePos = EmptySampleDetector.detectContEmptySamplePos(samples, samples.length,
                        mCreateAudioTrackInfo.channelCount, contSampleCount, mSeamlessEmptyFrameThr) * 2;
                if (emptyBytePos >= 0) {
                    mEndEmptyFrameDurationBeforeDecodeTime = parseEmptyFrameDurationBeforeDecodeTime(mDecodeBufferInfo.bufferSize - emptyBytePos, false);
                    mDecodeBufferInfo.bufferSize = emptyBytePos;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检测开头第一个非静音的位置，检测到后去掉前面的静音部分
     *
     * @param emptySamples 输出跳过的静音采样数
     * @return 是否检测到非静音数据
     */
    private boolean detectContNotEmptySamplePos(int contSampleCount, long[] emptySamples) {
        // Drops the silent prefix by copying the rest to the front. A position of 0 leaves both
        // the buffer and emptySamples unchanged. When no sound is found, the whole buffer counts
        // as silent and false is returned, so the caller discards it.
        if (mOutputDeviceHandler.isUsingFloatForHighBitDepth()) {
            int notEmptyPos = EmptySampleDetector.detectContNotEmptySamplePos(mFloatBufferInfo.floatBuffer,
                    mFloatBufferInfo.bufferSize, mCreateAudioTrackInfo.channelCount, contSampleCount, mSeamlessEmptyFrameThr);
            if (notEmptyPos >= 0) {
                if (notEmptyPos != 0) {
                    emptySamples[0] = notEmptyPos;
                    int remainSize = mFloatBufferInfo.bufferSize - notEmptyPos;
                    float[] remainData = new float[remainSize];
                    System.arraycopy(mFloatBufferInfo.floatBuffer, notEmptyPos, remainData, 0, remainSize);
                    System.arraycopy(remainData, 0, mFloatBufferInfo.floatBuffer, 0, remainSize);
                    mFloatBufferInfo.bufferSize = remainSize;
                }
                return true;
            }
            emptySamples[0] = mFloatBufferInfo.bufferSize;
        } else {
            short[] samples = EmptySampleDetector.bytesToShort(mDecodeBufferInfo.byteBuffer, mDecodeBufferInfo.bufferSize);
            if (samples != null) {
                int notEmptyBytePos = EmptySampleDetector.detectContNotEmptySamplePos(samples, samples.length,
                        mCreateAudioTrackInfo.channelCount, contSampleCount, mSeamlessEmptyFrameThr) * 2;
                if (notEmptyBytePos >= 0) {
                    // The byte offset is halved to count 16-bit samples, matching the float path's
                    // per-sample count used for mStartSkipTime.
                    emptySamples[0] = notEmptyBytePos / 2;
                    int remainSize = mDecodeBufferInfo.bufferSize - notEmptyBytePos;
                    byte[] remainData = new byte[remainSize];
                    System.arraycopy(mDecodeBufferInfo.byteBuffer, notEmptyBytePos, remainData, 0, remainSize);
                    System.arraycopy(remainData, 0, mDecodeBufferInfo.byteBuffer, 0, remainSize);
                    mDecodeBufferInfo.bufferSize = remainSize;
                    return true;
                }
                emptySamples[0] = samples.length;
            }
        }
        return false;
    }

    private void prepareNextPlayer() {
        // Takes the queue head only when no player is working. Its state is mirrored into
        // mStateRunner before it becomes the working player. Exceptions from pop are logged and
        // leave the working player null.
        if (mWorkingPlayer != null) {
            Logger.i(TAG, "prepareNextPlayer mWorkingPlayer is exist!");
            return;
        }
        if (!mPlayersList.isEmpty()) {
            try {
                CommonPlayer nextPlayer = mPlayersList.pop();
                if (nextPlayer != null) {
                    transferStateTo(nextPlayer.getPlayerState());
                    if (mOutputDeviceHandler instanceof AudioTrackHandler) {
                        ((AudioTrackHandler) mOutputDeviceHandler).onPlayerChanged();
                    }
                    mWorkingPlayer = nextPlayer;
                    Logger.i(TAG, "prepareNextPlayer change to next player = " + nextPlayer);
                }
            } catch (Exception e) {
                Logger.i(TAG, "prepareNextPlayer exception = " + e);
            }
        }
    }

    // ==================================================================
    // ============================ 多实例操作 =============================
    // ==================================================================

    @Override
    public int getPlayerState(CommonPlayer player) {
        // A player that is not the working one reads as state 0.
        if (mWorkingPlayer != null && mWorkingPlayer == player) {
            return getPlayerState();
        }
        return 0;
    }

    @Override
    public long getCurPosition(CommonPlayer player) {
        // -1 means the player is not the working one.
        if (mWorkingPlayer != null && mWorkingPlayer == player) {
            return getCurrentPosition();
        }
        return -1;
    }

    @Override
    public void prepare(CommonPlayer player) {
        player.prepareInternal();
    }

    @Override
    public void startIfWorking(CommonPlayer player) {
        // Only notifies. The state change to playing happens through startInternal.
        if (mWorkingPlayer != null && mWorkingPlayer == player) {
            mNewPlayerCallback.onStartPlay(this);
            player.notifyStartPlaySong();
        } else {
            Logger.e(TAG, wrapLog(player, "[startIfWorking] player is not working now"));
        }
    }

    void startInternal() {
        // Moves to 4 through transfer with 5, 3, 6 and 4 as the other arguments. Only on success
        // are listeners told and a blocked decode thread woken.
        if (mStateRunner.transfer(4, 5, 3, 6, 4)) {
            mSeamlessPlayersListenerCallback.onStateChanged(mWorkingPlayer, 4);
            if (mSignalControl.isWaiting()) {
                Logger.d(TAG, wrapLog(mWorkingPlayer, "lock is Waiting, event: play, doNotify"));
                mSignalControl.doNotify();
            }
        }
    }

    @Override
    public void pauseIfWorking(CommonPlayer player) {
        if (mWorkingPlayer != null && mWorkingPlayer == player) {
            // Calls transfer with target 5 and 3 and 4 as the other arguments. The device is
            // paused here only when it uses one output channel. Otherwise pausedAndWait pauses it
            // in the next round. Fades are cancelled in both cases.
            if (mStateRunner.transfer(5, 3, 4)) {
                if (mOutputDeviceHandler.useOneOutputChannel()) {
                    mOutputDeviceHandler.pause();
                }
                mSeamlessPlayersListenerCallback.onStateChanged(mWorkingPlayer, 5);
                stopFadeInFadeOut();
            }
        } else {
            Logger.e(TAG, wrapLog(player, "[pauseIfWorking] player is not working now"));
        }
    }

    @Override
    public void pauseRealTimeIfWorking(CommonPlayer player) {
        if (mWorkingPlayer != null && mWorkingPlayer == player) {
            // Same state change as pauseIfWorking, but the device's pauseRealTime runs at once,
            // whatever the output channel setup.
            if (mStateRunner.transfer(5, 3, 4)) {
                mOutputDeviceHandler.pauseRealTime();
                mSeamlessPlayersListenerCallback.onStateChanged(mWorkingPlayer, 5);
                stopFadeInFadeOut();
            }
        } else {
            Logger.e(TAG, wrapLog(player, "[pauseIfWorking] player is not working now"));
        }
    }

    @Override
    public void seekIfWorking(CommonPlayer player, int msec) {
        // The seek is only queued. The decode thread runs it in its next round, woken first if it
        // is waiting while playing.
        if (mWorkingPlayer != null && mWorkingPlayer == player) {
            addSeekRecord(msec);
            refreshTimeAndNotify();
            stopFadeInFadeOut();
        } else {
            Logger.e(TAG, wrapLog(player, "[seekIfWorkong] player is not working now"));
        }
    }

    @Override
    public void setVolumeIfWorking(CommonPlayer player, float leftVolume, float rightVolume) {
        if (mWorkingPlayer != null && mWorkingPlayer == player) {
            // Stored so that fades scale it; on the flagged devices the decode thread applies it.
            mLeftVolume = leftVolume;
            mRightVolume = rightVolume;
            // On the flagged devices the decode thread applies the volume in handleVolumeSet. On
            // others it is set at once from the caller's thread.
            if (mIsMatchSetVolumeAsync) {
                mNeedSetVolume = true;
            } else {
                mOutputDeviceHandler.setStereoVolume(leftVolume, rightVolume);
            }
        } else {
            Logger.e(TAG, wrapLog(player, "[setVolumeIfWorking] player is not working now"));
        }
    }

    @Override
    public void stopIfWorking(CommonPlayer player) {
        // 如果在播放中则中断
        if (mWorkingPlayer != null && mWorkingPlayer == player) {
            Logger.i(TAG, "stopIfWorking player is working player, player = " + player);
            // The stop itself runs later on the decode thread. The device is told at once so
            // output stops before the loop notices. A player that is not working is stopped
            // directly.
            mNeedToStopPlayer = player;
            notifyStopSong(); // stop 的歌曲是当前的歌曲,立即通知输出设备停止
        } else {
            player.stopInternal();
        }
    }

    @Override
    public void resetIfWorking(CommonPlayer player) {
        if (mWorkingPlayer != null && mWorkingPlayer == player) {
            Logger.i(TAG, "resetIfWorking player is working player, player = " + player);
            mNeedToResetPlayer = player;
            notifyStopSong(); // reset 的歌曲是当前的歌曲,立即通知输出设备停止
        } else {
            player.resetInternal();
        }
    }

    private void notifyStopSong() {
        if (mOutputDeviceHandler != null) {
            mOutputDeviceHandler.notifyStop();
        }
    }

    @Override
    public void flushIfWorking(CommonPlayer player) {
        if (mWorkingPlayer != null && mWorkingPlayer == player) {
            // Only sets the flag. handleSeekAction consumes it.
            mNeedFlush = true;
        }
    }

    @Override
    public int getFlacToOggCount(CommonPlayer player) {
        if (mOutputDeviceHandler != null) {
            return mOutputDeviceHandler.getFlacToOggCount();
        }
        return 0;
    }

    @Override
    public int getOggToFlacCount(CommonPlayer player) {
        if (mOutputDeviceHandler != null) {
            return mOutputDeviceHandler.getOggToFlacCount();
        }
        return 0;
    }

    @Override
    public void setEffectPlayPosition(long playPositionFrame) {
        if (mOutputDeviceHandler != null) {
            mOutputDeviceHandler.setEffectPlayPosition(playPositionFrame);
        }
    }

    private String wrapLog(CommonPlayer player, String log) {
        // Uses -1 as the id when no player is given.
        return "[playerID: " + (player != null ? player.mPlayerID : -1) + "] " + log;
    }

    private long parseEmptyFrameDurationBeforeDecodeTime(final long remainDataLen, final boolean isFloat) {
        // Converts a trimmed sample count to ms. Floats are counted one per sample and bytes are
        // halved first. For example, 17640 bytes in stereo at 44100 Hz give 17640 / 2 × 1000 / 2 /
        // 44100 = 100 ms.
        if (remainDataLen <= 0) {
            return 0L;
        }
        final long timeMs;
        if (isFloat) {
            timeMs = remainDataLen * 1000L / mCreateAudioTrackInfo.channelCount / mCreateAudioTrackInfo.sampleRate;
        } else {
            timeMs = remainDataLen / 2L * 1000L / mCreateAudioTrackInfo.channelCount / mCreateAudioTrackInfo.sampleRate;
        }
        return timeMs;
    }
    @Override
    public long getStartEmptyFrameTime() {
        return mStartEmptyFrameTime;
    }

    @Override
    public long getEndEmptyFrameTime() {
        // The sum of the silence cut from the last buffer and the track time left when it was
        // found. The decode loop passes it to setTailSkipTime.
        return mEndEmptyFrameDurationBeforeDecodeTime + mEndEmptyFrameDurationAfterDecodeTime;
    }

    public void startFadeOut(long fadeTime) {
        Logger.d(TAG, "startFadeOut enter, working player = " + mWorkingPlayer);
        mIsFadingOut = true;
        // Under automix the window runs from out-time to out-time plus cross time, both capped at
        // the duration, with a HAN_NING modulator. For example, duration 240000, out 180000 and
        // cross 8000 give 180000 to 188000. Otherwise the window runs from now to now plus
        // fadeTime, capped at the duration.
        if(mCurPlayStrategy != null &&  mCurPlayStrategy.isAutoMixStrategy()){
            long start = Math.min(getDuration(), mAutoMixOutTimMs);
            long end = Math.min(getDuration(), start + mAutoMixOutCrossTimMs);
            Logger.d(TAG, "startFadeOut PLAY_STRATEGY_AUTO_MIX start = " + start + " end = " + end + " decoder position = " + getCurPositionByDecoder());
            mFadeOutModulator = CrossFadeModulatorFactory.createModulator(CrossFadeModulatorType.MODULATOR_TYPE_HAN_NING, start, end);
        } else {
            long curPosition = getCurPositionByDecoder();
            long end = Math.min(fadeTime + curPosition, getDuration());
            mFadeOutModulator = CrossFadeModulatorFactory.createModulator(mCrossFadeModulatorType, curPosition, end);
        }
        CommonPlayer player = mWorkingPlayer;
        if (player != null) {
            player.startFadeOut();
        }
    }

    public int getChannelCount(){
        if(mCreateAudioTrackInfo != null){
            return mCreateAudioTrackInfo.channelCount;
        }
        return 0;
    }

    public long getRemainTime() {
        // Clamped at 0, so a decoder past the stated duration gives 0.
        return Math.max(getDuration() - getCurPositionByDecoder(), 0L);
    }

    public void startFadeIn(final long fadeTime, long delayTime) {
        Logger.d(TAG, "startFadeIn enter, working player = " + mWorkingPlayer + " delayTime = " + delayTime);
        // Runs on the event thread after delayTime, or on the caller's thread when the delay is 0.
        // Automix seeks to the in-time and sets it as head skip. Cross-fade ends the fade at
        // min(now + fadeTime, mCrossFadeTimeInMs); for example, from 0 with 6000 and 5000 the fade
        // ends at 5000. In every case startInternal runs last.
        Runnable job = new Runnable() {
            @Override
            public void run() {
                if (mCurPlayStrategy != null && mCurPlayStrategy.isAutoMixStrategy()) {
                    addSeekRecord((int) mAutoMixInTimeMs);
                    CommonPlayer workingPlayer = mWorkingPlayer;
                    if (workingPlayer != null) {
                        workingPlayer.setHeadSkipTime(mAutoMixInTimeMs);
                    }
                } else if (PlayStrategy.PLAY_STRATEGY_CROSS_FADE == mCurPlayStrategy) {
                    mIsFadingIn = true;
                    long curPosition = getCurPositionByDecoder();
                    long end = Math.min(fadeTime + curPosition, mCrossFadeTimeInMs);
                    mFadeInModulator = CrossFadeModulatorFactory.createModulator(mCrossFadeModulatorType, curPosition, end);
                }
                CommonPlayer player = mWorkingPlayer;
                if (player != null) {
                    player.startFadeIn();
                }
                startInternal();
            }
        };
        if (delayTime > 0) {
            postRunnable(job, delayTime);
        } else {
            job.run();
        }
    }

    private void stopFadeInFadeOut() {
        // Sets the request only. handleVolumeSet consumes it in the decode thread's next round.
        if(!mStopFadeInFadeOut){
            mStopFadeInFadeOut = true;
        }
    }

    public CommonPlayer getWorkingPlayer(){
        return mWorkingPlayer;
    }

    /**
     * Callbacks to the owner. onPlayerPrepared, onSeamlessChanged and onBlockAutoMix run on the
     * decode thread. onStartPrepareNext, onStartCrossFade and onStartAutoMix run on the event
     * thread, and their boolean results stop further asks.
     */
    public interface NewPlayerCallback {

        /**
         * 通知播放歌曲下一首开始准备中
         *
         */
        void onStartPrepareNext(NewPlayer newPlayer);

        /**
         * 准备播放回调
         *
         * @param workingPlayer  当前出于播放状态的播放器
         * @param isSeamlessChangeToNext  如果是第一首为 false
         * @param prepareNextFinishTimeMs 准备播放的真实时间
         */
        void onPlayerPrepared(NewPlayer newPlayer, CommonPlayer workingPlayer, boolean isSeamlessChangeToNext, long prepareNextFinishTimeMs);

        /**
         * 无缝切歌的时候通知,调用play的时候不通知
         *
         * @param workingPlayer 正式播放的播放器
         * @param playerBufferTimeMs 无缝切歌时第一首播放器的剩余时长
         */
        void onSeamlessChanged(NewPlayer newPlayer, CommonPlayer workingPlayer, long seamlessChangeToWorkingFinishTimeMs, long playerBufferTimeMs);

        /**
         * Called from startIfWorking on the caller's thread, only for the working player.
         */
        void onStartPlay(NewPlayer newPlayer);

        /**
         * 通知拦截夹缝
         *
         * @param player 阻止夹缝的歌曲
         * */
        void onBlockAutoMix(NewPlayer newPlayer, CommonPlayer player);


        /**
         * @param currentPlayer 当前播放的歌曲
         * @return 是否已开始渐变切歌
         * */
        boolean onStartCrossFade(NewPlayer newPlayer, CommonPlayer currentPlayer);

        /**
         * @param currentPlayer 当前播放的歌曲
         * @return 是否已开始夹缝
         * */
        boolean onStartAutoMix(NewPlayer newPlayer, CommonPlayer currentPlayer, long remainBufferingTimeMs,long playerBufferingTimeMs);

    }
}

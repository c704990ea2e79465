/*
 * Ties one BaseDecoder to its format, listeners and a numeric state. The delegating caller-side
 * methods read mPlayerDelegate once and forward to it with this track. Without a delegate,
 * prepare, stop and reset fall back to the package-private internal versions, start only logs, the
 * other commands do nothing, and the queries return 0 or -1. The package-private player side lets
 * the delegate read the decoder, the output description and both audio listener lists, and write
 * skip times, fade flags and the post-effect format. The state codes set here are 0 after reset, 3
 * after a good prepare, 9 after a failed one, 6 from stop and 8 from release.
 */
package com.tencent.qqmusic.mediaplayer;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.tencent.qqmusic.mediaplayer.audiofx.IAudioListener;
import com.tencent.qqmusic.mediaplayer.codec.BaseDecoder;
import com.tencent.qqmusic.mediaplayer.upstream.ListPlayerListenerCallback;
import com.tencent.qqmusic.mediaplayer.util.AudioDataType;
import com.tencent.qqmusic.mediaplayer.util.Logger;
import com.tencent.qqmusic.mediaplayer.utils.PlayStuckTraceWatch;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One track: its decoder, format and listeners. Added to a MixPlayer, it is played by a NewPlayer,
 * which it asks through its PlayerDelegate; prepare, stop, reset and release work without one too.
 * Its own state (see PlayerStateRunner) tells whether it is prepared, stopped or released.
 */
public class CommonPlayer extends BaseMediaPlayer {
    private static final String TAG = "CommonPlayer";
    /**
     * Shared by all instances, so each player gets a distinct, increasing id, the first being 1.
     */
    private static final AtomicInteger PLAYER_ID_CREATOR = new AtomicInteger(0);

    public int mPlayerID = PLAYER_ID_CREATOR.addAndGet(1);

    private final BaseDecoder mDecoder;
    /**
     * Starts at 0, the only state prepareInternal accepts.
     */
    private final PlayerStateRunner mStateRunner = new PlayerStateRunner(0);
    /**
     * volatile, and each method copies it into a local once, so a delegate cleared by another
     * thread between the check and the call cannot cause a NullPointerException.
     */
    private volatile PlayerDelegate mPlayerDelegate;
    /**
     * Swapped as a whole by setPlayerListenerCallback; volatile so other threads see the new list.
     */
    private volatile ListPlayerListenerCallback mListenerCallbacks = new ListPlayerListenerCallback();
    /**
     * Copy-on-write lets listeners be added while a playing thread iterates the list; each add
     * copies the list.
     */
    private final List<IAudioListener> mAudioEffectListeners = new CopyOnWriteArrayList<>();
    private final List<IAudioListener> mTerminalAudioListeners = new CopyOnWriteArrayList<>();
    private final PlayStuckTraceWatch mPlayStuckTraceWatch = new PlayStuckTraceWatch();

    /**
     * Set by a successful prepareInternal and set back to null by resetInternal; release keeps it.
     */
    private AudioInformation mInformation;
    private CreateAudioTrackInfo mCreateAudioTrackInfo;
    /**
     * Starts as the decoded format in prepareInternal; the delegate may replace it after its
     * effects.
     */
    private volatile AudioDataFormat mAudioDataFormatAfterAE;
    private volatile long mHeadSkipTime;
    private volatile long mTailSkipTime;
    private volatile boolean mIsFadingIn;
    private volatile boolean mIsFadingOut;
    /**
     * Wall-clock stamp from notifyStartPlaySong, so a change of the system clock shifts it.
     */
    private volatile long mStartPlayTime;

    public CommonPlayer(BaseDecoder decoder) {
        mDecoder = decoder;
    }

    // ---------------- caller side ----------------

    public void addPlayerListenerCallback(PlayerListenerCallback callback) {
        // Adds to the current list; a later setPlayerListenerCallback replaces that list, and this
        // listener goes with it.
        mListenerCallbacks.add(callback);
    }

    /**
     * An effect listener (terminal false) may change the PCM; a terminal one sees what is written.
     */
    public void addAudioListener(IAudioListener listener, boolean terminal) {
        (terminal ? mTerminalAudioListeners : mAudioEffectListeners).add(listener);
    }

    @Override
    public void prepare() {
        PlayerDelegate delegate = mPlayerDelegate;
        if (delegate != null) {
            delegate.prepare(this);
        } else {
            prepareInternal();
        }
    }

    @Override
    public void start() {
        PlayerDelegate delegate = mPlayerDelegate;
        if (delegate != null) {
            delegate.startIfWorking(this);
        } else {
            // No local playback path exists, so without a delegate start changes nothing.
            Logger.e(TAG, "[start] player " + mPlayerID + " is not added to a player");
        }
    }

    @Override
    public void pause() {
        PlayerDelegate delegate = mPlayerDelegate;
        if (delegate != null) {
            // pause, pauseRealTime, seekTo, setVolume and flush are all ignored without a
            // delegate.
            delegate.pauseIfWorking(this);
        }
    }

    public void pauseRealTime() {
        PlayerDelegate delegate = mPlayerDelegate;
        if (delegate != null) {
            delegate.pauseRealTimeIfWorking(this);
        }
    }

    @Override
    public void seekTo(int msec) {
        PlayerDelegate delegate = mPlayerDelegate;
        if (delegate != null) {
            delegate.seekIfWorking(this, msec);
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        PlayerDelegate delegate = mPlayerDelegate;
        if (delegate != null) {
            delegate.setVolumeIfWorking(this, leftVolume, rightVolume);
        }
    }

    public void flush() {
        PlayerDelegate delegate = mPlayerDelegate;
        if (delegate != null) {
            delegate.flushIfWorking(this);
        }
    }

    public void setEffectPlayPosition(long playPositionFrame) {
        PlayerDelegate delegate = mPlayerDelegate;
        if (delegate != null) {
            // This is the only forwarding call here that does not pass this player along.
            delegate.setEffectPlayPosition(playPositionFrame);
        }
    }

    public int getFlacToOggCount() {
        PlayerDelegate delegate = mPlayerDelegate;
        return delegate != null ? delegate.getFlacToOggCount(this) : 0;
    }

    public int getOggToFlacCount() {
        PlayerDelegate delegate = mPlayerDelegate;
        return delegate != null ? delegate.getOggToFlacCount(this) : 0;
    }

    @Override
    public void stop() {
        PlayerDelegate delegate = mPlayerDelegate;
        if (delegate != null) {
            delegate.stopIfWorking(this);
        } else {
            // Without a delegate, stop only moves the state; no output device is touched.
            stopInternal();
        }
    }

    @Override
    public void reset() {
        PlayerDelegate delegate = mPlayerDelegate;
        if (delegate != null) {
            delegate.resetIfWorking(this);
        } else {
            resetInternal();
        }
    }

    /**
     * Position while it is being played, else -1.
     */
    @Override
    public long getCurrentPosition() {
        PlayerDelegate delegate = mPlayerDelegate;
        return delegate != null ? delegate.getCurPosition(this) : -1;
    }

    @Override
    public int getDuration() {
        AudioInformation information = mInformation;
        // Reads the millisecond duration narrowed to int, and 0 before prepare or after reset.
        return information != null ? (int) information.getDuration() : 0;
    }

    @Override
    public int getPlayerState() {
        return mStateRunner.get();
    }

    public long getHeadSkipTime() {
        return mHeadSkipTime;
    }

    public long getTailSkipTime() {
        return mTailSkipTime;
    }

    // ---------------- player side ----------------

    void setPlayerDelegate(PlayerDelegate delegate) {
        mPlayerDelegate = delegate;
    }

    /**
     * Returns the live list object, not a copy, so events sent through it reach listeners added
     * later.
     */
    ListPlayerListenerCallback getPlayerListenerCallbacks() {
        return mListenerCallbacks;
    }

    ListPlayerListenerCallback getPlayerListenerCallback() {
        return mListenerCallbacks;
    }

    /**
     * Replaces the listeners: a list is taken as it is, a single listener becomes a list of one,
     * null leaves none.
     */
    void setPlayerListenerCallback(PlayerListenerCallback callback) {
        // A list instance is adopted as it is, so later addPlayerListenerCallback calls add to the
        // caller's own list.
        if (callback instanceof ListPlayerListenerCallback) {
            mListenerCallbacks = (ListPlayerListenerCallback) callback;
        } else {
            ListPlayerListenerCallback callbacks = new ListPlayerListenerCallback();
            callbacks.add(callback);
            mListenerCallbacks = callbacks;
        }
    }

    BaseDecoder getDecoder() {
        return mDecoder;
    }

    AudioInformation getCurrentAudioInformation() {
        return mInformation;
    }

    CreateAudioTrackInfo getCreateAudioTrackInfo() {
        return mCreateAudioTrackInfo;
    }

    /**
     * Returns the live copy-on-write list, so the delegate's changes affect this player directly.
     */
    List<IAudioListener> getAudioListener(boolean terminal) {
        return terminal ? mTerminalAudioListeners : mAudioEffectListeners;
    }

    AudioDataFormat getAudioDataFormatAfterAE() {
        return mAudioDataFormatAfterAE;
    }

    void setAudioDataFormatAfterAE(AudioDataFormat format) {
        mAudioDataFormatAfterAE = format;
    }

    void setHeadSkipTime(long headSkipTime) {
        mHeadSkipTime = headSkipTime;
    }

    void setTailSkipTime(long tailSkipTime) {
        mTailSkipTime = tailSkipTime;
    }

    void startFadeIn() {
        Logger.i(TAG, "[startFadeIn] player " + mPlayerID);
        mIsFadingIn = true;
    }

    void endFadeIn() {
        Logger.i(TAG, "[endFadeIn] player " + mPlayerID);
        mIsFadingIn = false;
    }

    void startFadeOut() {
        Logger.i(TAG, "[startFadeOut] player " + mPlayerID);
        mIsFadingOut = true;
    }

    void notifyStartPlaySong() {
        // Stamped on each call, so a replay overwrites the earlier time.
        mStartPlayTime = System.currentTimeMillis();
        Logger.i(TAG, "[notifyStartPlaySong] player " + mPlayerID);
    }

    PlayStuckTraceWatch getPlayStuckTraceWatch() {
        return mPlayStuckTraceWatch;
    }

    /**
     * Opens the decoder and works out the output format (16-bit stream AudioTrack for music), then
     * moves to prepared (3) and says so; a decoder that can't open moves to error (9).
     */
    void prepareInternal() {
        // Only from 0: preparing twice, or after a stop or release without a reset, logs and
        // returns without any callback.
        if (!mStateRunner.isEqual(0)) {
            Logger.e(TAG, "[prepareInternal] wrong state " + mStateRunner.get());
            return;
        }
        // init must run before getAudioInformation; a negative return or a null information both
        // count as failure.
        int ret = mDecoder.init();
        AudioInformation information = mDecoder.getAudioInformation();
        if (ret < 0 || information == null) {
            Logger.e(TAG, "[prepareInternal] decoder init failed: " + ret);
            // The state moves to 9 and listeners hear it first, then onError gets 91, 63 and the
            // decoder's return value.
            mStateRunner.transfer(9);
            mListenerCallbacks.onStateChanged(this, 9);
            mListenerCallbacks.onError(this, 91, 63, ret);
            return;
        }
        mInformation = information;
        int channels = information.getChannels();
        int sampleRate = (int) information.getSampleRate();
        // A decoder reporting 0 for 44100 Hz stereo gets bytesPerSample 2, a frame of 4 bytes.
        int bytesPerSample = information.getBitDepth() > 0 ? information.getBitDepth() : 2;
        // Always asks the AudioTrack handler, whichever outputs exist, with the frame size as
        // leastCommonMultiple.
        mCreateAudioTrackInfo = OutputDeviceManager.getOutputDeviceHandler(AudioOutputType.TYPE_AUDIO_TRACK)
                .getCreateOutputDeviceInfo(sampleRate, channels, 0, bytesPerSample, false,
                        channels * bytesPerSample, 0, AudioManager.STREAM_MUSIC, AudioTrack.MODE_STREAM,
                        AudioAttributes.USAGE_MEDIA, AudioAttributes.CONTENT_TYPE_MUSIC, AudioDataType.TYPE_PCM);
        AudioDataFormat format = new AudioDataFormat();
        format.sampleRate = sampleRate;
        format.channels = channels;
        // Before any effect runs, the post-effect format matches the decoded one.
        mAudioDataFormatAfterAE = format;
        // The stuck-play watch is turned on and told the decode format only once the format is
        // known.
        mPlayStuckTraceWatch.setEnable(true);
        mPlayStuckTraceWatch.setDecodeDataFormat(sampleRate, channels, bytesPerSample);
        Logger.i(TAG, "[prepareInternal] player " + mPlayerID + " " + information);
        // The state is set before listeners are told, so a listener calling getPlayerState already
        // sees 3.
        mStateRunner.transfer(3);
        mListenerCallbacks.onStateChanged(this, 3);
        mListenerCallbacks.onPrepared(this);
    }

    void stopInternal() {
        // transfer gets the target 6 and the allowed sources 3, 4, 5 and 7; listeners hear of it
        // only when it returns true.
        if (mStateRunner.transfer(6, 3, 4, 5, 7)) {
            mListenerCallbacks.onStateChanged(this, 6);
        }
    }

    /**
     * Back to idle; the decoder is closed, so the track is prepared again before it plays.
     */
    void resetInternal() {
        // No source state is checked, so a reset after release also moves back to 0.
        mDecoder.release();
        mInformation = null;
        mCreateAudioTrackInfo = null;
        mStateRunner.transfer(0);
        mListenerCallbacks.onStateChanged(this, 0);
    }

    @Override
    public void release() {
        Logger.i(TAG, "[release] player " + mPlayerID);
        // Unlike prepare, stop and reset, release never goes through the delegate.
        mDecoder.release();
        mPlayStuckTraceWatch.release();
        // Moves to 8 without a source check, and listeners are told even if the player was already
        // released.
        mStateRunner.transfer(8);
        mListenerCallbacks.onStateChanged(this, 8);
    }

    @Override
    public String toString() {
        return "CommonPlayer{id=" + mPlayerID + ", state=" + mStateRunner.get() + "}";
    }
}

/*
 * Wraps one Android AudioTrack as the playback output device. getCreateOutputDeviceInfo turns the
 * decoder's format into a CreateAudioTrackInfo: it picks the channel mask, caps the sample rate,
 * chooses the encoding and sets the buffer sizes. createOutputDevice builds the track from that
 * info, and writeBuffer or writeFloatBuffer then feed it PCM while counting the samples written.
 * Play position, remaining time and underrun counts come from that count, the track's playback
 * head, and offsets saved by preprocessOutputDeviceChange, handleSeek and onPlayerChanged.
 * preprocessOutputDeviceChange must run while the old track still exists, because it reads that
 * track's position and underruns.
 */
package com.tencent.qqmusic.mediaplayer;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.PlaybackParams;
import android.os.Build;

import com.tencent.qqmusic.mediaplayer.util.AudioDataType;
import com.tencent.qqmusic.mediaplayer.util.Logger;
import com.tencent.qqmusic.mediaplayer.util.PhoneUtil;
import com.tencent.qqmusic.mediaplayer.utils.AudioUtil;

import java.lang.reflect.Field;

public class AudioTrackHandler extends BaseOutputHandler {

    private static final String TAG = "AudioTrackHandler";
    /**
     * Lower bound on the multiplier of minPlayBackBufferSize tried in stream mode, so the smallest
     * track buffer tried is one minimum buffer.
     */
    private static final int MIN_AUDIO_TRACK_BUFFER_TIMES = 1;
    /**
     * Target buffer length used when the requested time is not positive.
     */
    private static final long MAX_AUDIO_TRACK_BUFFER_TIME = 1000; // ms
    /**
     * Interleaved samples written to the current track since the last reset; divided by
     * channelCount it gives frames, so 88200 stereo samples are 44100 frames.
     */
    private long mWriteSampleCount = 0;
    private AudioTrack mAudioTrack;
    /**
     * Track underrun count taken in onPlayerChanged and subtracted in getUnderRunCount, so
     * counting restarts for the new player.
     */
    private int mLastPlayUnderrunCount = 0;
    /**
     * Underruns carried over from the previous track when a format change or failed write replaces
     * it.
     */
    private int mUnderrunCountBeforeFormatChange = 0;
    /**
     * Milliseconds already played before the current track took over, added to every
     * getPlayPosition result.
     */
    private long mPositionBeforeFormatChange = 0;
    /**
     * Frame offset set by handleSeek and added to the playback head when computing position.
     */
    private long mCurrentFrameCount = 0;
    /**
     * Head position, in frames, at the last onPlayerChanged; getPlayPosition counts only frames
     * played past it.
     */
    private long mLastPlayWriteFrameCount = 0;
    /**
     * Cached result of getMaxSupportSampleRate; it stays 0 until the reflection lookup succeeds.
     */
    private static int MAX_PLAY_SAMPLE_RATE;
    private byte _hellAccFlag_;

    @Override
    public boolean createOutputDevice(AudioInformation audioInformation ,CreateAudioTrackInfo createAudioTrackInfo, CreateType createType) {
        // An invalid request returns false before anything is released, so the current track keeps
        // playing.
        if (!createAudioTrackInfo.isValid()) {
            Logger.e(TAG, "createAudioTrack createAudioTrackInfo is invalid!");
            return false;
        }
        Logger.i(TAG, "[createAudioTrack] createAudioTrackInfo = " + createAudioTrackInfo + " type = " + createType);
        // Must come before release(), because it reads the old track's underruns and position to
        // carry them over.
        preprocessOutputDeviceChange(createType);
        release();
        AudioTrack audioTrack = null;
        int trackBufferSizeInByte = 0;
        mBuffSize = createAudioTrackInfo.minPcmBufferSize;
        if (AudioTrack.MODE_STREAM == createAudioTrackInfo.transferMode) {
            long audioTrackBufferTime = createAudioTrackInfo.maxAudioTrackBufferTime;
            // A non-positive request falls back to the 1000 ms default.
            if (audioTrackBufferTime <= 0 || createAudioTrackInfo.maxAudioTrackBufferTime == MAX_AUDIO_TRACK_BUFFER_TIME) {
                audioTrackBufferTime = MAX_AUDIO_TRACK_BUFFER_TIME;
            }

            // buffer size is estimated with 2 bytes per sample
            long maxAudioTrackBufferSize =  (long)(audioTrackBufferTime / 1000.0f * createAudioTrackInfo.sampleRate
                    * createAudioTrackInfo.channelCount * 2.0f);
            // At 1000 ms, 44100 Hz and stereo the estimate is 176400 bytes; with a 14144-byte
            // minimum, 176400 / 14144 = 12, plus 1 gives 13 times.
            int times = (int) Math.max((maxAudioTrackBufferSize / createAudioTrackInfo.minPlayBackBufferSize) + 1,
                    MIN_AUDIO_TRACK_BUFFER_TIMES);

            Logger.i(TAG, "[createAudioTrack] times: " + times + ", MIN_AUDIO_TRACK_BUFFER_TIMES: " + MIN_AUDIO_TRACK_BUFFER_TIMES);
            // Tries multipliers 13, 11, 9 and so on down to 1 and keeps the first track that
            // reports STATE_INITIALIZED. An exception is logged and the next, smaller size is
            // tried. trackBufferSizeInByte keeps the last size tried.
            for (; times >= MIN_AUDIO_TRACK_BUFFER_TIMES; times -= 2) {
                try {
                    trackBufferSizeInByte = times * createAudioTrackInfo.minPlayBackBufferSize;
                    audioTrack = BaseDecodeDataComponent.instantiateAudioTrackCompat(createAudioTrackInfo.streamType, createAudioTrackInfo.sampleRate,
                            createAudioTrackInfo.channelConfiguration, createAudioTrackInfo.pcmEncoding,
                            trackBufferSizeInByte, createAudioTrackInfo.transferMode,
                                                                    createAudioTrackInfo.audioUsage, createAudioTrackInfo.audioContentType);
                    Logger.i(TAG, "[createAudioTrack] new AudioTrack, bufferSizeInByte = " + trackBufferSizeInByte + " times = " + times);
                    int audioTrackState = audioTrack.getState();
                    if (audioTrackState != AudioTrack.STATE_INITIALIZED) {
                        Logger.e(TAG, "[createAudioTrack] audioTrack create fail!!! state = " + audioTrackState);
                        audioTrack.release();
                        audioTrack = null;
                    } else {
                        break;
                    }
                } catch (Throwable e) {
                    Logger.e(TAG, "createAudioTrack stream mode exception!", e);
                }
            }
        } else if (AudioTrack.MODE_STATIC == createAudioTrackInfo.transferMode){

            try {
                // Static mode makes a single attempt at exactly the minimum size. A usable static
                // track reports STATE_NO_STATIC_DATA until data is written, so any other state
                // discards it.
                trackBufferSizeInByte = createAudioTrackInfo.minPlayBackBufferSize;
                audioTrack = BaseDecodeDataComponent.instantiateAudioTrackCompat(createAudioTrackInfo.streamType, createAudioTrackInfo.sampleRate,
                        createAudioTrackInfo.channelConfiguration, createAudioTrackInfo.pcmEncoding,
                        trackBufferSizeInByte, createAudioTrackInfo.transferMode,
                        createAudioTrackInfo.audioUsage, createAudioTrackInfo.audioContentType);
                if (audioTrack.getState() != AudioTrack.STATE_NO_STATIC_DATA) {
                    audioTrack.release();
                    audioTrack = null;
                }
            } catch (Throwable e) {
                Logger.e(TAG, "createAudioTrack static mode exception!", e);
            }
        }

        // Fields are replaced only on success. On failure mAudioTrack stays null, because
        // release() already cleared it, and the failure is reported through onError.
        if (isAudioTrackInited(audioTrack, createAudioTrackInfo.transferMode)) {
            Logger.i(TAG, "[createAudioTrack] create audioTrack success createAudioTrackInfo = " + createAudioTrackInfo);
            mAudioTrack = audioTrack;
            mAudioOutputInfo = createAudioTrackInfo;
            mTrackBufferSizeInByte = trackBufferSizeInByte;
            return true;
        } else {
            Logger.e(TAG, "[createAudioTrack] create audioTrack failed! createAudioTrackInfo = " + createAudioTrackInfo);
            onError(92, 66);
        }
        return false;
    }

    private boolean isAudioTrackInited(AudioTrack audioTrack, final int transferMode) {
        if (null == audioTrack) {
            return false;
        }

        final int state = audioTrack.getState();
        // What counts as ready depends on the mode: stream tracks must be STATE_INITIALIZED,
        // static tracks STATE_NO_STATIC_DATA. Any other mode returns false.
        boolean inited = AudioTrack.MODE_STREAM == transferMode && state == AudioTrack.STATE_INITIALIZED
                || (AudioTrack.MODE_STATIC == transferMode && state == AudioTrack.STATE_NO_STATIC_DATA);

        return inited;
    }

    @Override
    public void release() {
        // Each teardown step has its own try, so a failing stop or flush still lets release() free
        // the native track.
        final AudioTrack audioTrack = mAudioTrack;

        if (null != audioTrack) {
            try{
                audioTrack.stop();
            }catch (Throwable e){
                Logger.e(TAG, "[releaseAudioTrack]", e);
            }
            try {
                audioTrack.flush();
            }catch (Throwable e){
                Logger.e(TAG, "[releaseAudioTrack]", e);
            }
            try {
                audioTrack.release();
            }catch(Throwable e){
                Logger.e(TAG, "[releaseAudioTrack]", e);
            }
            mAudioTrack = null;
        }
    }

    @Override
    public void preprocessOutputDeviceChange(CreateType createType) {
        // For a format change or failed write, the new track resumes where the old one would have
        // ended. That is the played position plus the pending audio, clamped between 0 and the
        // buffer time; with position 5000, 300 ms pending and a 250 ms buffer it gives 5250. A
        // source change clears both carried values, and other types keep them.
        if (CreateType.Type_FormatChange == createType || CreateType.Type_WriteFailed == createType) {
            if (null != mAudioTrack) {
                mUnderrunCountBeforeFormatChange = getUnderRunCount();
            }
            long remainTime = getRemainTimeMs();
            long setBufferTime = getSetBufferTimeMs();
            mPositionBeforeFormatChange = Math.max(Math.min(remainTime, setBufferTime), 0) + getPlayPosition();
            Logger.i(TAG, "preHandleAudioTrackChange mUnderrunCountBeforeFormatChange = " + mUnderrunCountBeforeFormatChange
                    + " mPositionBeforeFormatChange = " + mPositionBeforeFormatChange);
        } else if (CreateType.Type_SourceChange == createType) {
            mUnderrunCountBeforeFormatChange = 0;
            mPositionBeforeFormatChange = 0;
        }

        // Counters are reset for every create type, since they describe a track that is about to
        // be replaced.
        mWriteSampleCount      = 0;
        mCurrentFrameCount     = 0;
        mLastPlayWriteFrameCount = 0;
        mLastPlayUnderrunCount = 0;
    }

    @Override
    public void waitForOutputCompleted() throws InterruptedException {
        // Waits for the shorter of the pending audio and the full buffer time, but at least
        // minAudioTrackWaitTimeMs. If nothing is pending it returns at once, and a notify on this
        // object ends the wait early.
        long remainTimeMs = getRemainTimeMs();
        long setBufferTimeMs = getSetBufferTimeMs();
        long minWaitTIme = Math.min(remainTimeMs, setBufferTimeMs);
        final int minAudioTrackWaitTimeMs = AudioPlayerConfigure.minAudioTrackWaitTimeMs;
        Logger.i(TAG, "[waitForAudioTrackCompleted] writeShortCount: " + mWriteSampleCount + ", remainTimeMs: " + minWaitTIme + ", minAudioTrackWaitTimeMs: " + minAudioTrackWaitTimeMs);
        if (minWaitTIme > 0) {
            synchronized (this) {
                wait(Math.max(minAudioTrackWaitTimeMs, minWaitTIme));
            }
        }
    }

    /**
     * Counts consecutive writes that accepted zero units and is shared by both write methods. The
     * fifth such write, and every one after it, reports an error; any nonzero or complete write
     * resets it.
     */
    int continuousWriteZeroCount = 0;

    @Override
    public int writeFloatBuffer(FloatBufferInfo bufferInfo) {
        // Empty or null input returns 0 without touching the track.
        if (bufferInfo.bufferSize <= 0 || null == bufferInfo.floatBuffer) {
            return 0;
        }
        // bufferSize is a count of floats, and the call blocks until they are queued or the write
        // fails.
        int writeSize = mAudioTrack.write(bufferInfo.floatBuffer, 0, bufferInfo.bufferSize,
                AudioTrack.WRITE_BLOCKING);
        // A negative result is an error only in static mode or while playing; a failed write to a
        // paused or stopped stream track is tolerated. Either way it returns without adding to the
        // sample count.
        if (writeSize < 0) {
            if (mAudioOutputInfo.transferMode == AudioTrack.MODE_STATIC || mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                Logger.w(TAG, "mAudioTrack write float failed: " + writeSize + ", expect: " + bufferInfo.bufferSize);
                onError(92, 102);
            } else {
                Logger.i(TAG, "write data to audiotrack failed, but it's OK");
            }
            return writeSize;
        } else if (writeSize != bufferInfo.bufferSize) {
            Logger.e(TAG, "mAudioTrack write float not equal: " + writeSize + ", expect: " + bufferInfo.bufferSize);

            if (writeSize == 0) {
                if (++continuousWriteZeroCount >= 5) {
                    Logger.w(TAG, "continuous write zero");
                    onError(92, 105);
                }
            } else {
                continuousWriteZeroCount = 0;
            }
        } else {
            continuousWriteZeroCount = 0;
        }
        // Partial writes still count, since those floats did reach the track.
        mWriteSampleCount += writeSize;
        return writeSize;
    }

    @Override
    public int writeBuffer(BufferInfo bufferInfo) {
        if (bufferInfo.bufferSize <= 0 || null == bufferInfo.byteBuffer) {
            return 0;
        }

        // Non-blocking form of the byte write, so a short count is possible when the track buffer
        // is full.
        int writeSize = mAudioTrack.write(bufferInfo.byteBuffer, 0, bufferInfo.bufferSize);

        if (writeSize < 0) {
            if (mAudioOutputInfo.transferMode == AudioTrack.MODE_STATIC ||
                    mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                Logger.e(TAG, "mAudioTrack write bytes failed: " + writeSize + ", expect: " + bufferInfo.bufferSize);
                onError(92, 102);
            } else {
                Logger.i(TAG, "write data to audiotrack failed, but it's OK");
            }
            return writeSize;
        } else if (writeSize != bufferInfo.bufferSize) {
            Logger.w(TAG, "mAudioTrack write bytes not equal: " + writeSize + ", expect: " + bufferInfo.bufferSize);

            if (writeSize == 0) {
                if (++continuousWriteZeroCount >= 5) {
                    Logger.w(TAG, "continuous write zero");
                    onError(92, 105);
                }
            } else {
                continuousWriteZeroCount = 0;
            }
        } else {
            continuousWriteZeroCount = 0;
        }
        // Bytes are turned into samples at two bytes each, matching the 2-byte estimate used for
        // buffer sizing.
        mWriteSampleCount += writeSize / 2;
        return writeSize;
    }

    @Override
    public void play() {
        // Skips play() when the track is already playing.
        if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            mAudioTrack.play();
        }
    }

    @Override
    public void pause(){
        Logger.i(TAG, "pause enter");
        if (mAudioTrack != null && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {
            mAudioTrack.pause();
        }
        Logger.i(TAG, "pause exit");
    }

    @Override
    public void stop() {
        if (mAudioTrack != null && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
            mAudioTrack.stop();
        }
    }

    @Override
    public int getPlayState() {
        if (mAudioTrack != null) {
            return mAudioTrack.getPlayState();
        } else {
            return AudioTrack.PLAYSTATE_STOPPED;
        }
    }

    int reloadStaticData(){
        // Returns the track's own result, or -6 when there is no track.
        if (mAudioTrack != null) {
            return mAudioTrack.reloadStaticData();
        }else{
            return -6;
        }
    }

    @Override
    public void pauseRealTime() {
        try {
            // A local copy keeps the checks and pause() on the same object even if mAudioTrack is
            // replaced meanwhile. Only an initialized track that is not already paused is paused.
            AudioTrack audioTrack = mAudioTrack;
            if (audioTrack == null) {
                Logger.e(TAG, "pauseRealTime error audioTrack is null");
                return;
            }
            int state = audioTrack.getState();
            int playState = audioTrack.getPlayState();
            if (state == AudioTrack.STATE_INITIALIZED && playState != AudioTrack.PLAYSTATE_PAUSED) {
                                audioTrack.pause();
            } else {
                Logger.i(TAG, "pauseRealTime state = " + state + ", playState = " + playState);
            }
        } catch (IllegalStateException ex) {
            Logger.e(TAG, "pauseRealTime error IllegalStateException = " + ex);
        }
    }

    @Override
    public void setStereoVolume(float leftVolume, float rightVolume) {
        if (null != mAudioTrack) {
            try {
                Logger.i(TAG, "setStereoVolume mAudioTrack = " + mAudioTrack + " leftVolume = " + leftVolume);
                mAudioTrack.setStereoVolume(leftVolume, rightVolume);
            } catch (IllegalStateException e) {
                Logger.e(TAG, "setVolume", e);
            }
        }
    }

    @Override
    public void setSpeed(float playSpeed) {
        if (mAudioTrack != null) {
            // Reads the current parameters and changes only the speed, so the other playback
            // settings stay as they were.
            PlaybackParams playbackParams = mAudioTrack.getPlaybackParams();
            playbackParams.setSpeed(playSpeed);
            mAudioTrack.setPlaybackParams(playbackParams);
        }
    }

    @Override
    public float getSpeed() {
        if (mAudioTrack != null) {
            return mAudioTrack.getPlaybackParams().getSpeed();
        }
        return 1.0f;
    }

    int getSessionId() {
        if (mAudioTrack != null) {
            return mAudioTrack.getAudioSessionId();
        }
        return 0;
    }


    @Override
    public DecodeDetailInfo getDecodeDetailInfo(int decodePlayChannel, int decodePlayBitDepth) {
        if (mAudioTrack == null) {
            return null;
        }
        int bitDepth = 0;
        int channel = decodePlayChannel;
        // The track's encoding maps to 2, 1 or 3, or to 0 for any other encoding, and is passed as
        // the last argument; the channel count and decoder bit depth pass through unchanged.
        switch (mAudioTrack.getAudioFormat()) {
            case AudioFormat.ENCODING_PCM_16BIT:
                bitDepth = 2;
                break;
            case AudioFormat.ENCODING_PCM_8BIT:
                bitDepth = 1;
                break;
            case AudioFormat.ENCODING_PCM_FLOAT:
                bitDepth = 3;
                break;
            default:
                bitDepth = 0;
                break;

        }
        return new DecodeDetailInfo(channel, mAudioOutputInfo.sampleRate, decodePlayBitDepth, mAudioOutputInfo.bytesPerSample, bitDepth);
    }

    @Override
    public boolean isPlaying() {
        return mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    @Override
    public void onPlayerChanged() {
        if (null != mAudioTrack) {
            // Rebases counting on the current track: frames written so far become the head
            // baseline and the current underrun count becomes the underrun baseline. The next
            // player's position then starts near 0 without recreating the track.
            mLastPlayWriteFrameCount = mWriteSampleCount / mAudioOutputInfo.channelCount;
            mPositionBeforeFormatChange = 0;
            mCurrentFrameCount = 0;
            mLastPlayUnderrunCount = mAudioTrack.getUnderrunCount();
            Logger.i(TAG, "onPlayerChanged mLastPlayUnderrunCount = " + mLastPlayUnderrunCount);
        }
    }

    @Override
    public void handleSeek(long targetPosition) {
        if (null != mAudioTrack) {
            // Converts the target milliseconds to frames: 30000 ms at 44100 Hz gives 1323000. A
            // playing track is paused before flush because AudioTrack only flushes a paused or
            // stopped track; queued audio is dropped and playback resumes.
            mCurrentFrameCount = Math.round((targetPosition / 1000.0) * mAudioTrack.getSampleRate());
            if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                mAudioTrack.pause();
                mAudioTrack.flush();
                mAudioTrack.play();
            } else {
                mAudioTrack.flush();
            }
            mWriteSampleCount = 0;
            mLastPlayWriteFrameCount = 0;
        }
    }

    @Override
    public boolean isOutputParamsChanged(CreateAudioTrackInfo createAudioTrackInfo) {
        if (null == mAudioTrack) {
            return true;
        }
        return mAudioOutputInfo.isFormatChanged(createAudioTrackInfo);
    }


    @Override
    public int getPlayPosition() {
        // Returns -1 when there is no usable track.
        if (mAudioTrack == null || mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            return -1;
        }
        long currentPos = 0;

        try{
            // With seek offset 1323000, head 44100, baseline 0 and 44100 Hz, this gives 1367100
            // frames, which is 31000 ms. max(0, …) stops a head behind the baseline from moving
            // the position back.
            long frameCount = mCurrentFrameCount + Math.max(0, mAudioTrack.getPlaybackHeadPosition() - mLastPlayWriteFrameCount);
            currentPos = Math.round((frameCount / (double) mAudioTrack.getSampleRate()) * 1000);
        }catch(Exception e){
            Logger.e(TAG, "getAudioTrackPosition", e);
        }
        // If reading the track threw, currentPos stays 0 and only the carried-over offset is
        // returned.
        return (int) (currentPos + mPositionBeforeFormatChange);
    }

    AudioTrack getAudioTrack() {
        return mAudioTrack;
    }

    @Override
    public long getRemainTimeMs() {
        long time = 0;
        // Zero channels or a zero sample rate give 0 instead of dividing by zero. With 4410 frames
        // pending at 44100 Hz the result is 100 ms.
        if (mAudioOutputInfo.channelCount > 0 && mAudioOutputInfo.sampleRate > 0) {
            long audioTrackRemainFrameCount = getAudioTrackRemainFrameCount();
            time = Math.round((audioTrackRemainFrameCount / (double) mAudioOutputInfo.sampleRate) * 1000);
        }
        return time;
    }

    @Override
    public long  getSetBufferTimeMs(){
        // Full track buffer expressed as time: 183872 bytes of 16-bit stereo is 45968 frames,
        // which is 1042 ms at 44100 Hz.
        return Math.round((long)getSetBufferFrameCount() / (double) mAudioOutputInfo.sampleRate * 1000);
    }

    @Override
    public int  getSetBufferFrameCount(){
        // Integer division drops any partial frame left by the byte size.
        return mTrackBufferSizeInByte / mAudioOutputInfo.bytesPerSample / mAudioOutputInfo.channelCount;
    }

    long getAudioTrackRemainFrameCount() {
        long remainFrameCount = 0L;
        if (mAudioOutputInfo.channelCount > 0 && mAudioTrack != null) {
            int playPosition = AudioUtil.getPlaybackHeadPositionSafely(mAudioTrack);
            // Frames written minus frames played, never below 0: 88200 stereo samples are 44100
            // frames, and with the head at 39690 that leaves 4410.
            remainFrameCount = Math.max(mWriteSampleCount / mAudioOutputInfo.channelCount - playPosition, 0);
        }
        return remainFrameCount;
    }

    int getPlaybackHeadPosition() {
        return AudioUtil.getPlaybackHeadPositionSafely(mAudioTrack);
    }

    long getBufferedTime(AudioInformation audioInformation) {
        // The divisor is the input's bytes per second, built from its channels and rate and the
        // output's bytes per sample; if it is not positive the result is 0.
        long bufferedMaxSize = audioInformation.getChannels() * mAudioOutputInfo.bytesPerSample * audioInformation.getPlaySample();
        long bufferedTime = 0;
        if (bufferedMaxSize > 0) {
            // The multiply happens before the division, so sub-second buffers keep their ms value.
            // Example: 176400 bytes at 176400 bytes per second gives 1000, while 100000 gives 566.
            long bufferedMaxTime = mTrackBufferSizeInByte * 1000L / bufferedMaxSize;
            bufferedTime = bufferedMaxTime;
        }
        return bufferedTime;
    }

    @Override
    public boolean hasOutputInited() {
        // Checks the stored track against the transfer mode of the last successful creation.
        return isAudioTrackInited(mAudioTrack, mAudioOutputInfo.transferMode);

    }

    @Override
    public int getUnderRunCount() {
        int audioTrackUnderrunCount = 0;
        if (null != mAudioTrack) {
            audioTrackUnderrunCount = mAudioTrack.getUnderrunCount();
        }
        // Adds the underruns carried from the previous track to the current track's count since
        // the last player change: 3 carried, 7 now and a baseline of 2 give 8.
        return (mUnderrunCountBeforeFormatChange + audioTrackUnderrunCount - mLastPlayUnderrunCount);
    }

    @Override
    public boolean useByteBufferForAll() {
        return false;
    }

    @Override
    public boolean useOneOutputChannel() {
        return false;
    }

    @Override
    public int getCreateDeviceInfoErrorCode() {
        return 64;
    }

    @Override
    public CreateAudioTrackInfo getCreateOutputDeviceInfo(int sampleRate, int audioTrackChannelCount, int inChannelConfig,
                                                          int audioTrackBytesPerSample, boolean isPriorityFloatOutput,
                                                          int leastCommonMultiple, int decodeBufferSizePerChannel,
                                                          int streamType, int transferMode, int usage, int contentType,
                                                          AudioDataType audioDataType) {
        // Mono and stereo use the standard masks, while 6, 10, 12 and 14 channels use fixed masks.
        // For 8 channels the input mask wins, then a configured conflict mask, then a fixed
        // default. Counts of 10 or more get their masks only from API S_V2 or when the
        // configuration overrides the API level; everything else gets 12.
        int audioTrackChannelConfig;
        int conflictChannelMask = 0;
        if (audioTrackChannelCount == 1) {
            audioTrackChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
        } else if (audioTrackChannelCount == 2) {
            audioTrackChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        } else if (audioTrackChannelCount == 6) {
            audioTrackChannelConfig = 252;
        } else if (audioTrackChannelCount == 8) {
            conflictChannelMask = AudioPlayerConfigure.getConflictChannelMask();
            if (inChannelConfig != 0) {
                audioTrackChannelConfig = inChannelConfig;
                Logger.i(TAG, "use inputChannelMask=" + conflictChannelMask);
            } else if (conflictChannelMask != 0) {
                audioTrackChannelConfig = conflictChannelMask;
                Logger.i(TAG, "use conflictChannelMask=" + conflictChannelMask);
            } else {
                audioTrackChannelConfig = 6396;
                Logger.i(TAG, "use channelConfiguration=" + audioTrackChannelConfig);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2 || AudioPlayerConfigure.isIgnoreAPILevelForChannelOver10()) {
            if (audioTrackChannelCount == 10) {
                audioTrackChannelConfig = 3152124;
            } else if (audioTrackChannelCount == 12) {
                audioTrackChannelConfig = 743676;
            } else if (audioTrackChannelCount == 14) {
                audioTrackChannelConfig = 202070268;
            } else {
                audioTrackChannelConfig = 12;
            }
        } else {
            audioTrackChannelConfig = 12;
        }


        int targetSampleRate = sampleRate;
        // Halves the rate until the device maximum allows it: 768000 becomes 384000 and then
        // 192000, and 352800 becomes 176400.
        for (; targetSampleRate > getMaxSupportSampleRate(); targetSampleRate /= 2) ;

        boolean isUseFloatForHighDepth = false;
        // Float output is chosen when high bit depth is supported and either float is preferred or
        // the source has 3 or more bytes; bytesPerSample is then kept as given. Without that
        // support, 3 or more bytes drop to 2, and sources with fewer than 2 bytes rise to 2.
        boolean isHighBitDepthSupported = PhoneUtil.isSupportHighBitDepth(audioTrackChannelCount);
        int targetBytesPerSample = audioTrackBytesPerSample;
        if (isHighBitDepthSupported && (isPriorityFloatOutput || audioTrackBytesPerSample >= 3)) {
            isUseFloatForHighDepth = true;
        } else if ((!isHighBitDepthSupported && audioTrackBytesPerSample >= 3) || audioTrackBytesPerSample < 2) {
            targetBytesPerSample = 2;
        }
        int audioTrackAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
        if (isUseFloatForHighDepth) {
            audioTrackAudioFormat = AudioFormat.ENCODING_PCM_FLOAT;
        } else if (targetBytesPerSample == 1) {
            audioTrackAudioFormat = AudioFormat.ENCODING_PCM_8BIT;
        }

        int minPlayBackBufferSize;
        minPlayBackBufferSize = getMinBufferSize(targetSampleRate,
                audioTrackChannelConfig, audioTrackAudioFormat, audioTrackChannelCount, targetBytesPerSample);
        // Rounds the minimum up to a common multiple so the buffer divides evenly: lcm(6, 14144)
        // is 42432.
        if (leastCommonMultiple > 1) {
            minPlayBackBufferSize = AudioUtil.getLcm(leastCommonMultiple, minPlayBackBufferSize);
        }

        // The PCM buffer is at least one playback minimum and at least the decoder's per-channel
        // buffer.
        int minPcmBufferSize = Math.max(minPlayBackBufferSize, decodeBufferSizePerChannel);
        CreateAudioTrackInfo trackInfo = new CreateAudioTrackInfo();
        trackInfo.sampleRate = targetSampleRate;
        trackInfo.channelCount = audioTrackChannelCount;
        trackInfo.bytesPerSample = targetBytesPerSample;
        trackInfo.channelConfiguration = audioTrackChannelConfig;
        // Keeps the caller's raw input mask separate from the mask chosen for the track.
        trackInfo.channelMask = inChannelConfig;
        trackInfo.pcmEncoding = audioTrackAudioFormat;
        trackInfo.minPcmBufferSize = minPcmBufferSize;
        trackInfo.minPlayBackBufferSize = minPlayBackBufferSize;
        trackInfo.isUseFloatForHighDepth = isUseFloatForHighDepth;
        trackInfo.leastCommonMultiple = leastCommonMultiple;
        trackInfo.decodeBufferSize = decodeBufferSizePerChannel;
        trackInfo.streamType = streamType;
        trackInfo.audioUsage = usage;
        trackInfo.audioContentType = contentType;
        trackInfo.transferMode = transferMode;
        trackInfo.isPriorityFloatOutput = isPriorityFloatOutput;
        trackInfo.audioDataType = audioDataType;
        return trackInfo;
    }

    int getMinBufferSize(final long targetPlaySample, final int channelConfiguration, final int pcmEncoding,
                         final int channelCount, final int bytesPerSample) {
        // A negative result, which is an error code from the platform, is replaced by an estimate
        // of channelCount × 3536 × bytesPerSample; stereo 16-bit gives 14144.
        int minBufferSize = AudioTrack.getMinBufferSize((int) targetPlaySample, channelConfiguration, pcmEncoding);
        if (minBufferSize < 0) {
            Logger.i(TAG, "minBufferSize = " + minBufferSize + " mTargetPlaySample = " + targetPlaySample
                    + "  channelConfiguration = " + channelConfiguration + "   pcmEncoding = " + pcmEncoding);
            minBufferSize = channelCount * 3536 * bytesPerSample;
        }
        return minBufferSize;

    }

    /**
     * 通过反射去获取音频渲染设备支持的最大采样率，如果遇到异常就返回默认的最大值：192000
     */
    static int getMaxSupportSampleRate() {
        // Only a successful lookup is cached, so when both reflection attempts fail they are
        // retried on every call.
        if (MAX_PLAY_SAMPLE_RATE > 0) {
            return MAX_PLAY_SAMPLE_RATE;
        }
                        try {
            // Reads the static field from AudioFormat first and falls back to AudioTrack; the
            // instance argument is null because the field is static.
            Field field = AudioFormat.class.getDeclaredField("SAMPLE_RATE_HZ_MAX");
            field.setAccessible(true);
            MAX_PLAY_SAMPLE_RATE = field.getInt(null);
            Logger.i(TAG, "get the max sample rate support by system from AudioFormat = " + MAX_PLAY_SAMPLE_RATE);
        } catch (Throwable e) {
            try {
                Field field = AudioTrack.class.getDeclaredField("SAMPLE_RATE_HZ_MAX");
                field.setAccessible(true);
                MAX_PLAY_SAMPLE_RATE = field.getInt(null);
                Logger.i(TAG, "get the max sample rate support by system from AudioTrack = " + MAX_PLAY_SAMPLE_RATE);
            } catch (Throwable e1) {
                Logger.i(TAG, "can't reflect max sample rate, use default sample rate");
                return 192000;
            }
        }
        return MAX_PLAY_SAMPLE_RATE;
    }
}

/*
 * Describes one PCM output device. Subclasses open it from a track's AudioInformation and a
 * CreateAudioTrackInfo, accept byte or float buffers, and control playback, speed, volume and
 * seeking. The base holds the negotiated CreateAudioTrackInfo and reports its sample rate,
 * channels, bytes per sample, data type and float flag, returning 0, PCM or false while none is
 * set. It also keeps one optional error callback, the source bit depth, a decode-finished flag and
 * an effect play position for subclasses to use.
 */
package com.tencent.qqmusic.mediaplayer;

import com.tencent.qqmusic.mediaplayer.util.AudioDataType;

/**
 * An audio output (one device) a NewPlayer writes PCM to.
 */
public abstract class BaseOutputHandler {

    /**
     * Passed to createOutputDevice and preprocessOutputDeviceChange to tell them why a device is
     * being made.
     */
    public enum CreateType {
        Type_SourceChange,
        Type_FormatChange,
        Type_WriteFailed
    }

    /**
     * Null until a subclass assigns it; the output getters below then return their fallbacks.
     */
    protected CreateAudioTrackInfo mAudioOutputInfo;
    /**
     * Bytes of PCM to decode per round.
     */
    protected int mBuffSize;
    protected int mTrackBufferSizeInByte;
    /**
     * Written only through setBitDepth.
     */
    protected int mSourceBitDepth;
    /**
     * volatile so that a thread reading the flag sees setDecodeFinish from another thread without
     * locking.
     */
    protected volatile boolean mDecodeFinish;
    protected long mEffectPlayPosition;
    /**
     * Holds at most one callback; a later setErrorCallback replaces it, and null turns error
     * reports off.
     */
    private ErrorCallback mErrorCallback;

    public void setErrorCallback(ErrorCallback errorCallback) {
        mErrorCallback = errorCallback;
    }

    /**
     * With no callback set, the error is dropped without any log.
     */
    protected void onError(int what, int extra) {
        if (mErrorCallback != null) {
            mErrorCallback.onError(what, extra);
        }
    }

    public int getDecoderBufferSize() {
        return mBuffSize;
    }

    public AudioOutputType getAudioOutputType() {
        return AudioOutputType.TYPE_AUDIO_TRACK;
    }

    /**
     * Falls back to PCM when either the info or its data type is null.
     */
    public AudioDataType getOutputDataType() {
        return mAudioOutputInfo != null && mAudioOutputInfo.audioDataType != null ? mAudioOutputInfo.audioDataType : AudioDataType.TYPE_PCM;
    }

    /**
     * A 0 here means no output has been described yet; it is not a real rate.
     */
    public int getOutputSampleRate() {
        return mAudioOutputInfo != null ? mAudioOutputInfo.sampleRate : 0;
    }

    public int getOutputChannelCount() {
        return mAudioOutputInfo != null ? mAudioOutputInfo.channelCount : 0;
    }

    public int getOutputBytesPerSample() {
        return mAudioOutputInfo != null ? mAudioOutputInfo.bytesPerSample : 0;
    }

    public boolean isUsingFloatForHighBitDepth() {
        return mAudioOutputInfo != null && mAudioOutputInfo.isUseFloatForHighDepth;
    }

    /**
     * Bytes per sample of the source, once estimated from the decoded data.
     */
    public void setBitDepth(int bitDepth) {
        mSourceBitDepth = bitDepth;
    }

    /**
     * Nothing in this class clears the flag again once it is set.
     */
    public void setDecodeFinish() {
        mDecodeFinish = true;
    }

    /**
     * The track being played is stopped: ends a wait for the output to play out and stops it.
     */
    public void notifyStop() {
        // notifyAll must be called while holding this object's monitor, so it is wrapped in the
        // synchronized block. The lock is released again before stop runs.
        synchronized (this) {
            notifyAll();
        }
        stop();
    }

    public void setEffectPlayPosition(long playPositionFrame) {
        mEffectPlayPosition = playPositionFrame;
    }

    public int getFlacToOggCount() {
        return 0;
    }

    public int getOggToFlacCount() {
        return 0;
    }

    /**
     * createType carries the cause of this creation, as for preprocessOutputDeviceChange.
     */
    public abstract boolean createOutputDevice(AudioInformation audioInformation, CreateAudioTrackInfo createAudioTrackInfo, CreateType createType);

    public abstract void release();

    public abstract void preprocessOutputDeviceChange(CreateType createType);

    public abstract void waitForOutputCompleted() throws InterruptedException;

    public abstract int writeFloatBuffer(FloatBufferInfo bufferInfo);

    public abstract int writeBuffer(BufferInfo bufferInfo);

    public abstract void play();

    public abstract void pause();

    public abstract void stop();

    public abstract int getPlayState();

    public abstract void pauseRealTime();

    public abstract void setStereoVolume(float leftVolume, float rightVolume);

    public abstract void setSpeed(float playSpeed);

    public abstract float getSpeed();

    public abstract DecodeDetailInfo getDecodeDetailInfo(int decodePlayChannel, int decodePlayBitDepth);

    public abstract boolean isPlaying();

    public abstract void onPlayerChanged();

    public abstract void handleSeek(long targetPosition);

    public abstract boolean isOutputParamsChanged(CreateAudioTrackInfo createAudioTrackInfo);

    public abstract int getPlayPosition();

    public abstract long getRemainTimeMs();

    public abstract long getSetBufferTimeMs();

    public abstract int getSetBufferFrameCount();

    public abstract boolean hasOutputInited();

    public abstract int getUnderRunCount();

    public abstract boolean useByteBufferForAll();

    public abstract boolean useOneOutputChannel();

    public abstract int getCreateDeviceInfoErrorCode();

    /**
     * Called by CommonPlayer.prepareInternal. For 44100 Hz stereo at 2 bytes it passes channel
     * config 0, float priority off, leastCommonMultiple 4 (channels times bytes), buffer size 0,
     * STREAM_MUSIC, MODE_STREAM, USAGE_MEDIA, CONTENT_TYPE_MUSIC and PCM.
     */
    public abstract CreateAudioTrackInfo getCreateOutputDeviceInfo(int sampleRate, int audioTrackChannelCount, int inChannelConfig,
                                                                   int audioTrackBytesPerSample, boolean isPriorityFloatOutput,
                                                                   int leastCommonMultiple, int decodeBufferSizePerChannel,
                                                                   int streamType, int transferMode, int usage, int contentType,
                                                                   AudioDataType audioDataType);
}

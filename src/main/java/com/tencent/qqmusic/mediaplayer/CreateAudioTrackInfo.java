/*
 * Holds the format and buffer settings an output device is built from. A caller fills the public
 * fields and checks isValid before building. Later it compares the info in use with a new one
 * through isFormatChanged to decide whether the output must be rebuilt. Only the fields that
 * change what the device can play take part in that comparison.
 */
package com.tencent.qqmusic.mediaplayer;

import com.tencent.qqmusic.mediaplayer.util.AudioDataType;

/**
 * Parameters an output device is created with.
 */
public class CreateAudioTrackInfo {
    public int sampleRate;
    public int channelCount;
    public int bytesPerSample;
    public int channelConfiguration;
    /**
     * Channel mask of the source, handed on when the output is built again for a new format.
     */
    public int channelMask;
    public int pcmEncoding;
    public int minPcmBufferSize;
    public int minPlayBackBufferSize;
    public long maxAudioTrackBufferTime;
    public boolean isUseFloatForHighDepth;
    public boolean isPriorityFloatOutput;
    public int leastCommonMultiple;
    public int decodeBufferSize;
    public int streamType;
    public int transferMode;
    public int audioUsage;
    public int audioContentType;
    /**
     * Defaults to PCM, so an info whose data type is never set compares equal to a PCM info.
     */
    public AudioDataType audioDataType = AudioDataType.TYPE_PCM;

    public CreateAudioTrackInfo() {
    }

    /**
     * Only rate, channel count, bytes per sample and the playback buffer size are checked. A
     * freshly constructed info, with every field zero, is therefore invalid.
     */
    public boolean isValid() {
        return sampleRate > 0 && channelCount > 0 && bytesPerSample > 0 && minPlayBackBufferSize > 0;
    }

    /**
     * True when an output made with this info can't play data in the other format.
     */
    public boolean isFormatChanged(CreateAudioTrackInfo other) {
        if (other == null) {
            return true;
        }
        // Buffer sizes, buffer time, channelMask, isPriorityFloatOutput, leastCommonMultiple and
        // decodeBufferSize are left out of the comparison, so a change in only those keeps the
        // existing output. A null other always counts as changed.
        return sampleRate != other.sampleRate || channelCount != other.channelCount
                || bytesPerSample != other.bytesPerSample || channelConfiguration != other.channelConfiguration
                || pcmEncoding != other.pcmEncoding || isUseFloatForHighDepth != other.isUseFloatForHighDepth
                || streamType != other.streamType || transferMode != other.transferMode
                || audioUsage != other.audioUsage || audioContentType != other.audioContentType
                || audioDataType != other.audioDataType;
    }

    @Override
    public String toString() {
        // Lists a subset of the fields for logging; stream type, usage, content type and data type
        // do not appear.
        return "CreateAudioTrackInfo{sampleRate=" + sampleRate + ", channelCount=" + channelCount
                + ", bytesPerSample=" + bytesPerSample + ", channelConfiguration=" + channelConfiguration
                + ", pcmEncoding=" + pcmEncoding + ", minPcmBufferSize=" + minPcmBufferSize
                + ", minPlayBackBufferSize=" + minPlayBackBufferSize + ", isUseFloatForHighDepth=" + isUseFloatForHighDepth
                + ", transferMode=" + transferMode + "}";
    }
}

/*
 * Carries the format a decoder reports for a track: channels, sample rate, bit depth, duration and
 * a float flag. The data type stays at PCM because no setter changes it, and only the bit depth
 * and the float flag can change after construction.
 */
package com.tencent.qqmusic.mediaplayer;

import com.tencent.qqmusic.mediaplayer.util.AudioDataType;

/**
 * Format of a decoded track. Bit depth is in bytes per sample (2 = 16 bit), 0 when unknown.
 */
public class AudioInformation {
    private int channels;
    private long sampleRate;
    private long duration;
    private int bitDepth;
    private boolean isFloat;
    private AudioDataType dataType = AudioDataType.TYPE_PCM;

    /**
     * The arguments come in the order channels, sample rate, bit depth, then duration, and each is
     * stored as given, including a bit depth of 0.
     */
    public AudioInformation(int channels, long sampleRate, int bitDepth, long durationMs) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bitDepth = bitDepth;
        this.duration = durationMs;
    }

    public int getChannels() {
        return channels;
    }

    public long getSampleRate() {
        return sampleRate;
    }

    /**
     * In milliseconds.
     */
    public long getDuration() {
        return duration;
    }

    public int getBitDepth() {
        return bitDepth;
    }

    /**
     * Replaces the bit depth; CommonPlayer.prepareInternal itself substitutes 2 whenever this
     * reads 0 or less.
     */
    public void setBitDept(int bitDepth) {
        this.bitDepth = bitDepth;
    }

    public boolean getIsFloat() {
        return isFloat;
    }

    public void setIsFloat(boolean isFloat) {
        this.isFloat = isFloat;
    }

    /**
     * Sample rate the track is played at.
     */
    public long getPlaySample() {
        // Returns the same field as getSampleRate.
        return sampleRate;
    }

    public AudioDataType getEnumDataType() {
        return dataType;
    }

    @Override
    public String toString() {
        // The string includes the float flag but not the data type.
        return "AudioInformation{channels=" + channels + ", sampleRate=" + sampleRate + ", bitDepth=" + bitDepth
                + ", duration=" + duration + ", isFloat=" + isFloat + "}";
    }
}

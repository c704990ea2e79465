package com.tencent.qqmusic.mediaplayer;

/**
 * What is being played: channels, output rate, decoded and output bytes per sample, and the
 * output encoding's bytes per sample (3 for float).
 */
public class DecodeDetailInfo {
    public final int channels;
    public final int sampleRate;
    public final int decodeBitDepth;
    public final int outputBytesPerSample;
    public final int outputBitDepth;

    public DecodeDetailInfo(int channels, int sampleRate, int decodeBitDepth, int outputBytesPerSample, int outputBitDepth) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.decodeBitDepth = decodeBitDepth;
        this.outputBytesPerSample = outputBytesPerSample;
        this.outputBitDepth = outputBitDepth;
    }
}

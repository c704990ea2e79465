package com.tencent.qqmusic.mediaplayer;

public class AudioRecognition {

    /**
     * Bytes per sample estimated from how much PCM was decoded for how much time. For example,
     * 352800 bytes in 1000 ms of 44100 Hz stereo gives 4. Falls back to 2 (16 bit) without
     * enough data.
     */
    public static int calcBitDept(long totalPcmBytes, long decodedTimeMs, int channels, long sampleRate) {
        if (totalPcmBytes <= 0 || decodedTimeMs <= 0 || channels <= 0 || sampleRate <= 0) {
            return 2;
        }
        double samples = sampleRate * channels * decodedTimeMs / 1000.0;
        int bytes = (int) Math.round(totalPcmBytes / samples);
        return Math.max(1, Math.min(4, bytes));
    }
}

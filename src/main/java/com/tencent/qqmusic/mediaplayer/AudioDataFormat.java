/*
 * A sample rate and channel count pair compared by value, so formats with equal fields are equal
 * and hash alike.
 */
package com.tencent.qqmusic.mediaplayer;

public class AudioDataFormat {
    public int sampleRate;
    public int channels;

    public AudioDataFormat() {
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AudioDataFormat)) {
            return false;
        }
        AudioDataFormat other = (AudioDataFormat) o;
        return sampleRate == other.sampleRate && channels == other.channels;
    }

    @Override
    public int hashCode() {
        // For example, 44100 Hz stereo hashes to 44100 * 31 + 2 = 1367102.
        return sampleRate * 31 + channels;
    }
}

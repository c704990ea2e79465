/*
 * Creates an AudioTrack through the attribute-based constructor, setting either usage with content
 * type or a legacy stream type, and gives it a newly generated audio session.
 */
package com.tencent.qqmusic.mediaplayer;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class BaseDecodeDataComponent {

    /**
     * Builds the AudioTrack from attributes: the usage and content type when a usage is given,
     * otherwise the legacy stream type.
     */
    public static AudioTrack instantiateAudioTrackCompat(int streamType, int sampleRate, int channelConfig, int pcmEncoding,
                                                         int bufferSizeInBytes, int transferMode, int usage, int contentType) {
        AudioAttributes.Builder attributes = new AudioAttributes.Builder();
        // A usage of 0 or below takes the legacy path, and contentType is then ignored.
        if (usage > 0) {
            attributes.setUsage(usage).setContentType(contentType);
        } else {
            attributes.setLegacyStreamType(streamType);
        }
        AudioFormat format = new AudioFormat.Builder()
                .setSampleRate(sampleRate)
                .setChannelMask(channelConfig)
                .setEncoding(pcmEncoding)
                .build();
        // The AudioTrack constructor throws IllegalArgumentException when the format or buffer
        // size is not supported.
        return new AudioTrack(attributes.build(), format, bufferSizeInBytes, transferMode, AudioManager.AUDIO_SESSION_ID_GENERATE);
    }
}

/*
 * Tells apart AudioTrack output and USB output for an output handler.
 */
package com.tencent.qqmusic.mediaplayer;

public enum AudioOutputType {
    TYPE_AUDIO_TRACK,
    TYPE_USB
}

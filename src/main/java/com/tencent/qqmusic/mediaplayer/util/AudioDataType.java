package com.tencent.qqmusic.mediaplayer.util;

/**
 * Kind of data an output device takes.
 */
public enum AudioDataType {
    TYPE_PCM
}

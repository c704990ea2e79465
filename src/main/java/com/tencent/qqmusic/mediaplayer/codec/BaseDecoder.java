package com.tencent.qqmusic.mediaplayer.codec;

import com.tencent.qqmusic.mediaplayer.AudioInformation;

/**
 * Turns a source into PCM, a chunk at a time.
 */
public abstract class BaseDecoder {

    /**
     * Opens the source; 0 on success, a negative code on failure.
     */
    public abstract int init();

    /**
     * Format of the opened source.
     */
    public abstract AudioInformation getAudioInformation();

    /**
     * Decodes up to bufferSize bytes into outBuffer: the byte count, 0 at the end, or a negative
     * error code.
     */
    public abstract int decodeData(int bufferSize, byte[] outBuffer);

    /**
     * Position of the data decoded so far, in ms.
     */
    public abstract long getCurrentTime();

    /**
     * Moves to timeMs; 0 or more on success.
     */
    public abstract int seekTo(int timeMs);

    public abstract void release();

    /**
     * Bits of a decodeData error code that carry the error.
     */
    public int getErrorCodeMask() {
        return 0xffffffff;
    }
}

package com.tencent.qqmusic.mediaplayer;

/**
 * A decoder's native library is not loaded.
 */
public class SoNotFindException extends RuntimeException {

    public SoNotFindException(String message) {
        super(message);
    }
}

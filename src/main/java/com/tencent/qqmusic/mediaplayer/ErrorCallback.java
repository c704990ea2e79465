/*
 * Receives an error reported as a what code plus an extra code.
 */
package com.tencent.qqmusic.mediaplayer;

public interface ErrorCallback {
    void onError(int what, int extra);
}

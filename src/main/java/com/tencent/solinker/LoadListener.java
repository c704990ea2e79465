/*
 * Receives the outcome of a load: success, or failure with its cause.
 */
package com.tencent.solinker;

public interface LoadListener {
    void success();

    void failure(Throwable e);
}

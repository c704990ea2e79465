/*
 * Receives the outcome of an SDK start: completion, or failure with an AdError.
 */
package com.qq.e.tan.managers;

import com.qq.e.tan.util.AdError;

public interface OnStartListener {

    void onStartComplete();

    void onStartFailed(AdError errorObj);
}

/*
 * Receives the list of network names once network initialization completes.
 */
package com.qq.e.tan.managers;

import java.util.List;

public interface OnAdnInitListener {
    void onAdnInitComplete(List<String> initializingAdnNames);
}

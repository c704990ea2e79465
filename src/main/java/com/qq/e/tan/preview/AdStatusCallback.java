/*
 * Forwards AdnManager status changes to an AdPreviewFragment. It refreshes the fragment's
 * init-status text only when the changed ADN id matches the fragment's current network config.
 */
package com.qq.e.tan.preview;

import com.qq.e.tan.mediation.StatusListener;
import com.qq.e.tan.mediation2.NetworkConfig;

public final class AdStatusCallback implements StatusListener {
    public final AdPreviewFragment fragment;

    public AdStatusCallback(AdPreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onStatusChanged(int adnId) {
        NetworkConfig config = this.fragment.adInfo;
        if (config != null && config.adnetId == adnId) {
            this.fragment.refreshInitStatus();
        }
    }
}

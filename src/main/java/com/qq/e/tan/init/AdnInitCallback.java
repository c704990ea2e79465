/*
 * Takes the ADN names reported when initialization finishes. It first passes a copy to the wrapped
 * listener, then records the result on the shared TANAdSdk under that object's lock. Listeners
 * that were waiting are moved out while the lock is held and told later on the main thread through
 * AdnInitBroadcast.
 */
package com.qq.e.tan.init;

import com.qq.e.tan.common.HandlerUtil;
import com.qq.e.tan.managers.OnAdnInitListener;
import com.qq.e.tan.managers.TANAdSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * ADN 初始化完成回调：通知外部监听，在 SDK 中记录完成状态与结果，
 * 并在主线程批量通知此前等待的监听。
 *
 */
public final class AdnInitCallback implements OnAdnInitListener {

    public final TANAdSdk sdk;
    public final OnAdnInitListener listener;

    public AdnInitCallback(TANAdSdk sdk, OnAdnInitListener listener) {
        this.sdk = sdk;
        this.listener = listener;
    }

    @Override
    public void onAdnInitComplete(List list) {
        // Copying at once means later changes to the caller's list cannot reach the state saved
        // below; a null list throws here.
        ArrayList<String> snapshot = new ArrayList<String>(list);
        if (listener != null) {
            // The wrapped listener is told first, on the calling thread, before the SDK state is
            // updated.
            listener.onAdnInitComplete(new ArrayList<String>(snapshot));
        }

        TANAdSdk sdkRef = sdk;
        ArrayList<String> initializedList = new ArrayList<String>(snapshot);
        ArrayList<OnAdnInitListener> pendingListeners;
        Object lock = sdkRef.stateLock;
        // Setting the flag, saving the result and draining the waiting listeners in one locked
        // block means each waiting listener is taken out once, by this call.
        synchronized (lock) {
            sdkRef.adnInitDone = true;
            sdkRef.initializedAdns = new ArrayList<String>(initializedList);
            pendingListeners = new ArrayList<OnAdnInitListener>(sdkRef.pendingInitListeners);
            sdkRef.pendingInitListeners.clear();
        }
        // If nobody was waiting, nothing is posted.
        if (!pendingListeners.isEmpty()) {
            HandlerUtil.runOnMainThread(new AdnInitBroadcast(pendingListeners, initializedList));
        }
    }
}

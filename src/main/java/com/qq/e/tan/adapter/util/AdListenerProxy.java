/*
 * Forwards each ad event to a listener that can be set or replaced later; events arriving while
 * none is set are dropped.
 */
package com.qq.e.tan.adapter.util;

import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;

public class AdListenerProxy implements AdListener {

    private AdListener mAdListener;

    public void setListener(AdListener listener) {
        mAdListener = listener;
    }

    @Override
    public void onAdEvent(AdEvent event) {
        if (mAdListener != null) {
            mAdListener.onAdEvent(event);
        }
    }
}

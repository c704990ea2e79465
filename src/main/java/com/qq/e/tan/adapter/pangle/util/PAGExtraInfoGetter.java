/*
 * Reads the "price" extra from a loaded Pangle ad and scales it by one million into a long eCPM,
 * returning -1 when it cannot.
 */
package com.qq.e.tan.adapter.pangle.util;

import android.util.Log;

import com.bytedance.sdk.openadsdk.api.PangleAd;

public class PAGExtraInfoGetter {

    public static long getEcpm(PangleAd pangle, String TAG) {
        long mEcpm = -1;
        try {
            Log.i(TAG, "extraInfo:");
            Object price = pangle.getExtraInfo("price");
            if (price != null) {
                if (price instanceof Integer) {
                    mEcpm = ((Integer) price).longValue() * 1000000;
                } else {
                    // Any non-Integer value is cast as a Double, so 1.5 becomes 1500000; any other
                    // type throws, is caught, and leaves -1.
                    mEcpm = (long) (((double) price) * 1000000);
                }
                Log.i("mEcpm", mEcpm + " ");
            }
        } catch (Exception e) {
            Log.i(TAG, "get mEcpm error ", e);
        }

        return mEcpm;
    }
}

/*
 * Maps the banner_width and banner_height fields of a JSON extras string to one of two Pangle
 * banner sizes, defaulting to 320x50.
 */
package com.qq.e.tan.adapter.pangle.util;

import android.util.Log;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;

import org.json.JSONObject;

public class PAGExtParser {

    private static final String TAG = "PAGExtParser";

    public static PAGBannerSize parseSize(String ext) {
        // Both stay zero when parsing throws, and optInt also yields 0 for a missing key.
        int width = 0;
        int height = 0;
        try {
            JSONObject extJson = new JSONObject(ext);
            height = extJson.optInt("banner_height");
            width = extJson.optInt("banner_width");
        } catch (Exception e) {
            Log.e(TAG, "Get width and height error, " + e);
        }

        if (width == 320 && height == 50) {
            Log.i(TAG, "Input a BANNER.");
            return PAGBannerSize.BANNER_W_320_H_50;
        } else if (width == 300 && height == 250) {
            Log.i(TAG, "Input a MREC.");
            return PAGBannerSize.BANNER_W_300_H_250;
        } else {
            Log.i(TAG, "Input an unsupported size.");
            return PAGBannerSize.BANNER_W_320_H_50;
        }
    }
}

/*
 * Reads Meta settings from the ext JSON string: the banner size, a dev-mode flag and a test device
 * hash id. Each method parses the string again on every call. On empty or malformed input it logs
 * where noted and returns a default instead of throwing.
 */
package com.qq.e.tan.adapter.meta.util;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.AdSize;

import org.json.JSONException;
import org.json.JSONObject;

public final class MetaExtParser {

    private static final String TAG = "MetaExtParser";

    private static final String IS_DEV_MODE = "is_dev_mode";
    private static final String TEST_DEVICE_HASH_ID = "meta_test_device_hash_id";

    public static AdSize parseAdSize(String extStr) {
        // 320 is kept only when ext is empty or invalid JSON. For valid JSON without banner_width,
        // optInt gives 0. Example: "{}" gives 0, which hits the default branch, logs an
        // unsupported width of 0 and returns the 50-high banner.
        int adWidth = 320;

        try {
            if (!TextUtils.isEmpty(extStr)) {
                JSONObject jsonObject = new JSONObject(extStr);
                adWidth = jsonObject.optInt("banner_width");
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse ext: " + e.getMessage());
        }

        // Only 300 maps to the 250-high rectangle; every other width, including 320, falls through
        // to the 50-high banner.
        switch (adWidth) {
            case 300:
                return AdSize.RECTANGLE_HEIGHT_250;
            case 320:
            default:
                if (adWidth != 320) {
                    Log.w(TAG, "Unsupported advertising width: " + adWidth +
                            ", use default BANNER");
                }
                return AdSize.BANNER_HEIGHT_50;
        }
    }

    public static String extractTestDeviceHashId(String extStr) {
        if (extStr == null || extStr.isEmpty()) {
            Log.d(TAG, "Input ext string is null or empty");
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(extStr);

            // Returns null if the key is absent or the JSON is invalid. A present empty value
            // comes back as "", which setTestDevice treats as "clear test devices".
            if (jsonObject.has(TEST_DEVICE_HASH_ID)) {
                return jsonObject.getString(TEST_DEVICE_HASH_ID);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON string: " + extStr, e);
        }

        return null;
    }

    public static boolean isDevMode(String extStr) {
        if (extStr == null || extStr.isEmpty()) {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(extStr);
            return jsonObject.optBoolean(IS_DEV_MODE, false);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON string: " + extStr, e);
            return false;
        }
    }
}

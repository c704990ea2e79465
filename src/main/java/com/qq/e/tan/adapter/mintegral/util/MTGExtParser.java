/*
 * Reads Mintegral settings from an ext JSON string in two ways. The static parseAppKey extracts
 * only the app key, while an instance filled by initParser keeps the unit id, app key and banner
 * dimensions for its getters. getBannerSize turns the stored dimensions into a size code. If
 * initParser is not called first, the getters return null or 0.
 */
package com.qq.e.tan.adapter.mintegral.util;

import android.util.Log;

import org.json.JSONObject;

public class MTGExtParser {
    private static final String TAG = MTGExtParser.class.getSimpleName();

    /**
     * Parse ext JSON string and return the app_key value.
     * @param ext JSON string containing app_key field
     * @return app_key value, or empty string if not found or parse fails
     */
    public static String parseAppKey(String ext) {
        try {
            JSONObject json = new JSONObject(ext);
            return json.optString("app_key", "");
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse appKey from ext: " + e.getMessage());
            return "";
        }
    }

    private String unitId;
    private String appKey;
    private int height;
    private int width;

    /**
     * When ext is malformed or null, the JSONObject constructor throws before any field is set, so
     * every field stays as it was and the error is only logged; missing keys give an empty string
     * or 0.
     */
    public void initParser(String ext) {
        try {
            JSONObject jsonObject = new JSONObject(ext);
            unitId = jsonObject.optString("unit_id");
            appKey = jsonObject.optString("app_key");
            height = jsonObject.optInt("banner_height");
            width = jsonObject.optInt("banner_width");
        } catch (Exception e) {
            Log.i(TAG, "Parse ext error, " + e);
        }
    }

    public String getUnitId() {
        return unitId;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Only 320x50 and 300x250 are recognized, giving 4 and 2; any other pair, including the 0x0
     * left when the banner keys are absent, falls back to 4.
     */
    public int getBannerSize() {
        int bannerSize;
        if (width == 320 && height == 50) {
            bannerSize = 4;
            Log.i(TAG, "Input a BANNER");
        } else if (width == 300 && height == 250) {
            bannerSize = 2;
            Log.i(TAG, "Input a MREC.");
        } else {
            bannerSize = 4;
            Log.i(TAG, "Input an unsupported size.");
        }
        return bannerSize;
    }
}

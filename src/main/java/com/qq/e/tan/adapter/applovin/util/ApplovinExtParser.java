package com.qq.e.tan.adapter.applovin.util;

import android.util.Log;

import com.applovin.sdk.AppLovinAdSize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applovin Ext Parser
 * 
 * Responsible for parsing and extracting configuration information from ext JSON string
 * 
 * Supported ext JSON format:
 * {
 *   "app_key": "your_app_key_here",
 *   "banner_width": 300,
 *   "banner_height": 50
 * }
 * 
 */
public class ApplovinExtParser {
    private static final String TAG = "ApplovinExtParser";
    
    /**
     * These defaults stay when ext is null, empty, malformed or missing a key: 320x50 dp as
     * BANNER.
     */
    public static class AdSizeInfo {
        public int bannerWidthDp = 320;
        public int bannerHeightDp = 50;
        public AppLovinAdSize adSize = AppLovinAdSize.BANNER;
    }

    /**
     * Parse AppKey from ext string
     * @param extString ext JSON string
     * @return AppKey
     */
    public static String parseAppKey(String extString) {
        if (extString == null || extString.isEmpty()) {
            Log.w(TAG, "Input ext string is null or empty");
            // Every failure path returns an empty string, never null.
            return "";
        }

        try {
            JSONObject extJson = new JSONObject(extString);
            return extJson.optString("app_key", "");
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse appKey from ext: " + e.getMessage());
            return "";
        }
    }

    /**
     * Parse ad size info from ext string
     * @param extString ext JSON string
     * @return ad size info
     */
    public static AdSizeInfo parseAdSizeInfo(String extString) {
        AdSizeInfo adSizeInfo = new AdSizeInfo();
        if (extString == null || extString.isEmpty()) {
            return adSizeInfo;
        }
        try {
            // Malformed JSON throws here, before any field is assigned, so all defaults are kept.
            JSONObject extJson = new JSONObject(extString);
            adSizeInfo.bannerWidthDp = extJson.optInt("banner_width", adSizeInfo.bannerWidthDp);
            adSizeInfo.bannerHeightDp = extJson.optInt("banner_height", adSizeInfo.bannerHeightDp);
            // Only the width picks the size. Exactly 300 selects MREC whatever the height (300x50
            // still gives MREC), and any other width gives BANNER. The parsed dimensions are kept
            // as given either way.
            if (adSizeInfo.bannerWidthDp == 300) {
                adSizeInfo.adSize = AppLovinAdSize.MREC;
            } else {
                adSizeInfo.adSize = AppLovinAdSize.BANNER;
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse ext: " + e.getMessage());
        }

        Log.i(TAG, "info: " + adSizeInfo.adSize + adSizeInfo.bannerHeightDp + adSizeInfo.bannerWidthDp);
        return adSizeInfo;
    }
}

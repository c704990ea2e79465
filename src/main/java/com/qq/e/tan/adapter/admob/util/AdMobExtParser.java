/*
 * Turns the ext JSON string's banner_width into an AdMob AdSize: a width of 300 gives
 * MEDIUM_RECTANGLE, and every other outcome gives BANNER.
 */
package com.qq.e.tan.adapter.admob.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdSize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdMob extension parameter parser - responsible for parsing and validating extension JSON parameters
 */
public class AdMobExtParser {
    private static final String TAG = "AdMobExtParser";
    
    public static AdSize parseAdSize(String ext) {
                
        int bannerWidth = 320; // Default to 320px width
        
        try {
            if (!TextUtils.isEmpty(ext)) {
                JSONObject json = new JSONObject(ext);
                // optInt returns 0 when the key is absent, so valid JSON without banner_width logs
                // the unsupported-width warning below and still gives BANNER. Only null, empty or
                // unparseable input keeps the 320 default.
                bannerWidth = json.optInt("banner_width");
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse ext: " + e.getMessage());
        }
        
        switch (bannerWidth) {
            case 300:
                return AdSize.MEDIUM_RECTANGLE; // 300x250
            case 320:
                return AdSize.BANNER; // 320x50
            default:
                Log.w(TAG, "Unsupported advertising width: " + bannerWidth + ", use default BANNER");
                return AdSize.BANNER;
        }
    }
}

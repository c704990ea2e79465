/*
 * Reads Max settings from the ext JSON string: the app key, with null as the fallback, and a
 * banner size, with 320×50 BANNER as the default.
 */
package com.qq.e.tan.adapter.max.util;

import android.util.Log;

import com.applovin.sdk.AppLovinAdSize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析 ext 字符串获取 app key 和广告尺寸信息的辅助类
 */
public class MaxExtParser {

    private static final String TAG = "MaxExtParser";

    /**
     * 从 ext JSON 字符串中解析 Max app key
     *
     * @param ext JSON 格式的扩展配置字符串
     * @return 解析得到的 app key；若缺失或解析失败则返回 null
     */
    public static String parseAppKey(String ext) {
        if (ext == null || ext.isEmpty()) {
            Log.w(TAG, "Input ext string is null or empty");
            return null;
        }

        try {
            JSONObject json = new JSONObject(ext);
            String appKey = json.optString("app_key");
            // optString gives an empty string for a missing key. That is turned into null, the
            // same result as empty or malformed input.
            return appKey.isEmpty() ? null : appKey;
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse appKey from ext: " + e);
            return null;
        }
    }

    /**
     * 广告尺寸信息
     */
    public static class AdSizeInfo {
        public int bannerWidthDp = 320;
        public int bannerHeightDp = 50;
        public AppLovinAdSize adSize = AppLovinAdSize.BANNER;
    }

    /**
     * 解析 ext 字符串并获取广告尺寸信息
     *
     * @param ext 包含广告配置的 JSON 字符串
     * @return 包含解析后的广告尺寸信息的 AdSizeInfo 对象
     */
    public static AdSizeInfo parseAdSizeInfo(String ext) {
        AdSizeInfo info = new AdSizeInfo();
        if (ext == null || ext.isEmpty()) {
            return info;
        }

        try {
            JSONObject json = new JSONObject(ext);
            // optInt keeps the default when a key is missing or not numeric.
            info.bannerWidthDp = json.optInt("banner_width", info.bannerWidthDp);
            info.bannerHeightDp = json.optInt("banner_height", info.bannerHeightDp);

            // Only a width of exactly 300 selects MREC. Any other width, including the default
            // 320, selects BANNER, and height never affects the choice. For example, banner_width
            // 300 with banner_height 250 gives MREC, 300, 250.
            if (info.bannerWidthDp == 300) {
                info.adSize = AppLovinAdSize.MREC;
            } else {
                info.adSize = AppLovinAdSize.BANNER;
            }
        } catch (JSONException e) {
            // Malformed JSON leaves all defaults in place: 320 wide, 50 high, BANNER.
            Log.e(TAG, "Failed to parse ext: " + e);
        }
        Log.i(TAG, "info: " + info.adSize + info.bannerHeightDp + info.bannerWidthDp);
        return info;
    }
}

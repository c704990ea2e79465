/*
 * Maps a banner width read from a JSON ext string to a Bigo AdSize: 320 gives BANNER, 300 gives
 * MEDIUM_RECTANGLE, and any other width falls back to BANNER with a warning.
 */
package com.qq.e.tan.adapter.bigo.util;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import sg.bigo.ads.api.AdSize;

/**
 * Bigo 广告扩展信息解析工具类
 *
 */
public class BigoExtParser {
    
    private static final String TAG = BigoExtParser.class.getSimpleName();
    
    /**
     * 解析广告尺寸信息
     *
     * @param ext extras 参数或扩展字段
     * @return AdSize 广告尺寸枚举值，默认返回 BANNER
     */
    public static AdSize parseAdSize(String ext) {
        int width = 320; // 默认宽度
        
        try {
            if (!TextUtils.isEmpty(ext)) {
                JSONObject jsonObject = new JSONObject(ext);
                // optInt returns 0 when banner_width is absent, so valid JSON without the key
                // replaces the 320 default and ends in the warning branch, still yielding BANNER;
                // malformed JSON keeps 320.
                width = jsonObject.optInt("banner_width");
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse ext: " + e.getMessage());
        }
        
        switch (width) {
            case 320:
                return AdSize.BANNER;
            case 300:
                return AdSize.MEDIUM_RECTANGLE;
            default:
                Log.w(TAG, "Unsupported advertising width: " + width + ", use default BANNER");
                return AdSize.BANNER;
        }
    }
}

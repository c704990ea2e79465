package com.qq.e.tan.adapter.inmobi.util;

import android.util.Log;
import android.util.Pair;

import com.qq.e.tan.managers.TANAdSdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility methods for InMobi operations.
 */
public final class InMobiUtils {
    private static final String TAG = "InMobiUtils";
    private static final String ACCOUNT_ID = "account_id";

    /**
     * Extract banner width and height from the extInfo JSON string
     *
     * @param extInfo network platform info
     * @return Pair containing width and height, or default values (300, 250)
     */
    public static Pair<Integer, Integer> extractBannerSize(String extInfo) {
        // The defaults of 300 by 250 are used when extInfo is null or empty, is not JSON, or has a
        // missing or non-positive dimension.
        Integer bannerWidth = 300;
        Integer bannerHeight = 250;

        if (extInfo == null || extInfo.isEmpty()) {
            Log.w(TAG, "Input ext string is null or empty");
            return new Pair<>(bannerWidth, bannerHeight);
        }

        try {
            JSONObject jsonObject = new JSONObject(extInfo);
            bannerWidth = jsonObject.optInt("banner_width", 0);
            bannerHeight = jsonObject.optInt("banner_height", 0);

            // Both dimensions are reset together. For example, {"banner_width":320} has a height
            // of 0, so the result is 300 by 250, not 320 by 250.
            if (bannerWidth <= 0 || bannerHeight <= 0) {
                Log.e(TAG, "Invalid banner dimensions: width=" + bannerWidth + ", height=" + bannerHeight);
                // Return default values if dimensions are invalid
                bannerWidth = 300;
                bannerHeight = 250;
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON string: " + extInfo, e);
            // Continue with default values
        }

        return new Pair<>(bannerWidth, bannerHeight);
    }

    /**
     * Extract account ID from the extraInfo JSON string
     *
     * @param extraInfo network platform info
     * @return account ID or empty string if not found
     */
    public static String extractAccountId(String extraInfo) {
        if (extraInfo == null || extraInfo.isEmpty()) {
            Log.w(TAG, "Input ext string is null or empty");
            return "";
        }

        try {
            JSONObject jsonObject = new JSONObject(extraInfo);
            // The result is "" when the account_id key is absent, the same as for null, empty or
            // unparseable input.
            return jsonObject.optString(ACCOUNT_ID, "");
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON string: " + extraInfo, e);
            return "";
        }
    }

    /**
     * Parse the long placement ID from a string
     *
     * @param placementId string representation of the placement ID
     * @return the placement ID as a long value, or 0 if it cannot be parsed
     */
    public static long parsePlacementId(String placementId) {
        try {
            // Null or non-numeric input, such as "12a", gives 0. Long.parseLong reports null as a
            // NumberFormatException too.
            return Long.parseLong(placementId);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Invalid placement ID format: " + placementId);
            return 0;
        }
    }

    public static Map<String, String> getExtras() {
        // A new map is built on every call, with an initial capacity of 2 for its two entries.
        Map<String, String> requestParams = new HashMap<>(2);
        String MEDIATOR = "c_SerafinoMediation";
        requestParams.put("tp", MEDIATOR);
        requestParams.put("tp-ver", TANAdSdk.getSdkVersion());
        return requestParams;
    }
}

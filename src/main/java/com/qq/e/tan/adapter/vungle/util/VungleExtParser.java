/*
 * Chooses the Vungle banner size from a host JSON extension string: only a banner_width of 300
 * with a banner_height of 250 selects MREC, and anything else, including unparsable input, keeps
 * the default BANNER.
 */
package com.qq.e.tan.adapter.vungle.util;

import android.util.Log;

import com.vungle.ads.VungleAdSize;

import org.json.JSONException;
import org.json.JSONObject;

public class VungleExtParser {

    private static final String TAG = "VungleExtParser";

    public static VungleAdSize parser(String tanExtString) {
        VungleAdSize bannerSize = VungleAdSize.BANNER;

        try {
            JSONObject obj = new JSONObject(tanExtString);
            // optInt returns 0 for absent keys, so missing dimensions fall through to BANNER.
            int bannerHeight = obj.optInt("banner_height");
            int bannerWidth = obj.optInt("banner_width");
            Log.i(TAG, "Input width is " + bannerWidth + ", height is " + bannerHeight);
            if (bannerWidth == 300 && bannerHeight == 250) {
                Log.i(TAG, "Input a MREC.");
                bannerSize = VungleAdSize.MREC;
            } else {
                Log.i(TAG, "Input a BANNER.");
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse ext: " + e.getMessage());
        }

        return bannerSize;
    }
}

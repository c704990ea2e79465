/*
 * Helpers for the Tan ad SDK. One turns a loaded ad into the JSON payload that TanAdBanner sends
 * to JS. The other opens the SDK's debugger screen on the main thread.
 */
package com.tencent.wxa.ad.tanad

import android.util.Log
import android.widget.Toast
import com.qq.e.tan.api.TANPrivacyConfiguration
import com.qq.e.tan.api.TanAd
import com.qq.e.tan.debugger.DebuggerActivity
import com.qq.e.tan.managers.TANAdSdk
import com.tencent.wxa.extendbase.MainHandler
import com.tencent.wxa.extendbase.WxaExtendBaseContxt
import com.tencent.wxa.extendbase.ad.AdCommonUtils
import org.json.JSONObject

object TanAdUtils {
    private const val TAG = "TanAdUtils"

    fun tanAdToJson(ad: TanAd?): JSONObject {
        if (ad == null) {
            // A null ad yields an empty object, so callers can still add their own fields to it.
            return JSONObject()
        }
        val json = JSONObject()
        json.put("adProviderName", ad.networkName)
        // The same ad.revenue value is written under both ecpm and revenue.
        json.put("ecpm", ad.revenue)
        json.put("adPositionId", ad.adUnitId)
        val adSize = JSONObject()
        adSize.put("width", ad.size.width)
        adSize.put("height", ad.size.height)
        json.put("adSize", adSize)
        json.put("gaid", AdCommonUtils.gaid)
        json.put("revenue", ad.revenue)

        return json
    }

    fun jumpDebugActivity() {
        MainHandler.postInMainThread {
            val activity = WxaExtendBaseContxt.curActivity?.get()
            if (activity == null) {
                Log.w(TAG, "jumpDebugActivity: curActivity is null")
                Toast.makeText(WxaExtendBaseContxt.application, "curActivity is null", Toast.LENGTH_SHORT).show()
                return@postInMainThread
            }
            // Test mode and the privacy flags are set just before the debugger starts: not age
            // restricted, do-not-sell off, and consent given.
            TANAdSdk.setTestMode(true)
            TANPrivacyConfiguration.setAgeRestrictedUser(false)
            TANPrivacyConfiguration.setDoNotSell(false)
            TANPrivacyConfiguration.setUserConsent(true)
            DebuggerActivity.start(activity)
        }
    }
}

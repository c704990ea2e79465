/*
 * Fetches the Google Advertising ID once on a background thread and keeps it in a volatile field
 * for any thread to read; bundleToJson turns a Bundle's string values into a JSON string.
 */
package com.tencent.wxa.extendbase.ad

import android.os.Bundle
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.tencent.wxa.extendbase.WxaExtendBaseContxt
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

object AdCommonUtils {

    private const val TAG = "AdCommonUtils"

    /**
     * Google Advertising ID (GAID)
     * 在后台线程中异步获取，避免阻塞主线程
     */
    @Volatile
    var gaid: String = ""
        private set

    private val fetching = AtomicBoolean(false)

    /**
     * 提前异步获取 GAID
     */
    fun setGaid() {
        if (gaid.isNotEmpty()) return  // 已经获取过，直接返回

        val appContext =  WxaExtendBaseContxt.application  ?: run {
            Log.w(TAG, "setGaid: application context is null")
            return
        }

        // Only one fetch runs at a time, and a call made while one is in flight returns at once;
        // the finally block clears the flag so a later call can retry after a failure.
        if (!fetching.compareAndSet(false, true)) return

        // 在后台线程异步获取 GAID，避免阻塞主线程
        Thread {
            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext)
                // A null id is stored as empty, so a later setGaid call will fetch again.
                gaid = adInfo.id ?: ""
            } catch (e: Exception) {
                Log.w(TAG, e.message.toString())
            } finally {
                fetching.set(false)
            }
        }.start()
    }
    @Throws(JSONException::class)
    fun bundleToJson(bundle: Bundle?): String {
        // A null or empty bundle gives an empty string, not "{}".
        if (bundle == null || bundle.isEmpty) {
            return ""
        }

        val json = JSONObject()
        for (key in bundle.keySet()) {
            // A key whose value is not a String is written as an empty string.
            val obj = bundle.getString(key) ?: ""
            json.put(key, obj)
        }
        return json.toString()
    }
   
}

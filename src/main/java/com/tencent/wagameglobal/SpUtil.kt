/*
 * Persists app settings in SharedPreferences: a test-environment flag, an auth code, int values
 * under caller keys, a custom-view flag and a string map stored as JSON. All of these share one
 * lazily opened preferences file. Each of those accessors calls init first, so no setup call is
 * needed, but the file is bound to whichever context arrives first. The ad platform tag lives in a
 * separate file that is opened afresh on each call.
 */
package com.tencent.wagameglobal

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

object SpUtil {
    /**
     * Set once by init and never reset, so contexts passed in later calls are ignored.
     */
    private var init: Boolean = false
    private lateinit var sharedPreferences: SharedPreferences

    // 广告平台SP独立存储
    private const val AD_SP_NAME = "ad_platform_prefs"
    private const val AD_SP_KEY_SELECTED_TAG = "selected_ad_platform_tag"

    fun getEnv(context: Context): Boolean {
        init(context)
        return sharedPreferences.getBoolean("isTestEnv", false)
    }

    @SuppressLint("ApplySharedPref")
    fun setCurEnv(context: Context, isTestEnv: Boolean) {
        init(context)
        // The core-ktx edit block applies asynchronously by default, but the new value can be read
        // from memory right away.
        sharedPreferences.edit {
            putBoolean("isTestEnv", isTestEnv)
        }
    }

    fun getAuthCode(context: Context): String {
        init(context)
        return sharedPreferences.getString("auth_code", "") ?: ""
    }

    @SuppressLint("ApplySharedPref")
    fun setAuthCode(context: Context, authCode: String) {
        init(context)
        sharedPreferences.edit {
            putString("auth_code", authCode)
        }
    }

    fun getInt(context: Context, key: String): Int {
        init(context)
        // A missing key gives -1, which reads the same as a stored -1.
        return sharedPreferences.getInt(key, -1)
    }

    @SuppressLint("ApplySharedPref")
    fun setIntValue(context: Context, key: String, value: Int) {
        init(context)
        sharedPreferences.edit {
            putInt(key, value)
        }
    }

    fun getCustomViewEnable(context: Context): Boolean {
        init(context)
        return sharedPreferences.getBoolean("setViewProvider", false)
    }

    @SuppressLint("ApplySharedPref")
    fun setCustomViewEnable(context: Context, enable: Boolean) {
        init(context)
        sharedPreferences.edit {
            putBoolean("setViewProvider", enable)
        }
    }

    fun getExtraData(context: Context): Map<String, String> {
        init(context)
        val jsonStr = sharedPreferences.getString("extra_data_json", null) ?: return emptyMap()
        return try {
            val map = mutableMapOf<String, String>()
            val jsonObj = org.json.JSONObject(jsonStr)
            jsonObj.keys().forEach { key ->
                map[key] = jsonObj.getString(key)
            }
            map
        } catch (e: Exception) {
            // Any parse failure drops the whole map instead of returning a partial one; with no
            // stored JSON the result is also an empty map.
            emptyMap()
        }
    }

    @SuppressLint("ApplySharedPref")
    fun setExtraData(context: Context, data: Map<String, String>) {
        init(context)
        val jsonObj = org.json.JSONObject()
        // A Map cannot hold duplicate keys, and the new JSON replaces the stored map entirely
        // rather than merging with it.
        data.forEach { (key, value) -> jsonObj.put(key, value) }
        sharedPreferences.edit {
            putString("extra_data_json", jsonObj.toString())
        }
    }

    /**
     * 获取用户上次选择的广告平台Tag
     * @return 保存的平台Tag，没有则返回null
     */
    fun getSavedAdPlatformTag(context: Context): String? {
        // Opened on each call without init, so it works even before any other accessor has been
        // used.
        val sp = context.getSharedPreferences(AD_SP_NAME, Context.MODE_PRIVATE)
        return sp.getString(AD_SP_KEY_SELECTED_TAG, null)
    }

    /**
     * 保存用户选择的广告平台Tag到SP（持久化）
     * @param tag 平台标识
     */
    @SuppressLint("ApplySharedPref")
    fun saveAdPlatformTag(context: Context, tag: String) {
        val sp = context.getSharedPreferences(AD_SP_NAME, Context.MODE_PRIVATE)
        sp.edit {
            putString(AD_SP_KEY_SELECTED_TAG, tag)
        }
    }

    private fun init(context: Context) {
        if (!init) {
            sharedPreferences =
                context.getSharedPreferences("wxMiniGame", Context.MODE_MULTI_PROCESS)
            init = true
        }
    }
}

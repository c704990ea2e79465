/*
 * Asks the checksdkswitch endpoint under switchHost about one switch key, sending the host app id,
 * package name, release flag, both SDK version strings and the key's storage key as JSON. The
 * whole request runs on the IO dispatcher. Transport errors, non-2xx replies, a missing body,
 * unparseable JSON and a nonzero errcode each surface as MiniGameSwitchRequestException, so
 * callers handle one exception type for these cases. Fields missing from an accepted reply fall
 * back to the key's default and an interval of 0.
 */
package com.tencent.minigame.wrapper.extendcommon.switcher

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * 向后台查询 SDK 开关
 */
object MiniGameSwitchClient {
    private val client by lazy { OkHttpClient() }

    /**
     * Host the switch is queried from.
     */
    @JvmStatic
    var switchHost = "https://game.wechat.com"

    @Throws(MiniGameSwitchRequestException::class)
    suspend fun request(env: MiniGameSwitchEnv, key: MiniGameSwitchKey): CheckSdkSwitchResponse =
        withContext(Dispatchers.IO) {
            // Both version providers are called again on every request, so their current values
            // are sent each time.
            val body = JSONObject()
                .put("host_appid", env.hostAppId)
                .put("package_name", env.application.packageName)
                .put("is_release", env.isRelease)
                .put("sdk_version", env.sdkVersionProvider())
                .put("extend_sdk_version", env.extendSdkVersionProvider())
                .put("switch_key", key.storageKey)
            val request = Request.Builder()
                .url("$switchHost/cgi-bin/univgamecommapi/checksdkswitch")
                .post(body.toString().toRequestBody("application/json".toMediaTypeOrNull()))
                .build()
            // Only the transport call is wrapped here; the new exception keeps the original as its
            // cause and its message.
            val response = try {
                client.newCall(request).execute()
            } catch (e: Exception) {
                throw MiniGameSwitchRequestException("switch request failed: ${e.message}", cause = e)
            }
            response.use {
                // The body is read before the status check so that a failed reply's text can go
                // into the exception.
                val text = it.body?.string()
                // For example, a 500 with a body and a 200 with no body both fail here.
                if (!it.isSuccessful || text == null) {
                    throw MiniGameSwitchRequestException("switch request failed", it.code, text)
                }
                // A reply that is not a JSON object, such as plain text, keeps its status code and
                // text in the exception.
                val json = runCatching { JSONObject(text) }.getOrElse { e ->
                    throw MiniGameSwitchRequestException("bad switch response", it.code, text, e)
                }
                // A missing errcode counts as 0, so {"is_enabled":false} on its own is accepted as
                // disabled with interval 0.
                if (json.optInt("errcode", 0) != 0) {
                    throw MiniGameSwitchRequestException("switch errcode ${json.optInt("errcode")}", it.code, text)
                }
                // optBoolean also falls back to key.defaultEnabled when is_enabled is present but
                // not a boolean or the string true or false.
                CheckSdkSwitchResponse(
                    isEnabled = json.optBoolean("is_enabled", key.defaultEnabled),
                    minRequestIntervalMinutes = json.optInt("min_request_interval_minutes", 0)
                )
            }
        }
}

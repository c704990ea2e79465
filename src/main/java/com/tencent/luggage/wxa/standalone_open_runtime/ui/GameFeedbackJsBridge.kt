/*
 * Exposes a FeedbackDelegate to WebView JavaScript, and most methods forward strings unchanged.
 * deleteImage instead reads an id from a JSON argument and answers any exception, including ones
 * from the delegate, with a JSON error string.
 */
package com.tencent.luggage.wxa.standalone_open_runtime.ui

import android.util.Log
import android.webkit.JavascriptInterface
import org.json.JSONException
import org.json.JSONObject

class GameFeedbackJsBridge(private val delegate: FeedbackDelegate) {

    companion object {
        private const val TAG = "GameFeedbackJsBridge"
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun uploadImages(): String = delegate.uploadImages()

    @JavascriptInterface
    fun deleteImage(jsonStr: String): String {
        return try {
            val json = JSONObject(jsonStr)
            // A missing id key throws here and gets the same error reply.
            val id = json.getString("id")
            delegate.deleteImage(id)
        } catch (e: Exception) {
            Log.e(TAG, "deleteImage 参数解析失败: ${e.message}")
            """{"status":"error","message":"参数格式错误"}"""
        }
    }

    @JavascriptInterface
    fun submitFeedback(feedbackJsonStr: String): String = delegate.submitFeedback(feedbackJsonStr)

    @JavascriptInterface
    @Throws(JSONException::class)
    fun getImageList(): String = delegate.getImageList()
}

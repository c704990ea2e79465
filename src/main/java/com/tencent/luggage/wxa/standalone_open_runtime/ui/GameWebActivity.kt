/*
 * Hosts the game feedback web page and connects it to an ImageFeedbackUploader. onCreate builds
 * the page address from the intent's app id and token, prepares the uploader with its callbacks,
 * then creates the WebView with the JavaScript bridge and a client that serves image previews.
 * When the uploader asks for images, openImagePicker starts the system picker; onActivityResult
 * imports the chosen images on a worker thread and reports them to the page through dispatchEvent,
 * which also carries upload progress and the final result.
 */
package com.tencent.luggage.wxa.standalone_open_runtime.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.tencent.luggage.wxa.util.AppLog
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream

/**
 * 游戏反馈页面
 *
 * 加载反馈网页，通过 [GameFeedbackJsBridge] 把图片选择、删除、列表和提交交给 [ImageFeedbackUploader]。
 * 选图结果、上传进度和提交结果以 window.onGameFeedbackEvent(name, data) 通知网页；
 * 网页中的图片预览地址由本地缓存文件应答。
 */
class GameWebActivity : Activity() {

    companion object {
        private const val TAG = "GameWebActivity"
        const val EXTRA_APP_ID = "app_id"
        const val EXTRA_TOKEN = "token"
        const val JS_BRIDGE_NAME = "GameFeedbackBridge"
        const val REQUEST_PICK_IMAGES = 1001
        private const val PREVIEW_URL_PREFIX = "https://game.local.example/feedback/"

        /**
         * The feedback web page. The appId and token are added as query parameters.
         */
        @JvmStatic
        var feedbackPageUrl: String = "https://game.local.example/feedback/index.html"

        /**
         * Opens the feedback page for one app; appId and token travel as intent extras and become
         * query parameters in onCreate.
         */
        @JvmStatic
        fun start2(context: Context, appId: String, token: String) {
            val intent = Intent(context, GameWebActivity::class.java)
                .putExtra(EXTRA_APP_ID, appId)
                .putExtra(EXTRA_TOKEN, token)
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, so the flag is added only then.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    internal lateinit var uploader: ImageFeedbackUploader
        private set
    lateinit var webView: WebView
        private set
    private var pickerMaxCount = 0

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras become empty strings, so the page still opens, with empty appid and token
        // parameters.
        val appId = intent.getStringExtra(EXTRA_APP_ID).orEmpty()
        val token = intent.getStringExtra(EXTRA_TOKEN).orEmpty()
        val pageUrl = Uri.parse(feedbackPageUrl).buildUpon()
            .appendQueryParameter("appid", appId)
            .appendQueryParameter("token", token)
            .build().toString()
        AppLog.info(TAG, "open feedback page: appId=$appId")

        // Old feedback data is cleared before this feedback's uploader is created.
        ImageFeedbackUploader.cleanExpiredFeedbacks(this)
        uploader = ImageFeedbackUploader(this, appId).apply {
            setSourceUrl(pageUrl)
            startUploadCenter()
            // The uploader passes the number of images still allowed, which becomes the picker's
            // limit.
            setRemainingCountListener { count -> openImagePicker(count) }
            setProgressCallback { p ->
                dispatchEvent("onUploadProgress", JSONObject().apply {
                    put("id", p.imageId)
                    put("bytesWritten", p.bytesWritten)
                    put("totalBytes", p.totalBytes)
                    put("completedCount", p.completedCount)
                    put("totalCount", p.totalCount)
                }.toString())
            }
            setResultCallback { success, result ->
                dispatchEvent("onFeedbackResult", JSONObject().apply {
                    put("success", success)
                    put("result", result)
                }.toString())
            }
        }

        webView = WebView(this)
        // JavaScript must be on for the bridge object and for the event calls that dispatchEvent
        // makes.
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(GameFeedbackJsBridge(uploader), JS_BRIDGE_NAME)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                // Preview addresses are answered from the local cache; for every other request
                // null falls through to the default loading.
                return previewResponse(request.url.toString()) ?: super.shouldInterceptRequest(view, request)
            }
        }
        setContentView(webView)
        webView.loadUrl(pageUrl)
    }

    /**
     * Answers a preview address of this feedback's images with the cached file; null for any other address.
     */
    fun previewResponse(url: String): WebResourceResponse? {
        // Only addresses under this feedback's own id match; the rest of the address after the
        // prefix is taken as a file name in the feedback folder.
        val prefix = PREVIEW_URL_PREFIX + uploader.feedbackId + "/"
        if (!url.startsWith(prefix)) return null
        val name = url.substring(prefix.length)
        // An empty name or one containing a slash is refused, so only files directly inside the
        // feedback folder can match.
        if (name.isEmpty() || name.contains('/')) return null
        val file = File(uploader.getFeedbackFile(this, "feedback", uploader.feedbackId), name)
        // A missing file gives null, and the WebView then loads the address itself.
        if (!file.isFile) return null
        // Every preview is labelled image/jpeg with no encoding.
        return WebResourceResponse("image/jpeg", null, FileInputStream(file))
    }

    private fun openImagePicker(maxCount: Int) {
        pickerMaxCount = maxCount
        // Multiple selection is requested only when more than one image is still allowed.
        val picker = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1)
        try {
            @Suppress("DEPRECATION")
            startActivityForResult(picker, REQUEST_PICK_IMAGES)
        } catch (e: Exception) {
            AppLog.error(TAG, "open image picker failed: ${e.message}")
            // If no picker can be started, the uploader is told the picker closed, just as when
            // nothing is chosen.
            uploader.closePicker()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes are left to the base class.
        if (requestCode != REQUEST_PICK_IMAGES) return
        val uris = ArrayList<Uri>()
        if (resultCode == RESULT_OK && data != null) {
            // A multiple selection arrives in clipData; a single one may come only in data.
            val clip = data.clipData
            if (clip != null) {
                for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris += it }
            } else {
                data.data?.let { uris += it }
            }
        }
        // A cancelled picker or an empty selection closes the picker without sending an event to
        // the page.
        if (uris.isEmpty()) {
            uploader.closePicker()
            return
        }
        // The picker may return more than allowed, so the list is cut to the limit: a limit of 3
        // with 5 picked keeps the first 3, and a limit of 0 still keeps 1.
        val picked = uris.take(pickerMaxCount.coerceAtLeast(1))
        // Importing runs on a worker thread; the page event goes back through runOnUiThread, since
        // WebView calls must run on the UI thread.
        Thread {
            val images = uploader.importImages(this, picked)
            val accepted = uploader.addSelectedImages(images)
            uploader.closePicker()
            // The event reports the accepted images against how many were picked.
            runOnUiThread { dispatchEvent("onImagesSelected", uploader.buildImagesJson(accepted, picked.size)) }
        }.start()
    }

    private fun dispatchEvent(name: String, json: String) {
        // Once the activity is destroyed its WebView is gone, so events are dropped.
        if (isDestroyed) return
        webView.evaluateJavascript("window.onGameFeedbackEvent && window.onGameFeedbackEvent('$name', $json)", null)
    }

    override fun onDestroy() {
        // webView is set only partway through onCreate, so the check avoids touching it if the
        // activity ends before that.
        if (::webView.isInitialized) {
            webView.removeJavascriptInterface(JS_BRIDGE_NAME)
            webView.destroy()
        }
        super.onDestroy()
    }
}

/*
 * Full-screen loading page shown while a mini game starts. start() stores one-shot callbacks in
 * companion fields, launches the activity, and returns a lambda that closes whichever instance
 * instanceRef holds, on the main thread. The page also closes on pause, or after a 5 s timeout
 * with a toast. Each of these paths goes through close(), which reports the reason and the elapsed
 * time once and then finishes. onResume consumes the resume callback. onDestroy cancels pending
 * posts, runs the close callback and clears the weak reference only if it still points at this
 * page.
 */
package com.tencent.wagameglobal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Toast
import com.tencent.wxa.extendbase.MainHandler
import java.lang.ref.WeakReference

/**
 * 启动加载页面
 * 小游戏启动时展示；页面 pause 时关闭；超时时提示并关闭。
 * 关闭后通过静态回调通知调用方。
 */
class LaunchLoadingActivity : Activity() {
    /**
     * Main-looper handler used for the timeout post; all its messages are removed in onDestroy.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var pageCreateTimeMs = 0L
    /**
     * Keeps the close report to one per page even if close is reached from several paths.
     */
    private var hasReportedClose = false

    private val closeRunnable = Runnable {
        if (!isFinishing && !isDestroyed) {
            Log.d("LaunchLoadingActivity", "pauseCloseRunnable fired, closing loading")
            close(MinigameLaunchLoadingReport.Action.PAGE_CLOSE_NORMAL)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch_loading)
        // The layout draws under the status bar; applyStatusBarInsetToRoot then pads the root so
        // content stays below it.
        window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            )
        window.statusBarColor = Color.TRANSPARENT
        applyStatusBarInsetToRoot()

        // Weak, so the static field does not keep a destroyed page alive.
        instanceRef = WeakReference(this)
        pageCreateTimeMs = System.currentTimeMillis()

        // 5 秒超时提示
        handler.postDelayed({
            // The timeout may fire after another path already finished the page; the check makes
            // it a no-op then.
            if (!isFinishing && !isDestroyed) {
                Toast.makeText(
                    this,
                    getString(R.string.launch_loading_timeout),
                    Toast.LENGTH_SHORT
                ).show()
                close(MinigameLaunchLoadingReport.Action.PAGE_TIMEOUT)
            }
        }, LAUNCH_TIMEOUT_MS)

        // 上报加载圈显示
        MinigameLaunchLoadingReport(MinigameLaunchLoadingReport.Action.LOADING_SHOW).report()
    }

    override fun onResume() {
        super.onResume()
        // 消费一次性的 resume 回调
        pendingOnResume?.invoke()
        // Cleared after the first run, so a later resume of this page does not invoke it again.
        pendingOnResume = null
    }

    /**
     * Any pause, such as the game screen coming to the front, ends the loading page.
     */
    override fun onPause() {
        super.onPause()

        // 页面不可见时关闭 loading
        close(MinigameLaunchLoadingReport.Action.PAGE_CLOSE_NORMAL)
    }

    /**
     * Not calling super swallows the back press.
     */
    override fun onBackPressed() {
        // 禁止用户按返回键关闭加载界面
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending 5 s timeout so it cannot fire after destroy.
        handler.removeCallbacksAndMessages(null)
        pendingOnResume = null
        // Runs on destroy whatever the close reason was, then is cleared so it runs once.
        pendingOnClose?.invoke()
        pendingOnClose = null
        // A newer page started by start() may already own instanceRef; only our own reference is
        // cleared.
        if (instanceRef?.get() === this) {
            instanceRef = null
        }
    }

    private fun close(reason: MinigameLaunchLoadingReport.Action) {
        // After finish() isFinishing is true, so repeated calls stop here.
        if (isFinishing || isDestroyed) {
            return
        }

        if (!hasReportedClose) {
            hasReportedClose = true
            // For example, created at 1000 ms and closed at 3500 ms gives a duration of 2500.
            val duration = if (pageCreateTimeMs > 0) {
                System.currentTimeMillis() - pageCreateTimeMs
            } else {
                0L
            }
            MinigameLaunchLoadingReport(reason, duration).report()
        }

        finish()
        // Suppresses the exit animation.
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
    }

    private fun applyStatusBarInsetToRoot() {
        val root = findViewById<View>(R.id.launch_loading_root) ?: return
        // Captured once so repeated inset dispatches do not add up: with 16 px initial and a 24 px
        // inset, each pass sets 40 px.
        val initialPaddingTop = root.paddingTop
        root.setOnApplyWindowInsetsListener { view, insets ->
            view.setPadding(
                view.paddingLeft,
                initialPaddingTop + insets.systemWindowInsetTop,
                view.paddingRight,
                view.paddingBottom
            )
            insets
        }
        // Asks for an inset dispatch so the listener runs.
        root.requestApplyInsets()
    }

    companion object {
        private const val LAUNCH_TIMEOUT_MS = 5_000L

        /**
         * Shared by all instances: a second start() call replaces callbacks that the first page
         * has not yet consumed.
         */
        private var instanceRef: WeakReference<LaunchLoadingActivity>? = null
        private var pendingOnResume: (() -> Unit)? = null
        private var pendingOnClose: (() -> Unit)? = null

        /**
         * 启动 LaunchLoadingActivity
         * @param context 上下文
         * @param onResume 加载页 resume 时的回调
         * @param onClose loading 页面销毁时的回调
         * @return 取消回调，调用后在主线程关闭 LaunchLoadingActivity
         */
        fun start(context: Context, onResume: () -> Unit, onClose: (() -> Unit)? = null): () -> Unit {
            pendingOnResume = onResume
            pendingOnClose = onClose

            val intent = Intent(context, LaunchLoadingActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
            }
            context.startActivity(intent)

            // If no page is alive, instanceRef is null or empty and the lambda does nothing.
            return {
                MainHandler.post {
                    instanceRef?.get()?.close(MinigameLaunchLoadingReport.Action.PAGE_CLOSE_NORMAL)
                }
            }
        }
    }
}

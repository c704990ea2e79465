/*
 * Hosts ad display in a fully transparent, animation-free Activity. launch keeps one pending
 * action in a static field and starts the Activity, and the first onResume takes that action and
 * runs it with the Activity as its host. The ad code then calls onAdShow to schedule a close two
 * seconds later, or finishIfNeeded to close at once. Both calls may come from any thread, and both
 * are ignored once a finish has begun.
 */
package com.tencent.wxa.extendbase.ad

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

/**
 * 透明 Activity，在其 onResume 时执行待展示的广告操作
 *
 * 使用方式：
 * ```
 * AdTransparentActivity.launch(context) { activity ->
 *     gameAd.show(activity, callback)
 * }
 * ```
 */
class AdTransparentActivity : Activity() {

    companion object {
        private const val TAG = "AdTransparentActivity"
        private const val AUTO_FINISH_DELAY_MS = 2_000L

        /**
         * Static and single-slot, so a second launch before the new instance resumes overwrites
         * the first action, which then never runs.
         */
        private var pendingAdAction: ((Activity) -> Unit)? = null

        /**
         * 启动透明 Activity 并在其 onResume 时执行广告展示
         *
         * @param context 上下文（可以是 Activity 或 Application）
         * @param adAction 广告展示操作，接收透明 Activity 引用
         */
        fun launch(context: Context, adAction: (Activity) -> Unit) {
            // Set before startActivity so it is in place when onResume reads it.
            pendingAdAction = adAction

            val intent = Intent(context, AdTransparentActivity::class.java).apply {
                // 不使用启动动画
                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)

                // 如果是从非 Activity context 启动，需要添加 FLAG_ACTIVITY_NEW_TASK
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }

            // 禁用启动动画
            val options = ActivityOptions.makeCustomAnimation(context, 0, 0)
            // Zero enter and exit animation ids keep the transparent window from visibly sliding
            // or fading in.
            context.startActivity(intent, options.toBundle())

            // 如果从 Activity 启动，也禁用其过渡动画
            if (context is Activity) {
                context.overridePendingTransition(0, 0)
            }
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * onResume runs again each time the Activity returns to the foreground, so this keeps the
     * action to a single run per instance.
     */
    private var hasExecutedAction = false
    /**
     * Marks that finishIfNeeded already ran, so repeated show or finish calls do nothing.
     */
    private var finishRequested = false
    private var rootView: FrameLayout? = null
    private val autoFinishRunnable = Runnable {
        Log.i(TAG, "Auto finish after ad show delay")
        finishIfNeeded()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 在所有操作之前禁用动画，包括启动动画
        overridePendingTransition(0, 0)

        // 提前设置窗口动画，禁用所有可能的动画
        applyTransparentWindowAppearance()

        // 提前创建透明的内容视图
        rootView = FrameLayout(this).apply {
            setBackgroundColor(android.graphics.Color.TRANSPARENT)
        }
        setContentView(rootView)

        Log.i(TAG, "onCreate")
    }

    override fun onResume() {
        super.onResume()
        Log.i(TAG, "onResume, hasExecutedAction=$hasExecutedAction")

        if (!hasExecutedAction) {
            hasExecutedAction = true

            // 执行待展示的广告
            val action = pendingAdAction
            // Cleared before invoking, so the static field no longer holds the lambda or what it
            // captures, and no later instance can run it again.
            pendingAdAction = null

            if (action != null) {
                // 立即执行广告展示，不延迟
                action.invoke(this@AdTransparentActivity)
            } else {
                Log.w(TAG, "No pending ad action, finishing")
                // Without an action, nothing would ever close this invisible window, so it
                // finishes itself.
                finishIfNeeded()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending auto-finish so it cannot run on a destroyed instance.
        mainHandler.removeCallbacksAndMessages(null)
        Log.i(TAG, "onDestroy")
    }

    /**
     * 通知广告已展示，触发透明页的延迟关闭
     */
    fun onAdShow() {
        // Off the main looper it re-posts itself, so the flags and handler are only touched on the
        // main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { onAdShow() }
            return
        }

        if (isFinishing || finishRequested) {
            return
        }

        // Removing first restarts the 2,000 ms countdown: show calls at t=0 and t=1,500 close the
        // Activity at t=3,500, not at t=2,000.
        mainHandler.removeCallbacks(autoFinishRunnable)
        mainHandler.postDelayed(autoFinishRunnable, AUTO_FINISH_DELAY_MS)
    }

    fun finishIfNeeded() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { finishIfNeeded() }
            return
        }

        if (isFinishing || finishRequested) {
            return
        }

        // Set before finishing so a second call that arrives while finish is still in progress
        // returns early.
        finishRequested = true
        finishImmediately()
    }

    /**
     * Calling finish directly also goes through the overridden finish below.
     */
    private fun finishImmediately() {
        if (isFinishing) {
            return
        }
        finish()
    }

    override fun finish() {
        // Clears the auto-finish runnable so it cannot fire a second finish after this one.
        mainHandler.removeCallbacksAndMessages(null)
        // 在调用 super.finish() 之前禁用窗口动画
        window.setWindowAnimations(0)
        super.finish()
        // 禁用退出动画
        overridePendingTransition(0, 0)
    }

    private fun applyTransparentWindowAppearance() {
        val window = this@AdTransparentActivity.window

        // 取消背景变暗，允许窗口超出屏幕限制，并由窗口绘制系统栏背景
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Lets the window extend over the system bars so no strip of another color shows at the
        // edges.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // 取消半透明状态栏和导航栏
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )

        // 禁用系统绘制的背景
        window.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))

        // A dim amount of zero keeps whatever lies behind at full brightness.
        window.setDimAmount(0f)

        // 设置窗口动画为禁用动画的类型
        window.setWindowAnimations(0)

        // 将 DecorView 背景设为透明
        window.decorView.setBackgroundColor(android.graphics.Color.TRANSPARENT)

        // 内容延伸到系统栏下方
        window.decorView.fitsSystemWindows = false
        // These are layout-only flags: the bars stay visible, but content is laid out as if they
        // were absent.
        window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        )

        // 状态栏和导航栏设为透明
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        window.navigationBarColor = android.graphics.Color.TRANSPARENT

        // 禁用对比度强制执行（Android 10+），防止出现半透明遮罩
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // Both setters exist only from API 29, hence the version check.
            window.isStatusBarContrastEnforced = false
            window.isNavigationBarContrastEnforced = false
        }
    }
}

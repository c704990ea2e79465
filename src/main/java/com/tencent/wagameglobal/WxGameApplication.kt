/*
 * Starts the app process and initializes the mini game SDK. It sets the static context, starts the
 * test log buffer and binds bridge implementations into SdkServiceManager. In any process whose
 * name does not contain "crash", it then registers lifecycle callbacks, resolves an ad platform
 * config and builds the SDK with MiniGameBuilder. Several builder options come from the private
 * "minigame_config" SharedPreferences written by automated tests; they switch floating widget
 * variants, process count and a custom top bar. The panel listener and the close callback share
 * heldPanelContainer: the listener stores the panel container, and the close callback later runs a
 * series of operations on it and clears it.
 */
package com.tencent.wagameglobal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources

import com.tencent.minigame.wrapper.extendcommon.CloseEventListener
import com.tencent.minigame.wrapper.extendcommon.FloatingWidgetEventCallback
import com.tencent.minigame.wrapper.extendcommon.FloatingWidgetPanelListener
import com.tencent.minigame.wrapper.extendcommon.FloatingWidgetSetup
import com.tencent.minigame.wrapper.extendcommon.InitResultListener
import com.tencent.minigame.wrapper.extendcommon.MiniGameActionSheetDelegate
import com.tencent.minigame.wrapper.extendcommon.MiniGameBuilder
import com.tencent.minigame.wrapper.extendcommon.MiniGameViewProvider
import com.tencent.minigame.wrapper.extendcommon.ShortcutConfig
import com.tencent.wagameglobal.app.R
import com.tencent.wagameglobal.app.bridge.SourceAppBridge
import com.tencent.wagameglobal.app.bridge.SourceMiniGameBridge
import com.tencent.wagameglobal.app.bridge.SourceSdkResourceBridge
import com.tencent.wagameglobal.autotest.AutoTestLogBuffer
import com.tencent.wagameglobal.bridge.ContextProvider
import com.tencent.wagameglobal.bridge.SdkServiceManager
import com.tencent.wagameglobal.bridge.contracts.IAppBridge
import com.tencent.wagameglobal.bridge.contracts.IGameListBridge
import com.tencent.wagameglobal.bridge.contracts.IMiniGameBridge
import com.tencent.wagameglobal.bridge.contracts.ISdkResourceBridge
import com.tencent.wagameglobal.view.MiniGameCustomTopBar
import com.tencent.wagameglobal.view.MusicPlayerPanelView
import com.tencent.wxa.extendbase.utils.ProcessUtil

import java.util.HashMap

/**
 * Process-wide Application; nothing here runs until the framework calls onCreate.
 */
class WxGameApplication : Application() {

    /**
     * 悬浮小窗面板关闭后延迟访问 panelContainer 的测试（防御性检测）
     */
    private var heldPanelContainer: ViewGroup? = null

    override fun onCreate() {
        super.onCreate()
        // Must come first: the builder helpers below read the companion's lateinit context (icon
        // loading, toasts), and reading it before this assignment throws
        // UninitializedPropertyAccessException.
        context = this
        Utils.init(this)

        // 初始化自动化测试日志缓冲区
        AutoTestLogBuffer.init(this)

        // 注册 SDK 服务桥接
        SdkServiceManager.install {
            // Each contract interface is bound to its Source implementation before the process
            // check, so the bridges exist even in a crash process that returns early below.
            bind(IAppBridge::class.java, SourceAppBridge())
            bind(IMiniGameBridge::class.java, SourceMiniGameBridge())
            bind(ISdkResourceBridge::class.java, SourceSdkResourceBridge())
        }

        // 注册 IGameListBridge（GameList 模块已引入时自动注册，不影响裁剪）
        registerGameListBridgeIfAvailable()

        // The name may be null; a null name does not match the check below and takes the full
        // initialization path.
        val processName: String? = ProcessUtil.safeGetProcessName(this)
        Log.e("processName", "processName = $processName")
        // A process whose name contains "crash" stops here, so lifecycle callbacks,
        // ContextProvider and SDK init are all skipped there.
        if (processName != null && processName.contains("crash")) {
            return
        }
        registerActivityLifecycleCallbacks(WxGameLifecycleCallbacks())
        ContextProvider.setContext(this)

        // If "tanAd" is one of the multi-platform channels, the config is resolved from this
        // context; otherwise it is looked up by channel name. Either lookup may yield null.
        val tanAdConfig = if (AdPlatformConfigs.multiPlatformChannels.contains("tanAd")) {
            AdPlatformConfigs.resolveMultiAdPlatformConfig(this)
        } else {
            AdPlatformConfigs.getConfigByChannel("tanAd")
        }
        // Falls back to the default config whenever the chosen lookup returned null, so doInitSdk
        // always gets a non-null config.
        val config = tanAdConfig ?: AdPlatformConfigs.defaultAdPlatformConfig
        doInitSdk(config)
    }

    /**
     * Static holders that Java code can reach. context is set only in onCreate, and reading it
     * earlier throws.
     */
    companion object {
        private const val TAG = "WxGameApplication"
        @JvmStatic lateinit var context: Context
        @JvmField var activity: Activity? = null

        /**
         * Makes the accessor callable as a static method from Java; it returns the current,
         * possibly null, activity.
         */
        @JvmStatic
        fun getCurActivity(): Activity? = activity
    }

    /**
     * 通过反射检测 GameList 模块是否可用。
     * GameList 模块已引入时自动注册 IGameListBridge，未引入时静默跳过，不影响裁剪。
     */
    private fun registerGameListBridgeIfAvailable() {
        try {
            // Used only as a presence probe: if this class is absent, Class.forName throws and the
            // bridge below is never loaded.
            Class.forName("com.tencent.wagameglobal.extendGameList.GameListEntry")
            val bridgeClass = Class.forName("com.tencent.wagameglobal.app.bridge.SourceGameListBridge")
            // Creates the bridge through its no-arg constructor and casts it to the contract. A
            // failed load, instantiation or cast lands in the catch block.
            val bridge = bridgeClass.getDeclaredConstructor().newInstance() as IGameListBridge
            SdkServiceManager.register(IGameListBridge::class.java, bridge)
        } catch (e: Exception) {
            // Any Exception is logged at info level and registration is skipped, so startup
            // continues without the GameList bridge.
            Log.i(TAG, "GameList module not available, skip IGameListBridge registration: ${e.javaClass.simpleName}: ${e.message}")
        }
    }

    /**
     * 创建悬浮小窗配置
     *
     * 通过 SP 中的 debug 开关控制浮窗各个检测项的行为：
     * - floating_widget_no_icon: FW-01 悬浮球 icon=null
     * - floating_widget_no_panel_listener: FW-07 面板展开时无回调
     * - floating_widget_no_event_callback: FW-08 面板关闭时无回调
     * - floating_widget_hold_reference: FW-11 面板关闭后延迟访问 panelContainer
     * - floating_widget_panel_oversize: FW-05 面板填充超大 View
     * - floating_widget_panel_empty: FW-06 面板空面板
     * - floating_widget_recycled_icon: FW-12 icon=已回收的 Bitmap
     * - floating_widget_disabled: FW-03 enabled=false
     * - floating_widget_dialog_test: FW-13 面板内含自定义 Dialog
     */
    private fun createFloatingWidgetSetup(): FloatingWidgetSetup {
        // Flags read directly in this method are fixed once the SDK is built. Flags read inside
        // the listener and callback are re-read each time a panel opens or closes, so changing
        // them later still takes effect.
        val sp = getSharedPreferences("minigame_config", Context.MODE_PRIVATE)

        // FW-03: 浮窗禁用（最高优先级，跳过所有其他配置）
        if (sp.getBoolean("floating_widget_disabled", false)) {
            AutoTestLogBuffer.log("FW-03: enabled=false (浮窗已禁用)")
            return FloatingWidgetSetup(enabled = false)
        }

        val noIcon = sp.getBoolean("floating_widget_no_icon", false)
        val recycledIcon = sp.getBoolean("floating_widget_recycled_icon", false)

        // Only logs here; the icon itself is chosen in the when block at the end of this method.
        if (noIcon) {
            AutoTestLogBuffer.log("FW-01: icon=null (noIcon 模式)")
        }

        if (recycledIcon) {
            AutoTestLogBuffer.log("FW-12: icon=recycled bitmap (已回收的 Bitmap)")
        }

        // FW-07: 面板展开时无回调
        val panelListener: FloatingWidgetPanelListener? = if (sp.getBoolean("floating_widget_no_panel_listener", false)) {
            AutoTestLogBuffer.log("FW-07: panelListener=null")
            null
        } else {
            // Runs each time the panel opens. The content branches are exclusive and checked in
            // order oversize, empty, dialog, normal; for example, oversize and empty both true
            // fills only the 5000 px view.
            FloatingWidgetPanelListener { panelContainer ->
                val holdReference = sp.getBoolean("floating_widget_hold_reference", false)
                val panelOversize = sp.getBoolean("floating_widget_panel_oversize", false)
                val panelEmpty = sp.getBoolean("floating_widget_panel_empty", false)
                val dialogTest = sp.getBoolean("floating_widget_dialog_test", false)

                // FW-05: 面板填充超大 View，测试是否被截断/裁切
                if (panelOversize) {
                    AutoTestLogBuffer.log("FW-05: 面板展开，填充超大 View (5000px)")
                    val largeView = View(panelContainer.context)
                    // Width matches the parent and height is a fixed 5000 px. Tapping the view
                    // dismisses the widget, because the panel has no other control.
                    largeView.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        5000  // 远超设备屏幕高度
                    )
                    largeView.setBackgroundColor(0xFFFF00FF.toInt())
                    largeView.setOnClickListener {
                        MiniGameApi.dismissFloatingWidget()
                    }
                    panelContainer.addView(largeView)
                }
                // FW-06: 空面板，不填充任何 View
                else if (panelEmpty) {
                    AutoTestLogBuffer.log("FW-06: 面板展开，不填充任何 View，2s 后自动关闭")
                    // 仍然需要关闭面板，否则空面板一直显示
                    val handler =
                        android.os.Handler(android.os.Looper.getMainLooper())
                    // Posts to the main looper and dismisses 2000 ms later. Without this, the
                    // empty panel would stay open with nothing to close it.
                    handler.postDelayed({
                        MiniGameApi.dismissFloatingWidget()
                    }, 2000)
                }
                // FW-13: 面板内使用自定义 Dialog
                else if (dialogTest) {
                    AutoTestLogBuffer.log("FW-13: 面板展开，填充带 Dialog 的音乐面板（Compose AlertDialog）")
                    // Same player panel as the normal branch, but created with withDialog = true;
                    // its close lambda also dismisses the widget.
                    val playerView = MusicPlayerPanelView.create(panelContainer.context, {
                        MiniGameApi.dismissFloatingWidget()
                    }, withDialog = true)
                    panelContainer.addView(playerView)
                }
                // 正常：填充实际的音乐播放器面板
                else {
                    Log.i(TAG, "面板已展开，填充音乐播放器")
                    val playerView = MusicPlayerPanelView.create(panelContainer.context, {
                        // 手动关闭面板
                        MiniGameApi.dismissFloatingWidget()
                    })
                    panelContainer.addView(playerView)
                }

                // FW-11: 面板关闭后延迟访问 panelContainer（防御性检测）
                // 通过 SP 开关控制是否启用
                if (holdReference) {
                    heldPanelContainer = panelContainer
                    AutoTestLogBuffer.log("FW-11: 已持有 panelContainer 引用")
                }
            }
        }

        // FW-08: 面板关闭时无回调
        val eventCallback: FloatingWidgetEventCallback? =
            if (sp.getBoolean("floating_widget_no_event_callback", false)) {
                AutoTestLogBuffer.log("FW-08: eventCallback=null")
                null
            } else {
                // Runs when the panel closes. It only logs, unless the hold-reference switch is on
                // at close time.
                FloatingWidgetEventCallback {
                    AutoTestLogBuffer.log("浮窗面板关闭，游戏恢复运行")

                    // FW-11: 面板关闭后延迟访问 panelContainer
                    // 通过 SP 开关控制是否启用
                    if (sp.getBoolean("floating_widget_hold_reference", false)) {
                        val handler =
                            android.os.Handler(android.os.Looper.getMainLooper())
                        // Waits 2000 ms after closing, then runs seven numbered steps on the old
                        // container. Each step has its own try, so a failing step is logged and
                        // the remaining steps still run.
                        handler.postDelayed({
                            heldPanelContainer?.let { pc ->
                                AutoTestLogBuffer.log("FW-11: 开始对旧 panelContainer 引用执行系列操作...")
                                try {
                                    val attached = pc.isAttachedToWindow
                                    AutoTestLogBuffer.log("FW-11: [1] isAttachedToWindow = $attached")
                                } catch (e: Exception) {
                                    AutoTestLogBuffer.log("FW-11: [1] isAttachedToWindow 异常: ${e.javaClass.simpleName}: ${e.message}")
                                }
                                try {
                                    val childCount = pc.childCount
                                    AutoTestLogBuffer.log("FW-11: [2] childCount = $childCount")
                                    // getChildAt(0) is only called when at least one child exists,
                                    // so an empty container logs just the count.
                                    if (childCount > 0) {
                                        val child = pc.getChildAt(0)
                                        AutoTestLogBuffer.log("FW-11: [2] getChildAt(0) = ${child?.javaClass?.simpleName}")
                                    }
                                } catch (e: Exception) {
                                    AutoTestLogBuffer.log("FW-11: [2] 读取子 View 异常: ${e.javaClass.simpleName}: ${e.message}")
                                }
                                try {
                                    val testView = View(pc.context)
                                    testView.setBackgroundColor(0xFF00FFFF.toInt())
                                    testView.layoutParams = ViewGroup.LayoutParams(200, 200)
                                    // A successful addView is logged as the SDK not guarding the
                                    // old reference; an exception is logged as the SDK guarding
                                    // it.
                                    pc.addView(testView)
                                    AutoTestLogBuffer.log("FW-11: [3] addView 成功（SDK 未防御旧引用）")
                                } catch (e: Exception) {
                                    AutoTestLogBuffer.log("FW-11: [3] addView 失败（SDK 已防御）: ${e.javaClass.simpleName}: ${e.message}")
                                }
                                try {
                                    pc.requestLayout()
                                    AutoTestLogBuffer.log("FW-11: [4] requestLayout 成功（SDK 未防御旧引用）")
                                } catch (e: Exception) {
                                    AutoTestLogBuffer.log("FW-11: [4] requestLayout 失败（SDK 已防御）: ${e.javaClass.simpleName}: ${e.message}")
                                }
                                try {
                                    pc.invalidate()
                                    AutoTestLogBuffer.log("FW-11: [5] invalidate 成功（SDK 未防御旧引用）")
                                } catch (e: Exception) {
                                    AutoTestLogBuffer.log("FW-11: [5] invalidate 失败（SDK 已防御）: ${e.javaClass.simpleName}: ${e.message}")
                                }
                                try {
                                    // Clears the container so that step 7 can check whether adding
                                    // still works after removal.
                                    pc.removeAllViews()
                                    AutoTestLogBuffer.log("FW-11: [6] removeAllViews 成功（SDK 未防御旧引用）")
                                } catch (e: Exception) {
                                    AutoTestLogBuffer.log("FW-11: [6] removeAllViews 失败（SDK 已防御）: ${e.javaClass.simpleName}: ${e.message}")
                                }
                                try {
                                    val testView2 = View(pc.context)
                                    testView2.setBackgroundColor(0xFFFF0000.toInt())
                                    testView2.layoutParams = ViewGroup.LayoutParams(100, 100)
                                    pc.addView(testView2)
                                    AutoTestLogBuffer.log("FW-11: [7] removeAllViews 后再次 addView 成功（SDK 未防御旧引用）")
                                } catch (e: Exception) {
                                    AutoTestLogBuffer.log("FW-11: [7] removeAllViews 后再次 addView 失败（SDK 已防御）: ${e.javaClass.simpleName}: ${e.message}")
                                }
                                AutoTestLogBuffer.log("FW-11: 所有操作执行完毕")
                                // Clearing the reference means each stored container is exercised
                                // only once; a later close without a new opening finds null and
                                // skips everything.
                                heldPanelContainer = null
                            }
                        }, 2000)
                    }
                }
            }

        return FloatingWidgetSetup(
            enabled = true,
            icon = when {
                // when picks the first true case, so a recycled icon takes priority over noIcon
                // when both switches are set.
                recycledIcon -> {
                    // FW-12: 使用已回收的 Bitmap 作为悬浮球 icon
                    val bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    val paint = Paint().apply { color = 0xFFFF0000.toInt() }
                    canvas.drawCircle(48f, 48f, 48f, paint)
                    bitmap.recycle()
                    BitmapDrawable(resources, bitmap)
                }
                // A null icon is passed unchanged into FloatingWidgetSetup.
                noIcon -> null
                else -> {
                    // 尝试加载 demo_music_player_icon，如果失败则用代码生成一个圆形图标
                    val loaded = AppCompatResources.getDrawable(context, R.drawable.demo_music_player_icon)
                    loaded ?: GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(Color.parseColor("#FF6B35"))
                        setSize(96, 96)
                    }
                }
            },
            panelListener = panelListener,
            eventCallback = eventCallback
        )
    }

    /**
     * Builds the SDK configuration from the ad config and the test switches, then starts
     * initialization. onCreate calls it only in a non-crash process.
     */
    private fun doInitSdk(adAdapterConfig: AdPlatformConfigs.AdPlatformConfig) {
        // 初始化SDK(必须)
        val builder = MiniGameBuilder(
            this,
            "wx76580c39c851a8b7",
            "ilinkapp_060000b3e2f69b",
            9,
            adAdapterConfig.adAppId
        )
        // 读取自动化测试注入的 SP 开关值
        val sp = getSharedPreferences("minigame_config", Context.MODE_PRIVATE)

        // The apply block sets builder properties; this@WxGameApplication is needed wherever the
        // Application itself must be passed.
        builder.apply {
            // 最大进程/game进程数量(可以不设置)
            maxProcessNum = sp.getInt("max_process_num", 2)
            // 广告 AppKey(可以不设置)
            adAppKey = adAdapterConfig.adAppKey
            // 广告渠道(可以不设置)
            adChannel = adAdapterConfig.adChannel
            // 自定义底部菜单组件(可以不设置)
            gameActionSheetDelegate = createGameActionSheetDelegate()
            // 设置游戏 URL 为测试服(可以不设置)
            useMiniGameTestEnv = SpUtil.getEnv(this@WxGameApplication)
            // 创建指向 DemoActivity 的快捷方式(可以不设置)
            shortcutConfig = ShortcutConfig(true, "com.tencent.wagameglobal.DemoActivity")
            // 设置悬浮小窗(可以不设置)
            floatingWidgetSetup = createFloatingWidgetSetup()
            // 小游戏关闭后的回调监听(可选)
            miniGameCloseEventListener = object : CloseEventListener {
                override fun onClose(appId: String, timestamp: Long) {
                    Log.i(TAG, "onClose: appId=$appId, timestamp=$timestamp")
                }
            }
            // 登录态失效监听回调
            loginStatusInvalidListener = WxGameLoginStatusInvalidListener()
            // 胶囊显示时机（测试用：设置该值即触发自定义顶部栏）
            val capsuleShowTiming = sp.getInt("capsule_show_timing", -1)
            if (capsuleShowTiming >= 0) {
                // this. refers to the builder property, because the local val of the same name
                // shadows it.
                this.capsuleShowTiming = capsuleShowTiming
                // 配置为自定义顶部栏，供测试
                viewProvider = createCustomTopBarProvider()
            }
        }

        // The listener only logs success and errMsg; a failed init is neither retried nor reported
        // elsewhere.
        MiniGameApi.init(builder, object : InitResultListener {
            override fun onResult(success: Boolean, errMsg: String?) {
                Log.i(TAG, "MiniGameApi init result: success=$success, errMsg=$errMsg")
            }
        })
    }

    // 小游戏底部菜单组件
    private fun createGameActionSheetDelegate(): MiniGameActionSheetDelegate {
        return object : MiniGameActionSheetDelegate {
            /**
             * Returns a single menu item with cmdId 1; that id is what onGameMenuItemClick
             * receives when the item is tapped.
             */
            override fun getGameMenuItems(): List<MiniGameActionSheetDelegate.GameMenuItem> {
                val xItem = listOf(
                    MiniGameActionSheetDelegate.GameMenuItem(
                        1,
                        "宿主自定义菜单示例",
                        "https://cdn-icons-png.flaticon.com/256/4193/4193241.png"
                    ))
                return xItem
            }
            override fun onGameMenuItemClick(cmdId: Int) {
                Log.e("hitest", "onMenuItemClick cmdId: $cmdId")
                // Shows the toast through the companion context set in onCreate, not through an
                // activity.
                Toast.makeText(context, "点击了自定义菜单 cmdID: $cmdId", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 创建自定义顶部栏 ViewProvider（用于测试 CapsuleShowTiming + ViewProvider 组合）
     */
    private fun createCustomTopBarProvider(): MiniGameViewProvider {
        return object : MiniGameViewProvider {
            /**
             * With a null context no top bar is provided. Otherwise appId is taken as a String, or
             * converted with toString, and stays null when the params or key are missing.
             */
            override fun getView(context: android.content.Context?, params: HashMap<String, Any?>?): android.view.View? {
                if (context == null) return null
                val appId = params?.get("appId") as? String ?: params?.get("appId")?.toString()
                val topBar = MiniGameCustomTopBar(context, appId)
                // Width matches the parent and height is a fixed 300 px.
                topBar.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 300
                )
                return topBar
            }
        }
    }
}

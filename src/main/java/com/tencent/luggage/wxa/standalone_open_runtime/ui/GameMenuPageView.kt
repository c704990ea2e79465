/*
 * Game page view that ties a GameLabelController to the page lifecycle and builds the in-game
 * action sheet menu. onRuntimeReady creates the controller and starts loading labels,
 * performPageReady reports PAGE_READY to it, and onDestroy tears it down, so these calls must come
 * in that order. showMenu starts a shortcut session from runtime info, builds the item list and
 * shows a GameActionSheet. Each item's action calls one of the private handlers, most of which
 * return quietly when the runtime or context is absent.
 */
package com.tencent.luggage.wxa.standalone_open_runtime.ui

import android.content.Context
import android.graphics.Bitmap
import com.tencent.luggage.wxa.debug.DebugConfig
import com.tencent.luggage.wxa.gameview.MagicBrushViewHolder
import com.tencent.luggage.wxa.menuinfo.MenuInfo
import com.tencent.luggage.wxa.menureport.MenuActionReporter
import com.tencent.luggage.wxa.perf.PerfReporter
import com.tencent.luggage.wxa.perfstat.PerfKeys
import com.tencent.luggage.wxa.runtime.WxaRuntime
import com.tencent.luggage.shortcut.DesktopShortcutManager
import com.tencent.luggage.wxa.standalone_open_runtime.GamePageView
import com.tencent.luggage.wxa.standalone_open_runtime.RuntimeController
import com.tencent.luggage.wxa.standalone_open_runtime_sdk.R
import com.tencent.luggage.wxa.util.AppContextHolder
import com.tencent.luggage.wxa.util.AppLog
import com.tencent.luggage.wxa.util.Md5Util
import com.tencent.luggage.wxa.util.NetworkUtil
import com.tencent.luggage.wxaapi.internal.WxaApiImpl
import com.tencent.mm.plugin.appbrand.AppBrandRuntime

/**
 * 小游戏页面视图。
 *
 * 管理菜单业务逻辑（刷新、添加到桌面、反馈、调试模式等），
 * 以及游戏标签的加载与显示。
 */
class GameMenuPageView :
    GamePageView(RuntimeController::class.java) {

    private val logTag: String = "WxaGamePageView"
    /**
     * Assigned in onRuntimeReady; reaching performPageReady or onDestroy before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var gameLabel: GameLabelController

    override fun onRuntimeReady(context: Context?, runtime: AppBrandRuntime?) {
        super.onRuntimeReady(context, runtime)
        val appId = runtime?.appId
        val gameLabelContainer = gameLabelContainer

        // A new controller is made for each runtime-ready call, and loading starts here, before
        // the page is ready, so cached labels can already be waiting when PAGE_READY arrives.
        gameLabel = GameLabelController(appId, gameLabelContainer)
        gameLabel.loadLabels(context)
    }

    // ── 菜单显示 ──

    override fun takeScreenshot(): Bitmap? {
        // Returns null if the MagicBrush holder, its view or its snapshot helper is absent.
        val holder = getComponent(MagicBrushViewHolder::class.java) ?: return null
        val view = holder.magicBrushView ?: return null
        val appContext = view.magicBrush?.snapshotHelper
        return appContext?.capture(view.virtualElementId, -1, true)
    }

    override fun showMenu(menuInfoList: List<MenuInfo>, runnable: Runnable?, runnable1: Runnable?) {
        val context = context ?: return

        // Joins version and brand with a space only when both are non-empty; a missing part or any
        // exception gives an empty string.
        val libVersion: String = try {
            val baseLibInfo = runtime?.libVersionInfo
            val version = baseLibInfo?.version.orEmpty()
            val brand = baseLibInfo?.brand.orEmpty()
            if (version.isNotEmpty() && brand.isNotEmpty()) "$version $brand" else ""
        } catch (e: Exception) {
            AppLog.error(logTag, "Failed to get libVersion: ${e.message}")
            ""
        }

        // Runs before the menu is built so the session carries this runtime's ids and libVersion;
        // it is skipped when there is no runtime.
        runtime?.let { runtime ->
            DesktopShortcutManager.initSession(
                runtime.appId,
                runtime.appVersion.toLong(),
                runtime.debugType,
                runtime.initConfig.visitingSessionId.orEmpty(),
                libVersion
            )
        }

        // Fields fall back to empty strings or 0 when the runtime or its init config is null.
        val appInfo = GameActionSheet.AppInfo(
            appId = runtime?.appId.orEmpty(),
            appVersion = runtime?.appVersion ?: 0,
            versionType = runtime?.debugType ?: 0,
            sessionId = runtime?.initConfig?.visitingSessionId.orEmpty(),
            brandName = runtime?.initConfig?.brandName.orEmpty(),
            iconUrl = runtime?.initConfig?.iconUrl.orEmpty(),
        )
        val menuItems = buildMenuItems(context)
        GameActionSheet(context).show(appInfo, menuItems, runnable, runnable1)
    }

    /**
     * 构建菜单列表
     *
     * 包含刷新、反馈等基础菜单项，并合并来自 [DelegateRegistry]
     * 的全局 Delegate 所注册的额外菜单项（宿主自定义入口）。
     *
     * @param context 用于加载字符串资源
     * @return 菜单项列表
     */
    private fun buildMenuItems(context: Context): List<GameActionSheetItem> {
        // Resulting order: refresh, add-to-desktop if shortcuts are enabled, delegate items, debug
        // if debugType is nonzero, then feedback; item cmdId 7 from the second delegate (index 1)
        // becomes 1*1000+1000+7 = 2007.
        val items = ArrayList<GameActionSheetItem>()

        items += GameActionSheetItem(
            cmdId = 1,
            title = context.getString(R.string.wxa_menu_refresh),
            iconId = R.drawable.icons_outlined_refresh,
            key = "refresh",
            action = { reloadPage() }
        )

        if (DesktopShortcutManager.isShortcutEnabled()) {
            items += GameActionSheetItem(
                cmdId = 2,
                title = context.getString(R.string.wxa_menu_add_to_desktop),
                iconId = R.drawable.wxa_menu_add_to_desktop,
                key = "addHomeShortcut",
                action = { addToDesktop() }
            )
        }

        // 每个 Delegate 的菜单项 cmdId 按 (序号 + 1) * 1000 偏移，避免冲突
        DelegateRegistry.getAll().forEachIndexed { index, delegate ->
            delegate.getGameMenuItems()?.forEach { item ->
                items += GameActionSheetItem(
                    cmdId = index * 1000 + 1000 + item.cmdId,
                    title = item.title,
                    iconUrl = item.iconUrl,
                    key = item.title,
                    delegateCmdId = item.cmdId,
                    action = { delegate.onGameMenuItemClick(item.cmdId) }
                )
            }
        }

        // A debugType of 0 hides the debug toggle; any other value shows it, with a title that
        // reflects the current debug state.
        if ((runtime?.debugType ?: 0) != 0) {
            items += GameActionSheetItem(
                cmdId = 5,
                title = context.getString(getDebugMenuStringId2()),
                iconId = R.drawable.wxa_menu_enable_debug,
                key = "debug",
                action = { toggleDebug() }
            )
        }

        items += GameActionSheetItem(
            cmdId = 3,
            title = context.getString(R.string.wxa_menu_feedback),
            iconId = R.drawable.wxa_menu_feedback_icon,
            key = "feedback",
            action = { openFeedback() }
        )

        // The list is rebuilt on every showMenu call, so the debug title and shortcut availability
        // reflect the state at that moment.
        return items
    }

    // ---- 菜单项动作 ----

    private fun reloadPage() {
        if (runtime == null) return
        AppLog.info(logTag, "reload")
        MenuActionReporter.report(this, 40)
        // A perf record for this appId is started and tagged with the current network type before
        // the restart call.
        PerfReporter.start(PerfKeys::class.java, runtime.appId)
        PerfReporter.attachInfo(
            PerfKeys::class.java,
            runtime.appId,
            "Network:${NetworkUtil.getNetTypeString(AppContextHolder.getContext())}"
        )
        (runtime as WxaRuntime).restart(null, "MenuDelegate_Restart")
    }

    private fun addToDesktop() {
        AppLog.info(logTag, "onAddToDesktop")
        val runtime = runtime ?: return
        val ctx = context ?: return
        val runtimeConfig = runtime.initConfig ?: return
        val appId = runtime.appId
        // Falls back to the generic game hint string when the brand name is empty.
        val brandName = runtimeConfig.brandName.ifEmpty {
            ctx.getString(R.string.wxa_brand_hint_game)
        }
        DesktopShortcutManager.createDesktopShortcut(
            ctx,
            appId,
            brandName,
            runtimeConfig.iconUrl,
            runtime.debugType
        )
    }

    private fun openFeedback() {
        AppLog.info(logTag, "feedback")
        val ctx = context ?: return
        runtime ?: return
        try {
            GameWebActivity.start2(
                ctx,
                runtime.appId,
                buildFeedbackToken()
            )
            // Reported only when start2 returns without throwing; a failure is logged and not
            // rethrown.
            MenuActionReporter.report(this, 52)
        } catch (e: Exception) {
            AppLog.error(logTag, "启动反馈页面失败: ${e.message}")
        }
    }

    private fun toggleDebug() {
        val appId = getAppId()
        // Flips the stored flag, then reloads through reloadPage, which restarts the runtime.
        DebugConfig.setDebugEnabled(appId, !DebugConfig.isDebugEnabled(appId))
        reloadPage()
    }

    private fun buildFeedbackToken(): String {
        val uid = WxaApiImpl.Holder.INSTANCE.getCurrent()?.tdiUserId
        // MD5 of appId, user id and a fixed suffix joined together; a null uid is interpolated as
        // the text null.
        return Md5Util.getMD5String("${getAppId()}${uid}minigame10")
    }

    private fun getDebugMenuStringId2(): Int {
        // Gives the disable title while debug is on and the enable title while it is off.
        return if (DebugConfig.isDebugEnabled(getAppId())) R.string.app_brand_disable_debug
        else R.string.app_brand_enable_debug
    }

    // ── 生命周期管理 ──

    /** 页面就绪回调，通知 gameLabel 做就绪状态标记 */
    override fun performPageReady() {
        super.performPageReady()
        AppLog.info(logTag, "performPageReady")
        // Records the page-ready time in the controller and shows the labels at once if data is
        // already loaded.
        gameLabel.onScene(GameLabelScene.PAGE_READY)
    }

    /** 销毁资源 */
    override fun onDestroy() {
        super.onDestroy()
        // Cancels posted label callbacks and blocks any later display.
        gameLabel.destroy()
    }

    private companion object
}

/*
 * Builds and shows a bottom-sheet menu for a game: a header with the app icon and brand name, then
 * one row per GameActionItem. Clicking a row runs the item's callback and sends a click report
 * with the item's list index, while closing without a click sends a close report instead. The
 * header also hides a trigger: five quick icon taps followed by five quick title taps store a
 * debug-menu flag in a multi-process key-value store after two seconds. The tap counters,
 * timestamps and pending Runnable are instance state, cleared each time the sheet's window
 * detaches.
 */
package com.tencent.luggage.wxa.standalone_open_runtime.ui

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.tencent.luggage.wxa.report.ExtraInfoHolder
import com.tencent.luggage.shortcut.DesktopShortcutManager
import com.tencent.luggage.wxa.ri.AppLog
import com.tencent.luggage.wxa.ri.MmkvStore
import com.tencent.luggage.wxa.standalone_open_runtime.report.ShortcutReporter
import com.tencent.luggage.wxa.standalone_open_runtime_sdk.R
import com.tencent.mm.modelappbrand.image.AppBrandSimpleImageLoader
import com.tencent.mm.modelappbrand.image.WxaIconTransformation
import com.tencent.mm.plugin.appbrand.ui.WxaDefaultIcon
import com.tencent.mm.ui.base.MMMenuItem
import com.tencent.mm.ui.widget.dialog.MMBottomSheet
import kotlin.math.roundToInt

class GameActionSheet(private val context: Context) {

    companion object {
        private const val TAG = "GameActionSheet"

        // debug menu
        private const val MENU_STATE_NONE = 0
        /**
         * States only advance NONE, then ICON_TAPPING, then TITLE_TAPPING; any tap that arrives
         * out of order drops back to NONE.
         */
        private const val MENU_STATE_ICON_TAPPING = 1 // icon
        private const val MENU_STATE_TITLE_TAPPING = 2 // title

        /**
         * Largest allowed gap between the fifth icon tap and the first title tap.
         */
        private const val TAP_FIRST_DELAY_MS = 1000L // 1s
        /**
         * Largest allowed gap between consecutive taps within the icon series or within the title
         * series.
         */
        private const val TAP_INTERVAL_MS = 500L // 0.5s
        private const val TAP_THRESHOLD = 5 // 5
        /**
         * Wait between the fifth title tap and enabling the menu; detaching the sheet during this
         * wait cancels it.
         */
        private const val TAP_END_CLICK_DELAY_MS = 2000L // 2s

        /// MMKV keys
        private const val MMKV_ID = "wmpf_game_global_preference"
        private const val MMKV_MODE = 2 // multi-process
        /**
         * The flag is stored as the string "true"; reading any other value, or the "false"
         * default, counts as disabled.
         */
        private const val KEY_ENABLE_ACTION_SHEET_DEBUG_MENU = "enable_action_sheet_debug_menu"

    }

    /**
     * 启动信息数据类
     */
    data class AppInfo(
        val appId: String,
        val appVersion: Int,
        val versionType: Int,
        val sessionId: String?,
        val brandName: String,
        val iconUrl: String
    )

    // debug properties
    private var tapCount = 0
    private var titleTapCount = 0
    private var lastTapTime = 0L
    private var lastTitleTapTime = 0L
    /**
     * Time of the fifth icon tap, against which the first title tap is measured.
     */
    private var iconTapStartTime = 0L
    private var debugState = MENU_STATE_NONE
    /**
     * Delayed activation posted on the main-looper handler, kept so resetDebugState can remove it.
     */
    private var pendingRunnable: Runnable? = null
    private val handler = Handler(Looper.getMainLooper())

    /**
     * 显示游戏 ActionSheet
     * 
     * @param appInfo 启动信息
     * @param items 菜单项列表
     * @param onShow 显示回调
     * @param onDismiss 隐藏回调
     */
    fun show(appInfo: AppInfo, items: List<GameActionItem>, onShow: Runnable?, onDismiss: Runnable?) {
        // create ActionSheet
        val actionSheet = MMBottomSheet(context, false, 3)
        // Rows whose item is an MMMenuItem with a non-empty iconUrl get their icon view made
        // visible and loaded from that URL; other rows are left as they are.
        actionSheet.setOnGetViewListener { view, _, menuItem ->
            if (menuItem != null) {
                // 将MenuItem转换为MMMenuItem类型
                val mmMenuItem = menuItem as? MMMenuItem
                if (mmMenuItem != null) {
                    val iconUrl = mmMenuItem.iconUrl
                    if (!iconUrl.isNullOrEmpty()) {
                        val menuItemIcon = view?.findViewById<ImageView>(com.tencent.luggage.wxa.standalone_open_runtime_sdk.R.id.icon)
                        if (menuItemIcon != null) {
                            menuItemIcon.visibility = View.VISIBLE
                            AppBrandSimpleImageLoader.instance().attach(menuItemIcon, iconUrl, null, null)
                        }
                    }
                }
            }
        }

        // Set by the selection listener and read on detach to choose between a click report and a
        // close report; each show call has its own copy.
        var isMenuItemClicked = false
        // Maps each item id to its index in items, which is reported as the position; if two items
        // share an id, the later index wins.
        val positionMap = mutableMapOf<Int, Int>()

        val headerView = createHeaderView(appInfo)
        // A failed header build returns null, and the sheet is then shown without a title view.
        if (headerView != null) {
            actionSheet.setTitleView(headerView, false)
        }

        actionSheet.setOnCreateMenuListener { menu ->
            for ((title, gameActionItem) in items.withIndex()) {
                AppLog.d(TAG, "添加菜单项: id: ${gameActionItem.id}, title: ${gameActionItem.title}, position: $title")
                // Items with an icon object are added with it directly; the rest are added by
                // iconRes together with the transparent colour resource.
                if (gameActionItem.icon != null) {
                    menu.add(gameActionItem.id, gameActionItem.title, gameActionItem.icon, false)
                } else {
                    menu.add(gameActionItem.id, gameActionItem.title, gameActionItem.iconRes, context.resources.getColor(com.tencent.luggage.wxa.standalone_open_runtime_sdk.R.color.transparent))
                }
                positionMap[gameActionItem.id] = title
            }
        }

        actionSheet.showIconInListStyle(true)

        actionSheet.setOnMenuSelectedListener { menuItem: MenuItem, position: Int ->
            isMenuItemClicked = true
            // The item is looked up by id; if none matches, nothing is run or reported but the
            // sheet still hides, and because the flag is already set, no close report follows
            // either.
            val gameActionItem = items.firstOrNull { it.id == menuItem.itemId }
            if (gameActionItem != null) {
                AppLog.d(TAG, "用户点击菜单项: id: ${gameActionItem.id}, title: ${gameActionItem.title}")
                // Falls back to position 0 if the id was never mapped.
                val itemPosition = positionMap[gameActionItem.id] ?: 0
                reportMenuItemClick(appInfo, gameActionItem, itemPosition)
                gameActionItem.onClick?.invoke()
            }
            actionSheet.tryHide()
        }

        // Show and dismiss are detected from the decor view attaching to and detaching from its
        // window.
        actionSheet.window?.decorView?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                onShow?.run()
                DesktopShortcutManager.reportShortcutEntry(context)
            }

            override fun onViewDetachedFromWindow(v: View) {
                // Resetting here removes any pending two-second activation, so closing the sheet
                // before it fires stops the debug menu from being enabled.
                resetDebugState()
                onDismiss?.run()
                if (!isMenuItemClicked) {
                    reportMenuPopupClose(appInfo)
                }
            }
        })

        actionSheet.hideStatusBar(true)
        actionSheet.hideNavigationFullScreen(true)
        actionSheet.tryShow()
    }

    /**
     * 创建头部视图
     * 
     * @param appInfo 启动信息
     * @return 头部视图
     */
    private fun createHeaderView(appInfo: AppInfo): View? {
        // Any exception while building is logged and turned into null.
        return try {
            val linearLayout = LinearLayout(context)
            linearLayout.orientation = LinearLayout.VERTICAL

            val headerContainer = LinearLayout(context)
            headerContainer.orientation = LinearLayout.HORIZONTAL
            headerContainer.gravity = android.view.Gravity.CENTER_VERTICAL
            // Sizes are given in dp, so for example 12dp at density 2.0 becomes 24px of padding.
            val headerPadding = dpToPx(context, 12)
            headerContainer.setPadding(headerPadding, headerPadding, headerPadding, headerPadding)

            val iconView = ImageView(context)
            val iconSize = dpToPx(context, 40)
            val iconParams = LinearLayout.LayoutParams(iconSize, iconSize)
            iconParams.marginStart = dpToPx(context, 12)
            iconParams.marginEnd = dpToPx(context, 12)
            iconView.layoutParams = iconParams

            // An empty iconUrl falls back to a platform info drawable; otherwise the loader uses
            // the default Wxa icon as placeholder and applies the icon transformation.
            if (appInfo.iconUrl.isNotEmpty()) {
                AppBrandSimpleImageLoader.instance().attach(
                    iconView,
                    appInfo.iconUrl,
                    WxaDefaultIcon.get(),
                    WxaIconTransformation
                )
            } else {
                iconView.setImageResource(android.R.drawable.ic_dialog_info)
            }

            val brandNameView = TextView(context)
            val textParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            brandNameView.layoutParams = textParams
            brandNameView.gravity = android.view.Gravity.CENTER_VERTICAL
            brandNameView.textSize = 15f
            brandNameView.setTypeface(brandNameView.typeface, android.graphics.Typeface.BOLD)
            brandNameView.setTextColor(context.resources.getColor(android.R.color.black))
            brandNameView.setBackgroundColor(context.resources.getColor(android.R.color.transparent))
            brandNameView.isClickable = true
            // An empty brand name shows the localized game hint string instead.
            brandNameView.text = appInfo.brandName.ifEmpty { context.getString(R.string.wxa_brand_hint_game) }

            // Installs the tap listeners on the icon and title unless the debug flag is already
            // stored.
            setupDebugTriggers(iconView, brandNameView)

            headerContainer.addView(iconView)
            headerContainer.addView(brandNameView)

            linearLayout.addView(headerContainer)

            linearLayout
        } catch (e: Exception) {
            AppLog.e(TAG, "创建header视图失败: ${e.message}")
            null
        }
    }

    /**
     * 上报菜单项点击事件
     */
    private fun reportMenuItemClick(appInfo: AppInfo, gameActionItem: GameActionItem, position: Int) {
        // Scene note, library version and orientation are read from shared runtime state at click
        // time rather than from appInfo.
        val reportSceneNote = DesktopShortcutManager.elapsedTime
        val reportLibVersion = DesktopShortcutManager.getLibVersionName()
        val reportOrientation = getOrientationType()
        // A null sessionId is sent as an empty string, and a missing extra-info holder yields
        // null.
        val sessionId = appInfo.sessionId ?: ""
        val extraInfo = ExtraInfoHolder.get()?.value()

        // versionType is sent plus one, so 0 is reported as 1, and appVersion is widened to Long.
        ShortcutReporter.reportMenuItemClick(
            context,
            appInfo.appId,
            appInfo.appVersion.toLong(),
            appInfo.versionType + 1,
            sessionId,
            extraInfo,
            reportLibVersion,
            gameActionItem.reportId,
            gameActionItem.reportName,
            position,
            reportSceneNote,
            reportOrientation
        )
    }

    /**
     * 上报菜单弹窗关闭事件
     */
    private fun reportMenuPopupClose(appInfo: AppInfo) {
        val reportSceneNote = DesktopShortcutManager.elapsedTime
        val reportLibVersion = DesktopShortcutManager.getLibVersionName()
        val reportOrientation = getOrientationType()

        // 获取sessionId
        val sessionId = appInfo.sessionId ?: ""
        // 获取extraInfo
        val extraInfo = ExtraInfoHolder.get()?.value()

        // Carries the same fields as the click report, minus the item's report id, name and
        // position.
        ShortcutReporter.reportMenuPopupClose(
            context,
            appInfo.appId,
            appInfo.appVersion.toLong(),
            appInfo.versionType + 1,
            sessionId,
            extraInfo,
            reportLibVersion,
            reportSceneNote,
            reportOrientation
        )
    }

    /**
     * 获取屏幕方向类型
     * 
     * @return "1"为横屏，"2"为竖屏
     */
    private fun getOrientationType(): String {
        val orientation = context.resources.configuration.orientation
        // Only landscape maps to "1"; portrait, square and undefined orientations all report "2".
        return if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            "1"
        } else {
            "2"
        }
    }

    /**
     * 将dp转换为px
     * 
     * @param context 上下文
     * @param dp dp值
     * @return px值
     */
    private fun dpToPx(context: Context, dp: Int): Int {
        val density = context.resources.displayMetrics.density
        // Rounds to the nearest pixel, so for example 40dp at density 2.75 gives 110px.
        return (dp * density).roundToInt()
    }

    private fun isDebugMenuEnabled(): Boolean {
        val ma = MmkvStore.open(MMKV_ID, MMKV_MODE)
        return ma.getString(KEY_ENABLE_ACTION_SHEET_DEBUG_MENU, "false") == "true"
    }

    private fun enableDebugMenu() {
        val ma = MmkvStore.open(MMKV_ID, MMKV_MODE)
        // Persisted in the multi-process store, so later sheets see the flag and skip installing
        // the tap triggers.
        ma.putString(KEY_ENABLE_ACTION_SHEET_DEBUG_MENU, "true")
    }

    private fun resetDebugState() {
        tapCount = 0
        titleTapCount = 0
        lastTapTime = 0
        lastTitleTapTime = 0
        iconTapStartTime = 0
        debugState = MENU_STATE_NONE
        // Removing the posted activation means a reset after the fifth title tap stops the debug
        // menu from turning on.
        pendingRunnable?.let { handler.removeCallbacks(it) }
        pendingRunnable = null
    }

    // 彩蛋：连续点击图标5次，再连续点击标题5次，2秒后开启调试菜单
    private fun setupDebugTriggers(iconView: ImageView?, brandTextView: TextView?) {
        // With the flag already stored, no tap listeners are installed, so clicks on the header
        // icon and title do nothing.
        if (isDebugMenuEnabled()) {
            AppLog.d(TAG, "debugMenu：调试菜单已开启")
            return
        }

        // Each header build starts from a clean sequence and cancels anything left over from an
        // earlier sheet.
        resetDebugState()

        iconView?.setOnClickListener {
            onIconTapped()
        }

        brandTextView?.setOnClickListener {
            onTitleTapped()
        }
    }

    private fun onIconTapped() {
        val now = System.currentTimeMillis()

        // An icon tap after the icon series has completed restarts the whole sequence, and this
        // tap itself is not counted; this includes taps during the title series or the countdown.
        if (debugState != MENU_STATE_NONE) {
            resetDebugState()
            return
        }

        AppLog.i(TAG, "debugMenu：图标点击")

        // A gap over 500 ms starts a new series with this tap as its first. For example, taps at
        // 0, 300 and 900 ms leave tapCount at 1 after the third.
        if (tapCount > 0 && now - lastTapTime > TAP_INTERVAL_MS) {
            tapCount = 1
            lastTapTime = now
            AppLog.d(TAG, "debugMenu：图标点击间隔超过0.5秒")
            return
        }

        tapCount++
        lastTapTime = now
        AppLog.d(TAG, "debugMenu：图标点击次数：$tapCount")

        // Reaching five only arms the title phase; one more icon tap now resets through the state
        // check above.
        if (tapCount >= TAP_THRESHOLD) {
            debugState = MENU_STATE_ICON_TAPPING
            iconTapStartTime = now
        }
    }

    private fun onTitleTapped() {
        val now = System.currentTimeMillis()

        // A title tap before the icon series completes, or after the title series has finished,
        // resets everything, including a pending activation.
        if (debugState != MENU_STATE_ICON_TAPPING) {
            resetDebugState()
            return
        }

        AppLog.i(TAG, "debugMenu：Title点击")

        // The first title tap must land within 1000 ms of the fifth icon tap, and each later one
        // within 500 ms of the previous title tap, or the sequence resets.
        if (titleTapCount == 0 && now - iconTapStartTime > TAP_FIRST_DELAY_MS) {
            resetDebugState()
            AppLog.d(TAG, "debugMenu：Title点击间隔超过1秒")
            return
        }

        if (titleTapCount > 0 && now - lastTitleTapTime > TAP_INTERVAL_MS) {
            resetDebugState()
            AppLog.d(TAG, "debugMenu：Title点击间隔超过0.5秒")
            return
        }

        titleTapCount++
        lastTitleTapTime = now
        AppLog.d(TAG, "debugMenu：Title点击次数：$titleTapCount")

        // The fifth title tap schedules activation after 2000 ms; another title tap before then
        // fails the state check and cancels it.
        if (titleTapCount >= TAP_THRESHOLD) {
            debugState = MENU_STATE_TITLE_TAPPING
            AppLog.d(TAG, "debugMenu：Title点击完成，等待2秒触发")

            pendingRunnable = Runnable {
                activateDebugMenu()
            }
            pendingRunnable?.let {
                handler.postDelayed(it, TAP_END_CLICK_DELAY_MS)
            }
        }
    }

    private fun activateDebugMenu() {
        AppLog.d(TAG, "彩蛋触发：开启调试模式")
        // Runs on the main looper, so the Toast is shown from the UI thread; the state is reset
        // afterwards so the same instance starts clean.
        enableDebugMenu()

        Toast.makeText(context, "Debug Menu Enabled", Toast.LENGTH_SHORT).show()

        resetDebugState()
    }

}

/*
 * Creates or refreshes a pinned home-screen shortcut that reopens a given mini-app, and sends
 * analytics events for the shortcut menu. initSession stores session values that every report call
 * in this object later reads, so reports sent before it carry the field defaults.
 * createDesktopShortcut checks the OS level and, on some vendors, a vendor permission. It then
 * pins the shortcut with a cached icon scaled to a fixed size, or with a default icon while a
 * background download later replaces it through updateShortcuts. Shortcut building runs on one
 * main-thread coroutine scope, and each outcome is shown as an icon toast or, when the permission
 * is denied, as a dialog that leads to settings.
 */
package com.tencent.luggage.shortcut

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.tencent.luggage.util.NullUtil
import com.tencent.luggage.wxa.runtime.RuntimeInfoProvider
import com.tencent.luggage.wxa.standalone_open_runtime.report.ShortcutReporter
import com.tencent.luggage.wxa.standalone_open_runtime_sdk.R
import com.tencent.luggage.wxa.toast.IconToast
import com.tencent.luggage.wxa.util.TimeUtil
import com.tencent.luggage.wxaapi.ShortcutConfig
import com.tencent.mm.modelappbrand.image.AppBrandSimpleImageLoader
import com.tencent.mm.ui.widget.dialog.MMAlertDialog
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * State is held in one process-wide object, so a second initSession overwrites the previous
 * session for every later report.
 */
object DesktopShortcutManager {

    private const val TAG = "DesktopShortcutManager"
    /**
     * Side length in pixels that every shortcut bitmap is scaled to, whether cached, downloaded or
     * default, so the create and update paths both pass square icons of one size.
     */
    private const val ICON_SIZE = 192
    /**
     * Intent extra keys under which buildLaunchIntent stores the app id and version type for the
     * launched activity.
     */
    private const val KEY_WXA_APP_ID = "wxa_app_id"
    private const val KEY_WXA_VERSION_TYPE = "wxa_version_type"

    /**
     * Session fields are written only by initSession and read only when building report events;
     * the shortcut methods take their own appId and versionType parameters, which shadow these
     * two.
     */
    private var appId: String? = null

    private var launchTime: Long = 0

    private var versionType: Int = 0

    private var sessionId: String = ""

    private var libVersion: String = ""

    /**
     * Set by reportShortcutEntry; while it is still 0, elapsedTime yields 0 instead of a time
     * since the epoch.
     */
    private var startTime: Long = 0

    /**
     * Uses the Main dispatcher, so shortcut building and the toasts raised from its callbacks
     * start on the UI thread; nothing in this object cancels the scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * Time since the last reportShortcutEntry call, in TimeUtil.currentTime units; for example, an
     * entry at 1000 read at 1450 gives 450.
     */
    @JvmStatic
    val elapsedTime: Long
        get() = if (startTime > 0) TimeUtil.currentTime() - startTime else 0

    @JvmStatic
    fun isShortcutEnabled(): Boolean {
        return ShortcutConfig.isEnabled()
    }

    @JvmStatic
    fun getLibVersionName(): String {
        return libVersion
    }

    /**
     * Must run before reportShortcutEntry or createDesktopShortcut for their reports to carry real
     * session values; each call replaces all five fields together.
     */
    @JvmStatic
    fun initSession(
        appId: String,
        launchTime: Long,
        versionType: Int,
        sessionId: String,
        libVersion: String
    ) {
        this.appId = appId
        this.launchTime = launchTime
        this.versionType = versionType
        this.sessionId = sessionId
        this.libVersion = libVersion
    }

    @JvmStatic
    fun reportShortcutEntry(context: Context) {
        // The start time is stamped before the exposure report, so elapsedTime counts from this
        // call.
        startTime = TimeUtil.currentTime()
        // appState is versionType shifted up by one, so a versionType of 0 is reported as 1; a
        // null appId is sent as an empty id.
        ShortcutReporter.reportMenuPopupExpose(
            context = context,
            wxappid = appId ?: "",
            appVersion = launchTime,
            appState = versionType + 1,
            sessionId = sessionId,
            hostAppId = RuntimeInfoProvider.current()?.dynamicVersion(),
            libVersion = libVersion,
            screenStatus = getOrientationType(context)
        )
    }

    // "1" for landscape, "2" otherwise
    private fun getOrientationType(context: Context): String {
        val orientation = context.resources.configuration.orientation
        // Portrait and undefined orientations both fall through to the else branch.
        return if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            "1"
        } else {
            "2"
        }
    }

    /**
     * Returns early with a toast when the system is below O or pinning is unsupported, and shows
     * the permission dialog when the vendor check returns -1. Otherwise creation is launched on
     * scope, so this method returns before the shortcut exists.
     */
    @JvmStatic
    fun createDesktopShortcut(
        context: Context,
        appId: String,
        appName: String,
        iconUrl: String?,
        versionType: Int
    ) {
        Log.i(TAG, "createDesktopShortcut: appId=$appId, appName=$appName, iconUrl=$iconUrl")

        // Pin requests through ShortcutManagerCompat need API 26; older systems only get a
        // not-supported toast.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Log.e(TAG, "Android version below O, shortcut not supported")
            showToast(context, context.getString(R.string.wxa_shortcut_not_supported_system))
            return
        }

        val isSupported: Boolean
        // The vendor check runs before the launcher query, so a denied vendor permission shows the
        // settings dialog instead of the generic not-supported toast.
        if (VendorInfo.needsCompat()) {
            Log.i(TAG, "Checking vendor permission: ${VendorInfo.describe()}")
            val permResult = VendorPermissionChecker.checkPermission(context)
            Log.i(TAG, "Vendor permission result: $permResult")
            // -1: vendor permission denied, 0: granted, anything else falls back to the standard check
            if (permResult == -1) {
                showPermissionDialog(context)
                return
            }
            isSupported = if (permResult != 0) {
                ShortcutManagerCompat.isRequestPinShortcutSupported(context)
            } else {
                true
            }
        } else {
            isSupported = ShortcutManagerCompat.isRequestPinShortcutSupported(context)
        }
        Log.i(TAG, "isRequestPinShortcutSupported: $isSupported")
        if (!isSupported) {
            showToast(context, context.getString(R.string.wxa_shortcut_not_supported))
            return
        }

        // The id joins package name and app id with an underscore, e.g. "pkg" and "app1" give
        // "pkg_app1", so repeated calls for one app id in one host package reuse the same shortcut
        // id.
        val shortcutId = buildShortcutId(context.packageName, appId)
        Log.i(TAG, "Creating/updating shortcut: $shortcutId")

        // Only the image loader's local cache is consulted here; an empty URL or any exception
        // yields null, which sends the flow to the default icon.
        val bitmap: Bitmap? = if (!iconUrl.isNullOrEmpty()) {
            try {
                AppBrandSimpleImageLoader.instance().findCachedLocal(iconUrl)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to check cached icon", e)
                null
            }
        } else null

        // scaleIcon also returns null for a recycled bitmap, so a recycled cache entry is treated
        // like a miss.
        val scaledBitmap = scaleIcon(bitmap, ICON_SIZE)
        if (scaledBitmap != null) {
            Log.i(TAG, "Using cached icon: $iconUrl")
            launchCreateOrUpdateShortcut(context, appId, appName, versionType, scaledBitmap)
        } else {
            Log.i(TAG, "No cached icon, using fallback icon and downloading: $iconUrl")
            // The shortcut is pinned at once with the default icon; a download is started only
            // when a URL exists, so with no URL the default icon stays.
            launchCreateOrUpdateShortcut(context, appId, appName, versionType, createDefaultIcon(context, ICON_SIZE))
            if (!iconUrl.isNullOrEmpty()) {
                downloadAndUpdateIcon(context, appId, appName, versionType, iconUrl)
            }
        }
    }

    private fun buildShortcutId(packageName: String, appId: String): String {
        return "${packageName}_${appId}"
    }

    /**
     * Only a loaded, non-recycled bitmap leads to launchUpdateIcon; a failed load leaves the
     * default icon in place and is only logged.
     */
    private fun downloadAndUpdateIcon(
        context: Context,
        appId: String,
        appName: String,
        versionType: Int,
        iconUrl: String
    ) {
        Log.i(TAG, "downloadAndUpdateIcon: starting download for $iconUrl")
        AppBrandSimpleImageLoader.instance().load(
            object : AppBrandSimpleImageLoader.ImageLoadListener {
                override fun beforeLoadBitmap() {
                    Log.i(TAG, "downloadAndUpdateIcon beforeLoadBitmap: $iconUrl")
                }

                override fun keep(bitmap: Bitmap?) {
                    Log.i(TAG, "downloadAndUpdateIcon onBitmapLoaded: bitmap=$bitmap, url=$iconUrl")
                    val scaledBitmap = scaleIcon(bitmap, ICON_SIZE)
                    if (scaledBitmap != null) {
                        launchUpdateIcon(context, appId, appName, versionType, scaledBitmap)
                    }
                }

                override fun onLoadFailed() {
                    Log.i(TAG, "downloadAndUpdateIcon onLoadFailed: $iconUrl")
                }

                override fun getCacheKey(): String = ""
            },
            iconUrl,
            null
        )
    }

    /**
     * Rebuilds the whole ShortcutInfo with the same id, labels and intent, because updateShortcuts
     * replaces the shortcut's data by id and acts only on shortcuts that already exist with that
     * id. If pinning was refused, the update changes nothing, and its result is only logged, with
     * no toast.
     */
    private fun launchUpdateIcon(
        context: Context,
        appId: String,
        appName: String,
        versionType: Int,
        bitmap: Bitmap
    ) {
        scope.launch {
            val shortcutId = buildShortcutId(context.packageName, appId)
            Log.i(TAG, "updateShortcutIcon: $shortcutId")
            val intent = buildLaunchIntent(context, appId, versionType)
            val shortcutInfo = ShortcutInfoCompat.Builder(context, shortcutId)
                .setShortLabel(appName)
                .setLongLabel(appName)
                .setIcon(IconCompat.createWithBitmap(bitmap))
                .setIntent(intent)
                .build()
            val result = ShortcutManagerCompat.updateShortcuts(context, listOf(shortcutInfo))
            Log.i(TAG, "updateShortcutIcon result: $result")
        }
    }

    /**
     * Hands creation to VendorShortcutHandler and turns its callbacks into toasts: onUpdate(true)
     * shows the updated message, onUpdate(false) and onFailed show the failure message, and
     * onCreate reports success before its toast.
     */
    private fun launchCreateOrUpdateShortcut(
        context: Context,
        appId: String,
        appName: String,
        versionType: Int,
        bitmap: Bitmap
    ) {
        scope.launch {
            val shortcutId = buildShortcutId(context.packageName, appId)
            Log.i(TAG, "createOrUpdateShortcut: $shortcutId, vendor=${VendorInfo.vendorName()}")
            val intent = buildLaunchIntent(context, appId, versionType)

            // Inside onCreate, the session fields are named through this@DesktopShortcutManager
            // because the parameters shadow them, so the success report carries the session's app
            // id even if it differs from the app being pinned; stayTime is always 0 there.
            VendorShortcutHandler.createOrUpdateShortcut(
                context = context,
                shortcutId = shortcutId,
                label = appName,
                intent = intent,
                icon = bitmap,
                onUpdate = { updated ->
                    if (updated) {
                        showToast(context, context.getString(R.string.wxa_shortcut_updated))
                    } else {
                        showToast(context, context.getString(R.string.wxa_shortcut_create_failed))
                    }
                },
                onCreate = { message ->
                    ShortcutReporter.reportSuccessTipExpose(
                        context = context,
                        wxappid = this@DesktopShortcutManager.appId ?: "",
                        appVersion = this@DesktopShortcutManager.launchTime,
                        appState = this@DesktopShortcutManager.versionType + 1,
                        sessionId = this@DesktopShortcutManager.sessionId,
                        hostAppId = RuntimeInfoProvider.current()?.dynamicVersion(),
                        libVersion = this@DesktopShortcutManager.libVersion,
                        screenStatus = getOrientationType(context),
                        stayTime = 0
                    )
                    Log.i(TAG, "Shortcut created: $message")
                    showToast(context, context.getString(R.string.wxa_menu_added_to_desktop))
                },
                onFailed = { errorMsg ->
                    Log.e(TAG, "Shortcut creation failed: $errorMsg")
                    showToast(context, context.getString(R.string.wxa_shortcut_create_failed))
                }
            )
        }
    }

    /**
     * Returns the same bitmap when it is already size by size, otherwise a new filtered copy; for
     * example, a 144x96 icon becomes 192x192, which stretches its aspect ratio.
     */
    private fun scaleIcon(bitmap: Bitmap?, size: Int): Bitmap? {
        if (NullUtil.isNull(bitmap) || bitmap!!.isRecycled) return null
        if (bitmap.width == size && bitmap.height == size) return bitmap
        return Bitmap.createScaledBitmap(bitmap, size, size, true)
    }

    /**
     * Draws the drawable at its intrinsic size, raised to at least 1x1 because drawables without
     * an intrinsic size report -1, then scales the result to size. If anything throws, a
     * solid-colour square of size is returned instead, so this method always yields a bitmap.
     */
    private fun createDefaultIcon(context: Context, size: Int): Bitmap {
        return try {
            val drawable = context.resources.getDrawable(R.drawable.shortcut_default_icon, null)
            val w = drawable.intrinsicWidth.coerceAtLeast(1)
            val h = drawable.intrinsicHeight.coerceAtLeast(1)
            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            Log.i(TAG, "Created default icon bitmap from shortcut_default_icon.png: ${w}x${h}")
            Bitmap.createScaledBitmap(bitmap, size, size, true)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create default icon bitmap", e)
            val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            Canvas(bitmap).drawColor(0xFF888888.toInt())
            Log.i(TAG, "Using fallback icon")
            bitmap
        }
    }

    /**
     * Builds an explicit intent to the class chosen by ShortcutConfig inside the host package.
     * NEW_TASK is needed because the launcher starts it outside any existing task, and CLEAR_TOP
     * brings an existing instance forward by removing the activities above it.
     */
    private fun buildLaunchIntent(context: Context, appId: String, versionType: Int): Intent {
        val targetClassName = ShortcutConfig.getOrDetectTargetClassName(context)
        val intent = Intent()
        intent.setClassName(context.packageName, targetClassName)
        intent.action = Intent.ACTION_VIEW
        intent.putExtra(KEY_WXA_APP_ID, appId)
        intent.putExtra(KEY_WXA_VERSION_TYPE, versionType)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        return intent
    }

    /**
     * Every message uses the same add-to-desktop icon; an exception while showing is logged and
     * swallowed, so a toast failure never aborts the shortcut flow.
     */
    private fun showToast(context: Context, message: String) {
        try {
            val toast = IconToast(context, true)
            toast.setText(message)
            toast.setIcon(ContextCompat.getDrawable(context, R.drawable.wxa_menu_add_to_desktop_white))
            toast.show()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to show toast", e)
        }
    }

    /**
     * enterTime lets each button's report carry how long the dialog stayed open. The positive
     * button asks ShortcutPermissionGuard to open settings and shows a toast when that returns
     * false; the negative button only reports.
     */
    private fun showPermissionDialog(context: Context) {
        try {
            val enterTime = TimeUtil.currentTime()
            val builder = MMAlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.wxa_shortcut_permission_dialog_title))
            builder.setTitleDesc(context.getString(R.string.wxa_shortcut_permission_dialog_message))
            builder.setPositiveBtnText(context.getString(R.string.wxa_shortcut_go_to_settings))
            builder.setPositiveBtnListener { dialog, which ->
                dialog.dismiss()
                val opened = ShortcutPermissionGuard.requestPermission(context)
                ShortcutReporter.reportNoPermissionTipGoSettings(
                    context = context,
                    wxappid = appId ?: "",
                    appVersion = this@DesktopShortcutManager.launchTime,
                    appState = this@DesktopShortcutManager.versionType + 1,
                    sessionId = this@DesktopShortcutManager.sessionId,
                    hostAppId = RuntimeInfoProvider.current()?.dynamicVersion(),
                    libVersion = this@DesktopShortcutManager.libVersion,
                    stayTime = TimeUtil.currentTime() - enterTime
                )
                if (!opened) {
                    showToast(context, context.getString(R.string.wxa_shortcut_settings_open_failed))
                }
            }
            builder.setNegativeBtnText(context.getString(R.string.wxa_shortcut_cancel))
            builder.setNegativeBtnListener { dialog, which ->
                dialog.dismiss()
                ShortcutReporter.reportNoPermissionTipDeny(
                    context = context,
                    wxappid = appId ?: "",
                    appVersion = this@DesktopShortcutManager.launchTime,
                    appState = this@DesktopShortcutManager.versionType + 1,
                    sessionId = this@DesktopShortcutManager.sessionId,
                    hostAppId = RuntimeInfoProvider.current()?.dynamicVersion(),
                    libVersion = this@DesktopShortcutManager.libVersion,
                    stayTime = TimeUtil.currentTime() - enterTime
                )
            }
            builder.setOnDismissListener { dialog -> }
            builder.show()
            // The exposure report is sent only after show() returns without throwing.
            ShortcutReporter.reportNoPermissionTipExpose(
                context = context,
                wxappid = appId ?: "",
                appVersion = launchTime,
                appState = versionType + 1,
                sessionId = sessionId,
                hostAppId = RuntimeInfoProvider.current()?.dynamicVersion(),
                libVersion = libVersion
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to show permission denied dialog", e)
            // If building or showing the dialog throws, settings are requested directly, without
            // the dialog or any report.
            ShortcutPermissionGuard.requestPermission(context)
        }
    }

}

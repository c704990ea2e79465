/*
 * Reports whether the system lets this app create launcher shortcuts, as 0 allowed, -1 disabled, 1
 * default or 2 unknown. checkPermission picks one vendor branch from the lowercased manufacturer
 * string. Each vendor check reads a different source (a static method found by reflection, an
 * AppOps query made by reflection, or a content provider table) and maps the raw value to those
 * codes. Exceptions, null cursors and unmatched values all become 2, so callers always get a code
 * instead of an exception.
 */
package com.tencent.luggage.shortcut

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log

/**
 * Check vendor-specific shortcut/pop-up permission status.
 */
object VendorPermissionChecker {

    private const val TAG = "VendorShortcutPerm"
    /**
     * Read once when the object is first used; each getter below runs its contains test against
     * this cached string on every access.
     */
    private val manufacturer: String = Build.MANUFACTURER.lowercase()

    val isHuawei: Boolean
        get() = manufacturer.contains("huawei") || manufacturer.contains("honor")

    val isXiaomi: Boolean
        get() = manufacturer.contains("xiaomi")

    val isOppo: Boolean
        get() = manufacturer.contains("oppo")

    val isVivo: Boolean
        get() = manufacturer.contains("vivo")

    val isSamsung: Boolean
        get() = manufacturer.contains("samsung")

    val isMeizu: Boolean
        get() = manufacturer.contains("meizu")

    /**
     * Actually check whether shortcut creation is allowed by the system.
     *
     * @return 0 allowed, -1 disabled, 1 default, 2 unknown
     */
    fun checkPermission(context: Context): Int {
        Log.d(TAG, "checkPermission: manufacturer=$manufacturer, api=${Build.VERSION.SDK_INT}")
        // Branches are tested in order and the first match wins, so a manufacturer string
        // containing two vendor names takes the earlier branch. Samsung and Meizu return 0 without
        // any system query.
        return when {
            isHuawei -> checkOnEmui(context)
            isXiaomi -> checkOnMiui(context)
            isOppo -> checkOnOppo(context)
            isVivo -> checkOnVivo(context)
            // Samsung / Meizu: treated as allowed
            isSamsung -> 0
            isMeizu -> 0
            else -> 2
        }
    }

    // ── EMUI (EMotion UI) – Huawei / Honor ──
    private fun checkOnEmui(context: Context): Int {
        Log.d(TAG, "checkOnEMUI")
        if (Build.VERSION.SDK_INT >= 26) return 2 // not checked on API 26+
        return try {
            val clazz = Class.forName("com.huawei.hsm.permission.PermissionManager")
            val m = clazz.getDeclaredMethod("canSendBroadcast", android.content.Context::class.java, android.content.Intent::class.java)
            // The null receiver means canSendBroadcast is called as a static method. The
            // install-shortcut action intent is the broadcast whose permission is being asked
            // about.
            val result = m.invoke(null, context, Intent("com.android.launcher.action.INSTALL_SHORTCUT"))
            // The safe cast turns any non-Boolean result into null, which maps to 2 below.
            val flag = result as? Boolean
            Log.d(TAG, "EMUI canSendBroadcast result = $flag")
            when (flag) {
                true -> 0   // allowed
                false -> -1 // disabled
                null -> 2   // unknown
            }
        } catch (e: Exception) {
            Log.w(TAG, "EMUI permission check failed: ${e.message}")
            2 // check failed → unknown
        }
    }

    // ── MIUI – Xiaomi ──
    private fun checkOnMiui(context: Context): Int {
        Log.d(TAG, "checkOnMIUI")
        return try {
            // A missing AppOpsManager leaves the whole function early with 2.
            val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager ?: return 2
            val packageName = context.packageName
            val uid = context.applicationInfo.uid
            val checkOpMethod = AppOpsManager::class.java.getDeclaredMethod(
                "checkOpNoThrow",
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
            )
            val result = checkOpMethod.invoke(appOpsManager, 10017, uid, packageName)
            // The result is compared as text, so a null result becomes a null code and falls to 2.
            // For example, a result of 5 becomes "5" and maps to 1.
            val code = result?.toString()
            Log.d(TAG, "MIUI checkOpNoThrow result = $code")
            when (code) {
                "0" -> 0   // allowed
                "1" -> -1  // disabled
                "5" -> 1   // default
                else -> 2  // unknown
            }
        } catch (e: Exception) {
            Log.w(TAG, "MIUI permission check failed: ${e.message}")
            2
        }
    }

    // ── ColorOS – OPPO ──
    private fun checkOnOppo(context: Context): Int {
        Log.d(TAG, "checkOnOPPO")
        val cr = context.contentResolver ?: return 2
        // Each row's value column is searched for this app's package name.
        val uri = Uri.parse("content://settings/secure/launcher_shortcut_permission_settings")
        return try {
            val cursor = cr.query(uri, null, null, null, null)
            if (cursor == null) {
                Log.d(TAG, "OPPO cursor is null")
                return 2
            }
            cursor.use { c ->
                val pkg = context.packageName
                while (c.moveToNext()) {
                    val value = c.getString(c.getColumnIndex("value"))
                    Log.d(TAG, "OPPO permission value = $value")
                    if (!value.isNullOrEmpty()) {
                        // The "allowed" pattern is tested before the "disabled" one. For package
                        // "a.b", a value containing "a.b, 1" returns 0 even if the same value also
                        // contains "a.b, 0".
                        if (value.contains("$pkg, 1")) return 0  // allowed
                        if (value.contains("$pkg, 0")) return -1 // disabled
                    }
                }
            }
            // Reached when the table is empty or no row mentions this package.
            2
        } catch (e: Exception) {
            Log.w(TAG, "OPPO permission check failed: ${e.message}")
            2
        }
    }

    // ── vivo ──
    private fun checkOnVivo(context: Context): Int {
        Log.d(TAG, "checkOnVIVO")
        val cr = context.contentResolver ?: return 2
        val uri = Uri.parse("content://com.bbk.launcher2.settings/favorites")
        return try {
            val cursor = cr.query(uri, null, null, null, null)
            if (cursor == null) {
                Log.d(TAG, "VIVO cursor is null")
                return 2
            }
            cursor.use { c ->
                val appName = getLauncherLabel(context)
                while (c.moveToNext()) {
                    // Throws if the column does not exist; the catch below turns that into 2.
                    val title = c.getString(c.getColumnIndexOrThrow("title"))
                    Log.d(TAG, "VIVO title = $title")
                    if (!title.isNullOrEmpty() && title == appName) {
                        val perm = c.getInt(c.getColumnIndexOrThrow("shortcutPermission"))
                        Log.d(TAG, "VIVO permission value = $perm")
                        // Only the first row whose title matches is used, and it decides the
                        // result immediately.
                        return when (perm) {
                            16 -> 0      // allowed
                            1, 17 -> -1  // disabled
                            18 -> 1      // default
                            else -> 2    // unknown
                        }
                    }
                }
            }
            2
        } catch (e: Exception) {
            Log.w(TAG, "VIVO permission check failed: ${e.message}")
            2
        }
    }

    /**
     * Returns this app's label as loaded through PackageManager, or null when the package lookup
     * throws NameNotFoundException.
     */
    private fun getLauncherLabel(context: Context): String? {
        return try {
            val pm = context.packageManager
            val pkg = context.packageName
            val packageInfo = pm.getPackageInfo(pkg, 0)
            val label = packageInfo?.applicationInfo?.loadLabel(pm)?.toString()
            label
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}

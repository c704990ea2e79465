package com.tencent.luggage.shortcut

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log

/**
 * Sends the user to this app's system settings page, where the vendor's shortcut permission is granted.
 */
object ShortcutPermissionGuard {

    private const val TAG = "ShortcutPermissionGuard"

    /**
     * Returns true when the settings screen was started, false when no screen could be opened.
     */
    @JvmStatic
    fun requestPermission(context: Context): Boolean {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to open settings", e)
            false
        }
    }
}

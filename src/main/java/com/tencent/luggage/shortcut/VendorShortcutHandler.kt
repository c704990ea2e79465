package com.tencent.luggage.shortcut

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat

/**
 * Vendor shortcut creation/update handler.
 *
 * Updates an already pinned shortcut with the same id, or requests pinning a new one
 * using [ShortcutManagerCompat].
 */
object VendorShortcutHandler {

    private const val TAG = "VendorShortcutHandler"

    // Callback still waiting for a created broadcast, one per shortcut id.
    private val pendingCallbacks = HashMap<String, ShortcutHelper.ShortcutCallback>()

    private fun forget(id: String, cb: ShortcutHelper.ShortcutCallback) {
        synchronized(pendingCallbacks) { if (pendingCallbacks[id] === cb) pendingCallbacks.remove(id) }
        ShortcutHelper.removeCallback(cb)
    }

    /**
     * Create a new pinned shortcut or update existing one.
     *
     * @param context        application context
     * @param shortcutId     unique shortcut id
     * @param label          short and long display name
     * @param intent         launch intent for the shortcut
     * @param icon           icon bitmap for IconCompat.createWithBitmap
     * @param onUpdate       callback when an existing shortcut is updated (true = success)
     * @param onCreate       callback when the shortcut-created broadcast for this id arrives
     * @param onFailed       callback on failure (reason)
     */
    fun createOrUpdateShortcut(
        context: Context,
        shortcutId: String,
        label: CharSequence,
        intent: Intent,
        icon: Bitmap,
        onUpdate: (Boolean) -> Unit,
        onCreate: (String) -> Unit,
        onFailed: (String) -> Unit,
    ) {
        Log.i(TAG, "createOrUpdateShortcut: id=$shortcutId, label=$label")

        // 1) check if a pinned shortcut with same id already exists
        val existing = ShortcutManagerCompat.getShortcuts(
            context,
            ShortcutManagerCompat.FLAG_MATCH_PINNED,
        ).find { it.id == shortcutId }

        // The same info serves both the update and the pin request, and the one label fills both
        // the short and the long label.
        val newInfo = ShortcutInfoCompat.Builder(context, shortcutId)
            .setShortLabel(label)
            .setLongLabel(label)
            .setIcon(IconCompat.createWithBitmap(icon))
            .setIntent(intent)
            .build()

        // Only pinned shortcuts are matched here. On this path onUpdate receives the result of
        // updateShortcuts, and onCreate and onFailed are never called.
        if (existing != null) {
            // update existing shortcut
            Log.i(TAG, "Updating existing shortcut: $shortcutId")
            val ok = ShortcutManagerCompat.updateShortcuts(context, listOf(newInfo))
            onUpdate(ok)
            return
        }

        // 2) create new shortcut via pin request
        Log.i(TAG, "Creating new shortcut: $shortcutId")
        // The callback reacts only to this id and removes itself on the first match, so later
        // broadcasts for the same id do not call onCreate again.
        val callback = object : ShortcutHelper.ShortcutCallback {
            override fun onShortcutCreated(sid: String, label: String) {
                if (sid == shortcutId) {
                    forget(shortcutId, this)
                    onCreate(sid)
                }
            }
        }
        // The callback is registered before the pin request, so a broadcast that arrives right
        // after the request is not missed.
        synchronized(pendingCallbacks) { pendingCallbacks.put(shortcutId, callback) }
            ?.let { ShortcutHelper.removeCallback(it) }
        ShortcutHelper.addCallback(callback)

        val pendingIntent = ShortcutHelper.buildPendingIntent(context, shortcutId, label.toString())
        val ok = ShortcutManagerCompat.requestPinShortcut(
            context,
            newInfo,
            pendingIntent?.intentSender,
        )
        // A rejected request, or one without a pending intent, unregisters the callback. After an
        // accepted one, onCreate runs only once the broadcast arrives.
        if (ok && pendingIntent == null) {
            forget(shortcutId, callback)
        }
        if (!ok) {
            forget(shortcutId, callback)
            onFailed("Request pin shortcut failed")
        }
    }
}

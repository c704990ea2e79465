package com.tencent.luggage.shortcut

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Global callback hub and BroadcastReceiver for shortcut-created events.
 *
 * Callers register to listen for pin-shortcut results. The receiver is registered as
 * not exported and the broadcast is targeted at this app's package.
 */
object ShortcutHelper {

    /**
     * Receivers match on this exact string, so it must stay the same in the filter and in the
     * broadcast intent.
     */
    private const val TAG = "ShortcutHelper"
    const val ACTION_SHORTCUT_CREATED = "com.tencent.luggage.shortcut.SHORTCUT_CREATED"

    /**
     * Callback invoked when a shortcut is created (pin request accepted).
     */
    fun interface ShortcutCallback {
        fun onShortcutCreated(shortcutId: String, label: String)
    }

    private val callbacks = CopyOnWriteArrayList<ShortcutCallback>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var receiver: BroadcastReceiver? = null

    /**
     * Register a callback to be notified when a shortcut is created.
     * Multiple callbacks can be registered simultaneously.
     */
    fun addCallback(callback: ShortcutCallback) {
        // A callback already in the list is not added a second time.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
            Log.d(TAG, "Callback added, total: ${callbacks.size}")
        }
    }

    /**
     * Remove a previously registered callback.
     */
    fun removeCallback(callback: ShortcutCallback) {
        callbacks.remove(callback)
        Log.d(TAG, "Callback removed, total: ${callbacks.size}")
    }

    /**
     * Notify all registered callbacks on the main thread that a shortcut was created.
     * Called by the BroadcastReceiver when the SHORTCUT_CREATED broadcast arrives.
     */
    fun notifyShortcutCreated(shortcutId: String, label: String) {
        Log.i(TAG, "notifyShortcutCreated: id=$shortcutId, label=$label, callbacks=${callbacks.size}")
        // Callbacks always run on the main thread, whatever thread called this. The copy-on-write
        // list is iterated as a snapshot, so a callback may remove itself during the loop without
        // disturbing it.
        mainHandler.post {
            for (cb in callbacks) {
                // A callback that throws is logged, and the remaining callbacks still run.
                try {
                    cb.onShortcutCreated(shortcutId, label)
                } catch (e: Exception) {
                    Log.e(TAG, "Callback error: ${e.message}", e)
                }
            }
        }
    }

    /**
     * Lazily register the broadcast receiver if not already registered.
     */
    @Synchronized
    fun registerReceiver(context: Context) {
        // Only the first successful registration is kept. A failed attempt leaves receiver null,
        // so the next call tries again.
        if (receiver != null) return

        val rcv = ShortcutReceiver()
        val filter = IntentFilter(ACTION_SHORTCUT_CREATED)
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 the export flag is passed explicitly. NOT_EXPORTED stops other apps
                // from delivering this action to the receiver.
                context.applicationContext.registerReceiver(rcv, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                context.applicationContext.registerReceiver(rcv, filter)
            }
            receiver = rcv
            Log.i(TAG, "BroadcastReceiver registered")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to register receiver", e)
        }
    }

    /**
     * Build a PendingIntent for use in requestPinShortcut.
     * The receiver is registered lazily on first call.
     */
    fun buildPendingIntent(context: Context, shortcutId: String, label: String): PendingIntent? {
        registerReceiver(context)
        val intent = Intent(ACTION_SHORTCUT_CREATED).apply {
            putExtra("shortcut_id", shortcutId)
            putExtra("shortcut_label", label)
            // Setting the package targets the broadcast at this app's own receivers.
            `package` = context.packageName
        }
        // The request code is the id's hash, so each id gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras when the same id is requested again, and
        // FLAG_IMMUTABLE stops the sender from changing them.
        return PendingIntent.getBroadcast(
            context,
            shortcutId.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /**
     * BroadcastReceiver that forwards SHORTCUT_CREATED broadcasts to all
     * registered ShortcutCallback listeners.
     */
    private class ShortcutReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.i(TAG, "onReceive: action=${intent?.action}")
            if (intent?.action != ACTION_SHORTCUT_CREATED) return

            val shortcutId = intent.getStringExtra("shortcut_id")
            // A missing label becomes an empty string, but a missing or empty id drops the event.
            val label = intent.getStringExtra("shortcut_label") ?: ""
            if (!shortcutId.isNullOrEmpty()) {
                notifyShortcutCreated(shortcutId, label)
            }
        }
    }
}

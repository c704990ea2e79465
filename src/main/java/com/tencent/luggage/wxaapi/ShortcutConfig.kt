/*
 * Persists the desktop-shortcut settings under two keys in an MmkvStore named "ShortcutConfig",
 * and works out the host launch activity when none is stored. A null targetClassName is written as
 * an empty string and read back as null. getOrDetectTargetClassName writes what it detects into
 * the same key, so later get() calls return it.
 */
package com.tencent.luggage.wxaapi

import android.content.Context
import android.content.Intent
import android.util.Log
import com.tencent.luggage.wxa.ri.MmkvStore
import kotlin.jvm.JvmStatic

/**
 * MMKVStore简单包装，用于其他业务侧进行读写操作。
 */
object ShortcutConfig {
    
    private const val TAG = "ShortcutConfig"
    private const val KEY_ENABLED = "shortcut_enabled"
    private const val KEY_TARGET_CLASS_NAME = "shortcut_target_class_name"

    /**
     * This default applies only when the key was never written, and it differs from the data class
     * default of true.
     */
    private const val DEFAULT_ENABLED = false

    /**
     * The store is opened on first access, not when the object loads.
     */
    private val mmkv: MmkvStore by lazy { MmkvStore.of("ShortcutConfig", 2) }

    @JvmStatic
    fun get(): ShortcutConfigData {
        val enabled = mmkv.getBoolean(KEY_ENABLED, DEFAULT_ENABLED)
        val targetClassName = mmkv.getString(KEY_TARGET_CLASS_NAME, null).let { if (it.isNullOrEmpty()) null else it }
        return ShortcutConfigData(
            enabled = enabled,
            targetClassName = targetClassName
        )
    }

    @JvmStatic
    fun set(config: ShortcutConfigData) {
        Log.i(TAG, "set: $config")
        mmkv.putBoolean(KEY_ENABLED, config.enabled)
        mmkv.putString(KEY_TARGET_CLASS_NAME, config.targetClassName ?: "")
        // One commit after both puts persists them together.
        mmkv.commit()
    }

    @JvmStatic
    fun isEnabled(): Boolean {
        return mmkv.getBoolean(KEY_ENABLED, DEFAULT_ENABLED)
    }

    @JvmStatic
    fun getOrDetectTargetClassName(context: Context): String {
        val cached = mmkv.getString(KEY_TARGET_CLASS_NAME, null).let { if (it.isNullOrEmpty()) null else it }
        if (cached != null) return cached

        // 自动识别：通过 PackageManager 获取启动 Activity 的类名
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // If there is no launch intent component, the code resolves a MAIN/LAUNCHER activity in
        // this package. If neither is found it stores "", which reads back as null, so detection
        // runs again on the next call.
        val target = launchIntent?.component?.className ?: run {
            // fallback: 查找 MAIN + LAUNCHER 的 Activity
            val intent = android.content.Intent(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
                `package` = context.packageName
            }
            val resolveInfo = intent.resolveActivity(context.packageManager)
            if (resolveInfo != null) {
                intent.component = resolveInfo
            }
            intent.component?.className ?: ""
        }

        mmkv.putString(KEY_TARGET_CLASS_NAME, target)
        mmkv.commit()
        return target
    }
}

package com.tencent.luggage.wxaapi

/**
 * 桌面快捷方式相关的 Intent extra key 常量。
 */
object ShortcutConstants {
    /**
     * Intent extra keys; writers and readers of shortcut intents must use the same strings.
     */
    const val EXTRA_WXA_APP_ID = "wxa_app_id"
    const val EXTRA_WXA_VERSION_TYPE = "wxa_version_type"
}

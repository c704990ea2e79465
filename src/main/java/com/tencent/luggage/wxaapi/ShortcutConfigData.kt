package com.tencent.luggage.wxaapi

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 小程序桌面快捷方式配置
 *
 * @param enabled 是否启用桌面快捷方式
 * @param targetClassName 宿主目标 Activity 的类名，例如 "com.example.app.MainActivity"
 *                        设置为 null 时，SDK 会使用 getLaunchIntentForPackage 自动识别
 */
@Parcelize
data class ShortcutConfigData(
    val enabled: Boolean = true,
    val targetClassName: String? = null
) : Parcelable

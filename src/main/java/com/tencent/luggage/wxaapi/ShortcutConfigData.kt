/*
 * Holds the shortcut settings as a Parcelable value, so they can be put into Intents or Bundles.
 * writeToParcel and CREATOR must read and write the fields in the same order: enabled first, then
 * targetClassName.
 */
package com.tencent.luggage.wxaapi

import android.os.Parcel
import android.os.Parcelable

/**
 * 小程序桌面快捷方式配置
 *
 * @param enabled 是否启用桌面快捷方式
 * @param targetClassName 宿主目标 Activity 的类名，例如 "com.example.app.MainActivity"
 *                        设置为 null 时，SDK 会使用 getLaunchIntentForPackage 自动识别
 */
data class ShortcutConfigData(
    val enabled: Boolean = true,
    val targetClassName: String? = null
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The boolean is written as 1 or 0, and on read any non-zero int counts as true.
        dest.writeInt(if (enabled) 1 else 0)
        // writeString and readString carry null through, so an unset class name stays null after
        // the round trip.
        dest.writeString(targetClassName)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ShortcutConfigData> {
        override fun createFromParcel(source: Parcel): ShortcutConfigData =
            ShortcutConfigData(source.readInt() != 0, source.readString())

        override fun newArray(size: Int): Array<ShortcutConfigData?> = arrayOfNulls(size)
    }
}

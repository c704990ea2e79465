/*
 * Reports two version strings: a fixed SDK version and the host app's version name, read through
 * PackageManager using the Application from WxaExtendBaseContxt.
 */
package com.tencent.wagameglobal.util

import android.app.Application
import android.content.pm.PackageManager
import android.util.Log

import com.tencent.wxa.extendbase.WxaExtendBaseContxt

/** 版本工具：SDK 版本固定为 2.0.2，宿主版本通过 PackageManager 读取。 */
object VersionUtil {
    private const val TAG = "VersionUtil"

    /** 返回固定的小游戏 SDK 版本号。 */
    fun getSdkVersionName(): String = "2.0.2"

    /**
     * 获取当前宿主应用版本名称。
     * @return 宿主版本名称，失败时返回 null。
     */
    fun getHostVersionName(): String? {
        return try {
            val app: Application = WxaExtendBaseContxt.getApplication()
            // Flag 0 asks for no extra package data; only versionName is read, and it can itself
            // be null.
            app.packageManager.getPackageInfo(app.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "getHostVersionName failed. error: $e")
            null
        }
    }
}

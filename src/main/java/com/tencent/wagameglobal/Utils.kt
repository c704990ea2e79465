/*
 * Holds the application context given to init and lazily caches the app's version code and name
 * from PackageManager. init must run before getContext or either version getter, which otherwise
 * throw IllegalStateException.
 */
package com.tencent.wagameglobal

import android.content.Context
import android.content.pm.PackageManager

object Utils {
    @JvmStatic
    private var appContext: Context? = null

    @JvmStatic
    fun init(context: Context) {
        // Stores the application context, so an Activity passed in is not retained.
        appContext = context.applicationContext
    }

    @JvmStatic
    fun getContext(): Context = appContext ?: throw IllegalStateException(
        "Utils not initialized. Please call Utils.init() in Application.onCreate()")

    @JvmStatic
    private var versionInt : Int = -1

    @JvmStatic
    private var versionName : String = ""

    @JvmStatic
    fun getAppVersionInt(): Int {
        if (versionInt != -1) {
            return versionInt
        }
        val info = try {
            getContext().packageManager.getPackageInfo( getContext().packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        // A failed lookup caches 0, which differs from the -1 sentinel, so the lookup is not
        // retried.
        versionInt = info?.versionCode ?: 0
        return versionInt
    }

    @JvmStatic
    fun getAppVersionName(): String {
        if (versionName.isNotEmpty()) {
            return versionName
        }
        val info = try {
            getContext().packageManager.getPackageInfo(getContext().packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        versionName = info?.versionName ?: "unknown"
        return versionName
    }
}

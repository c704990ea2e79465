package com.tencent.wagameglobal

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import com.tencent.wagameglobal.bridge.ContextProvider

/**
 * Device facts sent with every CGI request as X-WXGAME-* headers.
 */
object ConstantDeviceInfo {
    val OS_VERSION: String = Build.VERSION.RELEASE ?: ""

    val OS_TYPE: String = "android"

    /**
     * Empty when the context is not set yet or the system has no id.
     */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getAndroidId(): String {
        if (!ContextProvider.isInitialized()) return ""
        return Settings.Secure.getString(ContextProvider.getContext().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }
}

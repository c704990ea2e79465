/*
 * Turns the current network type into a report string, using the app context when no context is
 * passed.
 */
package com.tencent.luggage.wxa.standalone_open_runtime.report

import android.content.Context
import com.tencent.luggage.wxa.util.AppContextHolder
import com.tencent.mm.plugin.appbrand.jsapi.system.NetworkUtil
import com.tencent.mm.plugin.appbrand.jsapi.system.NetworkUtil.NetworkType
import kotlin.jvm.JvmStatic

object NetworkTypeHelper {
    @JvmStatic
    fun getNetworkType2(context: Context?): String {
        val type = NetworkUtil.getNetworkType(context ?: AppContextHolder.getAppContext())
        return when (type) {
            // None is reported as "offline"; every other type reports its own typeName.
            NetworkType.None -> "offline"
            else -> type.typeName
        }
    }
}

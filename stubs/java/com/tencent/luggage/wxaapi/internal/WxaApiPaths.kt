// Stand-in for the game runtime SDK's file locations (com.tencent.luggage.wxaapi.internal.WxaApiPaths).
package com.tencent.luggage.wxaapi.internal

import com.tencent.luggage.wxa.util.AppContextHolder
import java.io.File

object WxaApiPaths {
    /** filesDir/wxa_standin/xlog */
    @JvmStatic
    val xlogDir: String
        get() = File(AppContextHolder.getContext().filesDir, "wxa_standin/xlog").absolutePath
}

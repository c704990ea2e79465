/*
 * Debug-only operations: download a common library by URL and MD5, switch the version type or
 * environment, and open a debug activity.
 */
package com.tencent.wagameglobal.bridge.contracts

import android.app.Activity
import com.tencent.minigame.wrapper.extendcommon.MiniGameVersionType

interface IMiniGameBridgeDebugApi {
    fun downloadWxaCommLib(url: String, md5: String)
    fun switchMiniGameVersionType(versionType: MiniGameVersionType)
    fun startWxaDebugActivity(activity: Activity)
    fun switchMiniGameEnv(isTestEnv: Boolean)
}

/*
 * Contract for opening the game list, taking an auth-code callback and an optional (Boolean,
 * String?) result listener.
 */
package com.tencent.wagameglobal.bridge.contracts

import android.app.Activity
import com.tencent.minigame.wrapper.extendcommon.GetAuthCodeCallback

interface IGameListBridge {
    fun openGameList(activity: Activity, getAuthCode: GetAuthCodeCallback, listener: ((Boolean, String?) -> Unit)? = null)
}

package com.tencent.wagameglobal.bridge.contracts

import android.app.Activity

/**
 * The current activity may be null when none is in front.
 */
interface IAppBridge {
    fun getCurActivity(): Activity?
}

package com.tencent.wagameglobal.bridge.contracts

import android.app.Activity

/**
 * The activity type is non-null, so implementers must always have a current activity to return.
 */
interface IAppBridge {
    val curActivity: Activity
}

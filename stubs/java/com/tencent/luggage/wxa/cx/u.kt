// Stand-in for the game runtime SDK's launch logger (obfuscated name com.tencent.luggage.wxa.cx.u; imported as LaunchLogger).
package com.tencent.luggage.wxa.cx

import com.tencent.luggage.wxa.util.AppLog

object u {
    fun a(appId: String?, msg: String) {
        AppLog.i("Luggage.LaunchLogger", "appId:$appId $msg")
    }
}

/*
 * Implements the app bridge by returning whatever activity WxGameApplication reports as current,
 * which may be null.
 */
package com.tencent.wagameglobal.app.bridge

import android.app.Activity
import com.tencent.wagameglobal.WxGameApplication
import com.tencent.wagameglobal.bridge.contracts.IAppBridge

class SourceAppBridge : IAppBridge {
    override fun getCurActivity(): Activity? =
        WxGameApplication.getCurActivity()
}

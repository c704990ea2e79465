/*
 * Shows the WeChat-not-installed error dialog; the object's init registers TransferApiReport once,
 * on first use of the object.
 */
package com.tencent.luggage.wxa.standalone_open_runtime.ui

import android.content.Context
import com.tencent.luggage.wxa.fm.OpenSdkErrorDialog
import com.tencent.luggage.wxa.standalone_open_runtime.report.TransferApiReport
import com.tencent.luggage.wxa.standalone_open_runtime_sdk.R

object WechatNotInstalledHint {

    init {
        TransferApiReport.register()
    }

    /** 微信未安装提示 */
    fun showWechatNotInstalled(wxaAppID: String, context: Context?, api: String, args: () -> String) {
        OpenSdkErrorDialog.showErrorById(null, R.string.error_wechat_not_installed)
    }

}

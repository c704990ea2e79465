// Stand-in for the game runtime SDK's callback interfaces (com.tencent.luggage.wxaapi).
package com.tencent.luggage.wxaapi

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup

fun interface InitCallback {
    fun onInitResult(success: Boolean, errMsg: String?)
}

fun interface WxaLoginStatusInvalidListener {
    fun onLoginStatusInvalid(reason: Int)
}

fun interface WxaNativeCrashListener {
    fun onNativeCrash(crashes: List<WxaNativeCrashInfo>)
}

fun interface PreloadWxaProcessEnvResultListener {
    fun onResult(result: PreloadWxaProcessEnvResult)
}

fun interface PreDownloadBaseInfoResultListener {
    fun onResult(result: PreDownloadBaseInfoResultCode)
}

fun interface PreDownloadCodeResultListener {
    fun onResult(result: PreDownloadCodeResultCode)
}

fun interface TdiAuthCheckStateListener {
    fun onStateChecked(state: TdiAuthState, errMsg: String?)
}

fun interface TdiAuthListener {
    fun onAuthFinish(errCode: TdiAuthErrCode, errMsg: String?)
}

fun interface UploadLogResultListener {
    fun onResult(resultCode: UploadLogResultCode)
}

fun interface FloatingWidgetPanelOpenedListener {
    fun onPanelOpened(panelContainer: ViewGroup)
}

fun interface FloatingWidgetEventListener {
    fun onGameWillResume()
}

interface LaunchWxaAppResultListener {
    fun onLaunchResult(wxaAppID: String?, versionType: Int, timestamp: Long, result: LaunchWxaAppResult)
}

interface LaunchWxaAppResultListenerWithErrMsg : LaunchWxaAppResultListener {
    fun onLaunchResultWithErrMsg(
        wxaAppID: String?, versionType: Int, timestamp: Long, result: LaunchWxaAppResult, errMsg: String?
    )
}

interface WxaAppCloseEventListener {
    fun onWxaAppClose(timestamp: Long, appId: String)
}

/** Views the host gives the game page; the stand-in's page shows getView's view at its top. */
interface ViewProvider {
    fun getView(context: Context, data: HashMap<String, Any?>): View?
}

class FloatingWidgetConfig(
    val enabled: Boolean,
    val icon: Drawable?,
    val panelOpenedListener: FloatingWidgetPanelOpenedListener?
)

/** Menu items the host adds to a game's action sheet; the game page lists getGameMenuItems() and reports clicks. */
interface WxaGameActionSheetDelegate {
    fun getGameMenuItems(): List<GameMenuItem>?

    fun onGameMenuItemClick(cmdId: Int)

    class GameMenuItem {
        var cmdId: Int = 0
        var title: String = ""
        var iconUrl: String = ""
    }
}

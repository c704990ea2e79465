/*
 * Gives the SDK one debug menu entry, shown only when MiniGameApi enables the debug menu. Clicking
 * that entry opens the debug activity.
 */
package com.tencent.wagameglobal

import com.tencent.luggage.wxaapi.WxaGameActionSheetDelegate
import com.tencent.wxa.extendbase.WxaExtendBaseContxt

internal class SdkActionSheetDelegate : WxaGameActionSheetDelegate {
    override fun getGameMenuItems(): List<WxaGameActionSheetDelegate.GameMenuItem>? {
        if (!MiniGameApi.beEnableDebugMenu()) {
            return null
        }
        val openDebugActivity = WxaGameActionSheetDelegate.GameMenuItem()
        // This id must match the check in onGameMenuItemClick.
        openDebugActivity.cmdId = 1
        openDebugActivity.title = "[Debug] Open Debug Activity"
        // The icon is empty, the same value the adapter uses for a missing icon.
        openDebugActivity.iconUrl = ""
        return listOf(openDebugActivity)
    }

    override fun onGameMenuItemClick(cmdId: Int) {
        // Any id other than 1 is ignored.
        if (cmdId == 1) {
            WxaExtendBaseContxt.miniGameSdkInternalApi.startWxaDebugActivityInternal()
        }
    }
}

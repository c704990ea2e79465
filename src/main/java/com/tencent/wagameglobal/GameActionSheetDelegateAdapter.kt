/*
 * Adapts a wrapper MiniGameActionSheetDelegate to the SDK's game menu delegate. Wrapper items are
 * copied into SDK GameMenuItem objects, and clicks are forwarded by command id.
 */
package com.tencent.wagameglobal

import com.tencent.luggage.wxaapi.WxaGameActionSheetDelegate
import com.tencent.minigame.wrapper.extendcommon.MiniGameActionSheetDelegate

internal class GameActionSheetDelegateAdapter(
    private val delegate: MiniGameActionSheetDelegate
) : WxaGameActionSheetDelegate {
    override fun getGameMenuItems(): List<WxaGameActionSheetDelegate.GameMenuItem>? {
        // A new SDK item is built for each wrapper item, in the same order. An empty wrapper list
        // yields an empty list here, not null.
        return delegate.getGameMenuItems().map {
            val menuItem = WxaGameActionSheetDelegate.GameMenuItem()
            menuItem.cmdId = it.cmdId
            menuItem.title = it.title
            // A null icon URL becomes an empty string.
            menuItem.iconUrl = it.iconUrl ?: ""
            menuItem
        }
    }
    override fun onGameMenuItemClick(cmdId: Int) {
        delegate.onGameMenuItemClick(cmdId)
    }
}

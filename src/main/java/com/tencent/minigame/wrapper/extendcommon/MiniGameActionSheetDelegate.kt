package com.tencent.minigame.wrapper.extendcommon

/**
 * Lets the host add game menu items. A click reports only the item's cmdId, so each cmdId should
 * be unique.
 */
interface MiniGameActionSheetDelegate {
    /**
     * 宿主自定义添加的小游戏菜单项被点击时回调
     * @param cmdId Int 菜单项 ID
     */
    fun onGameMenuItemClick(cmdId: Int)
    /**
     * 宿主自定义的小游戏菜单项列表。
     * @return List<GameMenuItem> 自定义添加的选项列表
     */
    fun getGameMenuItems(): List<GameMenuItem>

    /**
     * 小游戏菜单的自定义菜单项对象
     * @property cmdId Int 每个选项唯一对应的 ID，用来区分哪个选项被点击了
     * @property title String 选项的标题
     * @property iconUrl String? 选项的图标 URL
     */
    data class GameMenuItem(
        var cmdId: Int = 0,
        var title: String = "",
        var iconUrl: String? = ""
    )
}

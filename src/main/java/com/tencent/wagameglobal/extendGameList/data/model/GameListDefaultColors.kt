/*
 * Supplies the hex color strings that GameListUIConfig uses as its default styles, so a style left
 * unset falls back to these.
 */
package com.tencent.wagameglobal.extendGameList.data.model

/**
 * GameList 默认颜色配置
 * 集中管理所有默认颜色常量
 */
object GameListDefaultColors {
    // 背景颜色
    const val TITLE_BG = "#653188"
    const val PLAY_BUTTON_BG = "#FFFFFF"
    const val RECENT_CARD_BG = "#F5F0FA"
    const val GAME_CARD_BG = "#FFFFFF"
    const val TAG_BG = "#EB008B"
    
    // 文字颜色
    const val BANNER_TITLE_TEXT = "#FFFFFF"
    /**
     * If read as #AARRGGBB, the CC alpha byte is 204 of 255, or 0.8, applied over white.
     */
    const val BANNER_DESCRIPTION_TEXT = "#CCFFFFFF"  // 80% 不透明度
    const val SECTION_TITLE_TEXT = "#67308B"
    const val SECTION_ICON_TINT = "#67308B"
    const val RECENT_CARD_TEXT = "#67308B"
    const val PLAY_BUTTON_TEXT = "#67308B"
    const val GAME_CARD_TEXT = "#67308B"
}

package com.tencent.wagameglobal.extendGameList.data.model

/**
 * UI配置模型
 * 如果未配置，使用 GameListDefaultColors 中的默认值
 */
data class GameListUIConfig(
    val title: UiStyleItem = UiStyleItem(
        bgColor = GameListDefaultColors.TITLE_BG
    ),
    val playButton: UiStyleItem = UiStyleItem(
        bgColor = GameListDefaultColors.PLAY_BUTTON_BG,
        textColor = GameListDefaultColors.PLAY_BUTTON_TEXT
    ),
    val bannerTitle: UiStyleItem = UiStyleItem(
        bgColor = GameListDefaultColors.BANNER_TITLE_TEXT
    ),
    val bannerText: UiStyleItem = UiStyleItem(
        bgColor = GameListDefaultColors.BANNER_DESCRIPTION_TEXT
    ),
    val recentSection: UiStyleItem = UiStyleItem(
        bgColor = GameListDefaultColors.SECTION_TITLE_TEXT
    ),
    val gamesSection: UiStyleItem = UiStyleItem(
        bgColor = GameListDefaultColors.SECTION_TITLE_TEXT
    ),
    val recentCard: UiStyleItem = UiStyleItem(
        bgColor = GameListDefaultColors.RECENT_CARD_BG,
        textColor = GameListDefaultColors.RECENT_CARD_TEXT
    ),
    val gameCard: UiStyleItem = UiStyleItem(
        bgColor = GameListDefaultColors.GAME_CARD_BG,
        textColor = GameListDefaultColors.GAME_CARD_TEXT
    ),
    val tag: UiStyleItem = UiStyleItem(
        bgColor = GameListDefaultColors.TAG_BG
    )
)

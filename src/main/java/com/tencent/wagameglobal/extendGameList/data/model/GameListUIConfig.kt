package com.tencent.wagameglobal.extendGameList.data.model

/**
 * UI配置模型
 * 如果未配置，使用 GameListDefaultColors 中的默认值
 */
data class GameListUIConfig(
    val title: UiStyleItem = UiStyleItem(
        color = GameListDefaultColors.TITLE_BG
    ),
    val playButton: UiStyleItem = UiStyleItem(
        color = GameListDefaultColors.PLAY_BUTTON_BG,
        fontColor = GameListDefaultColors.PLAY_BUTTON_TEXT
    ),
    val bannerTitle: UiStyleItem = UiStyleItem(
        color = GameListDefaultColors.BANNER_TITLE_TEXT
    ),
    val bannerText: UiStyleItem = UiStyleItem(
        color = GameListDefaultColors.BANNER_DESCRIPTION_TEXT
    ),
    val recentSection: UiStyleItem = UiStyleItem(
        color = GameListDefaultColors.SECTION_TITLE_TEXT
    ),
    val gamesSection: UiStyleItem = UiStyleItem(
        color = GameListDefaultColors.SECTION_TITLE_TEXT
    ),
    val recentCard: UiStyleItem = UiStyleItem(
        color = GameListDefaultColors.RECENT_CARD_BG,
        fontColor = GameListDefaultColors.RECENT_CARD_TEXT
    ),
    val gameCard: UiStyleItem = UiStyleItem(
        color = GameListDefaultColors.GAME_CARD_BG,
        fontColor = GameListDefaultColors.GAME_CARD_TEXT
    ),
    val tag: UiStyleItem = UiStyleItem(
        color = GameListDefaultColors.TAG_BG
    )
)

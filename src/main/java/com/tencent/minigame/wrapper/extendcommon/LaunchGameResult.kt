package com.tencent.minigame.wrapper.extendcommon

/**
 * 调起微信小游戏的结果
 * @property gameAppId String 游戏 appId
 * @property code Int 启动结果错误码，见 [MiniGameErrorCode]
 * @property msg String? 错误信息
 */
data class LaunchGameResult(
    val gameAppId: String,
    val code: Int,
    val msg: String?
)

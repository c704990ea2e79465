/*
 * Immutable profile of a mini game, including its category pairs.
 */
package com.tencent.minigame.wrapper.extendcommon

data class MiniGameProfileModel(
    val appId: String,
    val nickname: String,
    val headImgUrl: String,
    val categories: List<Pair<String, String>>
)

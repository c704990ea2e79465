/*
 * Describes one game by id, name, icon, cover, optional description and optional tag.
 */
package com.tencent.wagameglobal.extendGameList.data.model

data class GameItem(
    val appId: String,
    val name: String,
    val iconUrl: String,
    val coverUrl: String,
    val description: String?,
    val tag: GameTag? = null
)

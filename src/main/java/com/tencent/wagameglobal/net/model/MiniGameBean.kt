package com.tencent.wagameglobal.net.model

/**
 * One mini game of a list: built from a getwxaglist entry (appid, appname, icon_url) or from a
 * fixed table, and shown by GameListAdapter.
 */
data class MiniGameBean(
    val appId: String?,
    val appName: String?,
    val iconUrl: String?
)

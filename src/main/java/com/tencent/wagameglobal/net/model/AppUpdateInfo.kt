package com.tencent.wagameglobal.net.model

/**
 * The data of a checkupdate answer: whether a newer build exists, where to fetch it, its version
 * code and name, and whether it must be installed before the app can be used.
 */
data class AppUpdateInfo(
    val needUpdate: Boolean,
    val url: String,
    val version: Int,
    val forceUpdate: Boolean,
    val versionStr: String
)

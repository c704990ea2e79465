/*
 * Holds one launch entry: an app ID, its version type and last launch time.
 */
package com.tencent.wagameglobal.bridge

data class WxaAppLaunchRecord(
    val appId: String,
    val versionType: Int,
    val lastLaunchTime: Long
)

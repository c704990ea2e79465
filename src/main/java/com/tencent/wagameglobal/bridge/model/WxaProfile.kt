/*
 * Immutable value holding an app id, a nickname and a head image URL.
 */
package com.tencent.wagameglobal.bridge.model

data class WxaProfile(
    val appId: String,
    val nickname: String,
    val headImgUrl: String
)

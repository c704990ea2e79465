package com.tencent.minigame.wrapper.extendcommon

/**
 * SDK 需要登录时向宿主索取授权码，宿主通过 callback 返回 auth_code（空字符串表示获取失败）
 */
interface GetAuthCodeCallback {
    fun execute(callback: (String) -> Unit)
}

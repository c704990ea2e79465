/*
 * Keeps a single auth-code callback slot. register replaces any previous callback, and
 * invokeAuthResult takes and clears it atomically, so each registration receives at most one code
 * and codes arriving with nothing registered are dropped.
 */
package com.tencent.wagameglobal

import java.util.concurrent.atomic.AtomicReference

/**
 * 全局静态authResult回调持有者
 * 作用：注册授权回调后，通过static方法接收回传的授权码并通知业务层。
 */
object WxAuthCallbackHolder {
    private val authResultRef = AtomicReference<((String) -> Unit)?>(null)

    /**
     * 注册回调（回调仅会被触发一次）
     */
    fun register(callback: (String) -> Unit) {
        authResultRef.set(callback)
    }

    /**
     * 释放回调
     */
    fun unregister() {
        authResultRef.set(null)
    }

    /**
     * 静态方法：取出并清除已注册的回调后将授权码传给它
     * @param authCode 授权码
     */
    @JvmStatic
    fun invokeAuthResult(authCode: String) {
        val consume = authResultRef.getAndSet(null)
        consume?.invoke(authCode)
    }
}

package com.tencent.wxa.extendad

/**
 * 广告初始化状态
 */
enum class AdInitStatus {
    /**
     * IDLE moves to INITIALIZING, then to SUCCESS or FAILED. FAILED can return to INITIALIZING,
     * while nothing leaves SUCCESS.
     */
    IDLE,           // 未初始化
    INITIALIZING,   // 正在初始化
    SUCCESS,        // 初始化成功
    FAILED          // 初始化失败
}

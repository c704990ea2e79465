package com.tencent.minigame.wrapper.extendcommon

/**
 * 游戏 Native Crash 结构
 * @property stack String // 崩溃堆栈
 * @property timestamp Long // 时间戳
 * @property time String // 时间
 * @property processName String // 进程名
 * @property pid Int // 进程 id
 * @property threadName String // 线程名
 * @property threadId Long // 线程 id
 * @property signal Int // 崩溃信号
 * @property sdkVersion String // SDK 版本号
 * @property rev String // rev
 */
data class MiniGameNativeCrashInfo(
    val stack: String,
    val timestamp: Long,
    val time: String,
    val processName: String,
    val pid: Int,
    val threadName: String,
    val threadId: Long,
    val signal: Int,
    val sdkVersion: String,
    val rev: String
)

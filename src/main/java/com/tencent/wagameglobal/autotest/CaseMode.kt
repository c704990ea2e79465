package com.tencent.wagameglobal.autotest

/**
 * 用例运行模式：AUTO 自动，MANUAL 手动。
 */
enum class CaseMode { AUTO, MANUAL }

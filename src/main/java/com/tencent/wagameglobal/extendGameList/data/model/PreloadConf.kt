package com.tencent.wagameglobal.extendGameList.data.model

// ─── 预下载 / 预加载配置 ───────────────────────────────────────────────────────

data class PreloadConf(
    val enable: Boolean = false,
    val preloadAttrList: List<String> = emptyList(),
    val predownloadCodeList: List<String> = emptyList(),
    val preloadGameEnv: Boolean = false,
    val checkIntervalSec: Int = 0
)

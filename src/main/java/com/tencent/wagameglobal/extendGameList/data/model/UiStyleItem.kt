package com.tencent.wagameglobal.extendGameList.data.model

// ─── UI 配置 ──────────────────────────────────────────────────────────────────

data class UiStyleItem(
    val text: String = "",
    val color: String = "",
    val fontColor: String = ""
)

package com.tencent.luggage.wxa.standalone_open_runtime.ui

import android.graphics.drawable.Drawable

/**
 * One row of [GameActionSheet]: a drawable icon when given, else the resource icon. reportId and reportName are
 * the menu object and object id sent with the item's click report.
 */
open class GameActionItem(
    val id: Int,
    val title: String,
    val icon: Drawable? = null,
    val iconRes: Int = 0,
    val onClick: (() -> Unit)? = null,
    val reportId: String = "",
    val reportName: Int = id,
)

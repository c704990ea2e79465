package com.tencent.luggage.wxa.standalone_open_runtime.ui

/**
 * A menu item built by [GameMenuPageView]. key is reported as the menu object and delegateCmdId (the delegate's own
 * id, else cmdId) as the object id.
 */
class GameActionSheetItem(
    val cmdId: Int,
    title: String,
    val iconId: Int = 0,
    val iconUrl: String? = null,
    val key: String,
    val delegateCmdId: Int = cmdId,
    val action: () -> Unit,
) : GameActionItem(
    id = cmdId,
    title = title,
    iconRes = iconId,
    onClick = action,
    reportId = key,
    reportName = delegateCmdId,
)

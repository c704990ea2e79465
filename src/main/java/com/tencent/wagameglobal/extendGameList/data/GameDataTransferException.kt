/*
 * Carries the failed action and host error text, and the message combines both.
 */
package com.tencent.wagameglobal.extendGameList.data

class GameDataTransferException(
    val action: String,
    val msg: String
) : Exception("[$action] transfer failed: $msg")

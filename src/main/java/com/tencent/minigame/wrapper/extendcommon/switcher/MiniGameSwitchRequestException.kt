/*
 * An exception for a failed switch request, with an optional HTTP code and response body.
 */
package com.tencent.minigame.wrapper.extendcommon.switcher

class MiniGameSwitchRequestException(
    message: String,
    val httpCode: Int? = null,
    val responseBody: String? = null,
    cause: Throwable? = null
) : Exception(message, cause)

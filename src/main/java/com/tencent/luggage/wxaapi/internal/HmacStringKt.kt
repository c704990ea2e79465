/*
 * Extension that passes the receiver to HMacKey.hmacInternal and returns its result unchanged.
 */
package com.tencent.luggage.wxaapi.internal

internal fun String.hmacString(): String {
    return HMacKey.hmacInternal(this)
}

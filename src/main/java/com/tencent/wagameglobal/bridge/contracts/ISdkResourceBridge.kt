/*
 * Maps a resource name to an Android resource id for the SDK's language strings.
 */
package com.tencent.wagameglobal.bridge.contracts

interface ISdkResourceBridge {
    fun getSdkLanguageResourceId(resName: String): Int
}

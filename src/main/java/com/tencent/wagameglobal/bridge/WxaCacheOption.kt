package com.tencent.wagameglobal.bridge

/**
 * Options for clearing Wxa caches.
 */
sealed class WxaCacheOption {
    /**
     * Clear public cache shared by apps.
     */
    object ClearAppPublicCache : WxaCacheOption()

    /**
     * Clear temporary files for a specific app.
     * @param appId The app ID.
     */
    data class ClearAppTempFile(val appId: String) : WxaCacheOption()

    /**
     * Clear app packages for a specific app.
     * @param appId The app ID.
     * @param versionType The version type of the app package.
     */
    data class ClearAppPkg(val appId: String, val versionType: Int) : WxaCacheOption()
}

package com.tencent.wagameglobal.bridge

/**
 * Callback for offline data extraction result.
 */
interface WxaOfflineDataExtractCallback {
    /**
     * Called when offline data extraction succeeds.
     * @param newVersion The new offline data version.
     */
    fun onSuccess(newVersion: Int)

    /**
     * Called when no offline data to extract.
     */
    fun onNoDataFound()

    /**
     * Called when extraction fails.
     * @param error Error description.
     */
    fun onFailure(error: String)

    /**
     * Called when no update is needed (version is same).
     * @param currentVersion Current offline data version.
     */
    fun onNoUpdateNeeded(currentVersion: Int)
}

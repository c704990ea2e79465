/*
 * Each preload stage has its own success callback, and each one does nothing by default.
 */
package com.tencent.minigame.wrapper.extendcommon

/**
 * 预加载各阶段结果回调，按需覆写
 */
abstract class PreloadListener {
    open fun onPreloadProcessEnvResult(success: Boolean) {}

    open fun onPreDownloadBaseInfoResult(success: Boolean) {}

    open fun onPreDownloadCodeResult(success: Boolean) {}
}

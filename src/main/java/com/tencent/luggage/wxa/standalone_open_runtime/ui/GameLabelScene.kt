package com.tencent.luggage.wxa.standalone_open_runtime.ui

/**
 * 游戏标签显示场景枚举
 *
 * 用于 [GameLabelController.onScene] 区分触发来源，
 * 内部可根据不同场景分别处理标签显示逻辑。
 */
enum class GameLabelScene {
    /**
     * 页面就绪时机（[GameMenuPageView.performPageReady] 调用）。
     * 若已有数据，此场景会立即触发显示。
     */
    PAGE_READY,

    /**
     * 网络请求回调（[GameLabelController.fetchGameLabels] 成功回调后调用）。
     * 若页面尚未就绪，会被忽略。
     */
    NETWORK_CALLBACK,
}

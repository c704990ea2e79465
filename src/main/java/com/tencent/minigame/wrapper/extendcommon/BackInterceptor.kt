package com.tencent.minigame.wrapper.extendcommon

/**
 * 小游戏返回按键拦截器
 */
interface BackInterceptor {
    /**
     * 小游戏退出前回调
     * @return true 表示宿主已处理，小游戏保持打开；false 时小游戏关闭
     */
    fun onBackPressed(appId: String): Boolean
}

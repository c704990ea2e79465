package com.tencent.minigame.wrapper.extendcommon

import android.app.Activity

/**
 * 调试服务对外暴露的 API。
 */
interface IMiniGameDebugApi {
    /**
     * 切换小游戏的启动版本类型。
     * @param versionType MiniGameVersionType 小游戏版本类型
     */
    fun switchMiniGameVersionType(versionType: MiniGameVersionType)

    /**
     * 下载微信公共库
     * @param url 公共库下载链接
     * @param md5 公共库 MD5
     */
    fun downloadWxaCommLib(url: String, md5: String)

    /**
     * 启动小游戏调试页面。
     */
    fun startWxaDebugActivity(activity: Activity)

    /**
     * 切换小游戏启动环境。
     * @param isTestEnv 是否使用测试环境
     */
    fun switchMiniGameEnv(isTestEnv: Boolean)
}

package com.tencent.minigame.wrapper.extendcommon

import android.app.Application

/**
 * Required host settings go through the constructor, and the rest are mutable properties with
 * defaults. Listeners, delegates and providers default to null, meaning none is supplied.
 * dfmPreDownloadConfig starts as a default DfmPreDownloadConfig and is never null. isHostTestEnv
 * and useMiniGameTestEnv are separate flags for host and mini game.
 */
class MiniGameBuilder(
    /**
     * 宿主的 application 对象
     */
    val application: Application,
    /**
     * 宿主应用的 App ID
     */
    val hostAppId: String,
    /**
     * iLink AppId
     */
    val iLinkAppId: String,
    /**
     * iLink Scene
     */
    val iLinkScene: Int,
    /**
     * 广告业务 id
     */
    val adAppId: String
) {
    /**
     * 广告业务的 appKey，默认值为 null。
     */
    var adAppKey: String? = null

    /**
     * 当前宿主是否为 release 包，默认值为 true。
     */
    var isHostReleasePkg: Boolean = true

    /**
     * 当前宿主是否为测试环境，默认值为 false。
     */
    var isHostTestEnv: Boolean = false

    /**
     * 小游戏是否使用测试环境，默认值为 false。
     */
    var useMiniGameTestEnv: Boolean = false

    /**
     * 最大进程数，默认值为 2
     */
    var maxProcessNum: Int = 2

    /**
     * 小游戏胶囊按钮展示时机，默认值为 -1
     */
    var capsuleShowTiming: Int = -1

    /**
     * 广告渠道，默认为 AUTO。
     */
    var adChannel: AdChannelType = AdChannelType.AUTO

    /**
     * 游戏 Native Crash 回调接口
     */
    var nativeCrashListener: NativeCrashListener? = null

    /**
     * 浮窗的配置
     */
    var floatingWidgetSetup: FloatingWidgetSetup? = null

    /**
     * 登录态失效回调接口
     */
    var loginStatusInvalidListener: LoginStatusInvalidListener? = null

    /**
     * 快捷方式配置
     */
    var shortcutConfig: ShortcutConfig? = null

    /**
     * 游戏菜单代理，宿主可以插入自定义的菜单选项，并在点击后收到回调。
     */
    var gameActionSheetDelegate: MiniGameActionSheetDelegate? = null

    /**
     * 视图提供者
     */
    var viewProvider: MiniGameViewProvider? = null

    /**
     * DFM 预下载配置
     */
    var dfmPreDownloadConfig: DfmPreDownloadConfig = DfmPreDownloadConfig()

    /**
     * 小游戏返回按键拦截器
     */
    var miniGameBackInterceptor: BackInterceptor? = null

    /**
     * 小游戏关闭事件监听器
     */
    var miniGameCloseEventListener: CloseEventListener? = null
}

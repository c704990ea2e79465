package com.tencent.wagameglobal

import android.app.Activity
import android.util.Log
import com.tencent.luggage.wxaapi.WxaApi
import com.tencent.minigame.wrapper.extendcommon.IMiniGameDebugApi
import com.tencent.minigame.wrapper.extendcommon.MiniGameBuilder
import com.tencent.minigame.wrapper.extendcommon.MiniGameVersionType

/**
 * 小游戏调试API实现
 *
 * 提供小游戏的调试功能控制，包括：
 * - 环境切换（测试环境/正式环境）
 * - 版本类型切换
 * - 调试Activity启动
 * - 通信库下载
 *
 * @param getApi 获取WxaApi实例的函数
 * @param getBuilder 获取MiniGameBuilder实例的函数
 */
class MiniGameDebugApi(
    private val getApi: () -> WxaApi?,
    private val getBuilder: () -> MiniGameBuilder?
) : IMiniGameDebugApi {

    companion object {
        private const val TAG = "MiniGameDebugApi"
        /**
         * Applied only while the test environment is on.
         */
        private const val DEBUG_IP_ADDRESS = "203.0.113.10"
    }

    /** 启动小游戏时的版本类型 */
    private var miniGameVersionType: MiniGameVersionType = MiniGameVersionType.RELEASE

    /**
     * 切换小游戏环境
     *
     * @param isTestEnv 是否进入测试环境
     */
    override fun switchMiniGameEnv(isTestEnv: Boolean) {
        // With no api, nothing changes, not even the builder flag, so the requested environment is
        // dropped.
        val api = getApi() ?: return
        val builder = getBuilder()
        if (builder != null) {
            builder.useMiniGameTestEnv = isTestEnv
        }
        // 重新配置调试API以应用环境变更
        configureDebugApi(api)
    }

    /**
     * 切换小游戏版本类型
     *
     * @param versionType 小游戏版本类型
     */
    override fun switchMiniGameVersionType(versionType: MiniGameVersionType) {
        // Only stored and logged here; callers read it back through getMiniGameVersionType.
        miniGameVersionType = versionType
        Log.i(TAG, "switchMiniGameVersionType: $versionType")
    }

    /**
     * 开启小游戏调试Activity
     * @param activity 当前Activity
     */
    override fun startWxaDebugActivity(activity: Activity) {
        // Does nothing when no api is available.
        val api = getApi() ?: return
        api.debugApi.startWxaDebugActivity(activity)
    }

    /**
     * 下载小游戏通信库
     * @param url 文件的下载链接
     * @param md5 文件的 MD5 校验码
     */
    override fun downloadWxaCommLib(url: String, md5: String) {
        val api = getApi() ?: return
        api.debugApi.downloadWxaCommLib(url, md5)
        Log.i(TAG, "downloadWxaCommLib: url=$url, md5=$md5")
    }

    /**
     * 获取当前版本类型
     *
     * @return 当前版本类型
     */
    fun getMiniGameVersionType(): MiniGameVersionType {
        return miniGameVersionType
    }

    /**
     * 获取小游戏 Core（运行时 SDK）版本号，SDK 未就绪时为空
     */
    fun getClientVersion(): String {
        return getApi()?.getSDKVersion() ?: ""
    }

    /**
     * 配置 WxaApi 调试设置
     *
     * @param api WxaApi 实例
     */
    fun configureDebugApi(api: WxaApi) {
        // 每次从 Builder 读取当前的 useMiniGameTestEnv
        val useTestEnv = getBuilder()?.useMiniGameTestEnv ?: false
        val debugApi = api.debugApi
        debugApi.apply {
            // isDebugIP must be set first because the next line reads it back; with no builder,
            // both fall back to off.
            isDebugIP = useTestEnv
            debugIP = if (isDebugIP) DEBUG_IP_ADDRESS else ""
        }
        Log.i(TAG, "debugApi config: isDebugIP=${debugApi.isDebugIP}, debugIP=${debugApi.debugIP}")
    }
}

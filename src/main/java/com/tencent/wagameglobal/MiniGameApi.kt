/*
 * Exposes one process-wide entry point that wraps a single WxaApi instance, so a host app can
 * initialize the SDK and then preload, launch, log into and manage mini games. init stores the
 * builder and skips processes that are neither the main process nor a mini-game container process.
 * Otherwise it creates the SDK instance, registers host listeners chosen per process, and starts
 * the SDK's asynchronous init. That init callback sets the InitTaskQueue state and flushes the
 * preload and checkAndLogin tasks queued in the meantime. Most other methods go through getApi,
 * which yields the instance only after a successful init, so before then they return early, return
 * empty values or report failure codes. launchGame chains the global switch check, a throttle, an
 * optional loading page, checkAndLogin and the actual launch, and remembers the last two launched
 * games so the loading page can be skipped for them.
 */
package com.tencent.wagameglobal

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.tencent.luggage.wxaapi.CapsuleShowTiming
import com.tencent.luggage.wxaapi.ClearWxaCacheOption
import com.tencent.luggage.wxaapi.FloatingWidgetConfig
import com.tencent.luggage.wxaapi.FloatingWidgetPanelOpenedListener
import com.tencent.luggage.wxaapi.PreDownloadBaseInfoResultCode
import com.tencent.luggage.wxaapi.PreDownloadCodeResultCode
import com.tencent.luggage.wxaapi.PreloadWxaProcessEnvResult
import com.tencent.luggage.wxaapi.ShortcutConfigData
import com.tencent.luggage.wxaapi.TdiAuthErrCode
import com.tencent.luggage.wxaapi.TdiAuthState
import com.tencent.luggage.wxaapi.WxaApi
import com.tencent.luggage.wxaapi.WxaAppCacheSizeListener
import com.tencent.luggage.wxaapi.WxaGameActionSheetDelegate
import com.tencent.luggage.wxaapi.WxaNativeCrashInfo
import com.tencent.luggage.wxaapi.WxaOfflineApi
import com.tencent.luggage.wxaapi.WxaProfileModel
import com.tencent.minigame.wrapper.extendcommon.CheckAndLoginListener
import com.tencent.minigame.wrapper.extendcommon.ClearMiniGameCacheType
import com.tencent.minigame.wrapper.extendcommon.GetAuthCodeCallback
import com.tencent.minigame.wrapper.extendcommon.IMiniGameApiInterface
import com.tencent.minigame.wrapper.extendcommon.IMiniGameDebugApi
import com.tencent.minigame.wrapper.extendcommon.InitResultListener
import com.tencent.minigame.wrapper.extendcommon.LaunchGameListener
import com.tencent.minigame.wrapper.extendcommon.LaunchGameResult
import com.tencent.minigame.wrapper.extendcommon.MiniGameBuilder
import com.tencent.minigame.wrapper.extendcommon.MiniGameLaunchRecord
import com.tencent.minigame.wrapper.extendcommon.MiniGameNativeCrashInfo
import com.tencent.minigame.wrapper.extendcommon.MiniGameOfflineDataCallback
import com.tencent.minigame.wrapper.extendcommon.MiniGameProfileModel
import com.tencent.minigame.wrapper.extendcommon.MiniGameVersionType
import com.tencent.minigame.wrapper.extendcommon.PreloadListener
import com.tencent.minigame.wrapper.extendcommon.report.ReportConfig
import com.tencent.minigame.wrapper.extendcommon.switcher.MiniGameSwitchEnv
import com.tencent.minigame.wrapper.extendcommon.switcher.MiniGameSwitchKey
import com.tencent.minigame.wrapper.extendcommon.switcher.MiniGameSwitchManager
import com.tencent.minigame.wrapper.extendcommon.switcher.MiniGameSwitchResult
import com.tencent.wagameglobal.util.VersionUtil
import com.tencent.wxa.extendbase.MainHandler
import com.tencent.wxa.extendbase.storage.IMiniGameMMKVHandler
import com.tencent.wxa.extendbase.utils.ProcessUtil

import java.lang.reflect.Method
import java.util.EnumSet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import kotlin.collections.ArrayDeque

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONObject

/**
 * 微信小游戏全球版 SDK 对外接口类。
 *
 * 提供微信小游戏的初始化、启动、登录、预下载等核心能力，
 * 封装 [com.tencent.luggage.wxaapi.WxaApi] SDK，提供简洁的单例接口。
 *
 * 内部维护单例 [WxaApi] 实例，并通过 [InitTaskQueue] 管理异步初始化流程。
 * 在 [init] 完成前调用的 [preload]、[checkAndLogin] 会被入队，初始化完成后执行。
 */
object MiniGameApi : IMiniGameApiInterface {
    /**
     * MMKV instance id that beEnableDebugMenu opens to read the debug-menu flag.
     */
    private const val MMKV_ID_GLOBAL_PREFERENCE = "wmpf_game_global_preference"
    /**
     * Key read from that MMKV instance; only the exact string value "true" turns the debug menu
     * item on.
     */
    private const val ENABLE_ACTION_SHEET_DEBUG_MENU = "enable_action_sheet_debug_menu"
    /**
     * Minimum gap in milliseconds between two launchGame calls that are allowed through; calls
     * arriving sooner are answered with -203.
     */
    private const val LAUNCH_THROTTLE_MS = 500L
    private const val CMDID_SHOW_MINIGAME_DEBUG = 1
    private const val TAG = "MiniGameApi"
    private const val WXA_MINI_GAME_APP_TYPE = 2
    private const val AUTH_FAILED_ERROR_CODE = -1001

    /**
     * Built while the object is first initialized, before any init call; it is handed a getApi
     * reference and a lambda rather than values, so it always sees the current SDK state and
     * builder.
     */
    private val miniGameDebugApi: MiniGameDebugApi = createDebugApi()
    /**
     * Same instance as miniGameDebugApi, exposed only through the interface type that getDebugApi
     * returns.
     */
    private val debugApi: IMiniGameDebugApi = miniGameDebugApi

    // 最近已启动过的游戏，最多缓存两个。用于判断该小游戏的启动 Loading 页是否需要展示。
    private val recentlyLaunchedAppIds = ArrayDeque<String>(2)

    // 记录 init 时传入的 MiniGameBuilder
    private var builder: MiniGameBuilder? = null

    @Volatile
    private var isLaunching: Boolean = false

    // 最近一次 launchGame 的时间戳（毫秒），用于防抖
    @Volatile
    private var lastLaunchTimeMs: Long = 0

    // Launch Loading 页的关闭逻辑，展示 Loading 页启动小游戏时赋值
    internal var dismissLoadingPageFunction: (() -> Unit)? = null

    // WxaApi 初始化状态与待执行任务的管理器
    private val initTaskQueue = InitTaskQueue<WxaApi>(TAG)

    // SDK 单例
    private var wxaApi: WxaApi? = null

    // 串行化 checkAndLogin 流程
    private val checkAndLoginMutex = Mutex()

    /**
     * 创建调试接口实例，按需读取 [WxaApi] 与 [MiniGameBuilder]。
     */
    private fun createDebugApi(): MiniGameDebugApi {
        // The builder lambda is read on each use, so it returns null until init has stored a
        // builder and the latest builder afterwards.
        return MiniGameDebugApi(this::getApi) { builder }
    }

    /**
     * True for the process named exactly like the package, or for any process ProcessUtil treats
     * as a mini-game container; e.g. with package "com.example.app", process "com.example.app"
     * passes, and a null process name (turned into "" by init) only passes if ProcessUtil accepts
     * it.
     */
    private fun shouldInitInProcess(packageName: String, processName: String): Boolean =
        processName == packageName || ProcessUtil.isWxaContainerProcess(processName)

    /**
     * 获取 SDK 实例。初始化失败或未完成时返回 null。
     *
     * @return 有效的 [WxaApi] 实例，或 null
     */
    internal fun getApi(): WxaApi? {
        // wxaApi is assigned before the SDK's init finishes, but this check hides it until the
        // state is INITIALIZED, so callers during INITIALIZING or after INIT_FAILED get null.
        if (initTaskQueue.initState != InitTaskQueue.InitState.INITIALIZED) {
            Log.e(TAG, "SDK not initialized or init failed. Cannot get WxaApi instance")
            return null
        }
        return wxaApi
    }

    /**
     * 提交业务任务，状态由 [InitTaskQueue] 统一管理。
     */
    private fun executeOrEnqueue(taskName: String, task: (api: WxaApi?) -> Unit) {
        // Passes the wxaApi field as it is at call time; it is null before init has created the
        // instance.
        initTaskQueue.executeOrEnqueue(taskName, wxaApi, task)
    }

    /**
     * Keeps a two-entry most-recently-launched list: with [A, B], launching A gives [B, A];
     * launching C then drops the head B and gives [A, C]; launchGame skips the loading page for
     * any id still in the list.
     */
    internal fun recordLaunchSuccess(appId: String) {
        if (recentlyLaunchedAppIds.contains(appId)) {
            // 让该游戏成为最晚使用的，也就是移到队尾
            recentlyLaunchedAppIds.remove(appId)
        } else if (recentlyLaunchedAppIds.size >= 2) {
            // 如果队列已满，移除最早使用的，也就是队首
            recentlyLaunchedAppIds.removeFirst()
        }
        // Reached in every case, so the id always ends up at the tail as the newest entry, with no
        // duplicates.
        recentlyLaunchedAppIds.addLast(appId)
    }

    /**
     * Turns a launch outcome into one loading-report event; only success chooses between the
     * success and failure actions, and the other values are passed through unchanged.
     */
    internal fun reportLaunchResult(
        success: Boolean,
        errorCode: Int = 0,
        costTimeMs: Long = 0,
        showLoading: Boolean,
        errorMsg: String? = null
    ) {
        val action = if (success) {
            MinigameLaunchLoadingReport.Action.LAUNCH_SUCCESS
        } else {
            MinigameLaunchLoadingReport.Action.LAUNCH_FAIL
        }
        MinigameLaunchLoadingReport(action, costTimeMs, errorCode, showLoading, errorMsg).report()
    }

    /**
     * Always the same instance, created when the object is first used, so it is available even
     * before init.
     */
    override fun getDebugApi(): IMiniGameDebugApi = debugApi

    /**
     * 初始化微信小游戏全球版 SDK。
     *
     * 通过 [MiniGameBuilder] 设置微信小游戏全球版 SDK 的配置信息，如宿主 AppId、宿主发布类型、最大启动进程数。
     *
     * 支持在 App 多进程中调用本方法，会根据当前进程名判断是否需要在当前进程初始化
     *
     * @param builder SDK 构建参数，包含宿主 AppId、宿主发布类型、最大启动进程数
     * @param listener 初始化完成后的回调，通知初始化结果
     */
    override fun init(builder: MiniGameBuilder, listener: InitResultListener?) {
        // Stored before the process check, so the builder is kept even in processes where init is
        // skipped.
        this.builder = builder
        val app = builder.application
        // A process name that cannot be read becomes "", which fails the main-process comparison
        // below.
        val currentProcessName = ProcessUtil.safeGetProcessName(app) ?: ""
        Log.d(TAG, "init: processName=$currentProcessName sdktype:wagame")

        // 小游戏 SDK 仅在主进程和小游戏进程初始化
        if (!shouldInitInProcess(app.packageName, currentProcessName)) {
            Log.w(TAG, "init skipped for process: $currentProcessName")
            // Skipping is reported as success, so hosts can call init from every process without
            // treating secondary processes as failures.
            listener?.onResult(true, "Not main process or minigame process, skip init.")
            return
        }

        // 初始化埋点上报
        ReportConfig.init(app = app, hostAppId = builder.hostAppId)

        // 初始化全局开关
        MiniGameSwitchManager.init(
            MiniGameSwitchEnv(
                application = app,
                hostAppId = builder.hostAppId,
                isRelease = builder.isHostReleasePkg,
                sdkVersionProvider = { wxaApi?.sdkVersion ?: "" },
                extendSdkVersionProvider = { "2.0.2" }
            )
        )

        // 标记初始化中
        initTaskQueue.initState = InitTaskQueue.InitState.INITIALIZING

        // 创建 SDK 实例
        val application = builder.application.applicationContext
        // The instance is created and configured here, while the SDK's own init only starts at
        // api.init further down.
        val api = WxaApiCreator.create(application, builder.hostAppId)
        // Set before init completes, so wxaApi-based calls such as dismissFloatingWidget and
        // getMiniGameCoreVersion already reach the instance, while getApi still returns null.
        wxaApi = api

        // 设置最大启动进程数
        if (builder.maxProcessNum != 2) {
            // Only a value other than 2 is pushed to the SDK; a builder value of exactly 2 leaves
            // the SDK untouched.
            api.setWxaProcessMaxCount(builder.maxProcessNum)
        }

        // All of these registrations run before api.init; each register helper checks the process
        // and builder fields itself and returns without registering when they do not apply.
        miniGameDebugApi.configureDebugApi(api)
        registerBackInterceptorIfNeeded(api, currentProcessName, builder)
        registerCloseEventListenerIfNeeded(api, builder)
        registerLoginStatusInvalidListener(api, currentProcessName, builder)
        registerNativeCrashListenerIfNeeded(api, currentProcessName, builder)
        registerViewProviderIfNeeded(api, currentProcessName, builder)
        registerFloatingWidgetIfNeeded(api, builder)
        MiniGameSdkWrapper.init(
            builder.application, api, builder.adAppId, builder.adAppKey, builder.adChannel
        )

        // The callback order matters: the state is set first because getApi, used for the flush,
        // checks it; on failure getApi returns null and every queued task receives null and
        // reports its own failure.
        api.init { isSucc, errMsg ->
            // 标记初始化完成
            initTaskQueue.initState =
                if (isSucc) InitTaskQueue.InitState.INITIALIZED else InitTaskQueue.InitState.INIT_FAILED
            Log.i(TAG, "init result. success=$isSucc, errMsg=$errMsg")

            // 执行初始化期间积攒下来的所有后续业务任务
            initTaskQueue.flushPendingTasks(getApi())

            // The host hears the result only after the queued tasks have been handed the API.
            listener?.onResult(isSucc, errMsg)
            if (isSucc) {
                // The host and SDK menu delegates and the shortcut config are added only after a
                // successful init, and the two menu helpers also require a container process.
                registerGameActionSheetDelegateIfNeeded(currentProcessName, builder)
                registerSDKActionSheetMenu(api, currentProcessName, builder)
                builder.shortcutConfig?.let {
                    api.setShortcutConfig(
                        ShortcutConfigData(
                            enabled = it.enabled,
                            targetClassName = it.targetClassName
                        )
                    )
                }
            }

            // Runs whether init succeeded or failed, so the global switch is refreshed in either
            // case.
            MiniGameSwitchManager.refreshAsync(MiniGameSwitchKey.MINI_GAME_GLOBAL)
        }
    }

    /**
     * Adds the host's back interceptor only in container processes and only when the builder
     * supplies one.
     */
    private fun registerBackInterceptorIfNeeded(
        api: WxaApi,
        currentProcessName: String,
        builder: MiniGameBuilder
    ) {
        val isMiniGameProcess = ProcessUtil.isWxaContainerProcess(currentProcessName)
        val backInterceptor = builder.miniGameBackInterceptor
        if (isMiniGameProcess && backInterceptor != null) {
            api.addWxaAppBackInterceptor(BackInterceptorAdapter(backInterceptor, api))
        }
    }

    /**
     * Registered in every process that gets this far, with no process check, whenever the builder
     * has a close listener.
     */
    private fun registerCloseEventListenerIfNeeded(api: WxaApi, builder: MiniGameBuilder) {
        val closeEventListener = builder.miniGameCloseEventListener ?: return
        api.addWxaAppCloseEventListener(CloseEventAdapter(closeEventListener))
    }

    /**
     * Registered only in the main process (process name equal to the package name) and only when
     * the host supplied a listener; each invalidation reason is logged and then forwarded
     * unchanged.
     */
    private fun registerLoginStatusInvalidListener(
        api: WxaApi,
        currentProcessName: String,
        builder: MiniGameBuilder
    ) {
        val isMainProcess = currentProcessName == builder.application.packageName
        val loginStatusInvalidListener = builder.loginStatusInvalidListener
        if (!isMainProcess || loginStatusInvalidListener == null) {
            return
        }
        api.addWxaLoginStatusInvalidListener { reason ->
            Log.w(TAG, "onLoginStatusInvalid, reason=$reason")
            loginStatusInvalidListener.onLoginStatusInvalid(reason)
        }
    }

    /**
     * Registered only in the main process; each batch of SDK crash records is converted one by one
     * and delivered to the host as a single list.
     */
    private fun registerNativeCrashListenerIfNeeded(
        api: WxaApi,
        currentProcessName: String,
        builder: MiniGameBuilder
    ) {
        val isMainProcess = currentProcessName == builder.application.packageName
        val nativeCrashListener = builder.nativeCrashListener
        if (!isMainProcess || nativeCrashListener == null) {
            return
        }
        api.setWxaNativeCrashListener { crashList: List<WxaNativeCrashInfo> ->
            Log.w(TAG, "onNativeCrash: received ${crashList.size} native crash record(s)")
            val mapped = crashList.map { crashInfo: WxaNativeCrashInfo ->
                crashInfo.toMiniGameNativeCrashInfo()
            }
            nativeCrashListener.onNativeCrash(mapped)
        }
        Log.i(TAG, "registerNativeCrashListenerIfNeeded: registered")
    }

    /**
     * Null text fields from the SDK become "", so the host model never carries nulls for stack,
     * time, processName, threadName, sdkVersion or rev.
     */
    private fun WxaNativeCrashInfo.toMiniGameNativeCrashInfo(): MiniGameNativeCrashInfo {
        return MiniGameNativeCrashInfo(
            stack = stack ?: "",
            timestamp = timestamp,
            time = time ?: "",
            processName = processName ?: "",
            pid = pid,
            threadName = threadName ?: "",
            threadId = threadId,
            signal = signal,
            sdkVersion = sdkVersion ?: "",
            rev = rev ?: "",
        )
    }

    /**
     * Called only from the successful init callback; the delegate is added under the "HOST_MENU"
     * key, and only in container processes when the builder provides one.
     */
    private fun registerGameActionSheetDelegateIfNeeded(
        currentProcessName: String, builder: MiniGameBuilder
    ) {
        val isMiniGameProcess = ProcessUtil.isWxaContainerProcess(currentProcessName)
        val gameActionSheetDelegate = builder.gameActionSheetDelegate
        if (!isMiniGameProcess || gameActionSheetDelegate == null) {
            return
        }
        val wrapper: WxaGameActionSheetDelegate = GameActionSheetDelegateAdapter(gameActionSheetDelegate)
        wxaApi?.addGameActionSheetDelegate("HOST_MENU", wrapper)
        Log.i(TAG, "registerGameActionSheetDelegateIfNeeded: registered")
    }

    /**
     * 预热优化能力。
     *
     * 包括预拉起游戏环境进程、预下载小游戏的基本信息和游戏代码包。
     *
     * @param gameAppId 需要预加载的游戏 appId 列表
     */
    override fun preload(gameAppId: List<String>, needPreloadProcessEnv: Boolean) {
        // Uses the same id list both for base-info and for code pre-download.
        preload(gameAppId, gameAppId, needPreloadProcessEnv)
    }

    override fun preload(
        baseInfoAppIds: List<String>,
        codeAppIds: List<String>,
        needPreloadProcessEnv: Boolean,
        listener: PreloadListener?
    ) {
        Log.i(TAG, "preload enter")
        // Runs now or after init completes, depending on InitTaskQueue; each of the three parts
        // (process env, base info, code) reports to the listener on its own, in no fixed order.
        executeOrEnqueue("preload") { api ->
            Log.i(TAG, "preload start")
            if (api == null) {
                Log.e(TAG, "preload failed due to api is null")
                // 全部是失败的，因为走到这里说明 init 失败了
                if (needPreloadProcessEnv && listener != null) listener.onPreloadProcessEnvResult(false)
                if (baseInfoAppIds.isNotEmpty() && listener != null) listener.onPreDownloadBaseInfoResult(
                    false
                )
                if (codeAppIds.isNotEmpty() && listener != null) listener.onPreDownloadCodeResult(
                    false
                )
                return@executeOrEnqueue
            }

            if (needPreloadProcessEnv) {
                // Counts "already preloaded" as success as well as a fresh preload.
                api.preloadWxaProcessEnv(2) { resultCode ->
                    Log.i(TAG, "preloadWxaProcessEnv resultCode: $resultCode")
                    val isSuccess =
                        (resultCode == PreloadWxaProcessEnvResult.Preload_OK) || (resultCode == PreloadWxaProcessEnvResult.Preload_AlreadyPreloaded)
                    listener?.onPreloadProcessEnvResult(isSuccess)
                }
            } else {
                // A part that is not requested is reported as succeeded right away on the success
                // path; the same holds for empty id lists below.
                listener?.onPreloadProcessEnvResult(true)
            }

            if (baseInfoAppIds.isNotEmpty()) {
                // One SDK call covers the whole base-info list, so the listener gets one result
                // for all ids; both "all updated" and "no update needed" count as success.
                api.preDownloadBaseInfo(baseInfoAppIds) { resultCode ->
                    Log.i(
                        TAG,
                        "preDownloadBaseInfo resultCode = $resultCode for appId = $baseInfoAppIds"
                    )
                    val isSuccess =
                        (resultCode == PreDownloadBaseInfoResultCode.Success_AllInfoUpdate) || (resultCode == PreDownloadBaseInfoResultCode.Success_NoNeedUpdate)
                    listener?.onPreDownloadBaseInfoResult(isSuccess)
                }
            } else {
                listener?.onPreDownloadBaseInfoResult(true)
            }

            if (codeAppIds.isNotEmpty()) {
                // The countdown starts at the number of code ids, and each SDK callback decrements
                // it once; the listener fires only when it reaches zero.
                val count = AtomicInteger(codeAppIds.size)
                val allSuccess = AtomicBoolean(true)

                codeAppIds.forEach { gameAppId ->
                    api.preDownloadCode(gameAppId) { resultCode ->
                        Log.i(
                            TAG,
                            "preDownloadCode resultCode = $resultCode for appId = $gameAppId"
                        )

                        // Any result code outside the three success codes clears the shared flag,
                        // and it is never set back to true.
                        if ((resultCode != PreDownloadCodeResultCode.Success_NoNeedGetCode) &&
                            (resultCode != PreDownloadCodeResultCode.Success_AllPkgDownloaded) &&
                            (resultCode != PreDownloadCodeResultCode.Success_AllPkgDownloadedPrevious)
                        ) {
                            allSuccess.set(false)
                        }

                        // Example with three ids returning OK, fail, OK: the count goes 2, 1, 0,
                        // and at 0 the listener gets false because the second result cleared the
                        // flag; the atomic types keep the count and flag consistent if callbacks
                        // arrive on different threads.
                        val currentCount = count.decrementAndGet() // 原子递减
                        if (currentCount == 0) {
                            val success = allSuccess.get()
                            Log.i(TAG, "preDownloadCode all finished, success=$success")
                            listener?.onPreDownloadCodeResult(success)
                        }
                    }
                }
            } else {
                listener?.onPreDownloadCodeResult(true)
            }
        }
    }

    override fun launchGame(
        gameAppId: String,
        hostExtraData: Map<String, Any?>?,
        getAuthCode: GetAuthCodeCallback,
        showLaunchLoading: Boolean,
        listener: LaunchGameListener
    ) {
        // 小游戏全局开关校验
        if (!MiniGameSwitchManager.isEnabled(MiniGameSwitchKey.MINI_GAME_GLOBAL)) {
            // With the switch off the host sees a toast (when a builder exists) and result -101;
            // this check runs before the throttle, so it does not move the throttle timestamp.
            builder?.application?.let {
                MiniGameSwitchManager.showDisabledToast(it)
            }
            listener.onLaunchResult(
                LaunchGameResult(gameAppId, -101, "mini game feature switch disabled")
            )
            return
        }

        // 参数防御：防抖（500ms 内禁止重复启动）
        val now = System.currentTimeMillis()
        // Example: an accepted call at t=1000 ms, then t=1300 is rejected (300 < 500) and t=1600
        // is accepted; rejected calls do not update the timestamp, so they do not extend the
        // window.
        if (now - lastLaunchTimeMs < LAUNCH_THROTTLE_MS) {
            Log.i(TAG, "launchGame throttled, ignoring duplicate call for appId=$gameAppId")
            listener.onLaunchResult(
                LaunchGameResult(gameAppId, -203, "launch throttled, please try again later")
            )
            return
        }
        // Updated before the SDK check, so a call that then fails with -201 still blocks launches
        // for the next 500 ms.
        lastLaunchTimeMs = now

        // 获取 SDK 实例并校验
        val api = getApi() ?: run {
            // Reached both before init and after a failed init, because getApi treats both the
            // same.
            listener.onLaunchResult(
                LaunchGameResult(gameAppId, -201, "sdk not initialized, call init first")
            )
            return
        }

        // Start time used by the auth and launch listeners to report how long the launch took.
        val launchStart = System.currentTimeMillis()

        // Not null here: getApi returned an instance, and wxaApi is only assigned in init after
        // the builder has been stored.
        val builder = builder!!
        val app = builder.application
        // Example: with recent list [A, B] and showLaunchLoading=true, launching A skips the
        // loading page, while launching C shows it.
        val isRecentlyLaunched = recentlyLaunchedAppIds.contains(gameAppId)
        val shouldShowLoading = showLaunchLoading && !isRecentlyLaunched

        // 启动小游戏。The result listener dismisses the loading page, records and reports a
        // success, and reports a failure with its code.
        val doLaunch = {
            api.launchWxaApp(
                app,
                gameAppId,
                miniGameDebugApi.getMiniGameVersionType().value,
                null,
                hostExtraData,
                LaunchGameResultListener(gameAppId, launchStart, shouldShowLoading, listener)
            )
        }

        // 先登录，登录成功后再启动小游戏；登录失败时以 -1 回调 listener，并以 -1001 上报
        val doAuthAndLaunch = {
            checkAndLogin(
                getAuthCode,
                LaunchGameAuthListener(doLaunch, launchStart, shouldShowLoading, listener, gameAppId)
            )
        }

        // The start event is reported before any loading page or login, with the same showLoading
        // flag that later result reports use.
        MinigameLaunchLoadingReport(
            actionId = MinigameLaunchLoadingReport.Action.LAUNCH_START,
            showLoading = shouldShowLoading
        ).report()

        Log.i(TAG, "launchGame shouldShowLoading=$shouldShowLoading")
        // LaunchLoadingActivity.start returns the close action, which is kept so the launch result
        // listener can dismiss the page.
        if (shouldShowLoading) {
            // 展示 Loading 页，回调后再登录、启动小游戏
            dismissLoadingPageFunction = LaunchLoadingActivity.start(builder.application, {
                // Posting to the main handler runs login and launch in a later main-thread message
                // instead of inside the loading page's callback.
                MainHandler.post { doAuthAndLaunch() }
            })
        } else {
            // Cleared so this launch's result cannot dismiss a loading page left from an earlier
            // launch.
            dismissLoadingPageFunction = null
            // Without a loading page, login and launch start synchronously within this call.
            doAuthAndLaunch()
        }
    }

    /**
     * 检查用户是否已登录，未登录时通过 getAuthCode.execute 异步获取授权码完成登录。
     *
     * 所有分支均最终回调 [listener]（若非 null）：
     * - 全局开关关闭：listener(false, ...)
     * - SDK 初始化失败：listener(false, ...)
     * - authCode 为空：listener(false, ...)
     * - 鉴权成功：listener(true, null)
     * - 鉴权失败：listener(false, errMsg)
     *
     * @param getAuthCode 获取授权码的回调，必传，不可为 null
     * @param listener 可选，登录结果回调
     */
    override fun checkAndLogin(
        getAuthCode: GetAuthCodeCallback, listener: CheckAndLoginListener?
    ) {
        // The switch is checked before queueing, so a disabled switch is answered at once, even
        // before init.
        if (!MiniGameSwitchManager.isEnabled(MiniGameSwitchKey.MINI_GAME_GLOBAL)) {
            builder?.application?.let {
                MiniGameSwitchManager.showDisabledToast(it)
            }
            listener?.onResult(false, "mini game feature switch disabled")
            return
        }
        // A null api here means init failed (or no instance existed when the task was submitted),
        // and the listener gets false without any auth attempt.
        executeOrEnqueue("checkAndLogin") { api: WxaApi? ->
            if (api == null) {
                listener?.onResult(false, "SDK not initialized or init failed")
                return@executeOrEnqueue
            }

            // Each call starts its own coroutine on the main dispatcher; the mutex makes these
            // coroutines enter doCheckAndLogin one at a time.
            MainScope().launch {
                checkAndLoginMutex.withLock {
                    doCheckAndLogin(api, getAuthCode, listener)
                }
            }
        }
    }

    /**
     * 检查登录态，未授权或授权过期时通过 [getAuthCode] 获取授权码，
     * 再通过 sendCustomAuth 完成登录，结果回调给 [listener]。
     *
     * @param api 已初始化的 [WxaApi] 实例
     * @param getAuthCode 获取授权码的回调
     * @param listener 登录结果回调
     */
    private fun doCheckAndLogin(
        api: WxaApi, getAuthCode: GetAuthCodeCallback, listener: CheckAndLoginListener?
    ) {
        // Not null, because api can only be non-null after init stored the builder.
        val builder = builder!!
        // 1. 检查auth_state是否有效
        api.checkAuthState { authState: TdiAuthState, errMsg: String? ->
            Log.i(TAG, "checkAndLogin checkAuthState: $authState")
            // OK reports success with no network step; NoAuth and Expired go through the auth-code
            // exchange; any other state reports failure and names the state.
            when (authState) {
                TdiAuthState.WechatTdi_Auth_State_OK -> {
                    Log.i(TAG, "checkAndLogin: already login")
                    listener?.onResult(true, null)
                }

                TdiAuthState.WechatTdi_Auth_State_NoAuth, TdiAuthState.WechatTdi_Auth_State_Expired -> {
                    Log.i(TAG, "checkAndLogin: NoAuth or Expired，startAuth")
                    // 2. 通过getAuthCode获取auth_code
                    getAuthCode.execute { authCode: String ->
                        if (authCode.isEmpty()) {
                            Log.e(TAG, "checkAndLogin: authCode is empty")
                            listener?.onResult(false, "authCode is empty")
                            return@execute
                        }
                        // 3. 交换token
                        val authDataStr = JSONObject().apply { put("auth_code", authCode) }.let {
                            if (builder.isHostTestEnv) {
                                it.put("platform_env_type", 1)
                            }
                            it
                        }.toString()
                        Log.i(
                            TAG,
                            "checkAndLogin sendCustomAuth, isHostTestEnv = ${builder.isHostTestEnv.compareTo(false)}"
                        )
                        api.sendCustomAuth(
                            builder.iLinkAppId,
                            authDataStr,
                            builder.iLinkScene,
                            null
                        ) { authErrCode: TdiAuthErrCode, errMsg: String? ->
                            Log.i(TAG, "checkAndLogin auth result: $authErrCode, $errMsg")
                            // Only the OK code counts as success; every other code goes to the
                            // listener with the SDK's message and code.
                            if (authErrCode === TdiAuthErrCode.WechatTdi_Auth_Err_OK) {
                                listener?.onResult(true, null)
                            } else {
                                listener?.onResult(
                                    false, "auth failed: $errMsg code: $authErrCode"
                                )
                            }
                        }
                    }
                }

                else -> {
                    Log.e(TAG, "checkAndLogin: unsupported state: $authState")
                    listener?.onResult(false, "unsupported state: $authState")
                }
            }
        }
    }

    /**
     * 清除登录态。
     *
     * 清除 SDK 内部存储的用户登录态信息，下次需要重新登录。
     */
    override fun clearAuth() {
        // Does nothing, and gives no feedback, when the SDK is not initialized.
        val api = getApi() ?: return
        api.clearAuth()
        Log.i(TAG, "clearAuth success")
    }

    /**
     * 获取 SDK 版本号。
     */
    override fun getSDKVersion(): String = VersionUtil.getSdkVersionName()

    /**
     * 获取用户唯一 ID（tdi）。
     *
     * @return 平台内该用户的唯一标识，SDK 未初始化时返回空字符串
     */
    override fun getTdiUserId(): String {
        // Returns "" when getApi gives null, so callers cannot tell "not initialized" apart from
        // an empty id.
        val api = getApi() ?: return ""
        return api.getTdiUserId()
    }

    /**
     * 关闭小游戏
     *
     * @param gameAppId 游戏 AppId
     */
    override fun closeGame(gameAppId: String, allowBackgroundRunning: Boolean) {
        // Silently skipped before a successful init; allowBackgroundRunning is passed to the SDK
        // unchanged.
        val api = getApi() ?: return
        api.closeWxaApp(gameAppId, allowBackgroundRunning)
    }

    /**
     * reload 小游戏，仅在小游戏容器进程中生效
     *
     * @param gameAppId 游戏 AppId
     */
    override fun reloadGame(gameAppId: String) {
        // Reads the process name from the stored builder's application; outside a container
        // process the call returns without touching the SDK.
        val builder = builder
        val currentProcessName = ProcessUtil.safeGetProcessName(builder?.application) ?: ""
        if (!ProcessUtil.isWxaContainerProcess(currentProcessName)) {
            return
        }
        getApi()?.reload(gameAppId)
    }

    /**
     * Null when the SDK is unavailable or has no profile for the id; otherwise null text fields
     * become "" and each null half of a category pair becomes "".
     */
    override fun queryProfileForAppId(gameAppId: String): MiniGameProfileModel? {
        val api = getApi() ?: return null
        val model: WxaProfileModel = api.queryWxaProfileForAppId(gameAppId) ?: return null
        return MiniGameProfileModel(
            appId = model.appId ?: "",
            nickname = model.nickname ?: "",
            headImgUrl = model.headImgUrl ?: "",
            categories = model.categories?.map { (it.first ?: "") to (it.second ?: "") } ?: emptyList()
        )
    }

    /**
     * 构建清理缓存所需的 [ClearWxaCacheOption] 列表。
     * 同时用于 [clearCache] 和 [calculateExpectCleanSize]。
     */
    private fun buildClearCacheOptions(
        types: EnumSet<ClearMiniGameCacheType>,
        api: WxaApi
    ): List<ClearWxaCacheOption> {
        // The public-cache option does not depend on launch records, so it is added once before
        // the records are read.
        val options = mutableListOf<ClearWxaCacheOption>()

        if (types.contains(ClearMiniGameCacheType.MINI_GAME_PUBLIC_CACHE)) {
            options.add(ClearWxaCacheOption.ClearWxaAppPublicCache)
        }

        // With no launch records only the public-cache option (if it was asked for) is returned,
        // since every other option needs a record's appId.
        val records = api.getWxaAppLaunchedRecords(true, false)
        if (records.isNullOrEmpty()) {
            Log.w(TAG, "buildClearCacheOptions: no launched minigame records")
            return options
        }

        // Example: types {TMP_FILE, APP_PACKAGE} with two launch records gives four options;
        // adding PUBLIC_CACHE makes five.
        records.forEach { record ->
            if (types.contains(ClearMiniGameCacheType.MINI_GAME_TMP_FILE)) {
                options.add(ClearWxaCacheOption.ClearWxaAppTempFile(record.appId))
            }

            if (types.contains(ClearMiniGameCacheType.MINI_GAME_APP_PACKAGE)) {
                options.add(ClearWxaCacheOption.ClearWxaAppPkg(record.appId, record.versionType))
            }

            if (types.contains(ClearMiniGameCacheType.MINI_GAME_PROGRESS)) {
                options.add(ClearWxaCacheOption.ClearWxaAppFileAndStorage(record.appId, record.versionType))
            }
        }

        return options
    }

    /**
     * 清除小游戏缓存。
     *
     * 根据传入的 [types] 枚举，仅清理指定类型的本地持久化缓存，
     * 可选的缓存类型包括临时文件、小游戏包、文件和存储、公共缓存。
     *
     * @param types 指定需要清理的缓存类型，为空时不做任何操作
     */
    override fun clearCache(types: EnumSet<ClearMiniGameCacheType>) {
        // Silently skipped before a successful init.
        val api = getApi() ?: return
        val options = buildClearCacheOptions(types, api)
        // An empty types set, or types that need records when none exist, yields no options and no
        // SDK call.
        if (options.isEmpty()) {
            Log.w(TAG, "clearCache: no matching clear type, types=$types")
            return
        }
        Log.i(TAG, "clearCache: types=$types, options count=${options.size}")
        api.clearWxaAppCache(options)
    }

    /**
     * 清理指定时间内未使用的缓存。
     *
     * @param days 清理内容的时间，单位是天
     */
    override fun clearCacheByDays(days: Int) {
        // The day count is passed to the SDK unchanged; nothing happens before a successful init.
        val api = getApi() ?: return
        Log.i(TAG, "clearCacheByDays: days=$days")
        api.clearUnusedWxaAppCache(days)
    }

    /**
     * 获取小游戏启动记录。
     *
     * 每条记录包含：
     * [appId][MiniGameLaunchRecord.appId]、
     * [lastLaunchTime][MiniGameLaunchRecord.lastLaunchTime]、
     * [versionType][MiniGameLaunchRecord.versionType]。
     *
     * @return 小游戏启动记录列表，SDK 未初始化时返回空列表
     */
    override fun getMiniGameAppLaunchRecord(
        order: Boolean,
        reverse: Boolean
    ): List<MiniGameLaunchRecord> {
        // Returns an empty list both before init and when the SDK returns null; record fields are
        // copied, and the numeric version type is mapped through MiniGameVersionType.fromValue.
        val api = getApi() ?: return emptyList()
        val records = api.getWxaAppLaunchedRecords(order, reverse) ?: return emptyList()
        return records.map { record ->
            MiniGameLaunchRecord(
                appId = record.appId,
                lastLaunchTime = record.lastLaunchTime,
                versionType = MiniGameVersionType.fromValue(record.versionType)
            )
        }
    }

    /**
     * 提取小游戏离线数据。
     *
     * @param context 应用上下文
     * @param callback 提取结果回调
     */
    override fun extractWxaOfflineData(context: Context, callback: MiniGameOfflineDataCallback) {
        // A fresh main-thread coroutine scope is created for each call so the suspending
        // extraction can run; this method returns without waiting for it.
        MainScope().launch { extractWxaOfflineDataJob(context, callback) }
    }

    private suspend fun extractWxaOfflineDataJob(
        context: Context,
        callback: MiniGameOfflineDataCallback
    ) {
        // Uses the static WxaOfflineApi rather than getApi, so it does not depend on init having
        // completed; the wrapper forwards results to the host callback.
        WxaOfflineApi.extractWxaOfflineData(context, ExtractWxaOfflineDataCallback(callback))
    }

    /**
     * 在小游戏容器进程注册宿主提供的 View
     */
    private fun registerViewProviderIfNeeded(
        api: WxaApi,
        currentProcessName: String,
        builder: MiniGameBuilder
    ) {
        // Registered only in container processes when the host gives a view provider.
        val isMiniGameProcess = ProcessUtil.isWxaContainerProcess(currentProcessName)
        val viewProvider = builder.viewProvider
        if (!isMiniGameProcess || viewProvider == null) {
            return
        }
        val wrapper = MiniGameViewProviderAdapter(viewProvider)
        // A capsuleShowTiming of 1 selects LOADING_END; any other value, including 0, selects
        // LOADING_RUNTIME_INIT.
        val showTiming = if (builder.capsuleShowTiming == 1) {
            CapsuleShowTiming.LOADING_END
        } else {
            CapsuleShowTiming.LOADING_RUNTIME_INIT
        }
        api.setViewProvider(wrapper, showTiming)
        Log.i(TAG, "registerViewProviderIfNeeded: registered, timing=${showTiming}")
    }

    /**
     * 悬浮球配置注册
     */
    private fun registerFloatingWidgetIfNeeded(api: WxaApi, builder: MiniGameBuilder) {
        // A missing or disabled setup leaves the SDK's floating widget config untouched.
        val setup = builder.floatingWidgetSetup ?: return
        if (!setup.enabled) {
            Log.i(TAG, "registerFloatingWidgetIfNeeded: disabled, skip listener adaptation")
            return
        }
        val icon = setup.icon
        val panelListener = setup.panelListener
        // The host panel listener is wrapped in the SDK listener type, and the container ViewGroup
        // is passed through unchanged; a null host listener stays null in the config.
        val wrappedListener = panelListener?.let { uilistener ->
            FloatingWidgetPanelOpenedListener { container: ViewGroup ->
                uilistener.onPanelOpened(container)
            }
        }
        // The enabled flag is fixed to true because disabled setups returned above.
        val config = FloatingWidgetConfig(
            true,
            icon,
            wrappedListener
        )
        api.setFloatingWidgetConfig(config)

        // Every event delivered by the SDK listener is forwarded to the host as onGameWillResume.
        setup.eventCallback?.let { eventCallback ->
            api.setFloatingWidgetEventListener {
                eventCallback.onGameWillResume()
            }
        }
        Log.i(TAG, "registerFloatingWidgetIfNeeded: enabled=true")
    }

    /**
     * 立即隐藏悬浮球（如果正在显示）。
     */
    override fun dismissFloatingWidget() {
        // Uses the field directly instead of getApi, so it reaches the instance as soon as init
        // has created it and does nothing before that.
        wxaApi?.dismissFloatingWidget()
    }

    /**
     * 获取小游戏 Core 版本号（运行时真实加载的版本号）。
     *
     * @return SDK 版本号，未创建 SDK 实例时返回 "unknown"
     */
    override fun getMiniGameCoreVersion(): String {
        // Reads the field directly, so a version is available while init is still running, and
        // "unknown" is returned before the instance exists.
        return wxaApi?.getSDKVersion() ?: "unknown"
    }

    /**
     * 手动触发小游戏日志上传。
     *
     * 调用前需确保 WxaApi 已完成初始化。
     *
     * @param startTime 上传日志的起始时间
     * @param endTime   上传日志的结束时间
     * @param listener  上传结果回调
     */
    override fun requestUploadLogFiles(
        startTime: Int,
        endTime: Int,
        listener: ((success: Boolean) -> Unit)?
    ) {
        // Before a successful init the call returns without invoking the listener.
        val api = getApi() ?: return
        Log.i(TAG, "requestUploadLogFiles: request upload log files")
        api.requestUploadLogFiles(startTime, endTime, UploadLogResultForwarder(listener))
    }

    /**
     * 设置小游戏容器显示区域比例。
     *
     * ratio 会被限制在 [0, 1] 范围内，通过反射调用 SDK 的 setWxaContainerDisplayArea。
     *
     * @param ratio 显示区域比例
     */
    override fun setMiniGameContainerDisplayArea(ratio: Float) {
        // Example: 1.5 becomes 1.0 and -0.2 becomes 0.0 before being passed on.
        val clampedRatio = ratio.coerceIn(0f, 1f)
        val api = getApi()
        if (api == null) {
            Log.e(TAG, "setWxaContainerDisplayArea: SDK not initialized")
            return
        }
        try {
            // The method is looked up by name with a primitive float parameter on the runtime
            // class; if the lookup or the call throws, the error is logged and the call has no
            // effect.
            val method = api::class.java.getMethod(
                "setWxaContainerDisplayArea",
                Float::class.javaPrimitiveType
            )
            method.invoke(api, clampedRatio)
            Log.i(TAG, "setWxaContainerDisplayArea: ratio=$clampedRatio")
        } catch (e: Exception) {
            Log.w(TAG, "setWxaContainerDisplayArea: invoke failed", e)
        }
    }

    /**
     * 计算预计可清理的小游戏缓存大小。
     *
     * 异步计算指定类型缓存所占的存储空间（单位：Byte），不实际执行清理操作。
     * 可选的缓存类型包括临时文件、小游戏包、文件和存储、公共缓存。
     *
     * @param types 指定需要计算的缓存类型，可与 [clearCache] 使用的类型一一对应，为空时返回 0
     * @param listener 计算结果回调，返回预计可清理的缓存大小
     */
    override fun calculateExpectCleanSize(
        types: EnumSet<ClearMiniGameCacheType>,
        listener: (expectCleanSize: Long) -> Unit
    ) {
        // Every early exit still calls the listener with 0, so callers always get one answer.
        val api = getApi()
        if (api == null) {
            Log.e(TAG, "calculateExpectCleanSize: SDK not initialized")
            listener(0L)
            return
        }
        // Builds the same option list clearCache would use for these types, so the estimate
        // matches what clearCache would remove.
        val options = buildClearCacheOptions(types, api)
        if (options.isEmpty()) {
            Log.w(TAG, "calculateExpectCleanSize: no matching clear type, types=$types")
            listener(0L)
            return
        }
        Log.i(TAG, "calculateExpectCleanSize: types=$types, options count=${options.size}")
        // The result reaches the host through the wrapper listener.
        api.calculateExpectCleanSize(
            options,
            CalculateExpectCleanSizeListener(listener)
        )
    }

    /**
     * 计算指定时间内未使用的小游戏缓存大小。
     *
     * 异步计算（单位：Byte），与 [clearCacheByDays] 的 [days] 取值对应，不会实际删除任何缓存。
     * SDK 不支持该接口或调用失败时返回 0。
     *
     * @param days 距今已多久未使用，单位：天
     * @param listener 计算结果回调，返回缓存总大小（Byte）
     */
    override fun calculateExpectCleanSizeByDays(
        days: Int,
        listener: (expectCleanSize: Long) -> Unit
    ) {
        val api = getApi()
        if (api == null) {
            Log.e(TAG, "calculateExpectCleanSizeByDays: SDK not initialized")
            listener(0L)
            return
        }
        // The overload is looked up with a primitive int and the SDK size-listener type; a failed
        // lookup or call ends in one of the catches below.
        try {
            // 通过反射调用按天数计算的重载
            val method: Method = api::class.java.getMethod(
                "calculateExpectCleanSize",
                Int::class.javaPrimitiveType,
                WxaAppCacheSizeListener::class.java
            )
            Log.i(TAG, "calculateExpectCleanSizeByDays: days=$days")
            // The host listener is wrapped so the SDK can call it back with the computed size.
            method.invoke(api, days, CalculateExpectCleanSizeByDaysListener(listener))
        } catch (e: NoSuchMethodError) {
            Log.w(TAG, "calculateExpectCleanSizeByDays: underlying SDK does not support this API", e)
            listener(0L)
        } catch (e: Exception) {
            Log.w(TAG, "calculateExpectCleanSizeByDays: invoke failed", e)
            listener(0L)
        }
    }

    /**
     * 拉取并查询小游戏全局开关状态。
     *
     * 完成后通过 [callback] 返回当前生效的开关结果。
     *
     * @param callback 开关结果回调
     */
    override fun checkMiniGameSwitch(callback: (MiniGameSwitchResult) -> Unit) {
        // force=false is passed, so MiniGameSwitchManager may answer without a forced fetch; the
        // result is logged and passed on unchanged.
        MiniGameSwitchManager.refreshWithCallback(MiniGameSwitchKey.MINI_GAME_GLOBAL, force = false) { result ->
            Log.i(TAG, "checkMiniGameSwitch: result=$result")
            callback(result)
        }
    }

    /**
     *  在小游戏容器进程中注册一个右上角菜单的 Delegate，用于展示 SDK 菜单项
     */
    fun registerSDKActionSheetMenu(api: WxaApi, processName: String, builder: MiniGameBuilder) {
        // Called from the successful init callback; outside container processes no menu is added.
        if (!ProcessUtil.isWxaContainerProcess(processName)) {
            return
        }
        wxaApi?.addGameActionSheetDelegate("SDK_MENU", object : WxaGameActionSheetDelegate {
            // Kept from the last getGameMenuItems call so a clicked cmdId can be mapped back to
            // its title.
            private var menuNames = emptyList<String>()

            override fun getGameMenuItems(): List<WxaGameActionSheetDelegate.GameMenuItem> {
                // The first item reads like "<VERSION_TYPE>:<clientVersion>", built from the debug
                // API on each menu request.
                val versionMenuName = miniGameDebugApi.getMiniGameVersionType().name + ":" +
                        miniGameDebugApi.getClientVersion()
                menuNames = listOf(versionMenuName, "TestClear")
                return menuNames.mapIndexed { index, name ->
                    WxaGameActionSheetDelegate.GameMenuItem().apply {
                        // Command ids are 1-based: the version item is 1 and "TestClear" is 2.
                        cmdId = index + 1
                        title = name
                    }
                }
            }

            override fun onGameMenuItemClick(cmdId: Int) {
                // Clicks are only logged; getOrNull gives null for a cmdId outside the list or
                // before the items were built.
                Log.i(TAG, "SDK Menu callback, menuName=${menuNames.getOrNull(cmdId - 1)}")
            }
        })
        // The debug item (CMDID_SHOW_MINIGAME_DEBUG) shows only while the MMKV switch read by
        // beEnableDebugMenu is on.
        wxaApi?.addGameActionSheetDelegate("SDK_DEBUG_MENU", SdkActionSheetDelegate())
        // Logged after both delegates have been submitted.
        Log.i(TAG, "SDK Menu Registered")
    }

    /**
     *  从全局偏好 MMKV 中读取是否开启右上角菜单的调试项
     */
    fun beEnableDebugMenu(): Boolean {
        // Returns false when the MMKV factory has no instance for this id.
        val mmkv: IMiniGameMMKVHandler = MiniGameSdkWrapper.getMiniGameMMKVFactoryInternal().getMMKV(MMKV_ID_GLOBAL_PREFERENCE) ?: return false
        // The default "" and any value other than exactly "true" leave the debug menu off.
        return mmkv.getString(ENABLE_ACTION_SHEET_DEBUG_MENU, "") == "true"
    }
}

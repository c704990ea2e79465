/*
 * Picks one IAdChannel from those registered through ServiceLoader and runs its SDK
 * initialization, one attempt at a time. preloadChannel fixes the choice, and realInitialize calls
 * it itself if nothing was chosen yet, so callers may skip preloading. initialize switches on
 * AdInitStatus: it answers at once after SUCCESS, queues the caller while INITIALIZING, and starts
 * a new attempt from IDLE or FAILED. When the SDK reports back, initStatus is set first, then
 * initListener and every queued listener get the same result.
 */
package com.tencent.wxa.extendad

import android.content.Context
import android.util.Log
import android.webkit.WebView
import com.tencent.minigame.wrapper.extendcommon.AdChannelType
import com.tencent.wxa.extendbase.MainHandler
import com.tencent.wxa.extendbase.WxaExtendBaseContxt
import com.tencent.wxa.extendbase.ad.AdInitListener
import com.tencent.wxa.extendbase.ad.IAdChannel
import com.tencent.wxa.extendbase.ad.WxaAdErrorCode
import java.util.ServiceLoader

/**
 * 广告管理器
 * 统一管理广告联盟SDK的初始化和选择
 *
 * - 预加载SDK: preloadChannel(adChannelType)
 * - 初始化SDK: initialize(context, appId, appKey, adChannelType, listener)
 *
 * 使用 ServiceLoader (SPI) 按需发现实现，通过 channelName 匹配来选择正确的平台
 */
object AdChannelsManager {
    private const val TAG = "AdManager"

    // 当前广告渠道实现
    private var adChannel: IAdChannel? = null

    // 可用的广告渠道 (延迟加载，通过 SPI 发现)
    private val availableChannels: List<IAdChannel> by lazy {
        // Runs on first access, which includes reading channelName or channelVersion. If the scan
        // throws, the empty list is what lazy stores, so no later access scans again.
        try {
            val applicationContext = WxaExtendBaseContxt.application.applicationContext
            val loader = ServiceLoader.load(
                IAdChannel::class.java,
                applicationContext.classLoader
            )
            val channels = loader.toList()
            Log.i(TAG, "SPI lazy scan found ${channels.size} channels: ${channels.map { it.getChannelName() }}")
            channels
        } catch (e: Exception) {
            Log.e(TAG, "Failed to load ad channels via SPI", e)
            emptyList()
        }
    }

    var initListener: AdInitListener? = null  // 广告初始化监听器
    private var initStatus: AdInitStatus = AdInitStatus.IDLE

    // 维护等待初始化回调的监听器列表（正在initializing状态时加入）
    private val pendingListeners = mutableListOf<AdInitListener>()

    /**
     * 获取广告渠道名称
     */
    val channelName: String?
        get() = adChannel?.getChannelName() ?: availableChannels.firstOrNull()?.getChannelName()

    /**
     * 获取广告渠道版本
     */
    val channelVersion: String?
        get() = adChannel?.getVersion() ?: availableChannels.firstOrNull()?.getVersion()

    /**
     * 获取广告是否初始化成功
     */
    val isInitialized: Boolean
        get() = initStatus == AdInitStatus.SUCCESS

    /**
     * 获取当前选中的广告渠道
     */
    fun getChannel(): IAdChannel? = adChannel

    /**
     * 预加载广告渠道SDK
     * @param adChannelType AdChannelType 支持的广告平台
     */
    fun preloadChannel(adChannelType: AdChannelType) {
        // 只有没选中时才选一次广告渠道
        if (adChannel != null) {
            Log.i(TAG, "Channel already preloaded: ${adChannel?.getChannelName()}")
            return
        }

        // With no channel registered, adChannel stays null and realInitialize then reports
        // CHANNEL_NOT_SUPPORTED.
        if (availableChannels.isEmpty()) {
            Log.e(TAG, "preloadChannel: no available ad channels in current package")
            return
        }
        // 根据用户配置选择广告平台实现
        // 通过 adChannelType 在 availableChannels 中查找匹配的 channel
        // 如果找不到匹配的则 fallback 到第一个可用 channel
        val selectedChannel = when (adChannelType) {
            // AUTO takes the first channel in ServiceLoader order. Any other type matches on
            // channelName, and a type with no match still gets the first channel after a warning.
            // So once the list is non-empty, a channel is always chosen.
            AdChannelType.AUTO -> availableChannels.first()
            else -> availableChannels.find { it.getChannelName() == adChannelType.channelName }
                ?: availableChannels.first().also {
                    Log.w(TAG, "preloadChannel: ${adChannelType.name} (${adChannelType.channelName}) not found in current package, falling back to ${it.getChannelName()}")
                }
        }
        // The choice sticks: later calls with a different type return at the check above.
        adChannel = selectedChannel

        val channelName = selectedChannel.getChannelName()
        val version = selectedChannel.getVersion()
        Log.i(TAG, "preloadChannel: $channelName, version: $version, available: ${availableChannels.map { it.getChannelName() }}")
    }

    /**
     * 初始化广告SDK
     * @param context Context
     * @param appId 广告联盟AppID
     * @param adChannelType AdChannelType 支持的广告平台
     * @param listener 初始化回调
     *
     * 注意：每个初始化调用方会收到对应结果的回调
     * - 正在初始化时会等待结果，收到第一次初始化回调结果
     * - 初始化成功后直接返回成功
     * - 初始化失败后会重新初始化，结果返回给所有等待的调用方
     */
    fun initialize(context: Context, appId: String, appKey: String?, adChannelType: AdChannelType, listener: AdInitListener?) {
        when (initStatus) {
            AdInitStatus.SUCCESS -> {
                Log.i(TAG, "AdManager already initialized")
                listener?.onInitSuccess()
                return
            }
            AdInitStatus.INITIALIZING -> {
                Log.i(TAG, "AdManager is initializing, adding listener to pending queue")
                // A null listener is not queued, so that caller gets no reply.
                listener?.let { pendingListeners.add(it) }
                return
            }
            AdInitStatus.FAILED, AdInitStatus.IDLE -> {
                // 失败后允许重新初始化
                realInitialize(adChannelType, listener, appId, context, appKey)
            }
        }
    }

    /**
     * 执行真正的初始化
     */
    private fun realInitialize(adChannelType: AdChannelType, listener: AdInitListener?, appId: String, context: Context, appKey: String?) {
        // 如果未预加载，统一调用preloadChannel进行选择
        if (adChannel == null) {
            preloadChannel(adChannelType)
        }

        val channel = adChannel
        if (channel == null) {
            val errorMsg = "Ad platform ${adChannelType.name} not supported in current package"
            Log.e(TAG, errorMsg)
            listener?.onInitFailed(errorMsg, WxaAdErrorCode.CHANNEL_NOT_SUPPORTED.code)
            return
        }

        // Both early failures return before initStatus changes. The status stays IDLE or FAILED,
        // so the next initialize call tries again.
        if (appId.isEmpty()) {
            Log.e(TAG, "AppId is empty")
            listener?.onInitFailed("AppId is empty", WxaAdErrorCode.INVALID_PARAMS.code)
            return
        }

        // 预加载广告 WebView 组件
        preloadWebView()

        // 标记为初始化中，初始化结果返回给所有等待的调用方
        initStatus = AdInitStatus.INITIALIZING
        // The caller's own listener joins the queue instead of being called directly, so it is
        // told the result together with everyone who arrived during INITIALIZING.
        listener?.let { pendingListeners.add(it) }
        Log.i(TAG, "initialize ad channel: ${channel.getChannelName()}")
        channel.init(context, appId, appKey, object : AdInitListener {
            override fun onInitSuccess() {
                Log.i(TAG, "AdManager initialized with channel: ${channel.getChannelName()}")
                // The status is set before any listener runs, so a listener that calls initialize
                // again gets an immediate success instead of being queued.
                initStatus = AdInitStatus.SUCCESS

                // 通知所有等待初始化完成的监听器
                initListener?.onInitSuccess()
                notifyPendingListeners { it.onInitSuccess() }
            }

            override fun onInitFailed(errorMsg: String, errorCode: Int) {
                Log.e(TAG, "AdManager initialized failed. errorMsg = $errorMsg, errorCode = $errorCode")
                initStatus = AdInitStatus.FAILED

                // initListener is one global observer. It is told each outcome before the queued
                // callers and is not cleared here.
                initListener?.onInitFailed(errorMsg, errorCode)
                // 通知所有等待初始化完成的监听器
                notifyPendingListeners { it.onInitFailed(errorMsg, errorCode) }
            }
        })
    }

    /**
     * 通知所有等待初始化完成的监听器
     */
    private fun notifyPendingListeners(callback: (AdInitListener) -> Unit) {
        // The queue is copied and emptied before any callback runs. A listener that calls
        // initialize and is queued again is therefore kept for the next result, not notified a
        // second time in this pass.
        val listeners = pendingListeners.toList()
        pendingListeners.clear()
        listeners.forEach { callback(it) }
    }

    /**
     * 预加载 WebView 广告组件
     * 提前初始化 WebView 以减少首次广告加载时的延迟
     */
    private fun preloadWebView() {
        // The WebView is created on the main thread, as Android requires, and destroyed at once.
        // realInitialize does not wait for this post to run.
        MainHandler.postInMainThread {
            try {
                val context = WxaExtendBaseContxt.application
                val webView = WebView(context)
                webView.destroy() // 立即销毁
            } catch (e: Exception) {
                Log.w(TAG, "Failed to preload WebView", e)
            }
        }
    }
}

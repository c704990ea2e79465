/*
 * Loads optional ad and pay module providers by reflection, each on first access through a lazy
 * property, and yields null for a module that cannot be created. setUp starts the ad manager only
 * when the ad provider exists. Whether that start succeeds or fails, it posts to the main thread a
 * step that logs the dynamic AAR build flag. getAllJsApis merges the JsApi descriptors of
 * whichever providers loaded, and JsBridgeManager registers them.
 */
package com.tencent.wagameglobal.module

import android.content.Context
import android.util.Log
import com.tencent.minigame.wrapper.extendcommon.AdChannelType
import com.tencent.wagameglobal.BuildConfig
import com.tencent.wxa.extendbase.MainHandler
import com.tencent.wxa.extendbase.WxaExtendBaseContxt
import com.tencent.wxa.extendbase.ad.AdInitListener
import com.tencent.wxa.extendbase.provider.AdModuleProvider
import com.tencent.wxa.extendbase.provider.BaseModuleProvider
import com.tencent.wxa.extendbase.provider.JsApiDescriptor

/**
 * 模块管理器
 *
 * 按需加载功能模块：
 * - AdModuleProvider: 广告模块
 * - BaseModuleProvider: 支付等其他模块（可选）
 */
object ModuleManager {

    private const val TAG = "ModuleManager"

    // 模块 Provider 的完整类名
    private const val AD_MODULE_IMPL_CLASS = "com.tencent.wxa.extendad.AdModuleProviderImpl"
    private const val PAY_MODULE_IMPL_CLASS = "com.tencent.wxa.extendpay.PayModuleProviderImpl"

    /**
     * 广告模块 Provider（可能为 null）
     */
    val adProvider: AdModuleProvider? by lazy {
        loadAdModule()
    }

    /**
     * 支付模块 Provider（可能为 null）
     */
    val payProvider: BaseModuleProvider? by lazy {
        loadPayModule()
    }

    /**
     * 初始化广告模块
     */
    fun setUp(appId: String, appKey: String?, adChannel: AdChannelType) {
        // Without an ad module, setUp does nothing and no listener method ever runs.
        adProvider?.let { provider ->
            provider.initAdManager(appId, appKey, adChannel, object : AdInitListener {
                // Success and failure post the same step, so it runs whichever way ad init ends.
                override fun onInitSuccess() {
                    MainHandler.postInMainThread {
                        splitCompatInstallIfNecessary(context = WxaExtendBaseContxt.application as Context)
                    }
                }

                override fun onInitFailed(errorMsg: String, errorCode: Int) {
                    MainHandler.postInMainThread {
                        splitCompatInstallIfNecessary(context = WxaExtendBaseContxt.application as Context)
                    }
                }
            })
        }
    }

    /**
     * 记录当前是否为动态 AAR 构建
     */
    internal fun splitCompatInstallIfNecessary(context: android.content.Context): Unit {
        // Only reads the flag fixed at build time and logs it.
        val isDynamicAAR = BuildConfig.isDynamicAAR
        Log.i(TAG, "splitCompatInstallIfNecessary. isDynamic: $isDynamicAAR")
    }

    /**
     * 获取所有模块的 JsApi 列表
     */
    fun getAllJsApis(): List<JsApiDescriptor> {
        // Ad descriptors come before pay ones. addJsApi overwrites by name, so if both report the
        // same jsName, the pay class wins. With neither module loaded, the list is empty.
        val result = mutableListOf<JsApiDescriptor>()
        adProvider?.let { result.addAll(it.getJsApis()) }
        payProvider?.let { result.addAll(it.getJsApis()) }
        return result
    }

    /**
     * 加载广告模块
     */
    private fun loadAdModule(): AdModuleProvider? {
        return try {
            // A missing class, a class without a public no-arg constructor, or one that is not an
            // AdModuleProvider throws an Exception here, and the catch turns it into null.
            val clazz = Class.forName(AD_MODULE_IMPL_CLASS)
            val instance = clazz.getConstructor().newInstance() as AdModuleProvider
            Log.i(TAG, "Ad module loaded successfully")
            instance
        } catch (e: Exception) {
            // 模块缺失时不抛异常，返回 null
            Log.i(TAG, "Ad module not found, ad feature will be unavailable")
            null
        }
    }

    /**
     * 加载支付模块
     */
    private fun loadPayModule(): BaseModuleProvider? {
        return try {
            // Same reflective load as the ad module, so the same failures end in null.
            val clazz = Class.forName(PAY_MODULE_IMPL_CLASS)
            val instance = clazz.getConstructor().newInstance() as BaseModuleProvider
            Log.i(TAG, "Pay module loaded successfully")
            instance
        } catch (e: Exception) {
            // 支付模块是可选的
            Log.i(TAG, "Pay module not found, payment feature will be unavailable")
            null
        }
    }
}

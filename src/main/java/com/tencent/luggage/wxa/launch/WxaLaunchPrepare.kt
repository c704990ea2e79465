/*
 * Prepares the system config a mini-program runtime needs before launch, working on an IO
 * coroutine. prepare wraps the caller's callback and starts a PrepareProcess. Its execute first
 * makes sure the runtime has a package cache, then reads the app's attributes. Next it loads the
 * package, the plugin JS API info and a plugin JS API map in parallel, and builds the config from
 * the three results. A result reaches the caller through onSuccess or onError. wxaAttributes is
 * shared state that must be set before any load starts, and the whole job is cancelled if the
 * runtime finishes first.
 */
package com.tencent.luggage.wxa.launch

import com.tencent.luggage.wxa.cx.g as SysConfigBuilder
import com.tencent.luggage.wxa.cx.j as WxaPkgLoader
import com.tencent.luggage.wxa.cx.k as JsApiInfoLoader
import com.tencent.luggage.wxa.cx.l as PluginInfoLoader
import com.tencent.luggage.wxa.cx.u as LaunchLogger
import com.tencent.luggage.wxa.cx.w as WxaInstanceTracker
import com.tencent.luggage.wxa.dq.f as SysConfig
import com.tencent.luggage.wxa.ej.h.a as LifecycleHelper
import com.tencent.luggage.wxa.eq.e as AppRuntime
import com.tencent.luggage.wxa.jz.ad as WxaAttributes
import com.tencent.luggage.wxa.jz.af as WxaAttributesManager
import com.tencent.luggage.wxa.ni.b as PerfReporter
import com.tencent.luggage.wxa.ov.b as PluginJsApiItem
import com.tencent.luggage.wxa.ph.a as PerfKeys
import com.tencent.luggage.wxa.re.fi as PluginJsApiInfo
import com.tencent.luggage.wxa.ri.am as TimeUtil
import com.tencent.luggage.wxa.ri.t as AppLog
import com.tencent.luggage.wxa.rz.b as Functional
import com.tencent.luggage.wxa.sc.d as TaskCallback
import com.tencent.luggage.wxa.sc.g as Pipelines
import com.tencent.luggage.wxa.sf.c as Tuple2
import com.tencent.luggage.wxa.sp.f as ThreadPool
import com.tencent.mm.plugin.appbrand.appcache.ak as WxaPkgInfo
import com.tencent.mm.plugin.appbrand.appcache.r as PkgCache
import com.tencent.mm.plugin.appbrand.f as AppBrandRuntime
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import java.util.HashMap

/*
* 负责准备小程序启动所需要的数据
* [sysConfig] 是终产物，参见：
*  - [SysConfigBuilder]
*
* 本职充当管线，对各个参与部分进行编排
* */
object WxaLaunchPrepare {
    /**
     * Receives the outcome of one prepare run: the finished config, or the failure that stopped
     * it.
     */
    interface PrepareCallback {
        fun onSuccess(sysConfig: SysConfig)
        fun onError(throwable: Throwable)
    }


    /**
     * The caller's callback may be null; the wrapper still forwards errors to it when present and
     * logs them with the app id either way.
     */
    @JvmStatic
    fun prepare(rt: AppRuntime, callback: PrepareCallback?) {
        PrepareProcess(rt, object : PrepareCallback {
            override fun onSuccess(sysConfig: SysConfig) {
                callback?.onSuccess(sysConfig)
            }

            override fun onError(throwable: Throwable) {
                callback?.onError(throwable)
                // Logging happens after forwarding, so the callback sees the error first.
                LaunchLogger.a(rt.aj(), msg = "WxaLaunchPrepareProcess.waitForPrepared.onError($throwable)")
            }
        }).execute()
    }

    private class PrepareProcess(
        private val runtime: AppRuntime,
        private val callback: PrepareCallback?,
    ) {
        /**
         * Used only to tell concurrent runs apart in log lines.
         */
        private val instanceHash = this.hashCode()
        /**
         * The app id, version type, env version, wrapping info, launch options and instance id are
         * read from the runtime once, when the process is built.
         */
        private val appId = runtime.aj()
        private val versionType = runtime.ak()
        private val envVersion = runtime.aA()
        private val pkgWrappingInfo = runtime.N()
        private val appLaunchOptions = runtime.m()
        private val wxaInstanceId = pkgWrappingInfo.l()
        /**
         * Set before the three loads start; getWxaPkg and both loaders read it, so calling them
         * earlier would throw UninitializedPropertyAccessException.
         */
        private lateinit var wxaAttributes: WxaAttributes

        fun execute() {
            AppLog.d(
                "Luggage.WxaLaunchPrepareProcess|runProfiled",
                "execute --START-- |instance:$instanceHash, appId:$appId, versionType:$versionType, ts:${TimeUtil.d()}"
            )
            // GlobalScope ties the run to no caller scope, so only the runtime-finish hook below
            // can stop it. The handler reports exceptions that escape the body, such as those from
            // the cache setup or the config builder.
            val job = GlobalScope.launch(
                Dispatchers.IO + CoroutineExceptionHandler { _, exception ->
                    AppLog.b(
                        "Luggage.WxaLaunchPrepareProcess|runProfiled",
                        "CoroutineExceptionHandler |instance:$instanceHash $exception"
                    )
                    this@PrepareProcess.callback?.onError(exception)
                }
            ) {
                // Cache setup runs only when the runtime has none, and is timed between the two
                // PerfReporter calls under the same key.
                if (runtime.R() == null) {
                    PerfReporter.a(appId, PerfKeys.t)
                    PkgCache.a.a()
                    runtime.a(PkgCache.b())
                    PerfReporter.b(appId, PerfKeys.t)
                }

                val attributes = WxaAttributesManager.a().b(appId)
                // Without attributes nothing can be loaded, so the run stops here and reports a
                // NullPointerException before any async starts.
                if (attributes == null) {
                    AppLog.b(
                        "Luggage.WxaLaunchPrepareProcess|runProfiled",
                        "execute --ERROR-- get NULL WxaAttributes |instance:$instanceHash, appId:$appId, versionType:$versionType, ts:${TimeUtil.d()}"
                    )
                    callback?.onError(NullPointerException("WxaAttributes is NULL"))
                    return@launch
                }
                wxaAttributes = attributes

                // 三项数据并行获取，互不影响
                val loadJob = SupervisorJob()
                // loadJob has no parent, so cancelling the launch job would not reach the loads on
                // its own. This hook cancels them once the launch job completes for any reason.
                coroutineContext[Job]?.invokeOnCompletion { loadJob.cancel() }
                val wxaPkgDeferred = async(
                    coroutineContext + loadJob
                ) {
                    getWxaPkg()
                }

                // The asyncs share a SupervisorJob, so a failure in one does not cancel the
                // launch job or the other loads. The exception is rethrown by await and handled
                // below.
                val pluginJsApiInfoDeferred = async(
                    coroutineContext + loadJob
                ) {
                    getPluginJsApiInfo()
                }

                val pluginJsApiDeferred = async(
                    coroutineContext + loadJob
                ) {
                    getPluginJsApiMap()
                }

                // Results are awaited in a fixed order, and only the first failure in that order
                // is reported. For example, if the plugin info fails while the package is still
                // loading, onError fires only after the package await finishes. The early return
                // then completes the launch job, and the hook above cancels the map load if it is
                // still running.
                val wxaPkgWrappingInfo = try {
                    wxaPkgDeferred.await()
                } catch (e: Exception) {
                    AppLog.b(
                        "Luggage.WxaLaunchPrepareProcess|runProfiled",
                        "execute --ERROR-- get wxaPkgWrappingInfo failed by $e |instance:$instanceHash, appId:$appId, versionType:$versionType, ts:${TimeUtil.d()}"
                    )
                    callback?.onError(e)
                    return@launch
                }

                val pluginJsApiInfo = try {
                    pluginJsApiInfoDeferred.await()
                } catch (e: Exception) {
                    AppLog.b(
                        "Luggage.WxaLaunchPrepareProcess|runProfiled",
                        "execute --ERROR-- get launchPB failed by $e |instance:$instanceHash, appId:$appId, versionType:$versionType, ts:${TimeUtil.d()}"
                    )
                    callback?.onError(e)
                    return@launch
                }
                // launchPB holds the plugin JS API map keyed by string.
                val launchPB = try {
                    pluginJsApiDeferred.await()
                } catch (e: Exception) {
                    AppLog.b(
                        "Luggage.WxaLaunchPrepareProcess|runProfiled",
                        "execute --ERROR-- get PluginJsApiInfo failed by $e |instance:$instanceHash, appId:$appId, versionType:$versionType, ts:${TimeUtil.d()}"
                    )
                    callback?.onError(e)
                    return@launch
                }

                // The map is not passed to the builder; it is attached afterwards.
                val sysConfig = SysConfigBuilder.a(
                    appId,
                    wxaAttributes,
                    wxaPkgWrappingInfo,
                    pluginJsApiInfo
                )
                // An empty map leaves the built config's g field as the builder set it; a
                // non-empty one is copied into a new HashMap.
                if (launchPB.isNotEmpty()) {
                    sysConfig.g = HashMap(launchPB)
                }
                AppLog.d(
                    "Luggage.WxaLaunchPrepareProcess|runProfiled",
                    "execute --END-- |instance:$instanceHash, appId:$appId, versionType:$versionType, ts:${TimeUtil.d()}"
                )
                // Success is reported before the follow-up task is queued, so the caller never
                // waits on it.
                callback?.onSuccess(sysConfig)
                ThreadPool.a.c {
                    // Runs on the thread pool with the runtime, its wrapping info and the finished
                    // config.
                    SysConfigBuilder.a(runtime, pkgWrappingInfo, sysConfig)
                }
            }
            // runtime 结束时取消尚未完成的准备任务
            LifecycleHelper.a(runtime as AppBrandRuntime) {
                d {
                    // Cancellation is skipped once the job has finished, so a runtime that ends
                    // after a successful prepare does not disturb it.
                    if (!job.isCompleted) {
                        job.cancel("Runtime finished")
                    }
                }
            }
        }

        /**
         * Turns the callback-based pipeline into a suspend call. The tracker records START, then
         * OK or FAIL for the package fetch, and whichever pipeline callback fires resumes the
         * continuation.
         */
        suspend fun getWxaPkg(): WxaPkgInfo =
            suspendCoroutine { continuation ->
                val startTime = TimeUtil.b()

                WxaInstanceTracker.a(
                    wxaInstanceId,
                    WxaInstanceTracker.e.GET_WXA_PKG,
                    WxaInstanceTracker.d.START
                )
                runtime.run {
                    Pipelines.a(this, wxaAttributes)
                        .b(Functional { pair: Tuple2<AppRuntime, WxaAttributes> ->
                            try {
                                // A loader failure is handed to Pipelines.b() and the step returns
                                // null instead of throwing out of the pipeline.
                                WxaPkgLoader().a(pair)
                            } catch (e: Throwable) {
                                Pipelines.b().a(e)
                                null
                            }
                        })
                        .b(object : TaskCallback.b {
                            override fun onTerminate(p0: Any?) {
                                val pkg = p0 as WxaPkgInfo?
                                AppLog.d(
                                    "Luggage.WxaLaunchPrepareProcess|runProfiled",
                                    "|runProfiled| onSuccess appId:$appId, ts:${TimeUtil.d()}, cost:${TimeUtil.b() - startTime}"
                                )
                                WxaInstanceTracker.a(
                                    wxaInstanceId,
                                    WxaInstanceTracker.e.GET_WXA_PKG,
                                    WxaInstanceTracker.d.OK
                                )
                                // A null result makes the !! throw here, so the continuation is
                                // never resumed with null.
                                continuation.resume(pkg!!)
                            }
                        }).b(object : TaskCallback.a {
                            override fun onInterrupt(p0: Any?) {
                                AppLog.d(
                                    "Luggage.WxaLaunchPrepareProcess|runProfiled",
                                    "|runProfiled| onError($p0) appId:$appId, ts:${TimeUtil.d()}, cost:${TimeUtil.b() - startTime}"
                                )
                                // A non-Throwable reason is wrapped, so a String "timeout" becomes
                                // Error("timeout"), whose message goes to the tracker. Because
                                // Error is not an Exception, the await's catch block misses it and
                                // it reaches the coroutine exception handler, which calls onError.
                                val throwable = if (p0 is Throwable) p0 else {
                                    Error(p0.toString())
                                }
                                WxaInstanceTracker.a(
                                    wxaInstanceId,
                                    WxaInstanceTracker.e.GET_WXA_PKG,
                                    WxaInstanceTracker.d.FAIL,
                                    throwable.message
                                )
                                continuation.resumeWithException(throwable)
                            }
                        })
                }
            }

        /**
         * Builds a fresh loader on each call and reads the runtime and the shared attributes.
         */
        suspend fun getPluginJsApiInfo(): PluginJsApiInfo {
            return PluginInfoLoader().a(runtime, wxaAttributes)
        }

        /**
         * Also uses a fresh loader. Its map is attached to the config only when it is non-empty.
         */
        suspend fun getPluginJsApiMap(): Map<String, PluginJsApiItem> {
            return JsApiInfoLoader().a(runtime, wxaAttributes)
        }

    }
}

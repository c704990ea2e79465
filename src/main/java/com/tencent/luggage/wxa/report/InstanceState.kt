/*
 * Holds per-instance report state: timing fields, flags and stats holders on top of
 * InstanceStateBase. getLifecycleKind reads runtime, which is lateinit, so runtime must be set
 * first or the call throws UninitializedPropertyAccessException.
 */
package com.tencent.luggage.wxa.report

import com.tencent.luggage.wxa.dq.AppConfigBase
import com.tencent.luggage.wxa.eh.WxaRuntime
import com.tencent.luggage.wxa.jn.AppRunningState
import com.tencent.luggage.wxa.pc.AppLaunchOptions
import com.tencent.luggage.wxa.pc.StateTimes
import com.tencent.luggage.wxa.pe.InstanceStateBase

@Suppress("LongParameterList", "TooManyFunctions")
class InstanceState(
    instanceId: String,
    initConfigLU: AppConfigBase,
    statObj: AppLaunchOptions
) : InstanceStateBase(instanceId, initConfigLU, statObj) {
    lateinit var runtime: WxaRuntime
    var startTime: Long = 0L
    var lastTime: Long = 0L

    /**
     * Volatile so a write on one thread is seen by readers on other threads without a lock.
     */
    @Volatile
    var reported: Boolean = false

    var loadStart: Long = 0L
    var loadEnd: Long = 0L

    var firstRender: Long = 0L

    var readyTime: Long = 0L

    @Volatile
    var stateCode: Int = 4
    var hidden: Boolean = false
    var version: Int = 0

    val pageLoader = CanvasInfo()

    val sessionStats = SessionReporter.SessionStats()

    val hostStats = HostStats()

    // 前台 0，后台 1，挂起/销毁 2，未知 0
    fun getLifecycleKind(): Int = when (runtime.getRunningStateController().getState()) {
        AppRunningState.BACKGROUND -> 1
        AppRunningState.SUSPEND, AppRunningState.DESTROYED -> 2
        else -> 0
    }

    /**
     * The result depends on the current stateCode, so it changes whenever that field does.
     */
    fun getStateTiming(): Long = StateTimes.forState(stateCode)
}

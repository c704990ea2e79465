/*
 * Holds the application context and host app id for reporting code; until init runs they stay null
 * and an empty id.
 */
package com.tencent.minigame.wrapper.extendcommon.report

import android.app.Application
import android.content.Context

/**
 * 埋点上报的公共配置，由 SDK 初始化时设置
 */
object ReportConfig {
    private var context: Context? = null
    private var hostAppId: String = ""

    fun init(app: Application, hostAppId: String) {
        // Falls back to the Application itself if it reports no application context.
        this.context = app.applicationContext ?: app
        this.hostAppId = hostAppId
    }

    fun getContext(): Context? = context

    fun getHostAppId(): String = hostAppId

    /**
     * DFM（动态模块）SDK 版本，整包接入时为空
     */
    fun getDfmSdkVersion(): String = ""
}

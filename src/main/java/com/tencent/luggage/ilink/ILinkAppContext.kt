/*
 * Holds one process-wide iLink context, set up once from a file directory, and hands out app
 * sessions from it. The shared instance is created in the companion object and the constructor is
 * private. init must run before createAppSession, because createAppSession dereferences
 * ilinkContext with !! and would throw while it is still null. init first configures the iLink log
 * manager and opens it on the xlog directory, then builds the start config and initializes the
 * context, so logging is ready before the context starts.
 */
package com.tencent.luggage.ilink

import android.util.Log
import com.tencent.ilink.AppSession
import com.tencent.ilink.IlinkContext
import com.tencent.ilink.IlinkLogManager
import com.tencent.ilink.base.IlinkLogConfig
import com.tencent.ilink.network.IlinkLogLevel
import com.tencent.ilink.network.IlinkRunningMode
import com.tencent.ilink.network.IlinkStartConfig
import com.tencent.luggage.wxa.ilinksupport.ILinkDebugConfig
import com.tencent.luggage.wxa.util.AppLog
import com.tencent.luggage.wxa.util.BuildFlags
import com.tencent.luggage.wxaapi.internal.WxaApiDebug
import com.tencent.luggage.wxaapi.internal.WxaApiPaths

class ILinkAppContext private constructor() {

    private var ilinkContext: IlinkContext? = null
    private var logManager: IlinkLogManager? = null
    private var appIdKey: String? = null
    private var initStack: String? = null
    private var initialized = false

    private var appSession: AppSession? = null

    fun init(filePath: String?) {
        // Later calls return at once, so the first filePath is the one kept, and the log manager
        // and context are never configured twice.
        if (initialized) return

        initialized = true

        AppLog.d(TAG, "init stack:[" + filePath + "], " + Log.getStackTraceString(Throwable()) + ", ");
        initStack = filePath
        ilinkContext = IlinkContext.getInstance()
        logManager = IlinkLogManager.getInstance()
        appIdKey = "iLinkAppId"

        val logConfig = IlinkLogConfig.newBuilder()
            .setLevel(IlinkLogLevel.kIlinkLogLevelInfo)
            .setCustomLog(false)
            .setEnableConsole(BuildFlags.DEBUG || WxaApiDebug.isDebugEnabled())
            .setEnableFilter(false)
            .build()
        logManager!!.init(logConfig)
        AppLog.d(TAG, "ILinkAppContext xlog dir " + WxaApiPaths.xlogDir)
        logManager!!.open(WxaApiPaths.xlogDir, null)

        val configBuilder = IlinkStartConfig.newBuilder()
            .setFileDir(initStack)
            .setDebugNet(0)
            .setRunningMode(IlinkRunningMode.kIlinkAppMode)
            .setSelectDomain(4)
        // When network debugging is enabled, the default debug-net value 0 becomes 1 and a debug
        // IP is supplied; otherwise the builder keeps its release settings.
        if (ILinkDebugConfig.isDebugNetEnabled()) {
            configBuilder.setDebugNet(1)
            val debugIp = ILinkDebugConfig.getDebugIp()
            AppLog.d("ILinkAppContext", "debug IP is $debugIp")
            configBuilder.setDebugIp(debugIp)
        } else {
            AppLog.d("ILinkAppContext", "debug IP is release")
        }
        val config = configBuilder.build()
        ilinkContext!!.init(config)
    }

    fun createAppSession(iLinkAppId: String): AppSession {
        AppLog.d(TAG, "createAppSession iLinkAppId:$iLinkAppId")
        // Each call replaces the stored session, so only the most recently created one is kept
        // here.
        appSession = ilinkContext!!.newAppSession(iLinkAppId)
        return appSession!!
    }

    companion object {
        private const val TAG = "ILinkAppContext"

        val instance = ILinkAppContext()
    }

}

/*
 * Connects a mini-game host to a WxaApi instance. Init runs only in an allowed process: it sets up
 * the extension base context, the JS API pool and the ad module settings, then installs one invoke
 * handler. That handler sends each JS bridge call either to a pooled BaseJsApi class or to the
 * function-call result path. Native code calls into JS through sendFunctionCall, which tags each
 * request with a UUID, stores it in functionCallMap, sends a "functionCall" event and schedules a
 * timeout. The JS reply or the timeout, whichever removes the entry first, notifies the listener,
 * so each listener gets onResult or onTimeOut exactly once. The remaining overrides pass wxaApi
 * services to the extension base, so wxaApi must be assigned by setUp before they are used.
 */
package com.tencent.wagameglobal

import android.app.Application
import android.content.Context
import android.util.Log
import com.tencent.luggage.wxaapi.GameDataTransferApi
import com.tencent.luggage.wxaapi.WxaApi
import com.tencent.luggage.wxaapi.WxaAppCloseRetainPrivateListener
import com.tencent.luggage.wxaapi.WxaExtendApiJSBridge
import com.tencent.luggage.wxaapi.WxaGameActionSheetDelegate
import com.tencent.luggage.wxaapi.WxaGameActionSheetDelegate.GameMenuItem
import com.tencent.minigame.wrapper.extendcommon.AdChannelType
import com.tencent.wagameglobal.module.FunctionCall
import com.tencent.wagameglobal.module.FunctionCallEvent
import com.tencent.wagameglobal.module.JsBridgeManager
import com.tencent.wagameglobal.module.ModuleManager
import com.tencent.wxa.extendbase.BaseJsApi
import com.tencent.wxa.extendbase.IMiniGameSdkInternalInterface
import com.tencent.wxa.extendbase.JSBridgeInvokeCallback
import com.tencent.wxa.extendbase.MainHandler
import com.tencent.wxa.extendbase.WxaExtendBaseContxt
import com.tencent.wxa.extendbase.storage.IMiniGameMMKVFactory
import com.tencent.wxa.extendbase.utils.ProcessUtil
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Description: The initialization of internal logic and the function implementation of cross-process events
 */
object MiniGameSdkWrapper : IMiniGameSdkInternalInterface {

    private const val TAG = "MiniGameSdkWrapper"

    /**
     * Assigned only in setUp, which runs only when the process check in init passes. In any other
     * process, reading it throws UninitializedPropertyAccessException.
     */
    lateinit var wxaApi: WxaApi

    /**
     * Built on the first getMiniGameMMKVFactoryInternal call and then reused for every later call.
     */
    private val mmkv: IMiniGameMMKVFactory by lazy {
        WxaGameMMKVFactory()
    }

    /**
     * Pending native-to-JS calls keyed by requestId. An entry is added in sendFunctionCall and
     * removed by either the JS reply or the timeout. The map is concurrent because the reply path
     * checks containsKey on the bridge's calling thread, while removal happens in tasks posted to
     * MainHandler.
     */
    private val functionCallMap = ConcurrentHashMap<String, FunctionCall>()

    internal val jsManager by lazy {
        JsBridgeManager()
    }

    /**
     * Initialization of the MiniGame SDK.
     *
     * @deprecated This initialization method is deprecated. Please use the new MiniGameApi for initialization.
     *
     * @param application The application used for initialization.
     * @param adAppId The ad AppId.
     * @param adAppKey The ad AppKey.
     * @param adChannel The ad channel type used.
     */
    @Suppress("DeprecatedCallableAddReplaceWith")
    @Deprecated(message = "Please use MiniGameApi for initialization. If you were previously using this method, keep the original logic unchanged.")
    fun init(
        application: Application,
        wxaApi: WxaApi,
        adAppId: String,
        adAppKey: String?,
        adChannel: AdChannelType = AdChannelType.AUTO
    ) {
        // Start time, used only for the cost log at the end, which is written even when setup is
        // skipped.
        val start = System.currentTimeMillis()
        // Get the current process name and ensure it is executed in the app's main process or the mini-game container process
        val processName = ProcessUtil.safeGetProcessName(application)
        // For example, a process named "<pkg>:wxa_container" or exactly "<pkg>" passes, while
        // "<pkg>:push" fails both tests. A null or empty name skips all setup, so no invoke
        // handler is installed.
        if (!processName.isNullOrEmpty() && (processName.contains(":wxa_container") || processName == application.packageName)) {
            // Passes this object as the internal interface to WxaExtendBaseContxt before the pool
            // and the handler are set up.
            WxaExtendBaseContxt.init(application, this)
            jsManager.initJsApiPool()
            setUp(application, wxaApi, processName, adAppId, adAppKey, adChannel)
        }
        Log.i(TAG, "init costTime = ${System.currentTimeMillis() - start}ms")
    }

    /**
     * Initialization of the MiniGame SDK.
     *
     * @deprecated This interface is deprecated. Please use the new MiniGameApi for initialization.
     */
    @Suppress("DeprecatedCallableAddReplaceWith")
    @Deprecated(message = "Please use MiniGameApi for initialization. If you were previously using this method, keep the original logic unchanged.")
    fun init(application: Application, wxaApi: WxaApi, amsAppId: String) {
        // Forwards to the full overload with no app key and the AUTO ad channel.
        init(application, wxaApi, amsAppId, null, AdChannelType.AUTO)
    }

    /**
     * Stores wxaApi, hands the ad settings to ModuleManager, installs the JS invoke handler and
     * registers the close listener, in that order.
     */
    private fun setUp(application: Application, wxaApi: WxaApi, processName: String, amsAppId: String, amsAppKey: String?, adChannel: AdChannelType = AdChannelType.AUTO) {
        this.wxaApi = wxaApi
        ModuleManager.setUp(amsAppId, amsAppKey, adChannel)
        wxaApi.extendApiJSBridge.setInvokeHandler(object : WxaExtendApiJSBridge.InvokeHandler {
            override fun invoke(
                wxaAppID: String,
                apiName: String,
                data: JSONObject?,
                callback: WxaExtendApiJSBridge.InvokeCallback
            ): Boolean {
                // An api that must run in the main process is not handled here when this is not the main process.
                if (jsManager.isRunInMainProcess(apiName)) {
                    // Returns false without calling back, so this process sends no callback for a
                    // main-process-only api. For example, inside ":wxa_container" such an api is
                    // left unanswered here.
                    if (processName != application.packageName) {
                        return false
                    }
                }
                Log.i(TAG, "invoke js api. apiName: $apiName processName: $processName")
                // This reserved name is checked before the pool lookup, so a pooled api with the
                // same name is never reached.
                if (apiName == "setFunctionCallResult") {
                    handleFunctionCallResult(wxaAppID, data, callback)
                } else {
                    if (jsManager.containsJsApi(apiName)) {
                        val jsApi = jsManager.getJsApi(apiName)
                        if (jsApi != null) {
                            // Each call gets a fresh instance through the public no-argument
                            // constructor. A class without one makes getConstructor throw out of
                            // the handler.
                            val api = jsApi.getConstructor().newInstance() as BaseJsApi
                            api.invoke(wxaAppID, data, object : JSBridgeInvokeCallback {
                                override fun callback(
                                    result: JSBridgeInvokeCallback.JSBridgeResult,
                                    msg: String?,
                                    resultData: JSONObject?
                                ) {
                                    // Maps the result: OK becomes OK, CANCEL becomes CANCEL, and
                                    // any other result becomes FAIL. msg and resultData pass
                                    // through unchanged.
                                    if (result == JSBridgeInvokeCallback.JSBridgeResult.OK) {
                                        callback.callback(WxaExtendApiJSBridge.ErrMsg.OK, msg, resultData)
                                    } else if (result == JSBridgeInvokeCallback.JSBridgeResult.CANCEL) {
                                        callback.callback(WxaExtendApiJSBridge.ErrMsg.CANCEL, msg, resultData)
                                    } else {
                                        callback.callback(WxaExtendApiJSBridge.ErrMsg.FAIL, msg, resultData)
                                    }
                                }
                            })
                        } else {
                            Log.e(TAG, "not found api")
                            callback.callback(WxaExtendApiJSBridge.ErrMsg.FAIL, "not found api", null)
                        }
                    } else {
                        Log.e(TAG, "not found api")
                        callback.callback(WxaExtendApiJSBridge.ErrMsg.FAIL, "not found api", null)
                    }
                }
                // Every path that reaches this line, including "not found api", has already
                // answered or will answer through the callback, so the call counts as handled.
                return true
            }
        })
        listenCloseEvent()
        Log.i(TAG, "init")
    }

    val context: Context
        get() = WxaExtendBaseContxt.application

    /**
     * An internal method that receives the cross-process event callback from JS and processes the result of the call.
     */
    private fun handleFunctionCallResult(wxaAppID: String, data: JSONObject?, callback: WxaExtendApiJSBridge.InvokeCallback) {
        // If data or a key is missing, requestId becomes "" and success becomes false, so a reply
        // without data fails on the empty-id check.
        val requestId = data?.optString("requestId") ?: ""
        val success = data?.optBoolean("success") ?: false
        if (requestId.isEmpty()) {
            Log.e(TAG, "requestId is empty")
            callback.callback(WxaExtendApiJSBridge.ErrMsg.FAIL, "requestId is empty", null)
        } else {
            // The entry is only checked here and removed later on the main thread. If the timeout
            // removes it first, the posted task finds nothing and the listener sees only
            // onTimeOut, while JS has still received OK.
            if (functionCallMap.containsKey(requestId)) {
                // Only process the callback on the main thread to avoid multi-threaded locking
                MainHandler.post {
                    handleFunctionCallResultMainThread(requestId, success, data)
                }
                // The acknowledgement goes to JS at once, before the posted task runs the
                // listener.
                callback.callback(WxaExtendApiJSBridge.ErrMsg.OK, "", null)
            } else {
                Log.e(TAG, "requestId not found")
                callback.callback(WxaExtendApiJSBridge.ErrMsg.FAIL, "requestId not found", null)
            }
        }
    }

    private fun handleFunctionCallResultMainThread(requestId: String, success: Boolean, data: JSONObject?) {
        // A null result means the timeout has already consumed this request, so the reply is
        // dropped.
        val call = functionCallMap.remove(requestId) ?: return
        Log.i(TAG, "Function call result, functionName:${call.functionName}, responseTime=${System.currentTimeMillis() - call.sendTime}ms, data: $data")
        call.eventListener.onResult(requestId, success, data)
    }

    /**
     * Sends a function call event to JS and waits for its result or a timeout.
     */
    fun sendFunctionCall(wxaAppID: String, functionName: String, argArray: JSONArray?, timeoutMS: Long, eventListener: FunctionCallEvent) {
        MainHandler.isMainThread()
        val requestId = UUID.randomUUID().toString()
        val sendMsg = JSONObject()
        sendMsg.put("functionName", functionName)
        sendMsg.put("requestId", requestId)
        if (argArray != null) {
            // args is sent as a JSON string rather than an array, and a null argArray becomes the
            // string "[]".
            sendMsg.put("args", argArray.toString())
        } else {
            sendMsg.put("args", "[]")
        }
        Log.w(TAG, "sendFunctionCall，mainThread:${MainHandler.isMainThread()}, requestId:$requestId, functionName: $functionName, argArray: $argArray, timeoutMS: $timeoutMS")
        val sendTime = System.currentTimeMillis()
        val call = FunctionCall(requestId, functionName, eventListener, sendTime, timeoutMS)
        // The entry is stored before the event is sent, so a reply that arrives quickly still
        // finds it.
        functionCallMap[requestId] = call
        WxaExtendBaseContxt.sendJSEvent(wxaAppID, "functionCall", sendMsg)
        // Schedules the timeout after sending. With timeoutMS 1000, the removal runs about one
        // second later unless the reply has already removed the entry.
        checkTimeout(requestId, timeoutMS)
    }

    /**
     * Listen for the user closing the game.
     */
    private fun listenCloseEvent() {
        wxaApi.getInternalApi()
            .addWxaAppCloseRetainPrivateListener(object : WxaAppCloseRetainPrivateListener {
                override fun onWxaAppCloseRetain(appId: String, allowBackgroundRunning: Boolean) {
                    // Only clients that have the GB_CLOSE_AS_EVENT behaviour are asked through JS.
                    // All other apps close immediately in the else branch.
                    if (GameClientManager.containsClient(appId)
                        && GameClientManager.getClient(appId).getBehaviour("GB_CLOSE_AS_EVENT")
                    ) {
                        Log.i(TAG, "onWxaAppBeforeClose，mainThread:${MainHandler.isMainThread()}")
                        sendFunctionCall(appId, "onUserClose", null, 1000L, object : FunctionCallEvent {
                            override fun onResult(requestId: String, success: Boolean, data: JSONObject?) {
                                Log.i(TAG, "onUserClose onResult，data: $data")
                                // A failed call to JS closes the app, so an error never keeps a
                                // game open.
                                if (!success) {
                                    wxaApi.getInternalApi()
                                        .realCloseWxaApp(appId, allowBackgroundRunning)
                                    return
                                }
                                // A missing "result" defaults to true and closes the app. Only an
                                // explicit false skips realCloseWxaApp, which leaves the app open.
                                val result = data?.optBoolean("result", true) ?: true
                                if (result) {
                                    wxaApi.getInternalApi()
                                        .realCloseWxaApp(appId, allowBackgroundRunning)
                                    return
                                }
                            }

                            // If JS does not answer within the 1000 ms passed above, the app
                            // closes.
                            override fun onTimeOut(requestId: String) {
                                Log.w(TAG, "Function call timeout for onUserClose")
                                wxaApi.getInternalApi()
                                    .realCloseWxaApp(appId, allowBackgroundRunning)
                            }
                        })
                    } else {
                        wxaApi.getInternalApi()
                            .realCloseWxaApp(appId, allowBackgroundRunning)
                    }
                }
            })
    }

    private fun checkTimeout(requestId: String, timeoutMS: Long) {
        MainHandler.isMainThread()
        // Guard against an empty id, in which case no timeout is scheduled.
        if (requestId.isEmpty()) {
            Log.e(TAG, "checkTimeout failed! requestId is empty")
            return
        }
        MainHandler.postDelayed({
            // remove is atomic, so only one of this task and the reply task gets the call.
            val call = functionCallMap.remove(requestId)
            if (call != null) {
                call.eventListener.onTimeOut(requestId)
            }
        }, timeoutMS)
    }

    override fun sendJSEventInternal(wxaAppID: String, eventName: String, data: JSONObject?) {
        wxaApi.getExtendApiJSBridge().sendJSEvent(wxaAppID, eventName, data)
    }

    override fun getUserIdInternal(): String {
        return wxaApi.getTdiUserId()
    }

    override fun setGameActionSheetMenuFromJsInternal(appId: String, menuItems: JSONArray) {
        val list = ArrayList<GameMenuItem>()
        val eventMap = LinkedHashMap<Int, String>()
        // Ids start at 1 and increase only for entries that are objects. For example, [obj, 5,
        // obj] gives ids 1 and 2. Each id maps to that item's clickEvent, and a missing clickEvent
        // maps to "".
        var cmdId = 1
        val len = menuItems.length()
        for (i in 0 until len) {
            val obj = menuItems.optJSONObject(i) ?: continue
            val item = GameMenuItem().apply {
                title = obj.optString("title", "")
                iconUrl = obj.optString("iconUrl", "")
                val evt = obj.optString("clickEvent", "")
                this.cmdId = cmdId
                eventMap[cmdId] = evt
            }
            list.add(item)
            cmdId++
        }

        // The delegate is registered under the key "JS_MENU" and keeps this call's list and
        // eventMap.
        wxaApi.addGameActionSheetDelegate("JS_MENU", object : WxaGameActionSheetDelegate {
            override fun getGameMenuItems(): List<GameMenuItem> {
                return list
            }

            override fun onGameMenuItemClick(cmdId: Int) {
                // Looks up the event name that the clicked cmdId was given when the menu was
                // built.
                val event = eventMap[cmdId]
                Log.i(TAG, "onMenuItemClick event = $event")
                // Forward the clicked menu item's event to JS
                sendJSEventInternal(appId, event!!, null)
            }
        })
    }


    override fun startWxaDebugActivityInternal(): Boolean {
        // The weak reference, or the activity it points to, may be null. In that case false is
        // returned and no debug activity is started.
        val activity = WxaExtendBaseContxt.curActivity?.get()
        if (activity == null) {
            Log.w(TAG, "startWxaDebugActivityInternal failed! curActivity is null")
            return false
        }
        wxaApi.debugApi.startWxaDebugActivity(activity)
        return true
    }

    override fun getMiniGameMMKVFactoryInternal(): IMiniGameMMKVFactory {
        return mmkv
    }

    override fun reportInternal(logID: Int, reportVal: String, isImportant: Boolean) {
        wxaApi.internalApi.kvReport(logID, reportVal, isImportant)
    }

    override fun requestDataTransferInternal(action: String, params: Map<String, Any>, callback: (String?, String?) -> Unit) {
        // Adapts the result and message from GameDataTransferApi into the Kotlin callback
        // unchanged.
        GameDataTransferApi.request(action, params) { result, msg ->
            callback(result, msg)
        }
    }
}

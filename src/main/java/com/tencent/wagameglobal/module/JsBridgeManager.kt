package com.tencent.wagameglobal.module

import com.tencent.wagameglobal.ad.jsapi.JsApiGetBackupAssets
import com.tencent.wagameglobal.ad.jsapi.JsApiGetGlobalStorage
import com.tencent.wagameglobal.ad.jsapi.JsApiGetHostInfo
import com.tencent.wagameglobal.ad.jsapi.JsApiSetGameActionSheetMenu
import com.tencent.wagameglobal.ad.jsapi.JsApiSetGameClientBehaviour
import com.tencent.wagameglobal.ad.jsapi.JsApiSetGlobalStorage
import com.tencent.wagameglobal.ad.jsapi.JsApiShowMinigameDebugActivity
import com.tencent.wxa.extendbase.BaseJsApi
import java.util.concurrent.ConcurrentHashMap

class JsBridgeManager {
    /**
     * This is a ConcurrentHashMap, so lookups from other threads can run while entries are added.
     * The main-process name set is a plain set.
     */
    private val jsApiMap = ConcurrentHashMap<String, Class<out BaseJsApi>>()

    // JsApi names that need to run in main process.
    // These are extracted from module descriptors with runInMainProcess=true.
    private val mainJsApiNameSet = mutableSetOf<String>()

    /**
     * Add JsApi to the pool.
     * @param methodName JsApi method name
     * @param clz JsApi class
     */
    fun addJsApi(methodName: String, clz: Class<out BaseJsApi>) {
        // A repeated name replaces the earlier class, so the last registration of a name wins.
        jsApiMap[methodName] = clz
    }

    /**
     * Initialize JsApi pool with base APIs and module APIs.
     */
    fun initJsApiPool() {
        // Base APIs (always available)
        addJsApi("getBackupAssets", JsApiGetBackupAssets::class.java)
        addJsApi("setGameActionSheetMenu", JsApiSetGameActionSheetMenu::class.java)
        addJsApi("setGlobalStorage", JsApiSetGlobalStorage::class.java)
        addJsApi("getGlobalStorage", JsApiGetGlobalStorage::class.java)
        addJsApi("setGameClientBehaviour", JsApiSetGameClientBehaviour::class.java)
        addJsApi("getHostInfo", JsApiGetHostInfo::class.java)
        addJsApi("showMinigameDebugActivity", JsApiShowMinigameDebugActivity::class.java)

        // Register all APIs from loaded modules (ad, pay, etc.)
        ModuleManager.getAllJsApis().forEach { descriptor ->
            if (descriptor.runInMainProcess) {
                // A name stays in this set once added, and nothing removes it. A later
                // registration of the same name that replaces the class does not clear it.
                mainJsApiNameSet.add(descriptor.jsName)
            }
            // Module APIs are added after the base APIs, so a module jsName equal to a base name
            // replaces that base class.
            addJsApi(descriptor.jsName, descriptor.apiClass)
        }
    }

    /**
     * Whether JsApi runs in main process
     * @param methodName JsApi method name
     */
    fun isRunInMainProcess(methodName: String): Boolean {
        // Base APIs are never added to the set, so they always report false here.
        return mainJsApiNameSet.contains(methodName)
    }

    /**
     * Check if JsApi pool contains the method name
     * @param methodName JsApi method name
     */
    fun containsJsApi(methodName: String): Boolean {
        return jsApiMap.containsKey(methodName)
    }

    /**
     * Get JsApi class
     * @param methodName JsApi method name
     */
    fun getJsApi(methodName: String): Class<out BaseJsApi>? {
        return jsApiMap[methodName]
    }
}

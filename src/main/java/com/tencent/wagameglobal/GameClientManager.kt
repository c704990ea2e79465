/*
 * Keeps one GameClient per appId in a process-wide ConcurrentHashMap. getClient creates it on the
 * first request and returns the stored instance until removeClient or clear drops it.
 */
package com.tencent.wagameglobal

import java.util.concurrent.ConcurrentHashMap

object GameClientManager {

    private val clientMap = ConcurrentHashMap<String, GameClient>()

    fun getClient(appId: String): GameClient {
        return clientMap.getOrPut(appId) {
            GameClient()
        }
    }

    fun removeClient(appId: String) {
        clientMap.remove(appId)
    }

    fun clear() {
        clientMap.clear()
    }

    fun containsClient(appId: String): Boolean {
        return clientMap.containsKey(appId)
    }
}

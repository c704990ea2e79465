/*
 * Holds a process-wide, insertion-ordered map of string keys to action-sheet delegates, locked on
 * the map itself so calls can come from different threads.
 */
package com.tencent.luggage.wxa.standalone_open_runtime.ui

import com.tencent.luggage.wxaapi.WxaGameActionSheetDelegate

object DelegateRegistry {
    private val delegates = LinkedHashMap<String, WxaGameActionSheetDelegate>()
    
    fun register(key: String, delegate: WxaGameActionSheetDelegate) {
        // Empty keys are ignored; registering an existing key replaces its delegate but keeps its
        // place in the order.
        if (key.isEmpty()) return
        synchronized(delegates) { delegates[key] = delegate }
    }
    
    fun unregister(key: String) {
        if (key.isEmpty()) return
        synchronized(delegates) { delegates.remove(key) }
    }
    
    fun getAll(): List<WxaGameActionSheetDelegate> {
        return synchronized(delegates) { 
            delegates.values.toList() 
        }
    }
}

/*
 * Adapts one MMKV instance to IMiniGameMMKVHandler by forwarding each call unchanged. The getters
 * return the given default when a key is absent, and close closes the wrapped instance, so later
 * calls go to a closed instance.
 */
package com.tencent.wagameglobal

import com.tencent.mmkv.MMKV
import com.tencent.wxa.extendbase.storage.IMiniGameMMKVHandler

class WaGameMMKVHandler(private val mmkv: MMKV) : IMiniGameMMKVHandler {

    override fun setString(key: String, value: String) {
        mmkv.encode(key, value)
    }

    override fun getString(key: String, defaultValue: String?): String? {
        return mmkv.decodeString(key, defaultValue)
    }

    override fun setBoolean(key: String, value: Boolean) {
        mmkv.encode(key, value)
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return mmkv.getBoolean(key, defaultValue)
    }

    override fun removeValueForKey(key: String) {
        mmkv.removeValueForKey(key)
    }

    override fun close() {
        mmkv.close()
    }
}

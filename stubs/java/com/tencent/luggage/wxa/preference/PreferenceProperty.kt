// Stand-in for the game runtime SDK's preference delegate (com.tencent.luggage.wxa.preference.PreferenceProperty): a property kept in the runtime's key-value store under its name.
package com.tencent.luggage.wxa.preference

import com.tencent.luggage.wxa.util.MmkvStore
import kotlin.reflect.KProperty

class PreferenceProperty<T>(private val defaultValue: T, private val storeId: String = "wxa_standin_preferences") {
    private val store by lazy { MmkvStore.of(storeId) }

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val key = property.name
        if (!store.contains(key)) return defaultValue
        return when (defaultValue) {
            is Int -> store.getInt(key, defaultValue)
            is Long -> store.getLong(key, defaultValue)
            is Boolean -> store.getBoolean(key, defaultValue)
            is Float -> store.getFloat(key, defaultValue)
            else -> store.getString(key, defaultValue as String?)
        } as T
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val key = property.name
        when (value) {
            is Int -> store.putInt(key, value)
            is Long -> store.putLong(key, value)
            is Boolean -> store.putBoolean(key, value)
            is Float -> store.putFloat(key, value)
            else -> store.putString(key, value as String?)
        }
    }
}

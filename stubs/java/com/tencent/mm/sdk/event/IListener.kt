// Stand-in for the game runtime's event listener (com.tencent.mm.sdk.event.IListener): alive() attaches it to its host.
package com.tencent.mm.sdk.event

import com.tencent.luggage.wxa.lifecycle.EventHost

abstract class IListener<E : Any>(private val host: EventHost) {
    private val eventClass: Class<*>? = runCatching {
        ((javaClass.genericSuperclass as java.lang.reflect.ParameterizedType).actualTypeArguments[0] as Class<*>)
    }.getOrNull()

    abstract fun callback(event: E): Boolean

    fun alive(): IListener<E> {
        EventHost.add(this)
        return this
    }

    fun dead() {
        EventHost.remove(this)
    }

    @Suppress("UNCHECKED_CAST")
    internal fun dispatch(event: Any) {
        if (eventClass == null || eventClass.isInstance(event)) {
            callback(event as E)
        }
    }
}

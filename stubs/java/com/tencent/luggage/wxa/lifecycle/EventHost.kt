// Stand-in for the game runtime SDK's event host (com.tencent.luggage.wxa.lifecycle.EventHost): the bus runtime events are published on.
package com.tencent.luggage.wxa.lifecycle

import com.tencent.mm.sdk.event.IListener
import java.util.concurrent.CopyOnWriteArrayList

object EventHost {
    private val listeners = CopyOnWriteArrayList<IListener<*>>()

    @JvmStatic
    fun add(listener: IListener<*>) {
        listeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun remove(listener: IListener<*>) {
        listeners.remove(listener)
    }

    /** Hands the event to each live listener of its type. */
    @JvmStatic
    fun publish(event: Any) {
        for (l in listeners) {
            l.dispatch(event)
        }
    }
}

// Stand-in for the game runtime SDK's runtime lifecycle helper (obfuscated name com.tencent.luggage.wxa.ej.h.a; imported as LifecycleHelper): a(runtime) { d { ... } } runs the block when the runtime finishes.
package com.tencent.luggage.wxa.ej.h

import com.tencent.mm.plugin.appbrand.f

object a {
    class Lifecycle internal constructor(private val runtime: f) {
        fun d(onFinish: () -> Unit) {
            runtime.addOnFinish { onFinish() }
        }
    }

    fun a(runtime: f, block: Lifecycle.() -> Unit) {
        Lifecycle(runtime).block()
    }
}

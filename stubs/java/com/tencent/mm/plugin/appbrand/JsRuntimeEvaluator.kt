// Stand-in for the game runtime's JS evaluator wrapper (com.tencent.mm.plugin.appbrand.JsRuntimeEvaluator): a JsEvaluator made from a function.
package com.tencent.mm.plugin.appbrand

import android.webkit.ValueCallback
import com.tencent.luggage.wxa.jsruntime.JsEvaluator

class JsRuntimeEvaluator(private val evaluate: (String?, ValueCallback<String?>?) -> Unit) : JsEvaluator {
    override fun evaluateJavascript(script: String?, callback: ValueCallback<String>?) {
        @Suppress("UNCHECKED_CAST")
        evaluate(script, callback as ValueCallback<String?>?)
    }
}

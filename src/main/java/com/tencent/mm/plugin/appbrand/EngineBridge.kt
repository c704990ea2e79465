/*
 * Adapts a V8ScriptEngine to the JsEvaluator interface. create wraps the engine in a
 * JsRuntimeEvaluator, whose evaluation goes through evaluateAndNotify. That method runs the script
 * on the engine and passes only the result string to the caller's callback, dropping the engine's
 * execution info.
 */
package com.tencent.mm.plugin.appbrand

import android.webkit.ValueCallback
import com.tencent.luggage.wxa.jsruntime.JsEvaluator
import com.tencent.mm.appbrand.v8.V8ScriptEngine

internal class EngineBridge {
    companion object {
        @JvmStatic
        fun create(engine: V8ScriptEngine): JsEvaluator {
            return JsRuntimeEvaluator { s, valueCallback ->
                evaluateAndNotify(
                    engine,
                    s,
                    valueCallback,
                )
            }
        }

        private fun evaluateAndNotify(
            engine: V8ScriptEngine,
            s: String?,
            valueCallback: ValueCallback<String?>?,
        ) {
            engine.evaluateJavascript(s) { s, execInfo -> invokeCallback(valueCallback, s, execInfo) }
        }

        private fun invokeCallback(
            valueCallback: ValueCallback<String?>?,
            s: String?,
            execInfo: V8ScriptEngine.ExecInfo?,
        ) {
            // With a null callback the result is discarded; execInfo is never used.
            valueCallback?.onReceiveValue(s)
        }
    }
}

package com.tencent.luggage.wxa.jsruntime;

import android.webkit.ValueCallback;

/**
 * Stand-in for the game runtime SDK's JS evaluator: runs a script and hands back its result text.
 */
public interface JsEvaluator {
    void evaluateJavascript(String script, ValueCallback<String> callback);
}

package com.tencent.mm.appbrand.v8;

/**
 * Stand-in for the game runtime's V8 script engine. It has no JS engine: a script that is a JSON literal (number,
 * string in quotes, true/false/null, object or array) evaluates to itself; any other script to "undefined".
 */
public class V8ScriptEngine {

    /** How a run went. */
    public static final class ExecInfo {
        public final long costMs;

        public ExecInfo(long costMs) {
            this.costMs = costMs;
        }
    }

    public interface ResultCallback {
        void onResult(String result, ExecInfo info);
    }

    public void evaluateJavascript(String script, ResultCallback callback) {
        long start = System.currentTimeMillis();
        String s = script == null ? "" : script.trim();
        String result;
        try {
            Object v = new org.json.JSONTokener(s).nextValue();
            result = v instanceof String ? org.json.JSONObject.quote((String) v) : String.valueOf(v);
        } catch (Exception e) {
            result = "undefined";
        }
        if (callback != null) {
            callback.onResult(result, new ExecInfo(System.currentTimeMillis() - start));
        }
    }
}

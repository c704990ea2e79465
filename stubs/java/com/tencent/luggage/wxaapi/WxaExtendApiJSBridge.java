package com.tencent.luggage.wxaapi;

import android.util.Log;

import com.tencent.luggage.wxaapi.internal.RuntimeReports;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game runtime SDK's extend-API JS bridge (WxaApi.getExtendApiJSBridge()): the host sets one invoke
 * handler; a game's JS calls an API by name with a JSON argument and gets the handler's callback; the host sends JS
 * events back. In the stand-in the "game" is a caller of {@link #invoke(String, String, String)} (tests, the start
 * command), and the events the host sends are collected in {@link #getSentEvents()}. Each handled call is reported as
 * the runtime reports a JS API call (JsApiCallReport, JsApiCallReport2).
 */
public class WxaExtendApiJSBridge {
    private static final String TAG = "WxaExtendApiJSBridge";
    private static volatile WxaExtendApiJSBridge current;

    public enum ErrMsg { OK, CANCEL, FAIL }

    public interface InvokeHandler {
        /** Returns false when the API is not handled (e.g. not in this process). */
        boolean invoke(String wxaAppID, String apiName, JSONObject data, InvokeCallback callback);
    }

    public interface InvokeCallback {
        void callback(ErrMsg errMsg, String msg, JSONObject data);
    }

    /** What one invoke came back with. */
    public static final class Result {
        public final String apiName;
        public boolean handled;
        public boolean called;
        public ErrMsg errMsg;
        public String msg;
        public JSONObject data;

        Result(String apiName) {
            this.apiName = apiName;
        }

        public boolean isOk() {
            return called && errMsg == ErrMsg.OK;
        }

        /** As a game sees it: {"errMsg":"apiName:ok|fail|cancel[ msg]", ...data}. */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                if (data != null) {
                    json = new JSONObject(data.toString());
                }
                String state = !called ? "fail" : errMsg.name().toLowerCase();
                String text = !called ? (handled ? "no callback" : "not handled") : msg;
                json.put("errMsg", apiName + ":" + state + (text == null || text.isEmpty() ? "" : " " + text));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return json;
        }

        @Override
        public String toString() {
            return toJson().toString();
        }
    }

    /** An event the host sent to a game. */
    public static final class Event {
        public final String appId;
        public final String name;
        public final JSONObject data;

        Event(String appId, String name, JSONObject data) {
            this.appId = appId;
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return appId + " " + name + " " + data;
        }
    }

    private volatile InvokeHandler handler;
    private final List<Event> sentEvents = new ArrayList<>();

    public WxaExtendApiJSBridge() {
        current = this;
    }

    /** The bridge of the latest created api (the one the host set its handler on). */
    public static WxaExtendApiJSBridge current() {
        return current;
    }

    public void setInvokeHandler(InvokeHandler handler) {
        this.handler = handler;
    }

    public void sendJSEvent(String appId, String eventName, JSONObject data) {
        Log.i(TAG, "sendJSEvent appId=" + appId + " event=" + eventName + " data=" + data);
        synchronized (sentEvents) {
            sentEvents.add(new Event(appId, eventName, data));
        }
    }

    public List<Event> getSentEvents() {
        synchronized (sentEvents) {
            return new ArrayList<>(sentEvents);
        }
    }

    /**
     * Calls the JS API apiName for the game appId with the JSON text jsonData (null or "" for none), as a game's JS
     * would. The result holds the callback the host answered with, if it answered while handling the call.
     */
    public Result invoke(String appId, String apiName, String jsonData) {
        Result result = new Result(apiName);
        InvokeHandler h = handler;
        if (h == null) {
            Log.w(TAG, "invoke " + apiName + ": no invoke handler set");
            return result;
        }
        JSONObject data = null;
        if (jsonData != null && !jsonData.isEmpty()) {
            try {
                data = new JSONObject(jsonData);
            } catch (JSONException e) {
                throw new IllegalArgumentException("not a JSON object: " + jsonData, e);
            }
        }
        long start = System.currentTimeMillis();
        result.handled = h.invoke(appId, apiName, data, (errMsg, msg, resultData) -> {
            result.called = true;
            result.errMsg = errMsg;
            result.msg = msg;
            result.data = resultData;
        });
        Log.i(TAG, "invoke " + apiName + " -> " + result);
        RuntimeReports.onJsApiCall(appId, apiName, result.isOk(), result.toJson().optString("errMsg"),
                System.currentTimeMillis() - start);
        return result;
    }
}

/*
 * Builds a ReportEvent from an event id, two optional codes and params, then posts it
 * asynchronously through the shared RequestDispatcher. Both report overloads and reportStat
 * delegate to send without any difference. The body wraps the single event in an "events" array
 * next to the app id and SDK version. Failures are logged and never reach the caller.
 */
package com.qq.e.tan.report;

import com.qq.e.tan.adn.SdkUrls;
import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.http.HttpResponse;
import com.qq.e.tan.init.GlobalState;
import com.qq.e.tan.init.GlobalsHolder;
import com.qq.e.tan.managers.TANAdSdk;
import com.qq.e.tan.network.HttpCallback;
import com.qq.e.tan.network.RequestDispatcher;
import com.qq.e.tan.request.HttpRequest;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts report events to SdkUrls.reportUrl. enumCode and errorCode become the event's "enum_code"
 * and "error_code"; params go into its "ext". The answer is only logged.
 */
public final class ReportSender {

    private ReportSender() {
    }

    public static void send(int eventId, Integer enumCode, Integer errorCode, ReportParams params) {
        ReportEvent event = new ReportEvent(eventId);
        // A null enumCode or errorCode leaves that field out of the event, because put skips
        // nulls.
        event.put("enum_code", enumCode);
        event.put("error_code", errorCode);
        event.merge(params);
        send(event, false);
    }

    public static void report(int eventId, Integer enumCode, Integer errorCode, ReportParams params) {
        send(eventId, enumCode, errorCode, params);
    }

    public static void reportStat(int eventId, Integer enumCode, Integer errorCode, ReportParams params) {
        send(eventId, enumCode, errorCode, params);
    }

    public static void report(ReportEvent event, boolean immediately) {
        send(event, immediately);
    }

    public static void send(ReportEvent event, boolean immediately) {
        String url = SdkUrls.reportUrl;
        // Without a report URL the event is dropped silently.
        if (url == null) {
            return;
        }
        try {
            JSONObject body = new JSONObject();
            GlobalState state = GlobalsHolder.state;
            // Uses the app id from the cached app state when it exists, otherwise the one held by
            // the SDK instance.
            body.put("app_id", state.cache != null ? state.cache.appId : TANAdSdk.getInstance().appId);
            body.put("sdk_version", TANAdSdk.getSdkVersion());
            body.put("events", new JSONArray().put(event.json));
            // Method code 2 is RequestBase.POST. The body is the JSON text encoded as UTF-8.
            HttpRequest request = new HttpRequest(url, 2, body.toString().getBytes(StandardCharsets.UTF_8));
            // The callback only logs the status or the error. There is no retry, and a non-2xx
            // status counts as a response, not as an error.
            RequestDispatcher.instance.send(request, 0, new HttpCallback() {
                @Override
                public void onResponse(HttpResponse response) {
                    Logger2.log(1, "r", "report " + event.eventId + " -> " + response.statusCode);
                }

                @Override
                public void onError(Exception e) {
                    Logger2.log(1, "r", "report " + event.eventId + " failed: " + e);
                }
            });
        } catch (Exception e) {
            Logger2.log("r", "report " + event.eventId, e, 1);
        }
    }
}

package com.qq.e.tan.config;

import com.qq.e.tan.common.AdErrors;
import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.http.HttpResponse;
import com.qq.e.tan.init.GlobalsHolder;
import com.qq.e.tan.network.HttpCallback;

import org.json.JSONObject;

/**
 * Answer of a config request. Code 0 is a success: the answer is cached and applied. Any other
 * server code goes to onConfigFailure. A transport failure or a non-200 status is retried for the
 * first request; once the retries run out, the start fails. Only a successful first request starts
 * the rate limit, so the next start after a failed one asks the server again.
 */
public final class ConfigResponseCallback implements HttpCallback {
    public final ConfigManager manager;
    public final boolean isFirstInitRequest;

    public ConfigResponseCallback(ConfigManager manager, boolean isFirstInitRequest) {
        this.manager = manager;
        this.isFirstInitRequest = isFirstInitRequest;
    }

    @Override
    public void onResponse(HttpResponse response) {
        synchronized (manager) {
            manager.fetching = false;
        }
        if (response.statusCode != 200) {
            onError(new java.io.IOException("HTTP " + response.statusCode));
            return;
        }
        int code;
        try {
            String body = response.body();
            JSONObject json = new JSONObject(body);
            code = json.optInt("code", -1);
            if (code == 0) {
                if (manager.retryTask != null) {
                    manager.retryTask.reset();
                }
                ConfigLoader.save(GlobalsHolder.state.context, body);
                manager.onConfigSuccess(json, isFirstInitRequest);
            } else {
                manager.onConfigFailure(code, json.optString("msg"), isFirstInitRequest);
            }
        } catch (Exception e) {
            Logger2.log("o", "ConfigFetch: bad answer", e, 3);
            code = -1;
            manager.onConfigFailure(code, "Invalid config answer", isFirstInitRequest);
        }
        if (code == 0 || !isFirstInitRequest) {
            manager.recordRequestResult(isFirstInitRequest, code, code);
        }
    }

    @Override
    public void onError(Exception e) {
        synchronized (manager) {
            manager.fetching = false;
        }
        Logger2.log("o", "ConfigFetch request failed", e, 3);
        manager.error = AdErrors.fromException(e);
        if (!isFirstInitRequest) {
            manager.recordRequestResult(false, manager.error.errorCode, manager.error.errorCode);
        }
        if (isFirstInitRequest && manager.retryTask != null) {
            manager.retryTask.retry();
        }
    }
}

/*
 * Tracks a URL set through setUrl and a loaded flag that handleMessage turns on when a message has
 * action "response" and status "success". getResultCode reports 0 once loaded and 9 before.
 */
package com.bravirix.oversea.business.h5.url;

import android.text.TextUtils;

import java.util.HashMap;

public final class StatusUrlProvider extends UrlSource {
    public boolean loaded = false;
    public String url = "";

    public StatusUrlProvider() {
    }

    @Override
    public final int getResultCode() {
        return this.loaded ? 0 : 9;
    }

    @Override
    public final String getUrl() {
        return this.url;
    }

    @Override
    public final void handleMessage(HashMap message) {
        String action = (String) message.get("action");
        String expectedAction = "response";
        if (expectedAction.equals(action)) {
            Object status = message.get("status");
            String expectedStatus = "success";
            boolean succeeded = expectedStatus.equals(status);
            // handleMessage only ever sets the flag, so a later failure message does not turn it
            // back off. A null action or status simply fails the equals check.
            if (!this.loaded && succeeded) {
                this.loaded = true;
            }
        }
    }

    @Override
    public final void handleUrl(String value) {
        TextUtils.isEmpty(value);
    }

    @Override
    public final void setUrl(String url) {
        this.url = url;
    }
}

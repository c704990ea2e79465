package com.bravirix.http.core;

/**
 * The outcome of a request as the cgi end report reads it.
 */
public final class CoreResponse {
    public boolean stopped;
    public int code;
    public String message;

    public CoreResponse(HttpResponse response, boolean stopped) {
        this.stopped = stopped;
        this.code = response.statusCode;
        this.message = response.error != null ? String.valueOf(response.error) : "";
    }

    public boolean isSuccess() {
        return code == 200;
    }
}

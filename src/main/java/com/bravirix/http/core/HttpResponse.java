/*
 * Holds the outcome of one HTTP request: status code, body text, any exception, cancel and
 * completion flags, the originating request and a caller tag. A new instance starts with status -1
 * and no error, and isSuccessful needs status 200, a non-empty body and no error all at once.
 */
package com.bravirix.http.core;

import android.text.TextUtils;

import com.bravirix.oversea.newnetwork.http.HttpRequest;

public final class HttpResponse {

    /**
     * 响应的状态码。
     * 通常 200 表示成功。
     */
    public int statusCode;

    /**
     * 响应的正文内容。
     */
    public String responseBody;

    /**
     * 发生的异常（如果有）。
     */
    public Exception error;

    public boolean cancelled;

    public boolean completed;

    public HttpRequest request;

    public Object tag;


    public HttpResponse() {
        statusCode = -1; // 初始状态码设置为 -1，表示未设置
        error = null;    // 初始无错误
        cancelled = false;
        completed = false;
    }

    public boolean isSuccessful() {
        return statusCode == 200 && !TextUtils.isEmpty(responseBody) && error == null;
    }

}

/*
 * Concrete request that passes its URL, method code and body unchanged to RequestBase.
 */
package com.qq.e.tan.request;

public final class HttpRequest extends RequestBase {

    public HttpRequest(String url, int method, byte[] body) {
        super(url, method, body);
    }
}

package com.qq.e.tan.request;

/**
 * A POST whose URL asks the server to check the signature (no skip_sign flag).
 */
public final class RequestBody2 extends RequestBase {

    public RequestBody2(String url, byte[] body) {
        super(url, POST, body);
    }
}

/*
 * Holds one HTTP status and its body bytes; body() decodes those bytes as UTF-8.
 */
package com.qq.e.tan.http;

import java.nio.charset.StandardCharsets;

/**
 * An HTTP answer: its status and body bytes.
 */
public final class HttpResponse {
    public final int statusCode;
    public final byte[] bytes;

    public HttpResponse(int statusCode, byte[] bytes) {
        this.statusCode = statusCode;
        // A null body is stored as empty bytes, so body() returns "" instead of throwing.
        this.bytes = bytes != null ? bytes : new byte[0];
    }

    public String body() {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}

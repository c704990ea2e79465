/*
 * Immutable base for outgoing requests: URL, method code and body bytes. toString summarises the
 * method, the URL and the body length without the body's content.
 */
package com.qq.e.tan.request;

/**
 * A request of the SDK: URL, method (1 GET, 2 POST) and body.
 */
public abstract class RequestBase {
    public static final int GET = 1;
    public static final int POST = 2;
    public final String url;
    public final int method;
    public final byte[] body;

    public RequestBase(String url, int method, byte[] body) {
        this.url = url;
        this.method = method;
        this.body = body;
    }

    @Override
    public String toString() {
        // Any method code other than POST prints as GET.
        return getClass().getSimpleName() + "{" + (method == POST ? "POST " : "GET ") + url + ", "
                + (body == null ? 0 : body.length) + " bytes}";
    }
}

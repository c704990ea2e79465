package com.qq.e.tan.request;

/**
 * includeCache adds the common app parameters to the request body.
 */
public final class RequestBuffer {
    public boolean includeCache = true;
}

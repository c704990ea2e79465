package com.qq.e.tan.request;

/**
 * fullInfo adds the device block to the request body.
 */
public final class BuilderOptions {
    public boolean fullInfo;
}

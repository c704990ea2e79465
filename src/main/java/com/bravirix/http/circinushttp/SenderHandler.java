/*
 * Copies the sender's iv into the static CipherConfig.iv, turning null into "", and passes result
 * on unchanged. The sender whose chain ran this step last decides the value.
 */
package com.bravirix.http.circinushttp;

import com.bravirix.http.core.InterceptResult;
import com.bravirix.http.core.Interceptor;
import com.bravirix.oversea.newnetwork.http.HttpRequest;

/**
 * Before sending: makes the sender's IV the current one.
 */
public final class SenderHandler implements Interceptor {
    public final RequestSender sender;

    public SenderHandler(RequestSender sender) {
        this.sender = sender;
    }

    @Override
    public InterceptResult intercept(HttpRequest request, InterceptResult result) {
        CipherConfig.iv = sender.iv == null ? "" : sender.iv;
        return result;
    }
}

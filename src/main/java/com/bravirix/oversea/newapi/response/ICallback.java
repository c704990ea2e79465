/*
 * Reports a single integer result code, with no message attached.
 */
package com.bravirix.oversea.newapi.response;

public interface ICallback {
    void callback(int code);
}

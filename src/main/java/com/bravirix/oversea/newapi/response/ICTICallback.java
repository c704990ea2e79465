/*
 * Reports an integer result code along with a message string.
 */
package com.bravirix.oversea.newapi.response;

public interface ICTICallback {
    void callback(int code, String msg);
}

/*
 * Hands back a result as one JSON string.
 */
package com.bravirix.oversea.newapi.response;

public interface InfoCallback {
    void callback(String json);
}

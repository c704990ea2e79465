/*
 * Network callbacks keyed by a request name: an error with code and message, a stop, or a finish
 * carrying the JSON text.
 */
package com.bravirix.oversea.api;

public interface ICTINetCallBack {
    void BravirixNetError(String name, int code, String msg);

    void BravirixNetStop(String name);

    void BravirixNetFinish(String name, String json);
}

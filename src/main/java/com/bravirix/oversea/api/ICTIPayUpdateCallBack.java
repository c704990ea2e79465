package com.bravirix.oversea.api;

/**
 * Answers init and reProvide with a code (0 is success) and a message.
 */
public interface ICTIPayUpdateCallBack {
    void onUpdate(int code, String info);
}

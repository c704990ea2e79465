package com.bravirix.http.circinushttp;

/**
 * The IV of the current sender, set by SenderHandler; "" until a sender has run.
 */
public abstract class CipherConfig {
    public static String iv = "";
}

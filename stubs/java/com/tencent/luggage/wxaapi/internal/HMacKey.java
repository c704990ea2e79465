package com.tencent.luggage.wxaapi.internal;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the game runtime SDK's URL signer: HMAC-SHA256 in lower-case hex with the stand-in's key (a setting;
 * the runtime's own key is not known).
 */
public final class HMacKey {
    private static volatile String key = "standin-sign-key";

    private HMacKey() {
    }

    public static void setKey(String value) {
        key = value;
    }

    public static String hmacInternal(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] out = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : out) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

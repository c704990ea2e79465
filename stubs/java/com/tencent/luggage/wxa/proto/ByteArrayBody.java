package com.tencent.luggage.wxa.proto;

/**
 * Stand-in for the game runtime SDK's protobuf bytes value under this package: the value of
 * com.tencent.luggage.wxa.protobuf.ByteArrayBody.
 */
public class ByteArrayBody extends com.tencent.luggage.wxa.protobuf.ByteArrayBody {
    public ByteArrayBody(byte[] bytes) {
        super(bytes);
    }

    public static ByteArrayBody from(String text) {
        return new ByteArrayBody(text == null ? new byte[0] : text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}

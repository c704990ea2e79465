package com.tencent.luggage.wxa.protobuf;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the game runtime SDK's protobuf bytes value (imported as ByteArrayBody under wxa.protobuf, rc, proto;
 * the other spellings extend this one).
 */
public class ByteArrayBody {
    private final byte[] bytes;

    public ByteArrayBody(byte[] bytes) {
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    public static ByteArrayBody from(String text) {
        return new ByteArrayBody(text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] toByteArray() {
        return bytes;
    }

    public String toStringUtf8() {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public int size() {
        return bytes.length;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteArrayBody && Arrays.equals(bytes, ((ByteArrayBody) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return toStringUtf8();
    }
}

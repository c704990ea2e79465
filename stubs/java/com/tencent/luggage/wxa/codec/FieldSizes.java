package com.tencent.luggage.wxa.codec;

import com.tencent.luggage.wxa.protobuf.BaseProtoBuf;
import com.tencent.luggage.wxa.protobuf.ByteArrayBody;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Stand-in for the game runtime SDK's protobuf size helpers: the encoded size of one field (tag and value), matching
 * what {@link com.tencent.luggage.wxa.output.FieldWriter} writes. List kinds: 1 strings, 2 ints, 6 bytes, 8 messages.
 */
public final class FieldSizes {
    public static final int KIND_STRING = 1;
    public static final int KIND_INT = 2;
    public static final int KIND_BYTES = 6;
    public static final int KIND_MESSAGE = 8;

    private FieldSizes() {
    }

    public static int varintSize(long value) {
        int size = 1;
        while ((value & ~0x7FL) != 0) {
            size++;
            value >>>= 7;
        }
        return size;
    }

    static int tagSize(int field) {
        return varintSize((long) field << 3);
    }

    public static int messageSize(int field, int size) {
        return tagSize(field) + varintSize(size) + size;
    }

    public static int intSize(int field, int value) {
        return tagSize(field) + varintSize((long) value);
    }

    public static int longSize(int field, long value) {
        return tagSize(field) + varintSize(value);
    }

    public static int stringSize(int field, String value) {
        int len = value.getBytes(StandardCharsets.UTF_8).length;
        return tagSize(field) + varintSize(len) + len;
    }

    public static int bytesSize(int field, ByteArrayBody value) {
        int len = value.size();
        return tagSize(field) + varintSize(len) + len;
    }

    public static int listSize(int field, int kind, List<?> list) {
        int total = 0;
        if (list == null) {
            return 0;
        }
        for (Object item : list) {
            switch (kind) {
                case KIND_STRING:
                    total += stringSize(field, (String) item);
                    break;
                case KIND_INT:
                    total += intSize(field, (Integer) item);
                    break;
                case KIND_BYTES:
                    total += bytesSize(field, (ByteArrayBody) item);
                    break;
                case KIND_MESSAGE:
                    total += messageSize(field, ((BaseProtoBuf) item).computeSize());
                    break;
                default:
                    throw new IllegalArgumentException("list kind " + kind);
            }
        }
        return total;
    }
}

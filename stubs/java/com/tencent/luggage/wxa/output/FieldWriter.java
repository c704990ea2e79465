package com.tencent.luggage.wxa.output;

import com.tencent.luggage.wxa.codec.FieldSizes;
import com.tencent.luggage.wxa.protobuf.BaseProtoBuf;
import com.tencent.luggage.wxa.protobuf.ByteArrayBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Stand-in for the game runtime SDK's protobuf writer: protobuf wire format (varint for ints, length-delimited for
 * strings, bytes and nested messages). List kinds as in {@link FieldSizes}.
 */
public class FieldWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    private void varint(long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }

    private void tag(int field, int wireType) {
        varint(((long) field << 3) | wireType);
    }

    public void writeMessageHeader(int field, int size) throws IOException {
        tag(field, 2);
        varint(size);
    }

    public void writeInt(int field, int value) throws IOException {
        tag(field, 0);
        varint((long) value);
    }

    public void writeLong(int field, long value) throws IOException {
        tag(field, 0);
        varint(value);
    }

    public void writeString(int field, String value) throws IOException {
        writeRaw(field, value.getBytes(StandardCharsets.UTF_8));
    }

    public void writeBytes(int field, ByteArrayBody value) throws IOException {
        writeRaw(field, value.toByteArray());
    }

    private void writeRaw(int field, byte[] bytes) {
        tag(field, 2);
        varint(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    public void writeList(int field, int kind, List<?> list) throws IOException {
        if (list == null) {
            return;
        }
        for (Object item : list) {
            switch (kind) {
                case FieldSizes.KIND_STRING:
                    writeString(field, (String) item);
                    break;
                case FieldSizes.KIND_INT:
                    writeInt(field, (Integer) item);
                    break;
                case FieldSizes.KIND_BYTES:
                    writeBytes(field, (ByteArrayBody) item);
                    break;
                case FieldSizes.KIND_MESSAGE:
                    BaseProtoBuf message = (BaseProtoBuf) item;
                    writeMessageHeader(field, message.computeSize());
                    message.writeFields(this);
                    break;
                default:
                    throw new IllegalArgumentException("list kind " + kind);
            }
        }
    }
}

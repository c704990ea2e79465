package com.tencent.luggage.wxa.input;

import com.tencent.luggage.wxa.protobuf.ByteArrayBody;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Stand-in for the game runtime SDK's protobuf reader: reads protobuf wire format one field at a time.
 * {@link #nextFieldNumber()} reads the next tag (0 at the end); the read methods then read that field's value.
 */
public class FieldReader {

    /** Told about each field the message skips. */
    public interface UnknownTagHandler {
        void onUnknownTag(int fieldNumber, int wireType);
    }

    private final byte[] data;
    private final UnknownTagHandler handler;
    private int pos;
    private int fieldNumber;
    private int wireType;

    public FieldReader(byte[] data, UnknownTagHandler handler) {
        this.data = data == null ? new byte[0] : data;
        this.handler = handler;
    }

    public int nextFieldNumber() throws IOException {
        if (pos >= data.length) {
            fieldNumber = 0;
            return 0;
        }
        long tag = varint();
        fieldNumber = (int) (tag >>> 3);
        wireType = (int) (tag & 7);
        return fieldNumber;
    }

    private long varint() throws IOException {
        long result = 0;
        int shift = 0;
        while (shift < 64) {
            if (pos >= data.length) {
                throw new IOException("truncated varint");
            }
            byte b = data[pos++];
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
            shift += 7;
        }
        throw new IOException("malformed varint");
    }

    private byte[] raw() throws IOException {
        int len = (int) varint();
        if (len < 0 || pos + len > data.length) {
            throw new IOException("truncated field " + fieldNumber);
        }
        byte[] bytes = Arrays.copyOfRange(data, pos, pos + len);
        pos += len;
        return bytes;
    }

    public int readInt(int field) throws IOException {
        return (int) varint();
    }

    public long readLong(int field) throws IOException {
        return varint();
    }

    public boolean readBoolean(int field) throws IOException {
        return varint() != 0;
    }

    public String readString(int field) throws IOException {
        return new String(raw(), StandardCharsets.UTF_8);
    }

    public ByteArrayBody readBytes(int field) throws IOException {
        return new ByteArrayBody(raw());
    }

    /** The bytes of the nested message of this field occurrence, as a one-entry list. */
    public LinkedList<byte[]> readMessageList(int field) throws IOException {
        LinkedList<byte[]> list = new LinkedList<>();
        list.add(raw());
        return list;
    }

    public void skipField() throws IOException {
        if (handler != null) {
            handler.onUnknownTag(fieldNumber, wireType);
        }
        switch (wireType) {
            case 0:
                varint();
                break;
            case 1:
                pos += 8;
                break;
            case 2:
                raw();
                break;
            case 5:
                pos += 4;
                break;
            default:
                throw new IOException("wire type " + wireType);
        }
    }
}

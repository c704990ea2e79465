package com.tencent.luggage.wxa.protobuf;

import com.tencent.luggage.wxa.input.FieldReader;
import com.tencent.luggage.wxa.output.FieldWriter;
import com.tencent.luggage.wxa.proto.ProtoMessage;

import java.io.IOException;

/**
 * Stand-in for the game runtime SDK's protobuf message base. A message implements op: 0 writes its fields, 1 computes
 * its size, 2 parses bytes, 3 reads one field (returning 0 when taken, -1 when unknown).
 */
public abstract class BaseProtoBuf extends ProtoMessage {

    protected static final FieldReader.UnknownTagHandler unknownTagHandler = (fieldNumber, wireType) -> {
    };

    protected abstract int op(int opCode, Object... args) throws IOException;

    protected static int getNextFieldNumber(FieldReader reader) throws IOException {
        return reader.nextFieldNumber();
    }

    /** Reads field fieldNumber into msg; false at the end or for a field msg does not know. */
    public boolean populateBuilderWithField(FieldReader reader, BaseProtoBuf msg, int fieldNumber) throws IOException {
        return fieldNumber > 0 && msg.op(3, reader, msg, fieldNumber) == 0;
    }

    public int computeSize() {
        try {
            return op(1);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void writeFields(FieldWriter writer) throws IOException {
        op(0, writer);
    }

    @Override
    public byte[] toByteArray() throws IOException {
        FieldWriter writer = new FieldWriter();
        writeFields(writer);
        return writer.toByteArray();
    }

    @Override
    public BaseProtoBuf parseFrom(byte[] data) throws IOException {
        op(2, data);
        return this;
    }
}

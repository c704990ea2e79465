/*
 * Shares one encoder and decoder among messages made of two optional strings: subclasses supply
 * only getters and setters for fields 1 and 2, and the final op method writes, sizes, parses and
 * reads through them. A null getter result means the field is absent, so it is neither written nor
 * counted, and parsing sets only the fields present in the bytes.
 */
package com.tencent.luggage.wxa.protocol;

import com.tencent.luggage.wxa.codec.FieldSizes;
import com.tencent.luggage.wxa.input.FieldReader;
import com.tencent.luggage.wxa.output.FieldWriter;
import com.tencent.luggage.wxa.protobuf.BaseProtoBuf;
import java.io.IOException;

/**
 * A message of two optional strings, at field 1 and field 2; each subclass names them.
 */
public abstract class StringPairProtoBuf extends BaseProtoBuf {

    protected abstract String field1();

    protected abstract String field2();

    protected abstract void setField1(String value);

    protected abstract void setField2(String value);

    // opCode: 0 = write fields, 1 = compute size, 2 = parse bytes, 3 = read one field
    @Override
    protected final int op(int opCode, Object... args) throws IOException {
        if (opCode == 0) {
            FieldWriter writer = (FieldWriter) args[0];
            // Fields are written in number order; a pair with only field 2 set writes just field
            // 2.
            if (field1() != null) {
                writer.writeString(1, field1());
            }
            if (field2() != null) {
                writer.writeString(2, field2());
            }
            return 0;
        } else if (opCode == 1) {
            // Must count exactly what branch 0 writes: each non-null string adds its field size, a
            // null one adds 0.
            return (field1() != null ? FieldSizes.stringSize(1, field1()) : 0) + (field2() != null ? FieldSizes.stringSize(2, field2()) : 0);
        } else if (opCode == 2) {
            FieldReader reader = new FieldReader((byte[]) args[0], unknownTagHandler);
            for (int n = BaseProtoBuf.getNextFieldNumber(reader); n > 0; n = BaseProtoBuf.getNextFieldNumber(reader)) {
                if (!super.populateBuilderWithField(reader, this, n)) {
                    reader.skipField();
                }
            }
            return 0;
        } else if (opCode == 3) {
            FieldReader reader = (FieldReader) args[0];
            // The target must be of the same class as this message; Class.cast throws
            // ClassCastException otherwise.
            StringPairProtoBuf item = getClass().cast(args[1]);
            int field = ((Integer) args[2]).intValue();
            switch (field) {
                case 1:
                    item.setField1(reader.readString(field));
                    return 0;
                case 2:
                    item.setField2(reader.readString(field));
                    return 0;
                default:
                    // Any field other than 1 or 2 gives -1.
                    return -1;
            }
        } else {
            return -1;
        }
    }
}

package com.tencent.luggage.wxa.protocol;

import com.tencent.luggage.wxa.codec.FieldSizes;
import com.tencent.luggage.wxa.input.FieldReader;
import com.tencent.luggage.wxa.output.FieldWriter;
import com.tencent.luggage.wxa.protobuf.BaseProtoBuf;
import java.io.IOException;

/**
 * One contact of a profile: userName at field 1, nickName at field 2.
 */
public class ContactItem extends BaseProtoBuf {
    public String userName;
    public String nickName;

    // opCode: 0 = write fields, 1 = compute size, 2 = parse bytes, 3 = read one field
    @Override
    protected final int op(int opCode, Object... args) throws IOException {
        if (opCode == 0) {
            FieldWriter writer = (FieldWriter) args[0];
            if (this.userName != null) {
                writer.writeString(1, this.userName);
            }
            if (this.nickName != null) {
                writer.writeString(2, this.nickName);
            }
            return 0;
        } else if (opCode == 1) {
            return (this.userName != null ? FieldSizes.stringSize(1, this.userName) : 0) + (this.nickName != null ? FieldSizes.stringSize(2, this.nickName) : 0);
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
            ContactItem item = (ContactItem) args[1];
            int field = ((Integer) args[2]).intValue();
            switch (field) {
                case 1:
                    item.userName = reader.readString(field);
                    return 0;
                case 2:
                    item.nickName = reader.readString(field);
                    return 0;
                default:
                    return -1;
            }
        } else {
            return -1;
        }
    }
}

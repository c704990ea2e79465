/*
 * Encodes and decodes the CGI status through a single dispatcher. The opcode selects writing,
 * sizing, parsing or reading one field. The size branch counts exactly the fields the write branch
 * emits. Parsing goes field by field through the base class, and any field it does not take is
 * skipped.
 */
package com.tencent.luggage.wxa.protocol;

import com.tencent.luggage.wxa.codec.FieldSizes;
import com.tencent.luggage.wxa.input.FieldReader;
import com.tencent.luggage.wxa.output.FieldWriter;
import com.tencent.luggage.wxa.protobuf.BaseProtoBuf;
import java.io.IOException;

/**
 * Common status of a CGI answer: errCode at field 1 (0 is success), errMsg at field 2.
 */
public class BaseResponse extends BaseProtoBuf {
    public int errCode;
    public String errMsg;

    // opCode: 0 = write fields, 1 = compute size, 2 = parse bytes, 3 = read one field
    @Override
    protected final int op(int opCode, Object... args) throws IOException {
        if (opCode == 0) {
            FieldWriter writer = (FieldWriter) args[0];
            // errCode is written even when it is 0, while errMsg is left out when it is null.
            writer.writeInt(1, this.errCode);
            if (this.errMsg != null) {
                writer.writeString(2, this.errMsg);
            }
            return 0;
        } else if (opCode == 1) {
            return FieldSizes.intSize(1, this.errCode) + (this.errMsg != null ? FieldSizes.stringSize(2, this.errMsg) : 0);
        } else if (opCode == 2) {
            FieldReader reader = new FieldReader((byte[]) args[0], unknownTagHandler);
            // The loop reads field numbers until a non-positive one ends the input.
            for (int n = BaseProtoBuf.getNextFieldNumber(reader); n > 0; n = BaseProtoBuf.getNextFieldNumber(reader)) {
                if (!super.populateBuilderWithField(reader, this, n)) {
                    reader.skipField();
                }
            }
            return 0;
        } else if (opCode == 3) {
            FieldReader reader = (FieldReader) args[0];
            BaseResponse response = (BaseResponse) args[1];
            int field = ((Integer) args[2]).intValue();
            switch (field) {
                case 1:
                    response.errCode = reader.readInt(field);
                    return 0;
                case 2:
                    response.errMsg = reader.readString(field);
                    return 0;
                default:
                    // Fields other than 1 and 2 give -1, meaning the field is not handled here.
                    return -1;
            }
        } else {
            return -1;
        }
    }
}

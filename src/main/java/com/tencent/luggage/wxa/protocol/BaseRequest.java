package com.tencent.luggage.wxa.protocol;

import com.tencent.luggage.wxa.codec.FieldSizes;
import com.tencent.luggage.wxa.input.FieldReader;
import com.tencent.luggage.wxa.output.FieldWriter;
import com.tencent.luggage.wxa.protobuf.BaseProtoBuf;
import java.io.IOException;

/**
 * Common head of a CGI request: the client's device id at field 1 and version text at field 2.
 */
public class BaseRequest extends BaseProtoBuf {
    public String deviceId;
    public String clientVersion;

    // opCode: 0 = write fields, 1 = compute size, 2 = parse bytes, 3 = read one field
    @Override
    protected final int op(int opCode, Object... args) throws IOException {
        if (opCode == 0) {
            FieldWriter writer = (FieldWriter) args[0];
            if (this.deviceId != null) {
                writer.writeString(1, this.deviceId);
            }
            if (this.clientVersion != null) {
                writer.writeString(2, this.clientVersion);
            }
            return 0;
        } else if (opCode == 1) {
            return (this.deviceId != null ? FieldSizes.stringSize(1, this.deviceId) : 0) + (this.clientVersion != null ? FieldSizes.stringSize(2, this.clientVersion) : 0);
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
            BaseRequest item = (BaseRequest) args[1];
            int field = ((Integer) args[2]).intValue();
            switch (field) {
                case 1:
                    item.deviceId = reader.readString(field);
                    return 0;
                case 2:
                    item.clientVersion = reader.readString(field);
                    return 0;
                default:
                    return -1;
            }
        } else {
            return -1;
        }
    }
}

package com.tencent.luggage.wxa.protocol;

import com.tencent.luggage.wxa.codec.FieldSizes;
import com.tencent.luggage.wxa.input.FieldReader;
import com.tencent.luggage.wxa.output.FieldWriter;
import com.tencent.luggage.wxa.protobuf.BaseProtoBuf;
import java.io.IOException;

/**
 * One page of a page list: title at field 1, url at field 2.
 */
public class PageItem extends BaseProtoBuf {
    public String title;
    public String url;

    // opCode: 0 = write fields, 1 = compute size, 2 = parse bytes, 3 = read one field
    @Override
    protected final int op(int opCode, Object... args) throws IOException {
        if (opCode == 0) {
            FieldWriter writer = (FieldWriter) args[0];
            if (this.title != null) {
                writer.writeString(1, this.title);
            }
            if (this.url != null) {
                writer.writeString(2, this.url);
            }
            return 0;
        } else if (opCode == 1) {
            return (this.title != null ? FieldSizes.stringSize(1, this.title) : 0) + (this.url != null ? FieldSizes.stringSize(2, this.url) : 0);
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
            PageItem item = (PageItem) args[1];
            int field = ((Integer) args[2]).intValue();
            switch (field) {
                case 1:
                    item.title = reader.readString(field);
                    return 0;
                case 2:
                    item.url = reader.readString(field);
                    return 0;
                default:
                    return -1;
            }
        } else {
            return -1;
        }
    }
}

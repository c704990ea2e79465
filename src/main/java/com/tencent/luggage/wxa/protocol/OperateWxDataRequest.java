/*
 * Encodes and decodes the js-operatewxdata request through one op method switched on opCode.
 * Writing (0) and sizing (1) walk the four fields in number order and skip each null one, so the
 * two branches must list the same fields. Parsing (2) reads field numbers until none remain and
 * hands each to the base class. Reading one field (3) stores the decoded value on the request
 * passed in.
 */
package com.tencent.luggage.wxa.protocol;

import com.tencent.luggage.wxa.codec.FieldSizes;
import com.tencent.luggage.wxa.input.FieldReader;
import com.tencent.luggage.wxa.output.FieldWriter;
import com.tencent.luggage.wxa.protobuf.ByteArrayBody;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Request of the js-operatewxdata CGI: baseRequest at 1, appId at 2, the JSON body at 3, sessionId at 4.
 */
public class OperateWxDataRequest extends RequestProtoBuf {
    public String appId;
    public ByteArrayBody body;
    public String sessionId;

    // opCode: 0 = write fields, 1 = compute size, 2 = parse bytes, 3 = read one field
    @Override
    protected final int op(int opCode, Object... args) throws IOException {
        if (opCode == 0) {
            FieldWriter writer = (FieldWriter) args[0];
            if (this.baseRequest != null) {
                // The nested BaseRequest is written as a length-prefixed message: the header
                // carries its computed size before its own fields follow, so computeSize must
                // agree with what writeFields emits.
                writer.writeMessageHeader(1, this.baseRequest.computeSize());
                this.baseRequest.writeFields(writer);
            }
            if (this.appId != null) {
                writer.writeString(2, this.appId);
            }
            if (this.body != null) {
                writer.writeBytes(3, this.body);
            }
            if (this.sessionId != null) {
                writer.writeString(4, this.sessionId);
            }
            return 0;
        } else if (opCode == 1) {
            // Mirrors branch 0 field by field; a field counted here but not written there, or the
            // reverse, would make the computed size disagree with the bytes actually written.
            int size = this.baseRequest != null ? FieldSizes.messageSize(1, this.baseRequest.computeSize()) : 0;
            if (this.appId != null) {
                size += FieldSizes.stringSize(2, this.appId);
            }
            if (this.body != null) {
                size += FieldSizes.bytesSize(3, this.body);
            }
            if (this.sessionId != null) {
                size += FieldSizes.stringSize(4, this.sessionId);
            }
            return size;
        } else if (opCode == 2) {
            FieldReader reader = new FieldReader((byte[]) args[0], unknownTagHandler);
            // A field number of zero or less ends the loop; any field the base class does not take
            // is skipped, so unknown fields do not stop the parse.
            for (int n = RequestProtoBuf.getNextFieldNumber(reader); n > 0; n = RequestProtoBuf.getNextFieldNumber(reader)) {
                if (!super.populateBuilderWithField(reader, this, n)) {
                    reader.skipField();
                }
            }
            return 0;
        } else if (opCode == 3) {
            FieldReader reader = (FieldReader) args[0];
            OperateWxDataRequest request = (OperateWxDataRequest) args[1];
            // args carries the reader, the request to fill and the boxed field number, in that
            // order.
            int field = ((Integer) args[2]).intValue();
            switch (field) {
                case 1:
                    // Each copy of field 1 is parsed into a fresh BaseRequest and assigned in
                    // turn, so with two copies the second one is kept.
                    LinkedList list = reader.readMessageList(field);
                    for (Object bytes : list) {
                        BaseRequest baseRequest = new BaseRequest();
                        baseRequest.parseFrom((byte[]) bytes);
                        request.baseRequest = baseRequest;
                    }
                    return 0;
                case 2:
                    request.appId = reader.readString(field);
                    return 0;
                case 3:
                    request.body = reader.readBytes(field);
                    return 0;
                case 4:
                    request.sessionId = reader.readString(field);
                    return 0;
                default:
                    // Field numbers other than 1 to 4 give -1.
                    return -1;
            }
        } else {
            return -1;
        }
    }
}

/*
 * Encodes and decodes the js-operatewxdata answer, a status message plus the answer text as raw
 * bytes, through one op method switched on opCode in the same way as the request class. getStatus
 * and getData give callers read access that tolerates missing fields: a default status when field
 * 1 is absent, and null data when field 2 is absent. Each Data wraps the same bytes and decodes
 * them as UTF-8 on every call.
 */
package com.tencent.luggage.wxa.protocol;

import com.tencent.luggage.wxa.codec.FieldSizes;
import com.tencent.luggage.wxa.input.FieldReader;
import com.tencent.luggage.wxa.output.FieldWriter;
import com.tencent.luggage.wxa.protobuf.ByteArrayBody;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Answer of the js-operatewxdata CGI: the status (baseResponse) at 1 and the answer's JSON text at 2. The text is
 * read as body (bytes) or as data (text).
 */
public class OperateWxDataResponse extends ResponseProtoBuf {
    public ByteArrayBody body;

    /** The answer text of a response. */
    public static final class Data {
        private final ByteArrayBody body;

        Data(ByteArrayBody body) {
            this.body = body;
        }

        public String getContent() {
            return body.toStringUtf8();
        }

        /**
         * Same UTF-8 decoding as getContent.
         */
        public String toText() {
            return body.toStringUtf8();
        }
    }

    /** The status; an answer without one counts as errCode 0. */
    public BaseResponse getStatus() {
        // A fresh default BaseResponse is built on each call and not stored, so changes made to it
        // are lost and the response still has no status field.
        return this.baseResponse != null ? this.baseResponse : new BaseResponse();
    }

    public Data getData() {
        // Null when field 2 was absent; otherwise a new wrapper over the same bytes on each call.
        return this.body != null ? new Data(this.body) : null;
    }

    // opCode: 0 = write fields, 1 = compute size, 2 = parse bytes, 3 = read one field
    @Override
    protected final int op(int opCode, Object... args) throws IOException {
        if (opCode == 0) {
            FieldWriter writer = (FieldWriter) args[0];
            if (this.baseResponse != null) {
                writer.writeMessageHeader(1, this.baseResponse.computeSize());
                this.baseResponse.writeFields(writer);
            }
            if (this.body != null) {
                writer.writeBytes(2, this.body);
            }
            return 0;
        } else if (opCode == 1) {
            // Sums the same two fields branch 0 writes, counting 0 for each null one, so the size
            // matches the bytes written.
            return (this.baseResponse != null ? FieldSizes.messageSize(1, this.baseResponse.computeSize()) : 0)
                    + (this.body != null ? FieldSizes.bytesSize(2, this.body) : 0);
        } else if (opCode == 2) {
            FieldReader reader = new FieldReader((byte[]) args[0], unknownTagHandler);
            // Reads field numbers until one is zero or less; fields the base class does not take
            // are skipped.
            for (int n = ResponseProtoBuf.getNextFieldNumber(reader); n > 0; n = ResponseProtoBuf.getNextFieldNumber(reader)) {
                if (!super.populateBuilderWithField(reader, this, n)) {
                    reader.skipField();
                }
            }
            return 0;
        } else if (opCode == 3) {
            FieldReader reader = (FieldReader) args[0];
            OperateWxDataResponse response = (OperateWxDataResponse) args[1];
            int field = ((Integer) args[2]).intValue();
            switch (field) {
                case 1:
                    // With several copies of field 1 each is parsed, and the last one replaces the
                    // ones before it.
                    LinkedList list = reader.readMessageList(field);
                    for (Object bytes : list) {
                        BaseResponse baseResponse = new BaseResponse();
                        baseResponse.parseFrom((byte[]) bytes);
                        response.baseResponse = baseResponse;
                    }
                    return 0;
                case 2:
                    response.body = reader.readBytes(field);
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

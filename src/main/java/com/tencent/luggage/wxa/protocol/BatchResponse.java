/*
 * Encodes and decodes a response message made of a required base response, a result code, a
 * repeated integer field and repeated lists of profile entries, batch items and two groups of byte
 * buffers. The single op method dispatches on its operation code. Code 0 writes every field in tag
 * order, 1 returns the encoded length, 2 resets the lists and decodes a whole byte array, and 3
 * decodes one already-identified field into a given instance. The size branch must agree with the
 * write branch, because nested messages are written behind a length header taken from computeSize.
 */
package com.tencent.luggage.wxa.protocol;

import com.tencent.luggage.wxa.codec.FieldSizes;
import com.tencent.luggage.wxa.codec.UninitializedMessageException;
import com.tencent.luggage.wxa.input.FieldReader;
import com.tencent.luggage.wxa.output.FieldWriter;
import com.tencent.luggage.wxa.protobuf.ByteArrayBody;
import java.io.IOException;
import java.util.LinkedList;

public class BatchResponse extends ResponseProtoBuf {
    public int resultCode;
    /**
     * Repeated field 3; each occurrence met while parsing appends one value.
     */
    public LinkedList<Integer> intValues = new LinkedList<>();
    public LinkedList<ProfileInfo> profiles = new LinkedList<>();
    public LinkedList<BatchItem> items = new LinkedList<>();
    /**
     * Fields 6 and 7 carry raw byte buffers, and parsing appends one buffer per occurrence.
     */
    public LinkedList<ByteArrayBody> primaryBuffers = new LinkedList<>();
    public LinkedList<ByteArrayBody> secondaryBuffers = new LinkedList<>();

    // opCode: 0 = write fields, 1 = compute size, 2 = parse bytes, 3 = read one field
    @Override
    protected final int op(int opCode, Object... args) throws IOException {
        if (opCode == 0) {
            FieldWriter writer = (FieldWriter) args[0];
            // The base response is required, so serialising without it fails before anything is
            // written.
            if (this.baseResponse == null) {
                throw new UninitializedMessageException("Not all required fields were included: BaseResponse");
            }
            if (this.baseResponse != null) {
                // The nested message goes out as a header holding field 1 and the nested byte
                // length. The base response's computeSize must therefore match exactly what its
                // writeFields then emits.
                writer.writeMessageHeader(1, this.baseResponse.computeSize());
                this.baseResponse.writeFields(writer);
            }
            writer.writeInt(2, this.resultCode);
            // The second argument of writeList picks the element encoding as used throughout: 2
            // with the Integer list, 8 with nested-message lists and 6 with byte-buffer lists.
            writer.writeList(3, 2, this.intValues);
            writer.writeList(4, 8, this.profiles);
            writer.writeList(5, 8, this.items);
            writer.writeList(6, 6, this.primaryBuffers);
            writer.writeList(7, 6, this.secondaryBuffers);
            return 0;
        } else if (opCode == 1) {
            // Sums the same fields under the same conditions as the write branch, and an absent
            // base response adds 0. A field added to one branch must be added to the other, or the
            // length headers written by enclosing messages will not match their contents.
            return (this.baseResponse != null ? FieldSizes.messageSize(1, this.baseResponse.computeSize()) : 0) + FieldSizes.intSize(2, this.resultCode) + FieldSizes.listSize(3, 2, this.intValues) + FieldSizes.listSize(4, 8, this.profiles) + FieldSizes.listSize(5, 8, this.items) + FieldSizes.listSize(6, 6, this.primaryBuffers) + FieldSizes.listSize(7, 6, this.secondaryBuffers);
        } else if (opCode == 2) {
            byte[] data = (byte[]) args[0];
            // The lists are emptied first because the per-field branch appends to them; otherwise
            // parsing twice into one object would double every list. Scalar fields are not reset,
            // so one that is absent from the data keeps its earlier value.
            this.intValues.clear();
            this.profiles.clear();
            this.items.clear();
            this.primaryBuffers.clear();
            this.secondaryBuffers.clear();
            FieldReader reader = new FieldReader(data, unknownTagHandler);
            // Reads field numbers until getNextFieldNumber returns 0 or less. A field that
            // populateBuilderWithField does not accept is skipped, so an unknown tag does not stop
            // decoding.
            for (int nextFieldNumber = ResponseProtoBuf.getNextFieldNumber(reader); nextFieldNumber > 0; nextFieldNumber = ResponseProtoBuf.getNextFieldNumber(reader)) {
                if (!super.populateBuilderWithField(reader, this, nextFieldNumber)) {
                    reader.skipField();
                }
            }
            // Checked only after the loop, because field 1 may appear anywhere in the data.
            if (this.baseResponse == null) {
                throw new UninitializedMessageException("Not all required fields were included: BaseResponse");
            }
            return 0;
        } else if (opCode == 3) {
            // args holds the reader, the instance to fill and the field number. Results go into
            // that instance, and the method returns 0 for a handled field number and -1 otherwise.
            FieldReader reader = (FieldReader) args[0];
            BatchResponse batchResponse = (BatchResponse) args[1];
            int intValue = ((Integer) args[2]).intValue();
            switch (intValue) {
                case 1:
                    // Each list entry is the raw bytes of one nested base response. If several
                    // arrive, each replaces the one before it, so the last one wins.
                    LinkedList responseList = reader.readMessageList(intValue);
                    int size = responseList.size();
                    int index = 0;
                    while (index < size) {
                        byte[] responseBytes = (byte[]) responseList.get(index);
                        BaseResponse baseResponse = new BaseResponse();
                        FieldReader responseReader = new FieldReader(responseBytes, unknownTagHandler);
                        boolean more = true;
                        // Decodes the nested message field by field and stops at the first field
                        // number for which populateBuilderWithField reports false.
                        do {
                            more = baseResponse.populateBuilderWithField(responseReader, baseResponse, ResponseProtoBuf.getNextFieldNumber(responseReader));
                        } while (more);
                        batchResponse.baseResponse = baseResponse;
                        index++;
                    }
                    return 0;
                case 2:
                    batchResponse.resultCode = reader.readInt(intValue);
                    return 0;
                case 3:
                    batchResponse.intValues.add(Integer.valueOf(reader.readInt(intValue)));
                    return 0;
                case 4:
                    LinkedList profileList = reader.readMessageList(intValue);
                    int profileListSize = profileList.size();
                    int profileIndex = 0;
                    while (profileIndex < profileListSize) {
                        byte[] profileBytes = (byte[]) profileList.get(profileIndex);
                        ProfileInfo profileInfo = new ProfileInfo();
                        FieldReader profileReader = new FieldReader(profileBytes, unknownTagHandler);
                        boolean moreProfile = true;
                        do {
                            moreProfile = profileInfo.populateBuilderWithField(profileReader, profileInfo, ResponseProtoBuf.getNextFieldNumber(profileReader));
                        } while (moreProfile);
                        // Profiles are appended in the order they appear in the data.
                        batchResponse.profiles.add(profileInfo);
                        profileIndex++;
                    }
                    return 0;
                case 5:
                    LinkedList itemList = reader.readMessageList(intValue);
                    int itemListSize = itemList.size();
                    int itemIndex = 0;
                    while (itemIndex < itemListSize) {
                        byte[] itemBytes = (byte[]) itemList.get(itemIndex);
                        BatchItem batchItem = new BatchItem();
                        FieldReader itemReader = new FieldReader(itemBytes, unknownTagHandler);
                        boolean moreItem = true;
                        do {
                            moreItem = batchItem.populateBuilderWithField(itemReader, batchItem, ResponseProtoBuf.getNextFieldNumber(itemReader));
                        } while (moreItem);
                        // Each decoded item is appended, so repeated field-5 occurrences
                        // accumulate.
                        batchResponse.items.add(batchItem);
                        itemIndex++;
                    }
                    return 0;
                case 6:
                    batchResponse.primaryBuffers.add(reader.readBytes(intValue));
                    return 0;
                case 7:
                    batchResponse.secondaryBuffers.add(reader.readBytes(intValue));
                    return 0;
                // Any other field number is reported as unhandled with -1.
                default:
                    return -1;
            }
        } else {
            return -1;
        }
    }
}

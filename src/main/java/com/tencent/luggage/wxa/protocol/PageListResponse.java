/*
 * Encodes and decodes a message holding an optional base request, five integers (status, page
 * type, page index, page count, flags), an optional title and url, a list of page items and a list
 * of byte buffers. The op method dispatches on its operation code. Code 0 writes, 1 computes the
 * encoded length, 2 decodes a whole byte array, and 3 decodes one already-identified field into a
 * given instance. Fields are written by tag number rather than declaration order: status is 2,
 * pageType 3, pageIndex 4, pageCount 5, title 6, url 7 and flags 8.
 */
package com.tencent.luggage.wxa.protocol;

import com.tencent.luggage.wxa.codec.FieldSizes;
import com.tencent.luggage.wxa.input.FieldReader;
import com.tencent.luggage.wxa.output.FieldWriter;
import com.tencent.luggage.wxa.protobuf.ByteArrayBody;
import java.io.IOException;
import java.util.LinkedList;

public class PageListResponse extends RequestProtoBuf {
    public int pageCount;
    public int pageIndex;
    public int pageType;
    public String title;
    public String url;
    public int flags;
    public int status;
    public LinkedList<PageItem> pages = new LinkedList<>();
    public LinkedList<ByteArrayBody> buffers = new LinkedList<>();

    // opCode: 0 = write fields, 1 = compute size, 2 = parse bytes, 3 = read one field
    @Override
    protected final int op(int opCode, Object... args) throws IOException {
        if (opCode == 0) {
            FieldWriter writer = (FieldWriter) args[0];
            // Field 1 is optional here: when it is null it is neither written nor counted by the
            // size branch, and no exception is raised.
            if (this.baseRequest != null) {
                writer.writeMessageHeader(1, this.baseRequest.computeSize());
                this.baseRequest.writeFields(writer);
            }
            // Integer fields are always written, including when they are 0; the size branch counts
            // them unconditionally too.
            writer.writeInt(2, this.status);
            writer.writeInt(3, this.pageType);
            writer.writeInt(4, this.pageIndex);
            writer.writeInt(5, this.pageCount);
            // A null string is left out entirely rather than written empty, and the size branch
            // skips it under the same test.
            if (this.title != null) {
                writer.writeString(6, this.title);
            }
            if (this.url != null) {
                writer.writeString(7, this.url);
            }
            writer.writeInt(8, this.flags);
            // Pages go out as nested messages (8) under field 9, and buffers as raw bytes (6)
            // under field 10.
            writer.writeList(9, 8, this.pages);
            writer.writeList(10, 6, this.buffers);
            return 0;
        } else if (opCode == 1) {
            // Must mirror the write branch term for term. For example, with baseRequest, title and
            // url all null, the total is the intSize terms for fields 2, 3, 4, 5 and 8 plus
            // listSize for the two lists.
            int size = (this.baseRequest != null ? FieldSizes.messageSize(1, this.baseRequest.computeSize()) : 0) + FieldSizes.intSize(2, this.status) + FieldSizes.intSize(3, this.pageType) + FieldSizes.intSize(4, this.pageIndex) + FieldSizes.intSize(5, this.pageCount);
            if (this.title != null) {
                size += FieldSizes.stringSize(6, this.title);
            }
            if (this.url != null) {
                size += FieldSizes.stringSize(7, this.url);
            }
            return (size + FieldSizes.intSize(8, this.flags)) + FieldSizes.listSize(9, 8, this.pages) + FieldSizes.listSize(10, 6, this.buffers);
        } else if (opCode == 2) {
            byte[] data = (byte[]) args[0];
            // Both lists are cleared because the per-field branch appends to them. Nothing is
            // checked after the loop, so data without field 1 still parses and leaves baseRequest
            // as it was.
            this.pages.clear();
            this.buffers.clear();
            FieldReader reader = new FieldReader(data, unknownTagHandler);
            // Loops until getNextFieldNumber returns 0 or less, and skips fields that
            // populateBuilderWithField does not accept.
            for (int nextFieldNumber = RequestProtoBuf.getNextFieldNumber(reader); nextFieldNumber > 0; nextFieldNumber = RequestProtoBuf.getNextFieldNumber(reader)) {
                if (!super.populateBuilderWithField(reader, this, nextFieldNumber)) {
                    reader.skipField();
                }
            }
            return 0;
        } else if (opCode == 3) {
            FieldReader reader = (FieldReader) args[0];
            // args holds the reader, the instance to fill and the field number. The method returns
            // 0 when the number is handled and -1 otherwise.
            PageListResponse pageListResponse = (PageListResponse) args[1];
            int intValue = ((Integer) args[2]).intValue();
            switch (intValue) {
                case 1:
                    // Each entry is the raw bytes of one nested base request. When several arrive,
                    // each replaces the previous one, so the last one wins.
                    LinkedList requestList = reader.readMessageList(intValue);
                    int size = requestList.size();
                    int index = 0;
                    while (index < size) {
                        byte[] requestBytes = (byte[]) requestList.get(index);
                        BaseRequest baseRequest = new BaseRequest();
                        FieldReader requestReader = new FieldReader(requestBytes, unknownTagHandler);
                        boolean more = true;
                        // Decodes the nested request until populateBuilderWithField reports false
                        // for a field number.
                        do {
                            more = baseRequest.populateBuilderWithField(requestReader, baseRequest, RequestProtoBuf.getNextFieldNumber(requestReader));
                        } while (more);
                        pageListResponse.baseRequest = baseRequest;
                        index++;
                    }
                    return 0;
                case 2:
                    pageListResponse.status = reader.readInt(intValue);
                    return 0;
                case 3:
                    pageListResponse.pageType = reader.readInt(intValue);
                    return 0;
                case 4:
                    pageListResponse.pageIndex = reader.readInt(intValue);
                    return 0;
                case 5:
                    pageListResponse.pageCount = reader.readInt(intValue);
                    return 0;
                case 6:
                    pageListResponse.title = reader.readString(intValue);
                    return 0;
                case 7:
                    pageListResponse.url = reader.readString(intValue);
                    return 0;
                case 8:
                    pageListResponse.flags = reader.readInt(intValue);
                    return 0;
                case 9:
                    // Each entry becomes one PageItem, appended in the order received.
                    LinkedList pageList = reader.readMessageList(intValue);
                    int pageListSize = pageList.size();
                    int position = 0;
                    while (position < pageListSize) {
                        byte[] pageBytes = (byte[]) pageList.get(position);
                        PageItem pageItem = new PageItem();
                        FieldReader pageReader = new FieldReader(pageBytes, unknownTagHandler);
                        boolean morePage = true;
                        do {
                            // The nested page is decoded field by field, ending at the first field
                            // number that populateBuilderWithField rejects.
                            morePage = pageItem.populateBuilderWithField(pageReader, pageItem, RequestProtoBuf.getNextFieldNumber(pageReader));
                        } while (morePage);
                        pageListResponse.pages.add(pageItem);
                        position++;
                    }
                    return 0;
                case 10:
                    // One buffer is appended per field-10 occurrence.
                    pageListResponse.buffers.add(reader.readBytes(intValue));
                    return 0;
                // Field numbers outside 1 to 10 are reported as unhandled.
                default:
                    return -1;
            }
        } else {
            return -1;
        }
    }
}

/*
 * Encodes and decodes a profile record made of a user type, a gender and three flag integers,
 * eight optional strings, an optional byte buffer and a repeated list of contact items. The op
 * method dispatches on its operation code. Code 0 writes fields in tag order, 1 computes the
 * encoded length, 2 decodes a whole byte array, and 3 decodes one already-identified field into a
 * given instance. Field numbers run from 1 to 17 with 9 unused, so a field 9 in incoming data
 * falls to the default branch. Only the contact list is reset before a whole-array parse.
 */
package com.tencent.luggage.wxa.protocol;

import com.tencent.luggage.wxa.codec.FieldSizes;
import com.tencent.luggage.wxa.input.FieldReader;
import com.tencent.luggage.wxa.output.FieldWriter;
import com.tencent.luggage.wxa.protobuf.BaseProtoBuf;
import com.tencent.luggage.wxa.protobuf.ByteArrayBody;
import java.io.IOException;
import java.util.LinkedList;

public class ProfileInfo extends BaseProtoBuf {
    public String city;
    public String nickName;
    public String alias;
    public String province;
    public String country;
    public String signature;
    public String avatarUrl;
    public String bigAvatarUrl;
    public String smallAvatarUrl;
    /**
     * The three flag integers are fields 13, 14 and 15 and are always written.
     */
    public int createFlag;
    public int verifyFlag;
    public int starFlag;
    public int gender;
    /**
     * Field 16, written and counted only when non-null.
     */
    public ByteArrayBody extraBuffer;
    /**
     * Field 17, a repeated nested message; decoding appends to it.
     */
    public LinkedList<ContactItem> contacts = new LinkedList<>();
    public int userType;

    // opCode: 0 = write fields, 1 = compute size, 2 = parse bytes, 3 = read one field
    @Override
    protected final int op(int opCode, Object... arg) throws IOException {
        if (opCode == 0) {
            FieldWriter writer = (FieldWriter) arg[0];
            // userType is field 1 and is written even when it is 0; the size branch counts it the
            // same way.
            writer.writeInt(1, this.userType);
            // Each string is written only when non-null, so an absent value costs no bytes; an
            // empty string is still written.
            if (this.nickName != null) {
                writer.writeString(2, this.nickName);
            }
            if (this.alias != null) {
                writer.writeString(3, this.alias);
            }
            writer.writeInt(4, this.gender);
            if (this.province != null) {
                writer.writeString(5, this.province);
            }
            if (this.city != null) {
                writer.writeString(6, this.city);
            }
            if (this.country != null) {
                writer.writeString(7, this.country);
            }
            if (this.signature != null) {
                writer.writeString(8, this.signature);
            }
            // Field number 9 is skipped, and the avatar strings take 10 to 12.
            if (this.avatarUrl != null) {
                writer.writeString(10, this.avatarUrl);
            }
            if (this.bigAvatarUrl != null) {
                writer.writeString(11, this.bigAvatarUrl);
            }
            if (this.smallAvatarUrl != null) {
                writer.writeString(12, this.smallAvatarUrl);
            }
            writer.writeInt(13, this.createFlag);
            writer.writeInt(14, this.verifyFlag);
            writer.writeInt(15, this.starFlag);
            if (this.extraBuffer != null) {
                writer.writeBytes(16, this.extraBuffer);
            }
            // Contacts are written as nested messages (8) under field 17.
            writer.writeList(17, 8, this.contacts);
            return 0;
        } else if (opCode == 1) {
            // The running total follows the write branch field for field, and any change to one
            // branch must be made in the other. For example, with every string, the buffer and the
            // contacts absent, the result is the intSize terms for fields 1, 4, 13, 14 and 15 plus
            // listSize for the empty list.
            int size = FieldSizes.intSize(1, this.userType);
            if (this.nickName != null) {
                size += FieldSizes.stringSize(2, this.nickName);
            }
            if (this.alias != null) {
                size += FieldSizes.stringSize(3, this.alias);
            }
            int withGender = size + FieldSizes.intSize(4, this.gender);
            if (this.province != null) {
                withGender += FieldSizes.stringSize(5, this.province);
            }
            if (this.city != null) {
                withGender += FieldSizes.stringSize(6, this.city);
            }
            if (this.country != null) {
                withGender += FieldSizes.stringSize(7, this.country);
            }
            if (this.signature != null) {
                withGender += FieldSizes.stringSize(8, this.signature);
            }
            if (this.avatarUrl != null) {
                withGender += FieldSizes.stringSize(10, this.avatarUrl);
            }
            if (this.bigAvatarUrl != null) {
                withGender += FieldSizes.stringSize(11, this.bigAvatarUrl);
            }
            if (this.smallAvatarUrl != null) {
                withGender += FieldSizes.stringSize(12, this.smallAvatarUrl);
            }
            // Adds the three flag fields, which are counted whatever their value, as in the write
            // branch.
            int withFlags = withGender + FieldSizes.intSize(13, this.createFlag) + FieldSizes.intSize(14, this.verifyFlag) + FieldSizes.intSize(15, this.starFlag);
            if (this.extraBuffer != null) {
                withFlags += FieldSizes.bytesSize(16, this.extraBuffer);
            }
            return withFlags + FieldSizes.listSize(17, 8, this.contacts);
        } else if (opCode == 2) {
            byte[] data = (byte[]) arg[0];
            // Only the contact list is cleared. Strings, integers and the buffer keep their
            // earlier values unless the data sets them again.
            this.contacts.clear();
            FieldReader reader = new FieldReader(data, unknownTagHandler);
            // Reads field numbers until getNextFieldNumber returns 0 or less, and skips any field
            // that populateBuilderWithField does not accept.
            for (int nextFieldNumber = BaseProtoBuf.getNextFieldNumber(reader); nextFieldNumber > 0; nextFieldNumber = BaseProtoBuf.getNextFieldNumber(reader)) {
                if (!super.populateBuilderWithField(reader, this, nextFieldNumber)) {
                    reader.skipField();
                }
            }
            return 0;
        } else if (opCode == 3) {
            FieldReader reader = (FieldReader) arg[0];
            ProfileInfo profileInfo = (ProfileInfo) arg[1];
            // args holds the reader, the instance to fill and the field number. The method returns
            // 0 for a handled number and -1 otherwise.
            int intValue = ((Integer) arg[2]).intValue();
            switch (intValue) {
                case 1:
                    profileInfo.userType = reader.readInt(intValue);
                    return 0;
                case 2:
                    profileInfo.nickName = reader.readString(intValue);
                    return 0;
                case 3:
                    profileInfo.alias = reader.readString(intValue);
                    return 0;
                case 4:
                    profileInfo.gender = reader.readInt(intValue);
                    return 0;
                case 5:
                    profileInfo.province = reader.readString(intValue);
                    return 0;
                case 6:
                    profileInfo.city = reader.readString(intValue);
                    return 0;
                case 7:
                    profileInfo.country = reader.readString(intValue);
                    return 0;
                case 8:
                    profileInfo.signature = reader.readString(intValue);
                    return 0;
                // There is no case 9, so that field number reaches the default branch and returns
                // -1.
                case 10:
                    profileInfo.avatarUrl = reader.readString(intValue);
                    return 0;
                case 11:
                    profileInfo.bigAvatarUrl = reader.readString(intValue);
                    return 0;
                case 12:
                    profileInfo.smallAvatarUrl = reader.readString(intValue);
                    return 0;
                case 13:
                    profileInfo.createFlag = reader.readInt(intValue);
                    return 0;
                case 14:
                    profileInfo.verifyFlag = reader.readInt(intValue);
                    return 0;
                case 15:
                    profileInfo.starFlag = reader.readInt(intValue);
                    return 0;
                case 16:
                    // A later field-16 occurrence replaces an earlier one rather than joining it.
                    profileInfo.extraBuffer = reader.readBytes(intValue);
                    return 0;
                case 17:
                    // Each list entry is the raw bytes of one contact, and each becomes a
                    // ContactItem appended in order.
                    LinkedList contactList = reader.readMessageList(intValue);
                    int size = contactList.size();
                    int index = 0;
                    while (index < size) {
                        byte[] contactBytes = (byte[]) contactList.get(index);
                        ContactItem contactItem = new ContactItem();
                        FieldReader contactReader = new FieldReader(contactBytes, unknownTagHandler);
                        boolean more = true;
                        // Decodes the nested contact until populateBuilderWithField reports false
                        // for a field number.
                        do {
                            more = contactItem.populateBuilderWithField(contactReader, contactItem, BaseProtoBuf.getNextFieldNumber(contactReader));
                        } while (more);
                        profileInfo.contacts.add(contactItem);
                        index++;
                    }
                    return 0;
                // Unhandled field numbers, including 9 and any above 17, yield -1.
                default:
                    return -1;
            }
        } else {
            return -1;
        }
    }
}

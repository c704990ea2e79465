package com.tencent.luggage.wxa.protocol;

/**
 * One contact of a profile: userName at field 1, nickName at field 2.
 */
public class ContactItem extends StringPairProtoBuf {
    public String userName;
    public String nickName;

    @Override
    protected String field1() {
        return userName;
    }

    @Override
    protected String field2() {
        return nickName;
    }

    @Override
    protected void setField1(String value) {
        userName = value;
    }

    @Override
    protected void setField2(String value) {
        nickName = value;
    }
}

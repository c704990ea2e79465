package com.tencent.luggage.wxa.protocol;

/**
 * One entry of a batch answer: key at field 1, value at field 2.
 */
public class BatchItem extends StringPairProtoBuf {
    public String key;
    public String value;

    @Override
    protected String field1() {
        return key;
    }

    @Override
    protected String field2() {
        return value;
    }

    @Override
    protected void setField1(String value) {
        key = value;
    }

    @Override
    protected void setField2(String value) {
        this.value = value;
    }
}

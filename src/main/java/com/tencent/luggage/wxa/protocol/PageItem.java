package com.tencent.luggage.wxa.protocol;

/**
 * One page of a page list: title at field 1, url at field 2.
 */
public class PageItem extends StringPairProtoBuf {
    public String title;
    public String url;

    @Override
    protected String field1() {
        return title;
    }

    @Override
    protected String field2() {
        return url;
    }

    @Override
    protected void setField1(String value) {
        title = value;
    }

    @Override
    protected void setField2(String value) {
        url = value;
    }
}

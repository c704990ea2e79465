package com.tencent.luggage.wxa.protocol;

/**
 * Common head of a CGI request: the client's device id at field 1 and version text at field 2.
 */
public class BaseRequest extends StringPairProtoBuf {
    public String deviceId;
    public String clientVersion;

    @Override
    protected String field1() {
        return deviceId;
    }

    @Override
    protected String field2() {
        return clientVersion;
    }

    @Override
    protected void setField1(String value) {
        deviceId = value;
    }

    @Override
    protected void setField2(String value) {
        clientVersion = value;
    }
}

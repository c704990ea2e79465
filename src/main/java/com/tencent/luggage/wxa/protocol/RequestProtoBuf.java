package com.tencent.luggage.wxa.protocol;

import com.tencent.luggage.wxa.protobuf.BaseProtoBuf;

/**
 * A CGI request whose field 1 is the common BaseRequest.
 */
public abstract class RequestProtoBuf extends BaseProtoBuf {
    public BaseRequest baseRequest;
}

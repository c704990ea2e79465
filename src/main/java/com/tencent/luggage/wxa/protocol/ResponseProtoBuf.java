package com.tencent.luggage.wxa.protocol;

/**
 * A CGI answer whose field 1 is the common BaseResponse.
 */
public abstract class ResponseProtoBuf extends CgiResponse {
    public BaseResponse baseResponse;
}

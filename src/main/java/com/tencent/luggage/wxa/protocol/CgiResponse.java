package com.tencent.luggage.wxa.protocol;

import com.tencent.luggage.wxa.protobuf.BaseProtoBuf;

/**
 * A message a CGI answers with; the TDI clients parse their answers into one.
 */
public abstract class CgiResponse extends BaseProtoBuf {
}

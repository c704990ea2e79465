package com.tencent.luggage.wxa.proto;

import com.tencent.luggage.wxa.message.Message;

/**
 * Stand-in for the game runtime SDK's protobuf message type (a Message; BaseProtoBuf is one).
 */
public abstract class ProtoMessage extends Message {
}

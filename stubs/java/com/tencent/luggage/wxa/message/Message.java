package com.tencent.luggage.wxa.message;

/**
 * Stand-in for the game runtime SDK's message base type: a message that turns into bytes and back.
 */
public abstract class Message {
    public abstract byte[] toByteArray() throws java.io.IOException;

    public abstract Message parseFrom(byte[] data) throws java.io.IOException;
}

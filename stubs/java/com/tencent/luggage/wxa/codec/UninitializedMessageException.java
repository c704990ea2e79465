package com.tencent.luggage.wxa.codec;

/**
 * Stand-in for the game runtime SDK's protobuf codec error: a required field is missing.
 */
public class UninitializedMessageException extends RuntimeException {
    public UninitializedMessageException(String message) {
        super(message);
    }
}

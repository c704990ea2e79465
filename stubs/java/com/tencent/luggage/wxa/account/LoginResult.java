package com.tencent.luggage.wxa.account;

/**
 * Stand-in for the game runtime SDK's account login outcome.
 */
public enum LoginResult {
    Success, SystemError, InvalidArgs, Failed
}

package com.tencent.luggage.wxa.rz;

/**
 * Stand-in for the game runtime SDK's pipeline step function (obfuscated name; imported as Functional).
 */
public interface b<I, O> {
    O a(I input);
}

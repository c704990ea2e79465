package com.tencent.luggage.wxa.sf;

/**
 * Stand-in for the game runtime SDK's pair (obfuscated name; WxaLaunchPrepare imports it as Tuple2).
 */
public class c<A, B> {
    public final A a;
    public final B b;

    public c(A a, B b) {
        this.a = a;
        this.b = b;
    }
}

package com.tencent.luggage.wxa.sc;

import com.tencent.luggage.wxa.sf.c;

/**
 * Stand-in for the game runtime SDK's pipeline factory (obfuscated name; imported as Pipelines): a(x, y) starts a pipeline of the pair, b() is the
 * pipeline of the running step.
 */
public final class g {
    static final ThreadLocal<com.tencent.luggage.wxa.sc.c<Object>> CURRENT = new ThreadLocal<>();

    private g() {
    }

    public static <A, B> com.tencent.luggage.wxa.sc.c<c<A, B>> a(A first, B second) {
        return new com.tencent.luggage.wxa.sc.c<>(new c<>(first, second));
    }

    public static com.tencent.luggage.wxa.sc.c<Object> b() {
        com.tencent.luggage.wxa.sc.c<Object> current = CURRENT.get();
        return current != null ? current : new com.tencent.luggage.wxa.sc.c<>(null);
    }
}

package com.tencent.luggage.wxa.sp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game runtime SDK's worker pool under its obfuscated name (imported as ThreadPool): a.c(r) runs r on a worker.
 */
public final class f {
    public static final f a = new f();
    private final ExecutorService workers = Executors.newCachedThreadPool();

    private f() {
    }

    public void c(Runnable r) {
        workers.execute(r);
    }
}

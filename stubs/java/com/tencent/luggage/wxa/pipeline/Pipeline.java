package com.tencent.luggage.wxa.pipeline;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the game runtime SDK's pipeline: a value that arrives now or later (a step that paused resumes or
 * fails it), and steps chained on it with next.
 */
public class Pipeline<T> {

    /** One step: takes the value before it, gives the next. */
    public interface Step<I, O> {
        O call(I input);
    }

    private final CountDownLatch done = new CountDownLatch(1);
    private volatile T value;
    private volatile Object failure;

    void complete(T v) {
        value = v;
        done.countDown();
    }

    void fail(Object why) {
        failure = why == null ? "failed" : why;
        done.countDown();
    }

    /** Runs step with this value once it is there; the step may pause (Pipelines.pause) and answer later. */
    public <R> Pipeline<R> next(Step<T, R> step) {
        Pipeline<R> out = new Pipeline<>();
        Runnable run = () -> {
            if (failure != null) {
                out.fail(failure);
                return;
            }
            Pipelines.Task<R> task = Pipelines.begin(out);
            R result;
            try {
                result = step.call(value);
            } catch (RuntimeException e) {
                Pipelines.end();
                out.fail(e);
                return;
            }
            Pipelines.end();
            if (!task.paused) {
                out.complete(result);
            }
        };
        if (done.getCount() == 0) {
            run.run();
        } else {
            new Thread(() -> {
                awaitQuietly();
                run.run();
            }, "pipeline").start();
        }
        return out;
    }

    private void awaitQuietly() {
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Waits up to timeoutMs; the value, or null when failed or not there. */
    public T get(long timeoutMs) throws InterruptedException {
        done.await(timeoutMs, TimeUnit.MILLISECONDS);
        return value;
    }

    public boolean isDone() {
        return done.getCount() == 0;
    }

    public Object getFailure() {
        return failure;
    }
}

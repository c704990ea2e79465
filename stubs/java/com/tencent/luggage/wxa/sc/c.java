package com.tencent.luggage.wxa.sc;

import com.tencent.luggage.wxa.rz.b;

/**
 * Stand-in for the game runtime SDK's pipeline (obfuscated name): a value that each step turns into the next, run at once; a step may interrupt it
 * through g.b().a(reason).
 */
public class c<T> {
    private T value;
    private boolean interrupted;
    private Object reason;

    c(T value) {
        this.value = value;
    }

    public void a(Object why) {
        interrupted = true;
        reason = why;
    }

    @SuppressWarnings("unchecked")
    public <R> c<R> b(b<T, R> step) {
        c<R> next = new c<>(null);
        if (interrupted) {
            next.a(reason);
            return next;
        }
        g.CURRENT.set((c<Object>) (c<?>) next);
        try {
            R out = step.a(value);
            if (!next.interrupted) {
                next.value = out;
            }
        } catch (RuntimeException e) {
            next.a(e);
        } finally {
            g.CURRENT.remove();
        }
        return next;
    }

    public c<T> b(d.b onTerminate) {
        if (!interrupted) {
            onTerminate.onTerminate(value);
        }
        return this;
    }

    public c<T> b(d.a onInterrupt) {
        if (interrupted) {
            onInterrupt.onInterrupt(reason);
        }
        return this;
    }
}

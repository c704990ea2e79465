/*
 * A FutureTask that carries a non-negative integer priority, checked in both constructors and in
 * setPriority, where a negative value throws IllegalArgumentException. Running the task is
 * unchanged from FutureTask, and toString reports only the priority; this class never uses it for
 * ordering itself.
 */
package com.tencent.solinker.threadpool;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PriorityFutureTask<T> extends FutureTask<T> {

    public PriorityFutureTask(Callable<T> callable, int priority) {
        super(callable);
        validatePriority(priority);
        this.priority = priority;
    }
    public PriorityFutureTask(Runnable runnable, T result, int priority) {
        super(runnable, result);
        validatePriority(priority);
        this.priority = priority;
    }

    private int priority;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        validatePriority(priority);
        this.priority = priority;
    }

    private void validatePriority(int priority) {
        if(priority < 0){
            throw new IllegalArgumentException("Priority should bigger zero");
        }
    }

    @Override
    public void run() {
        super.run();
    }

    @Override
    public String toString() {
        return "Priority: " + priority;
    }
}

/*
 * A fixed-size ThreadPoolExecutor whose waiting queue is ordered by task priority. submit wraps a
 * Callable in a PriorityFutureTask that carries the priority; other Runnables count as priority 0.
 * Priority only orders tasks that wait in the queue, since a task taken up at once is never
 * compared.
 */
package com.tencent.solinker.threadpool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs queued tasks highest priority first. A queued task's priority can be raised later.
 */
public class PriorityExecutorService extends ThreadPoolExecutor {

    public PriorityExecutorService(int threads, ThreadFactory threadFactory) {
        // The comparator puts b before a, so higher numbers come out first; equal priorities have
        // no guaranteed order.
        super(threads, threads, 0L, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(11, (a, b) -> Integer.compare(priorityOf(b), priorityOf(a))),
                threadFactory);
    }

    private static int priorityOf(Runnable r) {
        return r instanceof PriorityFutureTask ? ((PriorityFutureTask<?>) r).getPriority() : 0;
    }

    public <T> Future<T> submit(Callable<T> task, int priority) {
        PriorityFutureTask<T> future = new PriorityFutureTask<>(task, priority);
        execute(future);
        return future;
    }

    /**
     * Queued tasks with priority oldPriority get newPriority and are queued again in their new
     * place.
     */
    public void changePriorities(int oldPriority, int newPriority) {
        // Matches are gathered first and re-queued afterwards, because the queue places an element
        // only when it is inserted. If a remove fails, a worker has already taken that task, and
        // it keeps its old priority.
        List<PriorityFutureTask<?>> changed = new ArrayList<>();
        for (Runnable r : getQueue()) {
            if (r instanceof PriorityFutureTask && ((PriorityFutureTask<?>) r).getPriority() == oldPriority) {
                changed.add((PriorityFutureTask<?>) r);
            }
        }
        for (PriorityFutureTask<?> task : changed) {
            if (getQueue().remove(task)) {
                task.setPriority(newPriority);
                getQueue().offer(task);
            }
        }
    }
}

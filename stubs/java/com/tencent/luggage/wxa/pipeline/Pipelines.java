package com.tencent.luggage.wxa.pipeline;

/**
 * Stand-in for the game runtime SDK's pipeline factory: pipeline() starts an empty pipeline, pause() lets the running
 * step answer later through the returned task.
 */
public final class Pipelines {
    private static final ThreadLocal<Task<?>> CURRENT = new ThreadLocal<>();

    private Pipelines() {
    }

    /** The paused step's handle. */
    public static final class Task<T> {
        private final Pipeline<T> pipeline;
        boolean paused;

        Task(Pipeline<T> pipeline) {
            this.pipeline = pipeline;
        }

        @SuppressWarnings("unchecked")
        public void resume(Object value) {
            pipeline.complete((T) value);
        }

        public void fail(Object reason) {
            pipeline.fail(reason);
        }
    }

    public static Pipeline<Void> pipeline() {
        Pipeline<Void> p = new Pipeline<>();
        p.complete(null);
        return p;
    }

    static <T> Task<T> begin(Pipeline<T> out) {
        Task<T> task = new Task<>(out);
        CURRENT.set(task);
        return task;
    }

    static void end() {
        CURRENT.remove();
    }

    /** Called inside a step: the step's value comes later through the task. */
    @SuppressWarnings("unchecked")
    public static Task<Object> pause() {
        Task<Object> task = (Task<Object>) CURRENT.get();
        if (task == null) {
            throw new IllegalStateException("pause() outside a pipeline step");
        }
        task.paused = true;
        return task;
    }
}

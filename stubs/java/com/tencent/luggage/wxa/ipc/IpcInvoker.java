package com.tencent.luggage.wxa.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Constructor;

/**
 * Stand-in for the game runtime SDK's cross-process invoker. The stand-in runs one process, so a task runs in the
 * caller's process; data and results still go through a Parcel, as they would between processes. A task class is
 * created with its no-argument constructor.
 */
public final class IpcInvoker {
    private IpcInvoker() {
    }

    /** Copies a Parcelable through a Parcel, as a process boundary would. */
    @SuppressWarnings("unchecked")
    public static <T> T parcel(T data) {
        if (!(data instanceof Parcelable)) {
            return data;
        }
        Parcel p = Parcel.obtain();
        try {
            p.writeParcelable((Parcelable) data, 0);
            p.setDataPosition(0);
            return (T) p.readParcelable(data.getClass().getClassLoader());
        } finally {
            p.recycle();
        }
    }

    static <T> T newTask(Class<T> clazz) throws ReflectiveOperationException {
        Constructor<T> ctor = clazz.getDeclaredConstructor();
        ctor.setAccessible(true);
        return ctor.newInstance();
    }

    public static <T> T invoke(String process, Object data, Class<?> taskClass) {
        return invokeSync(process, data, taskClass);
    }

    @SuppressWarnings("unchecked")
    public static <T> T invokeSync(String process, Object data, Class<?> taskClass) {
        try {
            IpcTask task = (IpcTask) newTask(taskClass);
            return (T) parcel(task.invoke(parcel(data)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("ipc task " + taskClass.getName(), e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void invokeAsync(String process, Object data, Class<?> taskClass, IpcInvokeCallback callback) {
        Object task;
        try {
            task = newTask(taskClass);
        } catch (ReflectiveOperationException e) {
            if (callback != null) {
                callback.onBridgeNotFound();
            }
            return;
        }
        try {
            if (task instanceof IpcAsyncTask) {
                ((IpcAsyncTask) task).invoke(parcel(data), result -> {
                    if (callback != null) {
                        callback.onCallback(parcel(result));
                    }
                });
            } else {
                Object result = ((IpcTask) task).invoke(parcel(data));
                if (callback != null) {
                    callback.onCallback(parcel(result));
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onCaughtInvokeException(e);
            }
        }
    }

    public static <I, O> void invokeAsync(String process, I data, IpcAsyncTask<I, O> task, IpcCallback<O> callback) {
        task.invoke(parcel(data), result -> {
            if (callback != null) {
                callback.onCallback(parcel(result));
            }
        });
    }
}

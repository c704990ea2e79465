package com.tencent.wagameglobal

import android.util.Log

/**
 * SDK 初始化任务队列，在 SDK 尚未初始化完成时将调用动作先入队，
 * 等 SDK 初始化回调到达后统一执行。
 *
 * @param T SDK 实例类型
 * @param tag 日志 TAG，用于区分不同 SDK 服务
 */
class InitTaskQueue<T : Any>(private val tag: String) {

    enum class InitState {
        NOT_INITIALIZED,
        INITIALIZING,
        INITIALIZED,
        INIT_FAILED
    }

    /**
     * The init callback may set this on a different thread from the callers, so every read sees
     * the latest state.
     */
    @Volatile
    var initState: InitState = InitState.NOT_INITIALIZED

    private val pendingTasks: MutableList<(T?) -> Unit> = ArrayList()

    /**
     * 如果 SDK 已初始化，直接执行；如果正在初始化，入队等待；
     * 如果尚未初始化或初始化失败，输出错误日志并以 null 调用任务。
     */
    fun executeOrEnqueue(taskName: String, api: T?, task: (T?) -> Unit) {
        when (initState) {
            InitState.INITIALIZED -> task(api)
            InitState.INITIALIZING -> {
                Log.i(tag, "$taskName: SDK is initializing, enqueue task")
                // Enqueue and flush can run on different threads, and both guard the list with
                // this lock.
                // The state is read again under the lock, so a flush that ran meanwhile cannot
                // leave the task behind in the list.
                val enqueued = synchronized(pendingTasks) {
                    if (initState == InitState.INITIALIZING) {
                        pendingTasks.add(task)
                        true
                    } else {
                        false
                    }
                }
                if (!enqueued) executeOrEnqueue(taskName, api, task)
            }
            InitState.NOT_INITIALIZED -> {
                Log.e(tag, "$taskName: SDK not initialized, please call init first")
                // The task still runs exactly once, so callers must handle a null api.
                task(null)
            }
            InitState.INIT_FAILED -> {
                Log.e(tag, "$taskName: SDK init failed")
                task(null)
            }
        }
    }

    /**
     * 取出并执行所有挂起任务。
     */
    fun flushPendingTasks(api: T?) {
        val tasks: List<(T?) -> Unit>
        // Copy then clear under the lock, and run the tasks outside it. A task that enqueues again
        // goes into the cleared list and waits for the next flush.
        synchronized(pendingTasks) {
            tasks = pendingTasks.toList()
            pendingTasks.clear()
        }
        if (tasks.isNotEmpty()) {
            Log.i(tag, "flushPendingTasks: executing ${tasks.size} pending tasks")
            tasks.forEach { it(api) }
        }
    }
}

/*
 * Holds report callbacks until flush runs them for one app, taking entries whose appId matches or
 * is null or empty. The list and currentAppId are guarded by the list's monitor. Callbacks run
 * outside that lock, so a callback can enqueue without deadlock, and anything it adds waits for a
 * later flush.
 */
package com.tencent.luggage.wxa.report

import com.tencent.luggage.wxa.ri.AppLog

/**
 * 挂起的 report 队列。
 * flush(appId) 时回放 appId 相同或 appId 为空的条目，回放期间 currentAppId 为该 appId。
 */
public object PendingReportQueue {
    private const val TAG = "MicroMsg.PendingReportQueue"

    private val pendingQueue = ArrayList<Pair<String?, Runnable>>()
    private var currentAppId: String? = null

    @JvmStatic
    fun getCurrentAppId(): String? = synchronized(pendingQueue) { currentAppId }

    @JvmStatic
    public fun enqueue(appId: String?, tag: String, replay: Runnable) {
        synchronized(pendingQueue) {
            pendingQueue.add(appId to replay)
            AppLog.d(TAG, "enqueue($tag): appId=$appId, pending size=${pendingQueue.size}")
        }
    }

    @JvmStatic
    public fun flush(appId: String) {
        val toExecute = mutableListOf<Pair<String?, Runnable>>()
        synchronized(pendingQueue) {
            val matched = pendingQueue.filter { (reportedAppId, _) ->
                reportedAppId == appId || reportedAppId.isNullOrEmpty()
            }
            pendingQueue.removeAll(matched)
            // Set before the callbacks run, so any callback that calls getCurrentAppId sees this
            // appId.
            currentAppId = appId
            toExecute.addAll(matched)
        }
        if (toExecute.isNotEmpty()) {
            AppLog.d(TAG, "flush: appId=$appId, count=${toExecute.size}")
            try {
                for ((_, task) in toExecute) {
                    task.run()
                }
            } finally {
                // This finally clears currentAppId even if a callback throws. The other callbacks
                // in the batch do not run and are not put back in the queue.
                synchronized(pendingQueue) { currentAppId = null }
            }
        } else {
            synchronized(pendingQueue) { currentAppId = null }
        }
    }
}

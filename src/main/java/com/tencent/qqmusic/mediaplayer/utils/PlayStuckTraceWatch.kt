/*
 * Measures where time goes in an audio playback loop so that an underrun can be explained in the
 * log. The caller brackets each loop pass with startNewRound and endRound, and each stage with
 * startTime and stopTime. These store per-name tasks in a map and append finished copies to a
 * record queue. Rounds are numbered by seconds of decoded PCM, not by wall time, and records older
 * than three rounds are dropped as rounds advance. When onPlayStuck reports an underrun, the
 * recent records are copied, summarised per round on a Handler thread, and the collections are
 * cleared.
 */
package com.tencent.qqmusic.mediaplayer.utils

import android.os.Handler
import com.tencent.qqmusic.mediaplayer.AudioPlayerConfigure
import com.tencent.qqmusic.mediaplayer.util.Logger
import java.util.LinkedList

class PlayStuckTraceWatch {
    companion object {
        private const val TAG = "PlayStuckTraceWatch"
        /**
         * One round covers 1000 ms of decoded audio; dividing TOTAL_ROUND_TIME by it gives the 3
         * rounds of history kept by clearInvalidTask.
         */
        private const val ONE_ROUND_TIME = 1000
        private const val TOTAL_ROUND_TIME = ONE_ROUND_TIME * 3

        private const val PRINT_PLAY_STUCK_INFO_INTERVAL = 5000  // 打印间隔
        /**
         * Once the map or queue grows past this, debug logging turns on for good, since
         * checkPrintDebugInfo never switches it back.
         */
        private const val MAX_PRINT_LOG_TASK_COUNT = 50000   // 打印日志的最大任务个数

        /**
         * onPlayStuck ignores underruns until at least this many ms of PCM have been decoded.
         */
        private const val PLAY_STUCK_PCM_TIME_MIN = 1000
        const val EVENT_ONE_ROUND = "event_one_round"
        const val EVENT_AUDIO_EFFECT = "event_audio_effect"
        const val EVENT_DECODE = "event_decode"
        const val EVENT_WRITE = "event_write"
        const val EVENT_CHECK_STATE = "event_check_state"
    }

    /**
     * Every recording method returns early while this is false; the format setters also clear it
     * on bad input.
     */
    private var mEnable = false
    private var mCurRoundStartTime: Long = 0 // 当前这一轮的开始时间
    /**
     * Derived from mTotalDecodePcmTime, so it moves only forward and only as decoding makes
     * progress.
     */
    private var mCurRoundNumber: Long = 0    // 当前这一轮的序号
    private var mPrintDebugInfo = false      // 是否打印调试信息
    /**
     * Milliseconds, grown by each EVENT_DECODE stopTime; release leaves it as is.
     */
    private var mTotalDecodePcmTime = 0f    // 总共解码出来的 Pcm 数据时长
    private var mUnderrunCount = 0           // underrun 总次数
    private var mLastPrintTimeStamp = 0L     // 上次打印时间戳

    private var mDecodeSampleRate = 0L
    private var mDecodeChannelCount = 0
    private var mDecodeBytePerSample = 0

    private var mOutputSampleRate = 0L
    private var mOutputChannelCount = 0
    private var mOutputBytePerSample = 0
    private var mOutputUseFloat = false

    /**
     * One timing sample. Map entries are reused per name, while the queue holds copies so later
     * startTime calls do not overwrite recorded values.
     */
    data class TraceTask(
            val taskName: String = "", var startTime: Long = 0, var roundNumber: Long = 0,
            var runTime: Long = 0, var decodedPcmInBytes: Long = 0, var writeBufferSize: Long = 0
    )

    /**
     * Latest started instance of each task name.
     */
    private val mTraceTaskMap = HashMap<String, TraceTask>()

    /**
     * Finished tasks in the order they ended, oldest first; clearInvalidTask and printOneRoundTime
     * both rely on that order.
     */
    private val mTraceTaskRecordQueue = LinkedList<TraceTask>()

    fun setEnable(enable: Boolean) {
        Logger.i(TAG, "setEnable, enable = $enable")
        mEnable = enable
    }

    /**
     * A zero or negative value disables the watch and keeps the prior format, so setEnable must be
     * called again to resume.
     */
    fun setDecodeDataFormat(sampleRate: Long, channelCount: Int, bytePerSample: Int) {
        Logger.i(TAG, "setDecodeDataFormat, sampleRate = $sampleRate, " +
                "channelCount = $channelCount, bytePerSample = $bytePerSample")
        if (sampleRate <= 0 || channelCount <= 0 || bytePerSample <= 0) {
            mEnable = false
            return
        }
        mDecodeSampleRate = sampleRate
        mDecodeChannelCount = channelCount
        mDecodeBytePerSample = bytePerSample
    }

    fun setOutputDataFormat(sampleRate: Long, channelCount: Int, bytePerSample: Int, useFloat: Boolean) {
        Logger.i(TAG, "setOutputDataFormat, sampleRate = $sampleRate, " +
                "channelCount = $channelCount, bytePerSample = $bytePerSample, useFloat = $useFloat")
        if (sampleRate <= 0 || channelCount <= 0 || bytePerSample <= 0) {
            mEnable = false
            return
        }
        mOutputSampleRate = sampleRate
        mOutputChannelCount = channelCount
        mOutputBytePerSample = bytePerSample
        mOutputUseFloat = useFloat
    }

    fun startNewRound() {
        if (!mEnable) {
            return
        }
        mCurRoundStartTime = getCurrentTime()
        // Example: 3500 ms decoded gives round 3; the number never decreases because the total
        // only grows.
        val targetRoundNumber = (mTotalDecodePcmTime / ONE_ROUND_TIME).toLong()
        if (mPrintDebugInfo || AudioPlayerConfigure.enablePrintPlayStuckTrackWatchEachTask()) {
            Logger.i(TAG, "startNewRound mTotalDecodePcmTime = $mTotalDecodePcmTime " +
                    "targetRoundNumber = $targetRoundNumber mCurRoundNumber = $mCurRoundNumber")
            Logger.i(TAG, "startNewRound mTraceTaskMap.size = ${mTraceTaskMap.size} " +
                    "mTraceTaskRecordQueue.size = ${mTraceTaskRecordQueue.size}")
        }
        // Pruning runs only when a new round begins, not on every call.
        if (mCurRoundNumber < targetRoundNumber) {
            mCurRoundNumber = targetRoundNumber
            clearInvalidTask()
        }
    }

    fun endRound() {
        if (!mEnable) {
            return
        }
        // The round record's runTime is wall time since the last startNewRound; its startTime
        // stays 0.
        val trackTask = TraceTask(EVENT_ONE_ROUND, roundNumber = mCurRoundNumber,
                runTime = getDiffTime(mCurRoundStartTime, getCurrentTime()))
        if (AudioPlayerConfigure.enablePrintPlayStuckTrackWatchEachTask()) {
            Logger.i(TAG, "endRound trackTask = $trackTask")
        }
        mTraceTaskRecordQueue.add(trackTask)
        checkPrintDebugInfo()
        if (mPrintDebugInfo) {
            Logger.i(TAG, "endRound mCurRoundNumber = $mCurRoundNumber")
            Logger.i(TAG, "endRound mTraceTaskMap.size = ${mTraceTaskMap.size} " +
                    "mTraceTaskRecordQueue.size = ${mTraceTaskRecordQueue.size}")
        }
    }

    fun printDebugInfo(): Boolean {
        return mPrintDebugInfo
    }

    /**
     * Latches to true; no path resets it, so verbose logging stays on once a collection has
     * exceeded the limit.
     */
    private fun checkPrintDebugInfo() {
        if (!mPrintDebugInfo && (mTraceTaskMap.size > MAX_PRINT_LOG_TASK_COUNT ||
                        mTraceTaskRecordQueue.size > MAX_PRINT_LOG_TASK_COUNT)) {
            mPrintDebugInfo = true
        }
    }

    fun startTime(taskName: String) {
        if (!mEnable) {
            return
        }
        // Reuses the same map entry, so a second startTime before stopTime restarts the
        // measurement.
        val taskInfo = getTraceTask(taskName)
        taskInfo.startTime = getCurrentTime()
        taskInfo.roundNumber = mCurRoundNumber
        taskInfo.decodedPcmInBytes = 0L
        taskInfo.writeBufferSize = 0L
        taskInfo.runTime = 0L
        if (AudioPlayerConfigure.enablePrintPlayStuckTrackWatchEachTask()) {
            Logger.i(TAG, "startTime trackTask = $taskInfo")
        }
    }

    private fun getTraceTask(taskName: String): TraceTask {
        var task = mTraceTaskMap[taskName]
        if (null != task) {
            return task
        }
        // The startTime and roundNumber set here are overwritten right away by startTime, the only
        // caller.
        task = TraceTask(taskName, getCurrentTime(), getCurrentTime())
        mTraceTaskMap[taskName] = task
        return task
    }

    fun stopTime(taskName: String) {
        stopTime(taskName, 0L, 0L)
    }

    /**
     * Without a prior startTime for the name nothing is queued, but a decode's bytes still count
     * toward the total PCM time.
     */
    fun stopTime(taskName: String, decodedPcmInBytes: Long, writeBufferSize: Long) {
        if (!mEnable) {
            return
        }
        val item = mTraceTaskMap[taskName]
        if (null != item) {
            val trackTask = item.copy()
            trackTask.runTime = getDiffTime(trackTask.startTime, getCurrentTime())
            trackTask.decodedPcmInBytes = decodedPcmInBytes
            trackTask.writeBufferSize = writeBufferSize
            mTraceTaskRecordQueue.add(trackTask)
            if (AudioPlayerConfigure.enablePrintPlayStuckTrackWatchEachTask()) {
                Logger.i(TAG, "stopTime trackTask = $trackTask")
            }
        }
        checkPrintDebugInfo()
        if (taskName == EVENT_DECODE) {
            mTotalDecodePcmTime += calculateDecodePcmTime(decodedPcmInBytes)
        }
        if (mPrintDebugInfo || AudioPlayerConfigure.enablePrintPlayStuckTrackWatchEachTask()) {
            Logger.i(TAG, "stopTime taskName = $taskName decodedPcmInBytes = $decodedPcmInBytes " +
                    "writeBufferSize = $writeBufferSize mTotalDecodePcmTime = $mTotalDecodePcmTime")
            Logger.i(TAG, "stopTime mTraceTaskMap.size = ${mTraceTaskMap.size} " +
                    "mTraceTaskRecordQueue.size = ${mTraceTaskRecordQueue.size}")
        }
    }

    private fun calculateDecodePcmTime(decodedPcmInBytes: Long): Float {  // decodedPcmInBytes 单位 b
        if (mDecodeSampleRate == 0L || mDecodeChannelCount == 0 || mDecodeBytePerSample == 0) {
            return 0f
        }
        // Example: 176400 bytes at 44100 Hz, 2 channels, 2 bytes per sample gives 176400000 /
        // 176400 = 1000 ms.
        return decodedPcmInBytes * 1000f / (mDecodeSampleRate * mDecodeChannelCount * mDecodeBytePerSample)
    }

    private fun calculateWritePcmTime(writeBufferSize: Long): Long {  // writeBufferSize 单位 b
        if (mOutputSampleRate == 0L || mOutputChannelCount == 0 || mOutputBytePerSample == 0) {
            return 0L
        }
        return if (mOutputUseFloat) {
            writeBufferSize * 1000 / (mOutputSampleRate * mOutputChannelCount)
        } else {
            // Integer division truncates to whole ms; e.g. 17640 bytes of 16-bit stereo at 44100
            // Hz give 17640000 / 176400 = 100 ms.
            writeBufferSize * 1000 / (mOutputSampleRate * mOutputChannelCount * mOutputBytePerSample)
        }
    }

    private fun clearInvalidTask() {
        if (mPrintDebugInfo) {
            Logger.i(TAG, "clearInvalidTask enter mCurRoundNumber = $mCurRoundNumber " +
                    "mTraceTaskMap.size = ${mTraceTaskMap.size} " +
                    "mTraceTaskRecordQueue.size = ${mTraceTaskRecordQueue.size}")
        }
        // Stops at the first record recent enough, relying on queue order; e.g. in round 10,
        // records from round 6 and earlier go, while round 7 onward stays.
        val iterator = mTraceTaskRecordQueue.iterator()
        while (iterator.hasNext()) {
            val task = iterator.next()
            if (task.roundNumber + TOTAL_ROUND_TIME / ONE_ROUND_TIME >= mCurRoundNumber) {
                break
            }
            iterator.remove()
        }
        if (mPrintDebugInfo) {
            Logger.i(TAG, "clearInvalidTask exit mTraceTaskMap.size = ${mTraceTaskMap.size} " +
                    "mTraceTaskRecordQueue.size = ${mTraceTaskRecordQueue.size}")
        }
    }

    fun onPlayStuck(underrunCount: Int, handler: Handler) {
        // Underruns reported before 1 s of audio was decoded are not counted at all.
        if (mTotalDecodePcmTime < PLAY_STUCK_PCM_TIME_MIN) {
            Logger.e(TAG, "mTotalPcmTime = $mTotalDecodePcmTime < 1s")
            return
        }
        mUnderrunCount += underrunCount
        val currentTime = getCurrentTime()
        // mLastPrintTimeStamp starts at 0, so the first qualifying stall prints; later ones within
        // 5 s only add to the count.
        if (mEnable &&
                currentTime - mLastPrintTimeStamp > PRINT_PLAY_STUCK_INFO_INTERVAL) {
            mLastPrintTimeStamp = currentTime
            printAllTime(handler)
            // Clearing right after posting works because printAllTime handed the Handler a copy of
            // the queue.
            release()
        }
    }

    fun getUnderrunCount(): Int {
        return mUnderrunCount;
    }

    private fun printAllTime(handler: Handler) {
        if (!mEnable) {
            return
        }
        // The copy lets the posted block read records while the live queue is cleared or appended
        // on the calling thread.
        val taskQueue = LinkedList<TraceTask>()
        taskQueue.addAll(mTraceTaskRecordQueue)
        handler.post {
            // Each pass consumes one round from the front of the copy, so at most four rounds are
            // printed.
            for (i in 0 until 4) {
                printOneRoundTime(taskQueue)
            }
        }
    }

    private fun printOneRoundTime(taskQueue: LinkedList<TraceTask>) {
        if (taskQueue.isEmpty()) {
            return
        }
        val iterator = taskQueue.iterator()
        val map = LinkedHashMap<String, Long>()
        var roundNumber = 0L
        var oneRoundTotalRunTime = 0L
        var oneRoundTotalWriteBufferSize = 0L
        var oneRoundTotalDecodePcmSize = 0L
        while (iterator.hasNext()) {
            val task = iterator.next()
            if (task == null) {
                iterator.remove()
                break
            }
            if (roundNumber == 0L) {
                roundNumber = task.roundNumber
            }
            // EVENT_ONE_ROUND records are taken whatever their round; any other task from a
            // different round ends this pass and is left for the next.
            if (task.taskName != EVENT_ONE_ROUND && task.roundNumber != roundNumber) {
                break
            }
            when (task.taskName) {
                EVENT_ONE_ROUND -> {
                    oneRoundTotalRunTime += task.runTime
                }
                EVENT_WRITE -> {
                    oneRoundTotalWriteBufferSize += task.writeBufferSize  // 单位 b
                }
                EVENT_DECODE -> {
                    oneRoundTotalDecodePcmSize += task.decodedPcmInBytes  // 单位 b
                }
            }
            // Per-name times keep first-seen order because the map is a LinkedHashMap.
            if (task.taskName != EVENT_ONE_ROUND) {
                val time = map[task.taskName] ?: 0L
                map[task.taskName] = time + task.runTime
            }
            iterator.remove()
        }
        val totalDecodePcmTime = calculateDecodePcmTime(oneRoundTotalDecodePcmSize)
        val totalWritePcmTime = calculateWritePcmTime(oneRoundTotalWriteBufferSize)
        // Guards the percentage division; a pass with no round record logs only a zero total.
        if (oneRoundTotalRunTime == 0L) {
            Logger.i(TAG, "[underrun]  totalTime = 0ms")
            return
        }
        val iterator2 = map.entries.iterator()
        val sb = StringBuilder()
        while (iterator2.hasNext()) {
            val taskItem = iterator2.next()
            // Example: 30 ms of decode in a 200 ms total reads as 15.0% of total time.
            sb.append("\n[${taskItem.key}] run ${taskItem.value} ms, ${taskItem.value.toFloat() * 100 / oneRoundTotalRunTime}% of total time")
        }
        Logger.i(TAG, "[underrun] totalTime = $oneRoundTotalRunTime ms, decodePcmTimeBytes = $oneRoundTotalDecodePcmSize, " +
                "decodePcmTime = $totalDecodePcmTime ms, writePcmTime = $totalWritePcmTime, every task time: $sb")
    }

    /**
     * 用完一定要掉完这个方法
     */
    fun release() {
        // Clears only the two collections; round number, PCM total, underrun count and debug flag
        // survive.
        if (!mEnable) {
            return
        }
        clearAll()
    }

    private fun clearAll() {
        if (!mEnable) {
            return
        }
        mTraceTaskMap.clear()
        mTraceTaskRecordQueue.clear()
    }

    private fun getCurrentTime(): Long {
        return System.currentTimeMillis()
    }

    private fun getDiffTime(startTime: Long, endTime: Long): Long {
        return endTime - startTime
    }
}

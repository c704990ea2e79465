/*
 * Tracks the system music-stream volume and pushes every change to registered listeners.
 * initMonitor reads the stream's max, min (API 28 and up) and current volume from AudioManager,
 * then registers a receiver for volume-change broadcasts. The receiver refreshes the cached
 * current volume only for the music stream, copies the listener list under the read lock and
 * notifies each copy with raw and normalized values. A listener added later gets an immediate
 * callback with the cached values. setStreamVolume maps a 0 to 100 percentage onto the stream's
 * real range.
 */
package com.tencent.qqmusic.mediaplayer.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import com.tencent.qqmusic.mediaplayer.util.Logger
import java.util.concurrent.locks.ReentrantReadWriteLock

object SystemStreamMusicVolumeMonitor {
    private const val TAG = "SystemStreamMusicVolumeMonitor"

    /**
     * 音频改变的Action
     */
    private const val ACTION_VOLUME_CHANGE = "android.media.VOLUME_CHANGED_ACTION"

    /**
     * 相关流类型的关键字
     */
    private const val EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE"

    interface StreamMusicVolumeListener {
        /**
         * 当前的音量有改变时回调
         * @param maxVolume 最大音量
         * @param minVolume 最小音量
         * @param curVolume 当前音量
         * @param normalizedVolume 归一化的音量数值大小，建议使用此值
         */
        fun onVolumeChanged(maxVolume: Int, minVolume: Int, curVolume: Int, normalizedVolume: Float)
    }

    /**
     * These defaults stand until initMonitor reads the real range, so listeners added before init
     * see max 100, min 0, current 0.
     */
    private var mStreamMusicMaxVolume = 100
    private var mStreamMusicMinVolume = 0
    private var mStreamMusicCurVolume = 0

    private val mVolumeListenerListLock = ReentrantReadWriteLock()
    private val mVolumeListenerList = ArrayList<StreamMusicVolumeListener>()

    private var mAudioManager: AudioManager? = null
    private var mVolumeChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action: String? = intent.action
            Logger.i(TAG, "onReceive action = $action")
            if (ACTION_VOLUME_CHANGE == action) {
                // Starting at -1 means a missing extra or a failed read never matches
                // STREAM_MUSIC, so the broadcast is ignored.
                var streamType = -1
                try {
                    streamType = intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1)
                } catch (e: Throwable) {
                    Logger.e(TAG, "onReceive get stream failed, e = $e")
                }
                // Changes to other streams, such as ring or alarm, fall through with no callback.
                if (streamType == AudioManager.STREAM_MUSIC) {
                    mStreamMusicCurVolume = getSystemVolume()
                    val listeners = try {
                        // The read lock keeps add and remove out while the list is being copied.
                        mVolumeListenerListLock.readLock().lock()
                        // Listeners are called on this copy after the read lock is released. A
                        // callback may therefore add or remove listeners, which takes the write
                        // lock and could not succeed while this thread still held the read lock.
                        ArrayList(mVolumeListenerList)
                    } finally {
                        mVolumeListenerListLock.readLock().unlock()
                    }
                    val normalizedVolume = getNormalizedVolume()
                    Logger.i(
                        TAG,
                        "ACTION_VOLUME_CHANGE mStreamMusicMaxVolume = $mStreamMusicMaxVolume " +
                                "mStreamMusicMinVolume = $mStreamMusicMinVolume mStreamMusicCurVolume = $mStreamMusicCurVolume normalizedVolume = $normalizedVolume"
                    )
                    for (listener in listeners) {
                        listener.onVolumeChanged(
                            mStreamMusicMaxVolume,
                            mStreamMusicMinVolume,
                            mStreamMusicCurVolume,
                            normalizedVolume
                        )
                    }
                }
            }
        }
    }

    /**
     * Volatile so that release, which is not synchronized, sees the flag set by initMonitor on
     * another thread.
     */
    @Volatile
    private var hasInited = false

    @Synchronized
    fun initMonitor(context: Context) {
        // Later calls return early until release clears the flag, so the receiver is registered
        // only once.
        if (hasInited) {
            return
        }
        hasInited = true
        mAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (mAudioManager != null) {
            mStreamMusicMaxVolume = try {
                mAudioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            } catch (e: Exception) {
                Logger.e(TAG, "init getStreamMaxVolume e = $e")
                // Falls back to the same 100-step scale as the field's default.
                100
            }
            // getStreamMinVolume exists only from API 28; on older devices the minimum stays 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mStreamMusicMinVolume = mAudioManager!!.getStreamMinVolume(AudioManager.STREAM_MUSIC)
            }
        }
        mStreamMusicCurVolume = getSystemVolume()
        Logger.i(
            TAG,
            "initMonitor mStreamMusicMaxVolume = $mStreamMusicMaxVolume mStreamMusicMinVolume = $mStreamMusicMinVolume " +
                    "mStreamMusicCurVolume = $mStreamMusicCurVolume"
        )

        val filter = IntentFilter()
        filter.addAction(ACTION_VOLUME_CHANGE)
        context.registerReceiver(mVolumeChangeReceiver, filter)
    }

    /**
     * Unregisters only if initMonitor ran. Clearing the flag lets a later initMonitor re-read the
     * volumes and register again.
     */
    fun release(context: Context) {
        if (hasInited) {
            context.unregisterReceiver(mVolumeChangeReceiver)
            hasInited = false
        }
    }

    fun addVolumeListener(listener: StreamMusicVolumeListener) {
        try {
            mVolumeListenerListLock.writeLock().lock()
            // A listener already in the list is ignored and gets no second initial callback.
            if (!mVolumeListenerList.contains(listener)) {
                mVolumeListenerList.add(listener)
                val normalizedVolume = getNormalizedVolume()
                Logger.i(
                    TAG,
                    "addVolumeListener mStreamMusicMaxVolume = $mStreamMusicMaxVolume mStreamMusicMinVolume = $mStreamMusicMinVolume mStreamMusicCurVolume = $mStreamMusicCurVolume normalizedVolume = $normalizedVolume"
                )
                // Gives the new listener the current state at once instead of waiting for the next
                // broadcast. This runs while the write lock is held.
                listener.onVolumeChanged(mStreamMusicMaxVolume, mStreamMusicMinVolume, mStreamMusicCurVolume, normalizedVolume)
            }
        } finally {
            mVolumeListenerListLock.writeLock().unlock()
        }
    }

    fun removeVolumeListener(listener: StreamMusicVolumeListener) {
        try {
            mVolumeListenerListLock.writeLock().lock()
            if (mVolumeListenerList.contains(listener)) {
                mVolumeListenerList.remove(listener)
            }
        } finally {
            mVolumeListenerListLock.writeLock().unlock()
        }
    }

    /**
     * Returns -1 when no AudioManager has been obtained, i.e. before initMonitor.
     */
    private fun getSystemVolume(): Int {
        return if (mAudioManager != null) {
            mAudioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
        } else {
            -1
        }
    }

    /**
     * Integer math truncates: with volume 50, max 15 and min 0 the stream gets 50*15/100 = 7; with
     * min 1 it gets 50*14/100+1 = 8. FLAG_SHOW_UI shows the system volume panel.
     */
    fun setStreamVolume(volume: Int) {
        mAudioManager?.let {
            it.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                volume * (mStreamMusicMaxVolume - mStreamMusicMinVolume) / 100 + mStreamMusicMinVolume,
                AudioManager.FLAG_SHOW_UI
            )
        }
    }

    /**
     * For current 5, min 0, max 15 this gives 5/15 ≈ 0.33. If max is not above min, the range is
     * empty and 1f is returned, which avoids dividing by zero.
     */
    private fun getNormalizedVolume(): Float {
        return if (mStreamMusicMaxVolume > mStreamMusicMinVolume) {
            (mStreamMusicCurVolume - mStreamMusicMinVolume) * 1f / (mStreamMusicMaxVolume - mStreamMusicMinVolume)
        } else {
            1f
        }
    }
}

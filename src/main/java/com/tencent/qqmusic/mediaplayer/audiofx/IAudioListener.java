package com.tencent.qqmusic.mediaplayer.audiofx;

import com.tencent.qqmusic.mediaplayer.BufferInfo;
import com.tencent.qqmusic.mediaplayer.FloatBufferInfo;

/**
 * Sees the PCM a player plays. An effect (non-terminal) listener reads in and writes its result,
 * with its format, to out; a terminal listener sees the final data (in and out are the same) and
 * returns true to keep the chunk from being written.
 */
public interface IAudioListener {
    boolean onPcm(BufferInfo in, BufferInfo out, long timeMs);

    boolean onFloatPcm(FloatBufferInfo in, FloatBufferInfo out, long timeMs);

    /**
     * Maps a play time to the time in the track, for effects that change the speed.
     */
    long getActualTime(long timeMs);

    void onPlayerSeekComplete(long timeMs);
}

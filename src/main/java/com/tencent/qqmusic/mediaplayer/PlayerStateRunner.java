package com.tencent.qqmusic.mediaplayer;

/**
 * A player state: 0 idle, 3 prepared, 4 started, 5 paused, 6 stopped, 7 completed, 8 end,
 * 9 error.
 */
public class PlayerStateRunner {
    private int mState;

    public PlayerStateRunner(int state) {
        mState = state;
    }

    /**
     * Moves to the given state. With from states, only from one of them; returns whether it moved.
     */
    public synchronized boolean transfer(int to, int... from) {
        if (from.length == 0 || isEqual(from)) {
            mState = to;
            return true;
        }
        return false;
    }

    public synchronized boolean isEqual(int... states) {
        for (int state : states) {
            if (state == mState) {
                return true;
            }
        }
        return false;
    }

    public synchronized int get() {
        return mState;
    }
}

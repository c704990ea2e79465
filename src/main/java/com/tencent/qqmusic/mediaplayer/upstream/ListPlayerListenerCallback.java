/*
 * Fans each player event out to a list of registered callbacks, so one player can feed several
 * observers through a single PlayerListenerCallback. Callbacks are added once each and are called
 * in the order they were added. Every event method walks the same list. Because the list is a
 * CopyOnWriteArrayList, callbacks can be added or removed during delivery, by a callback or by
 * another thread; the running loop keeps the snapshot it started with.
 */
package com.tencent.qqmusic.mediaplayer.upstream;

import com.tencent.qqmusic.mediaplayer.BaseMediaPlayer;
import com.tencent.qqmusic.mediaplayer.PlayerListenerCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every event on to each listener in the list.
 */
public class ListPlayerListenerCallback implements PlayerListenerCallback {
    /**
     * Every add or remove copies the backing array, which suits a list that changes rarely and is
     * read on every event.
     */
    private final List<PlayerListenerCallback> mCallbacks = new CopyOnWriteArrayList<>();

    public ListPlayerListenerCallback() {
    }

    public void add(PlayerListenerCallback callback) {
        // Null is ignored, and a callback equal to one already present is not added again, so each
        // callback is told of an event once.
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void addAll(Collection<PlayerListenerCallback> callbacks) {
        for (PlayerListenerCallback callback : callbacks) {
            add(callback);
        }
    }

    public void remove(PlayerListenerCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Returns a separate copy, so changing it leaves this list alone.
     */
    public Collection<PlayerListenerCallback> toCollection() {
        return new ArrayList<>(mCallbacks);
    }

    @Override
    public void onBufferingUpdate(BaseMediaPlayer bmp, int percent) {
        // If one callback throws, the callbacks after it are not told of this event.
        for (PlayerListenerCallback callback : mCallbacks) {
            callback.onBufferingUpdate(bmp, percent);
        }
    }

    @Override
    public void onCompletion(BaseMediaPlayer bmp) {
        for (PlayerListenerCallback callback : mCallbacks) {
            callback.onCompletion(bmp);
        }
    }

    @Override
    public void onSeekComplete(BaseMediaPlayer bmp, int seekPosition) {
        for (PlayerListenerCallback callback : mCallbacks) {
            callback.onSeekComplete(bmp, seekPosition);
        }
    }

    @Override
    public void onError(BaseMediaPlayer bmp, int what, int extra, int internalCode) {
        for (PlayerListenerCallback callback : mCallbacks) {
            callback.onError(bmp, what, extra, internalCode);
        }
    }

    @Override
    public void onPrepared(BaseMediaPlayer bmp) {
        for (PlayerListenerCallback callback : mCallbacks) {
            callback.onPrepared(bmp);
        }
    }

    @Override
    public void onStarted(BaseMediaPlayer bmp) {
        for (PlayerListenerCallback callback : mCallbacks) {
            callback.onStarted(bmp);
        }
    }

    @Override
    public void onStateChanged(BaseMediaPlayer bmp, int state) {
        for (PlayerListenerCallback callback : mCallbacks) {
            callback.onStateChanged(bmp, state);
        }
    }

    @Override
    public void onUnderRun(BaseMediaPlayer bmp, int count) {
        for (PlayerListenerCallback callback : mCallbacks) {
            callback.onUnderRun(bmp, count);
        }
    }
}

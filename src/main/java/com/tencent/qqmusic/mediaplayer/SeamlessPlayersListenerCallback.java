/*
 * One listener object is set on many players. Each event is routed by the player it comes from to
 * that player's own callback. The map is concurrent, so players can be added and removed while
 * events arrive on other threads. A player should be put before it raises events; events raised
 * after its removal are dropped.
 */
package com.tencent.qqmusic.mediaplayer;

import com.tencent.qqmusic.mediaplayer.upstream.ListPlayerListenerCallback;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the own listeners of each player added to a NewPlayer and hands an event for a player on
 * to that player's listeners. Events for no player (null) or an unknown one are dropped.
 */
public class SeamlessPlayersListenerCallback implements PlayerListenerCallback {
    /**
     * Keyed by player object. ConcurrentHashMap takes no null keys or values, which is why put,
     * remove and get check for null first.
     */
    private final ConcurrentHashMap<BaseMediaPlayer, ListPlayerListenerCallback> mCallbacks = new ConcurrentHashMap<>();

    public SeamlessPlayersListenerCallback() {
    }

    /**
     * A second put for the same player replaces its callback. A null player or callback is
     * ignored, leaving the map unchanged.
     */
    public void put(CommonPlayer player, ListPlayerListenerCallback callback) {
        if (player != null && callback != null) {
            mCallbacks.put(player, callback);
        }
    }

    /**
     * Returns the callback that was removed, or null when the player had none.
     */
    public ListPlayerListenerCallback remove(CommonPlayer player) {
        return player == null ? null : mCallbacks.remove(player);
    }

    /**
     * The null check matters because ConcurrentHashMap.get throws NullPointerException on a null
     * key.
     */
    private ListPlayerListenerCallback get(BaseMediaPlayer bmp) {
        return bmp == null ? null : mCallbacks.get(bmp);
    }

    @Override
    public void onBufferingUpdate(BaseMediaPlayer bmp, int percent) {
        // Each forwarder looks the callback up once into a local. A concurrent remove between the
        // check and the call then cannot turn it into null.
        ListPlayerListenerCallback callback = get(bmp);
        if (callback != null) {
            callback.onBufferingUpdate(bmp, percent);
        }
    }

    @Override
    public void onCompletion(BaseMediaPlayer bmp) {
        ListPlayerListenerCallback callback = get(bmp);
        if (callback != null) {
            callback.onCompletion(bmp);
        }
    }

    @Override
    public void onSeekComplete(BaseMediaPlayer bmp, int seekPosition) {
        ListPlayerListenerCallback callback = get(bmp);
        if (callback != null) {
            callback.onSeekComplete(bmp, seekPosition);
        }
    }

    @Override
    public void onError(BaseMediaPlayer bmp, int what, int extra, int internalCode) {
        ListPlayerListenerCallback callback = get(bmp);
        if (callback != null) {
            callback.onError(bmp, what, extra, internalCode);
        }
    }

    @Override
    public void onPrepared(BaseMediaPlayer bmp) {
        ListPlayerListenerCallback callback = get(bmp);
        if (callback != null) {
            callback.onPrepared(bmp);
        }
    }

    @Override
    public void onStarted(BaseMediaPlayer bmp) {
        ListPlayerListenerCallback callback = get(bmp);
        if (callback != null) {
            callback.onStarted(bmp);
        }
    }

    @Override
    public void onStateChanged(BaseMediaPlayer bmp, int state) {
        ListPlayerListenerCallback callback = get(bmp);
        if (callback != null) {
            callback.onStateChanged(bmp, state);
        }
    }

    @Override
    public void onUnderRun(BaseMediaPlayer bmp, int count) {
        ListPlayerListenerCallback callback = get(bmp);
        if (callback != null) {
            callback.onUnderRun(bmp, count);
        }
    }
}

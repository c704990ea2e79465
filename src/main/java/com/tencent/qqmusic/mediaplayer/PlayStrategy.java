package com.tencent.qqmusic.mediaplayer;

/**
 * How one track is followed by the next: no overlap, seamless (gapless, silence trimmed),
 * cross-fade, or auto-mix (fade out from a mix-out point into the next track's mix-in point).
 */
public enum PlayStrategy {
    PLAY_STRATEGY_NONE,
    PLAY_STRATEGY_SEAMLESS,
    PLAY_STRATEGY_CROSS_FADE,
    PLAY_STRATEGY_AUTO_MIX_START,
    PLAY_STRATEGY_AUTO_MIX_FULL;

    public boolean isAutoMixStrategy() {
        return this == PLAY_STRATEGY_AUTO_MIX_START || this == PLAY_STRATEGY_AUTO_MIX_FULL;
    }
}

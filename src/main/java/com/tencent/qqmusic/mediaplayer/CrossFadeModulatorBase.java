package com.tencent.qqmusic.mediaplayer;

/**
 * Gain of a fade between the positions start and end (ms): fade-in rises from 0 to 1, fade-out
 * falls from 1 to 0. Positions outside the range are clamped.
 */
public abstract class CrossFadeModulatorBase {
    public final long start;
    public final long end;

    protected CrossFadeModulatorBase(long start, long end) {
        this.start = start;
        this.end = end;
    }

    /**
     * 0 at start, 1 at end.
     */
    protected float progress(long position) {
        if (end <= start) {
            return position >= end ? 1f : 0f;
        }
        float x = (float) (position - start) / (end - start);
        return Math.max(0f, Math.min(1f, x));
    }

    public abstract float getFadeInFactor(long position);

    public float getFadeOutFactor(long position) {
        return 1f - getFadeInFactor(position);
    }
}

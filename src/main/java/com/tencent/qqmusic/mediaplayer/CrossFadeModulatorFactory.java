/*
 * Picks the gain curve for a fade between start and end by type and returns it as a modulator.
 */
package com.tencent.qqmusic.mediaplayer;

public class CrossFadeModulatorFactory {

    public static CrossFadeModulatorBase createModulator(CrossFadeModulatorType type, long start, long end) {
        // Any other type, null included, falls through to the linear curve. Hann example: at
        // progress 0.25 the gain is 0.5 - 0.5*cos(pi/4) ≈ 0.146, and at 0.5 it is 0.5.
        if (type == CrossFadeModulatorType.MODULATOR_TYPE_HAN_NING) {
            // Half a Hann window: 0.5 - 0.5 * cos(pi * x).
            return new CrossFadeModulatorBase(start, end) {
                @Override
                public float getFadeInFactor(long position) {
                    return (float) (0.5 - 0.5 * Math.cos(Math.PI * progress(position)));
                }
            };
        }
        // Gain equals progress, so halfway through the fade the gain is 0.5.
        return new CrossFadeModulatorBase(start, end) {
            @Override
            public float getFadeInFactor(long position) {
                return progress(position);
            }
        };
    }
}

package com.tencent.qqmusic.mediaplayer;

/**
 * Finds silence in interleaved PCM. A sample is silent when its level is below thrDb (dB of full
 * scale, e.g. -60). Positions are sample indexes at the start of a frame, or -1.
 */
public class EmptySampleDetector {

    private static boolean isEmpty(float level, float thrDb) {
        return Math.abs(level) < (float) Math.pow(10, thrDb / 20.0);
    }

    /**
     * Start of the first run of at least contCount silent samples, or -1.
     */
    public static int detectContEmptySamplePos(float[] samples, int size, int channels, int contCount, float thrDb) {
        return detect(samples, null, size, channels, contCount, thrDb, true);
    }

    public static int detectContEmptySamplePos(short[] samples, int size, int channels, int contCount, float thrDb) {
        return detect(null, samples, size, channels, contCount, thrDb, true);
    }

    /**
     * Start of the first run of at least contCount samples that are not silent, or -1.
     */
    public static int detectContNotEmptySamplePos(float[] samples, int size, int channels, int contCount, float thrDb) {
        return detect(samples, null, size, channels, contCount, thrDb, false);
    }

    public static int detectContNotEmptySamplePos(short[] samples, int size, int channels, int contCount, float thrDb) {
        return detect(null, samples, size, channels, contCount, thrDb, false);
    }

    private static int detect(float[] floats, short[] shorts, int size, int channels, int contCount, float thrDb, boolean empty) {
        int step = Math.max(channels, 1);
        int runStart = -1;
        for (int i = 0; i < size; i++) {
            float level = floats != null ? floats[i] : shorts[i] / 32768f;
            if (isEmpty(level, thrDb) == empty) {
                if (runStart < 0) {
                    runStart = i;
                }
                if (i - runStart + 1 >= contCount) {
                    return runStart / step * step;
                }
            } else {
                runStart = -1;
            }
        }
        return -1;
    }

    /**
     * Little-endian 16-bit samples of the first size bytes.
     */
    public static short[] bytesToShort(byte[] bytes, int size) {
        if (bytes == null || size <= 0) {
            return null;
        }
        short[] samples = new short[size / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
        }
        return samples;
    }
}

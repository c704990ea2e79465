/*
 * Format conversions for decoded PCM, held either as bytes in a BufferInfo or as floats in a
 * FloatBufferInfo. readSample turns one byte-encoded sample into a float near -1..1, and
 * writeSample turns it back. The resamplers, the bit-depth conversions and the byte/float
 * conversions all pass samples through these two; the byte stereo conversion copies bytes
 * unchanged. Sizes count bytes in BufferInfo and floats in FloatBufferInfo, and every conversion
 * sets dst's capacity before writing. The listener runners pass one chunk through registered
 * IAudioListeners and time them with a PlayStuckTraceWatch.
 */
package com.tencent.qqmusic.mediaplayer.utils;

import android.media.AudioTrack;

import com.tencent.qqmusic.mediaplayer.AudioInformation;
import com.tencent.qqmusic.mediaplayer.BufferInfo;
import com.tencent.qqmusic.mediaplayer.FloatBufferInfo;
import com.tencent.qqmusic.mediaplayer.audiofx.IAudioListener;
import com.tencent.qqmusic.mediaplayer.util.Logger;

import java.util.List;

/**
 * PCM conversions. Byte PCM is little-endian: 1 byte is unsigned 8 bit, 2 and 3 bytes are signed
 * integers, 4 bytes are signed 32-bit integers or, when isFloat, 32-bit floats. Each conversion
 * writes dst's data, size and format.
 */
public class AudioUtil {
    private static final String TAG = "AudioUtil";

    /**
     * Any Throwable from the track is logged and turned into 0, so a caller can't tell a failed
     * read from a head at frame 0.
     */
    public static int getPlaybackHeadPositionSafely(AudioTrack audioTrack) {
        try {
            return audioTrack.getPlaybackHeadPosition();
        } catch (Throwable e) {
            Logger.e(TAG, "getPlaybackHeadPosition", e);
            return 0;
        }
    }

    /**
     * Least common multiple by Euclid: the loop leaves the gcd in x, and a is divided by it before
     * multiplying to keep the product small. For 44100 and 48000 the gcd is 300, giving 147 *
     * 48000 = 7056000. If either argument is 0, the result is 0.
     */
    public static int getLcm(int a, int b) {
        int x = a;
        int y = b;
        while (y != 0) {
            int t = x % y;
            x = y;
            y = t;
        }
        return x == 0 ? 0 : a / x * b;
    }

    /**
     * Bytes to decode before the bit depth can be estimated (200 ms at 4 bytes per sample); 0 when
     * the depth is known.
     */
    public static long getCalcBitMinSize(AudioInformation information) {
        if (information == null || information.getBitDepth() > 0) {
            return 0;
        }
        // For 44100 Hz stereo this is 44100 * 2 * 4 / 5 = 70560 bytes.
        return information.getSampleRate() * information.getChannels() * 4 / 5;
    }

    /**
     * Divides by 2 to the power of (bits - 1), so the negative extreme maps to exactly -1.0; for
     * 16 bits, bytes 00 80 give -32768 and so -1.0. The top byte is left unmasked so that its
     * shift carries the sign. 8-bit samples are unsigned and are centred first, so 0x80 gives 0.
     * Any width other than 1, 2 or 3 is read as 4 bytes, and isFloat matters only there.
     */
    static float readSample(byte[] b, int off, int bytes, boolean isFloat) {
        switch (bytes) {
            case 1:
                return ((b[off] & 0xff) - 128) / 128f;
            case 2:
                return (short) ((b[off] & 0xff) | (b[off + 1] << 8)) / 32768f;
            case 3:
                return ((b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | (b[off + 2] << 16)) / 8388608f;
            default:
                int v = (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16) | (b[off + 3] << 24);
                return isFloat ? Float.intBitsToFloat(v) : v / 2147483648f;
        }
    }

    /**
     * Clamps to -1..1 and scales by the largest positive value, so at 16 bits 1.0 gives 32767 and
     * -1.0 gives -32767, one above the -32768 that readSample maps to -1.0. The byte casts keep
     * the low 8 bits of each shifted value.
     */
    static void writeSample(byte[] b, int off, int bytes, float value) {
        float f = Math.max(-1f, Math.min(1f, value));
        switch (bytes) {
            case 1:
                b[off] = (byte) (Math.round(f * 127f) + 128);
                break;
            case 2: {
                int v = Math.round(f * 32767f);
                b[off] = (byte) v;
                b[off + 1] = (byte) (v >> 8);
                break;
            }
            case 3: {
                int v = Math.round(f * 8388607f);
                b[off] = (byte) v;
                b[off + 1] = (byte) (v >> 8);
                b[off + 2] = (byte) (v >> 16);
                break;
            }
            default: {
                // Scaled in double because a float can't hold 2147483647 exactly; Math.round on a
                // double returns a long, which is narrowed back to int.
                int v = (int) Math.round(f * 2147483647.0);
                b[off] = (byte) v;
                b[off + 1] = (byte) (v >> 8);
                b[off + 2] = (byte) (v >> 16);
                b[off + 3] = (byte) (v >> 24);
                break;
            }
        }
    }

    /**
     * Resamples from srcRate to dstRate by linear interpolation between neighbouring frames.
     */
    public static void handleHighSample(FloatBufferInfo src, FloatBufferInfo dst, int srcRate, int dstRate) {
        // A channel count of 0 is treated as 1 for indexing, though setDataFormat still gets
        // src.channels.
        int channels = Math.max(src.channels, 1);
        int srcFrames = src.bufferSize / channels;
        // Long arithmetic, truncated: 1024 frames from 48000 to 44100 Hz give 1024 * 44100 / 48000
        // = 940. A srcRate of 0 throws ArithmeticException, and an empty source gives 0 frames.
        int dstFrames = (int) ((long) srcFrames * dstRate / srcRate);
        dst.setFloatBufferCapacity(dstFrames * channels);
        for (int i = 0; i < dstFrames; i++) {
            // Output frame i maps back to a fractional source position. At 48000 to 44100 Hz,
            // frame 1 sits at about 1.088, so it mixes source frames 1 and 2 with t of about
            // 0.088.
            double pos = (double) i * srcRate / dstRate;
            int i0 = (int) pos;
            // Clamping to the last frame keeps the final positions inside the buffer, where that
            // frame is interpolated with itself.
            int i1 = Math.min(i0 + 1, srcFrames - 1);
            float t = (float) (pos - i0);
            for (int c = 0; c < channels; c++) {
                float a = src.floatBuffer[i0 * channels + c];
                float b = src.floatBuffer[i1 * channels + c];
                dst.floatBuffer[i * channels + c] = a + (b - a) * t;
            }
        }
        dst.bufferSize = dstFrames * channels;
        dst.setDataFormat(dstRate, src.channels);
    }

    /**
     * Same interpolation on byte PCM, reading and writing bytesPerSample bytes per sample; 4-byte
     * data is always treated as integers here, never floats.
     */
    public static void handleHighSample(BufferInfo src, BufferInfo dst, int srcRate, int dstRate, int bytesPerSample) {
        int channels = Math.max(src.channels, 1);
        int frameSize = channels * bytesPerSample;
        int srcFrames = src.bufferSize / frameSize;
        int dstFrames = (int) ((long) srcFrames * dstRate / srcRate);
        dst.setByteBufferCapacity(dstFrames * frameSize);
        for (int i = 0; i < dstFrames; i++) {
            double pos = (double) i * srcRate / dstRate;
            int i0 = (int) pos;
            int i1 = Math.min(i0 + 1, srcFrames - 1);
            float t = (float) (pos - i0);
            for (int c = 0; c < channels; c++) {
                float a = readSample(src.byteBuffer, i0 * frameSize + c * bytesPerSample, bytesPerSample, false);
                float b = readSample(src.byteBuffer, i1 * frameSize + c * bytesPerSample, bytesPerSample, false);
                writeSample(dst.byteBuffer, i * frameSize + c * bytesPerSample, bytesPerSample, a + (b - a) * t);
            }
        }
        dst.bufferSize = dstFrames * frameSize;
        dst.setDataFormat(dstRate, src.channels);
    }

    public static void convertBitDepth(BufferInfo src, BufferInfo dst, int srcBytes, boolean isFloat, int dstBytes) {
        // Trailing bytes that don't fill a whole sample are dropped: 301 bytes of 24-bit PCM make
        // 100 samples, written as 200 bytes at 16 bits.
        int samples = src.bufferSize / srcBytes;
        dst.setByteBufferCapacity(samples * dstBytes);
        for (int i = 0; i < samples; i++) {
            writeSample(dst.byteBuffer, i * dstBytes, dstBytes, readSample(src.byteBuffer, i * srcBytes, srcBytes, isFloat));
        }
        dst.bufferSize = samples * dstBytes;
        dst.setDataFormat(src.sampleRate, src.channels);
    }

    public static void convertBitDepthTo16(BufferInfo src, BufferInfo dst, int srcBytes, boolean isFloat) {
        convertBitDepth(src, dst, srcBytes, isFloat, 2);
    }

    public static void convertBytePcmToFloatPcm(BufferInfo src, FloatBufferInfo dst, int srcBytes, boolean isFloat) {
        // dst.bufferSize counts floats, one per sample across all channels.
        int samples = src.bufferSize / srcBytes;
        dst.setFloatBufferCapacity(samples);
        for (int i = 0; i < samples; i++) {
            dst.floatBuffer[i] = readSample(src.byteBuffer, i * srcBytes, srcBytes, isFloat);
        }
        dst.bufferSize = samples;
        dst.setDataFormat(src.sampleRate, src.channels);
    }

    public static void convertFloatPcmToBytePcm(FloatBufferInfo src, BufferInfo dst, int dstBytes) {
        // src.bufferSize is a float count, so the byte size is that count times dstBytes.
        dst.setByteBufferCapacity(src.bufferSize * dstBytes);
        for (int i = 0; i < src.bufferSize; i++) {
            writeSample(dst.byteBuffer, i * dstBytes, dstBytes, src.floatBuffer[i]);
        }
        dst.bufferSize = src.bufferSize * dstBytes;
        dst.setDataFormat(src.sampleRate, src.channels);
    }

    /**
     * Mono is doubled; with more channels the first two are kept.
     */
    public static void convertToStereo(FloatBufferInfo src, FloatBufferInfo dst, int channels) {
        // A channel count of 0 throws ArithmeticException. Frame i's left value is at src index i
        // * channels; mono [a, b] becomes [a, a, b, b].
        int frames = src.bufferSize / channels;
        dst.setFloatBufferCapacity(frames * 2);
        for (int i = 0; i < frames; i++) {
            dst.floatBuffer[i * 2] = src.floatBuffer[i * channels];
            dst.floatBuffer[i * 2 + 1] = src.floatBuffer[i * channels + (channels > 1 ? 1 : 0)];
        }
        dst.bufferSize = frames * 2;
        dst.setDataFormat(src.sampleRate, 2);
    }

    public static void convertToStereo(BufferInfo src, BufferInfo dst, int bytesPerSample, int channels) {
        int frameSize = bytesPerSample * channels;
        int frames = src.bufferSize / frameSize;
        dst.setByteBufferCapacity(frames * bytesPerSample * 2);
        for (int i = 0; i < frames; i++) {
            int left = i * frameSize;
            // For mono, the right sample is read from the same offset as the left. Samples are
            // copied as raw bytes, with their width unchanged.
            int right = left + (channels > 1 ? bytesPerSample : 0);
            System.arraycopy(src.byteBuffer, left, dst.byteBuffer, i * bytesPerSample * 2, bytesPerSample);
            System.arraycopy(src.byteBuffer, right, dst.byteBuffer, i * bytesPerSample * 2 + bytesPerSample, bytesPerSample);
        }
        dst.bufferSize = frames * bytesPerSample * 2;
        dst.setDataFormat(src.sampleRate, 2);
    }

    /**
     * Effect listeners (terminal false) run one after another, each on the previous one's output,
     * which ends in out. Terminal listeners all see in; the result is true when one of them ends
     * the chunk.
     */
    public static boolean processAudioListeners(List<IAudioListener> listeners, BufferInfo in, BufferInfo out,
                                                long timeMs, boolean terminal, PlayStuckTraceWatch traceWatch) {
        if (listeners == null || listeners.isEmpty()) {
            return false;
        }
        if (traceWatch != null) {
            traceWatch.startTime(PlayStuckTraceWatch.EVENT_AUDIO_EFFECT);
        }
        boolean ret = false;
        for (int i = 0; i < listeners.size(); i++) {
            // |= doesn't short-circuit, so every listener is called even after one has returned
            // true.
            ret |= listeners.get(i).onPcm(in, out, timeMs);
            if (!terminal && i < listeners.size() - 1) {
                // The copy is skipped after the last listener, so the final result stays in out,
                // while in is left holding the previous step's output. In the effect chain the
                // method always returns false.
                out.deepCopyTo(in);
            }
        }
        if (traceWatch != null) {
            traceWatch.stopTime(PlayStuckTraceWatch.EVENT_AUDIO_EFFECT);
        }
        return terminal && ret;
    }

    /**
     * Float counterpart of processAudioListeners: it calls onFloatPcm with the same chaining and
     * the same result rule.
     */
    public static boolean processFloatAudioListeners(List<IAudioListener> listeners, FloatBufferInfo in, FloatBufferInfo out,
                                                     long timeMs, boolean terminal, PlayStuckTraceWatch traceWatch) {
        if (listeners == null || listeners.isEmpty()) {
            return false;
        }
        if (traceWatch != null) {
            traceWatch.startTime(PlayStuckTraceWatch.EVENT_AUDIO_EFFECT);
        }
        boolean ret = false;
        for (int i = 0; i < listeners.size(); i++) {
            ret |= listeners.get(i).onFloatPcm(in, out, timeMs);
            if (!terminal && i < listeners.size() - 1) {
                out.deepCopyTo(in);
            }
        }
        if (traceWatch != null) {
            traceWatch.stopTime(PlayStuckTraceWatch.EVENT_AUDIO_EFFECT);
        }
        return terminal && ret;
    }
}

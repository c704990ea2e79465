/*
 * Float PCM chunk whose array grows on demand and is passed between stages. copyTo passes it by
 * swapping arrays with no copy. deepCopyTo passes it by copying the valid samples.
 */
package com.tencent.qqmusic.mediaplayer;

/**
 * A chunk of float PCM (-1..1): bufferSize valid samples at the start of floatBuffer.
 */
public class FloatBufferInfo {
    public float[] floatBuffer;
    public int bufferSize;
    public int sampleRate;
    public int channels;

    /**
     * Only grows, never shrinks, and keeps the existing samples. bufferSize is left as it was.
     */
    public void setFloatBufferCapacity(int capacity) {
        if (floatBuffer == null || floatBuffer.length < capacity) {
            float[] buffer = new float[capacity];
            if (floatBuffer != null) {
                System.arraycopy(floatBuffer, 0, buffer, 0, floatBuffer.length);
            }
            floatBuffer = buffer;
        }
    }

    public void setDataFormat(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    /**
     * Hands this chunk's array to dst and takes dst's old array in exchange.
     */
    public void copyTo(FloatBufferInfo dst) {
        // After the swap this object holds dst's former array, which may be null or shorter. Its
        // own size and format fields are unchanged, so its data no longer matches them.
        float[] old = dst.floatBuffer;
        dst.floatBuffer = floatBuffer;
        floatBuffer = old;
        dst.bufferSize = bufferSize;
        dst.sampleRate = sampleRate;
        dst.channels = channels;
    }

    public void deepCopyTo(FloatBufferInfo dst) {
        // Capacity is ensured first so the copy of bufferSize samples fits. The source keeps its
        // own array and data.
        dst.setFloatBufferCapacity(bufferSize);
        if (bufferSize > 0) {
            System.arraycopy(floatBuffer, 0, dst.floatBuffer, 0, bufferSize);
        }
        dst.bufferSize = bufferSize;
        dst.sampleRate = sampleRate;
        dst.channels = channels;
    }
}

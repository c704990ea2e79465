package com.tencent.qqmusic.mediaplayer;

/**
 * A chunk of byte PCM: bufferSize valid bytes at the start of byteBuffer, in the given format.
 * tempByteBuffer is scratch space for extra decodes.
 */
public class BufferInfo {
    public byte[] byteBuffer;
    public byte[] tempByteBuffer;
    public int bufferSize;
    public int sampleRate;
    public int channels;

    /**
     * Grows byteBuffer to at least capacity bytes, keeping its content.
     */
    public void setByteBufferCapacity(int capacity) {
        if (byteBuffer == null || byteBuffer.length < capacity) {
            byte[] buffer = new byte[capacity];
            if (byteBuffer != null) {
                System.arraycopy(byteBuffer, 0, buffer, 0, byteBuffer.length);
            }
            byteBuffer = buffer;
        }
    }

    public void setTempByteBufferCapacity(int capacity) {
        if (tempByteBuffer == null || tempByteBuffer.length < capacity) {
            tempByteBuffer = new byte[capacity];
        }
    }

    public void setDataFormat(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    /**
     * Writes length bytes after the bufferSize valid ones; the caller moves bufferSize on.
     */
    public void appendByte(byte[] src, int offset, int length) {
        setByteBufferCapacity(bufferSize + length);
        System.arraycopy(src, offset, byteBuffer, bufferSize, length);
    }

    /**
     * Hands this chunk's array to dst and takes dst's old array in exchange, so the two never
     * share one array.
     */
    public void copyTo(BufferInfo dst) {
        byte[] old = dst.byteBuffer;
        dst.byteBuffer = byteBuffer;
        byteBuffer = old;
        dst.bufferSize = bufferSize;
        dst.sampleRate = sampleRate;
        dst.channels = channels;
    }

    /**
     * Copies the valid bytes into dst's own array.
     */
    public void deepCopyTo(BufferInfo dst) {
        dst.setByteBufferCapacity(bufferSize);
        if (bufferSize > 0) {
            System.arraycopy(byteBuffer, 0, dst.byteBuffer, 0, bufferSize);
        }
        dst.bufferSize = bufferSize;
        dst.sampleRate = sampleRate;
        dst.channels = channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }
}

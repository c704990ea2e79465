/*
 * Keeps log lines in a memory-mapped buffer whose write cursor is stored as a long at offset 0, so
 * the cursor lives in the mapped region next to the data. append writes a line's UTF-8 bytes at
 * the cursor, flushing first when they would not fit. flush copies the bytes from 12 up to the
 * cursor, passes them through compressor and cipher when these are set, writes the result at the
 * offset idHolder.checkLogLimit returns, then resets the cursor. All three methods lock the
 * instance, so an append and a flush never interleave.
 */
package com.bravirix.comm.log.internal;

import android.os.Handler;
import android.os.Looper;

import com.bravirix.comm.log.LogFileManager;
import com.bravirix.comm.log.processor.LogCipher;
import com.bravirix.oversea.newnetwork.http.HttpResultHandler;

import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

/**
 * The mmap log buffer (header: write cursor at 0, version at 8, data from 12). flush compresses
 * what it holds, encrypts it and appends it to the log file held by idHolder.
 */
public final class LogBuffer {
    public static LogBuffer instance;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable flushTask = new BackgroundTask(this, 0);
    public HttpResultHandler compressor;
    public LogCipher cipher;
    public HttpResultHandler idHolder;
    public MappedByteBuffer mappedBuffer;
    /**
     * Next write offset in mappedBuffer; 12 means empty, and every change is mirrored at offset 0.
     */
    public long position = 12L;

    public synchronized void resetBuffer() {
        position = 12L;
        if (mappedBuffer != null) {
            mappedBuffer.putLong(0, position);
            mappedBuffer.position((int) position);
        }
    }

    public synchronized void append(String line) {
        if (mappedBuffer == null) {
            return;
        }
        byte[] bytes = line.getBytes(StandardCharsets.UTF_8);
        // A flush resets position to 12. If the line still does not fit, it is dropped. That
        // happens when the line is longer than capacity minus 12, or when the flush threw and left
        // position unchanged.
        if (position + bytes.length > mappedBuffer.capacity()) {
            flush();
        }
        if (position + bytes.length > mappedBuffer.capacity()) {
            return;
        }
        mappedBuffer.position((int) position);
        mappedBuffer.put(bytes);
        position += bytes.length;
        mappedBuffer.putLong(0, position);
    }

    public synchronized void flush() {
        if (mappedBuffer == null || position <= 12L) {
            return;
        }
        try {
            // Example: position 112 gives a 100-byte copy of offsets 12 to 111. The duplicate
            // reads without moving mappedBuffer's own position.
            byte[] data = new byte[(int) (position - 12L)];
            ByteBuffer view = mappedBuffer.duplicate();
            view.position(12);
            view.get(data);
            if (compressor != null) {
                data = compressor.compress(data);
            }
            if (cipher != null && cipher.cipher != null) {
                data = cipher.encrypt(data);
            }
            if (idHolder != null && idHolder.auxiliary instanceof FileChannel) {
                long offset = idHolder.checkLogLimit(data.length);
                ((FileChannel) idHolder.auxiliary).write(ByteBuffer.wrap(data), offset);
            }
            // Reached only when every step above succeeded; after an exception the bytes stay
            // buffered for the next flush.
            resetBuffer();
        } catch (Throwable t) {
            LogFileManager.logError("flush log error: " + t);
        }
    }
}

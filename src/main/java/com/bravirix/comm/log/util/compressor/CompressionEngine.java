package com.bravirix.comm.log.util.compressor;

import java.io.ByteArrayOutputStream;

/**
 * The in-memory target the compressed log chunk is written into.
 */
public final class CompressionEngine extends ByteArrayOutputStream {
    public void clearBuffer() {
        reset();
    }

    public byte[] getBytes() {
        return toByteArray();
    }
}

/*
 * Wraps a CompressionEngine in a raw-deflate stream and keeps a CRC32 of every byte written, so
 * the caller can frame one gzip member. finish empties the deflater before the trailer is
 * appended. The trailer holds the CRC32 and then the uncompressed size, each as four little-endian
 * bytes.
 */
package com.bravirix.comm.log.util.compressor;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * A reusable gzip writer: the caller writes header, the data, then writeTrailer (CRC32 and size);
 * resetting deflater and checksum starts the next member.
 */
public final class CompressedOutputStream extends DeflaterOutputStream {
    public final Deflater deflater;
    public final CRC32 checksum = new CRC32();
    public final OutputStream target;
    public final byte[] header = {0x1f, (byte) 0x8b, 8, 0, 0, 0, 0, 0, 0, (byte) 0xff};

    public CompressedOutputStream(CompressionEngine engine) throws IOException {
        // The true flag makes the deflater raw, with no zlib header, as gzip framing requires. 512
        // is the output buffer size, and the last true enables sync flush.
        super(engine, new Deflater(Deflater.DEFAULT_COMPRESSION, true), 512, true);
        this.deflater = def;
        this.target = engine;
    }

    @Override
    public synchronized void write(byte[] b, int off, int len) throws IOException {
        super.write(b, off, len);
        checksum.update(b, off, len);
    }

    public void writeTrailer() throws IOException {
        finish();
        writeInt((int) checksum.getValue());
        // getTotalIn counts input since the deflater's last reset, so it gives the right size for
        // one member at a time.
        writeInt(deflater.getTotalIn());
    }

    private void writeInt(int v) throws IOException {
        target.write(v & 0xff);
        target.write((v >> 8) & 0xff);
        target.write((v >> 16) & 0xff);
        target.write((v >> 24) & 0xff);
    }
}

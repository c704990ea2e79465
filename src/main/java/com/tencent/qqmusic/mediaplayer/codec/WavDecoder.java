/*
 * Reads the RIFF header, walks the chunks to find fmt and data, then serves raw little-endian
 * 16-bit frames straight from the file. init must return 0 before decodeData, seekTo and
 * getCurrentTime give results. mReadBytes is the single cursor they share, counted from the start
 * of the data chunk. After release, decodeData returns -1.
 */
package com.tencent.qqmusic.mediaplayer.codec;

import com.tencent.qqmusic.mediaplayer.AudioInformation;
import com.tencent.qqmusic.mediaplayer.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Decodes a RIFF/WAVE file holding 16-bit PCM (format 1, any rate and channel count).
 */
public class WavDecoder extends BaseDecoder {
    private static final String TAG = "WavDecoder";

    private final File mFile;
    private RandomAccessFile mInput;
    private AudioInformation mInformation;
    private long mDataStart;
    private long mDataSize;
    private long mReadBytes;
    private int mFrameSize;

    public WavDecoder(File file) {
        mFile = file;
    }

    @Override
    public int init() {
        try {
            mInput = new RandomAccessFile(mFile, "r");
            // The first 12 bytes are "RIFF", the file size and "WAVE". A file shorter than that
            // makes readFully throw, and init returns -1.
            byte[] header = new byte[12];
            mInput.readFully(header);
            if (!"RIFF".equals(new String(header, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(header, 8, 4, "US-ASCII"))) {
                return -2;
            }
            int channels = 0;
            int sampleRate = 0;
            int bits = 0;
            int format = 0;
            byte[] chunk = new byte[8];
            // Loops while a full 8-byte chunk header remains and stops at the data chunk, so
            // chunks after it are never read.
            while (mInput.getFilePointer() + 8 <= mInput.length()) {
                mInput.readFully(chunk);
                String id = new String(chunk, 0, 4, "US-ASCII");
                // The chunk size is unsigned 32-bit, so it is masked into a long.
                long size = readInt(chunk, 4) & 0xffffffffL;
                if ("fmt ".equals(id)) {
                    // In the fmt chunk, the format tag is at offset 0, channels at 2, sample rate
                    // at 4 and bits per sample at 14.
                    byte[] fmt = new byte[(int) size];
                    mInput.readFully(fmt);
                    format = readShort(fmt, 0);
                    channels = readShort(fmt, 2);
                    sampleRate = readInt(fmt, 4);
                    bits = readShort(fmt, 14);
                } else if ("data".equals(id)) {
                    mDataStart = mInput.getFilePointer();
                    // Clipped to the bytes the file really holds, so a truncated file or an
                    // oversized size field never reads past the end.
                    mDataSize = Math.min(size, mInput.length() - mDataStart);
                    break;
                } else {
                    // Other chunks are skipped, plus one pad byte when the size is odd, because
                    // RIFF chunks are word-aligned.
                    mInput.seek(mInput.getFilePointer() + size + (size & 1));
                }
            }
            // mDataStart stays 0 when no data chunk was found; a real one starts after the 12-byte
            // header. A data chunk met before fmt leaves format at 0, which also fails here.
            if (format != 1 || bits != 16 || channels <= 0 || sampleRate <= 0 || mDataStart == 0) {
                Logger.e(TAG, "unsupported wav: format = " + format + " bits = " + bits + " channels = " + channels);
                return -3;
            }
            mFrameSize = channels * 2;
            // Whole frames first, then ms. For example, 176400 bytes of stereo at 44100 Hz is
            // 44100 frames of 4 bytes, which is 1000 ms.
            long durationMs = mDataSize / mFrameSize * 1000L / sampleRate;
            mInformation = new AudioInformation(channels, sampleRate, 2, durationMs);
            mReadBytes = 0;
            return 0;
        } catch (IOException e) {
            Logger.e(TAG, "init", e);
            return -1;
        }
    }

    @Override
    public AudioInformation getAudioInformation() {
        return mInformation;
    }

    @Override
    public int decodeData(int bufferSize, byte[] outBuffer) {
        if (mInput == null) {
            return -1;
        }
        // Rounded down to whole frames so a chunk never splits one; for example, 4097 bytes of
        // stereo gives 4096. A buffer smaller than one frame gives 0, the same as the end of data.
        int want = (int) Math.min(bufferSize / mFrameSize * mFrameSize, mDataSize - mReadBytes);
        if (want <= 0) {
            return 0;
        }
        try {
            // Seeks every time from mReadBytes, so seekTo only has to move the counter.
            mInput.seek(mDataStart + mReadBytes);
            mInput.readFully(outBuffer, 0, want);
            mReadBytes += want;
            return want;
        } catch (IOException e) {
            Logger.e(TAG, "decodeData", e);
            return -1;
        }
    }

    @Override
    public long getCurrentTime() {
        if (mInformation == null) {
            return 0;
        }
        // Counts whole frames read, converted to ms at the source rate.
        return mReadBytes / mFrameSize * 1000L / mInformation.getSampleRate();
    }

    @Override
    public int seekTo(int timeMs) {
        if (mInformation == null || timeMs < 0) {
            return -1;
        }
        // For example, 1500 ms at 44100 Hz is 66150 frames, which is 264600 bytes for stereo.
        // Clamping to mDataSize puts any later time at the end. The requested time is returned
        // even when clamped.
        long frames = timeMs * mInformation.getSampleRate() / 1000L;
        mReadBytes = Math.min(frames * mFrameSize, mDataSize);
        return timeMs;
    }

    @Override
    public void release() {
        if (mInput != null) {
            try {
                mInput.close();
            } catch (IOException e) {
                Logger.e(TAG, "release", e);
            }
            mInput = null;
        }
    }

    private static int readShort(byte[] b, int off) {
        // Little-endian: the low byte comes first.
        return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8);
    }

    private static int readInt(byte[] b, int off) {
        return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16) | ((b[off + 3] & 0xff) << 24);
    }
}

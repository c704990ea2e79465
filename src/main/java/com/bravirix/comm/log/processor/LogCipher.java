package com.bravirix.comm.log.processor;

import android.content.SharedPreferences;

import java.nio.ByteBuffer;

import javax.crypto.Cipher;

/**
 * Encrypts a log chunk: header bytes, the plain length, then the chunk zero-padded to the block size.
 */
public final class LogCipher {
    public static SharedPreferences sharedPreferences;
    public static final byte[] headerBytes = new byte[2];

    public Cipher cipher;

    /** The log key as stored under "EK" (read as it is); "" before it is stored. */
    public static String getKey() {
        return sharedPreferences == null ? "" : sharedPreferences.getString("EK", "");
    }

    public byte[] encrypt(byte[] data) throws Exception {
        int padded = (data.length + 15) / 16 * 16;
        byte[] plain = new byte[padded];
        System.arraycopy(data, 0, plain, 0, data.length);
        byte[] enc = cipher.doFinal(plain);
        return ByteBuffer.allocate(headerBytes.length + 4 + enc.length)
                .put(headerBytes).putInt(data.length).put(enc).array();
    }
}

/*
 * Writes to the Android log and sets up the shared log buffer that entries are written into.
 * printChunked splits a message into logcat-sized pieces and routes each by priority.
 * openLogAppender builds the single LogBuffer on first use, attaching an optional compressor and
 * AES cipher, a memory-mapped file with a fixed header and an optional periodic flush, then wraps
 * it in a new LogManager; later calls only wrap the existing buffer.
 */
package com.bravirix.comm.log.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bravirix.comm.CTILog;
import com.bravirix.comm.log.LogFileManager;
import com.bravirix.comm.log.processor.LogCipher;
import com.bravirix.comm.log.util.compressor.CompressedOutputStream;
import com.bravirix.comm.log.util.compressor.CompressionEngine;
import com.bravirix.oversea.newnetwork.http.HttpResultHandler;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class LogManager {
    public LogBuffer appender = null;

    // Logcat truncates long lines, so the message is printed in chunks.
    public static void printChunked(int priority, String tag, String message) {
        int start;
        int end;
        int length;
        int N = 3600;
        try {
            // Each pass takes up to 3600 characters: an 8000-character message prints as 0-3600,
            // 3600-7200 and 7200-8000, and an empty message prints nothing.
            for (start = 0; start < message.length(); start = end) {
                length = message.length();
                end = start + N;
                String part;
                if (length <= end) {
                    part = message.substring(start);
                } else {
                    part = message.substring(start, end);
                }
                // Priorities 5 and 6 both log at error level; any value outside 1 to 6 still walks
                // the message but prints none of it.
                switch (priority) {
                    case 1: {
                        Log.v(tag, part);
                        break;
                    }
                    case 2: {
                        Log.d(tag, part);
                        break;
                    }
                    case 3: {
                        Log.i(tag, part);
                        break;
                    }
                    case 4: {
                        Log.w(tag, part);
                        break;
                    }
                    case 5:
                    case 6: {
                        Log.e(tag, part);
                        break;
                    }
                }
            }
        } catch (Throwable throwable2) {
            LogFileManager.logErrorFormat("print log error: <%s>%s", throwable2.getClass().getName(), throwable2.getMessage());
        }
    }

    public static LogManager openLogAppender() {
        LogManager result = new LogManager();
        LogFileManager.logWarn("open log appender");
        // Captured before the null check so an existing buffer is returned unchanged; it is
        // reassigned at the end only when a new buffer is built.
        LogBuffer logBuffer = LogBuffer.instance;
        if (LogBuffer.instance == null) {
            LogBuffer newLogBuffer = new LogBuffer();
            LogBuffer.instance = newLogBuffer;
            if (CTILog.getLogInfo() != null) {
                HttpResultHandler compressionHelper = new HttpResultHandler((byte)0);
                try {
                    compressionHelper.auxiliary = new CompressionEngine();
                    compressionHelper.delegate = new CompressedOutputStream((CompressionEngine) compressionHelper.auxiliary);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed compressor setup leaves the buffer without a compressor instead of
                    // aborting the open.
                    compressionHelper = null;
                }
                newLogBuffer.compressor = compressionHelper;
            }

            if (CTILog.getLogInfo() != null) {
                LogCipher logCipher = new LogCipher();
                Context context = CTILog.getLogInfo().context;
                if (context != null) {
                    SharedPreferences.Editor editor = (LogCipher.sharedPreferences = context.getSharedPreferences("EKSharedPref", 0)).edit();
                    editor.putString("EK", "EK_PLACEHOLDER16");
                    editor.apply();
                }
                try {
                    LogCipher.headerBytes[0] = 2;
                    LogCipher.headerBytes[1] = 1;
                    // With ECB and no padding, every input this cipher encrypts must be a multiple
                    // of 16 bytes, and init throws unless the key bytes are 16, 24 or 32 long.
                    SecretKeySpec secret = new SecretKeySpec(LogCipher.getKey().getBytes(), "AES");
                    Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                    // The cipher is stored before init, so if init throws the LogCipher keeps an
                    // uninitialized Cipher; if getInstance throws, the field stays unset.
                    logCipher.cipher = cipher;
                    cipher.init(Cipher.ENCRYPT_MODE, secret);
                } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
                    e.printStackTrace();
                }

                newLogBuffer.cipher = logCipher;
            }

            HttpResultHandler idsWrapper = new HttpResultHandler((byte)0);
            idsWrapper.initialize();
            newLogBuffer.idHolder = idsWrapper;

            LogBuffer mappedBuffer = LogBuffer.instance;
            // Mapping READ_WRITE grows a shorter file to 153600 bytes, and the mapping stays valid
            // after the file is closed; on failure mappedBuffer stays null and the header step is
            // skipped.
            try (RandomAccessFile mmapFile = new RandomAccessFile(LogFileManager.mmapFilePath, "rw")) {
                mappedBuffer.mappedBuffer = mmapFile.getChannel().map(FileChannel.MapMode.READ_WRITE, 0L, 153600L);
            } catch (Throwable throwable) {
                LogFileManager.logErrorFormat("open log mmap file error: <%s>%s", throwable.getClass().getName(), throwable.getMessage());
                throwable.printStackTrace();
            }

            // Header: write cursor at offset 0, log version at offset 8; data starts at 12.
            if (LogBuffer.instance.mappedBuffer != null) {
                LogBuffer.instance.resetBuffer();
                // The long cursor fills bytes 0-7 and the int version bytes 8-11, which is why
                // data and the starting position are both 12.
                LogBuffer.instance.mappedBuffer.putLong(0, 12L);
                LogBuffer.instance.mappedBuffer.putInt(8, 200186);
                if (LogBuffer.instance.mappedBuffer != null) {
                    // Going through Buffer binds to Buffer.position(int) rather than ByteBuffer's
                    // covariant override added in Java 9.
                    LogBuffer.instance.position = 12L;
                    ((Buffer) LogBuffer.instance.mappedBuffer).position((int) LogBuffer.instance.position);
                }
            }

            LogBuffer logBufferLocal = LogBuffer.instance;

            if (CTILog.getLogInfo() != null && CTILog.getLogInfo().autoFlushEnabled) {
                try {
                    LogFileManager.logDebug("start auto flush");
                    // A missing handler makes this throw, which is only logged, so the appender is
                    // still returned without auto flush.
                    logBufferLocal.handler.postDelayed(logBufferLocal.flushTask, 15000L);
                } catch (Throwable throwable) {
                    LogFileManager.logError("start auto flush error: " + throwable.getMessage());
                }
            }

            logBuffer = LogBuffer.instance;
        }

        result.appender = logBuffer;
        return result;
    }
}

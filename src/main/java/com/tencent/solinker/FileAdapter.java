/*
 * Keeps one MD5 per library file name in the so_linker_md5 SharedPreferences so files can be
 * checked without hashing them every time. The base class runs each operation directly, and
 * CompatFileAdapter overrides the operations to run them under a file lock.
 */
package com.tencent.solinker;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.luggage.wxa.log.Logger;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.Callable;

class FileAdapter {
    protected SharedPreferences mSp;

    public FileAdapter() {
        mSp = Util.getContext().getSharedPreferences("so_linker_md5", Context.MODE_PRIVATE);
    }

    protected void deleteFileAndMd5(File file, final String name) {
        Logger.info("FileAdapter", "deleteFileAndMd5 " + name);
        Util.deleteFile(file);
        if (!TextUtils.isEmpty(name)) {
            mSp.edit().remove(name).apply();
        }
    }

    protected boolean isValidFile(File file, final String md5) {
        // Keyed by the bare file name; a missing entry reads as an empty string.
        String oldMd5 = mSp.getString(file.getName(), "");
        if (Objects.equals(oldMd5, md5)) {
            // sp中命中，直接返回正确
            Logger.info("FileAdapter", "isValidFile hit sp");
            return true;
        } else {
            // 重新计算文件md5，与sp不一致时更新sp
            String fileMd5 = Util.getMd5ByFile(file);
            // Example: the cache holds A and the caller expects B. If the file hashes to B, the
            // cache becomes B and the result is true; if it hashes to C, the cache becomes C and
            // the result is false.
            if (!Objects.equals(oldMd5, fileMd5)) {
                Logger.info("FileAdapter", "update sp, new value: " + fileMd5);
                saveSoMd5(file.getName(), fileMd5);
            }
            return  md5.equalsIgnoreCase(fileMd5);
        }
    }

    <T> T doCallable(String fileName, Callable<T> callable) throws Exception {
        return callable.call();
    }

    void saveSoMd5(final String name, final String md5) {
        Logger.debug("FileAdapter", "saveSoMd5 "  + name + " " + md5);
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(md5)) {
            return;
        }
        mSp.edit().putString(name, md5).apply();
    }
}

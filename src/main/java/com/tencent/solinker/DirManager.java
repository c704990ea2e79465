/*
 * Resolves and creates the app-private directories for native libraries: lib for installed files
 * and lib_tmp for temporaries, plus an external lib_tmp created on demand. The constructor creates
 * both private directories and records whether that worked. initPath requires that and hands the
 * install directory to PathLoader, which adds it to the class loader's native library search path.
 * Lock files for CompatFileAdapter are also placed in the private temp directory.
 */
package com.tencent.solinker;

import android.content.Context;

import java.io.File;

class DirManager {
    private static final String LIB_DIR = "lib";
    private static final String LIB_TMP_DIR = "lib_tmp";

    /**
     * 持久so存储目录
     */
    private File mPrimaryFile;
    /**
     * 内置-临时so存储目录
     */
    private File mPrimaryTemp;

    /**
     * 外置-临时so存储目录
     */
    private File mExternalTemp;

    private Context mContext;

    /**
     * True only if both private directories exist after construction; initPath throws otherwise.
     */
    private boolean isPrimaryReady = false;

    DirManager(Context context) {
        this.mContext = context;
        this.mPrimaryFile = getPrimaryFile(LIB_DIR);
        this.mPrimaryTemp = getPrimaryFile(LIB_TMP_DIR);
        this.isPrimaryReady = makeDirs(mPrimaryFile) && makeDirs(mPrimaryTemp);
    }

    boolean isReady() {
        return isPrimaryReady;
    }

    void initPath() throws Throwable {
        if (!isReady()) {
            throw new RuntimeException("path is not ready");
        }
        PathLoader.install(mPrimaryFile);
    }

    File getInstallDir() {
        return mPrimaryFile;
    }

    File getTempDir() {
        return mPrimaryTemp;
    }

    /**
     * Creates and caches the external temp directory lazily; when getExternalFilesDir gives null
     * or mkdirs fails, the private temp directory is returned and creation is tried again on the
     * next call.
     */
    File getExternalTemp() {
        if (mExternalTemp == null) {
            File temp = getExternalFile(LIB_TMP_DIR);
            if (makeDirs(temp)) {
                mExternalTemp = temp;
            }
        }
        return mExternalTemp != null ? mExternalTemp : mPrimaryTemp;
    }


    private boolean isEmpty(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The external directory is listed only after getExternalTemp has created it and while it
     * holds at least one entry.
     */
    File[] getTempDirs() {
        if (isEmpty(mExternalTemp)) {
            return new File[]{mPrimaryTemp};
        } else {
            return new File[]{mPrimaryTemp, mExternalTemp};
        }
    }


    String getLockFilePath(String soName) {
        // Example: for name x the path is <private lib_tmp>/lock_x.
        return mPrimaryTemp.getAbsolutePath() + File.separator + "lock_" + soName;
    }

    private File getPrimaryFile(String name) {
        return mContext.getDir(name, Context.MODE_PRIVATE);
    }

    private File getExternalFile(String name) {
        return mContext.getExternalFilesDir(name);
    }

    private boolean makeDirs(File dir) {
        if (dir == null) {
            return false;
        }
        if (dir.exists()) {
            return true;
        } else {
            return dir.mkdirs();
        }
    }

    public File getCacheDir() {
        return mContext.getCacheDir();
    }
}

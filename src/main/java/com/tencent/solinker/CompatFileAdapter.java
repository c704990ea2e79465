/*
 * Runs FileAdapter's file operations under an exclusive lock on a per-name lock file whose path
 * comes from DirManager. Each override wraps its work in a FileTask that gives the lock name and
 * the work. doFileTask records the name in mLockedMap, and doTaskWithFileLock opens the lock file,
 * locks it, runs the task and closes everything. An exception while locking or inside the task is
 * printed and turns into a null result, so isValidFile maps null to false, while doCallable
 * carries the callable's own exception out through an array.
 */
package com.tencent.solinker;

import com.tencent.luggage.wxa.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

class CompatFileAdapter extends FileAdapter {

    private static final String TAG = "CompatFileAdapter";

    private DirManager mDirManager;
    /**
     * Names whose lock is currently held by a call in this process; only the presence of a key is
     * checked.
     */
    private ConcurrentHashMap<String, Boolean> mLockedMap = new ConcurrentHashMap<>();

    CompatFileAdapter(DirManager dirManager) {
        this.mDirManager = dirManager;
    }

    /**
     * Locks on the file's own name; if the lock cannot be taken, nothing is deleted and only a
     * stack trace is printed.
     */
    @Override
    protected void deleteFileAndMd5(final File file, final String name) {
       Logger.info(TAG, "deleteFile " + file.getName());
        doFileTask(new FileTask<Void>() {
            @Override
            public String fileName() {
                return file.getName();
            }

            @Override
            public Void doTask() {
                CompatFileAdapter.super.deleteFileAndMd5(file, name);
                return null;
            }
        });
    }

    @Override
    protected boolean isValidFile(final File file, final String md5) {
        Logger.info(TAG, "isValidFile " + file.getName());
        Boolean valid = doFileTask(new FileTask<Boolean>() {
            @Override
            public String fileName() {
                return file.getName();
            }

            @Override
            public Boolean doTask() {
                return CompatFileAdapter.super.isValidFile(file, md5);
            }
        });
        // Null comes from a failed lock or a check that threw under it, and both count as invalid.
        if (valid == null) {
            return false;
        } else {
            return valid;
        }
    }

    @Override
    <T> T doCallable(final String soName, final Callable<T> callable) throws Exception {
        Logger.info(TAG, "doCallable " + soName);
        // A one-element array lets the anonymous task hand its exception back out.
        final Exception[] error = new Exception[1];
        T result = doFileTask(new FileTask<T>() {
            @Override
            public String fileName() {
                return soName;
            }

            @Override
            public T doTask() {
                // Exceptions from the callable are kept here and rethrown to the caller of
                // doCallable once the lock is released.
                try {
                    return callable.call();
                } catch (Exception e) {
                    error[0] = e;
                    return null;
                }
            }
        });
        // A null result with no stored error means the locking itself failed, and the caller gets
        // null instead of an exception.
        if (error[0] != null) {
            throw error[0];
        }
        return result;
    }

    /**
     * A name already in the map runs the task directly, without the file lock, so nested calls on
     * the same name don't lock the file twice in one JVM, which FileChannel.lock rejects. Entries
     * are removed once the task finishes, so later calls take the file lock again.
     */
    private <T> T doFileTask(FileTask<T> fileTask) {
        if (mLockedMap.containsKey(fileTask.fileName())) {
            return fileTask.doTask();
        }
        mLockedMap.put(fileTask.fileName(), true);
        try {
            return doTaskWithFileLock(fileTask);
        } finally {
            mLockedMap.remove(fileTask.fileName());
        }
    }

    private <T> T doTaskWithFileLock(FileTask<T> fileTask) {
        FileOutputStream fileOutputStream = null;
        FileChannel fileChannel = null;
        FileLock fileLock = null;
        try {
            // Opening for output creates the lock file if missing and truncates it, which does no
            // harm because only its lock is used.
            fileOutputStream = new FileOutputStream(getLockFilePath(fileTask.fileName()));
            fileChannel = fileOutputStream.getChannel();
            // Blocks until no other process holds this file's lock; an overlapping second lock
            // inside one JVM throws OverlappingFileLockException instead, hence mLockedMap.
            fileLock = fileChannel.lock();
            return fileTask.doTask();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in reverse order of opening; each failed close is only printed, so the
            // remaining closes still run.
            if (fileLock != null) {
                try {
                    fileLock.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Pairs the name whose lock file guards the work with the work itself.
     */
    private interface FileTask<T> {
        String fileName();

        T doTask();
    }

    private String getLockFilePath(String soName) {
        return mDirManager.getLockFilePath(soName);
    }
}

/*
 * Makes one configured library available as a Callable, trying up to two times. Each attempt goes
 * through FileAdapter.doCallable to doLinkTask. doLinkTask reuses a valid file already in the
 * install directory, or else has SoInstaller copy the library out of the APK into a temp file,
 * expand it into the install directory, and check it with installLib. On success the MD5 for the
 * process ABI is saved. On failure, onInstallError decides from the result whether SoInstaller's
 * shared mNoSpace flag is set, and that flag moves copies to the external temp directory.
 */
package com.tencent.solinker;

import android.os.SystemClock;

import com.tencent.luggage.wxa.as.a;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * so链接任务
 */
class SoLinkTask implements Callable<LinkResult> {
    /**
     * 重试次数
     */
    private static final int TRY_COUNT = 2;
    /**
     * 日志TAG
     */
    private static final String TAG = "SoLinkTask";
    /**
     * 任务是否开始
     */
    private boolean mStarted = false;
    /**
     * 库名称
     */
    private SoConfig.SoDetail mSoDetail;
    /**
     * 库安装器
     */
    private SoInstaller mSoInstaller;
    /**
     * 优先级
     */
    private int mPriority;

    /**
     * Wraps every attempt through doCallable and stores the MD5 after a success.
     */
    private FileAdapter mFileAdapter;

    SoLinkTask(SoConfig.SoDetail soDetail, SoInstaller soInstaller, int priority, FileAdapter adapter) {
        mSoDetail = soDetail;
        mSoInstaller = soInstaller;
        mPriority = priority;
        mFileAdapter = adapter;
    }

    void updatePriority(int priority) {
        mPriority = priority;
    }

    String getSoName() {
        return mSoDetail.mName;
    }

    int getPriority() {
        return mPriority;
    }

    boolean hasStarted() {
        return mStarted;
    }

    @Override
    public LinkResult call() throws Exception {
        a.a(TAG, "do so link task : " + getSoName() + " priority :" + getPriority());
        long start = SystemClock.elapsedRealtime();
        mStarted = true;
        String libName = Util.mapLibName(mSoDetail.mName);
        LinkResult result = new LinkResult(libName);
        int tryCount = 1;
        // On success tryCount stays at the successful attempt; after two failures it ends at 3,
        // and that value goes into the result.
        while (tryCount <= TRY_COUNT) {
            InstallResult installResult = doUnzipTask(mSoDetail.mName, mSoInstaller.mNoSpace);
            // Each attempt appends its message on a new line after the previous one, so the result
            // keeps every attempt's message while the code reflects the last.
            result.withStatus(2).withCode(installResult.code).withMsg(result.getMessage() + "\n" + installResult.msg);
            if (installResult.code == 100) {
                // Chooses the MD5 with the same Util.isProcess64 test that SoInstaller uses for
                // its ABI.
                String key = Util.isProcess64(Util.getContext()) ? mSoDetail.mV8aMd5 : mSoDetail.mV7aMd5;
                mFileAdapter.saveSoMd5(mSoDetail.mName, key);
                break;
            } else {
                // The flag is shared through SoInstaller; a first attempt always returns false
                // here, so a true value only steers later tasks using that installer to the
                // external temp directory.
                mSoInstaller.mNoSpace = onInstallError(installResult, tryCount);
                a.a(TAG, "noSpace occur");
                tryCount++;
            }
        }
        result.tryCount(tryCount).costTime(SystemClock.elapsedRealtime() - start).withSyncLink(false);
        a.a(TAG, "so link task call result " + result);
        return result;
    }

    private InstallResult doUnzipTask(final String soName, final boolean noSpace) {
        InstallResult callResult = null;
        try {
            callResult = mFileAdapter.doCallable(soName, new Callable<InstallResult>() {
                @Override
                public InstallResult call() throws Exception {
                    return doLinkTask(soName, noSpace);
                }
            });
        } catch (Exception e) {

        }
        // An exception from doCallable or a null result becomes code 109.
        return callResult == null ? new InstallResult(109, null) : callResult;
    }

    /**
     * Only code 106 with disk-full wording, or code 16, can return true, and only from the second
     * attempt; disk-full wording on the first attempt instead deletes the cache directory. E.g.
     * attempt 1 fails with 106 and No space left on device: cache deleted, false; attempt 2 fails
     * the same way: true.
     */
    private boolean onInstallError(InstallResult result, int tryCount) {
        boolean noSpace = false;
        if (result.code == 106) {
            if (result.msg != null && (result.msg.contains("No space left on device")
                    || result.msg.contains("Disk space overflow"))) {
                if (tryCount > 1) {
                    noSpace = true;
                } else {
                    deleteCacheDir();
                }
            }
        } else if (result.code == 16 && tryCount > 1) {
            noSpace = true;
        }
        return noSpace;
    }

    private File getTmpDir(boolean noSpace) {
        DirManager manager = mSoInstaller.getDirManager();
        return noSpace ? manager.getExternalTemp() : manager.getTempDir();
    }

    private void deleteCacheDir() {
        Util.deleteFile(mSoInstaller.getDirManager().getCacheDir());
    }

    private InstallResult doLinkTask(String soName, boolean noSpace) {
        File soInstallDir = mSoInstaller.getDirManager().getInstallDir();
        File tmpTempDir = getTmpDir(noSpace);
        String libName = Util.mapTmpSoName(soName);
        File tmpFile = new File(tmpTempDir, soName);
        File targetFile = new File(soInstallDir, soName);
        a.a(TAG, "libName in apk :" + libName + " destFile : " + targetFile.getAbsolutePath());
        // An existing target is kept only when installLib accepts it; otherwise it is deleted so
        // the copy and expansion run again.
        if (targetFile.exists()) {
            int code = mSoInstaller.installLib(targetFile);
            a.a(TAG, "link task destFile is exist and install code is " + code);
            if (code == 100) {
                return new InstallResult(code, "link task has already finish ");
            } else {
                boolean isDel = targetFile.delete();
                a.a(TAG, "delete dest File " + targetFile.getAbsolutePath() + " " + isDel);
            }
        }
        // The APK and native-directory lookup use the name from Util.mapTmpSoName, while the temp
        // and target files keep soName.
        InstallResult result = mSoInstaller.copySoFile(libName, tmpFile);
        if (result.code == 111 && result.msg != null) {
            //so 存在直接链接
            a.a(TAG, "link path " + result.msg);
            // On code 111 the file already in the native library directory is expanded straight
            // into the install directory, skipping the temp copy.
            return unzipFile(new File(result.msg), soInstallDir, targetFile);
        }
        if (result.code == 100) {
            a.a(TAG, "link path " + tmpFile.getAbsolutePath());
            result = unzipFile(tmpFile, soInstallDir, targetFile);
        }
        // The temp copy is removed after both success and failure.
        if (tmpFile.exists()) {
            boolean isDel = tmpFile.delete();
            a.a(TAG, "delete tmp File " + tmpFile.getAbsolutePath() + " " + isDel);
        }
        return result;
    }

    /**
     * A successful expansion is confirmed with installLib on the expected target, whose 102 or 105
     * replaces code 100 while the success message stays; a failed expansion deletes any partial
     * target.
     */
    private InstallResult unzipFile(File srcPath, File soInstallDir, File targetFile) {
        InstallResult unzipResult = mSoInstaller.unzipFile(srcPath, soInstallDir);
        if (unzipResult.code == 100) {
            int code = mSoInstaller.installLib(targetFile);
            if (code != 100) {
                unzipResult.code = code;
            }
        } else {
            Util.deleteFile(targetFile);
        }
        return unzipResult;
    }

    @Override
    public int hashCode() {
        if (mSoDetail != null && mSoDetail.mName != null) {
            return mSoDetail.mName.hashCode();
        }
        return super.hashCode();
    }
}

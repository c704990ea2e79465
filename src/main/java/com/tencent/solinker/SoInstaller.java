/*
 * Installs configured native libraries for a single ABI, arm64-v8a or armeabi-v7a, which is fixed
 * in the constructor. initLibs scans the DirManager install directory. installLib keeps each file
 * whose MD5 matches its config in a shared set of SoInfo and deletes files that fail the check or
 * have no config. SoLinkTask drives the two fetch stages for a missing library: copySoFile pulls
 * the lib/<abi>/ entry out of the APK into a temp file, or points at a copy already in the native
 * library directory, and unzipFile expands it with Z7Extractor into the install directory.
 * hasInstalled, getSoInfo and getUnInstalledSoDetail read the set that installLib fills, and
 * installLib needs mFileAdapter, which only a constructor call with initAll true and a ready
 * DirManager creates.
 */
package com.tencent.solinker;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.tencent.luggage.wxa.as.a;
import com.tencent.wesing.lib7z.IExtractCallback;
import com.tencent.wesing.lib7z.Z7Extractor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class SoInstaller {

    private static final String TAG = "SoInstaller";


    /**
     * 保存已安装的so配置
     */
    private Set<SoInfo> mInstalledLibs = Collections.synchronizedSet(new HashSet<SoInfo>());
    /**
     * IO相关辅助类
     */
    private FileAdapter mFileAdapter;
    /**
     * 存储空间不足
     */
    boolean mNoSpace;
    /**
     * abi 名称
     */
    private String mAbi;

    /**
     * Supplies the install, temp, external temp and cache directories; its isReady result in the
     * constructor decides whether any FileAdapter is created.
     */
    private DirManager mDirManager;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * Receives one onInited call from a constructor run with initAll true: code 0 on success, 1
     * when the lib directory is not ready, and 2 with the exception message when initPath throws.
     */
    private SoReporter mReporter;

    /**
     * 构造函数
     *
     * @param context application context
     */
    SoInstaller(Context context, SoReporter reporter, boolean initAll) {

        mContext = context;
        mReporter = reporter;
        // Every MD5 choice and the lib/<abi>/ entry prefix searched in the APK follow from this
        // value, which does not change afterwards.
        mAbi = Util.isProcess64(context) ? "arm64-v8a" : "armeabi-v7a";
        mDirManager = new DirManager(context);

        if (initAll) {
            int code = 0;
            String msg = null;
            if (mDirManager.isReady()) {
                if (SoConfig.getConfig().mAllProcess) {
                    mFileAdapter = new CompatFileAdapter(mDirManager);
                } else {
                    mFileAdapter = new FileAdapter();
                }

                // A throwing initPath still leaves mFileAdapter set; only the reported code
                // becomes 2.
                try {
                    mDirManager.initPath();
                } catch (Throwable e) {
                    code = 2;
                    msg = e.getMessage();
                }
            } else {
                code = 1;
                msg = "mkdirs lib dir fail";
            }
            mReporter.onInited(code, msg);
        }
    }

    /**
     * Rebuilds the installed set from the files already in the install directory, then deletes the
     * external temp directory, which SoLinkTask uses for temp copies once space has run out.
     */
    public void initLibs() {

        File soInstallDir = mDirManager.getInstallDir();
        File externalUnzipDir = mDirManager.getExternalTemp();

        installLibs(soInstallDir);

        Util.deleteFile(externalUnzipDir);
    }

    public DirManager getDirManager() {
        return mDirManager;
    }

    public FileAdapter getFileAdapter() {
        return mFileAdapter;
    }

    public String getAbi() {
        return mAbi;
    }

    /**
     * 库是否已经安装
     *
     * @param libName 库名称
     * @return 已经安装返回true
     */
    /*package*/ synchronized boolean hasInstalled(String libName) {

        // Iterates a copy taken at entry, so entries that installLib adds during the loop are not
        // seen; matching is by libName only.
        Set<SoInfo> libs = new CopyOnWriteArraySet<>(mInstalledLibs);
        for (SoInfo soInfo : libs) {
            if (soInfo.libName.equals(libName)) {
                return true;
            }
        }
        return false;
    }

    /*package*/ SoInfo getSoInfo(String libName) {
        // Iterating a Collections.synchronizedSet needs its own lock held; returns the first entry
        // whose libName matches, or null.
        synchronized (mInstalledLibs) {
            for (SoInfo info : mInstalledLibs) {
                if (info.libName.equals(libName)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Picks the APK to read libraries from: the base sourceDir when there are no split APKs,
     * otherwise the first split path containing split_config. plus the ABI with an underscore,
     * e.g. split_config.arm64_v8a for arm64-v8a. Returns null when splits exist but none matches,
     * which copySoFile turns into code 101.
     */
    private String getSourceDirectories() {
        String key = "split_config.";
        if ("arm64-v8a".equals(mAbi)) {
            key += "arm64_v8a";
        } else {
            key += "armeabi_v7a";
        }
        ApplicationInfo info = mContext.getApplicationInfo();
        if (info.splitSourceDirs == null || info.splitSourceDirs.length == 0) {
            return info.sourceDir;
        }


        for (String dir : info.splitSourceDirs) {
            if (dir != null && dir.contains(key)) {
                a.a(TAG, "apk name is " + dir);
                return dir;
            }
        }
        return null;
    }

    /**
     * Builds the message for that null case: the base path, or every split path each followed by a
     * semicolon.
     */
    private String getApkPathMsg() {

        StringBuilder sb = new StringBuilder();
        ApplicationInfo info = mContext.getApplicationInfo();
        if (info.splitSourceDirs == null || info.splitSourceDirs.length == 0) {
            sb.append("apk path is ").append(info.sourceDir);
            return sb.toString();
        }

        sb.append("split apk path is ");
        for (String dir : info.splitSourceDirs) {
            sb.append(dir).append(";");
        }
        return sb.toString();
    }

    /**
     * 在原包的 native lib 目录中查找 so
     * @param libName so 文件名
     * @return 找到返回so的绝对路径，否则返回null
     */
    public String getNativeLibraryLibPath(String libName) {
        // Uses an exact file-name match, so libName must be the full name on disk; returns the
        // first hit in listFiles order, or null when the directory is unset, missing, empty or
        // cannot be listed.
        ApplicationInfo info = mContext.getApplicationInfo();
        if (info.nativeLibraryDir != null) {
            File libDir = new File(info.nativeLibraryDir);
            if (libDir.exists()) {
                File[] libFiles = libDir.listFiles();
                if (libFiles != null && libFiles.length > 0) {
                    for (File soFile: libFiles) {
                        if (soFile.exists() && soFile.getName().equals(libName)) {
                            return soFile.getAbsolutePath();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 创建文件，如果有可能需要删除原文件
     *
     * @param targetFile 需要创建的文件路径
     */
    private void createTargetFile(File targetFile) {

        // An existing file is deleted so the later write starts from nothing; every step catches
        // its own Exception, so the file may still be absent or stale afterwards.
        if (targetFile.exists()) {
            try {
                targetFile.delete();
            } catch (Exception e) {
                a.a(TAG, "delete error:" + e);
            }
        }

        // Skipped when the delete failed, leaving the old file in place.
        if (!targetFile.exists()) {
            try {
                if (null != targetFile.getParentFile()) {
                    targetFile.getParentFile().mkdirs();
                }
            } catch (Exception e) {
                a.a(TAG, "mkdirs error:" + e);
            }

            try {
                targetFile.createNewFile();
            } catch (Exception e) {
                a.a(TAG, "createNewFile error:" + e);
            }
        }
    }

    /**
     * 从 zipFile文件中读取信息解压到 destDir
     *
     * @param zipFile 需要解压的文件
     * @param destDir 解压的目录
     */
    /*package*/ InstallResult unzipFile(File zipFile, File destDir) {
        final String pathLog = "  zipFile:" + zipFile.getAbsolutePath() + "  destDir:" + destDir.getAbsolutePath();
        // 108 stays the code unless extractFile calls onError or onSucceed before it returns; the
        // callbacks write into this shared object, and onError replaces the code with the
        // extractor's own error code.
        final InstallResult result = new InstallResult(108, null);
        try {
            a.a(TAG, "unzip start" + pathLog);
            Z7Extractor z7Extractor = Z7Extractor.getInStance();
            z7Extractor.extractFile(zipFile.getAbsolutePath(), destDir.getAbsolutePath(), new IExtractCallback() {
                @Override
                public void onStart() {
                    a.a(TAG, "onStart" + pathLog);
                }

                @Override
                public void onGetFileNum(int fileNum) {
                    a.a(TAG, "onGetFileNum: fileNum=" + fileNum);
                }

                @Override
                public void onProgress(String name, long size) {
                    a.a(TAG, "onGetFileNum: name=" + name + "    size=" + size);
                }

                @Override
                public void onError(int errorCode, String message) {
                    result.code = errorCode;
                    result.msg = "error:" + message + pathLog;
                    a.a(TAG, "onError: errorCode=" + errorCode + "    message=" + message + pathLog);
                }

                @Override
                public void onSucceed() {
                    result.code = 100;
                    result.msg = "success" + pathLog;
                    a.a(TAG, "onSucceed" + pathLog);
                }
            });
            Log.v(TAG, "unzip end");
        } catch (Throwable t) {
            // A throw keeps code 108 and only sets the message.
            result.msg = "unzip error:" + t + pathLog;
            a.b(TAG, "unzip error: " + t + pathLog, t);
        }
        return result;
    }

    /**
     * 从 apk 中读取指定的 so文件
     *
     * @param libName    so 文件名
     * @param targetFile 写入的目标文件
     */
    /*package*/ InstallResult copySoFile(String libName, File targetFile) {

        // Runs before every early return below, so the target file is emptied or created even when
        // the APK is never read.
        createTargetFile(targetFile);

        String libPrefix = String.format(Locale.US, "lib/%s/", mAbi);
        // 如果原包有就取原包的路径
        String existPath = getNativeLibraryLibPath(libName);
        // Code 111 carries the native library path in msg rather than a message; SoLinkTask
        // expands from that path directly.
        if (existPath != null) {
            return new InstallResult(111, existPath);
        }
        String apkPath = getSourceDirectories();

        String pathLog = " apkPath:" + apkPath + "  targetPath:" + targetFile.getAbsolutePath();
        a.a(TAG, "copySoFile libPrefix:" + libPrefix + pathLog);

        if (apkPath == null) {
            String msg = getApkPathMsg();
            a.a(TAG, "copySoFile: apkPath == null and msg is " + msg);

            return new InstallResult(101, msg);
        }

        // Placeholder code: a found entry sets 100 or 106, no match sets 107, and a failure
        // opening or enumerating the APK sets 106.
        InstallResult result = new InstallResult(120, null);

        boolean find = false;
        ZipFile zip = null;
        try {
            zip = new ZipFile(apkPath);
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                // Takes the first entry under lib/<abi>/ whose name ends with libName; e.g. for
                // armeabi-v7a and libfoo.so, lib/armeabi-v7a/libfoo.so matches while
                // lib/arm64-v8a/libfoo.so does not. Any longer name with that same ending also
                // matches.
                if (entryName.startsWith(libPrefix) && entryName.endsWith(libName)) {
                    find = true;

                    pathLog += " entryName:" + entryName;

                    BufferedOutputStream outputStream = null;
                    InputStream input = null;
                    try {
                        input = zip.getInputStream(entry);
                        outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));

                        // Transfer bytes from the zip entry to the output file
                        byte[] buffer = new byte[4096];
                        int size;
                        // Copies in 4 KB chunks until read returns -1, overwriting the file that
                        // createTargetFile made.
                        while (-1 != (size = input.read(buffer))) {
                            outputStream.write(buffer, 0, size);
                        }
                        outputStream.flush();
                        pathLog = "copySoFile success:" + pathLog;
                        a.a(TAG, pathLog);
                        result = new InstallResult(100, pathLog);
                    } catch (Exception e1) {
                        // Adds the temp folder size and free space in KB to the message; the
                        // exception text stays in it too, and SoLinkTask searches that text for
                        // disk-full wording on code 106.
                        String sizeMsg = null;
                        File parentFile = targetFile.getParentFile();
                        if (parentFile != null) {
                            long size = Util.getFolderSize(parentFile) / 1024;
                            long available = Util.getAvailableSize(parentFile) / 1024;
                            sizeMsg = " tmpFolderSize " + size + " availableSize " + available;
                        }
                        pathLog = "copySoFile error1: " + e1 + pathLog + sizeMsg;
                        a.a(TAG, pathLog);
                        result = new InstallResult(106, pathLog);
                    } finally {
                        try {
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        } catch (Exception e2) {
                        }
                        try {
                            if (input != null) {
                                input.close();
                            }
                        } catch (Exception e2) {
                        }
                    }
                    // Only the first matching entry is copied.
                    break;
                }
            }

            if (!find) {
                a.a(TAG, "copySoFile: not found" + pathLog);

                result = new InstallResult(107, "copySoFile not found " + pathLog);

            }

        } catch (Exception e2) {
            // Uses the same code 106 as a write failure, so it goes through the same disk-full
            // check in SoLinkTask.
            result = new InstallResult(106, "error2:" + e2.toString() + pathLog);

            a.a(TAG, "copySoFile error2: " + e2 + pathLog);
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception e3) {
                }
            }
        }
        return result;
    }

    /**
     * 安装目录的lib库
     *
     * @param targetDir lib 所在的目录
     */
    private void installLibs(File targetDir) {

        a.b(TAG, "installLibs " + targetDir.getAbsolutePath());
        // listFiles returns null for a missing or unreadable directory, and then nothing is
        // installed.
        File[] libFiles = targetDir.listFiles();
        if (null != libFiles) {
            for (File soFile : libFiles) {
                int code = installLib(soFile);
                a.a(TAG, "install soFile " + soFile.getName() + " ret " + code);
            }
        } else {
            a.a(TAG, targetDir.getName() + " is empty");
        }
    }

    /**
     * 安装指定的so
     *
     * @param soFile 指定的so 全路径名
     */
    /*package*/ int installLib(File soFile) {
        // Return codes: 100 when the file has a config and passes the MD5 check, and then it is
        // added to the installed set; 102 when the check fails; 105 when Util.getSoDetail finds no
        // config for the file name. Both failures pass the file to deleteFileAndMd5.
        SoConfig.SoDetail soDetail = Util.getSoDetail(soFile.getName());
        if (null != soDetail) {
            if (isValidSoFile(soFile, soDetail)) {
                mInstalledLibs.add(new SoInfo(soFile));
                a.a(TAG, "install Lib " + soFile.getName());
                return 100;
            } else {
                a.a(TAG, "invalid so File " + soFile.getName());
                mFileAdapter.deleteFileAndMd5(soFile, soFile.getName());
                return 102;
            }
        } else {
            a.a(TAG, "no config so " + soFile.getName());
            mFileAdapter.deleteFileAndMd5(soFile, soFile.getName());
            return 105;
        }
    }

    private boolean isValidSoFile(File soFile, SoConfig.SoDetail soDetail) {
        // Uses the MD5 for the ABI chosen in the constructor; mFileAdapter.isValidFile does the
        // comparison.
        String md5 = "arm64-v8a".equals(mAbi) ? soDetail.mV8aMd5 : soDetail.mV7aMd5;
        return mFileAdapter.isValidFile(soFile, md5);
    }

    List<SoConfig.SoDetail> getUnInstalledSoDetail() {
        List<SoConfig.SoDetail> missLibs = new ArrayList<>();
        // Returns an empty list when SoConfig is disabled; otherwise returns each configured
        // detail whose mapped name is not in the installed set, in config list order.
        if (SoConfig.getConfig().mEnable) {

            List<SoConfig.SoDetail> allConfig = SoConfig.getConfigList();
            for (SoConfig.SoDetail detail : allConfig) {

                String libName = Util.mapLibName(detail.mName);
                if (!hasInstalled(libName)) {
                    missLibs.add(detail);
                }
            }
        }

        return missLibs;
    }
}

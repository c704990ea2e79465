/*
 * Helpers for a native-library loader: they convert between short library names and "lib<name>.so"
 * file names, look up per-library entries in SoConfig, and check the configured ABI against the
 * running process's bitness. They also hash files to MD5 hex, measure and clear directories, read
 * free storage, and pull a dependency name from a dlopen error. Process identity is found by
 * matching the current pid against ActivityManager's running-process list. The static context and
 * cached ABI string are the only shared state.
 */
package com.tencent.solinker;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
    /**
     * Stores the context in shared static state; this class itself only hands it back through
     * getContext and passes it to isProcess64, which does not read it.
     */
    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    static String getLibName(File file) {
        String fileName = file.getName();
        return mapLibName(fileName);
    }

    static String mapSoName(String libName) {
        StringBuilder sb = new StringBuilder();
        sb.append("lib");
        sb.append(libName);
        sb.append(".so");
        return sb.toString();
    }

    /**
     * Drops the first three and last three characters, e.g. "libfoo.so" gives "foo"; the name is
     * assumed to already have the "lib" prefix and ".so" suffix.
     */
    static String mapLibName(String fileName) {
        String libName = fileName.substring(3, fileName.length()-3);
        return libName;
    }

    /**
     * Inserts "zx" before the last ".so", e.g. "libfoo.so" gives "libfoozx.so"; a name without
     * ".so" makes lastIndexOf return -1 and substring throw.
     */
    static String mapTmpSoName(String realSoName) {
        StringBuilder tmpSoName = new StringBuilder();
        String sonNameWithoutSo = realSoName.substring(0, realSoName.lastIndexOf(".so"));
        tmpSoName.append(sonNameWithoutSo);
        tmpSoName.append("zx");
        tmpSoName.append(".so");
        return tmpSoName.toString();
    }

    /**
     * Returns null when the config is disabled or no entry's name matches; otherwise the first
     * matching entry in list order.
     */
    static SoConfig.SoDetail getSoDetail(String soName) {
        if(SoConfig.getConfig().mEnable) {
            for(SoConfig.SoDetail soDetail: (ArrayList<SoConfig.SoDetail>) SoConfig.getConfigList()){
                if(soDetail.mName.equals(soName)){
                    return soDetail;
                }
            }
        }
        return null;
    }

    public static boolean isSupportAbi32(){
        return ARM_ALL.equals(SoConfig.getConfig().mSupportAbi) ||
                ARM_V7A.equals(SoConfig.getConfig().mSupportAbi);
    }

    public static boolean isSupportAbi64(){
        return ARM_ALL.equals(SoConfig.getConfig().mSupportAbi) ||
                ARM_V8A.equals(SoConfig.getConfig().mSupportAbi);
    }

    /**
     * Pairs the process bitness with the configured ABI: a 64-bit process needs the all-ARM or
     * arm64-v8a setting, a 32-bit one needs the all-ARM or armeabi-v7a setting.
     */
    public static boolean isSupportCurrentAbi(){
        boolean is64 = isProcess64(sContext);
        if (is64 && isSupportAbi64()){
            return true;
        }else if(!is64 && isSupportAbi32()){
            return true;
        }else {
            return false;
        }
    }

    /**
     * For example "foo" is looked up as "libfoo.so", but only when the configured ABI fits the
     * running process; otherwise the answer is false regardless of config.
     */
    static boolean hasLibConfig(String libName) {
        if(!isSupportCurrentAbi()){
            return false;
        }
        String soName = mapSoName(libName);
        return getSoDetail(soName)!=null;
    }

    /**
     * Streams the file through MD5 in 8 KB chunks; any failure is printed and yields null, and the
     * stream is closed in every case.
     */
    static String getMd5ByFile(File file) {
        String value = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ( (len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            value = bytes2Hex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first; the "& 0xf" masks the
     * sign-extended bits, so byte 0xA3 becomes "a3".
     */
    private static String bytes2Hex(byte[] bts) {
        String des = "";
        char[] tmp_char = new char[bts.length*2];
        char[] char_map = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        int count = 0;
        int len = bts.length;
        for (int i = 0; i < len; i++) {
            int a = bts[i] >>> 4 & 0xf;
            int b = bts[i] & 0xf;
            tmp_char[count++] = char_map[a];
            tmp_char[count++] = char_map[b];
        }
        des = new String(tmp_char);
        return des;
    }

    static boolean isProcess64(Context context) {
        return android.os.Process.is64Bit();
    }

    /**
     * Asks the class loader where it would find "art" and treats a path containing "lib64" as
     * 64-bit; if reflection fails it assumes 64-bit.
     */
    private static boolean isProcess64Ex(Context context) {
        try {
            Object jniLibrarySearchPaths = ClassLoader.class.getDeclaredMethod("findLibrary", String.class).invoke(context.getClassLoader(), "art");
            if ((jniLibrarySearchPaths != null) && (String.valueOf(jniLibrarySearchPaths).contains("lib64"))) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * Runs getprop and returns the first line of its output, or an empty string if the command
     * fails.
     */
    private static String getCpuAbiList() {
        Process process = null;
        InputStream in = null;
        try {
            process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
            in = process.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
            String cpuAbiList = bufferedReader.readLine();
            return cpuAbiList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
            if (process != null) {
                process.destroy();
            }
        }
        return "";
    }


    private static String abiList;
    /**
     * Caches the first result so getprop runs once; an empty result is cached too.
     */
    public static String getAbiList() {
        if (abiList == null) {
            abiList = getCpuAbiList();
        }
        return abiList;
    }

    /**
     * Recurses into directories but deletes only files, so the directory tree itself stays in
     * place.
     */
    public static void deleteFile(File file) {
        if (file != null) {
            if(file.isDirectory()){
                File[] fileList = file.listFiles();
                if(fileList != null){
                    for(File f : fileList) {
                        deleteFile(f);
                    }
                }
            } else{
                file.delete();
            }
        }
    }

    /**
     * Sums file lengths recursively; an unreadable or non-directory path lists as null and adds
     * zero.
     */
    public static long getFolderSize(File file){
        long size = 0;
        File[] fileList = file.listFiles();
        if(fileList != null){
            for (File aFileList : fileList) {
                // 如果下面还有文件
                if (aFileList.isFile()) {
                    size = size + aFileList.length();
                } else {
                    size = size + getFolderSize(aFileList);
                }
            }
        }
        return size;
    }

    /**
     * Multiplies block size by blocks available to the app, e.g. 4096 × 1000 = 4,096,000 bytes.
     */
    public static long getAvailableSize(File pathFile){
        StatFs statfs = new StatFs(pathFile.getPath());
        long blockSize = statfs.getBlockSize();
        long availableBlock = statfs.getAvailableBlocks(); // 注意与statfs.getFreeBlocks()的区别
        return blockSize * availableBlock;
    }

    /**
     * For an error like dlopen failed: library "libbar.so" not found, the lazy pattern matches the
     * first quoted lib name and strips the quotes to give libbar.so; anything else gives null.
     */
    public static String getDependSoName(String error) {
        String soName = null;
        if(error!=null && error.startsWith("dlopen failed")){
            String reg = "\"lib(.*?).so\"";
            Pattern p2 = Pattern.compile(reg);
            Matcher m2 = p2.matcher(error);
            if(m2.find()){
                soName = m2.group().replaceAll("\"", "");
            }
        }

        return soName;
    }

    static Context sContext;

    /**
     * False when the current pid is not found; otherwise true only if the process name equals the
     * application's default process name.
     */
    public static boolean isMainProcess(Context context) {
        String processName = obtainProcessName(context);
        if (processName == null) {
            return false;
        } else {
            return processName.equals(context.getApplicationInfo().processName);
        }
    }

    /**
     * Finds this process's entry by pid among the running app processes; null when the list is
     * empty or no entry matches.
     */
    private static String obtainProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService("activity");
        List runningAppProcessList = activityManager.getRunningAppProcesses();
        if (runningAppProcessList != null && runningAppProcessList.size() > 0) {
            Iterator iterator = runningAppProcessList.iterator();

            while (iterator.hasNext()) {
                RunningAppProcessInfo process = (RunningAppProcessInfo) iterator.next();
                if (process != null && process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /**
     * These strings are compared against SoConfig's mSupportAbi value by the isSupportAbi checks.
     */
    static final String ARM_ALL = "armabi-all";
    static final String ARM_V7A = "armeabi-v7a";
    static final String ARM_V8A = "arm64-v8a";
}

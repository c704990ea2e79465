/*
 * Works out where the SDK keeps its log files and stores those paths in static fields. It also
 * holds shared logcat helpers, hex-encoded cipher helpers, a network-config applier and a
 * per-request report builder. initLogPaths must run first, because it fills logDirPath from the
 * CTILog settings, and both buildLogFilePath and buildMmapFilePath read that field; called
 * earlier, they return empty strings. applyNetConfig writes timeouts into the shared timeout
 * config and saves tuning values to the app's preferences. sendDataReport turns one finished
 * request into a query-style string and hands it to the report store.
 */
package com.bravirix.comm.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Proxy;
import android.text.TextUtils;
import android.util.Log;

import com.bravirix.comm.CTILog;
import com.bravirix.comm.LogInfo;
import com.bravirix.comm.log.util.LogConfig;
import com.bravirix.http.circinushttp.CipherConfig;
import com.bravirix.http.core.HttpResponse;
import com.bravirix.http.utils.SharedPrefsUtils;
import com.bravirix.oversea.comm.GlobalData;
import com.bravirix.oversea.comm.ReportDataHolder;
import com.bravirix.oversea.comm.ReportEncoder;
import com.bravirix.oversea.comm.ResourceHelper;
import com.bravirix.oversea.newapi.CTIPayNewAPI;
import com.bravirix.oversea.newnetwork.http.HttpRequest;
import com.bravirix.oversea.newnetwork.http.NetTimeoutConfig;
import com.bravirix.oversea.newnetwork.model.DataReportRequest;

import java.io.File;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LogFileManager {
    /**
     * Full path of the current text log file; it stays empty until initLogPaths runs, and also
     * when the directory could not be built.
     */
    public static String logFilePath = "";

    /**
     * Log directory ending in a separator, set by initLogPaths; the file and mmap path builders
     * both read it.
     */
    public static String logDirPath = "";

    public static String mmapFilePath = "";


    /**
     * Joins baseDir, folderName and an optional subFolder, each followed by a separator; for
     * example, baseDir "/data/x" with folder "logs" and no subfolder gives "/data/x/logs/". A null
     * log info or null baseDir logs an error and returns empty.
     */
    public static String buildLogDirPath() {
        LogInfo logInfo = CTILog.getLogInfo();
        if (logInfo != null) {
            if (logInfo.baseDir != null) {
                String baseDir;
                String str = File.separator;
                // The separator is added only when missing, so the base never ends with a doubled
                // separator.
                if (logInfo.baseDir.endsWith(str)) {
                    baseDir = logInfo.baseDir;
                } else {
                    baseDir = logInfo.baseDir + str;
                }
                String myseq = LogStrings.appendAll(new StringBuilder(baseDir), logInfo.folderName + "", str + "");
                if (TextUtils.isEmpty(logInfo.subFolder)) {
                    return myseq;
                }
                return LogStrings.appendAll(new StringBuilder(myseq), (logInfo.subFolder + ""), File.separator + "");
            }
        }
        logError("log info is null");
        return "";
    }

    /**
     * With append true, this reuses the last listed file for the prefix; otherwise, or when no
     * file exists, it makes a new name prefix_N.txt, where N is one past the last file's index. An
     * empty logDirPath gives an empty result, and a thrown error is logged instead of propagated.
     */
    public static String buildLogFilePath(boolean append) {
        StringBuffer lSbuffer = null;
        try {
            if (!TextUtils.isEmpty(logDirPath)) {
                lSbuffer = new StringBuffer(logDirPath);
                if (!logDirPath.endsWith(File.separator)) {
                    lSbuffer.append(File.separator);
                }
                ArrayList<File> files = LogConfig.listFiles(logDirPath, LogConfig.getFilePrefix());
                String lastFileName = "";
                if (files.size() > 0) {
                    // The last entry is treated as the newest, which depends on the order
                    // LogConfig.listFiles returns.
                    File lastFile = files.get(files.size() - 1);
                    lastFileName = lastFile.getName();
                }
                if (append && !TextUtils.isEmpty(lastFileName)) {
                    lSbuffer = lSbuffer.append(lastFileName);
                } else {
                    lSbuffer.append(LogConfig.getFilePrefix());
                    lSbuffer.append("_");
                    lSbuffer.append(nextFileIndex(lastFileName));
                    lSbuffer.append(".txt");
                }
            }
        } catch (Throwable t) {
            logInfo(("create log file name error:" + t.toString()));
        }
        return null != lSbuffer ? lSbuffer.toString() : "";
    }

    /**
     * Takes the number between "prefix_" and ".txt" and adds one; with prefix "log", "log_3.txt"
     * gives 4. Empty names, names without the prefix, or numbers that fail to parse give 1.
     */
    public static int nextFileIndex(String fileName) {
        int index = 1;
        if (!TextUtils.isEmpty(fileName)) {
            try {
                String[] tmps = fileName.split(LogConfig.getFilePrefix() + "_");
                if (tmps.length > 1) {
                    tmps = tmps[1].split(".txt");
                    index = Integer.parseInt(tmps[0]) + 1;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                logError(("build file number error: " + e.getMessage()));
            }
        }
        return index;
    }

    /**
     * Returns empty when logDirPath is unset, so an empty result means no mmap file is configured.
     */
    public static String buildMmapFilePath() {
        String mmapFile = "";
        if (!TextUtils.isEmpty(logDirPath)) {
            mmapFile = logDirPath;
            if (!mmapFile.endsWith(File.separator)) {
                mmapFile = mmapFile + File.separator;
            }
            mmapFile = mmapFile + "bravirixLog.mmap";
        }
        return mmapFile;
    }

    /**
     * The directory must be set before the other two builders run, since both read logDirPath
     * rather than taking it as an argument.
     */
    public static void initLogPaths() {
        try {
            logDirPath = buildLogDirPath();
            // Passing true lets a restart keep writing to the newest existing file instead of
            // opening a new one each time.
            logFilePath = buildLogFilePath(true);
            mmapFilePath = buildMmapFilePath();
            logDebug(("Bravirix log dir path = " + logDirPath));
            logDebug(("Bravirix log file path = " + logFilePath));
            logDebug(("Bravirix log mmap file =  " + mmapFilePath));
        } catch (Throwable e) {
            logError("Bravirix file info create error: " + e.toString());
        }
    }

    /**
     * Each helper uses the BravirixPay tag and the "CTILog | " prefix, so entries from this class
     * can be filtered together.
     */
    public static void logInfo(String msg) {
        Log.i("BravirixPay", "CTILog | " + msg);
    }

    public static void logDebug(String msg) {
        Log.d("BravirixPay", "CTILog | " + msg);
    }

    /**
     * String.format runs before logging, so a format that does not match its arguments throws here
     * instead of producing a log line.
     */
    public static void logDebugFormat(String format, Object... args) {
        String msg = String.format(format, args);
        Log.d("BravirixPay", "CTILog | " + msg);
    }

    public static void logError(String msg) {
        Log.e("BravirixPay", "CTILog | " + msg);
    }

    public static void logErrorFormat(String format, Object... args) {
        String msg = String.format(format, args);
        Log.e("BravirixPay", "CTILog | " + msg);
    }

    public static void logWarn(String msg) {
        Log.w("BravirixPay", "CTILog | " + msg);
    }

    /**
     * Reverses encrypt by reading aStr as hex, two characters per byte, then decrypting with
     * aPwd's bytes as key and the first 16 characters of CipherConfig.iv as IV. A cipher failure
     * logs a warning and returns empty.
     */
    public static String decrypt(String aStr, String aPwd) {
        int i;
        String aRet = "";
        byte[] buffer = null;
        if (aStr.length() != 0) {
            buffer = new byte[aStr.length() / 2];
            for (i = 0; i < aStr.length() / 2; i++) {
                // Each hex digit is parsed separately and combined, so "1F" gives 1*16+15 = 31;
                // this parsing sits outside the try, so aStr must contain only hex digits.
                byte high = (byte) (Integer.parseInt(aStr.substring(i * 2, i * 2 + 1), 16));
                byte low = (byte) (Integer.parseInt(aStr.substring(i * 2 + 1, i * 2 + 2), 16));
                buffer[i] = (byte) (high * 16 + low);
            }
        }
        try {
            // Key and cipher algorithm names come from stored preferences, not from this code;
            // encrypt and encryptWithIv use the same lookups, so their output can be decrypted
            // here.
            SecretKeySpec spec = new SecretKeySpec(aPwd.getBytes(), SharedPrefsUtils.getString2(SharedPrefsUtils.alModelKey));
            Cipher cipher = Cipher.getInstance(SharedPrefsUtils.getString2(SharedPrefsUtils.acpModelKey));
            cipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(CipherConfig.iv.substring(0, 16).getBytes()));
            buffer = cipher.doFinal(buffer);
            aRet = null != buffer ? new String(buffer) : "";
        } catch (Exception e) {
            CTILog.w("CTIToolAES", "" + e);
        }
        return aRet;
    }

    /**
     * Returns the ciphertext as upper-case hex. It returns aStr unchanged when the IV is missing
     * or shorter than 16 characters, or when the cipher throws.
     */
    public static String encrypt(String aStr, String aPwd) {
        String aRet = "";
        byte[] buffer = null;
        try {
            SecretKeySpec spec = new SecretKeySpec(aPwd.getBytes(), SharedPrefsUtils.getString2(SharedPrefsUtils.alModelKey));
            Cipher cipher = Cipher.getInstance(SharedPrefsUtils.getString2(SharedPrefsUtils.acpModelKey));
            // Only the first 16 characters of the IV are used; a shorter or empty IV skips
            // encryption and leaves buffer null.
            if (!TextUtils.isEmpty(CipherConfig.iv) && CipherConfig.iv.length() >= 16) {
                cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(CipherConfig.iv.substring(0, 16).getBytes()));
                buffer = cipher.doFinal(aStr.getBytes());
            }
        } catch (Exception e) {
            CTILog.w("CTIToolAES", "" + e);
        }
        aRet = null != buffer ? bytesToHex(buffer) : aStr;
        return aRet;
    }

    /**
     * Works like encrypt, but takes the IV from the caller instead of CipherConfig, with the same
     * 16-character minimum and the same fallback to the plain input.
     */
    public static String encryptWithIv(String aStr, String aPwd, String iv) {
        String aRet = "";
        byte[] buffer = null;
        try {
            SecretKeySpec spec = new SecretKeySpec(aPwd.getBytes(), SharedPrefsUtils.getString2(SharedPrefsUtils.alModelKey));
            Cipher cipher = Cipher.getInstance(SharedPrefsUtils.getString2(SharedPrefsUtils.acpModelKey));
            if (!TextUtils.isEmpty(iv) && iv.length() >= 16) {
                cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(iv.substring(0, 16).getBytes()));
                buffer = cipher.doFinal(aStr.getBytes());
            }
        } catch (Exception e) {
            CTILog.w("CTIToolAES", "" + e);
        }
        aRet = null != buffer ? bytesToHex(buffer) : aStr;
        return aRet;
    }

    /**
     * Converts bytes to an upper-case hex string.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer strBuf = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF stops negative bytes from sign-extending; byte -1 gives "ff", and
            // 0x0A gives "a", padded to "0a" and then upper-cased to "0A".
            String str = Integer.toHexString(bytes[i] & 0xFF);
            if (str.length() == 1) {
                str = "0" + str;
            }
            strBuf.append(str.toUpperCase());
        }
        return strBuf.toString();
    }

    /**
     * Each key is optional, and a zero timeout leaves the current value in place; to4 sets the
     * wifi and 4g timeouts together.
     */
    public static void applyNetConfig(JSONObject config) {
        try {
            NetTimeoutConfig timeoutConfig = GlobalData.singleton().NetTimeout();
            // 更新超时配置
            if (config.has("to4")) {
                int to4g = config.getInt("to4");
                if (to4g != 0) {
                    timeoutConfig.setTimeout(to4g, "wifi");
                    timeoutConfig.setTimeout(to4g, "4g");
                }
            }
            if (config.has("to3")) {
                int to3g = config.getInt("to3");
                if (to3g != 0) {
                    timeoutConfig.setTimeout(to3g, "3g");
                }
            }
            if (config.has("to2")) {
                int to2g = config.getInt("to2");
                if (to2g != 0) {
                    timeoutConfig.setTimeout(to2g, "2g");
                }
            }

            // Both alpha values default to 0 and are written on every call, so a config without
            // alpha1 or alpha2 resets the stored value to 0.
            float alpha_rtt = 0.0f;
            if (config.has("alpha1")) {
                alpha_rtt = Float.valueOf(config.getString("alpha1"));
            }
            float alpha_loss = 0.0f;
            if (config.has("alpha2")) {
                alpha_loss = Float.valueOf(config.getString("alpha2"));
            }
            // domain_first goes into the "BravirixUnipay" preferences, the same file that later
            // receives the alpha values.
            if (config.has("domain_first")) {
                Context context = CTIPayNewAPI.singleton().getApplicationContext();
                int domain_first = config.getInt("domain_first");
                SharedPreferences sp = context.getSharedPreferences("BravirixUnipay", Context.MODE_PRIVATE);
                sp.edit().putInt("domain_first", domain_first).apply();
            }
            if (config.has("detect_domain")) {
                CTILog.d("detect_domain from cgi", "succ:" + config.getString("detect_domain"));
                ResourceHelper.putString(
                        CTIPayNewAPI.singleton().getApplicationContext(),
                        "detect_domain",
                        config.getString("detect_domain"));
            }

            SharedPreferences.Editor editor = CTIPayNewAPI.singleton().getApplicationContext()
                    .getSharedPreferences("BravirixUnipay", Context.MODE_PRIVATE).edit();
            editor.putFloat("alpha_rtt", alpha_rtt);
            editor.putFloat("alpha_lostrate", alpha_loss);
            editor.apply();

        } catch (JSONException e) {
            CTILog.e("CTINetWorker", "parseConnectTimeout(): " + e.getMessage());
        }
    }

    /**
     * Builds a key=value&... line describing one finished request and adds it to the report store.
     * A null request is rejected, and report requests are skipped so that sending a report never
     * triggers another report.
     */
    public static void sendDataReport(HttpRequest request,
                                      int errorCode, int statusCode, String exceptionMessage, HttpResponse response) {
        if (request == null) {
            CTILog.e("CTINetWorker", "Cannot send data report with null request!");
            return;
        }
        if (request instanceof DataReportRequest) {
            CTILog.d("CTINetWorker", "Current request is data report, no need to send data report!");
            return;
        }

        // An empty suffix is only logged; the report is still built with an empty name.
        if (TextUtils.isEmpty(request.urlKey != null ? (String) request.urlKey.suffix : "")) {
            CTILog.e("CTINetWorker", "Suffix is empty while sending data report!");
        }

        StringBuilder builder = new StringBuilder();

        builder.append("name=");
        try {
            String urlString = request.urlKey != null ? (String) request.urlKey.suffix : "";
            // Keeps the text after the last '/'; "/v1/pay/order" gives "order", and a suffix with
            // no '/' stays whole because -1 plus one is 0.
            int lastIndexOf = urlString.lastIndexOf('/')+1;
            urlString = urlString.substring(lastIndexOf, urlString.length());
            builder.append(urlString);
        } catch (Exception e) {
            builder.append(request.urlKey != null ? (String) request.urlKey.suffix : "");
        }
        builder.append("&");


        // A failure while reading the command is printed and the report carries on with the
        // remaining fields.
        try {
            builder.append("cmd=");
            builder.append((String) request.params.get("overseas_cmd")).append("&");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String returnCode = statusCode + "";

        builder.append("reqip=").append(request.getRequestIp()).append("&");

        builder.append("code=").append(returnCode).append("&");

        builder.append("json=");
        try {
            // json holds "norsp" for an empty body, the body's ret value when present, "ok" when
            // the body has no ret, or the exception text when reading the response fails.
            String ret = "norsp";
            if (!TextUtils.isEmpty(response.responseBody)) {
                JSONObject jsonObj;
                jsonObj = new JSONObject(response.responseBody);
                ret = jsonObj.has("ret") ? jsonObj.getString("ret") : "ok";
            }
            builder.append(ret);
        } catch (JSONException e) {
            builder.append(e.toString());
        } catch (Exception e) {
            builder.append(e.toString());
        }
        builder.append("&");

        builder.append("times=").append(request.times).append("&");
        Context context = CTIPayNewAPI.singleton().getApplicationContext();
        builder.append("network=").append(ReportEncoder.networkType(context)).append("&");

        builder.append("errorCode=").append(errorCode).append("&");

        builder.append("retrytimes=").append(request.retryTimes).append("&");

        // isresult is "yes" for status 200 or when the request marked itself successful, even with
        // another status code.
        String isresult = "no";
        if (returnCode.equals("200")) {
            isresult = "yes";
        } else if (request.success) {
            isresult = "yes";
        }
        builder.append("isresult=").append(isresult).append("&");

        builder.append("uuid=").append(GlobalData.singleton().getNetToken()).append("&");

        builder.append("errorMsg=").append(exceptionMessage);

        // Proxy fields come from the system default proxy; an empty host is sent as an empty
        // value, while the port is appended as returned.
        try {
            String proxyip = "";
            String ip = Proxy.getDefaultHost();
            if (!TextUtils.isEmpty(ip)) {
                proxyip = ip;
            }
            builder.append("&").append("proxyip=").append(proxyip);

            int port = Proxy.getDefaultPort();
            builder.append("&").append("proxyport=").append(port);
            builder.append("&getInputStreamTime=").append(request.inputStreamTime)
                    .append("&getOutputStreamTime=")
                    .append(request.outputStreamTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Storage errors are only printed, so a failed report never reaches the caller.
            ReportDataHolder.reportStore.addEntry("sdk.oversea.bravirix.networkrequest", builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

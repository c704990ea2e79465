/*
 * Serves a preloaded offline mode for mini-program apps from data kept under the app's files
 * directory. loadOffLineAppids fills a shared set from a comma-separated file. isOffLineMode is
 * true only after setFirstLaunch(true) has been called and the appid is in that set.
 * readCgiResponse returns stored response bytes for each appid, and processCdnSource copies an
 * appid's cache folder into the current account's user directory when that directory is absent.
 * Because the set starts empty, no appid counts as offline until loadOffLineAppids has run.
 */
package com.tencent.luggage.util;

import com.tencent.luggage.wxa.account.UinUtil;
import com.tencent.luggage.wxa.common.AppContextHolder;
import com.tencent.luggage.wxa.common.AppLog;
import com.tencent.luggage.wxa.session.AccountSession;
import com.tencent.luggage.wxa.storage.WxaUserStorage;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class OffLineConfig {
    public static String offLineDataDir = "wxaofflinedata";
    public static String cdnDirName = "cdncache";
    public static String wxapkgSuffix = "wxapkg";
    public static String launchResponseName = "LaunchWxaAppResponse";
    public static String attrSyncResponseName = "WxaAttrSyncResponse";
    public static String appidsFileName = "OffLineAppids";


    /**
     * Volatile so a value written by setFirstLaunch is seen by threads calling isOffLineMode; it
     * defaults to false, so offline mode stays off until it is set.
     */
    private static volatile boolean isFirstLaunch = false;
    /**
     * Entries are only ever added, never removed, so calling loadOffLineAppids again merges the
     * file's appids with those already held.
     */
    private static volatile Set<String> offLineAppids = new HashSet<>();;

    public static String getCurrentUin() {
        // With no logged-in account the uin stays 0, so user paths are then built from the string
        // form of 0.
        int uin = 0;
        if(AccountSession.INSTANCE.isLoggedIn()) {
            uin = AccountSession.INSTANCE.getAccount().getUin();
        }
        return UinUtil.toUinString(uin);
    }

    public static void setFirstLaunch(boolean ret) {
        isFirstLaunch = ret;
        AppLog.d("WxaOffLineConfig", "OffLineMode: setFirstLaunch isFirstLaunch=%b, isFirstLaunch.get()=%b", ret, isFirstLaunch);
    }

    public static void loadOffLineAppids() {
        String offLineDataDirPath = offLineDataDir;
        File offLineDir = new File(AppContextHolder.getContext().getFilesDir(), offLineDataDirPath);

        File appidsFile = new File(offLineDir, appidsFileName);
        if(!appidsFile.exists()) {
            AppLog.d("WxaOffLineConfig", "OffLineMode: appidsFile not exist.");
            return;
        }
        try {
            String content = FileUtils.readFileToString(appidsFile);
            // Each piece is trimmed, so "a, b" yields "a" and "b"; an empty file yields one empty
            // string, which is added to the set.
            String[] appids = content.split(",");
            for(String v : appids) {
                offLineAppids.add(v.trim());
            }
            AppLog.d("WxaOffLineConfig", "OffLineMode: offLineAppids=%s", offLineAppids.toString());
        } catch (IOException e) {
            AppLog.error("WxaOffLineConfig", "OffLineMode: read appidsFile failed!");
        }
    }

    public static byte[] readCgiResponse(String fileName, String appid) {
        // The file is looked up at filesDir/wxaofflinedata/<appid>/<fileName>, with fileName such
        // as launchResponseName or attrSyncResponseName.
        String appDirPath = offLineDataDir + "/" + appid;
        File appDir = new File(AppContextHolder.getContext().getFilesDir(), appDirPath);

        File cgiRspFile = new File(appDir, fileName);
        if(!cgiRspFile.exists()) {
            AppLog.d("WxaOffLineConfig", "OffLineMode: cgiRspFile not exist. fileName=%s", fileName);
            // Callers get null both for a missing file and for a failed read.
            return null;
        }

        try {
            return FileUtils.readFileToByteArray(cgiRspFile);
        } catch (IOException e) {
            AppLog.error("WxaOffLineConfig", "OffLineMode: read cgiRspFile failed! fileName=%s", fileName);
        }

        return null;
    }

    public static void processCdnSource(String appid) {
        String cdnDirPath = offLineDataDir + "/" + appid + "/" + cdnDirName;
        File cdnDir = new File(AppContextHolder.getContext().getFilesDir(), cdnDirPath);
        if(!cdnDir.exists()) {
            AppLog.d("WxaOffLineConfig", "OffLineMode: cdnDir not exist, processCDNSource not Need.");
            return;
        }
        String uin = getCurrentUin();
        String usrDirPath = WxaUserStorage.getUserDirPath(uin, appid);
        AppLog.d("WxaOffLineConfig", "OffLineMode: processCDNSource usrDir=%s uin=%s, appid=%s", usrDirPath, uin, appid);
        if(usrDirPath == null) {
            AppLog.error("WxaOffLineConfig", "OffLineMode: usrDir is null!");
            return;
        }
        File usrDir = new File(usrDirPath);
        // An existing user directory is taken as already filled, so the copy runs at most once per
        // uin and appid, and a partly copied directory is not copied again.
        if(usrDir.exists()) {
            AppLog.d("WxaOffLineConfig", "OffLineMode: usrDir exist, processCDNSource not Need.");
            return;
        }

        try {
            FileUtils.copyDirectory(cdnDir, usrDir);
        } catch (IOException e) {
            AppLog.error("WxaOffLineConfig", "OffLineMode: copy CDNSource failed!");
        }
    }

    public static boolean isOffLineMode(String appid) {
        // isFirstLaunch is tested first, so when it is false the set lookup and its log line are
        // skipped.
        boolean ret = isFirstLaunch && isOffLineAppid(appid);
        AppLog.d("WxaOffLineConfig", "OffLineMode: isOffLineMode=%b isFirstLaunch=%b", ret, isFirstLaunch);
        return ret;
    }

    public static boolean isOffLineAppid(String appid) {
        boolean ret = offLineAppids.contains(appid);
        AppLog.d("WxaOffLineConfig", "OffLineMode: appid=%s, ret=%b", appid, ret);
        return ret;
    }
}

package com.tencent.ilink;

import android.util.Log;

import com.tencent.ilink.network.IlinkBypassMsgList;
import com.tencent.ilink.network.IlinkC2CUpload;
import com.tencent.ilink.network.IlinkC2CUploadResult;
import com.tencent.ilink.network.IlinkKvReportInfo;
import com.tencent.ilink.network.IlinkRequestInfo;
import com.tencent.ilink.network.IlinkSmcBaseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the ilink SDK's network manager. Requests and C2C uploads go over HTTP to
 * {@link IlinkContext#getServerBase()} on a worker thread: a request POSTs its body to base + its url (header
 * X-Ilink-CmdId, X-Ilink-Uin), an upload POSTs the file to base + /ilink/c2cupload?filekey=..&filetype=.. and reads
 * back {"fileUrl","thumbUrl"}. Codes: 0 ok, -1 no server or HTTP error, -2 no file to upload.
 */
public class NetworkManager {
    private static final String TAG = "IlinkNetworkManager";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface RequestCallback {
        void onResponse(int errCode, byte[] data);
    }

    public interface ProgressCallback {
        void onProgress(long sent, long total);
    }

    public interface UploadCallback {
        void onComplete(IlinkC2CUploadResult result);
    }

    public interface UploadLogRequestCallback {
        void onRequest(byte[] cmd);
    }

    public interface AppMessageCallback {
        void onMessage(IlinkBypassMsgList list);
    }

    private final AuthManager authManager;
    private final Map<String, UploadLogRequestCallback> uploadLogSubscribers = new ConcurrentHashMap<>();
    private final Map<String, AppMessageCallback> appMessageSubscribers = new ConcurrentHashMap<>();
    private final List<IlinkKvReportInfo> kvData = new ArrayList<>();
    private IlinkSmcBaseInfo smcBaseInfo;

    NetworkManager(AuthManager authManager) {
        this.authManager = authManager;
    }

    public void subscribeRequestUploadLogEvent(String key, UploadLogRequestCallback callback) {
        uploadLogSubscribers.put(key, callback);
    }

    public void unsubscribeRequestUploadLogEvent(String key) {
        uploadLogSubscribers.remove(key);
    }

    public void subscribeReceiveAppMessageEvent(String key, AppMessageCallback callback) {
        appMessageSubscribers.put(key, callback);
    }

    public void sendRequestAsync(IlinkRequestInfo request, RequestCallback callback) {
        EXECUTOR.execute(() -> {
            String base = IlinkContext.getServerBase();
            if (base == null) {
                callback.onResponse(-1, new byte[0]);
                return;
            }
            try {
                byte[] answer = post(base + request.getUrl(), request.getBody(), "application/octet-stream",
                        request.getCmdId());
                callback.onResponse(0, answer);
            } catch (IOException e) {
                Log.w(TAG, "sendRequest " + request.getUrl(), e);
                callback.onResponse(-1, new byte[0]);
            }
        });
    }

    public void c2CUploadAsync(IlinkC2CUpload request, ProgressCallback progress, UploadCallback complete) {
        EXECUTOR.execute(() -> complete.onComplete(upload(request, progress)));
    }

    private IlinkC2CUploadResult upload(IlinkC2CUpload request, ProgressCallback progress) {
        String base = IlinkContext.getServerBase();
        if (base == null) {
            return new IlinkC2CUploadResult(-1, null, null);
        }
        File file = request.getFilePath() == null ? null : new File(request.getFilePath());
        if (file == null || !file.isFile()) {
            return new IlinkC2CUploadResult(-2, null, null);
        }
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            String key = request.getTaskIdent() == null ? file.getName() : request.getTaskIdent();
            String url = base + "/ilink/c2cupload?filekey=" + URLEncoder.encode(key, "UTF-8")
                    + "&filetype=" + request.getFileType() + "&apptype=" + request.getAppType()
                    + "&filename=" + URLEncoder.encode(file.getName(), "UTF-8");
            byte[] answer = post(url, bytes, "application/octet-stream", 0);
            progress.onProgress(bytes.length, bytes.length);
            JSONObject json = new JSONObject(new String(answer, "UTF-8"));
            return new IlinkC2CUploadResult(json.optInt("errCode", 0), json.optString("fileUrl", null),
                    json.optString("thumbUrl", null));
        } catch (Exception e) {
            Log.w(TAG, "c2cUpload " + file, e);
            return new IlinkC2CUploadResult(-1, null, null);
        }
    }

    private byte[] post(String url, byte[] body, String type, int cmdId) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestProperty("Content-Type", type);
        conn.setRequestProperty("X-Ilink-CmdId", String.valueOf(cmdId));
        conn.setRequestProperty("X-Ilink-Uin", String.valueOf(authManager.userInfo().getUin()));
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body == null ? new byte[0] : body);
        }
        if (conn.getResponseCode() != 200) {
            throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    public void writeKvData(IlinkKvReportInfo info) {
        synchronized (kvData) {
            kvData.add(info);
        }
    }

    public void requestUploadLog(int startTime, int endTime) {
        Log.i(TAG, "requestUploadLog " + startTime + ".." + endTime);
    }

    public void setSmcBaseInfo(IlinkSmcBaseInfo info) {
        smcBaseInfo = info;
    }

    public void cancelAllTask() {
    }

    public void manualDestroy() {
        uploadLogSubscribers.clear();
        appMessageSubscribers.clear();
    }
}

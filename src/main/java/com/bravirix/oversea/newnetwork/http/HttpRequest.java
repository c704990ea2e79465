package com.bravirix.oversea.newnetwork.http;

import android.net.Uri;
import android.text.TextUtils;

import com.bravirix.oversea.comm.GlobalData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * One request to the pay servers. The URL is the pay domain of the current env (see GlobalData)
 * plus cgiPath; a cgiPath without a leading "/" names a cgi, "/cgi-bin/&lt;name&gt;.fcg". POST sends
 * the form-encoded params as its body, GET puts them in the query.
 */
public class HttpRequest {
    public int retryCount;
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    public long startTime;
    public long sendTime;
    public long receiveTime;
    public long totalTime;
    public boolean failed;
    public String method = "POST";
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, String> headers = new HashMap<>();
    public int connectTimeout;
    public int readTimeout;
    public HostnameVerifier hostnameVerifier;
    public SSLSocketFactory sslSocketFactory;
    public UrlKey urlKey = new UrlKey();
    public int times;
    public int retryTimes;
    public boolean success;
    public long inputStreamTime;
    public long outputStreamTime;
    public String timerId = "";
    public String cgiPath = "";
    public String name = "";

    /** The cgi path a request was sent to, as reports name it. */
    public static final class UrlKey {
        public String suffix = "";
    }

    /** The domain this request goes to; report requests override it. */
    protected String getDomain() {
        return GlobalData.singleton().domain;
    }

    public String getBaseUrl() {
        String domain = getDomain();
        if (TextUtils.isEmpty(domain)) {
            return "";
        }
        return domain.contains("://") ? domain : "https://" + domain;
    }

    public String getPath() {
        if (TextUtils.isEmpty(cgiPath)) {
            return "";
        }
        return cgiPath.startsWith("/") ? cgiPath : "/cgi-bin/" + cgiPath + ".fcg";
    }

    public String getUrl() {
        String base = getBaseUrl();
        if (TextUtils.isEmpty(base)) {
            return "";
        }
        urlKey.suffix = getPath();
        String url = base + urlKey.suffix;
        if (!useRawBody() && !params.isEmpty()) {
            url = url + "?" + encodeParams();
        }
        return url;
    }

    public String getBody() {
        return encodeParams();
    }

    public boolean useRawBody() {
        return "POST".equals(method);
    }

    public boolean isHttps() {
        return getBaseUrl().startsWith("https");
    }

    public String getRequestIp() {
        String host = Uri.parse(getBaseUrl()).getHost();
        return host == null ? "" : host;
    }

    protected String encodeParams() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}

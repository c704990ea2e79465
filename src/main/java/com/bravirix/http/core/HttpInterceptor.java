/*
 * Sends one HTTP request over HttpURLConnection and retries it up to a capped number of times
 * until a response reports success. proceed drives the attempts; each attempt runs doRequest,
 * which applies timeouts, TLS settings and headers, optionally writes a UTF-8 body, then reads the
 * whole reply into a String. Listeners hear onRequestStart and onRetry in registration order and
 * onResponse in reverse order. The same HttpRequest object is reused by every attempt, which
 * writes its timing fields, retryCount and failed flag, and its stopped flag can end an attempt
 * before sending or reading.
 */
package com.bravirix.http.core;

import android.text.TextUtils;

import com.bravirix.comm.CTILog;
import com.bravirix.oversea.newnetwork.http.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ConnectTimeoutException;

public final class HttpInterceptor implements Interceptor {
    /**
     * May be null; then no retries happen and every timeout falls back to 15000 ms.
     */
    public final RequestQueue config;
    /**
     * Raw list of RequestListener objects, read on every attempt; its order decides which listener
     * is called first.
     */
    public final ArrayList listeners = new ArrayList();

    public HttpInterceptor(RequestQueue requestQueue) {
        this.config = requestQueue;
    }

    @Override
    public final HttpResponse proceed(HttpRequest httpRequest, HttpResponse httpResponse) {
        // A null request leaves the caller's response untouched and makes no network call.
        if (httpRequest == null) {
            return httpResponse;
        }
        HttpResponse result;
        System.currentTimeMillis();
        int maxRetries = 0;
        if (this.config != null) {
            // The retry count comes from config.maxConcurrent clamped to 0..5, e.g. 8 gives 5
            // retries (six attempts at most) and -2 gives none.
            int max = Math.max(0, this.config.maxConcurrent);
            if (max > 5) {
                max = 5;
            }
            maxRetries = max;
        }
        // The first attempt is the last one when no retries are configured.
        HttpResponse firstResponse = doRequest(httpRequest, maxRetries <= 0);
        if (firstResponse.isSuccessful()) {
            result = firstResponse;
        } else {
            HttpResponse retryResponse = firstResponse;
            int attempt = 0;
            while (attempt < maxRetries) {
                // Computed before the increment, so with maxRetries 3 the pass where attempt goes
                // from 2 to 3 is the last one and may mark the request failed.
                boolean isLastAttempt = attempt == maxRetries - 1;
                attempt++;
                // retryCount is written on the shared request before listeners run, so onRetry
                // already sees the new count.
                httpRequest.retryCount = attempt;
                if (this.listeners.size() != 0) {
                    Iterator it = this.listeners.iterator();
                    while (it.hasNext()) {
                        ((RequestListener) it.next()).onRetry(attempt, maxRetries, httpRequest, retryResponse);
                    }
                }
                retryResponse = doRequest(httpRequest, isLastAttempt);
                if (retryResponse.isSuccessful()) {
                    break;
                }
            }
            // When every retry fails, the response of the final attempt is returned, not the first
            // one.
            result = retryResponse;
        }
        return result;
    }

    /** Notifies the listeners in reverse registration order. */
    public final void dispatchResponse(HttpRequest httpRequest, HttpResponse httpResponse) {
        // Called from doRequest's finally block, so listeners get a response for every attempt,
        // including ones that ended in an exception or a stop.
        if (this.listeners.size() != 0) {
            ListIterator listIterator = this.listeners.listIterator(this.listeners.size());
            while (listIterator.hasPrevious()) {
                ((RequestListener) listIterator.previous()).onResponse(httpRequest, httpResponse);
            }
        }
    }

    public final HttpResponse doRequest(HttpRequest httpRequest, boolean isLastAttempt) {
        String tag = "HttpInterceptor";
        // A fresh response per attempt, so status, body and error never leak from one retry into
        // the next.
        HttpResponse httpResponse = new HttpResponse();
        if (httpRequest != null) {
            AtomicBoolean stopped = httpRequest.stopped;
            httpResponse.request = httpRequest;
            if (this.listeners.size() != 0) {
                Iterator it = this.listeners.iterator();
                while (it.hasNext()) {
                    ((RequestListener) it.next()).onRequestStart(httpRequest);
                }
            }
            httpRequest.startTime = System.currentTimeMillis();
            String url = "";
            HttpURLConnection httpURLConnection = null;
            InputStream inputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                // Reset to -1 because the request object is shared across retries; an attempt that
                // stops or fails early then reports -1 instead of the previous attempt's timing.
                httpRequest.sendTime = -1;
                httpRequest.receiveTime = -1;
                url = httpRequest.getUrl();
                // An empty URL, or a connection that is not HTTP, skips all network work and
                // returns a response with no status or error set here.
                if (!TextUtils.isEmpty(url)) {
                    URLConnection openConnection = new URL(url).openConnection();
                    if (openConnection != null) {
                        if (openConnection instanceof HttpURLConnection) {
                            httpURLConnection = (HttpURLConnection) openConnection;
                            httpURLConnection.setUseCaches(false);
                            // Redirects are not followed, so a 3xx code is returned as is and its
                            // body is read from the normal stream.
                            httpURLConnection.setInstanceFollowRedirects(false);
                            applyTimeouts(httpURLConnection, httpRequest);
                            applySslSettings(httpURLConnection, httpRequest);
                            // Headers are applied before the body handling, so the Content-Length
                            // set below replaces any Content-Length from the header map.
                            setRequestHeaders(httpURLConnection, httpRequest);
                            httpURLConnection.setDoInput(true);
                            String body = httpRequest.getBody();
                            // Set when the request was stopped before the body could be sent.
                            boolean sendStopped = false;
                            if (httpRequest.useRawBody()) {
                                httpURLConnection.setRequestMethod("POST");
                                httpURLConnection.setDoOutput(true);
                                // The method is forced to POST, but the body is written only when
                                // params is non-empty and the body text is non-empty; otherwise
                                // the POST goes out with no body.
                                if (httpRequest.params.size() > 0 && !TextUtils.isEmpty(body)) {
                                    byte[] bodyBytes = body.getBytes("UTF-8");
                                    // Length is counted in UTF-8 bytes, not characters, e.g. "é"
                                    // is one character but two bytes.
                                    int length = bodyBytes.length;
                                    httpURLConnection.setRequestProperty("Content-Length", String.valueOf(length));
                                    // Fixed-length streaming must be set before getOutputStream,
                                    // which is why it comes first.
                                    httpURLConnection.setFixedLengthStreamingMode(length);
                                    long currentTimeMillis = System.currentTimeMillis();
                                    if (stopped.get()) {
                                        sendStopped = true;
                                    } else {
                                        DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                                        dataOutputStream.write(bodyBytes);
                                        // sendTime covers only the write call, measured before
                                        // flush and close.
                                        httpRequest.sendTime = System.currentTimeMillis() - currentTimeMillis;
                                        dataOutputStream.flush();
                                        try {
                                            dataOutputStream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else if ("GET".equals(httpRequest.method)) {
                                httpURLConnection.setRequestMethod("GET");
                            }
                            // The stop flag is checked again right before getResponseCode, since
                            // that call is what waits for the server; a stopped attempt keeps no
                            // status code.
                            if (!sendStopped && !stopped.get()) {
                                int responseCode = httpURLConnection.getResponseCode();
                                httpResponse.statusCode = responseCode;
                                long currentTimeMillis = System.currentTimeMillis();
                                // 2xx and 3xx read the normal stream; every other code reads the
                                // error stream, which may be null when there is no error body.
                                if (responseCode >= 200 && responseCode < 400) {
                                    inputStream = httpURLConnection.getInputStream();
                                } else {
                                    inputStream = httpURLConnection.getErrorStream();
                                }
                                if (!stopped.get() && inputStream != null) {
                                    // receiveTime spans only obtaining the stream after the status
                                    // arrived, not the body read that follows.
                                    httpRequest.receiveTime = System.currentTimeMillis() - currentTimeMillis;
                                    byteArrayOutputStream = new ByteArrayOutputStream();
                                    byte[] buffer = new byte[1024];
                                    while (true) {
                                        int read = inputStream.read(buffer);
                                        // A read of -1 marks end of stream; 0 also ends the loop.
                                        if (read <= 0) {
                                            break;
                                        }
                                        byteArrayOutputStream.write(buffer, 0, read);
                                    }
                                    byte[] toByteArray = byteArrayOutputStream.toByteArray();
                                    httpResponse.responseBody = new String(toByteArray, "UTF-8");
                                }
                            }
                        }
                    }
                }
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                httpResponse.error = e;
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                httpResponse.error = e;
            } catch (IOException e) {
                e.printStackTrace();
                httpResponse.error = e;
            } catch (Exception e) {
                e.printStackTrace();
                httpResponse.error = e;
            } finally {
                closeStreams(inputStream, byteArrayOutputStream);
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                // totalTime runs from just before the attempt started to the end of cleanup, so it
                // includes connect, send, read and disconnect.
                httpRequest.totalTime = System.currentTimeMillis() - httpRequest.startTime;
                // Only the last attempt can set failed, and any status other than exactly 200
                // counts, e.g. a 204 or a timeout with no status on the last attempt sets it.
                if (isLastAttempt && httpResponse.statusCode != 200) {
                    httpRequest.failed = true;
                }
                dispatchResponse(httpRequest, httpResponse);
                // The log line includes the full response body text.
                CTILog.d(tag, "Network request url = " + url + ", [response code] = " + httpResponse.statusCode + ", [response message] = " + httpResponse.responseBody);
                if (httpResponse.error != null) {
                    StringBuilder stringBuilder = new StringBuilder("Network response exception = ");
                    stringBuilder.append(httpResponse.error);
                    stringBuilder.append(", Is stop = ");
                    stringBuilder.append(stopped.get());
                    CTILog.d(tag, stringBuilder.toString());
                }
            }
        }
        return httpResponse;
    }

    public final void applyTimeouts(HttpURLConnection connection, HttpRequest request) {
        int connectTimeout;
        int readTimeout;
        // Precedence is request value, then config value, then 15000 ms; zero or negative values
        // fall through, e.g. config connect 10000 and request connect 3000 gives 3000, config read
        // 0 and request read 0 gives 15000.
        int finalReadTimeout = 15000;
        if (this.config != null) {
            connectTimeout = this.config.connectTimeout;
            readTimeout = this.config.readTimeout;
        } else {
            readTimeout = 15000;
            connectTimeout = 15000;
        }
        if (!(request == null || request.connectTimeout <= 0)) {
            connectTimeout = request.connectTimeout;
        }
        if (!(request == null || request.readTimeout <= 0)) {
            readTimeout = request.readTimeout;
        }
        if (readTimeout > 0) {
            finalReadTimeout = readTimeout;
        }
        if (connectTimeout <= 0) {
            connectTimeout = 15000;
        }
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(finalReadTimeout);
    }

    /**
     * Each stream is closed in its own try, so a failure closing the input stream still lets the
     * buffer be closed; errors are only printed.
     */
    public static void closeStreams(InputStream inputStream, ByteArrayOutputStream byteArrayOutputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (byteArrayOutputStream != null) {
            try {
                byteArrayOutputStream.flush();
                byteArrayOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * TLS settings apply only when the request reports HTTPS and the connection really is HTTPS; a
     * null verifier or factory leaves the connection's defaults in place.
     */
    public static void applySslSettings(HttpURLConnection httpURLConnection, HttpRequest httpRequest) {
        if (httpRequest == null) return;
        if (httpRequest.isHttps() && (httpURLConnection instanceof HttpsURLConnection)) {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) httpURLConnection;
            if (httpRequest.hostnameVerifier != null) {
                httpsURLConnection.setHostnameVerifier(httpRequest.hostnameVerifier);
            }
            if (httpRequest.sslSocketFactory != null) {
                httpsURLConnection.setSSLSocketFactory(httpRequest.sslSocketFactory);
            }
        }
    }

    /**
     * A null or empty header map sends no custom headers.
     */
    public static void setRequestHeaders(HttpURLConnection httpURLConnection, HttpRequest httpRequest) {
        if (httpRequest == null || httpRequest.headers == null || httpRequest.headers.size() <= 0) {
            return;
        }

        Set<Map.Entry<String, String>> headers = httpRequest.headers.entrySet();
        Iterator<Map.Entry<String, String>> iterator = headers.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            // Entries with an empty or null key are skipped; the value is passed through
            // unchanged, and a repeated key replaces the earlier value on the connection.
            if (!TextUtils.isEmpty(key)) {
                httpURLConnection.setRequestProperty(key, value);
            }
        }
    }
}

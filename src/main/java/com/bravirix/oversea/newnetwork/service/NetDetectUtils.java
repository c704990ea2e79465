/*
 * Runs the probes of network detection. DNS servers are listed and hosts resolved through Android
 * and Java networking. Ping and traceroute launch the system ping command through run, and a raw
 * TCP exchange checks a request's answer. Each probe catches its own errors and folds them into
 * its result (an empty list, a missing ip, command output text or an error field), so callers get
 * a value rather than an exception. Traceroute builds on run and firstLineWith, sending one ping
 * per hop.
 */
package com.bravirix.oversea.newnetwork.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The probes of the net detect tasks: DNS, traceroute and ping (through the system ping tool) and a
 * socket request/answer check.
 */
public abstract class NetDetectUtils {

    /** The DNS servers of the active network, as addresses. */
    public static ArrayList getDnsServers(Context context) {
        ArrayList<String> servers = new ArrayList<>();
        // Any failure, such as a missing connectivity service, leaves the list empty.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();
            // With no active network getActiveNetwork gives null, and the list stays empty.
            LinkProperties lp = network == null ? null : cm.getLinkProperties(network);
            if (lp != null) {
                for (InetAddress a : lp.getDnsServers()) {
                    servers.add(a.getHostAddress());
                }
            }
        } catch (Exception ignored) {
        }
        return servers;
    }

    /**
     * Resolves host through the system resolver (the DNS server is recorded, not dialled):
     * {ip, dnssvr, host, time}; ip is absent when it did not resolve.
     */
    public static Map resolveHost(String host, String dns, long timeout) {
        HashMap<String, String> result = new HashMap<>();
        result.put("dnssvr", dns);
        result.put("host", host);
        // Time is measured in milliseconds around the lookup and stored as a string, even when the
        // lookup fails.
        long start = System.currentTimeMillis();
        try {
            // On failure ip is left out, so callers must check for its key rather than its value.
            result.put("ip", InetAddress.getByName(host).getHostAddress());
        } catch (Exception ignored) {
        }
        result.put("time", String.valueOf(System.currentTimeMillis() - start));
        return result;
    }

    /** Hop by hop (ping with growing TTL, up to 30): one line per hop. */
    public static String traceroute(String host) {
        StringBuilder sb = new StringBuilder();
        // TTL grows from 1 to 30. A router's reply line contains "From", while the target's echo
        // reply contains "bytes from" and ends the loop early.
        for (int ttl = 1; ttl <= 30; ttl++) {
            // -c 1 sends one packet and -W 1 waits one second, so each silent hop costs about a
            // second, and 30 silent hops take about 30 seconds.
            String out = run("ping", "-c", "1", "-W", "1", "-t", String.valueOf(ttl), host);
            sb.append(ttl).append(' ').append(firstLineWith(out, "from")).append('\n');
            if (out.contains("bytes from")) {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Returns ping's merged stdout and stderr, or the exception text if it could not run; the call
     * blocks until all count packets are done.
     */
    public static String ping(int count, int ttl, String host) {
        return run("ping", "-c", String.valueOf(count), "-t", String.valueOf(ttl), host);
    }

    /**
     * Sends contents to host:port (the URL's default port when -1) and tells whether the answer
     * contains the expected response: {host, port, time, match, error}.
     */
    public static String socketDetect(int port, String host, String url, String contents, String response) {
        JSONObject result = new JSONObject();
        long start = System.currentTimeMillis();
        try {
            // A non-positive port takes the URL scheme's default, e.g. 443 for https or 80 for
            // http. A malformed URL throws before host and port are recorded, so only error and
            // time appear.
            int p = port > 0 ? port : new URL(url).getDefaultPort();
            result.put("host", host);
            result.put("port", p);
            try (Socket socket = new Socket()) {
                // Both the connect and the read wait at most 5 seconds.
                socket.connect(new InetSocketAddress(host, p), 5000);
                socket.setSoTimeout(5000);
                OutputStream out = socket.getOutputStream();
                out.write(contents.getBytes(StandardCharsets.UTF_8));
                out.flush();
                InputStream in = socket.getInputStream();
                byte[] buf = new byte[4096];
                // A single read of up to 4096 bytes is checked, so only the first chunk of the
                // answer is compared.
                int n = in.read(buf);
                // End of stream (-1) gives an empty answer, which matches only an empty expected
                // response.
                String answer = n > 0 ? new String(buf, 0, n, StandardCharsets.UTF_8) : "";
                result.put("match", answer.contains(response));
            }
        } catch (Exception e) {
            // JSONObject.put throws the checked JSONException, hence the nested catches.
            try {
                result.put("error", String.valueOf(e));
            } catch (Exception ignored) {
            }
        }
        try {
            // Time is added after either path, so it covers connect, send and read, or the time
            // until failure.
            result.put("time", System.currentTimeMillis() - start);
        } catch (Exception ignored) {
        }
        return result.toString();
    }

    /**
     * Starts the command with stderr merged into stdout, reads the output to the end, then waits
     * for exit. Reading before waitFor keeps a full output pipe from stalling the process. On any
     * failure the exception text is appended, so the result is never null.
     */
    private static String run(String... command) {
        StringBuilder sb = new StringBuilder();
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            }
            process.waitFor();
        } catch (Exception e) {
            sb.append(e);
        }
        return sb.toString();
    }

    /**
     * Case-insensitive search for the first line containing word; "*" when none does, e.g. for a
     * hop that gave no reply.
     */
    private static String firstLineWith(String text, String word) {
        for (String line : text.split("\n")) {
            if (line.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT))) {
                return line;
            }
        }
        return "*";
    }
}

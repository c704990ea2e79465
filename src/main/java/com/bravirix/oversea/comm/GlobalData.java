package com.bravirix.oversea.comm;

import android.text.TextUtils;

import com.bravirix.oversea.newnetwork.http.NetTimeoutConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The pay session of the process: who pays, where (env and the domains of the IDC info) and how
 * reports are sent. init fills it; setIDCInfo picks the domains and IP list of the current env.
 */
public final class GlobalData {
    private static String iv = "";

    public String env = "sandbox";
    public String payEnv = "sandbox";
    public String offerID = "";
    public String providerOfferId = "";
    public String openID = "";
    public String openKey = "";
    public String pf = "";
    public String pfKey = "";
    public String sessionID = "";
    public String sessionType = "";
    public String goodsZoneID = "";
    public boolean ipMeasureSwitch = false;
    public boolean isSendReport = true;
    public String serverId = "";
    public String roleId = "";
    public String payChannel = "";
    public String subChannel = "";
    public String provideAppID = "";
    public String regionCode = "";
    public String currencyCode = "";
    public String idcInfo = "";
    public String domain = "";
    public String reportDomain = "";
    public final ArrayList<String> ipList = new ArrayList<>();

    private String baseKey = "";
    private final String netToken = UUID.randomUUID().toString();
    private final NetTimeoutConfig netTimeout = new NetTimeoutConfig();

    public GlobalData(Object unused) {
    }

    public static GlobalData singleton() {
        return GlobalDataHolder.globalData;
    }

    /** The session's request IV; no session key exchange happens here, so it stays "". */
    public static String getIV() {
        return iv;
    }

    /** The session's base key; no session key exchange happens here, so it stays "". */
    public String getBaseKey() {
        return baseKey;
    }

    public NetTimeoutConfig NetTimeout() {
        return netTimeout;
    }

    /** One id per process run, sent with every report. */
    public String getNetToken() {
        return netToken;
    }

    public String getCurrencyInGw() {
        return currencyCode;
    }

    /**
     * Picks the entry of the current env from the IDC info JSON ({"release"|"sandbox"|"dev":
     * {k_domain, k_domain_hb, k_ip_list}}). Returns false, with no domain left, when the JSON has no
     * such entry.
     */
    public synchronized boolean applyIdcInfo(String idcJson) {
        idcInfo = idcJson;
        ipList.clear();
        domain = "";
        reportDomain = "";
        try {
            JSONObject entry = new JSONObject(idcJson).optJSONObject(env);
            if (entry == null) {
                return false;
            }
            domain = entry.optString("k_domain");
            reportDomain = entry.optString("k_domain_hb", domain);
            if (TextUtils.isEmpty(reportDomain)) {
                reportDomain = domain;
            }
            JSONArray ips = entry.optJSONArray("k_ip_list");
            for (int i = 0; ips != null && i < ips.length(); i++) {
                ipList.add(ips.getString(i));
            }
            return !TextUtils.isEmpty(domain);
        } catch (Exception e) {
            return false;
        }
    }
}

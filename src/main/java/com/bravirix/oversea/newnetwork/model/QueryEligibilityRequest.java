package com.bravirix.oversea.newnetwork.model;

import com.bravirix.oversea.newnetwork.http.HttpRequest;

import java.util.ArrayList;

/**
 * The user eligibility query (intro offers) for a channel's products.
 */
public class QueryEligibilityRequest extends HttpRequest {
    public String channel = "";
    public final ArrayList<String> productIdList = new ArrayList<>();
    private String scheme = "https";

    public void setUrl(String scheme, String path) {
        this.scheme = scheme;
        this.cgiPath = path;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    @Override
    public String getBaseUrl() {
        String base = super.getBaseUrl();
        // A domain given with its own scheme keeps it; otherwise the requested scheme is used.
        return base.startsWith("https://") && !"https".equals(scheme) ? scheme + base.substring(5) : base;
    }
}

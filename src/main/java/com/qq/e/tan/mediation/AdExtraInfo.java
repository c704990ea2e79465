package com.qq.e.tan.mediation;

import org.json.JSONObject;

/**
 * Report fields of one winning adapter, kept in AdReporter.extraInfos under the adapter's hashCode.
 */
public final class AdExtraInfo {
    public final JSONObject json;
    public final String mediationId;

    public AdExtraInfo(JSONObject json, String mediationId) {
        this.json = json;
        this.mediationId = mediationId;
    }
}

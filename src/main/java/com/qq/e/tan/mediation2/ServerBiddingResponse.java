/*
 * Reads one server-side bidding response into final fields using opt defaults, so missing keys
 * give empty strings, 0, or null for details. When the response carries "semi_auto_config", it may
 * also build a SEMI_AUTO NetworkConfig that takes its mediation id, flow group and scene from the
 * MediationConfig passed in.
 */
package com.qq.e.tan.mediation2;

import org.json.JSONArray;
import org.json.JSONObject;

import com.qq.e.tan.adn.BiddingType;
import com.qq.e.tan.config.MediationManager;

public final class ServerBiddingResponse {
    public final int retCode; // adx return ret code.

    public final String msg;

    public final String payload;

    public final long ecpm;

    public final String placementId;

    public final int adnetId;

    public final String winUrl;

    public final String lossUrl;

    public final String impUrl;

    public final JSONArray details;

    public final String requestId;

    public NetworkConfig semiAutoConfig;

    public ServerBiddingResponse(JSONObject resp, MediationConfig mediationConfig) {
        // adx response value.
        retCode = resp.optInt("ret", -1);
        msg = resp.optString("msg");
        payload = resp.optString("payload");
        ecpm = resp.optLong("ecpm");
        placementId = resp.optString("placement_id");
        adnetId = resp.optInt("adnet_id");
        // nurl, lurl and burl map to winUrl, lossUrl and impUrl.
        winUrl = resp.optString("nurl");
        lossUrl = resp.optString("lurl");
        impUrl = resp.optString("burl");
        requestId = resp.optString("request_id");
        details = resp.optJSONArray("details");

        JSONObject semiAutoJson = resp.optJSONObject("semi_auto_config");
        if (semiAutoJson != null) {
            MediationManager mediationManager = MediationManager.getInstance();
            // The semi-auto network is built when MediationManager is not initialized, has no
            // current config, or its current config supports semi-auto; otherwise semiAutoConfig
            // stays null.
            if (!MediationManager.initialized || mediationManager.mediationConfig == null || mediationManager.mediationConfig.supportSemiAuto) {
                semiAutoConfig = new NetworkConfig(semiAutoJson, mediationConfig.mediationId, false, mediationConfig.flowGroupId, BiddingType.SEMI_AUTO, mediationConfig.adScene, mediationConfig.customParams);
            }
        }
    }

    @Override
    public final String toString() {
        return "ServerBiddingADXResponse{" +
            "ret=" + retCode +
            ", msg='" + msg + '\'' +
            ", payload='" + payload + '\'' +
            ", ecpm=" + ecpm +
            ", placementId='" + placementId + '\'' +
            ", adNetId=" + adnetId +
            ", winUrl='" + winUrl + '\'' +
            ", lossUrl='" + lossUrl + '\'' +
            ", impUrl='" + impUrl + '\'' +
            ", requestId='" + requestId + '\'' +
            ", details=" + details +
            ", semiAutoConfig=" + semiAutoConfig +
            '}';
    }
}

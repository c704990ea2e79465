/*
 * Holds one ad network slot: the config fields parsed from JSON, plus mutable runtime state for a
 * single load attempt, such as ecpm, timing, the ad reference and bid and notify data. The JSON
 * constructor fills the config part and derives adnName, unitId and, for banners, the size from
 * ext. reset() returns the runtime part to its starting values and keeps the config. The copy
 * constructor duplicates both parts so a MediationConfig copy gets its own networks.
 */
package com.qq.e.tan.mediation2;

import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.interfaces.IBaseAdnAd;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.qq.e.tan.adn.AdNetwork;
import com.qq.e.tan.adn.BiddingType;

public final class NetworkConfig {
    public int adnetId;

    public String name;

    public String placementId;

    public String appId;

    public String className;

    public String ext;

    public long price;

    /**
     * -1 is the starting value, and reset() restores it.
     */
    public long ecpm = -1;

    public String reqId;

    public String mediationId;

    public int bannerWidth;

    public int bannerHeight;

    public int loadCount;

    public boolean isLoaded;

    public String extra;

    public boolean isBidding;

    public int flowGroupId;

    public WeakReference<IBaseAdnAd> adRef;

    public long startTime;

    public long timeoutMillis;

    public int state;

    /**
     * Starts at 1, and reset() puts it back to 1.
     */
    public int status = 1;

    public long duration;

    public long exposeTime;

    public long clickTime;

    public BiddingType configType;

    public String lossUrl = "";

    public String errorMsg;

    public String adnName;

    public String unitId;

    public int rank;

    public String bidToken;

    public String bidExt;

    public String bidPayload;

    public String winNotifyUrl;

    public String lossNotifyUrl;

    public List<Map<String, Object>> details;

    public String adScene;

    public String requestId;

    public String adSceneName;

    /**
     * With a null json no field is set, mediationId included; all fields keep their defaults, such
     * as ecpm -1 and status 1.
     */
    public NetworkConfig(JSONObject json, String mediationId, boolean isBidding,
                         int flowGroupId, BiddingType biddingType, String adScene, String adSceneName) {
        if (json != null) {
            adnetId = json.optInt("adnet_id");
            name = json.optString("name");
            placementId = json.optString("placement_id");
            appId = json.optString("app_id");
            className = json.optString("class_name");
            ext = json.optString("ext");
            // -1 when the key is missing.
            price = json.optLong("price", -1);
            // ext is parsed as a JSON object here only for banner scenes; if it is empty or not
            // valid JSON, the error is logged and both sizes stay 0.
            if ("BANNER".equals(adScene)) {
                try {
                    JSONObject extObj = new JSONObject(ext);
                    bannerWidth = extObj.optInt("banner_width");
                    bannerHeight = extObj.optInt("banner_height");
                } catch (Exception e) {
                    Logger2.logException("g", "NetworkConfig", e, 1);
                }
            }
            this.mediationId = mediationId;
            this.isBidding = isBidding;
            this.flowGroupId = flowGroupId;
            configType = biddingType;
            this.adScene = adScene;
            this.adSceneName = adSceneName;

            // An unknown code yields the label of AdNetwork.UNKNOWN.
            adnName = AdNetwork.fromCode(adnetId).label;
            // ext is parsed again for unit_id in every scene; a parse failure sets unitId to ""
            // instead of leaving it null.
            try {
                JSONObject extObj = new JSONObject(ext);
                unitId = extObj.optString("unit_id");
            } catch (Exception e) {
                unitId = "";
                Logger2.log(1, "", "Parse ext error, " + e);
            }
        }
    }

    /**
     * Clears per-load state only. The parsed config fields are left as they are, as are rank,
     * extra, adnName and unitId.
     */
    public void reset() {
        loadCount = 0;
        isLoaded = false;
        ecpm = -1;
        reqId = null;
        adRef = null;
        // -1 here differs from the 0 a new instance starts with.
        timeoutMillis = -1;
        state = 0;
        errorMsg = null;
        status = 1;
        duration = 0;
        exposeTime = 0;
        clickTime = 0;
        startTime = 0;

        lossUrl = "";

        bidToken = null;
        bidExt = null;
        bidPayload = null;

        winNotifyUrl = null;
        lossNotifyUrl = null;

        details = null;
        requestId = null;
    }

    @Override
    public final String toString() {
        return "NetWorkConfig: " + name + ", posId: " + placementId + ", price: " + price + ", ecpm: " + ecpm + ", ext: " + ext +
                ", adnet_id: " + adnetId;
    }

    /**
     * Copies the fields one by one. The details list and the bid and notify strings are shared
     * with the source.
     */
    public NetworkConfig(NetworkConfig networkConfig) {
        adnetId = networkConfig.adnetId;
        name = networkConfig.name;
        placementId = networkConfig.placementId;
        appId = networkConfig.appId;
        className = networkConfig.className;
        ext = networkConfig.ext;
        price = networkConfig.price;
        ecpm = networkConfig.ecpm;
        reqId = networkConfig.reqId;
        mediationId = networkConfig.mediationId;
        adScene = networkConfig.adScene;
        bannerHeight = networkConfig.bannerHeight;
        bannerWidth = networkConfig.bannerWidth;
        configType = networkConfig.configType;
        loadCount = networkConfig.loadCount;
        isLoaded = networkConfig.isLoaded;
        extra = networkConfig.extra;
        isBidding = networkConfig.isBidding;
        flowGroupId = networkConfig.flowGroupId;
        // A new WeakReference to the same ad object; if that object was already collected, the
        // copy's reference holds null.
        adRef = networkConfig.adRef != null ? new WeakReference<IBaseAdnAd>(networkConfig.adRef.get()) : null;
        startTime = networkConfig.startTime;
        exposeTime = networkConfig.exposeTime;
        clickTime = networkConfig.clickTime;
        timeoutMillis = networkConfig.timeoutMillis;
        state = networkConfig.state;
        errorMsg = networkConfig.errorMsg;
        status = networkConfig.status;
        duration = networkConfig.duration;
        lossUrl = networkConfig.lossUrl;
        adnName = networkConfig.adnName;
        unitId = networkConfig.unitId;
        rank = networkConfig.rank;
        bidToken = networkConfig.bidToken;
        bidExt = networkConfig.bidExt;
        bidPayload = networkConfig.bidPayload;
        winNotifyUrl = networkConfig.winNotifyUrl;
        lossNotifyUrl = networkConfig.lossNotifyUrl;
        details = networkConfig.details;
        requestId = networkConfig.requestId;
        adSceneName = networkConfig.adSceneName;
    }
}

/*
 * Runs off the caller's thread and builds the per-network part of an auction request. For each
 * network config it obtains a provider, initializes the network's SDK if needed, fetches a bidder
 * token and then enriches the token JSON with the network's ids and SDK version. Only networks
 * that return a non-empty token go into the array sent with the request. Every config, successful
 * or not, is put into the map keyed by adnetId. getToken reports each failure through
 * AuctionRequester.onTokenError before run finishes, and sendAuctionRequest is called exactly once
 * at the end.
 */
package com.qq.e.tan.auction;

import android.text.TextUtils;

import com.qq.e.tan.common.JsonParams;
import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.init.GlobalsHolder;
import com.qq.e.tan.interfaces.IBidderTokenProvider;
import com.qq.e.tan.mediation2.NetworkConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bidder token获取任务
 * <p>负责依次获取所有ADN的bidder token，支持ADN SDK初始化探测和等待
 */
public final class BidderTokenTask implements Runnable {

    public final ArrayList configs;
    public final AuctionRequester callback;
    /**
     * Total budget; getToken allows half of it for each network's SDK initialization.
     */
    public final long timeoutMs;

    public BidderTokenTask(ArrayList configs, AuctionRequester callback, long timeoutMs) {
        this.configs = configs;
        this.callback = callback;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public void run() {
        // Keyed by adnetId, so two configs with the same adnetId leave only the later one in the
        // map.
        final HashMap configMap = new HashMap<>();
        // With no configs an empty array is still sent, which sendAuctionRequest turns into a null
        // result unless semi-auto is enabled.
        if (configs == null || configs.size() == 0) {
            callback.sendAuctionRequest(new JSONArray(), configMap);
            return;
        }
        JSONArray adnArray = new JSONArray();
        for (final NetworkConfig config : (ArrayList<NetworkConfig>) configs) {
            // Set before getToken, which overwrites it with 9 on any failure.
            config.loadCount = 3;
            // Never null: on failure it is an empty object, so optString below yields an empty
            // string and the network is skipped.
            JSONObject adnInfoJson = getToken(config);
            final String token = adnInfoJson.optString("token");
            if (!TextUtils.isEmpty(token)) {
                JsonParams adnParams = new JsonParams(adnInfoJson);
                JsonParams adnSpecificParams = adnParams
                        .put(config.adnetId, "adnet_id")
                        .put("app_id", config.appId)
                        .put("placement_id", config.placementId);
                String adnSdkVer = "";
                try {
                    // A second provider instance is created just to read the SDK version; if that
                    // fails, an empty version string is sent.
                    IBidderTokenProvider provider2 = BidderTokenProviderFactory.createBidderTokenProvider(config);
                    adnSdkVer = provider2 != null ? provider2.getSDKVersion() : "";
                } catch (Exception e) {
                    Logger2.log("b", "getAdnSDKVersion error: " + config.adnName, e, 2);
                }
                adnSpecificParams.put("adnsdk_version", adnSdkVer);
                JsonParams extAdnInfo = new JsonParams(config.extra);
                // Passes the network-specific auction_json from config.extra through as a string,
                // empty when absent.
                String auctionJson = extAdnInfo.json.optString("auction_json");
                adnParams.put("auction_json", auctionJson);
                adnInfoJson = adnParams.json;
            } else {
                adnInfoJson = null;
            }
            if (adnInfoJson != null) {
                adnArray.put(adnInfoJson);
            }
            // Failed networks are also recorded so the listener can still find their configs by
            // adnetId.
            configMap.put(config.adnetId, config);
        }
        callback.sendAuctionRequest(adnArray, configMap);
    }

    /**
     * Returns a JSON object holding only "token" on success; every failure path sets loadCount,
     * state and errorMsg on the config and calls onTokenError first.
     */
    private JSONObject getToken(NetworkConfig config) {
        JSONObject tokenJson = new JSONObject();
        try {
            IBidderTokenProvider provider = BidderTokenProviderFactory.createBidderTokenProvider(config);
            if (provider == null) {
                config.loadCount = 9;
                config.state = -9998;
                config.errorMsg = "ADN initialization failed";
                callback.onTokenError(config, -9998, "ADN initialization failed");
                return tokenJson;
            }

            boolean requiresInit = provider.requiresInitialization();

            if (requiresInit) {
                Logger2.log(2, "b", "ADN requires initialization: " + config.adnName);
                // Blocks for at most timeoutMs / 2, for example 500 ms when timeoutMs is 1000, for
                // each network that needs initialization.
                boolean initialized = provider.ensureInitialized(GlobalsHolder.state.context, config.appId, config.extra, timeoutMs / 2);
                if (!initialized) {
                    Logger2.log(2, "b", "ADN initialization failed or timed out: " + config.adnName);
                    config.loadCount = 9;
                    config.state = -9998;
                    config.errorMsg = "ADN initialization failed";
                    callback.onTokenError(config, -9998, "ADN initialization failed");
                    return tokenJson;
                }
                Logger2.log(2, "b", "ADN initialized: " + config.adnName);
            } else {
                Logger2.log(2, "b", "ADN does not require initialization: " + config.adnName);
            }

            String token = provider.getBidderToken(GlobalsHolder.state.context);
            if (!TextUtils.isEmpty(token)) {
                tokenJson.put("token", token);
            } else {
                Logger2.log(2, "b", "ADN got empty token: " + config.adnName);
                config.loadCount = 9;
                config.state = -9999;
                config.errorMsg = "token is null";
                callback.onTokenError(config, -9999, "token is null");
            }
        } catch (Exception e) {
            Logger2.log("b", "getToken error: " + config.adnName, e, 2);
            config.loadCount = 9;
            config.state = -9999;
            config.errorMsg = "token is null";
            callback.onTokenError(config, -9999, "token is null");
        }
        return tokenJson;
    }


}

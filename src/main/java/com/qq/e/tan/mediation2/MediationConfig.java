/*
 * Parses one mediation entry from JSON into timeouts, flags and three lists of NetworkConfig:
 * waterfall, client-side bidding and server-side bidding. The constructor reads scalar fields
 * first, then builds each list through parseConfigs, which drops bad entries and counts them in
 * the matching fail counter. For banner scenes it then takes the banner size from the first
 * available network. A second constructor deep-copies another config with a new semi-auto flag,
 * and mergeConfigs flattens several configs into one ConfigBundle.
 */
package com.qq.e.tan.mediation2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.qq.e.tan.adn.BiddingType;

public class MediationConfig {
    /**
     * Shared instance with empty strings, zero timeouts, parallelCount 1, customParams null and
     * empty network lists.
     */
    public static final EmptyMediationConfig EMPTY = new EmptyMediationConfig();
    public final String mediationId;
    public final String adScene;
    public final int totalTimeout;
    public final int waterfallAdnTimeout;
    public final int biddingTimeout;
    public final int s2sLoadAdTimeout;
    public final int parallelCount;
    public final int isParallel;
    public final int flowGroupId;
    public final boolean supportSsv;
    public final boolean supportSemiAuto;
    public final long basePrice;
    public final int refreshInterval;
    public final int debug;

    public final ArrayList<NetworkConfig> waterfallConfigs;
    public final ArrayList<NetworkConfig> biddingConfigs;
    public final ArrayList<NetworkConfig> s2sBiddingConfigs;
    public final String customParams;
    public final int waterfallCount;
    public final int biddingCount;
    public final int s2sBiddingCount;
    /**
     * Set only when adScene is "BANNER"; otherwise these stay 0.
     */
    public int bannerWidth;
    public int bannerHeight;
    public String debugInfo;

    // Used for data report;
    public int waterfallFailCount;
    public int biddingFailCount;
    public int s2sFailCount;

    /**
     * Scalar fields must be read before the parseConfigs calls, because parseConfigs passes
     * mediationId, flowGroupId and customParams into each NetworkConfig.
     */
    public MediationConfig(JSONObject mediationJson) {
        mediationId = mediationJson.optString("mediation_id");
        adScene = mediationJson.optString("ad_scene");
        totalTimeout = mediationJson.optInt("total_timeout");
        waterfallAdnTimeout = mediationJson.optInt("waterfall_adn_timeout");
        biddingTimeout = mediationJson.optInt("bidding_timeout");
        s2sLoadAdTimeout = mediationJson.optInt("s2s_load_ad_timeout");
        // Clamped to at least 1: a missing key gives 1, and 0 or -3 also give 1, while 4 stays 4.
        parallelCount = Math.max(mediationJson.optInt("parallel_count", 1), 1);
        isParallel = mediationJson.optInt("is_parallel");
        flowGroupId = mediationJson.optInt("flow_group_id");
        basePrice = mediationJson.optLong("base_price");
        // Only the exact value 1 enables it, so 2 gives false.
        supportSsv = mediationJson.optInt("support_ssv") == 1;
        supportSemiAuto = mediationJson.optBoolean("support_semi_auto");
        refreshInterval = mediationJson.optInt("refresh_interval", 0);
        debug = mediationJson.optInt("debug", 0);
        // Null rather than an empty string when the key is missing.
        customParams = mediationJson.optString("custom_params", null);
        // Used for statistic report.
        waterfallFailCount = 0;
        biddingFailCount = 0;
        s2sFailCount = 0;

        waterfallConfigs = parseConfigs(mediationJson, false, "waterfall_config", BiddingType.WATERFALL, adScene);
        waterfallCount = waterfallConfigs.size();

        biddingConfigs = parseConfigs(mediationJson, true, "bidding_config", BiddingType.C2S, adScene);
        biddingCount = biddingConfigs.size();

        s2sBiddingConfigs = parseConfigs(mediationJson, true, "s2s_bidding_config", BiddingType.S2S, adScene);
        s2sBiddingCount = s2sBiddingConfigs.size();

        // Banner size comes from the first entry of the first non-empty list, checked in order
        // waterfall, bidding, s2s, and falls back to 320x50 only when all three lists are empty. A
        // first entry whose ext lacked banner_width gives a width of 0.
        if ("BANNER".equals(adScene)) {
            int bannerWidth = 320;
            int bannerHeight = 50;
            if (!waterfallConfigs.isEmpty()) {
                bannerWidth = waterfallConfigs.get(0).bannerWidth;
                bannerHeight = waterfallConfigs.get(0).bannerHeight;
            } else if (!biddingConfigs.isEmpty()) {
                bannerWidth = biddingConfigs.get(0).bannerWidth;
                bannerHeight = biddingConfigs.get(0).bannerHeight;
            } else if (!s2sBiddingConfigs.isEmpty()) {
                bannerWidth = s2sBiddingConfigs.get(0).bannerWidth;
                bannerHeight = s2sBiddingConfigs.get(0).bannerHeight;
            }
            this.bannerWidth = bannerWidth;
            this.bannerHeight = bannerHeight;
        }
    }

    /**
     * Returns a new list that is never null, keeping JSON order. A missing or empty array gives an
     * empty list. Entries are skipped when they are not JSON objects or when their adnet_id is
     * missing or 0, and each skip adds one to the fail counter for biddingType. SEMI_AUTO has no
     * case, so skips of that type are not counted.
     */
    public final ArrayList<NetworkConfig> parseConfigs(JSONObject mediationJson, boolean bidding, String field, BiddingType biddingType, String adScene) {
        ArrayList<NetworkConfig> target = new ArrayList<>();
        JSONArray jsonArray = mediationJson.optJSONArray(field);
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                if (json == null) {
                    switch (biddingType) {
                        case WATERFALL:
                            waterfallFailCount++;
                            break;

                        case C2S:
                            biddingFailCount++;
                            break;

                        case S2S:
                            s2sFailCount++;
                            break;
                    }
                    continue;
                }

                NetworkConfig networkConfig = new NetworkConfig(json, mediationId, bidding,
                        flowGroupId, biddingType, adScene,
                        customParams);
                // A missing adnet_id parses as 0, so this also catches entries without the key.
                if (networkConfig.adnetId == 0) {
                    switch (biddingType) {
                        case WATERFALL:
                            waterfallFailCount++;
                            break;

                        case C2S:
                            biddingFailCount++;
                            break;

                        case S2S:
                            s2sFailCount++;
                            break;
                    }
                    continue;
                }
                target.add(networkConfig);
            }
        }
        return target;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("mediationId: " + mediationId + ", timeout: "
            + totalTimeout + ", supportSemiAuto: " + supportSemiAuto + ", configs: ");
        for (NetworkConfig c : waterfallConfigs) {
            sb.append("\n   ").append(c);
        }
        for (NetworkConfig c : biddingConfigs) {
            sb.append("\n   ").append(c);
        }
        for (NetworkConfig c : s2sBiddingConfigs) {
            sb.append("\n   ").append(c);
        }
        return sb.toString();
    }

    /**
     * Flattens the given configs in list order, adding each config's waterfall, bidding and s2s
     * networks in that order. The NetworkConfig objects are shared, not copied. For example, A
     * with two waterfall networks and one bidding network, followed by B with one s2s network and
     * supportSemiAuto, gives four entries with B as semiAutoConfig. A null or empty input gives an
     * empty list and a null semiAutoConfig.
     */
    public static ConfigBundle mergeConfigs(List<MediationConfig> mediationConfigs) {
        MediationConfig semiAutoConfig = null;
        ArrayList<NetworkConfig> configs = new ArrayList<>();
        if (mediationConfigs == null || mediationConfigs.isEmpty()) {
            return new ConfigBundle(configs, null);
        }
        for (MediationConfig config : mediationConfigs) {
            if (config.waterfallConfigs != null) {
                configs.addAll(config.waterfallConfigs);
            }
            if (config.biddingConfigs != null) {
                configs.addAll(config.biddingConfigs);
            }
            if (config.s2sBiddingConfigs != null) {
                configs.addAll(config.s2sBiddingConfigs);
            }
            // Only the first config that supports semi-auto is kept; later ones are ignored.
            if (semiAutoConfig == null && config.supportSemiAuto) {
                semiAutoConfig = config;
            }
        }
        return new ConfigBundle(configs, semiAutoConfig);
    }

    /**
     * Copy with a replaced supportSemiAuto flag. Each NetworkConfig is rebuilt with its copy
     * constructor, so per-load state set on the copy's networks does not touch the source
     * networks. Scalar fields, banner size, debugInfo and fail counters are carried over as they
     * are.
     */
    public MediationConfig(MediationConfig mediationConfig, boolean supportSemiAuto) {
        mediationId = mediationConfig.mediationId;
        adScene = mediationConfig.adScene;
        totalTimeout = mediationConfig.totalTimeout;
        waterfallAdnTimeout = mediationConfig.waterfallAdnTimeout;
        biddingTimeout = mediationConfig.biddingTimeout;
        s2sLoadAdTimeout = mediationConfig.s2sLoadAdTimeout;
        parallelCount = mediationConfig.parallelCount;
        flowGroupId = mediationConfig.flowGroupId;
        isParallel = mediationConfig.isParallel;
        basePrice = mediationConfig.basePrice;
        supportSsv = mediationConfig.supportSsv;
        this.supportSemiAuto = supportSemiAuto;
        refreshInterval = mediationConfig.refreshInterval;
        debug = mediationConfig.debug;
        customParams = mediationConfig.customParams;

        // The counts are recomputed from the copied lists, so they match the source list sizes.
        waterfallConfigs = new ArrayList<>();
        for (NetworkConfig config : mediationConfig.waterfallConfigs) {
            waterfallConfigs.add(new NetworkConfig(config));
        }
        waterfallCount = waterfallConfigs.size();

        biddingConfigs = new ArrayList<>();
        for (NetworkConfig config : mediationConfig.biddingConfigs) {
            biddingConfigs.add(new NetworkConfig(config));
        }
        biddingCount = biddingConfigs.size();

        s2sBiddingConfigs = new ArrayList<>();
        for (NetworkConfig config : mediationConfig.s2sBiddingConfigs) {
            s2sBiddingConfigs.add(new NetworkConfig(config));
        }
        s2sBiddingCount = s2sBiddingConfigs.size();

        bannerHeight = mediationConfig.bannerHeight;
        bannerWidth = mediationConfig.bannerWidth;
        debugInfo = mediationConfig.debugInfo;
        waterfallFailCount = mediationConfig.waterfallFailCount;
        biddingFailCount = mediationConfig.biddingFailCount;
        s2sFailCount = mediationConfig.s2sFailCount;
    }
}

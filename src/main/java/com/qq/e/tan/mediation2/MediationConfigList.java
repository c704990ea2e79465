/*
 * Parses the server's "mediation_list" array into MediationConfig objects and reports parse
 * failures through ConfigManager. Each valid entry is added to mediationConfigs. When its debug
 * flag is 1, its distinct ADN labels are logged and a TestModeInfo is recorded. Malformed entries
 * are counted and reported once after the loop.
 */
package com.qq.e.tan.mediation2;

import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.config.ConfigManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.qq.e.tan.adn.AdNetwork;
import com.qq.e.tan.adn.BiddingType;

public final class MediationConfigList {
    public final ArrayList<MediationConfig> mediationConfigs = new ArrayList<>();
    public final ArrayList<TestModeInfo> testModeInfos = new ArrayList<>();

    public MediationConfigList(JSONObject mediationList) {
        JSONArray jsonArray = mediationList.optJSONArray("mediation_list");
        // A missing or empty array leaves both lists empty and reports nothing.
        if (jsonArray == null || jsonArray.length() <= 0) {
            return;
        }
        int configFailCount = 0;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject mediationJson = jsonArray.optJSONObject(i);
            // Entries without a mediation_id are skipped and counted, not parsed.
            if (mediationJson == null || !mediationJson.has("mediation_id")) {
                configFailCount++;
                continue;
            }
            MediationConfig configItem = new MediationConfig(mediationJson);
            mediationConfigs.add(configItem);
            if (configItem.debug == 1) {
                String mediationId = configItem.mediationId;
                String adScene = configItem.adScene;
                ArrayList<String> adnList = new ArrayList<>();
                MediationConfigList.collectAdnNames(adnList, configItem.waterfallConfigs);
                MediationConfigList.collectAdnNames(adnList, configItem.biddingConfigs);
                MediationConfigList.collectAdnNames(adnList, configItem.s2sBiddingConfigs);
                Logger2.log(3, "f",
                    "[DEBUG MODE] Mediation ID: " + mediationId + " (adScene: " + adScene + ", ADNs: " + adnList + ") is in test mode. ");
                testModeInfos.add(new TestModeInfo(mediationId, adScene, adnList));
            }
            // Reports event code 3 at most once per list type for this mediation, whatever number
            // of entries that list dropped.
            String mediationId = configItem.mediationId;
            if (configItem.waterfallFailCount > 0) {
                BiddingType biddingType = BiddingType.WATERFALL;
                ConfigManager.reportConfigEvent(3, biddingType, mediationId);
            }
            if (configItem.biddingFailCount > 0) {
                BiddingType biddingType = BiddingType.C2S;
                ConfigManager.reportConfigEvent(3, biddingType, mediationId);
            }
            if (configItem.s2sFailCount <= 0) continue;
            BiddingType biddingType = BiddingType.S2S;
            ConfigManager.reportConfigEvent(3, biddingType, mediationId);
        }
        // One report with code 2 covers all skipped mediation entries.
        if (configFailCount > 0) {
            ConfigManager.reportConfigEvent(2, null, null);
        }
    }

    /**
     * Appends each distinct AdNetwork label found in configs, skipping UNKNOWN codes. Because dest
     * is shared across calls, a label already added from the waterfall list is not added again
     * from the bidding list, and labels stay in order of first appearance. A null list adds
     * nothing.
     */
    public static void collectAdnNames(ArrayList<String> dest, ArrayList<NetworkConfig> configs) {
        if (configs == null) {
            return;
        }
        for (NetworkConfig networkConfig : configs) {
            AdNetwork byCode = AdNetwork.fromCode(networkConfig.adnetId);
            if (byCode == AdNetwork.UNKNOWN || dest.contains(byCode.label)) continue;
            dest.add(byCode.label);
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(" mediation_list:");
        for (Object mediationConfig : mediationConfigs) {
            sb.append("\n").append(mediationConfig);
        }
        return sb.toString();
    }
}

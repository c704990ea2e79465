/*
 * Static helpers that turn TradPlus ad info and errors into the string maps the adapters report,
 * and convert eCPM strings or doubles into micro-unit longs. They also read mini_app_id from a
 * JSON string and clean up layer lists before a load result is sent. Layer detail maps share the
 * mm_detail_adn_placement_id key, and both deduplicateByPlacementId and filterOutWinner rely on
 * it.
 */
package com.qq.e.tan.adapter.tradplus.util;

import android.util.Log;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class TpUtils {

    private static final String TAG = "TpUtils";
    /**
     * Multiplier from eCPM units to micro units, so 1.25 becomes 1,250,000.
     */
    private static final int ECPM_FACTOR = 1000000;

    /**
     * Returned for any eCPM that is missing, unparseable or not finite.
     */
    private static final long VALUE_NO_ECPM = 0L;

    /**
     * Parses with Double.parseDouble and defers to the double overload, so "0.8" gives 800000.
     * Null, empty or non-numeric text gives 0.
     */
    public static long convertEcpmToMicro(String ecpm) {
        if (ecpm == null || ecpm.isEmpty()) {
            Log.w(TAG, "Invalid ecpm string: " + ecpm);
            return VALUE_NO_ECPM;
        }

        try {
            double ecpmValue = Double.parseDouble(ecpm);
            return convertEcpmToMicro(ecpmValue);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Error parsing ecpm string: " + ecpm, e);
            return VALUE_NO_ECPM;
        }
    }

    /**
     * BigDecimal.valueOf uses the double's shortest decimal form, so 0.1 becomes exactly 100000
     * with no binary rounding error. Results above Long.MAX_VALUE are clamped, and halves round to
     * even, so 0.0000025 gives 2 and 0.0000035 gives 4. A product below Long.MIN_VALUE makes
     * longValueExact throw, which is caught and returns 0.
     */
    public static long convertEcpmToMicro(double ecpm) {
        if (Double.isNaN(ecpm) || Double.isInfinite(ecpm)) {
            Log.w(TAG, "Invalid ecpm value: " + ecpm);
            return VALUE_NO_ECPM;
        }
        try {
            BigDecimal ecpmBd = BigDecimal.valueOf(ecpm);
            BigDecimal factorBd = BigDecimal.valueOf(ECPM_FACTOR);
            BigDecimal result = ecpmBd.multiply(factorBd);
            if (result.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) > 0) {
                return Long.MAX_VALUE;
            }
            return result.setScale(0, RoundingMode.HALF_EVEN).longValueExact();
        } catch (ArithmeticException e) {
            Log.e(TAG, "Error converting ecpm: " + ecpm, e);
            return VALUE_NO_ECPM;
        }
    }


    /**
     * Describes the winning network. Null arguments are stored as null values in the HashMap, the
     * unit id key appears only when non-empty, and the duration is stored as decimal text.
     */
    public static Map<String, String> buildMediationExtraInfo(
            String adnName, String placementId, String ecpmPrecision, String unitId, long loadDurationMs) {
        Map<String, String> extraInfo = new HashMap<>();
        extraInfo.put("mm_adn_name", adnName);
        extraInfo.put("mm_adn_placement_id", placementId);
        extraInfo.put("mm_adn_precision_revenue", ecpmPrecision);
        if (unitId != null && !unitId.isEmpty()) {
            extraInfo.put("mm_adn_unit_id", unitId);
        }
        extraInfo.put("mm_adn_load_duration", String.valueOf(loadDurationMs));
        return extraInfo;
    }


    /**
     * Builds one successful-layer entry with result "5", the given duration and the current time.
     * With null info only those three keys are set. Otherwise missing names and ids become empty
     * strings and the price is the eCPM in micro units.
     */
    public static Map<String, String> buildLayerLoadedDetail(TPAdInfo info, long loadDurationMs) {
        Map<String, String> detail = new HashMap<>();
        detail.put("mm_detail_result", String.valueOf(5));
        detail.put("mm_detail_load_duration", String.valueOf(loadDurationMs));
        detail.put("mm_detail_ts", String.valueOf(System.currentTimeMillis()));
        if (info != null) {
            detail.put("mm_detail_adn_name", info.adSourceName != null ? info.adSourceName : "");
            detail.put("mm_detail_adn_placement_id", info.adSourceId != null ? info.adSourceId : "");
            detail.put("mm_detail_price", String.valueOf(convertEcpmToMicro(info.ecpm)));
            detail.put("mm_detail_is_c2s", info.isBiddingNetwork ? "1" : "0");
            if (info.ecpmPrecision != null) {
                detail.put("mm_detail_precision_revenue", info.ecpmPrecision);
            }
            putUnitIdFromConfigBean(detail, info);
        }
        return detail;
    }


    /**
     * Builds a failed-layer entry with result "2" and no duration or price. Error code and message
     * are added only for a non-null error, and network keys only for non-null info, so an entry
     * from null info has no placement id.
     */
    public static Map<String, String> buildLayerFailedDetail(TPAdError error, TPAdInfo info) {
        Map<String, String> detail = new HashMap<>();
        detail.put("mm_detail_result", String.valueOf(2));
        detail.put("mm_detail_ts", String.valueOf(System.currentTimeMillis()));
        if (error != null) {
            detail.put("mm_detail_load_ec", String.valueOf(error.getErrorCode()));
            detail.put("mm_detail_load_em", error.getErrorMsg() != null ? error.getErrorMsg() : "");
        }
        if (info != null) {
            detail.put("mm_detail_adn_name", info.adSourceName != null ? info.adSourceName : "");
            detail.put("mm_detail_adn_placement_id", info.adSourceId != null ? info.adSourceId : "");
            putUnitIdFromConfigBean(detail, info);
        }
        return detail;
    }


    /**
     * Adds mm_detail_adn_unit_id only when a non-empty unit id is found.
     */
    private static void putUnitIdFromConfigBean(Map<String, String> detail, TPAdInfo info) {
        String unitId = getUnitIdFromConfigBean(info);
        if (unitId != null) {
            detail.put("mm_detail_adn_unit_id", unitId);
        }
    }


    /**
     * Returns null for missing info, a missing configBean, an empty unit id, or any exception
     * thrown while reading it.
     */
    public static String getUnitIdFromConfigBean(TPAdInfo info) {
        try {
            if (info != null && info.configBean != null) {
                String unitId = info.configBean.getUnitId();
                if (unitId != null && !unitId.isEmpty()) {
                    return unitId;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to get unitId from configBean", e);
        }
        return null;
    }

    /**
     * Parse TradPlus MiniAppId from devCustomInfo JSON string.
     * Expected format: {"mini_app_id":"xxx"}
     *
     * @param devCustomInfo JSON string passed via setDevCustomInfo
     * @return MiniAppId, or empty string if not parseable
     */
    public static String parseMiniAppId(String devCustomInfo) {
        if (devCustomInfo == null || devCustomInfo.isEmpty()) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(devCustomInfo);
            // optString falls back to "" when the key is absent, and text that is not a JSON
            // object throws JSONException and also yields "".
            return json.optString("mini_app_id", "");
        } catch (JSONException e) {
            Log.w(TAG, "Failed to parse devCustomInfo JSON: " + e.getMessage());
            return "";
        }
    }

    /**
     * Deduplicate adn_list by adn_placement_id,
     * keeping only the LAST entry for each unique placement ID.
     *
     * @param rawAdnList Raw list of AdnLoadDetails (may contain duplicates)
     * @return Deduplicated list
     */
    public static List<Map<String, String>> deduplicateByPlacementId(
            List<Map<String, String>> rawAdnList) {
        if (rawAdnList == null || rawAdnList.isEmpty()) {
            return new ArrayList<>();
        }
        // The LinkedHashMap keeps each key at its first position but with its last value, so [A1
        // x, B y, A2 x] gives [A2, B]. Entries without the key get "unknown_" plus the current map
        // size, so keyless entries are not merged with each other. Entries whose id was stored as
        // "" all collapse into one.
        Map<String, Map<String, String>> seen = new LinkedHashMap<>();
        for (Map<String, String> detail : rawAdnList) {
            String key = detail.get("mm_detail_adn_placement_id");
            if (key == null) {
                key = "unknown_" + seen.size();
            }
            seen.put(key, detail);
        }
        return new ArrayList<>(seen.values());
    }

    /**
     * Filter out the winner ADN from the adn_list.
     *
     * @param adnList           Deduplicated ADN list
     * @param winnerPlacementId Winner's ADN placement ID (null = no winner to filter)
     * @return New list without the winner entry
     */
    public static List<Map<String, String>> filterOutWinner(
            List<Map<String, String>> adnList, String winnerPlacementId) {
        if (adnList == null || adnList.isEmpty()) {
            return new ArrayList<>();
        }
        // Removes every entry whose placement id equals the winner's, not just the first, and a
        // null winner keeps all entries. A new list is always returned.
        List<Map<String, String>> filtered = new ArrayList<>();
        for (Map<String, String> adn : adnList) {
            String placementId = adn.get("mm_detail_adn_placement_id");
            if (winnerPlacementId != null && winnerPlacementId.equals(placementId)) {
                continue;
            }
            filtered.add(adn);
        }
        return filtered;
    }
}

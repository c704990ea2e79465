/*
 * Reads fixed keys out of a raw HashMap of purchase parameters. Each getter returns the stored
 * value as an Object, or an empty string when the key is absent, so callers must cast or convert
 * the result themselves.
 */
package com.bravirix.oversea.business.payhub.minigame;

import java.util.HashMap;

public abstract class MiniGameParams {
    /**
     * HashMap.getOrDefault falls back only when the key is missing, so a key mapped to null
     * returns null, not "".
     */
    public static Object getPurchaseKey(HashMap paramHashMap) {
        return paramHashMap.getOrDefault("purchase_key", "");
    }

    public static Object getPartnerMinigameAppid(HashMap paramHashMap) {
        return paramHashMap.getOrDefault("partner_minigame_appid", "");
    }

    public static Object getClientId(HashMap paramHashMap) {
        return paramHashMap.getOrDefault("client_id", "");
    }

    public static Object getPackageName(HashMap paramHashMap) {
        return paramHashMap.getOrDefault("package_name", "");
    }

    public static Object getPartnerProductId(HashMap paramHashMap) {
        return paramHashMap.getOrDefault("partner_product_id", "");
    }

    public static Object getDeveloperPayload(HashMap paramHashMap) {
        return paramHashMap.getOrDefault("developer_payload", "");
    }
}

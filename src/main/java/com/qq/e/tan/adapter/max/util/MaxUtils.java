package com.qq.e.tan.adapter.max.util;

import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Max SDK 工具类
 * <p>
 * 提供 Max 广告平台相关的工具方法，包括数据转换、信息解析等。
 * </p>
 *
 */
public final class MaxUtils {

    private static final String TAG = "MaxUtils";

    /** 网络名称键 */
    private static final String KEY_AD_NETWORK_NAME = "mm_adn_name";
    /** 广告位ID键 */
    private static final String KEY_AD_PLACEMENT_ID = "mm_adn_placement_id";
    /** 收益精度键 */
    private static final String KEY_AD_PRECISION_REVENUE = "mm_adn_precision_revenue";

    /**
     * 将Max SDK返回的收益数值转换为微单位eCPM
     * <p>
     * 换算公式：收益 × 1000 × 1000000
     * </p>
     * <p>
     * 使用 BigDecimal 避免大数值精度丢失
     * </p>
     *
     * @param maxEcpm Max SDK返回的收益数值
     * @return 转换后的eCPM数值；输入无效或转换失败时返回 -1
     */
    public static long convertRevenueToMicroEcpm(final double maxEcpm) {
        // NaN and infinities cannot become a BigDecimal, so they map to -1 here instead of
        // throwing below.
        if (Double.isNaN(maxEcpm) || Double.isInfinite(maxEcpm)) {
            Log.w(TAG, "Invalid bid value: " + maxEcpm);
            return -1L;
        }

        try {
            // For example, revenue 0.0015 × 1000 × 1,000,000 = 1,500,000. BY_1M is 1000 × 1000 =
            // 1,000,000.
            final BigDecimal BY_1000 = BigDecimal.valueOf(1000L);
            final BigDecimal BY_1M = BigDecimal.valueOf(1000L).multiply(BY_1000);

            // 计算: 收益 * 1000 * 1000000
            BigDecimal bd = BigDecimal.valueOf(maxEcpm).multiply(BY_1000).multiply(BY_1M);

            final BigDecimal MAX_LONG = BigDecimal.valueOf(Long.MAX_VALUE);
            // 防止数值超过 Long.MAX_VALUE
            if (bd.compareTo(MAX_LONG) > 0) {
                // Large positive values are clamped to Long.MAX_VALUE instead of failing.
                return Long.MAX_VALUE;
            }
            // HALF_EVEN rounds ties to the even neighbour, so 2.5 becomes 2 and 3.5 becomes 4.
            // Results below Long.MIN_VALUE make longValueExact throw, which the catch turns into
            // -1.
            return bd.setScale(0, RoundingMode.HALF_EVEN).longValueExact();
        } catch (ArithmeticException e) {
            Log.e(TAG, "Error converting bid: " + maxEcpm, e);
            return -1L;
        }
    }

    /**
     * 解析开发者自定义信息中的小程序ID
     * <p>
     * 从setDevCustomInfo()传入的JSON字符串中提取mini_app_id字段。
     * 该方法会处理JSON解析异常，解析失败时返回空字符串。
     * </p>
     *
     * @param devCustomInfo JSON格式的自定义信息字符串，来自setDevCustomInfo()
     * @return 提取的mini_app_id值，如果解析失败或不存在则返回空字符串
     */
    public static String parseMiniAppId(String devCustomInfo) {
        if (devCustomInfo == null || devCustomInfo.isEmpty()) {
            return "";
        }

        try {
            JSONObject json = new JSONObject(devCustomInfo);
            // The result is never null. A missing key yields "", which callers treat as having no
            // mini program ID.
            return json.optString("mini_app_id", "");
        } catch (JSONException e) {
            Log.w(TAG, "Failed to parse devCustomInfo JSON: " + e.getMessage());
            return "";
        }
    }

    /**
     * 构建Max SDK的聚合扩展信息
     * <p>
     * 将Max SDK返回的相关信息包装成统一格式传递给上层
     * </p>
     *
     * @param networkName Max SDK返回的网络名称
     * @param networkPlacement Max SDK返回的广告位置信息
     * @param precisionName Max SDK返回的收益精度信息
     * @return 包含Max扩展信息的Map
     */
    public static Map<String, String> buildMediationExtraInfo(
            String networkName,
            String networkPlacement,
            String precisionName) {
        // The map always holds these three keys. Values are stored as given, and HashMap accepts
        // null values.
        Map<String, String> info = new HashMap<>();

        // 保持Max SDK返回的原始值
        info.put(KEY_AD_NETWORK_NAME, networkName);
        info.put(KEY_AD_PLACEMENT_ID, networkPlacement);
        info.put(KEY_AD_PRECISION_REVENUE, precisionName);

        return info;
    }

}

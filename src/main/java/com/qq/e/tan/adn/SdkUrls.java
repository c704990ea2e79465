/*
 * Builds the mediation server endpoints (config, event report, auction, reward callback) from one
 * base URL and keeps them in static fields that other classes read. The static initializer fills
 * them when the class loads. refreshUrls can be called again with an explicit base. With no base
 * given, server environment 2 picks the test host and any other value picks the default host.
 */
package com.qq.e.tan.adn;

import android.text.TextUtils;

import com.qq.e.tan.config.MediationManager;

/**
 * 维护 SDK 相关的 URL
 */
public abstract class SdkUrls {
    public static String configUrl;
    public static String reportUrl;
    public static String auctionUrl;
    public static String rewardCallbackUrl;
    public static String sdkUrl;
    /**
     * Defaults of the mediation host, and the base that replaces it once the region is disabled.
     */
    public static volatile String defaultBaseUrl = "https://sg.mediation.example/tan_sdk";
    public static volatile String testBaseUrl = "https://testsg.mediation.example/tan_sdk";
    public static volatile String disabledBaseUrl = "https://xx.xx.xx.xx";

    static {
        // Runs on class load, so MediationManager.getInstance() must already answer with its
        // serverEnv and signEnabled values by then.
        refreshUrls(null);
    }

    public static void refreshUrls(String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            int env = MediationManager.getInstance().serverEnv;
            if (env == 2) { // 测试环境
                baseUrl = testBaseUrl;
            } else {
                baseUrl = defaultBaseUrl;
            }
        }
        // Returns early when the URLs were already built for this base, so a later change to
        // signEnabled alone does not rewrite configUrl.
        if (configUrl != null && configUrl.startsWith(baseUrl)) {
            return;
        }
        configUrl = baseUrl + (MediationManager.getInstance().signEnabled ? "/sdk_config/mediation/v2" : "/sdk_config/mediation/v2?skip_sign=1");
        reportUrl = baseUrl + "/sdk_report/event/v2";
        auctionUrl = baseUrl + "/auction/v2";
        rewardCallbackUrl = baseUrl + "/sdk_report/reward_callback/v2";
    }
}

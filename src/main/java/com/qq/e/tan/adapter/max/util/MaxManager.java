/*
 * Owns Max SDK initialization as a lazily created singleton and pushes the host's privacy choices
 * into AppLovinPrivacySettings. init, serialized by its lock, exits early on the base class's skip
 * or Context checks, then parses the app key and runs initWithAppKey. That method marks the status
 * INITIALIZING, copies the privacy flags that are set, logs a compliance summary, and fails at
 * once when age restriction is TRUE. Otherwise it asks AppLovinSharedManager to run the AppLovin
 * initialize call, and the outcome updates mInitStatus and notifies the registered callbacks.
 */
package com.qq.e.tan.adapter.max.util;

import android.content.Context;
import android.util.Log;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.qq.e.tan.adapter.util.AppLovinSharedManager;
import com.qq.e.tan.adapter.util.BaseInitManager;
import com.qq.e.tan.adapter.util.CompliancePrinter;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.api.TANPrivacyConfiguration;

/**
 * Max广告SDK的单例管理类
 * <p>
 * 该类负责Max SDK广告组件初始化和隐私设置管理：
 * <ul>
 * <li>提供单例模式的初始化管理</li>
 * <li>将隐私设置传递给Max SDK</li>
 * <li>打印隐私合规设置日志</li>
 * </ul>
 * </p>
 *
 */
public class MaxManager extends BaseInitManager {

    private static final String TAG = MaxManager.class.getSimpleName();

    /** 单例实例 */
    private static volatile MaxManager sMaxManager;

    /**
     * 私有构造函数，防止外部实例化
     */
    private MaxManager() {
        super();
    }

    /**
     * 获取单例实例
     * <p>
     * 采用双重检查锁定模式确保线程安全
     * </p>
     *
     * @return MaxManager实例
     */
    public static MaxManager getInstance() {
        if (sMaxManager == null) {
            synchronized (MaxManager.class) {
                // The volatile field plus this second null check inside the lock ensure only one
                // instance is created when threads race on first use.
                if (sMaxManager == null) {
                    sMaxManager = new MaxManager();
                }
            }
        }
        return sMaxManager;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public synchronized void init(Context context, String appId, String ext) {

        // 检查是否应该跳过初始化
        if (shouldSkipInitialization()) {
            return;
        }

        // 检查Context并发出错误回调
        if (checkContextWithErrorCallback(context)) {
            return;
        }

        // 从ext中解析appKey
        String resolvedAppKey = MaxExtParser.parseAppKey(ext);
        // resolvedAppKey is null when ext is null, empty, malformed or has no app_key. It is
        // passed on unchanged to the configuration builder.
        initWithAppKey(context, resolvedAppKey);
    }

    /**
     * 使用解析后的appKey进行实际的初始化操作
     *
     * @param context 上下文
     * @param appKey Max应用key
     */
    private void initWithAppKey(final Context context, String appKey) {
        // The status becomes INITIALIZING before the privacy and COPPA steps, so it passes through
        // this state even when the COPPA check then fails.
        mInitStatus = OverseaLoadAdUtil.InitStatus.INITIALIZING;

        // 三态→二态转换：只有在用户明确设置时才传递给 Max SDK
        TANPrivacyConfiguration.TriStatePrivacyStatus doNotSell = TANPrivacyConfiguration.getDoNotSellState();
        // UNSET leaves Max's own value alone, TRUE sends true and FALSE sends false. Both flags
        // are set before the compliance log and before SDK initialize.
        if (doNotSell != TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            AppLovinPrivacySettings.setDoNotSell(doNotSell == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE);
        }
        TANPrivacyConfiguration.TriStatePrivacyStatus userConsent = TANPrivacyConfiguration.getUserConsentState();
        if (userConsent != TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            AppLovinPrivacySettings.setHasUserConsent(userConsent == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE);
        }

        // 统一打印所有合规设置信息
        printComplianceSettings("Max");

        // 检查COPPA状态，如果设置为TRUE则拒绝初始化
        if (TANPrivacyConfiguration.getAgeRestrictedUserState() == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE) {
            // The age check runs after the privacy flags are pushed and logged, so a blocked start
            // still leaves a compliance record. It ends with INIT_FAIL and code 555556, distinct
            // from the 555555 used when the SDK reports failure.
            Log.e(TAG, "COPPA age restriction detected, initialization failed");
            mInitStatus = com.qq.e.tan.adapter.util.OverseaLoadAdUtil.InitStatus.INIT_FAIL;

            notifyCallbacks(false, 555556, "Initialization blocked: COPPA age restriction detected");
            return;
        }

        // 构建初始化配置
        com.applovin.sdk.AppLovinSdkInitializationConfiguration initConfig =
                com.applovin.sdk.AppLovinSdkInitializationConfiguration.builder(appKey)
                        .setMediationProvider("max")
                        .build();

        // 使用共享管理器来处理并发初始化请求
        com.qq.e.tan.adapter.util.AppLovinSharedManager.getInstance().requestInitialization(
                new com.qq.e.tan.adapter.util.AppLovinSharedManager.InitCallback() {
                    // Run by AppLovinSharedManager. The SDK callback only reports completion back
                    // to that shared manager, and this manager's status changes only in the two
                    // callbacks below.
                    @Override
                    public void performInitialization() {
                        // 执行真正的初始化
                        AppLovinSdk.getInstance(context).initialize(initConfig,
                                new com.applovin.sdk.AppLovinSdk.SdkInitializationListener() {
                                    @Override
                                    public void onSdkInitialized(final com.applovin.sdk.AppLovinSdkConfiguration
                                                                         configuration) {
                                        com.qq.e.tan.adapter.util.AppLovinSharedManager.getInstance()
                                                .notifyInitializationComplete();
                                    }
                                });
                    }

                    @Override
                    public void onInitializationSucceeded() {
                        Log.i(TAG, "INIT_SUCCESS");
                        // Success sets INIT_SUCCESS and notifies registered callbacks with code 0
                        // and no message.
                        mInitStatus = OverseaLoadAdUtil.InitStatus.INIT_SUCCESS;
                        notifyCallbacks(true, 0, null);
                    }

                    @Override
                    public void onInitializationFailed(String error) {
                        Log.e(TAG, "INIT_FAIL: " + error);
                        mInitStatus = OverseaLoadAdUtil.InitStatus.INIT_FAIL;
                        notifyCallbacks(false, 555555, error);
                    }
                });
    }

    /**
     * 获取 Max SDK 版本号
     * <p>
     * 该方法无需初始化即可调用。
     * </p>
     *
     * @return Max SDK 版本号，获取失败时返回 "Unknown"
     */
    public static String getSDKVersion() {
        try {
            // Reads a static field of the SDK, so no initialization is needed. The catch returns
            // Unknown if reading it throws.
            return AppLovinSdk.VERSION;
        } catch (Exception e) {
            Log.e(TAG, "Failed to get SDK version", e);
            return "Unknown";
        }
    }

    /**
     * 打印合规设置信息
     *
     * @param adnName 广告网络名称
     */
    @Override
    public void printComplianceSettings(final String adnName) {
        CompliancePrinter.ComplianceSettings settings = new CompliancePrinter.ComplianceSettings();

        // 1. 年龄限制设置
        TANPrivacyConfiguration.TriStatePrivacyStatus ageRestricted = TANPrivacyConfiguration.getAgeRestrictedUserState();
        // Age restriction has three outcomes: UNSET and FALSE report that initialization is
        // allowed, and TRUE reports the failure that initWithAppKey enforces.
        if (ageRestricted == TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            settings.setAdnAgeRestrictionSetting(adnName + ": NOT SET - Initialization allowed");
        } else if (ageRestricted == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE) {
            settings.setAdnAgeRestrictionSetting(adnName + ": COPPA age restriction detected - Initialization FAILED");
        } else {
            settings.setAdnAgeRestrictionSetting(adnName + ": No age restrictions - Initialization allowed");
        }

        // 2. 用户同意设置
        TANPrivacyConfiguration.TriStatePrivacyStatus userConsent = TANPrivacyConfiguration.getUserConsentState();
        // The printed value is whatever AppLovinPrivacySettings reports now, prefixed when consent
        // is UNSET. For example, UNSET with Max reporting false prints Max:
        // AppLovinPrivacySettings.setHasUserConsent(NOT SET - using Max default: false).
        String userConsentStatus = userConsent == TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET
                ? "NOT SET - using Max default: "
                : "";
        settings.setAdnUserConsentSetting(adnName + ": AppLovinPrivacySettings.setHasUserConsent(" + userConsentStatus +
                AppLovinPrivacySettings.hasUserConsent() + ")");

        // 3. 数据销售设置
        TANPrivacyConfiguration.TriStatePrivacyStatus doNotSell = TANPrivacyConfiguration.getDoNotSellState();
        // This ternary is written the other way round from the consent one but follows the same
        // rule: empty when set, the NOT SET text when UNSET.
        String doNotSellStatus = doNotSell != TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET
                ? ""
                : "NOT SET - using Max default: ";
        settings.setAdnDoNotSellSetting(adnName + ": AppLovinPrivacySettings.setDoNotSell(" + doNotSellStatus +
                AppLovinPrivacySettings.isDoNotSell() + ")");

        CompliancePrinter.printComplianceSettings(adnName, settings);
    }
}

/*
 * Keeps one process-wide BigoManager that starts the Bigo SDK, applies privacy consent before the
 * SDK call, and tracks progress in the inherited mInitStatus. init moves the status to
 * INITIALIZING, pushes GDPR, CCPA and COPPA choices to BigoAdSdk, then starts the SDK, whose
 * listener sets INIT_SUCCESS and fires the registered callbacks through notifyCallbacks.
 * waitForInitialization lets a caller block on that same status and callback list, so the bidder
 * token from getBidderToken should be read only after it reports true.
 */
package com.qq.e.tan.adapter.bigo.util;

import android.content.Context;
import android.util.Log;

import com.qq.e.tan.adapter.util.BaseInitManager;
import com.qq.e.tan.adapter.util.CompliancePrinter;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.api.TANPrivacyConfiguration;
import com.qq.e.tan.api.TANPrivacyConfiguration.TriStatePrivacyStatus;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import sg.bigo.ads.BigoAdSdk;
import sg.bigo.ads.ConsentOptions;
import sg.bigo.ads.api.AdConfig;

/**
 * Bigo Ads 广告变现 SDK 初始化管理器
 *
 * <p>该类负责管理 Bigo SDK 的初始化、隐私设置、状态跟踪和回调处理。
 * 实现单例模式以确保应用程序生命周期中 SDK 初始化的一致性。
 *
 */
public class BigoManager extends BaseInitManager {

    private static final String TAG = BigoManager.class.getSimpleName();

    /**
     * 防止多线程下单例指令重排序问题
     */
    private static volatile BigoManager sBigoManager;

    /**
     * 防止外部直接创建对象
     */
    private BigoManager() {
    }

    /**
     * 双重检查锁定单例模式
     */
    public static BigoManager getInstance() {
        // The unsynchronised first check avoids locking once the instance exists; the second check
        // inside the lock stops two threads that both saw null from building two managers, and the
        // volatile field publishes the fully built object.
        if (sBigoManager == null) {
            synchronized (BigoManager.class) {
                if (sBigoManager == null) {
                    sBigoManager = new BigoManager();
                }
            }
        }
        return sBigoManager;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * 初始化 Bigo SDK
     *
     * <p>初始化 Bigo SDK 并设置隐私配置。同时提供回调机制以监控初始化状态。
     * 该方法确保在多线程环境下的线程安全性，并在不同状态下多次调用时行为正确。
     *
     * @param context Application 上下文
     * @param appId   用于 Bigo SDK 初始化的应用程序 ID
     * @param extra   SDK 的额外配置
     */
    @Override
    public synchronized void init(Context context, String appId, String extra) {

        // Because the method is synchronised, calls run one at a time, so a later caller evaluates
        // this check after an earlier call has already set INITIALIZING in performInitialization.
        if (shouldSkipInitialization()) {
            return;
        }

        // When the base-class context check returns true the method stops before any status
        // change, so a bad context never moves the status to INITIALIZING.
        if (checkContextWithErrorCallback(context)) {
            return;
        }

        performInitialization(context, appId);
    }

    /**
     * 同步等待初始化完成
     * 该方法阻塞等待初始化完成回调或 SDK 已经初始化完成，使用 CountDownLatch 来同步结果，
     * 适用于需要确保 SDK 已就绪再执行后续操作的场景。
     *
     * @param timeoutMillis 等待超时时间（毫秒）
     * @return true 表示初始化成功，false 表示初始化失败
     */
    public boolean waitForInitialization(long timeoutMillis) {
        // Reads the status once: INIT_SUCCESS answers at once, INITIALIZING blocks up to
        // timeoutMillis, and any other status returns false without starting anything, so init
        // must have been triggered first.
        switch (mInitStatus) {
            case INIT_SUCCESS:
                return true;
            case INITIALIZING:
                return waitForInitializationComplete(timeoutMillis);
            default:
                return false;
        }
    }

    /**
     * 获取 Bigo SDK 的版本名称
     *
     * @return Bigo SDK 的版本号，获取失败时返回 "Unknown"
     */
    public static String getSDKVersion() {
        // Any exception from the SDK call is logged and turned into the string Unknown instead of
        // propagating.
        try {
            return BigoAdSdk.getSDKVersionName();
        } catch (Exception e) {
            Log.e(TAG, "Failed to get SDK version", e);
            return "Unknown";
        }

    }

    /**
     * 获取 Bigo SDK 的 Token
     * 注意：该方法必须等待 Bigo SDK 初始化成功后才能调用
     *
     * @return Bigo SDK 的 Token
     */
    public static String getBidderToken() {
        // Calls BigoAdSdk directly without checking mInitStatus; callers must already have seen
        // waitForInitialization return true.
        return BigoAdSdk.getBidderToken();
    }

    /**
     * 执行实际的 Bigo SDK 初始化过程
     *
     * @param context Application 上下文
     * @param appId   用于 SDK 初始化的应用程序 ID
     */
    private void performInitialization(Context context, String appId) {
        // The status is set before the privacy and SDK calls so that waiters arriving during the
        // asynchronous start see INITIALIZING and register a callback instead of returning false.
        mInitStatus = OverseaLoadAdUtil.InitStatus.INITIALIZING;
        setPrivacyConfiguration(context);

        AdConfig config = new AdConfig.Builder()
                .setAppId(appId)
                .build();

        // The listener sets INIT_SUCCESS before calling notifyCallbacks(true, 0, null), so code
        // running inside a callback already sees the final status.
        BigoAdSdk.initialize(context, config, new BigoAdSdk.InitListener() {
            @Override
            public void onInitialized() {
                Log.i(TAG, "initialization completed successfully");
                mInitStatus = OverseaLoadAdUtil.InitStatus.INIT_SUCCESS;
                notifyCallbacks(true, 0, null);
            }
        });
    }

    /**
     * 设置 Bigo SDK 的隐私配置
     *
     * @param context Application 上下文
     */
    private void setPrivacyConfiguration(Context context) {

        // UNSET leaves the SDK default; otherwise GDPR consent is passed as true only when the
        // user consent state is TRUE.
        TriStatePrivacyStatus gdprStatus = TANPrivacyConfiguration.getUserConsentState();
        if (gdprStatus != TriStatePrivacyStatus.UNSET) {
            BigoAdSdk.setUserConsent(context, ConsentOptions.GDPR, gdprStatus == TriStatePrivacyStatus.TRUE);
        }

        // CCPA here and COPPA below are inverted relative to GDPR: a do-not-sell or age-restricted
        // state of FALSE becomes consent true, and TRUE becomes consent false.
        TriStatePrivacyStatus ccpaStatus = TANPrivacyConfiguration.getDoNotSellState();
        if (ccpaStatus != TriStatePrivacyStatus.UNSET) {
            BigoAdSdk.setUserConsent(context, ConsentOptions.CCPA, ccpaStatus == TriStatePrivacyStatus.FALSE);
        }

        TriStatePrivacyStatus coppaStatus = TANPrivacyConfiguration.getAgeRestrictedUserState();
        if (coppaStatus != TriStatePrivacyStatus.UNSET) {
            BigoAdSdk.setUserConsent(context, ConsentOptions.COPPA, coppaStatus == TriStatePrivacyStatus.FALSE);
        }

        // 打印合规性设置信息
        printComplianceSettings("Bigo");
    }

    /**
     * 同步等待初始化完成
     * <p>
     * 此方法注册初始化回调，并使用 CountDownLatch 在超时时间内等待结果；
     * 若当前不处于初始化中状态，则直接根据当前状态返回。
     *
     * @return true 表示初始化成功，false 表示初始化失败或超时
     */
    private boolean waitForInitializationComplete(long timeoutMillis) {
        // A one-shot latch plus an atomic flag hands the outcome from the callback thread to the
        // waiting thread; the flag stays false if the wait times out.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicBoolean result = new AtomicBoolean(false);

        OverseaLoadAdUtil.InitCallBack callback = new OverseaLoadAdUtil.InitCallBack() {
            @Override
            public void onInitSuccess() {
                result.set(true);
                latch.countDown();
            }

            @Override
            public void onInitFail(int errorCode, String errorMsg) {
                result.set(false);
                latch.countDown();
            }
        };

        boolean completed = false;
        // The status is checked again because it may have left INITIALIZING after
        // waitForInitialization read it; in that case the current status decides the answer
        // without waiting.
        if (mInitStatus.equals(OverseaLoadAdUtil.InitStatus.INITIALIZING)) {
            registerInitCallback(callback);
            try {
                completed = latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
                // Success needs both a countDown before the timeout and a success callback; for
                // example, a 500 ms wait that expires leaves completed false and returns false.
                return completed && result.get();
            } catch (InterruptedException e) {
                // Restores the interrupt flag cleared by await so callers further up can still see
                // it.
                Thread.currentThread().interrupt();
                return false;
            } finally {
                // Removing the callback on every exit path keeps timed-out or interrupted waiters
                // from piling up in the shared list and firing later.
                mCallBackList.remove(callback);
            }
        } else {
            return mInitStatus.equals(OverseaLoadAdUtil.InitStatus.INIT_SUCCESS);
        }
    }

    /**
     * 简单的完整 Future 包装类实现
     * <p>
     * 代表一个已经完成的异步操作，包含最终结果。
     *
     * @param <T> 结果类型
     */
    private static class CompletedFuture<T> implements Future<T> {
        private final T result;

        public CompletedFuture(T result) {
            this.result = result;
        }

        @Override
        public T get() {
            return result;
        }

        @Override
        public T get(long timeout, TimeUnit unit) {
            return result;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }
    }

    /**
     * 打印合规性设置信息
     */
    @Override
    public void printComplianceSettings(String adnName) {
        // Rebuilds the log text from the same privacy states with the same boolean mapping as
        // setPrivacyConfiguration, including the CCPA and COPPA inversion, so the printout matches
        // what was sent to the SDK; UNSET is reported as using the Bigo default.
        CompliancePrinter.ComplianceSettings settings = new CompliancePrinter.ComplianceSettings();

        // GDPR
        TriStatePrivacyStatus gdpr = TANPrivacyConfiguration.getUserConsentState();
        if (gdpr == TriStatePrivacyStatus.UNSET) {
            settings.setAdnUserConsentSetting(adnName + ": BigoAdSdk.setUserConsent " + "GDPR(NOT SET - using Bigo default)");
        } else {
            settings.setAdnUserConsentSetting(adnName + ": BigoAdSdk.setUserConsent " + "GDPR(" +
                    (gdpr == TriStatePrivacyStatus.TRUE) + ")");
        }

        // CCPA
        TriStatePrivacyStatus ccpa = TANPrivacyConfiguration.getDoNotSellState();
        if (ccpa == TriStatePrivacyStatus.UNSET) {
            settings.setAdnDoNotSellSetting(adnName + ": BigoAdSdk.setUserConsent " + "CCPA(NOT SET - using Bigo default)");
        } else {
            settings.setAdnDoNotSellSetting(adnName + ": BigoAdSdk.setUserConsent " + "CCPA(" +
                    (ccpa == TriStatePrivacyStatus.FALSE) + ")");
        }

        // COPPA
        TriStatePrivacyStatus coppa = TANPrivacyConfiguration.getAgeRestrictedUserState();
        if (coppa == TriStatePrivacyStatus.UNSET) {
            settings.setAdnAgeRestrictionSetting(adnName + ": BigoAdSdk.setUserConsent " + "COPPA(NOT SET - using Bigo default)");
        } else {
            settings.setAdnAgeRestrictionSetting(adnName + ": BigoAdSdk.setUserConsent " + "COPPA(" +
                    (coppa == TriStatePrivacyStatus.FALSE) + ")");
        }

        // 使用统一的合规性设置打印器
        CompliancePrinter.printComplianceSettings(adnName, settings);
    }
}

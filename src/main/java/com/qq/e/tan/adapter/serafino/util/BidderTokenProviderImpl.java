package com.qq.e.tan.adapter.serafino.util;

import android.content.Context;

import com.qq.e.tan.interfaces.IBidderTokenProvider;

/**
 * Bidder Token 提供者实现
 * <p>
 * 实现 {@link IBidderTokenProvider} 接口，提供 AdSurge SDK 的 SDK 版本和 Bidder Token。
 * <p>
 * 本类将 {@link SerafinoManager#getSDKVersion()} 静态方法
 * 和 {@link SerafinoManager#getBidderToken(android.content.Context, long)} 方法包装为实例方法。
 * </p>
 */
public class BidderTokenProviderImpl implements IBidderTokenProvider {

    /** ensureInitialized 返回的剩余超时时间（毫秒），传给 getBidderToken 使用 */
    private long mRemainingTimeoutMs = 0;

    /**
     * Supplies AdSurge's version and bidder token. The token call uses the time left over from the
     * last ensureInitialized.
     */
    @Override
    public String getSDKVersion() {
        return SerafinoManager.getSDKVersion();
    }

    @Override
    public String getBidderToken(Context context) {
        // Uses the value stored by the most recent ensureInitialized. It is 0 if that call has not
        // run or timed out.
        return SerafinoManager.getBidderToken(context, mRemainingTimeoutMs);
    }

    /**
     * 确保 AdSurge SDK 已初始化完成
     * <p>
     * 委托给 {@link SerafinoManager#waitForInitialization(long)} 等待初始化完成。
     * 剩余超时时间通过 mRemainingTimeoutMs 保存，
     * 后续 getBidderToken() 调用时使用。
     * </p>
     *
     * @param context   上下文
     * @param timeoutMs 超时时间（毫秒）
     * @return true 表示初始化完成或已完成，false 表示超时
     */
    @Override
    public boolean ensureInitialized(Context context, String appId, String appKey, long timeoutMs) {
        long remaining = SerafinoManager.getInstance().waitForInitialization(timeoutMs);
        // A remaining time of exactly 0 still counts as initialized.
        if (remaining >= 0) {
            mRemainingTimeoutMs = remaining;
            return true;
        }
        // Cleared on timeout so a value left by an earlier successful call is not reused.
        mRemainingTimeoutMs = 0;
        return false;
    }

    /**
     * 返回 true 表示需要调用方通过 {@link #ensureInitialized} 确保 SDK 初始化完成后再调用 getBidderToken。
     *
     * @return true
     */
    @Override
    public boolean requiresInitialization() {
        return true;
    }
}

package com.qq.e.tan.interfaces;

import android.content.Context;

/**
 * Bidder token 获取接口
 */
public interface IBidderTokenProvider {

    /**
     * 底层接口实现具体类相对于SDK包名的相对路径
     */
    String BIDDER_IMPL_RELATIVE_PATH = ".util.BidderTokenProviderImpl";

    /**
     * 是否需要调用sdk的初始化接口才能获取到bidderToken
     */
    boolean requiresInitialization();

    /**
     * 初始化 sdk
     */
    boolean ensureInitialized(Context context, String appId, String secretKey, long timeoutInSeconds);

    /**
     * 获取bidder token
     */
    String getBidderToken(Context ctx);

    /**
     * 获取sdk的版本信息
     */
    String getSDKVersion();
}

/*
 * Loads a network's bidder-token provider by reflection. It appends a fixed suffix to the
 * network's class name, loads that class through the app context and instantiates it with its
 * no-arg constructor. Every failure returns null instead of throwing, so callers must null-check
 * the result.
 */
package com.qq.e.tan.auction;

import com.qq.e.tan.common.ClassLoaderUtil;
import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.common.ProviderNameBuilder;
import com.qq.e.tan.init.GlobalsHolder;
import com.qq.e.tan.interfaces.IBidderTokenProvider;
import com.qq.e.tan.mediation2.NetworkConfig;

/**
 * 动态加载和创建BidderTokenProvider
 */
public abstract class BidderTokenProviderFactory {

    public static final int DEFAULT_FLAG = 0;

    /**
     * 根据NetworkConfig创建对应的BidderTokenProvider
     *
     * @param config 网络配置
     * @return BidderTokenProvider实例，如果找不到对应的实现类则返回null
     */
    public static IBidderTokenProvider createBidderTokenProvider(NetworkConfig config) {
        try {
            // A null name means the network's class name could not be mapped; that is logged and
            // treated as "no provider".
            String providerClassName = ProviderNameBuilder.build(config.className, ".util.BidderTokenProviderImpl");
            if (providerClassName == null) {
                Logger2.log("b", "cannot build BidderTokenProvider class name for: " + config.adnName, null, 2);
                return null;
            }
            // The interface type is passed in, presumably so the loaded class can be checked
            // against IBidderTokenProvider.
            Class<?> clazz = ClassLoaderUtil.loadClass(GlobalsHolder.state.context, providerClassName, IBidderTokenProvider.class);
            // A class without an accessible no-arg constructor throws here and falls through to
            // the catch.
            return (IBidderTokenProvider) clazz.newInstance();
        } catch (Exception e) {
            Logger2.log("b", "getBidderTokenProvider error: " + config.adnName, e, 2);
            return null;
        }
    }

}

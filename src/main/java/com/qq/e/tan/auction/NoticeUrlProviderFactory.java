/*
 * Loads a network's notice-URL provider by reflection from its class name plus a fixed suffix and
 * instantiates it with a no-arg constructor. A null config, an unbuildable name or any loading
 * error all return null.
 */
package com.qq.e.tan.auction;

import com.qq.e.tan.common.ClassLoaderUtil;
import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.common.ProviderNameBuilder;
import com.qq.e.tan.init.GlobalsHolder;
import com.qq.e.tan.interfaces.INoticeUrlProvider;
import com.qq.e.tan.mediation2.NetworkConfig;

/**
 * 动态加载和创建NoticeUrlProvider
 */
public abstract class NoticeUrlProviderFactory {

    public final static int DEFAULT_FLAG = 0;

    /**
     * 根据NetworkConfig创建对应的NoticeUrlProvider
     *
     * @param config 网络配置
     * @return NoticeUrlProvider实例
     */
    public static INoticeUrlProvider createNoticeUrlProvider(NetworkConfig config) {
        if (config == null) {
            return null;
        }

        try {
            String className = ProviderNameBuilder.build(config.className, ".util.NoticeUrlProviderImpl");
            if (className == null) {
                Logger2.log("f", "cannot build NoticeUrlProvider class name for: " + config.className, null, 2);
                return null;
            }
            Class<?> clazz = ClassLoaderUtil.loadClass(GlobalsHolder.state.context, className, INoticeUrlProvider.class);
            return (INoticeUrlProvider) clazz.newInstance();
        } catch (Exception e) {
            // Loading failures are logged only by their message, without the exception attached.
            Logger2.log("f", e.toString(), null, 1);
        }
        return null;
    }

}

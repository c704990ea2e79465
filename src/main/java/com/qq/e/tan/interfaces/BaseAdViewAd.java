package com.qq.e.tan.interfaces;

import android.content.Context;
import android.view.View;

import com.qq.e.tan.adevent.AdListener;

/**
 * BaseAdViewAd 抽象类，所有的 banner 广告、展示广告需要继承此类
 */
public abstract class BaseAdViewAd extends AbstractBaseAd {

    /**
     * Only context reaches the base class; adnId, adnPlacementId and scenePosId are dropped here,
     * so subclasses must store whatever they need.
     */
    public BaseAdViewAd(Context context, String adnId, String adnPlacementId, String scenePosId) {
        super(context);
    }

    /**
     * 加载广告
     */
    public abstract void loadAd();

    /**
     * 释放资源
     */
    public abstract void destroy();

    /**
     * 获取 adView 对象，需要展示在媒体的布局中
     *
     */
    public abstract View getAdView();

    /**
     * 设置 AdListener 原生监听器
     *
     * @param listener listener
     */
    public abstract void setAdListener(AdListener listener);

}

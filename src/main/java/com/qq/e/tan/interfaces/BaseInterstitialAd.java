package com.qq.e.tan.interfaces;

import android.app.Activity;
import android.content.Context;

import com.qq.e.tan.adevent.AdListener;

/**
 * BaseInterstitialAd 抽象类，所有的插屏广告需要继承此类
 */
public abstract class BaseInterstitialAd extends AbstractBaseAd {

    //----------------可重载接口--------------//
    public BaseInterstitialAd(Context context, String adnId, String adnPlacementId, String scenePosId) {
        // Only context is passed up, and the base constructor looks for its Activity; the id
        // arguments are not kept unless the subclass stores them.
        super(context);
    }

    /**
     * 加载广告
     */
    public abstract void loadAd();

    /**
     * 展示广告
     *
     * @param activity activity
     */
    public abstract void showAd(Activity activity);

    /**
     * 设置 AdListener 原生监听器
     *
     * @param listener listener
     */
    public abstract void setAdListener(AdListener listener);

    /**
     * 广告是否有效
     *
     * @return true-有效
     */
    public abstract boolean isValid();
}

/*
 * Base for rewarded ads, built on the parent's weak context handling. The adn and placement ids
 * given to the constructor are not stored here.
 */
package com.qq.e.tan.interfaces;

import android.app.Activity;
import android.content.Context;

import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.api.ServerSideVerificationOptions;

/**
 * BaseRewardAd 抽象类，所有的 激励 广告需要继承此类
 */
public abstract class BaseRewardAd extends AbstractBaseAd {

    //----------------可重载接口--------------//
    public BaseRewardAd(Context context, String adnId, String adnPlacementId, String scenePosId) {
        super(context);
    }

    /**
     * 广告是否有效
     *
     * @return true-有效
     */
    public abstract boolean isValid();

    /**
     * 加载广告
     */
    public abstract void loadAd();

    /**
     * 设置 AdListener 原生监听器
     *
     * @param listener listener
     */
    public abstract void setAdListener(AdListener listener);

    /**
     * 给下游adn加的关于激励视频服务器验证回调参数
     */
    public abstract void setServerSideVerificationOptions(ServerSideVerificationOptions options);

    /**
     * 展示广告
     */
    public void showAd(Activity activity) {
        // The Activity argument is dropped. A subclass that needs it must override this method or
        // call getActivity.
        this.showAd();
    }

    /**
     * 展示广告
     */
    public abstract void showAd();

    /**
     * 设置播放视频音量是否开启
     */
    public abstract void setVolumeOn(boolean volumeOn);
}

/*
 * A public rewarded-ad wrapper over RewardVideoAdHandler that forwards loading, showing and
 * validity checks to it. Settings such as server-side verification options and volume are stored
 * as fields on the handler. Both showAd overloads call showWinnerAsync, one with an activity and
 * one without.
 */
package com.qq.e.tan.api.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.qq.e.tan.api.ServerSideVerificationOptions;
import com.qq.e.tan.api.TanRewardVideoAdListener;
import com.qq.e.tan.callback.RewardVideoAdHandler;
import com.qq.e.tan.interfaces.BaseRewardAd;
import com.qq.e.tan.common.Logger2;

/**
 * 激励广告
 */
@SuppressWarnings("unused")
public class TanRewardedAd {
    public final RewardVideoAdHandler adCore;

    /**
     * 构造方法
     *
     * @param context  上下文（Context）
     * @param adUnitId 广告位id
     **/
    public TanRewardedAd(Context context, String adUnitId) {
        adCore = new RewardVideoAdHandler(context, adUnitId);

    }

    /**
     * 请求广告
     */
    public void loadAd() {
        // While timeoutArmed is set, the load is refused, and notifyNoAdAsync is called instead of
        // loadAd.
        if (adCore.timeoutArmed) {// 若广告目前正在展示，无法请求广告
            Logger2.log(Log.DEBUG, "TanRewardedAd", "Ad is currently being shown, " +
                    "cannot load");
            adCore.notifyNoAdAsync();
            return;
        }
        adCore.loadAd();
    }


    /**
     * 展示广告
     */
    public void showAd(Activity activity) {
        adCore.showWinnerAsync(activity);
    }

    /**
     * 检测广告是否有效
     */
    public boolean isValid() {
        final BaseRewardAd winnerAd = adCore.winnerAd;
        // False until the handler holds a winner ad, then whatever that ad reports.
        return (null != winnerAd) && winnerAd.isValid();
    }

    /**
     * 展示广告
     */
    public void showAd() {
        // Overload that shows without passing an activity.
        adCore.showWinnerAsync();
    }

    /**
     * 设置自定义信息
     *
     * @param customInfo 自定义信息
     */
    public void setDevCustomInfo(String customInfo) {
        adCore.setDevCustomInfo(customInfo);
    }

    /**
     * 设置广告回调
     *
     * @param listener 回调
     */
    public void setListener(TanRewardVideoAdListener listener) {
        // Replaces any earlier delegate.
        adCore.listener2.delegate = listener;
    }

    /**
     * 设置激励广告服务端验证参数（当奖励为服务端发放时用到）
     *
     * @param options 服务端验证参数
     */
    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        // Stored as given; passing null clears earlier options.
        adCore.serverSideVerification = options;
    }

    /**
     * 设置声音是否开启
     *
     * @param on （true:开启/false:关闭）
     */
    public void setVolumeOn(boolean on) {
        // Stored on the handler; it is not applied to an ad that is already showing.
        adCore.volumeOn = on;
    }
}

/*
 * Adapts a Max rewarded ad to the host's reward-ad interface and turns Max callbacks into AdEvent
 * objects for the listener. loadAd hands this adapter, the MaxManager singleton and a throttle
 * built from ext to OverseaLoadAdUtil. The Max load itself starts only when onInitSuccess runs.
 * onAdLoaded records the load time, clears the shown flag and stores the converted revenue, which
 * isValid and getC2SRevenueInMacro then read. A mini app ID from setDevCustomInfo decides which
 * Max showAd overload is used.
 */
package com.qq.e.tan.adapter.max.reward;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.qq.e.tan.adapter.max.util.MaxManager;
import com.qq.e.tan.adapter.max.util.MaxUtils;
import com.qq.e.tan.adapter.util.AdExpirationUtils;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.api.ServerSideVerificationOptions;
import com.qq.e.tan.interfaces.BaseRewardAd;

import java.util.Map;

/**
 * Max 激励视频广告Adapter
 * <p>
 * 用于处理Max平台的激励视频广告，包括初始化、加载、展示等完整流程。
 * </p>
 */
public class MaxRewardVideoAdAdapter extends BaseRewardAd implements OverseaLoadAdUtil.InitCallBack, MaxRewardedAdListener {

    private static final String TAG = MaxRewardVideoAdAdapter.class.getSimpleName();
    
    /** 统一日志工具 */
    private final AdapterLogger logger = new AdapterLogger("Max", AdapterLogger.AdType.REWARD_VIDEO);
    
    /** Max激励视频广告实例 */
    private final MaxRewardedAd mRewardedAd;
    
    /** 广告事件监听器 */
    private AdListener mListener;
    
    /** eCPM收益 */
    private long mEcpm = -1L;
    
    /** 广告加载时间戳 */
    private long mLoadTime;
    
    /** 广告是否已展示过 */
    private boolean mHasShown;
    
    /** 小程序ID */
    private String mMiniAppId = "";
    
    /** 扩展配置字符串，存储原始ext参数 */
    private final String mExt;

    /**
     * 构造函数
     *
     * @param context 应用上下文
     * @param appId 应用ID
     * @param adUnitId 广告位ID
     * @param ext JSON格式的扩展配置参数
     */
    public MaxRewardVideoAdAdapter(Context context, String appId, String adUnitId, String ext) {
        super(context, appId, adUnitId, ext);
        mExt = ext;
        // Max supplies the rewarded-ad object by ad unit ID, so it exists from construction. It
        // has no listener and no load until loadAdAfterInitSuccess runs.
        mRewardedAd = MaxRewardedAd.getInstance(adUnitId);
    }

    /**
     * 设置广告事件监听器
     *
     * @param listener 广告事件监听器
     */
    @Override
    public void setAdListener(AdListener listener) {
        this.mListener = listener;
    }

    /**
     * 加载激励视频广告
     * <p>
     * 执行流程：初始化SDK（如需要） -> 加载广告 -> 触发相应回调
     * </p>
     */
    @Override
    public void loadAd() {
        // 使用 OverseaLoadAdUtil 进行初始化和加载
        OverseaLoadAdUtil.load(
                this,
                MaxManager.getInstance(),
                ThrottleUtil.getInstance(mExt, MaxRewardVideoAdAdapter.class));
    }

    /**
     * 初始化成功后的广告加载逻辑
     */
    private void loadAdAfterInitSuccess() {
        // 设置广告监听器并加载广告
        mRewardedAd.setListener(this);
        // The listener is attached right before loading so that this load's onAdLoaded or
        // onAdLoadFailed reaches this adapter. This method runs only from onInitSuccess.
        mRewardedAd.loadAd();
    }

    /**
     * 展示广告
     */
    @Override
    public void showAd() {
        // With no Activity from the base class the call ends silently: nothing is logged and no
        // event reaches the listener.
        Activity activity = getActivity();
        if (activity != null) {
            showAd(activity);
        }
    }

    /**
     * 展示广告
     *
     * @param activity 展示广告的Activity
     */
    @Override
    public void showAd(Activity activity) {
        logger.logAdShowStart();
        
        if (activity == null) {
            logger.logAdShowFailed("Activity is empty");
            return;
        }

        if (mRewardedAd == null) {
            logger.logAdShowFailed("The advertising component is empty");
            return;
        }
        
        // Set before the show call, so isValid is false from here on even if Max later reports
        // onAdDisplayFailed. Only the next onAdLoaded clears it.
        mHasShown = true;
        // 如果提供了小程序ID，则使用带小程序ID的展示方式
        if (!mMiniAppId.isEmpty()) {
            Log.i(TAG, "showAd with mini_app_id=" + mMiniAppId);
            // A non-empty mini app ID goes as the string argument of Max's two-argument showAd. An
            // empty one, the default or the result of unparsable dev info, uses the Activity-only
            // overload.
            mRewardedAd.showAd(mMiniAppId, activity);
        } else {
            mRewardedAd.showAd(activity);
        }
    }

    /**
     * 检查广告是否有效
     *
     * @return true 如果广告有效；否则 false
     */
    @Override
    public boolean isValid() {
        // 广告实例存在 + 未过期 + Max SDK报告广告已就绪 + 尚未展示
        return mRewardedAd != null && !mHasShown && mRewardedAd.isReady() && !isExpired();
    }
    
    /**
     * 检查广告是否已过期
     *
     * @return true 如果广告已过期；否则 false
     */
    private boolean isExpired() {
        // AdExpirationUtils compares the fixed window passed here against mLoadTime, which every
        // successful load refreshes.
        return AdExpirationUtils.isAdExpired(mLoadTime, 14400000L);
    }

    /**
     * 设置音量状态
     *
     * @param isVolumeOn true 打开音量；false 关闭音量
     */
    @Override
    public void setVolumeOn(boolean isVolumeOn) {
        Context context = getContext();
        if (context != null) {
            AppLovinSdk sdk = AppLovinSdk.getInstance(context);
            // Muting is written to the SDK settings for this Context, so it reaches beyond this
            // one ad. The call is skipped when the base class has no Context.
            sdk.getSettings().setMuted(!isVolumeOn);
        }
    }

    /**
     * 获取eCPM收益值
     *
     * @return eCPM值
     */
    @Override
    public long getC2SRevenueInMacro() {
        // Holds -1 until a load succeeds. After that it is the micro-unit value from onAdLoaded,
        // or -1 again if Max reported NaN or infinite revenue.
        return mEcpm;
    }

    /**
     * 设置开发者自定义信息
     * <p>
     * 解析JSON格式的dev_custom_info，提取mini_app_id字段
     * </p>
     *
     * @param info JSON格式的自定义信息
     */
    @Override
    public void setDevCustomInfo(String info) {
        // Each call overwrites the stored ID. Null, empty or malformed JSON, or JSON without
        // mini_app_id, yields an empty string, which makes showAd use the plain overload.
        mMiniAppId = MaxUtils.parseMiniAppId(info);
        if (!mMiniAppId.isEmpty()) {
            Log.i(TAG, "setDevCustomInfo: mini_app_id=" + mMiniAppId);
        }
    }

    /**
     * 设置服务端验证选项
     * <p>
     * 此方法仅保留接口实现
     * </p>
     *
     * @param options 服务端验证配置选项（未使用）
     */
    @Override
    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
    }

    // ==================== InitCallBack 接口实现 ====================
    
    /**
     * 初始化成功回调
     */
    @Override
    public void onInitSuccess() {
        logger.logInitSuccess();
        loadAdAfterInitSuccess();
    }
    
    /**
     * 初始化失败回调
     *
     * @param code 错误码
     * @param msg 错误消息
     */
    @Override
    public void onInitFail(int code, String msg) {
        logger.logInitFailed(code, msg);
        if (mListener != null) {
            // Init failure uses the same event codes as a Max load failure, carrying the init
            // error code and message, so the listener sees one kind of load failure.
            mListener.onAdEvent(new AdEvent(107, 5004, code, msg));
        }
    }

    // ==================== MaxRewardedAdListener 接口实现 ====================
    
    /**
     * 广告加载成功回调
     *
     * @param ad Max广告对象
     */
    @Override
    public void onAdLoaded(final MaxAd ad) {
        logger.logAdLoaded(ad.toString());
        // Stamped on each successful load so that isExpired measures from the latest fill.
        // mHasShown is cleared with it so a reloaded ad can pass isValid again.
        mLoadTime = System.currentTimeMillis();
        mHasShown = false;
        
        // 解析eCPM收益
        mEcpm = MaxUtils.convertRevenueToMicroEcpm(ad.getRevenue());
        
        // 通知上层广告加载成功
        if (mListener != null) {
            // 包装adn_info后传递给上层，adn_info内容保持不变
            Map<String, String> extraInfo = MaxUtils.buildMediationExtraInfo(
                ad.getNetworkName(),
                ad.getNetworkPlacement(),
                ad.getRevenuePrecision()
            );
            // mEcpm is assigned before this event fires, so a listener reading
            // getC2SRevenueInMacro inside the callback gets the new value. For example, revenue
            // 0.002 becomes 0.002 × 1000 × 1,000,000 = 2,000,000. The map carries network name,
            // placement and revenue precision exactly as Max returned them.
            mListener.onAdEvent(new AdEvent(100, extraInfo));
        }
    }
    
    /**
     * 广告展示回调
     *
     * @param ad Max广告对象
     */
    @Override
    public void onAdDisplayed(final MaxAd ad) {
        logger.logAdImpressed();
        if (mListener != null) {
            // Fired when Max displays the ad, not when showAd is called, so a failed show produces
            // no impression event.
            mListener.onAdEvent(new AdEvent(103));
        }
    }
    
    /**
     * 广告隐藏回调
     *
     * @param ad Max广告对象
     */
    @Override
    public void onAdHidden(final MaxAd ad) {
        logger.logAdClosed();
        if (mListener != null) {
            // mHasShown stays true after close, so the same ad fails isValid until another load.
            mListener.onAdEvent(new AdEvent(106));
        }
    }
    
    /**
     * 广告点击回调
     *
     * @param ad Max广告对象
     */
    @Override
    public void onAdClicked(final MaxAd ad) {
        logger.logAdClicked();
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(105));
        }
    }
    
    /**
     * 广告加载失败回调
     *
     * @param adUnitId 广告单元ID
     * @param error Max错误对象
     */
    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        logger.logAdLoadFailed(error.getCode(), error.getMessage());
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(107, 5004, error.getCode(), error.getMessage()));
        }
    }
    
    /**
     * 广告展示失败回调
     *
     * @param ad Max广告对象
     * @param error Max错误对象
     */
    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        logger.logAdShowFailed(error.getCode(), error.getMessage());
        if (mListener != null) {
            // Unlike the load-failure event, this one carries null as its second argument,
            // followed by Max's error code and message.
            mListener.onAdEvent(new AdEvent(110, null, error.getCode(), error.getMessage()));
        }
    }

    /**
     * 用户获得奖励回调
     *
     * @param ad Max广告对象
     * @param reward Max奖励对象
     */
    @Override
    public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
        logger.logRewardEarned();
        if (mListener != null) {
            // The reward event carries an empty string. Nothing from the MaxReward, such as its
            // label or amount, is forwarded.
            mListener.onAdEvent(new AdEvent(104, ""));
        }
    }

}

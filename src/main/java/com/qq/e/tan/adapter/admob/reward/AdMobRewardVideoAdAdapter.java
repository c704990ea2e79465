/*
 * Adapts AdMob rewarded ads to the BaseRewardAd contract and reports every outcome to one
 * AdListener as numbered AdEvent objects. loadAd passes this object, as the InitCallBack, to
 * OverseaLoadAdUtil along with the AdmobManager singleton and a throttle. onInitSuccess then
 * applies the mute setting and requests a RewardedAd, whose callback stores the ad and stamps its
 * load time. showAd checks isValid, marks the ad shown, attaches full-screen and reward callbacks
 * and shows whichever ad object is held. Dismissal or a show failure drops both ad references, so
 * the next show needs a fresh load.
 */
package com.qq.e.tan.adapter.admob.reward;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.qq.e.tan.adapter.admob.util.AdmobManager;
import com.qq.e.tan.adapter.util.AdExpirationUtils;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.api.ServerSideVerificationOptions;
import com.qq.e.tan.interfaces.BaseRewardAd;

/**
 * AdMob激励视频广告Adapter
 * 1. 使用AdmobManager统一管理初始化和加载
 * 2. 添加过期检查机制
 */
public class AdMobRewardVideoAdAdapter extends BaseRewardAd implements OverseaLoadAdUtil.InitCallBack {
    private static final String TAG = "AdMobRewardVideoAdAdapter";

    /**
     * Set only by the load callback in this class and cleared on dismissal or show failure. When
     * both ad objects are present, showAd uses this one first.
     */
    private RewardedAd mRewardedAd;

    /**
     * Never assigned in this class, only cleared. Subclasses fill it, and showAd and isValid here
     * accept it as the alternative ad object.
     */
    protected RewardedInterstitialAd mRewardedInterstitialAd;

    protected AdListener mListener;

    protected String mPosId;
    /**
     * Passed to ThrottleUtil together with the adapter class each time loadAd runs.
     */
    private final String mExt;

    protected OnUserEarnedRewardListener mOnUserEarnedRewardListener;

    protected FullScreenContentCallback mFullScreenContentCallback;

    /**
     * 广告加载时间戳，用于过期判断
     */
    protected long mLoadTime;

    /**
     * 是否已展示，防止重复展示
     */
    protected boolean mHasShown;

    /**
     * 统一日志管理器
     */
    private final AdapterLogger logger = new AdapterLogger("AdMob", AdapterLogger.AdType.REWARD_VIDEO);

   /**
    * Read only in onInitSuccess, where it sets the app-wide mute flag. setVolumeOn therefore has
    * to run before initialization completes to affect the next load.
    */
   private boolean mVolumeOn = true;

    public AdMobRewardVideoAdAdapter(Context context,
                                      String gdtAppId,
                                      String gdtPosId,
                                      String ext) {
        super(context, gdtAppId, gdtPosId, ext);
        this.mPosId = gdtPosId;
        this.mExt = ext;
    }

    @Override
    public void setAdListener(AdListener listener) {
        // Every event path checks this for null, so without a listener, loads and shows still run
        // but report nothing.
        mListener = listener;
    }

    /**
     * 加载广告 - 使用限流控制
     */
    @Override
    public void loadAd() {
        // Loading is indirect: the request itself is made in loadAdAfterInitSuccess, which
        // onInitSuccess calls after initialization succeeds.
        OverseaLoadAdUtil.load(
            this,
            AdmobManager.getInstance(),
                ThrottleUtil.getInstance(mExt,AdMobRewardVideoAdAdapter.class));
    }

    /**
     * SDK初始化成功后加载广告
     */
    protected void loadAdAfterInitSuccess() {
        final Context context = getContext();
        // Without a context no request is made. The listener gets event 107 with code 5004 and
        // sub-code -2, the same shape as an SDK load failure.
        if (context == null) {
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(107, 5004, -2, "context_error"));
            }
            return;
        }

        // 使用AdMob SDK加载广告
        RewardedAd.load(
            context,
            mPosId,
            AdmobManager.getAdRequest(),
            new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // The AdMob error code and message are passed through unchanged as the event's
                    // sub-code and text.
                    int errorCode = loadAdError.getCode();
                    String errorMessage = loadAdError.getMessage();

                    // 使用统一日志格式
                    logger.logAdLoadFailed(errorCode, errorMessage);

                    if (mListener != null) {
                        mListener.onAdEvent(new AdEvent(107, 5004, errorCode, errorMessage));
                    }
                }

                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                    // 使用统一日志格式
                    logger.logAdLoaded();
                    mRewardedAd = rewardedAd;
                    // A new load restarts the validity window from now and clears the shown flag;
                    // isValid needs both before it can return true again.
                    mLoadTime = System.currentTimeMillis();
                    mHasShown = false;

                    // 通知广告加载成功
                    if (mListener != null) {
                        // Each successful load sends two events in this order: 100, then 201.
                        mListener.onAdEvent(new AdEvent(100));
                        mListener.onAdEvent(new AdEvent(201));
                    }
                }
            });
    }

    /**
     * 展示广告 - 无参数版本
     */
    @Override
    public void showAd() {
        // Uses the Activity held by the base class. When it is null the event code is 7000, while
        // the overload reports 7001 for a null argument.
        final Activity activity = getActivity();
        if (activity == null) {
            logger.logAdShowFailed("Activity is null");
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(110, null, 7000, "Activity is null"));
            }
            return;
        }
        showAd(activity);
    }

    /**
     * 展示广告 - 带Activity参数
     */
    @Override
    public void showAd(Activity activity) {
        // 使用统一日志格式
        logger.logAdShowStart();

        if (activity == null) {
            logger.logAdShowFailed("Activity is null");
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(110, null, 7001, "Activity is null"));
            }
            return;
        }

        // 检查广告有效性（包括过期检查）
        if (!(isValid())) {
            logger.logAdShowFailed("The ad is invalid");
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(110, null, 7000, "Ad is invalid"));
            }
            return;
        }

        // 标记已展示
        mHasShown = true;

        // 创建全屏回调
        mFullScreenContentCallback =new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                logger.logAdClicked();

                if (mListener != null) {
                    mListener.onAdEvent(new AdEvent(105));
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                logger.logAdClosed();

                // 清理引用
                mRewardedAd = null;
                mRewardedInterstitialAd = null;

                if (mListener != null) {
                    mListener.onAdEvent(new AdEvent(106));
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                logger.logAdShowFailed(adError.getCode(), adError.getMessage());

                // 清理引用
                mRewardedAd = null;
                mRewardedInterstitialAd = null;

                if (mListener != null) {
                    mListener.onAdEvent(new AdEvent(110, null, adError.getCode(), adError.getMessage()));
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                logger.logAdImpressed();

                if (mListener != null) {
                    mListener.onAdEvent(new AdEvent(103));
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                logger.logAdShown();

                if (mListener != null) {
                    mListener.onAdEvent(new AdEvent(102));
                }
            }
        };

        // 创建奖励回调
        mOnUserEarnedRewardListener = rewardItem -> {
            // 使用统一日志格式
            logger.logRewardEarned();

            if (mListener != null) {
                // The rewardItem's type and amount are not forwarded; the listener only gets event
                // 104 with an empty string.
                mListener.onAdEvent(new AdEvent(104, ""));
            }
        };

        // 展示广告
        if (mRewardedAd != null) {
            // The callback is attached before show so that impression, click, dismissal and
            // show-failure events reach the listener for this display.
            mRewardedAd.setFullScreenContentCallback(mFullScreenContentCallback);
            mRewardedAd.show(activity, mOnUserEarnedRewardListener);
        } else if (mRewardedInterstitialAd != null) {
            mRewardedInterstitialAd.setFullScreenContentCallback(mFullScreenContentCallback);
            mRewardedInterstitialAd.show(activity, mOnUserEarnedRewardListener);
        } else {
            // Reached only if neither ad object is set at this point; it reports the same event
            // and code as the isValid failure.
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(110, null, 7000, "Ad is invalid"));
            }
        }
    }

    /**
     * SDK初始化成功回调
     */
    @Override
    public void onInitSuccess() {
        // 记录初始化成功日志
        logger.logInitSuccess();

        // 设置静音状态
        MobileAds.setAppMuted(!mVolumeOn);

        // 初始化完成后再加载广告
        loadAdAfterInitSuccess();
    }

    /**
     * Initialization failure is reported with the same event type and code as a load failure,
     * carrying the init error code and message instead.
     */
    @Override
    public void onInitFail(int errorCode, String msg) {
        logger.logInitFailed(errorCode, msg);
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(107, 5004, errorCode,msg));
        }

    }

    /**
     * Either ad object counts, so one check serves both ad types. isExpired passes the load time
     * and 3,600,000 ms (one hour) to AdExpirationUtils.
     */
    @Override
    public boolean isValid() {
        // 检查广告对象、展示状态、过期时间
        return (mRewardedAd != null || mRewardedInterstitialAd != null) &&
               !mHasShown &&
               !isExpired();
    }

    /**
     * 检查广告是否过期
     * @return 是否过期
     */
    protected boolean isExpired() {
        // 使用AdExpirationUtils进行过期检查，有效期1小时
        return AdExpirationUtils.isAdExpired(mLoadTime, 3600000L);
    }



    /**
     * The options are dropped and nothing is passed to the SDK, so this adapter sets up no
     * server-side reward verification.
     */
    @Override
    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        // 不处理服务器端验证选项
    }


    @Override
    public void setVolumeOn(boolean volumeOn) {mVolumeOn = volumeOn;}
}

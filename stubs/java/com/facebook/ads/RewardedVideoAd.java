package com.facebook.ads;

import android.content.Context;

import stubs.ads.StubAds;

/** Stand-in for the Meta Audience Network SDK: see stubs.ads.StubAds. */
public class RewardedVideoAd extends StubMetaAd {
    private S2SRewardedVideoAdListener listener;

    public interface RewardedVideoLoadAdConfig {
    }

    public interface RewardedVideoAdLoadConfigBuilder {
        RewardedVideoAdLoadConfigBuilder withAdListener(S2SRewardedVideoAdListener listener);

        RewardedVideoAdLoadConfigBuilder withFailOnCacheFailureEnabled(boolean enabled);

        RewardedVideoAdLoadConfigBuilder withRewardData(RewardData rewardData);

        RewardedVideoAdLoadConfigBuilder withBid(String bid);

        RewardedVideoLoadAdConfig build();
    }

    private static final class Config implements RewardedVideoLoadAdConfig, RewardedVideoAdLoadConfigBuilder {
        S2SRewardedVideoAdListener listener;

        @Override
        public RewardedVideoAdLoadConfigBuilder withAdListener(S2SRewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public RewardedVideoAdLoadConfigBuilder withFailOnCacheFailureEnabled(boolean enabled) {
            // This stub ignores this setting, unlike the SDK.
            return this;
        }

        @Override
        public RewardedVideoAdLoadConfigBuilder withRewardData(RewardData rewardData) {
            return this;
        }

        @Override
        public RewardedVideoAdLoadConfigBuilder withBid(String bid) {
            // This stub ignores the bid, whereas the SDK loads the ad for that bid payload.
            return this;
        }

        @Override
        public RewardedVideoLoadAdConfig build() {
            return this;
        }
    }

    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new Config();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        listener = ((Config) config).listener;
        load(listener, null);
    }

    /** Shows over the context given at creation if it is an activity, else over the current activity. */
    public boolean show() {
        return showFullScreen(StubAds.REWARDED_COLOR, () -> {
            if (listener != null) {
                listener.onLoggingImpression(this);
                // This stub sends completion and reward-server success as soon as the ad shows,
                // whereas the SDK sends them only after the video ends and its server confirms the
                // reward.
                listener.onRewardedVideoCompleted();
                listener.onRewardServerSuccess();
            }
        }, () -> {
            if (listener != null) {
                listener.onRewardedVideoClosed();
            }
        });
    }
}

package com.facebook.ads;

import android.content.Context;

import stubs.ads.StubAds;

/** Stand-in for the Meta Audience Network SDK: see stubs.ads.StubAds. */
public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public interface InitResult {
        boolean isSuccess();

        String getMessage();
    }

    public interface InitSettingsBuilder {
        InitSettingsBuilder withInitListener(InitListener listener);

        void initialize();
    }

    /** Init always succeeds. */
    public static InitSettingsBuilder buildInitSettings(Context context) {
        StubAds.rememberContext(context);
        return new InitSettingsBuilder() {
            private InitListener listener;

            @Override
            public InitSettingsBuilder withInitListener(InitListener listener) {
                this.listener = listener;
                return this;
            }

            @Override
            public void initialize() {
                // With no listener this stub returns without doing anything, whereas the SDK still
                // initializes.
                if (listener == null) {
                    return;
                }
                final InitListener l = listener;
                StubAds.post(() -> l.onInitialized(new InitResult() {
                    @Override
                    public boolean isSuccess() {
                        // This stub always reports success, unlike the SDK, whose init result can
                        // report a failure.
                        return true;
                    }

                    @Override
                    public String getMessage() {
                        return "Initialized";
                    }
                }));
            }
        };
    }
}

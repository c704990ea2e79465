/*
 * Banner ad view that exposes its inherited adCore loader through getMediator, so the preview
 * fragment can register itself as the loader's listener.
 */
package com.qq.e.tan.preview;

import android.content.Context;

import com.qq.e.tan.api.ads.TanAdView;
import com.qq.e.tan.mediation.BaseMediationLoader;

public final class BannerAdView extends TanAdView {

    public BannerAdView(Context context, String mediationId) {
        super(context, mediationId);
    }

    public BaseMediationLoader getMediator() {
        return this.adCore;
    }
}

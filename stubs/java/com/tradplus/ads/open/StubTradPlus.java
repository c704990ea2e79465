package com.tradplus.ads.open;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.util.function.Consumer;

import stubs.ads.StubAds;

/**
 * Stand-in for the TradPlus SDK: the one-layer waterfall the stand-ins' ads load through (the
 * placeholder source fills unless the unit id starts with "nofill"). See stubs.ads.StubAds.
 */
public final class StubTradPlus {
    private StubTradPlus() {
    }

    public static TPAdInfo info(String adUnitId) {
        TPAdInfo info = new TPAdInfo();
        info.adSourceName = "StandIn";
        info.adSourceId = "standin-" + adUnitId;
        info.ecpm = "2.0";
        info.ecpmPrecision = "exact";
        info.loadTime = 10;
        info.configBean = new TPAdInfo.ConfigBean(adUnitId);
        return info;
    }

    /** Runs the layer callbacks, then onLoaded(info) or onFailed(error), then onAdAllLoaded. */
    public static void load(final String adUnitId, final LoadAdEveryLayerListener layers,
                            final Consumer<TPAdInfo> onLoaded, final Consumer<TPAdError> onFailed) {
        StubAds.post(() -> {
            TPAdInfo info = info(adUnitId);
            if (layers != null) {
                layers.onAdStartLoad(adUnitId);
                layers.oneLayerLoadStart(info);
            }
            boolean filled = !StubAds.noFill(adUnitId);
            if (filled) {
                if (layers != null) {
                    layers.oneLayerLoaded(info);
                }
                onLoaded.accept(info);
            } else {
                TPAdError error = new TPAdError(TPAdError.NO_FILL, StubAds.NO_FILL_MESSAGE);
                if (layers != null) {
                    layers.oneLayerLoadFailed(error, info);
                }
                onFailed.accept(error);
            }
            if (layers != null) {
                layers.onAdAllLoaded(filled);
            }
        });
    }
}

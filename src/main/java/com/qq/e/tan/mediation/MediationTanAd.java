package com.qq.e.tan.mediation;

import com.qq.e.tan.api.AdSize;
import com.qq.e.tan.api.TanAd;
import com.qq.e.tan.api.TanAdFormat;
import com.qq.e.tan.mediation2.NetworkConfig;

/**
 * The ad a loader won: its format and unit, the winning network and its price. Revenue is the
 * price per thousand impressions in micros, turned into currency units per impression.
 */
public final class MediationTanAd extends TanAd {
    public final String adUnitId;
    public final TanAdFormat format;
    public final NetworkConfig winner;
    public final AdSize size;

    public MediationTanAd(BaseMediationLoader loader) {
        this.adUnitId = loader.mediationId;
        this.format = loader.adFormat;
        this.winner = loader.winnerConfig;
        this.size = (format == TanAdFormat.BANNER || format == TanAdFormat.MREC) && winner != null
                ? new AdSize(winner.bannerWidth, winner.bannerHeight) : AdSize.UNSPECIFIED;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public AdSize getSize() {
        return size;
    }

    @Override
    public TanAdFormat getFormat() {
        return format;
    }

    @Override
    public String getNetworkName() {
        return winner == null ? null : winner.adnName;
    }

    @Override
    public double getRevenue() {
        if (winner == null) {
            return -1.0;
        }
        long price = winner.isBidding ? winner.ecpm : winner.price;
        return price < 0 ? -1.0 : price / 1000000.0 / 1000.0;
    }
}

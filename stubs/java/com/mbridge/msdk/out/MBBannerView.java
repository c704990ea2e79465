package com.mbridge.msdk.out;

import android.content.Context;
import android.widget.FrameLayout;

import stubs.ads.StubAds;

/** Stand-in for the Mintegral (MBridge) SDK: see stubs.ads.StubAds. */
public final class MBBannerView extends FrameLayout {
    private BannerSize size;
    private String placementId;
    private String unitId;
    private BannerAdListener listener;
    private String requestId = "";

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
        this.size = size;
        this.placementId = placementId;
        this.unitId = unitId;
    }

    /**
     * Empty here: no automatic refresh, unlike Mintegral's banner, which reloads on this interval.
     */
    public void setRefreshTime(int seconds) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setAllowShowCloseBtn(boolean allow) {
    }

    public void load() {
        requestId = "req-" + unitId + "-" + System.currentTimeMillis();
        final MBridgeIds ids = new MBridgeIds(placementId, unitId);
        StubAds.post(() -> {
            if (listener == null) {
                return;
            }
            if (StubAds.noFill(unitId) || StubAds.noFill(placementId)) {
                listener.onLoadFailed(ids, StubMBridgeAd.NO_FILL);
                return;
            }
            StubAds.fillBanner(this, unitId != null ? unitId : placementId, size.getWidth(), size.getHeight(), () -> {
                if (listener != null) {
                    listener.onLogImpression(ids);
                }
            });
            listener.onLoadSuccessed(ids);
        });
    }

    /**
     * The bid token is ignored here and a plain load runs, unlike Mintegral.
     */
    public void loadFromBid(String bidToken) {
        load();
    }

    public String getRequestId() {
        return requestId;
    }

    public void release() {
        removeAllViews();
        listener = null;
    }
}

package com.mbridge.msdk.out;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import stubs.ads.StubAds;

/**
 * Stand-in for the Mintegral (MBridge) SDK: the shared part of the stand-ins' handlers (the ids, the
 * no-fill rule, the request id and the full-screen show). See stubs.ads.StubAds.
 */
public abstract class StubMBridgeAd {
    /** The stand-in's no-fill message: the code, a colon, the text. */
    public static final String NO_FILL = StubAds.NO_FILL_CODE + ": " + StubAds.NO_FILL_MESSAGE;

    protected final Context context;
    protected final MBridgeIds ids;
    protected final String placementId;
    protected final String unitId;
    protected boolean ready;
    private String requestId = "";

    protected StubMBridgeAd(Context context, String placementId, String unitId) {
        this.context = context;
        this.placementId = placementId;
        this.unitId = unitId;
        this.ids = new MBridgeIds(placementId, unitId);
        StubAds.rememberContext(context);
    }

    protected boolean noFill() {
        return StubAds.noFill(unitId) || StubAds.noFill(placementId);
    }

    protected void newRequest() {
        requestId = "req-" + unitId + "-" + System.currentTimeMillis();
    }

    public String getRequestId() {
        return requestId;
    }

    protected Activity activity() {
        return context instanceof Activity ? (Activity) context : StubAds.currentActivity();
    }

    protected void showFullScreen(int color, Runnable onShown, Runnable onDismissed) {
        ready = false;
        StubAds.showFullScreen(activity(), unitId, color, onShown, onDismissed);
    }

    /** Whether a listener is set; the calls below reach it only then. */
    protected abstract boolean hasListener();

    protected abstract void notifyLoadFailed(String message);

    protected abstract void notifyLoaded();

    protected abstract void notifyShowFailed(String message);

    protected abstract void notifyShown();

    protected abstract void notifyClosed();

    /** Loads one full-screen ad: a no-fill unit fails, any other fills. */
    protected void loadAd() {
        newRequest();
        StubAds.post(() -> {
            if (!hasListener()) {
                return;
            }
            if (noFill()) {
                notifyLoadFailed(NO_FILL);
                return;
            }
            ready = true;
            notifyLoaded();
        });
    }

    /** Shows over the context given at creation if it is an activity, else over the current activity. */
    protected void showAd(int color) {
        if (!ready || activity() == null) {
            Log.e("MBridgeSDK", "The ad is not ready or there is no activity to show it in");
            if (hasListener()) {
                notifyShowFailed("-1: ad not ready");
            }
            return;
        }
        showFullScreen(color, () -> {
            if (hasListener()) {
                notifyShown();
            }
        }, () -> {
            if (hasListener()) {
                notifyClosed();
            }
        });
    }
}

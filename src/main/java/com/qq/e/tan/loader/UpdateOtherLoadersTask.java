/*
 * Decides whether the semi-auto config should load; posted after client bidding or server bidding
 * finishes. It compares the semi-auto price with the highest waterfall price and the client
 * bidding price. When loading is worthwhile, it creates the adapter, arms the semi-auto timeout
 * and asks the adapter factory to load it; otherwise it finishes the semi-auto loader or waits.
 */
package com.qq.e.tan.loader;

import android.os.SystemClock;

import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.common.TimeUtil;
import com.qq.e.tan.mediation2.NetworkConfig;
import com.qq.e.tan.waterfall.SemiAutoLoader;
import com.qq.e.tan.waterfall.SemiAutoTimeoutTask;

public final class UpdateOtherLoadersTask implements Runnable {
    public final AdLoadController controller;

    public UpdateOtherLoadersTask(AdLoadController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        SemiAutoLoader mSemiAutoLoader = controller.semiAutoLoader;
        long mWaterfallHighestPrice = controller.waterfallHighestPrice;
        boolean mWaterfallLoaderLoaded = controller.waterfallLoader.isFinish();
        long mC2SWinPrice = controller.clientBiddingPrice;
        boolean mC2SLoaderLoaded = controller.clientBiddingLoader.isFinish();
        Logger2.log(1, "f", "updateOtherLoadersState:" + mSemiAutoLoader.networkConfig
                + ", waterfallHighestPrice: " + mWaterfallHighestPrice
                + ", isWaterfallFinish: " + mWaterfallLoaderLoaded
                + ", c2sWinPrice: " + mC2SWinPrice +", isC2SFinish: " + mC2SLoaderLoaded);
        // Needs a config, a loader not yet started (startState 0) and finished client bidding;
        // otherwise nothing happens and a later post decides.
        if (mSemiAutoLoader.networkConfig != null && mSemiAutoLoader.startState == 0 && mC2SLoaderLoaded) {

            // With a waterfall highest price of 200 and a semi-auto price of 300, a client price
            // of 350 finishes semi-auto without loading, since 300 <= 350, while a client price of
            // 250 starts it.
            if (mSemiAutoLoader.networkConfig.price > mWaterfallHighestPrice) {
                if (mSemiAutoLoader.networkConfig.price <= mC2SWinPrice) {
                    mSemiAutoLoader.finishLoad();
                } else {
                    mSemiAutoLoader.startState = 1;
                    mSemiAutoLoader.networkConfig.requestId = TimeUtil.now();
                    NetworkConfig config = mSemiAutoLoader.networkConfig;
                    config.extra = mSemiAutoLoader.mediationConfig.debugInfo;
                    mSemiAutoLoader.adapter = mSemiAutoLoader.controller.createAdapter(config);
                    Logger2.log(1, "f", "start semi-auto:" + mSemiAutoLoader.networkConfig
                            + ", waterfallHighestPrice: " + mWaterfallHighestPrice
                            + ", mAdapter: " + mSemiAutoLoader.adapter);

                    // The config is reset after the adapter is created and becomes the loader's
                    // only loaded config, so the final merge reports just this attempt.
                    mSemiAutoLoader.networkConfig.reset();
                    mSemiAutoLoader.loadedConfigs.clear();
                    mSemiAutoLoader.loadedConfigs.add(mSemiAutoLoader.networkConfig);

                    // A factory that returns no adapter finishes the loader at once.
                    if (mSemiAutoLoader.adapter == null) {
                        mSemiAutoLoader.finishLoad();
                    } else {
                        // startTime is used later by RecordResultTask to compute the duration, and
                        // the timeout is posted under the loader's own token.
                        mSemiAutoLoader.networkConfig.startTime = System.currentTimeMillis();
                        mSemiAutoLoader.networkConfig.loadCount = 3;
                        mSemiAutoLoader.handler.postAtTime(new SemiAutoTimeoutTask(mSemiAutoLoader),
                                mSemiAutoLoader.token, SystemClock.uptimeMillis() + mSemiAutoLoader.timeoutMillis);
                        mSemiAutoLoader.controller.adapterFactory.onLoadAdapter(mSemiAutoLoader.adapter, mSemiAutoLoader.networkConfig.adnetId);
                    }
                }
            } else if (mWaterfallLoaderLoaded) {
                mSemiAutoLoader.finishLoad();
            }
        }

    }

}

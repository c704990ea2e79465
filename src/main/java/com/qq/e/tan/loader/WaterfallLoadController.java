/*
 * Runs bidding first and the waterfall after it: execute starts only server and client bidding,
 * and updateBiddingCost starts the waterfall once both bidders are finished, using the higher bid
 * as its floor. The final winner is chosen when the semi-auto and waterfall loaders are both
 * finished.
 */
package com.qq.e.tan.loader;

import android.os.SystemClock;

import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.interfaces.IBaseAdnAd;
import com.qq.e.tan.mediation.BaseMediationLoader;
import com.qq.e.tan.mediation2.MediationConfig;
import com.qq.e.tan.mediation2.NetworkConfig;
import com.qq.e.tan.waterfall.BaseLoader;

public final class WaterfallLoadController extends AdLoadController {

    public WaterfallLoadController(MediationConfig mediationConfig, BaseMediationLoader adapterFactory) {
        super(mediationConfig, adapterFactory);
    }

    @Override
    public final void onLoaderFinished(BaseLoader loader, IBaseAdnAd adapter, NetworkConfig config) {
        Logger2.log(1, "h", "onFinish loader: " + loader + ", adapter: " + adapter + ", networkConfig: " + config);
        super.onLoaderFinished(loader, adapter, config);
        // Only a finish from semi-auto or the waterfall can end the load, so a bidder finishing
        // alone never triggers executeFinish.
        if ((loader == semiAutoLoader || loader == waterfallLoader)
                && semiAutoLoader.isFinish() && waterfallLoader.isFinish()) {
            executeFinish();
        }
    }

    @Override
    public final void updateBiddingCost() {
        clientBiddingPrice = clientBiddingConfig != null ? clientBiddingConfig.ecpm : -1;
        serverBiddingPrice = serverBiddingConfig != null ? serverBiddingConfig.ecpm : -1;
        // Called after each bidder finishes, but loads the waterfall only once both are finished;
        // for example, server 400 and client -1 give a floor of 400.
        if (clientBiddingLoader.isFinish() && serverBiddingLoader.isFinish()) {
            long biddingVictorCost = Math.max(serverBiddingPrice, clientBiddingPrice);
            Logger2.log(1, "j", "setBiddingVictorCost: " + biddingVictorCost);
            waterfallLoader.biddingVictorCost = biddingVictorCost;
            waterfallLoader.loadAdapters();
        }
    }

    @Override
    public final void execute() {
        running = true;
        // Falls back to 5000 ms when the configured total timeout is zero or negative.
        mainHandler.postAtTime(new TimeoutTask(this), handlerToken, SystemClock.uptimeMillis() + (timeoutMillis > 0 ? timeoutMillis : 5000));
        loadedConfigs.clear();
        Logger2.log(1, "h", "execute");
        serverBiddingLoader.startLoad();
        // The waterfall is not started here; updateBiddingCost starts it after bidding.
        clientBiddingLoader.startLoad();
    }
}

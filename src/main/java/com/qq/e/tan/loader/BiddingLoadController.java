/*
 * Runs every loader at once: execute starts server bidding, client bidding and the waterfall
 * together and arms the total timeout, and the final winner is picked only after all four loaders
 * report finished.
 */
package com.qq.e.tan.loader;

import android.os.SystemClock;

import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.interfaces.IBaseAdnAd;
import com.qq.e.tan.mediation.BaseMediationLoader;
import com.qq.e.tan.mediation2.MediationConfig;
import com.qq.e.tan.mediation2.NetworkConfig;
import com.qq.e.tan.waterfall.BaseLoader;

public final class BiddingLoadController extends AdLoadController {


    public BiddingLoadController(MediationConfig mediationConfig,
                                 BaseMediationLoader mediationLoader) {
        super(mediationConfig, mediationLoader);
    }

    @Override
    public final void onLoaderFinished(BaseLoader loader, IBaseAdnAd adaper, NetworkConfig networkConfig) {
        Logger2.log(1, "g", "onFinish loader: " + loader + ", adapter: " + adaper + ", networkConfig: " + networkConfig);
        super.onLoaderFinished(loader, adaper, networkConfig);
        // executeFinish runs once the last of the four loaders finishes; semi-auto counts too, and
        // it finishes through SetSemiAutoConfigTask when the server response has no semi-auto
        // config.
        if (waterfallLoader.isFinish() && clientBiddingLoader.isFinish()
                && serverBiddingLoader.isFinish() && semiAutoLoader.isFinish()) {
            executeFinish();
        }
    }

    @Override
    public final void updateBiddingCost() {
        // A loader's price changes only once that loader is finished; otherwise it keeps its
        // earlier value, starting at -1.
        if (clientBiddingLoader.isFinish()) {
            clientBiddingPrice = clientBiddingConfig != null ? clientBiddingConfig.ecpm : -1;
        }
        if (serverBiddingLoader.isFinish()) {
            serverBiddingPrice = serverBiddingConfig != null ? serverBiddingConfig.ecpm : -1;
        }
        // For example, client 300 and server -1 set the waterfall floor to 300.
        long biddingVictorCost = Math.max(clientBiddingPrice, serverBiddingPrice);
        Logger2.log(1, "j", "setBiddingVictorCost: " + biddingVictorCost);
        waterfallLoader.biddingVictorCost = biddingVictorCost;
    }

    @Override
    public final void execute() {
        running = true;
        // Falls back to 5000 ms when the configured total timeout is zero or negative.
        mainHandler.postAtTime(new TimeoutTask(this), handlerToken, SystemClock.uptimeMillis() + (timeoutMillis > 0 ? timeoutMillis : 5000));
        loadedConfigs.clear();
        Logger2.log(1, "g", "execute");
        serverBiddingLoader.startLoad();
        clientBiddingLoader.startLoad();
        // The waterfall starts at once, before any bidding price is known.
        waterfallLoader.loadAdapters();
    }
}

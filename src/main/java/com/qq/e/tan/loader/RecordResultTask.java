/*
 * Applies one adapter load result, on the main thread, to each loader that may own that adapter:
 * client bidding, then waterfall, then the server bidding dispatcher, then semi-auto. Each section
 * finds its own record, by adapter hash code in the client bidding and waterfall maps and by
 * identity for the server pending adapter and the semi-auto adapter. A section whose lookup or
 * check fails changes nothing. A matching section copies the result into the NetworkConfig,
 * updates that loader's best ad and calls its finish or progress check, which is how results move
 * the controller toward a winner.
 */
package com.qq.e.tan.loader;

import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.interfaces.IBaseAdnAd;
import com.qq.e.tan.mediation2.LoadResult;
import com.qq.e.tan.mediation2.NetworkConfig;
import com.qq.e.tan.waterfall.BiddingLoader;
import com.qq.e.tan.waterfall.NetworkConfigPool;
import com.qq.e.tan.waterfall.SemiAutoLoader;
import com.qq.e.tan.waterfall.WaterfallDispatcher;
import com.qq.e.tan.waterfall.WaterfallLoader;

public final class RecordResultTask implements Runnable {

    public final AdLoadController controller;
    public final LoadResult result;

    public RecordResultTask(AdLoadController controller, LoadResult result) {
        this.controller = controller;
        this.result = result;
    }
    @Override
    public final void run() {
        IBaseAdnAd adapter;
        {
            int state;
            boolean isClientBiddingSuccess;
            BiddingLoader mClientBiddingLoader = controller.clientBiddingLoader;
            long ecpm1 = result.ecpm;  state = result.loadState;
            Logger2.log(1, "c", "recordBiddingResult adapter: " + result.adapter + ", loadState: " + state + ", biddingCost: " + ecpm1 + ", mStartState: " + mClientBiddingLoader.startState + ", basePrice: " + mClientBiddingLoader.mediationConfig.basePrice);
            // Keyed by the adapter's hash code; result.adapter must not be null, or this call
            // throws.
            NetworkConfig config = (NetworkConfig) mClientBiddingLoader.configs.get(result.adapter.hashCode());
            if (config != null) {
                Logger2.log(1, "c", "recordBiddingResult config: " + config);
                // The load state is written to loadCount only when startState is 1. A successful
                // bid below basePrice becomes state 4; for example, basePrice 100 and ecpm 80 turn
                // state 1 into 4, so the bid is not treated as a success below.
                if (mClientBiddingLoader.startState == 1) {
                    if (state == 1 && ecpm1 < mClientBiddingLoader.mediationConfig.basePrice) {
                        Logger2.log(2, "c", "LOAD_STATE_SUCCESS_BUT_LOWER_THAN_BASE_PRICE, adapter: "
                                + result.adapter + ", price: " + ecpm1 + ", base price: " + mClientBiddingLoader.mediationConfig.basePrice);
                        state = 4;
                    }
                    config.loadCount = state;
                }
                config.ecpm = ecpm1;
                config.reqId = result.reqId;
                // Duration is measured from the config's startTime to this moment.
                config.duration = System.currentTimeMillis() - config.startTime;
                config.state = result.state;
                config.errorMsg = result.errorMessage;
                config.bidToken = result.bidToken;
                config.bidExt = result.bidExt;
                config.bidPayload = result.bidPayload;
                config.winNotifyUrl = result.winNotifyUrl;
                config.lossNotifyUrl = result.lossNotifyUrl;
                config.details = result.details;

                isClientBiddingSuccess = state == 1;

                if (isClientBiddingSuccess) { // C2S 竞价成功
                    // The first success is taken; a later one replaces it only with a strictly
                    // higher ecpm, so ties keep the earlier ad.
                    if (mClientBiddingLoader.victorAd == null) {
                        mClientBiddingLoader.victorAd = result.adapter;
                        mClientBiddingLoader.victorPrice = ecpm1;
                        mClientBiddingLoader.victorConfig = config;
                    } else if (ecpm1 > mClientBiddingLoader.victorPrice) {
                        mClientBiddingLoader.victorAd = result.adapter;
                        mClientBiddingLoader.victorPrice = ecpm1;
                        mClientBiddingLoader.victorConfig = config;
                    }
                }

                // The log shows the count before the decrement. For example, remaining 1 logs 1,
                // drops to 0 and calls finishLoad exactly once. A count below zero is only logged.
                Logger2.log(1, "c", "recordBiddingResult count: " + mClientBiddingLoader.remaining--);
                if (mClientBiddingLoader.remaining <= 0) {
                    if (mClientBiddingLoader.remaining == 0) {
                        mClientBiddingLoader.finishLoad();
                    } else {
                        Logger2.log("c", "checkBiddingConfigsResult error, not expectation!!!!! " + mClientBiddingLoader.remaining, null, 1);
                    }
                }

            }
            {
                int mWaterfallLoadedState;
                long biddingCost1;
                WaterfallLoader mWaterfallLoader = controller.waterfallLoader;
                adapter = result.adapter;
                mWaterfallLoadedState = result.loadState;
                biddingCost1 = result.ecpm;
                Logger2.log(1, "j", "recordWaterfallResult adapter:" + adapter + ", loadState: " + mWaterfallLoadedState + ", biddingCost: " + biddingCost1 + ", mStartState: " + mWaterfallLoader.startState);
                // Waterfall results are recorded only while the waterfall loader's state is 1.
                if (mWaterfallLoader.state == 1) {
                    NetworkConfig networkConfig = (NetworkConfig) mWaterfallLoader.adConfigMap.get(adapter.hashCode());
                    if (networkConfig != null) {
                        // A config whose loadCount is 6 is only logged as terminated and keeps its
                        // fields.
                        if (networkConfig.loadCount != 6) {
                            // 从执行队列中删除该节点
                            NetworkConfigPool pool = mWaterfallLoader.networkPool;
                            // Clears the config's slot in the pool; when it is not found, it was
                            // already removed and this is logged.
                            int i = 0;
                            while (true) {
                                if (i >= pool.slots.length) {
                                    Logger2.log(1, "j", "recordWaterfallResult config has been removed, " + networkConfig);
                                    break;
                                }
                                if (pool.slots[i] == networkConfig) {
                                    pool.slots[i] = null;
                                    break;
                                }
                                i++;
                            }
                            networkConfig.duration = System.currentTimeMillis() - networkConfig.startTime;
                            networkConfig.state = result.state;
                            networkConfig.errorMsg = result.errorMessage;
                            networkConfig.bidToken = result.bidToken;
                            networkConfig.bidExt = result.bidExt;
                            networkConfig.bidPayload = result.bidPayload;
                            networkConfig.winNotifyUrl = result.winNotifyUrl;
                            networkConfig.lossNotifyUrl = result.lossNotifyUrl;
                            networkConfig.details = result.details;
                            Logger2.log(1, "j", "recordWaterfallResult config:" + networkConfig);
                            networkConfig.loadCount = mWaterfallLoadedState;
                            networkConfig.reqId = result.reqId;

                            // The victor is replaced when its own config is missing from the map
                            // or the new config's price is strictly higher; the waterfall compares
                            // price, not ecpm.
                            if (mWaterfallLoadedState == 1) {
                                if (mWaterfallLoader.victorAd == null) {
                                    mWaterfallLoader.victorAd = adapter;
                                    mWaterfallLoader.victorConfig = networkConfig;
                                } else {
                                    NetworkConfig victorConfig = (NetworkConfig) mWaterfallLoader.adConfigMap.get(mWaterfallLoader.victorAd.hashCode());
                                    if (victorConfig == null || networkConfig.price > victorConfig.price) {
                                        mWaterfallLoader.victorAd = adapter;
                                        mWaterfallLoader.victorConfig = networkConfig;
                                    }
                                }
                            }
                            Logger2.log(1, "j", "recordWaterfallResult mWaterfallVictor: " + mWaterfallLoader.victorAd + ", mWaterfallVictorConfig: " + mWaterfallLoader.victorConfig);
                        } else {
                            Logger2.log(1, "j", "recordWaterfallResult " + networkConfig + " has been terminated");
                        }
                        // Runs whether the config was updated or already terminated.
                        mWaterfallLoader.checkLoadingAdns();
                    }
                }
            }
        }
        {
            boolean serverBiddingResult;
            int loadState1;
            LoadResult result1 = this.result;  IBaseAdnAd adapter1 = result.adapter;
            // Only the dispatcher's pending adapter in state 3 counts. Its timeout callbacks are
            // cancelled, and state 4 makes any later result for it be ignored.
            if (controller.serverBiddingLoader.state == 3 && controller.serverBiddingLoader.pendingAdapter == adapter1) {
                controller.serverBiddingLoader.handler.removeCallbacksAndMessages(controller.serverBiddingLoader.token);
                controller.serverBiddingLoader.state = 4;
                int loadState11 = result1.loadState;
                serverBiddingResult = loadState11 == 1; loadState1 = loadState11;
                controller.serverBiddingLoader.config.reqId = result1.reqId;
                controller.serverBiddingLoader.config.state = result1.state;
                controller.serverBiddingLoader.config.errorMsg = result1.errorMessage;
                controller.serverBiddingLoader.config.bidToken = result1.bidToken;
                controller.serverBiddingLoader.config.bidExt = result1.bidExt;
                controller.serverBiddingLoader.config.bidPayload = result1.bidPayload;
                controller.serverBiddingLoader.config.winNotifyUrl = result1.winNotifyUrl;
                controller.serverBiddingLoader.config.lossNotifyUrl = result1.lossNotifyUrl;
                controller.serverBiddingLoader.config.details = result1.details;

                NetworkConfig serverConfig = controller.serverBiddingLoader.config;
                serverConfig.duration = System.currentTimeMillis() - serverConfig.startTime;

                // A failed server load is marked with loadCount 8 and reported as event 1180201.
                if (!serverBiddingResult) {
                    controller.serverBiddingLoader.config.loadCount = 8;
                    WaterfallDispatcher.reportLoadEvent(1180201, controller.serverBiddingLoader.config);
                }

                Logger2.log(1, "d", "recordLoadResult: loadState = " + loadState1);
                // 如果竞价成功，则直接结束并返回该广告；如果竞价失败，说明S2SLoader没有赢
                AdLoadController dispatcherController = controller.serverBiddingLoader.controller;
                // A success ends the load with the server winner; a failure falls back to
                // chooseWinner among the waterfall, client bidding and semi-auto.
                if (serverBiddingResult) {
                    dispatcherController.finishAdapter(dispatcherController.serverBiddingAdapter, dispatcherController.serverBiddingConfig, dispatcherController.loadedConfigs);
                } else {
                    dispatcherController.chooseWinner();
                }

            }
        }
        {
            SemiAutoLoader netWorkLoader = controller.semiAutoLoader;
            IBaseAdnAd adapter2 = result.adapter;
            int state2 = result.loadState;
            long ecpm2 = result.ecpm;
            Logger2.log(1, "f", "recordSemiAutoResult mAdapter:" + netWorkLoader.adapter + ", loadState: " + state2 + ", biddingCost: " + ecpm2 + ", mStartState: " + netWorkLoader.startState + ", adapter: " + adapter2);

            // Ignores results for other adapters, and any result after the semi-auto loader has
            // finished.
            if (adapter2 == netWorkLoader.adapter && !netWorkLoader.isFinish()) {
                netWorkLoader.networkConfig.duration = System.currentTimeMillis() - netWorkLoader.networkConfig.startTime;
                netWorkLoader.networkConfig.state = result.state;
                netWorkLoader.networkConfig.errorMsg = result.errorMessage;
                netWorkLoader.networkConfig.bidToken = result.bidToken;
                netWorkLoader.networkConfig.bidExt = result.bidExt;
                netWorkLoader.networkConfig.bidPayload = result.bidPayload;
                netWorkLoader.networkConfig.winNotifyUrl = result.winNotifyUrl;
                netWorkLoader.networkConfig.lossNotifyUrl = result.lossNotifyUrl;
                netWorkLoader.networkConfig.details = result.details;

                netWorkLoader.networkConfig.loadCount = state2;
                netWorkLoader.networkConfig.reqId = result.reqId;
                Logger2.log(1, "f", "record Semi-Auto Result mNetworkConfig:" + netWorkLoader.networkConfig);

                // loaded is set only on state 1, but the loader is finished either way.
                if (state2 == 1) {
                    netWorkLoader.loaded = true;
                }
                netWorkLoader.finishLoad();
            }
        }

    }
}

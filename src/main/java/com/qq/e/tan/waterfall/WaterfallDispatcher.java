/*
 * Runs one server-to-server bidding round and then, if asked, loads the winning ad. startLoad
 * stamps and collects the configs, arms an auction timeout under this loader's token and sends
 * token gathering and the auction to a worker pool. Answers come back through onAuctionResult,
 * which posts to the handler, records the winner and marks the losers before finishLoad. The
 * loadCount codes used are 3 (still waiting), 5 (lost), 7 (timed out) and 8 (no bid or no
 * adapter). state moves from 1 to 2 on finish, and notifyWinner sets it to 3. The auction timeout
 * and the later load timeout both sit on the handler under the same token.
 */
package com.qq.e.tan.waterfall;

import android.os.SystemClock;

import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.auction.AuctionRequester;
import com.qq.e.tan.auction.BidderTokenTask;
import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.common.ThreadPools;
import com.qq.e.tan.common.TimeUtil;
import com.qq.e.tan.config.MediationManager;
import com.qq.e.tan.interfaces.IBaseAdnAd;
import com.qq.e.tan.loader.AdLoadController;
import com.qq.e.tan.mediation2.MediationConfig;
import com.qq.e.tan.mediation2.NetworkConfig;
import com.qq.e.tan.mediation2.ServerBiddingResponse;
import com.qq.e.tan.report.ReportParams;
import com.qq.e.tan.report.ReportSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Server-side bidding. It gathers the networks' bidder tokens, sends the auction and finishes with
 * the config the server picked and its price. Only if that price wins overall does notifyWinner
 * load the ad with the server's payload (state 3); RecordResultTask or the load timeout end that
 * (state 4).
 */
public final class WaterfallDispatcher extends BaseLoader {
    public final ArrayList configs;
    public final int biddingTimeout;
    public final int loadTimeout;
    public final AdLoadController controller;
    public final ArrayList loadedConfigs = new ArrayList<>();
    public ServerBiddingResponse response;
    public NetworkConfig config;
    public IBaseAdnAd pendingAdapter;

    public WaterfallDispatcher(ArrayList configs, int biddingTimeout, int loadTimeout, MediationConfig mediationConfig, AdLoadController controller) {
        super(mediationConfig, controller);
        // A null list becomes empty, so startLoad can iterate without a null check.
        this.configs = configs != null ? configs : new ArrayList();
        this.biddingTimeout = biddingTimeout;
        this.loadTimeout = loadTimeout;
        this.controller = controller;
    }

    public void startLoad() {
        startState = 1;
        state = 1;
        loadedConfigs.clear();
        // With no configs and no semi-auto support there is nothing to auction, so the round ends
        // at once with a null config. With semi-auto support, an empty list still goes on to the
        // auction.
        if (configs.isEmpty() && !mediationConfig.supportSemiAuto) {
            finishLoad();
            return;
        }
        for (Object item : configs) {
            NetworkConfig c = (NetworkConfig) item;
            // Each config is reset and restamped, so a repeated startLoad does not carry over old
            // codes or durations.
            c.reset();
            c.extra = mediationConfig.debugInfo;
            c.startTime = System.currentTimeMillis();
            loadedConfigs.add(c);
        }
        // A non-positive bidding timeout falls back to 3000 ms, and the same value bounds the
        // token gathering.
        long timeout = biddingTimeout > 0 ? biddingTimeout : 3000;
        // If no answer arrives in time, every config still at 3 is marked 7 and the round ends.
        // finishLoad removes this callback by token, so it cannot fire after an answer has ended
        // the round.
        handler.postAtTime(() -> {
            Logger2.log(2, "d", "S2S auction timeout");
            for (Object item : loadedConfigs) {
                NetworkConfig c = (NetworkConfig) item;
                if (c.loadCount == 3) {
                    c.loadCount = 7;
                }
            }
            finishLoad();
        }, token, SystemClock.uptimeMillis() + timeout);
        // The task gets its own copy of the list, so the worker does not iterate the same list
        // object this class holds.
        ThreadPools.executor.execute(new BidderTokenTask(new ArrayList(configs), new AuctionRequester(mediationConfig, this), timeout));
    }

    /**
     * May arrive on any thread; handled on the main thread. A null response ends S2S without a bid.
     */
    public void onAuctionResult(ServerBiddingResponse resp, HashMap configMap) {
        // The work runs on the handler thread, so the fields are only written there.
        handler.post(() -> {
            // The guard drops an answer that arrives after the timeout or after an earlier answer
            // has already finished the round.
            if (isFinish()) {
                return;
            }
            response = resp;
            if (resp != null) {
                // The winner is looked up by the response's adnetId. If the map is null or has no
                // entry for that id, no config is updated, but the response is still kept.
                NetworkConfig winner = configMap == null ? null : (NetworkConfig) configMap.get(resp.adnetId);
                if (winner != null) {
                    winner.ecpm = resp.ecpm;
                    winner.requestId = resp.requestId;
                    winner.reqId = resp.requestId;
                    winner.lossUrl = resp.lossUrl;
                    winner.duration = System.currentTimeMillis() - winner.startTime;
                    config = winner;
                }
                // Every other config still waiting lost the auction and becomes 5. With no winner
                // found, every waiting config becomes 5.
                for (Object item : loadedConfigs) {
                    NetworkConfig c = (NetworkConfig) item;
                    if (c != winner && c.loadCount == 3) {
                        c.loadCount = 5;
                    }
                }
            } else {
                // A null response means there was no bid at all, so every waiting config becomes
                // 8.
                for (Object item : loadedConfigs) {
                    NetworkConfig c = (NetworkConfig) item;
                    if (c.loadCount == 3) {
                        c.loadCount = 8;
                    }
                }
            }
            Logger2.log(1, "d", "onAuctionResult: " + resp + ", winner: " + config);
            finishLoad();
        });
    }

    /**
     * An auction answer with a non-zero ret; in test mode the preview shows it as a stage.
     */
    public void onServerError(int ret, String msg) {
        handler.post(() -> {
            if (MediationManager.testModeEnabled && controller.adapterFactory.listener != null) {
                controller.adapterFactory.listener.onServerError(new AdEvent(107, ret, msg));
            }
        });
    }

    public void onBidderTokenError(NetworkConfig config, int errorCode, String errorMessage) {
        handler.post(() -> controller.reportBiddingFailure(config, errorCode, errorMessage));
    }

    /**
     * S2S won the whole load: create the winner's adapter and load it with the auction payload.
     */
    public void notifyWinner() {
        // Without both a winner and a response there is no payload to load, so the choice goes
        // back to the controller.
        if (config == null || response == null) {
            controller.chooseWinner();
            return;
        }
        // The auction's request id is kept when present. Otherwise a fresh id is generated for
        // reporting.
        config.requestId = config.requestId != null ? config.requestId : TimeUtil.generateRequestId();
        pendingAdapter = controller.createAdapter(config);
        // The controller's field is set even when creation failed, so it never keeps a previous
        // adapter.
        controller.serverBiddingAdapter = pendingAdapter;
        if (pendingAdapter == null) {
            config.loadCount = 8;
            reportLoadEvent(1180201, config);
            controller.chooseWinner();
            return;
        }
        // state 3 marks the load as in progress. The timeout below acts only while state is still
        // 3, so any code that moves state on makes that timeout do nothing.
        state = 3;
        config.startTime = System.currentTimeMillis();
        // A non-positive load timeout falls back to 5000 ms. On expiry the config is marked 7,
        // event 1180201 is reported and the controller picks another winner.
        long timeout = loadTimeout > 0 ? loadTimeout : 5000;
        handler.postAtTime(() -> {
            if (state == 3) {
                state = 4;
                config.loadCount = 7;
                reportLoadEvent(1180201, config);
                controller.chooseWinner();
            }
        }, token, SystemClock.uptimeMillis() + timeout);
        // Event 1180200 is reported before the adapter starts loading with the auction's payload.
        reportLoadEvent(1180200, config);
        controller.adapterFactory.onLoadAdapterWithPayload(pendingAdapter, config.adnetId, response.payload);
    }

    @Override
    public void finishLoad() {
        if (isFinish()) {
            return;
        }
        super.finishLoad();
        // This runs after the base finish, and the removal below cancels the auction timeout still
        // pending.
        state = 2;
        handler.removeCallbacksAndMessages(token);
        controller.onLoaderFinished(this, null, config);
    }

    @Override
    public List getAdList() {
        return loadedConfigs;
    }

    /**
     * The status argument is config.state when it is non-zero and null otherwise, so a zero state
     * is sent as absent.
     */
    public static void reportLoadEvent(int eventId, NetworkConfig config) {
        ReportParams params = new ReportParams()
                .put("mediation_id", config.mediationId)
                .put("adnet_id", config.adnetId)
                .put("placement_id", config.placementId)
                .put("adn_request_id", config.requestId)
                .put("trace_id", config.extra);
        ReportSender.send(eventId, null, config.state != 0 ? config.state : null, params);
    }
}

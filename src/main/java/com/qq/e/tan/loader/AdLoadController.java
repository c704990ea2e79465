/*
 * Coordinates four ad loaders (client bidding, waterfall, server bidding and semi-auto) that run
 * against one mediation config, collects each loader's winning adapter and config, and hands one
 * final winner to the adapter factory. Subclasses decide in execute which loaders start and, in
 * onLoaderFinished, when all of them are done. At that point they call executeFinish, which merges
 * every loader's loaded configs, turns the winners into prices and picks by price. Load results
 * arrive through recordLoadResult and, like every follow-up task here, are posted to the
 * main-thread handler, so they run one at a time against the shared winner, price and winnerType
 * fields. The total-timeout task posted under handlerToken is cancelled in finishAdapter.
 */
package com.qq.e.tan.loader;

import android.os.Handler;
import android.os.Looper;

import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.common.NoticeSender;
import com.qq.e.tan.config.MediationManager;
import com.qq.e.tan.auction.NoticeUrlProviderFactory;
import com.qq.e.tan.interfaces.IBaseAdnAd;
import com.qq.e.tan.interfaces.INoticeUrlProvider;
import com.qq.e.tan.mediation.BaseMediationLoader;
import com.qq.e.tan.mediation2.LoadResult;
import com.qq.e.tan.mediation2.MediationConfig;
import com.qq.e.tan.mediation2.NetworkConfig;
import com.qq.e.tan.mediation2.ServerBiddingResponse;
import com.qq.e.tan.sessionlog.SessionLogger;
import com.qq.e.tan.util.AdError;
import com.qq.e.tan.waterfall.BaseLoader;
import com.qq.e.tan.waterfall.BiddingLoader;
import com.qq.e.tan.waterfall.SemiAutoLoader;
import com.qq.e.tan.waterfall.WaterfallDispatcher;
import com.qq.e.tan.waterfall.WaterfallLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * 功能描述:控制多个loader同时工作
 */
public abstract class AdLoadController {
    public static final int DEFAULT_STATE = 0;

    /**
     * Main-looper handler, so every task this controller posts runs on the main thread and these
     * tasks never overlap each other.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Token used when execute posts the total-timeout task; finishAdapter removes everything
     * posted with it.
     */
    public final Object handlerToken = new Object();
    /**
     * True from execute until executeFinish; TimeoutTask reads it, so a timeout that fires after
     * the finish does nothing.
     */
    public volatile boolean running;

    public final BaseMediationLoader adapterFactory; // 用于创建Adapter
    public final BiddingLoader clientBiddingLoader; // 客户端竞价
    public final WaterfallLoader waterfallLoader; // 瀑布流
    public final WaterfallDispatcher serverBiddingLoader; // 服务端竞价
    public final SemiAutoLoader semiAutoLoader; // 半自动竞价
    /**
     * Total timeout in milliseconds; execute uses 5000 instead when this is zero or negative.
     */
    public final int timeoutMillis;

    // 各loader winner
    public IBaseAdnAd clientBiddingAdapter;
    /**
     * A null config here means that loader produced no winner, which executeFinish turns into a
     * price of -1.
     */
    public NetworkConfig clientBiddingConfig;
    public IBaseAdnAd waterfallAdapter;
    public NetworkConfig waterfallConfig;
    public IBaseAdnAd serverBiddingAdapter;
    public NetworkConfig serverBiddingConfig;
    public IBaseAdnAd semiAutoAdapter;
    public NetworkConfig semiAutoConfig;
    // 所有loader 加载的config
    public final ArrayList loadedConfigs;

    /**
     * Set by TimeoutTask; finishAdapter passes it on as isTimeout and, when no adapter won, adds
     * error 1001.
     */
    public boolean totalTimeout;
    /**
     * Winner prices, where -1 means no winner; the two bidding prices come from config ecpm, the
     * waterfall and semi-auto prices from config price.
     */
    public long clientBiddingPrice = -1;
    public long serverBiddingPrice = -1;
    public long waterfallPrice = -1;
    public long semiAutoPrice = -1;
    /**
     * Read by UpdateOtherLoadersTask; while it stays at Long.MAX_VALUE no semi-auto price can be
     * greater, so the semi-auto config is never started on price grounds.
     */
    public long waterfallHighestPrice = Long.MAX_VALUE;
    /**
     * 0 no winner, 1 waterfall, 2 client bidding, 3 server bidding, 4 semi-auto; notifyNoticeUrls
     * picks the reported price from it.
     */
    public int winnerType;
    /**
     * Client and server bidding share biddingTimeout, while the waterfall and semi-auto loaders
     * share waterfallAdnTimeout; each loader is given this controller.
     */
    public AdLoadController(MediationConfig mediationConfig, BaseMediationLoader adapterFactory) {
        ArrayList waterfall = mediationConfig.waterfallConfigs;
        ArrayList biddingConfigs = mediationConfig.biddingConfigs;
        ArrayList serverBiddingConfigs = mediationConfig.s2sBiddingConfigs;
        timeoutMillis = mediationConfig.totalTimeout;
        totalTimeout = false;
        int s2SBiddingTimeout = mediationConfig.biddingTimeout;
        int s2SLoadAdTimeout = mediationConfig.s2sLoadAdTimeout;
        int adapterTimeout = mediationConfig.waterfallAdnTimeout;
        int parallelConfigCount = mediationConfig.parallelCount;
        Logger2.log(1, "f", "constructor biddingTimeout: " + s2SBiddingTimeout + ", s2SLoadAdTimeout: " + s2SLoadAdTimeout + ", adapterTimeout: " + adapterTimeout + ", parallelConfigCount: " + parallelConfigCount);
        this.adapterFactory = adapterFactory;
        clientBiddingLoader = new BiddingLoader(biddingConfigs, s2SBiddingTimeout, mediationConfig, this);
        waterfallLoader = new WaterfallLoader(waterfall, adapterTimeout, parallelConfigCount, mediationConfig, this, this);
        serverBiddingLoader = new WaterfallDispatcher(serverBiddingConfigs, s2SBiddingTimeout, s2SLoadAdTimeout, mediationConfig, this);
        semiAutoLoader = new SemiAutoLoader(mediationConfig, adapterTimeout, this);

        // Starts empty; executeFinish appends every loader's list, and execute clears it at the
        // start of each run.
        loadedConfigs = new ArrayList<>();

    }

    /**
     * Delivers the final result to the adapter factory; adapter may be null when nothing won.
     */
    public final void finishAdapter(Object adapter, NetworkConfig config, ArrayList loadedConfigs) {
        Logger2.log(1, "f", "finish adapter: " + adapter + ", config: " + config + ", loadedConfigs: " + loadedConfigs + ", mIsTotalTimeout: " + totalTimeout);
        // Cancels the pending total-timeout task so it cannot mark a timeout after the result has
        // gone out.
        mainHandler.removeCallbacksAndMessages(handlerToken);
        boolean isTimeout = totalTimeout;
        // Only a timeout with no adapter is an error; a timeout that still produced an ad reports
        // isTimeout true with a null error.
        if (isTimeout && adapter == null) {
            this.adapterFactory.onLoadFinished((IBaseAdnAd) adapter, config, loadedConfigs, isTimeout,
                    new AdError(1001, "Ad load timeout - total timeout"));
        } else {
            this.adapterFactory.onLoadFinished((IBaseAdnAd) adapter, config, loadedConfigs, isTimeout, null);
        }
    }

    public final void executeFinish() {
        Logger2.log(1, "f", "executeFinish");

        // Cleared first, so a TimeoutTask that fires after this point is ignored.
        running = false;
        loadedConfigs.addAll(clientBiddingLoader.configList);
        loadedConfigs.addAll(waterfallLoader.loadedConfigs);
        loadedConfigs.addAll(serverBiddingLoader.loadedConfigs);
        loadedConfigs.addAll(semiAutoLoader.loadedConfigs);

        // Prices are recomputed from the winner configs; for example, a waterfall winner with
        // price 300 and no client winner gives waterfallPrice 300 and clientBiddingPrice -1.
        clientBiddingPrice = clientBiddingConfig != null ? clientBiddingConfig.ecpm : -1;
        waterfallPrice = waterfallConfig != null ? waterfallConfig.price : -1;
        serverBiddingPrice = serverBiddingConfig != null ? serverBiddingConfig.ecpm : -1;
        semiAutoPrice = semiAutoConfig != null ? semiAutoConfig.price : -1;
        Logger2.log(2, "f", "-------- WINNER LIST --------" + "\n"
                + "Server Bidding Winner: " + (serverBiddingConfig != null ? serverBiddingConfig.name : "null")
                + ", Price: " + serverBiddingPrice + "\n"
                + "Client Bidding Winner: " + (clientBiddingConfig != null ? clientBiddingConfig.name : "null")
                + ", Price: " + clientBiddingPrice + "\n"
                + "Waterfall Winner: " + (waterfallConfig != null ? waterfallConfig.name : "null")
                + ", Price: " + waterfallPrice + "\n"
                + "Semi-auto Winner: " + (semiAutoConfig != null ? semiAutoConfig.name : "null")
                + ", Price: " + semiAutoPrice);

        // Server bidding wins ties with client bidding and waterfall but must beat semi-auto
        // strictly. For example, server 500, client 500, waterfall 400 and semi-auto -1 picks
        // server bidding. Unlike the other branch, this branch does not call finishAdapter here.
        if (serverBiddingPrice >= clientBiddingPrice && serverBiddingPrice >= waterfallPrice
                && serverBiddingPrice > semiAutoPrice && serverBiddingConfig!= null) {
            winnerType = 3;
            serverBiddingLoader.notifyWinner();
        } else {
            chooseWinner();
        }
        // Runs after the winner is set, so the win or loss notices carry the winning price.
        notifyNoticeUrls(false);
    }

    /**
     * Picks among waterfall, client bidding and semi-auto. Waterfall wins a tie with client
     * bidding; both first branches need a price strictly above semi-auto. All prices at -1 with
     * no semi-auto config give winnerType 0 and a null
     * adapter.
     */
    public final void chooseWinner() {
        Object winnerAdapter;
        NetworkConfig winnerConfig;
        Logger2.log(1, "f", "waterfallPrice: " + waterfallPrice + ", biddingPrice: " + clientBiddingPrice + ", mSemiAutoPrice: " + semiAutoPrice);

        if (waterfallPrice >= clientBiddingPrice && waterfallPrice > semiAutoPrice) {
            winnerConfig = waterfallConfig;
            winnerAdapter = waterfallAdapter;
            winnerType = 1;
        } else if (clientBiddingPrice > waterfallPrice && clientBiddingPrice > semiAutoPrice) {
            winnerConfig = clientBiddingConfig;
            winnerAdapter = clientBiddingAdapter;
            winnerType = 2;
        } else {
            winnerConfig = semiAutoConfig;
            if (winnerConfig != null) {
                winnerAdapter = semiAutoAdapter;
                winnerType = 4;
            } else {
                winnerAdapter = null;
                winnerConfig = null;
                winnerType = 0;
            }
        }

        // For example, waterfall 300, client 300 and semi-auto 200 picks the waterfall with
        // winnerType 1.
        finishAdapter(winnerAdapter, winnerConfig, loadedConfigs);
    }

    /**
     * Only posts: the result is applied later on the main thread by RecordResultTask, in order
     * with the other posted tasks.
     */
    public final void recordLoadResult(LoadResult result) {
        Logger2.log(1, "f", "recordLoadResult adapter: " + result.adapter + ", loadState: " + result.loadState + ", biddingCost: " + result.ecpm);
        mainHandler.post(new RecordResultTask(this, result));
    }

    /**
     * Returns null for a null config without asking the factory.
     */
    public final IBaseAdnAd createAdapter(NetworkConfig config) {
        if (config == null) {
            return null;
        }
        IBaseAdnAd adapter = adapterFactory.createAdapter(config);
        Logger2.log(1, "o", "onCreateAdapter " + adapter + ", config: " + config);
        // The config keeps only a weak reference, so it does not by itself keep the adapter from
        // being garbage-collected.
        config.adRef = new WeakReference<>(adapter);
        return adapter;
    }
/**
     * 上报服务器竞价失败
     * @param config 竞价失败的config
     * @param error 错误码
     * @param message 错误信息
     */
    public final void reportBiddingFailure(NetworkConfig config, int error, String message) {
        // Does nothing unless test mode is on; the listener then gets event 107, and the session
        // log gets a line such as "S2S bidding failed | <name> | Error:3-<message>".
        if (adapterFactory != null && MediationManager.testModeEnabled) {
            String code = config != null ? config.name : "Unknown ADN";
            String msg = String.format(Locale.getDefault(), "S2S bidding failed | %s | Error:%d-%s",
                    code, error, message);
            if(adapterFactory.listener != null) {
                AdEvent event = new AdEvent(107, error, message);
                adapterFactory.listener.onBiddingFailure(config, event);
            }
            SessionLogger.getInstance().log("gdt_tag_event", msg, "ERROR");

        }
    }

    /**
     * Records the winner of whichever loader finished; subclasses call this first and then check
     * whether every loader they wait for is finished.
     */
    public void onLoaderFinished(BaseLoader loader, IBaseAdnAd adapter, NetworkConfig config) {
        Logger2.log(1, "f", "onFinish : " + loader + ", config: " + config + ", adapter: " + adapter);

        if (loader == clientBiddingLoader) {
            clientBiddingAdapter = adapter;
            clientBiddingConfig = config;
            // The client price is updated right away so that UpdateOtherLoadersTask, posted next,
            // compares the semi-auto price against the new bid.
            clientBiddingPrice = clientBiddingConfig != null ? clientBiddingConfig.ecpm : -1;
            mainHandler.post(new UpdateOtherLoadersTask(this));
            Logger2.log(1, "f", "onFinish C2S: mWaterfallLoadingHighestPrice = " + waterfallHighestPrice + ", mC2SBiddingPrice = " + clientBiddingPrice);
            updateBiddingCost();
        } else if (loader == serverBiddingLoader) {
            serverBiddingAdapter = adapter;
            serverBiddingConfig = config;
            // The server response may carry a semi-auto config, which has to reach the semi-auto
            // loader before the update task decides about starting it.
            ServerBiddingResponse response = serverBiddingLoader.response;
            Logger2.log(1, "f", "onFinish S2S: response = " + response);
            NetworkConfig semiAutoConfig = null;
            if (response != null) {
                semiAutoConfig = response.semiAutoConfig;
            }
            // Both tasks go to the same handler, so the semi-auto config is set before
            // UpdateOtherLoadersTask runs; a null config finishes the semi-auto loader.
            if (semiAutoConfig != null) {
                mainHandler.post(new SetSemiAutoConfigTask(this, semiAutoConfig));
            } else {
                mainHandler.post(new SetSemiAutoConfigTask(this, null));
            }
            mainHandler.post(new UpdateOtherLoadersTask(this));
            updateBiddingCost();
        } else if (loader == waterfallLoader) {
            // The waterfall only records its winner here; the price is taken in executeFinish.
            waterfallAdapter = adapter;
            waterfallConfig = config;
        } else if (loader == semiAutoLoader) {
            semiAutoAdapter = adapter;
            semiAutoConfig = config;
            // A semi-auto ad that actually loaded ends the waterfall through WaterfallStartTask.
            if (semiAutoConfig != null && semiAutoAdapter != null) {
                mainHandler.post(new WaterfallStartTask(this));
            }
        }
    }

    /**
     * Sets the bidding floor on the waterfall loader from the bidding prices; called after each
     * bidding loader finishes.
     */
    public abstract void updateBiddingCost();

    /**
     * Starts the loaders and arms the total timeout; each subclass chooses which loaders start
     * immediately.
     */
    public abstract void execute();

    /**
     * hasImp true sends only the server-bidding impression notice; false sends the win or loss
     * notices once the winner is chosen.
     */
    public final void notifyNoticeUrls(boolean hasImp) {
        // 按胜出loader的价格发送服务端竞价的曝光、竞胜或竞败URL
        int noticeType = winnerType;
        long winPrice;
        switch (noticeType) {
            case 1:
                winPrice = waterfallPrice;
                break;
            case 2:
                winPrice = clientBiddingPrice;
                break;
            case 3:
                winPrice = serverBiddingPrice;
                break;
            case 4:
                winPrice = semiAutoPrice;
                break;
            // winnerType 0 means no winner, so the notices carry a price of 0.
            default:
                winPrice = 0L;
        }

        ServerBiddingResponse response;
        INoticeUrlProvider provider;
        if (hasImp) {
            response = serverBiddingLoader.response;
            NetworkConfig winnerConfig = serverBiddingConfig;
            boolean isServerWin = winnerType == 3;
            // The impression notice is sent only when server bidding was the winner and a response
            // exists.
            if (response != null && isServerWin) {
                provider = NoticeUrlProviderFactory.createNoticeUrlProvider(winnerConfig);
                if (provider != null) {
                    NoticeSender.send(provider.getAssembledImpNoticeUrl(response.impUrl, String.valueOf((double) winPrice / 1000000)));
                }
            }
        } else {
            response = serverBiddingLoader.response;
            ArrayList configs = serverBiddingLoader.loadedConfigs;
            NetworkConfig winnerConfig = serverBiddingConfig;
            boolean isServerWin = winnerType == 3;
            if (response != null) {
                provider = NoticeUrlProviderFactory.createNoticeUrlProvider(winnerConfig);
                if (provider != null) {
                    if (isServerWin) {
                        NoticeSender.send(provider.getAssembledWinNoticeUrl(response.winUrl, String.valueOf((double) winPrice / 1000000)));
                    } else {
                        // Prices are divided by 1,000,000 and a loss adds 1.0; for example, a
                        // winPrice of 2500000 reports 2.5 on a win and 3.5 on a loss.
                        NoticeSender.send(provider.getAssembledLossNoticeUrl(response.lossUrl, String.valueOf((double) winPrice / 1000000 + 1.0)));
                    }
                }
                // Every other loaded S2S config gets a loss notice, using its lossUrl as the URL.
                if (configs != null) {
                    Iterator iterator = configs.iterator();
                    while (iterator.hasNext()) {

                        NetworkConfig config = (NetworkConfig) iterator.next();
                        // The server winner config was already notified above, so it is skipped
                        // here.
                        if (config == winnerConfig) {
                            continue;
                        }
                        String url = config.lossUrl;
                        provider = NoticeUrlProviderFactory.createNoticeUrlProvider(config);
                        if (provider != null) {
                            NoticeSender.send(provider.getAssembledLossNoticeUrl(url, String.valueOf((double) winPrice / 1000000 + 1.0)));
                        }
                    }
                }
            }
        }
    }

}

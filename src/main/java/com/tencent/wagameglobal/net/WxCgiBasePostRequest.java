/*
 * Owns one lazily built OkHttp client for JSON POSTs to game CGIs, reached through a
 * double-checked singleton whose volatile field makes the finished instance visible to other
 * threads. Enqueued calls run on a small bounded pool of named threads. callRequest only builds a
 * Call carrying fixed headers and device and SDK details, so the caller chooses when and how to
 * run it.
 */
package com.tencent.wagameglobal.net;

import com.tencent.wagameglobal.ConstantDeviceInfo;
import com.tencent.wagameglobal.Utils;
import com.tencent.wagameglobal.bridge.ContextProvider;
import com.tencent.wagameglobal.bridge.SdkServiceManager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class WxCgiBasePostRequest {

    private volatile static WxCgiBasePostRequest singleton = null;
    /**
     * Scheme and host of the CGIs the net classes call; runs and tests point it at another server.
     */
    public static volatile String host = "https://game.weixin.qq.com";
    protected OkHttpClient client;

    /**
     * Names the pool's threads "miniGameNet #1", "miniGameNet #2" and so on, counting from 1
     * across the life of the process.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(final Runnable runnable) {
            return new Thread(runnable, "miniGameNet #" + mCount.getAndIncrement());
        }
    };

    protected Request request;

    public static WxCgiBasePostRequest getInstance() {
        if (singleton == null) {
            synchronized (WxCgiBasePostRequest.class) {
                if (singleton == null) {
                    singleton = new WxCgiBasePostRequest();
                }
            }
        }
        return singleton;
    }

    private WxCgiBasePostRequest() {
        // Two core threads start first, then up to ten tasks wait in the queue, and threads three
        // and four are added only once the queue is full. With 15 calls in flight, tasks 1-2 run,
        // 3-12 wait, 13-14 get the extra threads and the 15th reaches the handler. Extra threads
        // that stay idle for 60 seconds end.
        ThreadPoolExecutor executorService = new ThreadPoolExecutor(2, 4,
                60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(10), sThreadFactory, new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                // Tasks the pool cannot accept run on their own thread
                new Thread(r, "awesome-rejected_net").start();
            }
        });
        // Makes OkHttp run enqueued calls on this pool instead of its own default executor.
        Dispatcher dispatcher = new Dispatcher(executorService);
        // Only the read timeout is set, to 15 seconds; connect and write timeouts keep OkHttp's
        // defaults.
        client = new OkHttpClient.Builder()
                .readTimeout(15, TimeUnit.SECONDS)
                .dispatcher(dispatcher)
                .build();
    }

    /**
     * Header values are read from the bridge and device singletons on every call, so those must be
     * ready before the first request.
     */
    public Call callRequest(String url, String request_json) {
        //定义一个请求类型常量
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // 3、创建请求的请求体
        RequestBody requestBody = RequestBody.create(JSON, request_json);
        // 4、创建Request，并构造Request对象
        Request request = new Request.Builder()
                .url(url)
                // 序列化信息，填写到 header 上
                .addHeader("Content-Type", "application/json; utf-8")
                .addHeader("Accept", "application/json")
                .addHeader("Referer", "https://game.wechat.com/client")
                .addHeader("X-WXGAME-SDKVERSION", SdkServiceManager.INSTANCE.getMiniGameBridge().getWMPFSDKVersion())
                .addHeader("X-WXGAME-APPVERSION", Utils.getAppVersionInt() + "")
                .addHeader("X-WXGAME-OSVERSION", ConstantDeviceInfo.INSTANCE.getOS_VERSION())
                .addHeader("X-WXGAME-OS_TYPE", ConstantDeviceInfo.INSTANCE.getOS_TYPE())
                .addHeader("X-WXGAME-NETTYPE", NetStatusUtil.getNetTypeStr(ContextProvider.INSTANCE.getContext()))
                .addHeader("X-WXGAME-DEVICE_ID", ConstantDeviceInfo.getAndroidId())
                .post(requestBody)
                .build();

        // 5、 创建call
        Call call = client.newCall(request);
        // Returned without being started; nothing is sent until the caller enqueues or executes
        // it.
        return call;
    }
}

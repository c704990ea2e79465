package com.qq.e.tan.adapter.util;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据请求频率过高保护，超频时拒绝 request。<br/>
 * 涉及到 {@link AtomicLong} 原子类型 request 相关操作
 */
public final class ThrottleUtil {
    private static final String TAG = ThrottleUtil.class.getSimpleName();

    /**
     * ExtInfo range data throttle
     */
    private static final String THROTTLE = "throttle";

    /**
     * 广告请求频率频控，每分钟 request 数量
     */
    private final int mAdThrottlingRate;

    /**
     * 上次 request 时间
     */
    private long mLastRequestTimeMill = -1;

    /**
     * 当前剩余可用的请求次数
     */
    private AtomicLong mAllowance;

    /**
     * 每个出海广告适配器 Class 对应一个 ThrottleUtil
     */
    private static volatile Map<Class, ThrottleUtil> sThrottleUtilMap = new HashMap<>();

    /**
     * The bucket starts full, holding one minute's worth of requests.
     */
    private ThrottleUtil(int adThrottlingRate) {
        mAdThrottlingRate = adThrottlingRate;
        mAllowance = new AtomicLong(mAdThrottlingRate);
    }

    public int getAdThrottlingRate() {
        return mAdThrottlingRate;
    }

    /**
     * 用 Token Bucket Algorithm 思想做一个简单数据请求频率规则<br/>
     * 1. 考虑一个水桶，固定流速往桶中填水，桶具有最大容量<br/>
     * 2. 按经过的时间往桶中加水，超出最大容量放弃<br/>
     * 3. 请求一次相当于取出一个单位的水
     *
     * @return
     */
    public boolean isThrottling() {
        // Token Bucket Algorithm
        if (mLastRequestTimeMill == -1) {
            // 第一次直接成功
            mLastRequestTimeMill = SystemClock.elapsedRealtime();
            // The first call always passes and does not spend a token.
            return false;
        }

        // 本次 request 时间
        long currentTimeMills = SystemClock.elapsedRealtime();
        long diffMillTime = currentTimeMills - mLastRequestTimeMill;
        // The timestamp advances only when at least one whole token is added, so elapsed time
        // keeps accumulating across closely spaced calls until it refills a token.
        // The refill rate is mAdThrottlingRate tokens per minute. For example, rate 30 with 4000
        // ms elapsed gives 4000 * 30 / 60000 = 2 tokens.
        double diffRate = diffMillTime * (mAdThrottlingRate / 60000.0);

        // 按时间加水，若超过最大容量，只取最大容量
        long allowance = (long) diffRate;
        if (allowance > 0) {
            mLastRequestTimeMill = currentTimeMills;
        }
        Log.i(TAG, "throttling old:" + mAllowance + " increase:" + allowance);
        mAllowance.addAndGet(allowance);
        // Capping at the per-minute rate limits a burst to at most rate requests.
        if (mAllowance.get() > mAdThrottlingRate) {
            mAllowance.set(mAdThrottlingRate);
        }

        // 判断水量是否大于等于 1
        if (mAllowance.get() < 1) {
            return true;
        }
        // 有水，放心送走一个请求~
        mAllowance.decrementAndGet();
        return false;
    }

    /**
     * 根据不同出海 SDK 的 ThrottleUtil 不同，需要根据 Class 匹配实例
     *
     * @param ext   服务端下发的 extInfo 字符串
     * @param clazz 出海广告适配器的 clazz
     * @return
     */
    public static synchronized ThrottleUtil getInstance(String ext, Class clazz) {
        // There is one instance per adapter class, and the ext of later calls is ignored once it
        // exists. A null result is stored but parsed again on the next call.
        ThrottleUtil throttleUtil = sThrottleUtilMap.get(clazz);
        if (throttleUtil == null) {
            throttleUtil = newInstance(ext);
            sThrottleUtilMap.put(clazz, throttleUtil);
        }
        return throttleUtil;
    }

    /**
     * 解析 ext 数据，是否需要频率限制
     *
     * @param ext ext 字符串
     * @return 没有 throttle 字段或解析失败时返回 null
     */
    private static ThrottleUtil newInstance(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(ext);
            // EXP.1 -1 代表没有 throttle 字段
            int adThrottlingRate = jsonObject.optInt(THROTTLE, -1);
            // A missing or non-integer field, or -1, disables throttling. A rate of 0 lets only
            // the first request through.
            if (adThrottlingRate == -1) {
                return null;
            }
            return new ThrottleUtil(jsonObject.optInt(THROTTLE));
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse " + THROTTLE + " from ext: " + ext, e);
        }
        return null;
    }

}

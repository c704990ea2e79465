package com.qq.e.tan.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.qq.e.tan.loader.AdLoadController;
import com.qq.e.tan.mediation2.MediationConfig;

import java.util.List;

/**
 * One of the four loaders of a load. It finishes once; its delayed tasks are posted under token
 * so they can be removed together.
 */
public abstract class BaseLoader {
    public final MediationConfig mediationConfig;
    public final AdLoadController listener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Object token = new Object();
    /**
     * 0 idle, 1 loading, 2 finished; WaterfallDispatcher also uses 3 (winner loading) and 4 (done).
     */
    public int state;
    public int startState;
    public volatile boolean finished;

    public BaseLoader(MediationConfig mediationConfig, AdLoadController listener) {
        this.mediationConfig = mediationConfig;
        this.listener = listener;
    }

    public boolean isFinish() {
        return finished;
    }

    public void finishLoad() {
        finished = true;
    }

    public abstract List getAdList();
}

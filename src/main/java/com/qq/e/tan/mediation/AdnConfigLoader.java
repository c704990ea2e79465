/*
 * ConfigManager parses a config answer, and this loader copies the resulting mediation list into
 * its own ConfigData. With a listener, it then posts an empty completion or hands the list to
 * InitAdnsTask on the thread pool.
 */
package com.qq.e.tan.mediation;

import android.content.Context;

import com.qq.e.tan.common.HandlerUtil;
import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.common.ThreadPools;
import com.qq.e.tan.config.ConfigData;
import com.qq.e.tan.init.AdnInitCallback;

import java.util.Collections;

import org.json.JSONObject;

/**
 * Applies a config answer's "data": the mediation list becomes the current configs, and with a
 * listener the networks it names are initialized.
 */
public final class AdnConfigLoader {
    public final Context context;
    public final ConfigData configData;

    public AdnConfigLoader(Context context) {
        this.context = context.getApplicationContext();
        this.configData = new ConfigData(null);
        // Starts from the configs the manager already holds, so the list is filled before any
        // applyConfig call.
        this.configData.adnConfigs.addAll(ConfigManager.getInstance(context).configs.mediationConfigs);
    }

    public static AdnConfigLoader create(Context context) {
        return new AdnConfigLoader(context);
    }

    public void applyConfig(JSONObject data, Boolean hotUpdate, AdnInitCallback listener) {
        ConfigManager manager = ConfigManager.getInstance(context);
        manager.apply(data);
        // The list must be refilled because apply swaps in a new MediationConfigList, and the old
        // copy would still hold the previous configs.
        configData.adnConfigs.clear();
        configData.adnConfigs.addAll(manager.configs.mediationConfigs);
        Logger2.log(2, "m", "config applied, hotUpdate=" + hotUpdate + ", mediations=" + configData.adnConfigs.size());
        if (listener != null) {
            // With no mediations, the listener still completes, getting an empty list on the
            // handler, and no init work starts.
            if (configData.adnConfigs.isEmpty()) {
                HandlerUtil.post(new CompleteCallbackTask(listener, Collections.EMPTY_LIST));
            } else {
                ThreadPools.executor.execute(new InitAdnsTask(AdnManager.getInstance(), configData.adnConfigs, listener, context));
            }
        }
    }
}

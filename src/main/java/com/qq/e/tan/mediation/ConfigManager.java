package com.qq.e.tan.mediation;

import android.content.Context;
import android.text.TextUtils;

import com.qq.e.tan.adn.BiddingType;
import com.qq.e.tan.mediation2.MediationConfig;
import com.qq.e.tan.mediation2.MediationConfigList;
import com.qq.e.tan.mediation2.NetworkConfig;

import org.json.JSONObject;

/**
 * The mediation configs of the current config answer, looked up by mediation id.
 */
public final class ConfigManager {
    public static volatile ConfigManager instance;
    public final Context context;
    public volatile MediationConfigList configs = new MediationConfigList(new JSONObject());

    private ConfigManager(Context context) {
        this.context = context;
    }

    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void apply(JSONObject data) {
        configs = new MediationConfigList(data);
    }

    /**
     * The parsed config itself, or MediationConfig.EMPTY when the id is unknown.
     */
    public MediationConfig getMediationConfig(String mediationId) {
        if (!TextUtils.isEmpty(mediationId)) {
            for (MediationConfig config : configs.mediationConfigs) {
                if (mediationId.equals(config.mediationId)) {
                    return config;
                }
            }
        }
        return MediationConfig.EMPTY;
    }

    /**
     * A copy for one load, so the load's network state never touches the parsed config.
     */
    public MediationConfig getLayerConfig(String mediationId) {
        MediationConfig config = getMediationConfig(mediationId);
        return config == MediationConfig.EMPTY ? config : new MediationConfig(config, config.supportSemiAuto);
    }

    /**
     * A copy of the mediation that holds only the given network, in its own layer, or no network at
     * all when it is null (semi-auto only). Gives null for an unknown id.
     */
    public MediationConfig buildMediationConfig(String mediationId, boolean supportSemiAuto, NetworkConfig networkConfig) {
        MediationConfig source = getMediationConfig(mediationId);
        if (source == MediationConfig.EMPTY) {
            return null;
        }
        MediationConfig built = new MediationConfig(source, supportSemiAuto);
        built.waterfallConfigs.clear();
        built.biddingConfigs.clear();
        built.s2sBiddingConfigs.clear();
        if (networkConfig != null) {
            NetworkConfig copy = new NetworkConfig(networkConfig);
            if (copy.configType == BiddingType.C2S) {
                built.biddingConfigs.add(copy);
            } else if (copy.configType == BiddingType.S2S) {
                built.s2sBiddingConfigs.add(copy);
            } else {
                built.waterfallConfigs.add(copy);
            }
        }
        return built;
    }
}

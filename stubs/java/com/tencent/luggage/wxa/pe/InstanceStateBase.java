package com.tencent.luggage.wxa.pe;

import com.tencent.luggage.wxa.dq.AppConfigBase;
import com.tencent.luggage.wxa.pc.AppLaunchOptions;

/**
 * Stand-in for the game runtime SDK's per-instance state base: the instance id, its launch config and statistics.
 */
public class InstanceStateBase {
    public final String instanceId;
    public final AppConfigBase initConfig;
    public final AppLaunchOptions statObj;

    public InstanceStateBase(String instanceId, AppConfigBase initConfig, AppLaunchOptions statObj) {
        this.instanceId = instanceId;
        this.initConfig = initConfig;
        this.statObj = statObj;
    }
}

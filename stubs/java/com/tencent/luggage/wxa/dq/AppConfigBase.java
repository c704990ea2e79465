package com.tencent.luggage.wxa.dq;

/**
 * Stand-in for the game runtime SDK's launch config base under this package: com.tencent.luggage.wxa.appconfig.AppConfigBase.
 */
public class AppConfigBase extends com.tencent.luggage.wxa.appconfig.AppConfigBase {
    public String appId;
}

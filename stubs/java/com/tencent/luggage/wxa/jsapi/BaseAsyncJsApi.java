package com.tencent.luggage.wxa.jsapi;

import org.json.JSONObject;

/**
 * Stand-in for the game runtime SDK's asynchronous JS API: invoked on a page of type P with the JSON arguments and
 * the call's control index.
 */
public abstract class BaseAsyncJsApi<P> {
    public abstract void invoke(P page, JSONObject jsonArguments, int ctrlIndex);
}

// Stand-in for the open SDK (com.tencent.mm.opensdk): the base of the requests sent through IWXAPI.sendReq.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}

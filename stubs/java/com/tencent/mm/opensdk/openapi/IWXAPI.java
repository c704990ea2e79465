// Stand-in for the open SDK (com.tencent.mm.opensdk): the API object WXAPIFactory hands out.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean sendReq(BaseReq req);
}

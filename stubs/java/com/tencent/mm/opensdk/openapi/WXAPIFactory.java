// Stand-in for the open SDK (com.tencent.mm.opensdk): a plain sign-in service. A SendAuth request is
// answered at once with an auth code, delivered to the requesting Activity as a new intent (SINGLE_TOP)
// with the extra "ilink_auth_code", which is where LoginActivity.onNewIntent reads the code.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public final class WXAPIFactory {
    private static final String TAG = "StubWXAPI";
    /** The code every sign-in returns; an empty one answers like a cancelled sign-in (no code). */
    public static volatile String authCode = "code-wechat";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof SendAuth.Req) || !(context instanceof Activity)) {
                    return false;
                }
                Log.i(TAG, "sign-in appId=" + appId + " scope=" + ((SendAuth.Req) req).scope);
                Intent answer = new Intent(context, context.getClass());
                answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (authCode != null && !authCode.isEmpty()) {
                    answer.putExtra("ilink_auth_code", authCode);
                }
                context.startActivity(answer);
                return true;
            }
        };
    }
}

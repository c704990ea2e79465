package com.tencent.luggage.wxaapi.internal;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the game runtime's debug settings page (WxaApi.getDebugApi().startWxaDebugActivity): a plain page with
 * the debug IP switch's state.
 */
public class WxaDebugActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxaApiImpl api = WxaApiImpl.current();
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText("Mini game debug\ndebug IP: " + (api != null && api.isDebugIP() ? api.getDebugIP() : "off"));
        setContentView(text);
    }
}

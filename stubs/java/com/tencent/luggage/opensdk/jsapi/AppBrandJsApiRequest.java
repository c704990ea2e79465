package com.tencent.luggage.opensdk.jsapi;

import com.tencent.luggage.opensdk.LuggageEvent;
import com.tencent.mm.plugin.appbrand.AppBrandPage;

/**
 * Stand-in for the game runtime SDK's JS API call made from a game page.
 */
public class AppBrandJsApiRequest extends LuggageEvent.Request {
    private final AppBrandPage page;

    public AppBrandJsApiRequest(AppBrandPage page) {
        super(page == null ? null : page.getAppId());
        this.page = page;
    }

    public AppBrandPage getPage() {
        return page;
    }
}

package com.tencent.luggage.wxa.standalone_open_runtime;

import com.tencent.mm.plugin.appbrand.page.AppBrandPageView;

/**
 * Stand-in for the game runtime's open-SDK page view.
 */
public class WxaPageView extends AppBrandPageView {
}

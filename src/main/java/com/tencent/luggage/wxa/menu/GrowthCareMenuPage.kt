/*
 * A page menu for a WxaPageView over a given MenuInfo list, passing true to BasePageMenu.
 */
package com.tencent.luggage.wxa.menu

import com.tencent.luggage.wxa.menuinfo.MenuInfo
import com.tencent.luggage.wxa.standalone_open_runtime.WxaPageView
import com.tencent.mm.plugin.appbrand.page.BasePageMenu

class GrowthCareMenuPage constructor(pv: WxaPageView, menuInfoList: List<MenuInfo>) : BasePageMenu(pv, menuInfoList, true) {
}

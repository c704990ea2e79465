/*
 * Adds a growth-care item to a page's action menu and handles taps on it. attachToMenu adds the
 * item only when the page has a GrowthCareConfig component whose isEnabled is true.
 * performItemClick first reports the tap through MenuReporter with code 32. It then passes the app
 * id, the "sdk_openGrowthCare" key and a lambda returning "{}" to WechatNotInstalledHint.
 */
package com.tencent.luggage.wxa.menu

import android.content.Context
import com.tencent.luggage.wxa.config.GrowthCareConfig
import com.tencent.luggage.wxa.context.AppContextHolder
import com.tencent.luggage.wxa.menudelegate.MenuDelegate
import com.tencent.luggage.wxa.menuinfo.MenuInfo
import com.tencent.luggage.wxa.menuinfo.MenuType
import com.tencent.luggage.wxa.page.PageComponent
import com.tencent.luggage.wxa.report.MenuReporter
import com.tencent.luggage.wxa.standalone_open_runtime.WxaPageView
import com.tencent.luggage.wxa.standalone_open_runtime.ui.WechatNotInstalledHint
import com.tencent.luggage.wxa.standalone_open_runtime_sdk.R
import com.tencent.mm.ui.base.ActionMenu
import com.tencent.mm.ui.base.ResourceHelper

/**
 * The menu id given to MenuDelegate is the ordinal of MenuType.GrowthCare, so reordering that enum
 * changes the id.
 */
class GrowthCareMenu : MenuDelegate<WxaPageView>(MenuType.GrowthCare.ordinal) {
    override fun performItemClick(context: Context, pageView: WxaPageView, appId: String, menuInfo: MenuInfo) {
        MenuReporter.report(pageView as PageComponent, 32)
        WechatNotInstalledHint.showWechatNotInstalled(appId, context, "sdk_openGrowthCare") {
            "{}"
        }
    }

    override fun attachToMenu(context: Context, pageView: WxaPageView, menu: ActionMenu, appId: String) {
        pageView.getComponent(GrowthCareConfig::class.java)?.takeIf(GrowthCareConfig::isEnabled)?.apply {
            menu.add(getMenuId(), ResourceHelper.getString(context, R.string.wxa_menu_growth_care), R.drawable.wxa_menu_growth_care, ResourceHelper.getColor(AppContextHolder.getContext(), R.color.FG_0), false)
        }
    }

    companion object
}

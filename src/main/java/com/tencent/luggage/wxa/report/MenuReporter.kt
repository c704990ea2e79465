package com.tencent.luggage.wxa.report

import com.tencent.luggage.wxa.menureport.MenuActionReporter
import com.tencent.luggage.wxa.page.PageComponent
import com.tencent.mm.plugin.appbrand.AppBrandPage

/**
 * Reports a page menu action (by its action id) for the page the menu belongs to.
 */
object MenuReporter {
    @JvmStatic
    fun report(page: PageComponent, action: Int) {
        MenuActionReporter.report(page as? AppBrandPage, action)
    }
}

/*
 * Gathers page menu entries and lets each add itself to the action menu. On a tap, the entry
 * itself runs its action.
 */
package com.tencent.luggage.wxa.menu

import android.content.Context
import com.tencent.luggage.wxa.menudelegate.MenuDelegate
import com.tencent.luggage.wxa.menuinfo.MenuInfo
import com.tencent.mm.plugin.appbrand.page.AppBrandPageView
import com.tencent.mm.ui.base.ActionMenu

/**
 * Menu delegate of [PageMenuEntry]: adds its entries to the page menu and runs the tapped entry's action.
 */
class PageMenuEntryDelegate<T : AppBrandPageView>(menuId: Int) : MenuDelegate<T>(menuId) {

    /**
     * Entries keep the order in which they were added, duplicates included, and attachToMenu
     * visits them in that order.
     */
    private val entries = ArrayList<PageMenuEntry<T>>()

    fun addMenuInfo(entry: PageMenuEntry<T>) {
        entries += entry
    }

    override fun attachToMenu(context: Context, pageView: T, menu: ActionMenu, appId: String) {
        entries.forEach { it.addToMenu(context, pageView, menu, appId) }
    }

    override fun performItemClick(context: Context, pageView: T, appId: String, menuInfo: MenuInfo) {
        // menuInfo that is not a PageMenuEntry is ignored. The cast to the page type is unchecked.
        @Suppress("UNCHECKED_CAST")
        (menuInfo as? PageMenuEntry<T>)?.invokeAction(context, pageView, appId)
    }
}

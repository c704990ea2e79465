/*
 * A menu entry whose visibility, tap action and enabled state are replaceable lambdas. addToMenu
 * adds it only when visibleCheck passes. A titled CustomActionMenuItem with a loaded bitmap gets
 * that bitmap as its icon, and any other entry gets its resource icon. invokeAction runs action
 * only while getDisable() is false. create builds an entry with its own delegate and registers it
 * through addMenuInfo.
 */
package com.tencent.luggage.wxa.menu

import android.content.Context
import android.content.res.Resources
import com.tencent.luggage.wxa.context.AppContextHolder
import com.tencent.luggage.wxa.menuinfo.MenuInfo
import com.tencent.luggage.wxa.standalone_open_runtime.WxaPageView
import com.tencent.luggage.wxa.standalone_open_runtime_sdk.R
import com.tencent.mm.modelappbrand.image.BitmapIconDrawable
import com.tencent.mm.plugin.appbrand.page.AppBrandPageView
import com.tencent.mm.ui.base.ActionMenu
import com.tencent.mm.ui.base.ResourceHelper

open class PageMenuEntry<T : AppBrandPageView>
constructor(
    private val menuId: Int,
    private val title: String?,
    private val iconResId: Int,
    enabled: Boolean,
    private val order: Int,
    delegate: PageMenuEntryDelegate<T>) : MenuInfo(menuId, enabled, delegate) {

    var visibleCheck: (context: Context, pageView: T, appId: String) -> Boolean = { _, _, _ -> true }

    var action: (context: Context, pageView: T, appId: String) -> Unit = { _, _, _ -> }

    /**
     * Its result goes to menu.add as the item's enabled flag.
     */
    var enabledCheck: (context: Context, pageView: T) -> Boolean = { _, _ -> getDisable() }

    fun invokeAction(context: Context, pageView: T,  appId: String) {
        if (!getDisable()) {
            action(context, pageView, appId)
        }
    }

    fun addToMenu(context: Context, pageView: T, menu: ActionMenu, appId: String) {
        if (visibleCheck(context, pageView, appId)) {
            // Custom action items whose icon bitmap is available use it instead of the resource icon
            (this as? CustomActionMenuItem<T>)?.takeIf { !it.title.isNullOrEmpty() }?.also { item ->
                MenuIconLoader.getBitmap(item.title)?.takeIf { !it.isRecycled }?.also {
                    // If the bitmap is missing or recycled, this branch is skipped and the
                    // resource icon below is used; the return prevents a second add.
                    menu.add(menuId, title, "", BitmapIconDrawable(Resources.getSystem(), it), order, enabledCheck(context, pageView))
                    return
                }
            }
            menu.add(menuId, title, iconResId, order, enabledCheck(context, pageView))
        }
    }

    companion object {
        /**
         * menuId defaults to desc.hashCode(), so entries with equal desc share an id unless one is
         * passed.
         */
        fun create(desc: String, iconResId: Int, enabled: Boolean = true, order: Int = ResourceHelper.getColor(AppContextHolder.getContext(), R.color.FG_0), menuId: Int = desc.hashCode(), pinned: Boolean = false): PageMenuEntry<WxaPageView> {
            return PageMenuEntryDelegate<WxaPageView>(menuId).run {
                PageMenuEntry<WxaPageView>(menuId, desc, iconResId, enabled, order, this).apply {
                    if (pinned) {
                        // A pinned entry starts disabled, so invokeAction ignores it.
                        setDisable(true)
                    }
                }.also {
                    addMenuInfo(it)
                }
            }
        }
    }
}

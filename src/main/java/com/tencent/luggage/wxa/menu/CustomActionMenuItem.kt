/*
 * A page menu entry made only through a protected no-argument constructor, with zero id, no title
 * and a new delegate; title and action type come from private state.
 */
package com.tencent.luggage.wxa.menu

import com.tencent.luggage.wxaapi.WxaAppCustomActionSheetDelegate.ActionItem
import com.tencent.luggage.wxaapi.WxaAppCustomActionSheetDelegate.ActionType
import com.tencent.mm.plugin.appbrand.page.AppBrandPageView

class CustomActionMenuItem<T : AppBrandPageView> protected constructor() : PageMenuEntry<T>(0, null, 0, false, 0, PageMenuEntryDelegate(0)) {
    private lateinit var actionStruct: ActionItem
    val title: String? get() = _title
    private var _title: String? = null
    /**
     * actionStruct is lateinit, so reading this before it is assigned throws.
     */
    val actionType: ActionType get() = actionStruct.type
}

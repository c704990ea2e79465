// Stand-in for the game runtime SDK's custom action sheet types (com.tencent.luggage.wxaapi): an action item and
// its type.
package com.tencent.luggage.wxaapi

interface WxaAppCustomActionSheetDelegate {

    enum class ActionType { Custom }

    class ActionItem(val type: ActionType)
}

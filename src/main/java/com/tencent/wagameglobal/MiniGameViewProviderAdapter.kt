package com.tencent.wagameglobal

import android.content.Context
import android.view.View
import com.tencent.luggage.wxaapi.ViewProvider
import com.tencent.minigame.wrapper.extendcommon.MiniGameViewProvider

/**
 * MiniGameViewProvider 适配器
 * 将 SDK 层的 MiniGameViewProvider 适配为 Luggage SDK 的 ViewProvider
 */
class MiniGameViewProviderAdapter(
    private val viewProvider: MiniGameViewProvider
) : ViewProvider {
    /**
     * Passes context and data through unchanged, so the returned view comes only from the wrapped
     * provider.
     */
    override fun getView(context: Context, data: HashMap<String, Any?>): View? {
        return viewProvider.getView(context, data)
    }
}

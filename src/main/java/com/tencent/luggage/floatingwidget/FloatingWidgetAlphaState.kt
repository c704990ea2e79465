package com.tencent.luggage.floatingwidget

/**
 * 悬浮按钮透明度状态
 */
enum class FloatingWidgetAlphaState {
    /**
     * Default state. onDestroy resets to it, and a newly created widget takes whichever state was
     * last saved.
     */
    OPAQUE,           // 不透明
    SEMI_TRANSPARENT  // 半透明
}

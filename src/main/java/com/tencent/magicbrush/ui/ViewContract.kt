package com.tencent.magicbrush.ui

import android.view.SurfaceView
import android.view.TextureView
import android.view.View

/**
 * What the render engine needs of the view it draws into.
 */
object ViewContract {
    enum class ViewType {
        SurfaceView,
        TextureView
    }

    interface SurfaceListener {
        fun onSurfaceAvailable(surface: Any, width: Int, height: Int, change: Boolean)
        fun onSurfaceSizeChanged(surface: Any, width: Int, height: Int)
        fun onSurfaceDestroyed(surface: Any, release: Boolean)
    }

    interface SurfaceHost {
        /**
         * The TextureView's SurfaceTexture or the SurfaceView's Surface, null before it exists.
         */
        fun getSurface(): Any? {
            return when (val view = getThisView()) {
                is TextureView -> view.surfaceTexture
                is SurfaceView -> view.holder.surface
                else -> null
            }
        }

        fun getViewType(): ViewType
        fun getThisView(): View
        fun setSurfaceListener(listener: SurfaceListener?)
    }
}

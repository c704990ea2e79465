/*
 * A TextureView that registers itself as its own SurfaceTexture listener when constructed and
 * forwards surface lifecycle events to one optional ViewContract.SurfaceListener. Available,
 * size-change and destroy events are passed on, and frame updates are ignored. If no listener is
 * set, events are dropped.
 */
package com.tencent.magicbrush.ui

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.TextureView
import android.view.View

class MagicTextureView(context: Context) : TextureView(context), TextureView.SurfaceTextureListener, ViewContract.SurfaceHost {
    private val viewType = ViewContract.ViewType.TextureView

    // Uses the interface's default surface lookup.
    override fun getSurface(): Any? {
        return super<ViewContract.SurfaceHost>.getSurface()
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        dispatchSurfaceAvailable(surface, width, height, true)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        this.listener?.onSurfaceSizeChanged(surface, width, height)
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // Returning false tells TextureView not to release the SurfaceTexture itself, so releasing
        // it is left to whoever handles onSurfaceDestroyed.
        this.listener?.onSurfaceDestroyed(surface, false)
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    override fun getViewType(): ViewContract.ViewType {
        return viewType
    }

    override fun getThisView(): View {
        return this
    }


    init {
        setSurfaceTextureListener(this)
    }

    private var listener: ViewContract.SurfaceListener? = null

    override fun setSurfaceListener(listener: ViewContract.SurfaceListener?) {
        this.listener = listener
    }

    /**
     * Public so callers can re-send an available event with their own change flag; the platform
     * callback always passes true.
     */
    fun dispatchSurfaceAvailable(surface: SurfaceTexture, width: Int, height: Int, change: Boolean) {
        this.listener?.onSurfaceAvailable(surface, width, height, change)
    }
}

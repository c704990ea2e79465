/*
 * Shows a loaded banner ad in its own panel window over the current activity.
 * showBannerWithPosition first stores the geometry in loadParams. If the banner is not yet
 * showing, it goes through handleLoadResult and show to createContainerView. That adds a
 * FrameLayout window through the activity's WindowManager, moves the banner view into it,
 * registers the container in the pool and ties it to the activity's destruction. If the banner is
 * already showing, the existing window is moved and resized instead. Show failures reach JS as
 * onBannerAdShowFailed events with negative codes, and destroy undoes every step.
 */
package com.tencent.wxa.extendad.banner

import android.app.Activity
import android.app.Application
import android.graphics.PixelFormat
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.tencent.wxa.extendad.GameAdManager
import com.tencent.wxa.extendbase.WxaExtendBaseContxt
import com.tencent.wxa.extendbase.ad.BannerAdLoadParams
import com.tencent.wxa.extendbase.ad.BannerAdLoadStatus
import com.tencent.wxa.extendbase.ad.IAdBanner
import com.tencent.wxa.extendbase.utils.DimensionUtils
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * With a null adBanner, every show attempt fails with -1000 because show checks the view first.
 */
class BannerAdContainer(
    val adBanner: IAdBanner?,
    val loadParams: BannerAdLoadParams,
    val appId: String
) {
    val TAG: String = "BannerAdContainer"
    /**
     * These codes are sent as errCode by postShowFailedEvent, one per failing check in show.
     */
    private val ERR_BANNER_CREATE_FAILED = -1000
    private val ERR_BANNER_LOAD_FAILED = -1001
    private val ERR_BANNER_STILL_LOADING = -1002
    private val ERR_BANNER_SHOW_FAILED = -1003
    private val ERR_BANNER_CANNOT_FIND_ROOTVIEW = -1004
    private val ERR_BANNER_SHOW_EXCEPTION = -1005
    private val ERR_BANNER_CREATE_CONTAINER_FAILED = -1007
    private val ERR_BANNER_DESTROYED = -1008

    /**
     * Holds the window root; while it is set, createContainerView returns early instead of adding
     * a second window.
     */
    var containerView: FrameLayout? = null
    /**
     * Becomes true only after show creates the container and returns true; only destroy resets it.
     */
    var beShowing: Boolean = false
    /**
     * Holds the pending delayed layout log; it is kept so a newer post or destroy can cancel it.
     */
    private var layoutCheckRunnable: Runnable? = null
    private var lifecycleCallback: Application.ActivityLifecycleCallbacks? = null
    /**
     * Weak reference to the activity whose WindowManager holds the container, used to move and
     * remove the window.
     */
    private var windowManagerActivityRef: WeakReference<Activity>? = null

    /**
     * When show fails, the banner is destroyed through the pool, which also drops its record so
     * enable() returns false from then on.
     */
    fun handleLoadResult(): Boolean {
        if (beShowing) {
            Log.i(TAG, "BannerAd already showing")
            return true
        }
        val showResult: Boolean = show()
        if (!showResult) {
            GameAdManager.getBannerAdPool(appId).destroyBannerAd(loadParams.bannerId)
            return false
        }
        return true
    }

    /**
     * If the geometry is unchanged and the banner is showing, nothing happens. Otherwise the new
     * values are stored first, so the show or update path below reads them from loadParams.
     */
    fun showBannerWithPosition(posX: Int, posY: Int, width: Int, height: Int) {
        if (posX == this.loadParams.posX && posY == this.loadParams.posY && width == this.loadParams.width && height == this.loadParams.height && this.beShowing) {
            Log.i(TAG, "BannerAd already showing")
            return
        }
        this.loadParams.posX = posX
        this.loadParams.posY = posY
        this.loadParams.width = width
        this.loadParams.height = height
        if (!this.beShowing) {
            // The boolean result is ignored here; failures are already reported as JS events
            // inside show.
            handleLoadResult()
            return
        }
        Log.i(TAG, "BannerAd already showing. Update position")
        updateBannerContainerPosition()
    }

    /**
     * The lifecycle callback is dropped first so activity destruction cannot call back into this
     * method. The runnable is cancelled while containerView is still set, and the banner view is
     * detached before adBanner.destroy. Any exception stops the remaining steps and is only
     * logged.
     */
    fun destroy() {
        try {
            unregisterActivityLifecycle()
            layoutCheckRunnable?.let {
                containerView?.removeCallbacks(it)
                layoutCheckRunnable = null
            }
            val bannerView = adBanner?.getView()
            if (bannerView != null && bannerView.parent != null) {
                (bannerView.parent as ViewGroup).removeView(bannerView)
            }
            adBanner?.destroy()
            removeContainerFromWindow()
            containerView = null
            beShowing = false
            Log.i(TAG, "BannerAd destroyed with ID: " + loadParams.adPositionId)
        } catch (e: Exception) {
            Log.e(TAG, "Error destroying banner ad: " + e.message)
        }
    }

    /**
     * The checks run in a fixed order: view exists, pool record, then load status. The first
     * failing check posts its code and returns false. Any status other than LOADING, FAILED or
     * INIT passes.
     */
    private fun show(): Boolean {
        if (adBanner?.getView() == null) {
            Log.e(this.TAG, "BannerAd not created, cannot show")
            this.postShowFailedEvent(ERR_BANNER_CREATE_FAILED,"BannerAd not created")
            return false
        }

        val bannerPool : BannerAdPool = GameAdManager.getBannerAdPool(appId)
        // The record comes from recordBannerAd; a missing id means it was never recorded or was
        // removed by destroyBannerAd or destroyAllBannerAds.
        if (!bannerPool.enable(this.loadParams.bannerId)) {
            Log.e(this.TAG, "banner is destroyed")
            this.postShowFailedEvent(ERR_BANNER_DESTROYED, "banner is destroyed")
            return false
        }

        if (adBanner?.getAdStatus() == BannerAdLoadStatus.LOADING) {
            Log.e(this.TAG, "BannerAd is loading, cannot show")
            this.postShowFailedEvent(ERR_BANNER_STILL_LOADING,"BannerAd still loading")
            return false
        }
        if (adBanner?.getAdStatus() == BannerAdLoadStatus.FAILED || adBanner?.getAdStatus() == BannerAdLoadStatus.INIT) {
            Log.e(this.TAG, "BannerAd not loaded, cannot show")
            this.postShowFailedEvent(ERR_BANNER_LOAD_FAILED,"BannerAd not loaded")
            return false
        }
        
        val context = WxaExtendBaseContxt.curActivity?.get()
        
        // The activity must still be alive, because its window token and WindowManager host the
        // panel.
        if (context != null && !context.isFinishing && !context.isDestroyed) {
            try {
                if (!this.createContainerView(context)) {
                    this.postShowFailedEvent(ERR_BANNER_CREATE_CONTAINER_FAILED,"Cannot create banner container view")
                    return false
                }
            } catch (e: Exception) {
                Log.e(this.TAG, "Error creating banner ad: " + e.message)
                this.postShowFailedEvent(ERR_BANNER_SHOW_EXCEPTION,"Cannot create banner with exception")
                return false
            }
            // The flag is set only after the container window exists, so a failed creation leaves
            // it false and a later call retries.
            this.beShowing = true
            postLayoutCheck()
            return true
        } else {
            Log.e(this.TAG, "Cannot get current activity for banner ad display")
            this.postShowFailedEvent(ERR_BANNER_SHOW_FAILED, "Cannot get current activity for banner ad display")
            return false
        }
    }

    /**
     * Replaces any pending check, then logs container, banner and expected sizes in dp 2000 ms
     * later. A missing view logs as 0. It only logs and changes no layout.
     */
    private fun postLayoutCheck() {
        layoutCheckRunnable?.let {
            containerView?.removeCallbacks(it)
        }
        layoutCheckRunnable = Runnable {
            try {
                val bannerView = adBanner?.getView()
                val containerWidth = containerView?.width ?: 0
                val containerHeight = containerView?.height ?: 0
                val wxAppWidth = bannerView?.width ?: 0
                val wxAppHeight = bannerView?.height ?: 0
                
                Log.i(TAG, "Layout Check - BannerId: " + loadParams.bannerId)
                Log.i(TAG, "  ContainerView size: ${DimensionUtils.pxToDp(WxaExtendBaseContxt.getApplication(), containerWidth)}x${DimensionUtils.pxToDp(WxaExtendBaseContxt.getApplication(), containerHeight)}")
                Log.i(TAG, "  BannerView size: ${DimensionUtils.pxToDp(WxaExtendBaseContxt.getApplication(), wxAppWidth)}x${DimensionUtils.pxToDp(WxaExtendBaseContxt.getApplication(), wxAppHeight)}")
                Log.i(TAG, "  Expected size: ${DimensionUtils.pxToDp(WxaExtendBaseContxt.getApplication(), loadParams.width)}x${DimensionUtils.pxToDp(WxaExtendBaseContxt.getApplication(), loadParams.height)}")
                
                // Cleared after running, so destroy or the next post has nothing to cancel.
                layoutCheckRunnable = null
            } catch (e: Exception) {
                Log.e(TAG, "Error checking layout: " + e.message)
            }
        }
        // postDelayed uses the container's handler; if containerView is null, nothing is posted.
        containerView?.postDelayed(layoutCheckRunnable!!, 2000L)
    }

    /**
     * This only has an effect once createContainerView has given the container
     * WindowManager.LayoutParams. The banner view also gets the new size, because it was added
     * with fixed FrameLayout params.
     */
    private fun updateBannerContainerPosition() {
        val activity = windowManagerActivityRef?.get()
        // Unlike show, this checks only isFinishing and not isDestroyed.
        if (activity == null || activity.isFinishing) {
            Log.w(this.TAG, "updateBannerContainerPosition: activity not available")
            return
        }
        try {
            val windowManager = activity.windowManager
            val layoutParams = containerView?.layoutParams as? WindowManager.LayoutParams
            if (layoutParams != null) {
                layoutParams.x = loadParams.posX
                layoutParams.y = loadParams.posY
                layoutParams.width = loadParams.width
                layoutParams.height = loadParams.height
                windowManager.updateViewLayout(containerView, layoutParams)
                val bannerView = adBanner?.getView()
                bannerView?.layoutParams?.let {
                    it.width = loadParams.width
                    it.height = loadParams.height
                    bannerView.requestLayout()
                }
                Log.i(
                    TAG,
                    "BannerAd shown at position (" + loadParams.posX + ", " + loadParams.posY + ") with ID: " + loadParams.adPositionId
                )
            }
        } catch (e: Exception) {
            Log.e(this.TAG, "Error updating banner position: " + e.message)
        }
    }

    private fun createContainerView(activity: Activity): Boolean {
        // An existing container is reused as it is; its position and size are not reapplied here.
        if (this.containerView != null) {
            return true
        }

        val bannerView = adBanner?.getView()
        if (bannerView == null) {
            Log.e(this.TAG, "BannerAd not created, cannot show")
            return false
        }
        // Stored before addView so that removal later uses the same activity's WindowManager.
        windowManagerActivityRef = WeakReference(activity)

        this.containerView = FrameLayout(activity).apply {
            tag = "banner_container_${loadParams.adPositionId}"
        }

        val layoutParams = WindowManager.LayoutParams()
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
        // The panel type attaches to the activity's window through this token; a missing token
        // makes addView throw, which is caught below.
        layoutParams.token = activity.window.decorView.windowToken
        layoutParams.width = loadParams.width
        layoutParams.height = loadParams.height
        layoutParams.x = loadParams.posX
        layoutParams.y = loadParams.posY
        // x and y are pixel offsets from the top-left corner; loadParams holds pixels, as the
        // pxToDp logging shows.
        layoutParams.gravity = Gravity.TOP or Gravity.START

        layoutParams.format = PixelFormat.TRANSLUCENT

        // Not focusable, so key input and focus stay with the activity. NO_LIMITS lets the window
        // extend past the screen edges.
        layoutParams.flags =
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS


        try {
            activity.windowManager.addView(containerView, layoutParams)
            Log.i(this.TAG, "BannerAd added to container via WindowManager | pos=(" + loadParams.posX + ", " + loadParams.posY + ") | size=" + loadParams.width + "x" + loadParams.height)
        } catch (e: Exception) {
            Log.e(this.TAG, "Failed to add banner via WindowManager: " + e.message)
            // Reset so the next show retries window creation.
            containerView = null
            return false
        }

        // A view can have only one parent, and addView would throw if the banner were still
        // attached elsewhere.
        if (bannerView.parent != null) {
            (bannerView.parent as ViewGroup).removeView(bannerView)
        }


        val params = FrameLayout.LayoutParams(loadParams.width, loadParams.height)

        Log.i(this.TAG, "BannerAd added to container")

        containerView?.addView(bannerView, params)
        
        // Registration happens only after the window is added. Any other container already stored
        // under this bannerId is destroyed by the pool.
        val bannerPool : BannerAdPool = GameAdManager.getBannerAdPool(appId)
        bannerPool.addBannerAd(loadParams.bannerId, this)

        // Ties the window's lifetime to this activity, so it is removed when the activity is
        // destroyed.
        registerActivityLifecycle(activity)
        return true
    }

    /**
     * At most one callback is kept. It reacts only to the destruction of the exact hostActivity
     * instance, matched by identity.
     */
    private fun registerActivityLifecycle(hostActivity: Activity) {
        unregisterActivityLifecycle()
        val callback = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) {
                if (activity === hostActivity) {
                    Log.i(TAG, "Host activity destroyed, removing banner window: " + loadParams.bannerId)
                    destroy()
                }
            }
        }
        lifecycleCallback = callback
        hostActivity.application.registerActivityLifecycleCallbacks(callback)
    }

    private fun unregisterActivityLifecycle() {
        lifecycleCallback?.let {
            // Unregisters through the Application returned by
            // WxaExtendBaseContxt.getApplication(), not hostActivity.application.
            WxaExtendBaseContxt.getApplication().unregisterActivityLifecycleCallbacks(it)
            lifecycleCallback = null
        }
    }

    private fun removeContainerFromWindow() {
        try {
            // removeViewImmediate runs only when the container is attached and the activity is
            // still reachable. The reference is cleared either way.
            if (containerView != null && containerView!!.parent != null) {
                val activity = windowManagerActivityRef?.get()
                activity?.windowManager?.removeViewImmediate(containerView)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error removing container from WindowManager: " + e.message)
        }
        windowManagerActivityRef?.clear()
        windowManagerActivityRef = null
    }

    /**
     * For example, it sends {"bannerId":id,"errCode":-1002,"errStr":"BannerAd still loading"} to
     * appId's JS side.
     */
    fun postShowFailedEvent(errorCode: Int, errorMsg: String) {
        val bannerFailReason = JSONObject()
        bannerFailReason.put("bannerId", this.loadParams.bannerId)
        bannerFailReason.put("errCode", errorCode)
        bannerFailReason.put("errStr", errorMsg)
        Log.i(this.TAG, "postShowFailedEvent: $bannerFailReason")
        WxaExtendBaseContxt.sendJSEvent(this.appId, "onBannerAdShowFailed", bannerFailReason)
    }
}

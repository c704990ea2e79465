/*
 * Runs a manual test screen for one rewarded video ad and one banner ad from the com.secmtp ad
 * SDK. onCreate inflates the layout, wires four buttons and builds both ad objects with their
 * listeners, but it fetches nothing until a load button is tapped. Each load button starts an SDK
 * request, and SDK callbacks report the outcome through logs and toasts. Each show button checks
 * readiness first: the reward ad asks the SDK through isAdReady, while the banner relies on
 * isBannerLoaded, a flag that only the banner listener changes. onDestroy releases the banner
 * view.
 */
package com.tencent.wagameglobal

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import com.secmtp.sdk.banner.api.ATBannerListener
import com.secmtp.sdk.banner.api.ATBannerView
import com.secmtp.sdk.core.api.ATAdInfo
import com.secmtp.sdk.core.api.ATSDK
import com.secmtp.sdk.core.api.ATShowConfig
import com.secmtp.sdk.core.api.AdError
import com.secmtp.sdk.rewardvideo.api.ATRewardVideoAd
import com.secmtp.sdk.rewardvideo.api.ATRewardVideoListener
import com.tencent.wagameglobal.shared.R

class ADNLoadActivity : Activity() {

  companion object {
    private const val TAG = "wxMiniGame.ADNLoadActivity"
  }

  /**
   * Set once in initRewardAd during onCreate, and the click handlers still null-check it before
   * use.
   */
  private var rewardVideoAd: ATRewardVideoAd? = null
  /**
   * Created in initBannerAd, placed into bannerContainer by showBannerAd and destroyed in
   * onDestroy.
   */
  private var bannerView: ATBannerView? = null

  // Test platform buttons
  private val btnToponTest: Button by lazy { findViewById(R.id.btnToponTest) }
  /**
   * These lazy lookups resolve on first access, which happens in initView or later, after
   * setContentView, so findViewById searches the inflated layout.
   */
  private val btnShowAd: Button by lazy { findViewById(R.id.btnShowAd) }
  private val btnLoadBanner: Button by lazy { findViewById(R.id.btnLoadBanner) }
  private val btnShowBanner: Button by lazy { findViewById(R.id.btnShowBanner) }
  private val bannerContainer: LinearLayout by lazy { findViewById(R.id.bannerContainer) }

  // Topon reward ad slot
  private val adPositionId = "YOUR_TOPON_REWARD_PLACEMENT_ID"

  // Topon Banner ad slot
  private val bannerAdPositionId = "YOUR_TOPON_BANNER_PLACEMENT_ID"

  // Topon Banner ad status flag
  private var isBannerLoaded = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Must come before initView, because the lazy button properties call findViewById, and
    // non-null Button properties would fail without the layout.
    setContentView(R.layout.activity_adn_load)
    initView()

    // Initialize Topon related ad slots
    initRewardAd()
    // Both ad objects exist before any button can be tapped, but neither one loads an ad here.
    initBannerAd()
  }

  /** Binds the test buttons: load / show the reward ad, load / show the banner */
  private fun initView() {
    btnToponTest.setOnClickListener { onClickToponTest() }
    btnShowAd.setOnClickListener { showRewardAd() }
    btnLoadBanner.setOnClickListener { loadBannerAd() }
    btnShowBanner.setOnClickListener { showBannerAd() }
  }

  /** Initialize the Topon reward ad component */
  private fun initRewardAd() {
    Log.i(TAG, "Initializing Topon reward ad")

    // Initialize Topon SDK
    ATSDK.init(
        baseContext, "YOUR_TOPON_APP_ID", "YOUR_TOPON_APP_KEY")

    // The reward ad is bound to this activity and to adPositionId, and the listener below only
    // reports events, so loading waits for onClickToponTest.
    rewardVideoAd = ATRewardVideoAd(this, adPositionId)
    rewardVideoAd?.setAdListener(
        object : ATRewardVideoListener {
          // Reward delivery arrives in its own callback, separate from onRewardedVideoAdPlayEnd,
          // so the two can be handled independently.
          override fun onReward(adInfo: ATAdInfo) {
            Log.i(TAG, "Topon reward ad reward")
            Toast.makeText(this@ADNLoadActivity, "获得奖励", Toast.LENGTH_SHORT).show()
          }

          override fun onRewardedVideoAdLoaded() {
            Log.i(TAG, "Topon reward ad loaded for position: $adPositionId")
            Toast.makeText(this@ADNLoadActivity, "激励视频广告加载成功", Toast.LENGTH_SHORT).show()
          }

          // Covers a failed load, while onRewardedVideoAdPlayFailed below covers a failed showing
          // of an ad that had already loaded.
          override fun onRewardedVideoAdFailed(adError: AdError) {
            Log.e(TAG, "Topon reward ad failed: ${adError.code} - ${adError.desc}")
            Toast.makeText(this@ADNLoadActivity, "广告加载失败: ${adError.desc}", Toast.LENGTH_SHORT)
                .show()
          }

          override fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo) {
            Log.i(TAG, "Topon reward ad play start")
            Toast.makeText(this@ADNLoadActivity, "广告开始播放", Toast.LENGTH_SHORT).show()
          }

          override fun onRewardedVideoAdPlayEnd(adInfo: ATAdInfo) {
            Log.i(TAG, "Topon reward ad play end")
            Toast.makeText(this@ADNLoadActivity, "广告播放完成", Toast.LENGTH_SHORT).show()
          }

          override fun onRewardedVideoAdPlayFailed(
              adError: AdError,
              adInfo: ATAdInfo
          ) {
            Log.e(TAG, "Topon reward ad play failed: ${adError.code} - ${adError.desc}")
            Toast.makeText(this@ADNLoadActivity, "广告播放失败: ${adError.desc}", Toast.LENGTH_SHORT)
                .show()
          }

          override fun onRewardedVideoAdClosed(adInfo: ATAdInfo) {
            Log.i(TAG, "Topon reward ad closed")
            Toast.makeText(this@ADNLoadActivity, "广告已关闭", Toast.LENGTH_SHORT).show()
          }

          override fun onRewardedVideoAdPlayClicked(adInfo: ATAdInfo) {
            Log.i(TAG, "Topon reward ad play clicked")
            Toast.makeText(this@ADNLoadActivity, "广告被点击", Toast.LENGTH_SHORT).show()
          }
        })
  }

  /** Initialize the Topon banner ad component */
  private fun initBannerAd() {
    Log.i(TAG, "Initializing Topon banner ad")

    // The view is created with this activity as context but stays detached until showBannerAd adds
    // it to bannerContainer.
    bannerView = ATBannerView(this)
    bannerView?.setBannerAdListener(
        object : ATBannerListener {
          override fun onBannerLoaded() {
            Log.i(TAG, "Topon banner ad loaded for position: $bannerAdPositionId")
            // This flag is the only readiness signal showBannerAd checks, and the banner view
            // itself is never asked whether it has an ad.
            isBannerLoaded = true
            Toast.makeText(this@ADNLoadActivity, "Banner广告加载成功", Toast.LENGTH_SHORT).show()
          }

          override fun onBannerFailed(adError: AdError?) {
            Log.e(TAG, "Topon banner ad failed: ${adError?.code} - ${adError?.desc}")
            // Clearing the flag means a failed reload also blocks showing a banner that loaded
            // earlier.
            isBannerLoaded = false
            Toast.makeText(this@ADNLoadActivity, "Banner广告加载失败: ${adError?.desc}", Toast.LENGTH_SHORT)
                .show()
          }

          override fun onBannerClicked(ad: ATAdInfo?) {
            Log.i(TAG, "Topon banner ad clicked")
            Toast.makeText(this@ADNLoadActivity, "Banner广告被点击", Toast.LENGTH_SHORT).show()
          }

          override fun onBannerShow(ad: ATAdInfo?) {
            Log.i(TAG, "Topon banner ad show")
            Toast.makeText(this@ADNLoadActivity, "Banner广告已展示", Toast.LENGTH_SHORT).show()
          }

          override fun onBannerClose(ad: ATAdInfo?) {
            Log.i(TAG, "Topon banner ad close")
            Toast.makeText(this@ADNLoadActivity, "Banner广告已关闭", Toast.LENGTH_SHORT).show()
          }

          // Refresh callbacks only log and leave isBannerLoaded unchanged.
          override fun onBannerAutoRefreshed(ad: ATAdInfo?) {
            Log.i(TAG, "Topon banner ad auto refreshed")
          }

          override fun onBannerAutoRefreshFail(ad: AdError?) {
            Log.e(TAG, "Topon banner ad auto refresh fail: ${ad?.code} - ${ad?.desc}")
          }
        })

    // The placement is set once here, so every loadAd call in loadBannerAd requests from
    // bannerAdPositionId.
    bannerView?.setPlacementId(bannerAdPositionId)
  }

  /** Handle click on Topon ad test button */
  private fun onClickToponTest() {
    Log.i(TAG, "Loading Topon reward ad")

    val ad = rewardVideoAd
    if (ad == null) {
      Toast.makeText(this, "广告未初始化", Toast.LENGTH_SHORT).show()
      return
    }

    // load only starts the request, and success or failure arrives later through the listener set
    // in initRewardAd, so the toast below appears before either result.
    ad.load()
    Toast.makeText(this, "开始加载激励视频广告...", Toast.LENGTH_SHORT).show()
  }

  /** Show Topon reward ad */
  private fun showRewardAd() {
    val ad = rewardVideoAd
    // If show is tapped before a load finishes, isAdReady is false, so the code skips show and
    // falls through to the not-ready toast.
    if (ad != null && ad.isAdReady) {
        val showConfig = ATShowConfig.Builder().scenarioId("").build()
        ad.show(this, showConfig)
        Toast.makeText(this, "开始展示激励视频广告", Toast.LENGTH_SHORT).show()
        return
    }
    
    Toast.makeText(this, "广告未准备好，请先加载广告", Toast.LENGTH_SHORT).show()
  }

  /** Load Topon banner ad */
  private fun loadBannerAd() {
    Log.i(TAG, "Loading Topon banner ad")

    val banner = bannerView
    if (banner == null) {
        Toast.makeText(this, "Banner广告未初始化", Toast.LENGTH_SHORT).show()
        return
    }
    
    // Width 320 and height 50 are passed under key_width and key_height as local extras before
    // every load, so each request carries the size.
    val bannerSize = mapOf("key_width" to 320, "key_height" to 50)
    banner.setLocalExtra(bannerSize)
    banner.loadAd()
    Toast.makeText(this, "开始加载Banner广告...", Toast.LENGTH_SHORT).show()
  }

  /** Show Topon banner ad */
  private fun showBannerAd() {
      val banner = bannerView
      // Both a true loaded flag and a non-null view are needed, otherwise only the not-ready toast
      // appears.
      if (isBannerLoaded && banner != null) {
          // Clear previous ad from container
          bannerContainer.removeAllViews()
          
          // Add banner to container
          bannerContainer.addView(banner)
          // The container is shown only after the banner is attached, and clearing it first lets
          // repeated taps re-add the same view without a parent conflict, which addView would
          // reject.
          bannerContainer.visibility = View.VISIBLE
          
          Toast.makeText(this, "Banner广告已展示", Toast.LENGTH_SHORT).show()
          Log.i("wxMiniGame.ADNLoadActivity", "Banner ad displayed in container")
      } else {
          Toast.makeText(this, "Banner广告未准备好，请先加载广告", Toast.LENGTH_SHORT).show()
      }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Releases the banner view's SDK resources when the activity goes away.
    bannerView?.destroy()
    Log.i("wxMiniGame.ADNLoadActivity", "Banner ad destroyed")
  }
}

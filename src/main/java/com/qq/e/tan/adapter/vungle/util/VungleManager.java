/*
 * Owns Vungle SDK initialization and bidder-token retrieval as a lazily created singleton. init
 * applies the host's privacy choices, then starts the SDK; its listener sets the shared
 * mInitStatus, starts an asynchronous token prefetch on success and hands the outcome to
 * notifyCallbacks. getBidderToken serves a token cached for thirty minutes, and otherwise blocks
 * for a fresh one, but only once init has succeeded. waitForInitialization lets callers block
 * within a time budget until an in-progress init finishes. The cached token and its timestamp are
 * static and guarded by sTokenLock.
 */
package com.qq.e.tan.adapter.vungle.util;

import android.content.Context;
import android.util.Log;

import com.qq.e.tan.adapter.util.BaseInitManager;
import com.qq.e.tan.adapter.util.CompliancePrinter;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.api.TANPrivacyConfiguration;
import com.vungle.ads.BidTokenCallback;
import com.vungle.ads.InitializationListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.vungle.ads.VunglePrivacySettings;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Vungle SDK ç®¡ç†ç±»
 * è´Ÿè´£ Vungle SDK çš„åˆå§‹åŒ–å’Œé…ç½®
 *
 * Token ç¼“å­˜æœºåˆ¶ï¼š
 * 1. åˆå§‹åŒ–æˆåŠŸæ—¶å¼‚æ­¥é¢„åŠ è½½ token å¹¶ç¼“å­˜
 * 2. getBidderToken ä¼˜å…ˆä½¿ç”¨ç¼“å­˜çš„ tokenï¼ˆå¦‚æœæœªè¿‡æœŸï¼‰
 * 3. å¦‚æœç¼“å­˜è¿‡æœŸï¼Œé‡æ–°è·å– token å¹¶æ›´æ–°ç¼“å­˜
 */
public class VungleManager extends BaseInitManager {

	private static final String TAG = "VungleManager";

	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully constructed
	 * instance to other threads.
	 */
	private volatile static VungleManager mVungleManager;

	/**
	 * ç¼“å­˜çš„ bidder token
	 */
	private static volatile String sCachedBidderToken = null;

	/**
	 * ä¸Šæ¬¡è·å– token çš„æ—¶é—´ï¼ˆæ¯«ç§’ï¼‰
	 */
	private static volatile long sTokenCacheTime = 0;

	/**
	 * Token ç¼“å­˜æœ‰æ•ˆæœŸï¼š30åˆ†é’Ÿï¼ˆ1800000æ¯«ç§’ï¼‰
	 */
	private static final long TOKEN_CACHE_DURATION = 30 * 60 * 1000L;

	/**
	 * Token è·å–é”ï¼Œé˜²æ­¢å¹¶å‘è·å–
	 */
	private static final Object sTokenLock = new Object();

	/**
	 * é»˜è®¤çš„ token è·å–è¶…æ—¶æ—¶é—´ï¼ˆæ¯«ç§’ï¼‰
	 */
	private static final long DEFAULT_TOKEN_TIMEOUT_MS = 1000L;

	/**
	 * GetInstance
	 *
	 * @return VungleManager è¿”å› VungleManager å®ä¾‹
	 */
	public static VungleManager getInstance() {
		// The unlocked check is the fast path once the instance exists; the second check, taken
		// under the class lock, stops two threads that both saw null from each creating an
		// instance.
		if (mVungleManager == null) {
			synchronized (VungleManager.class) {
				if (mVungleManager == null) {
					mVungleManager = new VungleManager();
				}
			}
		}
		return mVungleManager;
	}

	/**
	 * æ„é€ æ–¹æ³•ï¼Œç§æœ‰åŒ–ï¼Œä¿è¯åªèƒ½ç”± getInstance() è·å–
	 */
	private VungleManager() {
		// private constructor
	}

	/**
	 * åˆå§‹åŒ– SDK
	 *
	 * @param context ä¸Šä¸‹æ–‡
	 * @param appId   Vungle App ID
	 * @param key     ï¼ˆæœ¬ç‰ˆæœ¬voungle sdkä¸éœ€è¦ï¼‰
	 */
	@Override
	public synchronized void init(Context context, String appId, String key) {
		// æ£€æŸ¥æ˜¯å¦åº”è¯¥è·³è¿‡åˆå§‹åŒ–
		if (shouldSkipInitialization()) {
			return;
		}

		// æ£€æŸ¥ Contextï¼ˆä¼šè‡ªåŠ¨å›è°ƒå¤±è´¥ï¼‰
		if (checkContextWithErrorCallback(context)) {
			return;
		}

		// Set before VungleAds.init so that a waitForInitialization call from another thread in
		// the meantime registers a callback and waits instead of reporting failure.
		mInitStatus = OverseaLoadAdUtil.InitStatus.INITIALIZING;

		// è®¾ç½® Vungle GDPR é…ç½®
		setConfig();

		// ä½¿ç”¨æ–°ç‰ˆæœ¬ API åˆå§‹åŒ– Vungle SDK
		VungleAds.init(context, appId, new InitializationListener() {
			@Override
			public void onSuccess() {
				// The status is updated before the token prefetch and notifyCallbacks, so code
				// reacting to the notification already sees INIT_SUCCESS.
				mInitStatus = OverseaLoadAdUtil.InitStatus.INIT_SUCCESS;

				Log.i(TAG, "VungleInitCallback new api init success: ");

				// åˆå§‹åŒ–æˆåŠŸåå¼‚æ­¥é¢„åŠ è½½ bidder token
				fetchAndCacheBidderToken(context);

				notifyCallbacks(true, 0, null);
			}

			@Override
			public void onError(VungleError e) {
				// With INIT_FAIL, getBidderToken returns null whenever no fresh cached token
				// exists, and waitForInitialization returns -1 without waiting.
				mInitStatus = OverseaLoadAdUtil.InitStatus.INIT_FAIL;
				Log.i(TAG, "VungleInitCallback new api init fail: " + e.getErrorMessage());
				notifyCallbacks(false, e.getCode(), e.getErrorMessage());
			}
		});
	}

	/**
	 * Copies the host's tri-state privacy choices into Vungle before the SDK starts; an UNSET
	 * state makes no Vungle call, which leaves Vungle's own default in place.
	 */
	private void setConfig() {
		// GDPR: è®¾ç½® vungle GDPR
		TANPrivacyConfiguration.TriStatePrivacyStatus gdprUserState = TANPrivacyConfiguration.getUserConsentState();
		if (gdprUserState != TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
			// TRUE maps to consent granted and FALSE to not granted; the second argument is passed
			// as an empty string.
			VunglePrivacySettings.setGDPRStatus(gdprUserState == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE, "");
		}

		// Child Directed: è®¾ç½® Vungle COPPA é…ç½®
		TANPrivacyConfiguration.TriStatePrivacyStatus isChildDirected = TANPrivacyConfiguration.getAgeRestrictedUserState();
		if (isChildDirected != TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
			VunglePrivacySettings.setCOPPAStatus(isChildDirected == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE);
		}

		// Do Not Sell: CCPA consent is given only when the user has not opted out of the sale
		TANPrivacyConfiguration.TriStatePrivacyStatus gdprCcpaState = TANPrivacyConfiguration.getDoNotSellState();
		if (gdprCcpaState != TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
			// As a result, a Do Not Sell state of TRUE sends false to setCCPAStatus, and FALSE
			// sends true.
			VunglePrivacySettings.setCCPAStatus(gdprCcpaState == TANPrivacyConfiguration.TriStatePrivacyStatus.FALSE);
		}

		printComplianceSettings("Liftoff");
	}

	/**
	 * è·å–æ—¥æ‰“å°ç”¨çš„æ ‡ç­¾ï¼ˆTAG å¸¸é‡ï¼‰
	 *
	 * @return æ—¥æ‰“å°ç”¨çš„æ ‡ç­¾
	 */
	@Override
	protected String getLogTag() {
		return TAG;
	}

	/**
	 * æ‰“å°å¹¿å‘Šç½‘ç»œåˆè§„è®¾ç½®ä¿¡æ¯åˆ°æ—¥å¿—
	 *
	 * @param adnName å¹¿å‘Šç½‘ç»œåç§°ï¼Œå¦‚ "Pangle", "Liftoff"
	 */
	@Override
	public void printComplianceSettings(String adnName) {
		CompliancePrinter.ComplianceSettings settings = new CompliancePrinter.ComplianceSettings();

		// GDPRï¼ˆæ³•æ¡ˆï¼‰- setGDPRStatus
		TANPrivacyConfiguration.TriStatePrivacyStatus userConsentState = TANPrivacyConfiguration.getUserConsentState();
		// For GDPR and CCPA, the value read back from Vungle is always printed, with a NOT SET
		// note in front when the host left the state UNSET.
		String gdprDefaultNote = (userConsentState == TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) ? "NOT SET - using Vungle default: " : "";
		settings.setAdnUserConsentSetting(adnName + ": setGDPRStatus(" + gdprDefaultNote + VunglePrivacySettings.getGDPRStatus() + ")");
		
		// COPPAï¼ˆæœªæˆå¹´ï¼‰- setCOPPAStatus
		TANPrivacyConfiguration.TriStatePrivacyStatus ageRestrictedState = TANPrivacyConfiguration.getAgeRestrictedUserState();
		if (ageRestrictedState == TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
			settings.setAdnAgeRestrictionSetting(adnName + ": setCOPPAStatus(NOT SET - using Vungle default)");
		} else {
			// COPPA is printed as 1 for TRUE and 0 for FALSE, taken from the host state rather
			// than read back from Vungle.
			settings.setAdnAgeRestrictionSetting(adnName + ": setCOPPAStatus(" + (ageRestrictedState == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE ? 1 : 0) + ")");
		}

		// CCPAï¼ˆDo Not Sellï¼‰- setCCPAStatus
		TANPrivacyConfiguration.TriStatePrivacyStatus gdprCcpaState = TANPrivacyConfiguration.getDoNotSellState();
		String ccpaDefaultNote = (gdprCcpaState == TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) ? "NOT SET - using Vungle default: " : "";
		settings.setAdnDoNotSellSetting(adnName + ": setCCPAStatus(" + ccpaDefaultNote + VunglePrivacySettings.getCCPAStatus() + ")");

		CompliancePrinter.printComplianceSettings(adnName, settings);
	}

	/**
	 * é¢„åŠ è½½ bidder token
	 * åœ¨åˆå§‹åŒ–æˆåŠŸåè°ƒç”¨ï¼Œå¼‚æ­¥æ–¹å¼é¢„åŠ è½½å¹¶ç¼“å­˜æœ‰æ•ˆçš„ token
	 * 
	 * @param context åº”ç”¨ Context
	 */
	private static void fetchAndCacheBidderToken(Context context) {
		// This is called from the init success path; the result arrives later through the
		// callback, so nothing here blocks.
		Log.i(TAG, "Async preload bidder token...");
		try {
			VungleAds.getBiddingToken(context, new BidTokenCallback() {
				@Override
				public void onBidTokenCollected(String token) {
					// ç¼“å­˜ token
					synchronized (sTokenLock) {
						// The token and its timestamp are written together under sTokenLock, so
						// the cache check in getBidderToken sees a consistent pair.
						sCachedBidderToken = token;
						sTokenCacheTime = System.currentTimeMillis();
					}
					Log.i(TAG, "Bidder token preload and cached successfully");
				}

				@Override
				public void onBidTokenError(String error) {
					Log.e(TAG, "Failed to preload bidder token: " + error);
					// æ¸…é™¤å¯èƒ½å­˜åœ¨çš„æ— æ•ˆç¼“å­˜
					synchronized (sTokenLock) {
						// Clearing both fields, with the timestamp set to 0, makes
						// isTokenCacheValid reject the cache, so an earlier token is no longer
						// served.
						sCachedBidderToken = null;
						sTokenCacheTime = 0;
					}
				}
			});
		} catch (Exception e) {
			// An exception while starting the request is only logged, and the cache is left as it
			// was.
			Log.e(TAG, "getBidderToken error for preload", e);
		}
	}

	/**
	 * åŒæ­¥è·å– bidder tokenï¼ˆå¸¦è¶…æ—¶ï¼‰
	 * å¦‚æœç¼“å­˜è¿‡æœŸæˆ–ä¸å¯ç”¨ï¼Œå°è¯•é‡æ–°è·å–ï¼›è¶…æ—¶åˆ™è¿”å› null
	 * 
	 * @param context åº”ç”¨ Context
	 * @param timeoutMs è¶…æ—¶æ—¶é—´ï¼ˆæ¯«ç§’ï¼‰
	 * @return token å­—ç¬¦ä¸²ï¼Œè¶…æ—¶æˆ–å¤±è´¥æ—¶è¿”å› null
	 */
	private static String fetchAndCacheBidderTokenSync(Context context, long timeoutMs) {
		Log.i(TAG, "Sync bidder token with timeout: " + timeoutMs + "ms");
		// A latch of one lets this thread block until either callback fires or the timeout passes;
		// the AtomicReference carries the token over from the callback thread.
		final CountDownLatch latch = new CountDownLatch(1);
		final AtomicReference<String> resultRef = new AtomicReference<>(null);
		try {
			VungleAds.getBiddingToken(context, new BidTokenCallback() {
				@Override
				public void onBidTokenCollected(String token) {
					resultRef.set(token);
					// ç¼“å­˜ token
					synchronized (sTokenLock) {
						sCachedBidderToken = token;
						sTokenCacheTime = System.currentTimeMillis();
					}
					Log.i(TAG, "Bidder token cached successfully");
					latch.countDown();
				}

				@Override
				public void onBidTokenError(String error) {
					Log.e(TAG, "Failed to get bidder token: " + error);
					// Unlike the preload, an error here leaves any existing cache untouched and
					// only yields null.
					resultRef.set(null);
					latch.countDown();
				}
			});
			// Example: with timeoutMs 1000 and a callback that fires after 1200 ms, await returns
			// false and null is returned, while the late callback still fills the cache for the
			// next call.
			boolean completed = latch.await(timeoutMs, TimeUnit.MILLISECONDS);
			if (!completed) {
				Log.i(TAG, "getBidderToken timeout after " + timeoutMs + "ms for s2s_fetch");
			}
		} catch (Exception e) {
			Log.e(TAG, "getBidderToken error for s2s_fetch", e);
			// Restores the interrupt flag that await cleared, so callers further up can still see
			// it.
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
		}
		return resultRef.get();
	}

	/**
	 * è·å– bidder token
	 *
	 * ç¼“å­˜ç­–ç•¥ï¼š
	 * 1. ä¼˜å…ˆè¿”å›ç¼“å­˜çš„ tokenï¼ˆå¦‚æœæœªè¿‡æœŸï¼‰
	 * 2. å¦‚æœç¼“å­˜ä¸å¯ç”¨æˆ–è¿‡æœŸï¼Œå°è¯•é‡æ–°è·å–ï¼ˆå—è¶…æ—¶é™åˆ¶ï¼‰
	 * 3. è¶…æ—¶åè¿”å› null
	 *
	 * @param context åº”ç”¨ Context
	 * @return Vungle bidder token
	 */
	public static String getBidderToken(Context context, long timeoutMs) {
		// 1. å…ˆæ£€æŸ¥ç¼“å­˜æ˜¯å¦æœ‰æ•ˆ
		synchronized (sTokenLock) {
			// A cached token younger than TOKEN_CACHE_DURATION is returned even when mInitStatus
			// is not INIT_SUCCESS.
			if (sCachedBidderToken != null && isTokenCacheValid()) {
				Log.i(TAG, "Returning valid cached bidder token");
				return sCachedBidderToken;
			}
		}

		// 2. æ£€æŸ¥ SDK æ˜¯å¦å·²åˆå§‹åŒ–
		VungleManager vungleManager = VungleManager.getInstance();
		// Without a successful init no fetch is attempted, so an SDK that is uninitialized or
		// still initializing gives null at once.
		if (!vungleManager.mInitStatus.equals(OverseaLoadAdUtil.InitStatus.INIT_SUCCESS)) {
			Log.i(TAG, "SDK not initialized, current status: " + vungleManager.mInitStatus + ", cannot get bidder token");
			return null;
		}

		// A zero or negative budget, such as when BidderTokenProviderImpl had no time left,
		// becomes the 1000 ms default instead of an immediate timeout.
		if (timeoutMs <= 0) {
			timeoutMs = DEFAULT_TOKEN_TIMEOUT_MS;
		}

		// 3. ç¼“å­˜è¿‡æœŸæˆ–ä¸å­˜åœ¨ï¼ŒåŒæ­¥è·å–æ–°çš„ token
		if (sCachedBidderToken != null) {
			Log.i(TAG, "Cached token expired, fetching new bidder token synchronously with timeout: " + timeoutMs + "ms");
		} else {
			Log.i(TAG, "No cached token, fetching bidder token synchronously with timeout: " + timeoutMs + "ms");
		}
		return fetchAndCacheBidderTokenSync(context, timeoutMs);
	}

	/**
	 * æ£€æŸ¥ token ç¼“å­˜æ˜¯å¦æœ‰æ•ˆ
	 * 
	 * @return true è¡¨ç¤ºç¼“å­˜æœ‰æ•ˆï¼Œfalse è¡¨ç¤ºå·²è¿‡æœŸæˆ–ä¸å­˜åœ¨
	 */
	private static boolean isTokenCacheValid() {
		// A zero timestamp means nothing was cached or the last prefetch failed.
		if (sTokenCacheTime == 0) {
			return false;
		}
		long currentTime = System.currentTimeMillis();
		// Example: a token cached 29 minutes ago (1,740,000 ms) is valid, while one cached exactly
		// 30 minutes ago (1,800,000 ms) is not, because the comparison is strict.
		boolean valid = (currentTime - sTokenCacheTime) < TOKEN_CACHE_DURATION;
		if (!valid) {
			Log.i(TAG, "Token cache expired, age: " + (currentTime - sTokenCacheTime) + "ms");
		}
		return valid;
	}
	
	/**
	 * è·å– Vungle SDK ç‰ˆæœ¬
	 * 
	 * @return Vungle SDK ç‰ˆæœ¬å­—ç¬¦ä¸²
	 */
	public static String getSDKVersion() {
		return VungleAds.getSdkVersion();
	}

	/**
	 * å¸¦è¶…æ—¶ç­‰å¾… SDK åˆå§‹åŒ–å®Œæˆ
	 * @param timeoutMs æ€»è¶…æ—¶æ—¶é—´ï¼ˆæ¯«ç§’ï¼‰
	 * @return å‰©ä½™è¶…æ—¶æ—¶é—´ï¼ˆæ¯«ç§’ï¼‰ã€‚å¦‚æœåˆå§‹åŒ–å¤±è´¥æˆ–è¶…æ—¶ï¼Œè¿”å› -1
	 */
	public long waitForInitialization(long timeoutMs) {
		// Returns the part of timeoutMs not spent waiting, or -1 for a failed or timed-out wait
		// and for any status other than INIT_SUCCESS and INITIALIZING.
		long start = System.currentTimeMillis();
		boolean initialized = false;

		switch (mInitStatus) {
			case INIT_SUCCESS:
				initialized = true;
				break;
			case INITIALIZING:
				initialized = waitForInitializationComplete(timeoutMs);
				break;
			default:
				initialized = false;
				break;
		}

		if (initialized) {
			long elapsed = System.currentTimeMillis() - start;
			// Clamped at 0, which keeps success distinct from the -1 failure value; for example,
			// timeoutMs 500 with 200 ms elapsed returns 300.
			long remainingMs = Math.max(0, timeoutMs - elapsed);
			Log.i(TAG, "Initialization completed, elapsed: " + elapsed + "ms, remaining: " + remainingMs + "ms");
			return remainingMs;
		}
		Log.i(TAG, "Initialization failed or timed out");
		return -1;
	}

	/**
	 * ç­‰å¾…åˆå§‹åŒ–å®Œæˆï¼ˆInitialized äº‹ä»¶ï¼‰
	 * @param timeoutMs è¶…æ—¶æ—¶é—´
	 * @return true è¡¨ç¤ºåˆå§‹åŒ–æˆåŠŸï¼Œfalse è¡¨ç¤ºå¤±è´¥æˆ–è¶…æ—¶
	 */
	private boolean waitForInitializationComplete(long timeoutMs) {
		// Turns the callback-based init notification into a blocking wait: either callback records
		// the outcome and releases the latch.
		final CountDownLatch latch = new CountDownLatch(1);
		final AtomicBoolean result = new AtomicBoolean(false);

		OverseaLoadAdUtil.InitCallBack callback = new OverseaLoadAdUtil.InitCallBack() {
			@Override
			public void onInitSuccess() {
				result.set(true);
				latch.countDown();
			}

			@Override
			public void onInitFail(int errorCode, String errorMsg) {
				result.set(false);
				latch.countDown();
			}
		};

		// Rechecked because init may have finished between the caller's switch and this point; in
		// that case no callback is registered and the current status decides the result.
		if (mInitStatus.equals(OverseaLoadAdUtil.InitStatus.INITIALIZING)) {
			registerInitCallback(callback);
			try {
				boolean completed = latch.await(timeoutMs, TimeUnit.MILLISECONDS);
				if (!completed) {
					Log.i(TAG, "waitForInitialization timeout after " + timeoutMs + "ms");
					return false;
				}
				return result.get();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				Log.e(TAG, "waitForInitialization interrupted", e);
				return false;
			} finally {
				// The temporary callback is removed on every exit from the wait, so timed-out
				// waiters do not pile up in mCallBackList.
				mCallBackList.remove(callback);
			}
		}

		return mInitStatus.equals(OverseaLoadAdUtil.InitStatus.INIT_SUCCESS);
	}
}

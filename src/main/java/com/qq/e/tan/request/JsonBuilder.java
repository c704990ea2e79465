/*
 * Builds JSON request bodies. A static device block and a static app block are shared by every
 * builder. The device block is filled at class load and refilled in place by refreshDeviceInfo.
 * The app block is built from GlobalsHolder.state.cache and stays null until that cache exists,
 * and build retries it lazily. Each instance decides whether its body gets the app block and the
 * device block. The constructor taking options always adds the app block, and the one taking a
 * buffer never adds the device block.
 */
package com.qq.e.tan.request;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.qq.e.tan.api.TANPrivacyConfiguration;
import com.qq.e.tan.common.GaidFetcher;
import com.qq.e.tan.common.JsonParams;
import com.qq.e.tan.init.GlobalState;
import com.qq.e.tan.init.GlobalsHolder;
import com.qq.e.tan.managers.TANAdSdk;
import com.qq.e.tan.privacy.PrivacyStore;
import com.qq.e.tan.privacy.PrivacyStoreHolder;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the SDK's requests. params holds the caller's fields; build() adds the app block
 * ("app"), the ids and privacy flags, and the device block when fullInfo is set.
 */
public final class JsonBuilder {
    /**
     * Device block, read once when the class loads.
     */
    public static final JSONObject deviceInfo = new JSONObject();
    /**
     * App block shared by every request; null until init has stored a context.
     */
    public static volatile JSONObject baseJson;
    /**
     * Holds the same app block as baseJson. Both are assigned together, and both stay null while
     * the cache is absent.
     */
    public static volatile JSONObject cachedParams;

    static {
        // Runs when the class loads. A context or cache that is missing at that moment gives
        // device_type 1 and a null app block until a refresh or a later build.
        refreshDeviceInfo();
        cachedParams = buildBaseJson();
        baseJson = cachedParams;
    }

    public final JsonParams params = new JsonParams();
    public final boolean fullInfo;
    public final boolean includeCache;
    /**
     * Computed once at construction: true only if the GAID fetch has finished and produced a
     * non-empty value.
     */
    public final Boolean gaidAvailable;

    public JsonBuilder(BuilderOptions options) {
        // The options path always includes the app block.
        this(options.fullInfo, true);
    }

    public JsonBuilder(RequestBuffer buffer) {
        // The buffer path never adds the device block.
        this(false, buffer.includeCache);
    }

    private JsonBuilder(boolean fullInfo, boolean includeCache) {
        this.fullInfo = fullInfo;
        this.includeCache = includeCache;
        this.gaidAvailable = GaidFetcher.fetched.get() && !TextUtils.isEmpty(GaidFetcher.gaid);
    }

    /**
     * Writes into params.json itself and returns that same object. Calling build twice overwrites
     * the same keys instead of creating a new body.
     */
    public JSONObject build() {
        JSONObject root = params.json;
        try {
            if (includeCache) {
                // Lazily builds the app block once the cache exists, so requests built before init
                // simply lack "app".
                if (cachedParams == null) {
                    cachedParams = buildBaseJson();
                    baseJson = cachedParams;
                }
                if (cachedParams != null) {
                    // If the cache is still missing, no "app" key is written.
                    root.put("app", cachedParams);
                }
            }
            root.put("sdk_version", TANAdSdk.getSdkVersion());
            root.put("ids", getIds());
            root.put("privacy", getPrivacyInfo());
            if (fullInfo) {
                root.put("device", deviceInfo);
            }
        } catch (JSONException e) {
            // A JSONException skips the remaining keys, and the partly filled root is still
            // returned.
            com.qq.e.tan.common.Logger2.log("gdt_tag_net", "build request", e, 1);
        }
        return root;
    }

    /**
     * Synchronized so concurrent refreshes do not interleave. It rewrites the shared deviceInfo in
     * place, so bodies that already hold it but are not yet serialized also see the new values.
     */
    public static synchronized void refreshDeviceInfo() {
        try {
            deviceInfo.put("os_version", Build.VERSION.RELEASE);
            deviceInfo.put("android_api_level", Build.VERSION.SDK_INT);
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("manufacturer", Build.MANUFACTURER);
            deviceInfo.put("language", Locale.getDefault().getLanguage());
            deviceInfo.put("region_code", Locale.getDefault().getCountry());
            Context context = GlobalsHolder.state.context;
            // Counts as a tablet when the screen-size bits are LARGE or XLARGE, giving device_type
            // 2. Normal or small screens, or no context, give 1.
            boolean tablet = context != null && (context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
            deviceInfo.put("device_type", tablet ? 2 : 1);
        } catch (JSONException ignored) {
        }
    }

    private static JSONObject buildBaseJson() {
        GlobalState state = GlobalsHolder.state;
        // Returns null when the cache is absent, which leaves callers to retry later.
        if (state.cache == null) {
            return null;
        }
        JSONObject app = new JSONObject();
        try {
            app.put("app_id", state.cache.appId);
            app.put("package_name", state.cache.packageName);
            app.put("app_version", state.cache.versionName);
            app.put("target_sdk", state.cache.targetSdkVersion);
        } catch (JSONException ignored) {
        }
        return app;
    }

    public static JSONObject getPrivacyInfo() {
        JSONObject privacy = new JSONObject();
        PrivacyStore store = PrivacyStoreHolder.store;
        try {
            // Null consent strings are sent as "", so these keys are always present.
            privacy.put("iabtcf_tcstr", store.tcString == null ? "" : store.tcString);
            privacy.put("gpp_str", store.gppString == null ? "" : store.gppString);
            privacy.put("iabtcf_gdpr_applies", store.gdprApplies);
            privacy.put("do_not_sell", TANPrivacyConfiguration.getDoNotSellState().getValue());
            privacy.put("user_consent", TANPrivacyConfiguration.getUserConsentState().getValue());
            privacy.put("age_restricted_user", TANPrivacyConfiguration.getAgeRestrictedUserState().getValue());
        } catch (JSONException ignored) {
        }
        return privacy;
    }

    public static JSONObject getIds() {
        JSONObject ids = new JSONObject();
        try {
            // Putting a null value into an org.json object removes the key, so "gaid" is absent
            // until a GAID has been fetched.
            ids.put("gaid", GaidFetcher.gaid);
            ids.put("app_set_id", "");
        } catch (JSONException ignored) {
        }
        return ids;
    }

    @Override
    public String toString() {
        return params.toString();
    }
}

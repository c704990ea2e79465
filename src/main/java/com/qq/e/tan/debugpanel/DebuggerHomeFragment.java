/*
 * Drives the debugger panel's home screen: an SDK init summary, privacy flags, a list of
 * ad-network adapters, and warning sections for networks configured with several app IDs or for
 * mediations in test mode. The adapter scan and the app-ID grouping are submitted to
 * ThreadPools.executor, and their results are posted back with runOnUiThread. SDK status, privacy
 * and test-mode sections are built directly on the calling thread in onCreateView and rebuilt in
 * onResume. The fragment registers itself in onCreate with the config-package ConfigManager and
 * the AdnManager listeners and unregisters in onDestroy, so onStatusChanged can redraw the adapter
 * list from the cached adnStatuses. The static lastInitError keeps an init failure across fragment
 * instances.
 */
package com.qq.e.tan.debugpanel;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.tan.R;
import com.qq.e.tan.adapters.AdnInfo;
import com.qq.e.tan.adapters.AdnRegistry;
import com.qq.e.tan.adapters.AdnStatus;
import com.qq.e.tan.adapters.ItemGrouper;
import com.qq.e.tan.adapters.LabeledSet;
import com.qq.e.tan.adn.AdNetwork;
import com.qq.e.tan.api.TANPrivacyConfiguration;
import com.qq.e.tan.common.ThreadPools;
import com.qq.e.tan.config.ConstantsHolder;
import com.qq.e.tan.debugger.DebuggerActivity;
import com.qq.e.tan.managers.TANAdSdk;
import com.qq.e.tan.mediation.AdnManager;
import com.qq.e.tan.mediation.ConfigManager;
import com.qq.e.tan.mediation.InitStatus;
import com.qq.e.tan.mediation.StatusListener;
import com.qq.e.tan.mediation2.MediationConfig;
import com.qq.e.tan.mediation2.NetworkConfig;
import com.qq.e.tan.mediation2.TestModeInfo;
import com.qq.e.tan.util.AdError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class DebuggerHomeFragment extends Fragment implements StatusListener {
    // region ADN required keys
    public static final HashMap<AdNetwork, String[]> adnRequiredKeys = new HashMap<>();
    /**
     * Static, so an error recorded before this fragment exists, or by an earlier instance, is
     * still shown. updateSdkStatus displays it only while configReceived is false.
     */
    public static AdError lastInitError;
    static {
        // ADN -> required config keys; a leading '_' marks a key read from the ext JSON
        adnRequiredKeys.put(AdNetwork.MINTERGRAL, new String[]{"app_id", "_app_key"});
        adnRequiredKeys.put(AdNetwork.APPLOVIN, new String[]{"_app_key"});
        adnRequiredKeys.put(AdNetwork.MAX, new String[]{"_app_key"});
        adnRequiredKeys.put(AdNetwork.INMOBI, new String[]{"_account_id"});
        adnRequiredKeys.put(AdNetwork.PANGLE, new String[]{"app_id"});
        adnRequiredKeys.put(AdNetwork.BIGO, new String[]{"app_id"});
        adnRequiredKeys.put(AdNetwork.LIFTOFF, new String[]{"app_id"});
        adnRequiredKeys.put(AdNetwork.ADSURGE, new String[]{"app_id"});
        adnRequiredKeys.put(AdNetwork.TRADPLUS, new String[]{"app_id"});
    }
    // endregion

    public static DebuggerHomeFragment currentInstance = null;

    public TextView sdkStatusView;
    public View statusIndicator;
    public TextView privacyStatusView;
    public LinearLayout appIdWarningContainer;
    public LinearLayout debugModeWarningContainer;
    public LinearLayout appIdWarningList;  // Inner LinearLayout for dynamic items
    public LinearLayout debugModeWarningList;  // Inner LinearLayout for test mode warnings
    public LinearLayout adnStatusContainer;
    /**
     * Stays null until the first loadAdnStatuses pass finishes; onStatusChanged ignores callbacks
     * until then.
     */
    public ArrayList<AdnStatus> adnStatuses;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Register this fragment for callbacks
        currentInstance = this;
        // This is the config-package ConfigManager taken from ConstantsHolder, a different class
        // from the imported mediation ConfigManager that supplies mediation configs further down.
        final com.qq.e.tan.config.ConfigManager configManager = ConstantsHolder.configManager;
        // Gives the config manager a reference to this instance; onDestroy sets it back to null.
        configManager.debugFragment = this;

        // Check if we have a cached init error from before this fragment was created
        if (!configManager.configReceived.get() && lastInitError == null) {
            // SDK initialization failed in the past, grab the stored error
            lastInitError = configManager.error;
        }

        // Register for ADN status updates
        AdnManager.getInstance().listeners.add(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_debugger_utils_home, container, false);
        
        // Initialize views
        sdkStatusView = v.findViewById(R.id.sdk_status);
        statusIndicator = v.findViewById(R.id.status_indicator);
        privacyStatusView = v.findViewById(R.id.privacy_status);
        
        // --- Button Click Listeners ---
        v.findViewById(R.id.btn_session_logs).setOnClickListener(this::openSessionLogs);
        v.findViewById(R.id.btn_mediation_list).setOnClickListener(this::openMediationList);
        // The settings button is hidden, so only the session-log and mediation-list buttons
        // navigate anywhere.
        v.findViewById(R.id.btn_debugger_settings).setVisibility(View.GONE);
        
        // Initialize warning containers
        appIdWarningContainer = v.findViewById(R.id.appid_warning_container);
        debugModeWarningContainer = v.findViewById(R.id.debug_mode_warning_container);
        // Both warning containers include the same layout, so warning_item_list is looked up
        // inside each container rather than from the root view, which would only find the first
        // one.
        appIdWarningList = appIdWarningContainer.findViewById(R.id.warning_item_list);
        debugModeWarningList = debugModeWarningContainer.findViewById(R.id.warning_item_list);
        
        // Set static titles and descriptions
        ((TextView) appIdWarningContainer.findViewById(R.id.warning_title)).setText(R.string.appid_mismatch_warning_title);
        ((TextView) appIdWarningContainer.findViewById(R.id.warning_desc)).setText(R.string.appid_mismatch_warning_desc);
        ((TextView) debugModeWarningContainer.findViewById(R.id.warning_title)).setText(R.string.debug_mode_warning_title);
        ((TextView) debugModeWarningContainer.findViewById(R.id.warning_desc)).setText(R.string.debug_mode_warning_desc);
        
        // Initialize ADN status container for dynamic population
        adnStatusContainer = v.findViewById(R.id.adn_status_container);
        
        // Load ADN statuses and app ID warnings in background
        refreshAdnStatusesAsync();
        // Every view field above must be bound before these loaders run, because their posted
        // callbacks write into appIdWarningList and adnStatusContainer. The two jobs can finish in
        // either order, since each touches only its own container.
        loadAppIdWarningsAsync();
        
        // Load test mode warnings
        loadDebugModeWarnings();
        
        // Initialize SDK status from current state (callback may have fired before fragment attached)
        updateSdkStatus();
        
        // Show privacy status with current values
        updatePrivacyStatus();

        return v;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        
        // The static pointer is cleared only if it still refers to this instance, so destroying an
        // older fragment does not unset a newer one that registered in its own onCreate.
        if (currentInstance == this) {
            currentInstance = null;
        }

        ConstantsHolder.configManager.debugFragment = null;
        // Removing the listener stops AdnManager from calling onStatusChanged on a destroyed
        // fragment.
        AdnManager.getInstance().listeners.remove(this);
    }

    @Override
    public final void onStatusChanged(int type) {
        // Guard against fragment lifecycle issues
        if (getActivity() == null || !isResumed() || adnStatusContainer == null || adnStatuses == null) {
            return;
        }
    
        // Redraws from the cached adnStatuses rather than rescanning adapters, so only init states
        // and config lines can change. Callbacks that arrive while the fragment is not resumed are
        // dropped, and onResume does not redraw this list.
        renderAdnStatuses(adnStatusContainer, adnStatuses);
    }

    /**
     * Updates the SDK status display.
     * Called from onCreateView(), onResume() and whenever the recorded init error changes.
     */
    public final void updateSdkStatus() {
        // Not attached to activity, skip (UI will be updated in onResume)
        if (getActivity() == null) {
            return;
        }
        
        final com.qq.e.tan.config.ConfigManager configManager = ConstantsHolder.configManager;
        // configReceived takes priority over lastInitError, so once init succeeds any stale error
        // is no longer shown.
        StringBuilder sb = new StringBuilder();
        
        // Main status with visual indicator
        if (configManager.configReceived.get()) {
            // SDK successfully initialized
            sb.append("✓ Initialized\n");
            if (statusIndicator != null) {
                statusIndicator.setBackgroundResource(R.drawable.circle_indicator);
                statusIndicator.setBackgroundTintList(getResources().getColorStateList(R.color.stage_success));
            }
        } else if (lastInitError != null) {
            // SDK initialization failed
            sb.append("✗ Init Failed\n");
            // For example, errorCode 5 with message "timeout" renders as "[5] timeout".
            sb.append(String.format(Locale.US, "[%d] %s\n", lastInitError.errorCode, lastInitError.errorMsg));
            if (statusIndicator != null) {
                statusIndicator.setBackgroundResource(R.drawable.circle_indicator);
                statusIndicator.setBackgroundTintList(getResources().getColorStateList(R.color.stage_error));
            }
        } else {
            // Not initialized yet (no error recorded)
            sb.append("○ Not Initialized\n");
            if (statusIndicator != null) {
                statusIndicator.setBackgroundResource(R.drawable.circle_indicator);
                statusIndicator.setBackgroundTintList(getResources().getColorStateList(R.color.text_secondary));
            }
        }
        
        // Region (ISO 3166-1 country code)
        sb.append("Region: ").append(com.qq.e.tan.config.ConfigManager.region).append(" (ISO 3166-1)\n");
        
        // SDK availability
        sb.append("SDK Available: ").append(configManager.isOpen.get() ? "Yes" : "No").append("\n");
        
        // Init AppId
        String appId = TANAdSdk.getInstance().getAppId();
        // A null or empty app ID prints the not-available string instead of a blank value.
        sb.append("Init AppId: ").append(appId == null || appId.isEmpty() ? getString(R.string.text_not_available) : appId);
        
        sdkStatusView.setText(sb.toString());
    }

    /**
     * Set init error and update SDK status display.
     * Clears the error state when set to null.
     * 
     * @param error Init error, or null to clear the error state
     */
    public final void setInitError(AdError error) {
        // The static field is updated even when the fragment is detached or paused; the next
        // onCreateView or onResume redraws from it, so only a resumed fragment needs the immediate
        // refresh below.
        lastInitError = error;
        
        // Update UI if currently attached to prevent stale status
        if (getActivity() != null && isResumed()) {
            updateSdkStatus();
        }
    }

    /**
     * Clear any recorded init error state.
     */
    public final void clearInitError() {
        setInitError(null);
    }

    /**
     * Refresh ADN status asynchronously on worker thread.
     */
    public final void refreshAdnStatusesAsync() {
        // loadAdnStatuses performs class lookups and reflection for every registry entry, so it
        // runs through the shared executor instead of inline.
        ThreadPools.executor.execute(this::loadAdnStatuses);
    }

    // Load ADN status information on worker thread
    public final void loadAdnStatuses() {
        // Builds one AdnStatus per AdnRegistry entry in registry order, and the rendered rows keep
        // that order.
        ArrayList<AdnStatus> statuses = new ArrayList<>();
        AdnInfo[] adapters = AdnRegistry.list;
        
        for (int i = 0; i < adapters.length; i++) {
            AdnInfo adapterInfo = adapters[i];
            boolean installed = false;
            try {
                // An adapter counts as installed only if its initializer class loads; any
                // exception leaves installed false.
                Class.forName(adapterInfo.initializerClass);
                installed = true;
            } catch (Exception ignored) {
            }

            String version = "";
            if (installed) {
                // Read the SDK version from the adapter helper class via reflection
                try {
                    // getSDKVersion is invoked as a static no-argument method. A missing helper
                    // class, a missing method or a non-String result leaves the version empty, and
                    // the row then shows the name without a version suffix.
                    Object result = Class.forName(adapterInfo.helperClass).getMethod("getSDKVersion").invoke(null);
                    if (result instanceof String) {
                        version = (String) result;
                    }
                } catch (Exception ignored) {
                }
            }

            statuses.add(new AdnStatus(adapterInfo.adapterName, installed, version));
        }
        
        // Cached before posting, so later onStatusChanged callbacks can re-render without a new
        // scan.
        adnStatuses = statuses;
        
        // Update UI on main thread
        final Activity activity = getActivity();
        // The fragment may have detached while the scan ran; in that case nothing is rendered, but
        // adnStatuses is still set.
        if (activity != null) {
            activity.runOnUiThread(() -> renderAdnStatuses(adnStatusContainer, statuses));
        }
    }

    /**
     * Rebuilds the container from scratch. Each status row gets its name and version, one
     * init-status line, and one line per required key if its network is listed in adnRequiredKeys
     * and also appears in the merged mediation configs.
     */
    public final void renderAdnStatuses(LinearLayout recyclerView, List<AdnStatus> statuses) {
        if (getActivity() == null) {
            return;
        }

        // Clearing first makes repeated calls from onStatusChanged replace the rows instead of
        // appending duplicates.
        recyclerView.removeAllViews();

        // Collect the required config keys and their values for each configured ADN
        final HashMap<Integer, List<String>> missingKeysMap = new HashMap<>();
        if (getActivity() != null) {
            final ConfigManager config = ConfigManager.getInstance(getActivity());
            // mergeConfigs yields one flat NetworkConfig list. For each positive adnetId only the
            // first config is kept below, so later configs for the same network are never
            // inspected.
            final ArrayList<NetworkConfig> networkConfigs = MediationConfig.mergeConfigs(config.configs.mediationConfigs).configs;
            final HashMap<Integer, NetworkConfig> adnIds = new HashMap<>();

            for (NetworkConfig networkConfig : networkConfigs) {
                if (networkConfig != null && networkConfig.adnetId > 0 && !adnIds.containsKey(networkConfig.adnetId)) {
                    adnIds.put(networkConfig.adnetId, networkConfig);
                }
            }

            for (Map.Entry<Integer, NetworkConfig> entry : adnIds.entrySet()) {
                // A network code with no adnRequiredKeys entry gets no key lines at all.
                final String[] requiredKeys = adnRequiredKeys.get(AdNetwork.fromCode(entry.getKey()));
                if (requiredKeys == null) {
                    continue;
                }

                NetworkConfig networkConfig = entry.getValue();
                final List<String> keyPlaceholders = new ArrayList<>(requiredKeys.length);

                for (String key : requiredKeys) {
                    boolean isExt = false;
                    // For example, "_app_key" becomes "app_key" and is read from the ext JSON,
                    // while "app_id" stays as it is and takes networkConfig.appId.
                    if (key.startsWith("_")) {
                        isExt = true;
                        key = key.substring(1);
                    }

                    String value;
                    if (isExt) {
                        final String ext = networkConfig.ext;
                        value = "";
                        if (ext != null && !ext.isEmpty() && key != null) {
                            try {
                                // Malformed ext JSON or an absent key leaves the value empty, and
                                // the key is then reported as missing.
                                value = new JSONObject(ext).optString(key, "");
                            } catch (Exception ignored) {
                            }
                        }
                    } else {
                        value = networkConfig.appId;
                    }

                    final boolean missingValue = value == null || value.isEmpty();
                    // For example, MINTERGRAL with appId "123" and ext "{}" yields "app_id: 123"
                    // and "app_key: (missing)". The ": (missing)" suffix is what colors a line as
                    // a warning further down, so both strings must stay in sync.
                    keyPlaceholders.add(new StringBuilder().append(key).append(missingValue ? ": (missing)" : ": " + value).toString());
                }
                // Keyed by adnetId and looked up later through adn.code, so both must use the same
                // numbering.
                missingKeysMap.put(entry.getKey(), keyPlaceholders);
            }
        }
        
        // Add status items to the container
        for (AdnStatus status : statuses) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_adn_status, recyclerView, false);
            
            TextView tvAdnName = v.findViewById(R.id.tv_adn_name);
            View viewIndicator = v.findViewById(R.id.view_indicator);
            
            String version = status.version;
            if (status.installed && version != null && !version.isEmpty()) {
                // Only an installed adapter with a non-empty version gets the "Name (version)"
                // form.
                tvAdnName.setText(status.name + " (" + version + ")");
            } else {
                tvAdnName.setText(status.name);
            }

            // Match the ADN by label, case-insensitively
            AdNetwork adn = AdNetwork.UNKNOWN;
            // Row names come from AdnInfo.adapterName. A name that matches no AdNetwork label
            // leaves UNKNOWN, so the row gets neither an init state nor key lines.
            if (!status.name.isEmpty()) {
                for (AdNetwork candidate : AdNetwork.values()) {
                    if (candidate.label.equalsIgnoreCase(status.name)) {
                        adn = candidate;
                        break;
                    }
                }
            }
            // initStatuses is looked up by network code and cast to InitStatus; a missing entry
            // gives null and falls through to the final branch.
            final InitStatus initStatus = adn != AdNetwork.UNKNOWN ? (InitStatus) AdnManager.getInstance().initStatuses.get(adn.code) : null;
            final List<String> keys = adn != AdNetwork.UNKNOWN ? missingKeysMap.get(adn.code) : null;
            final int colorRes;
            final int indicatorRes;
            final String statusText;

            // Init states: 2 = initializing, 3 = initialized, 4 = failed
            if (!status.installed) {
                // A missing adapter outranks any recorded init state: its text is grey but its
                // indicator uses the error color.
                colorRes = R.color.text_secondary;
                indicatorRes = R.color.stage_error;
                statusText = getString(R.string.adn_not_available);
            } else if (initStatus != null && initStatus.status == 4) {
                colorRes = R.color.stage_error;
                indicatorRes = colorRes;
                statusText = InitStatus.toStatusText(initStatus);
            } else if (initStatus != null && initStatus.status == 2) {
                colorRes = R.color.text_secondary;
                indicatorRes = colorRes;
                statusText = "Initializing";
            } else if (initStatus != null && initStatus.status == 3) {
                colorRes = R.color.stage_success;
                indicatorRes = colorRes;
                statusText = "Initialized";
            } else {
                // An installed adapter with no init record, or with a state other than 2, 3 or 4,
                // is shown as available with a success-colored indicator.
                colorRes = R.color.text_primary;
                indicatorRes = R.color.stage_success;
                statusText = getString(R.string.adn_available);
            }

            final LinearLayout statusLinesContainer = v.findViewById(R.id.status_lines_container);
            addStatusLine(statusLinesContainer, statusText, getResources().getColor(colorRes));
            viewIndicator.setBackgroundColor(getResources().getColor(indicatorRes));

            // Rows for networks without collected keys are added with only their status line.
            if (keys == null) {
                recyclerView.addView(v);
                continue;
            }

            final int warningColor = getResources().getColor(R.color.stage_warning);
            final int secondaryColor = getResources().getColor(R.color.text_secondary);
            for (String key : keys) {
                // Key lines are colored from the suffix built when keyPlaceholders was filled, so
                // only missing values stand out.
                int textColor = key.endsWith(": (missing)") ? warningColor : secondaryColor;
                addStatusLine(statusLinesContainer, key, textColor);
            }

            recyclerView.addView(v);
        }
    }

    // Load app ID warnings on worker thread and populate immediately
    public final void loadAppIdWarningsAsync() {
        // Does nothing while detached; the warnings are loaded again only from onCreateView.
        if (getActivity() == null) {
            return;
        }
        
        ThreadPools.executor.execute(this::loadAppIdWarnings);
    }

    // Load app ID warnings on worker thread and populate immediately
    public final void loadAppIdWarnings() {
        Activity activity = getActivity();
        List<LabeledSet> labeledSets = new ArrayList<>();

        if (activity != null) {
            ConfigManager config = ConfigManager.getInstance(activity);
            ArrayList<MediationConfig> mediationConfigs = config.configs.mediationConfigs;
            
            if (mediationConfigs != null && !mediationConfigs.isEmpty()) {
                // Maps network code to a set of app IDs. The same map is passed to every
                // groupByKey call, so it gathers waterfall, bidding and s2s bidding configs across
                // all mediations.
                HashMap<Integer, Set<String>> appIdMap = new HashMap<>();
                
                // Group AppIds by AdNetwork
                for (MediationConfig mediation : mediationConfigs) {
                    ItemGrouper.groupByKey(mediation.waterfallConfigs, appIdMap);
                    ItemGrouper.groupByKey(mediation.biddingConfigs, appIdMap);
                    ItemGrouper.groupByKey(mediation.s2sBiddingConfigs, appIdMap);
                }
                
                // Convert grouped AppIds to LabeledSet list (only ADNs with multiple AppIds)
                for (Map.Entry<Integer, Set<String>> entry : appIdMap.entrySet()) {
                    // Only networks whose set holds more than one value are reported. For example,
                    // a network with {"a", "b"} produces one LabeledSet, while a network with a
                    // single ID produces none.
                    if (entry.getValue().size() > 1) {
                        labeledSets.add(new LabeledSet(AdNetwork.fromCode(entry.getKey()).label, entry.getValue()));
                    }
                }
            }
        }
        
        // Post to main thread for UI update
        activity = getActivity();
        // The activity is read again because the fragment may have detached during the scan. An
        // empty list is still posted, which hides the container.
        if (activity != null) {
            activity.runOnUiThread(() -> showAppIdWarnings(labeledSets));
        }
    }

    public final void showAppIdWarnings(List<LabeledSet> labeledSets) {
        Activity activity = getActivity();
        // Stops if the views were never bound or the fragment detached before the posted task ran.
        if (activity == null || appIdWarningContainer == null || appIdWarningList == null) {
            return;
        }

        if (labeledSets == null || labeledSets.isEmpty()) {
            // No warnings to show
            appIdWarningContainer.setVisibility(View.GONE);
            return;
        }

        // Show the warning container
        appIdWarningContainer.setVisibility(View.VISIBLE);

        // Clear previous items
        appIdWarningList.removeAllViews();

        // Create new item views for each AppId group
        LayoutInflater inflater = LayoutInflater.from(activity);
        int dividerHeight = getResources().getDimensionPixelSize(R.dimen.size_1);
        int dividerColor = getResources().getColor(R.color.warning_border);

        for (int i = 0; i < labeledSets.size(); i++) {
            LabeledSet labeledSet = labeledSets.get(i);
            View itemView = inflater.inflate(R.layout.item_appid_warning, appIdWarningList, false);
            TextView tvAdnName = itemView.findViewById(R.id.tv_adn_name);
            TextView tvAppIds = itemView.findViewById(R.id.tv_app_ids);

            // Bind data
            tvAdnName.setText(labeledSet.label);
            // Values are comma-joined in the set's iteration order, for example "a, b".
            String appIds = TextUtils.join(", ", labeledSet.values);
            tvAppIds.setText(appIds);

            appIdWarningList.addView(itemView);

            // Add divider between items (except after last item)
            if (i < labeledSets.size() - 1) {
                // Dividers go only between items, so n groups get n-1 dividers whose height comes
                // from R.dimen.size_1.
                View divider = new View(activity);
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dividerHeight
                );
                divider.setLayoutParams(dividerParams);
                divider.setBackgroundColor(dividerColor);
                appIdWarningList.addView(divider);
            }
        }
    }

    // Load debug mode warnings immediately
    public final void loadDebugModeWarnings() {
        // Unlike the app-ID warnings, this runs on the caller's thread. onResume calls it every
        // time, so it clears and rebuilds its list on each call.
        if (getActivity() == null || debugModeWarningContainer == null || debugModeWarningList == null) {
            return;
        }
        
        ConfigManager config = ConfigManager.getInstance(getActivity());
        // Null configs, a null test-mode list or an empty one all hide the section.
        if (config.configs == null || config.configs.testModeInfos == null || config.configs.testModeInfos.isEmpty()) {
            // No test mode info, hide container
            debugModeWarningContainer.setVisibility(View.GONE);
            return;
        }
        
        // Get test mode infos directly from ConfigManager
        List<TestModeInfo> testModeInfos = config.configs != null && config.configs.testModeInfos != null
                ? config.configs.testModeInfos
                : Collections.emptyList();
        
        if (testModeInfos == null || testModeInfos.isEmpty()) {
            // No test mode info, hide container
            debugModeWarningContainer.setVisibility(View.GONE);
            return;
        }
        
        // Show the warning container
        debugModeWarningContainer.setVisibility(View.VISIBLE);
        
        // Clear previous items
        debugModeWarningList.removeAllViews();
        
        // Create new item views for each test mode info
        Activity activity = getActivity();
        int dividerHeight = getResources().getDimensionPixelSize(R.dimen.size_1);
        int dividerColor = getResources().getColor(R.color.warning_border);

        for (int i = 0; i < testModeInfos.size(); ++i) {
            TestModeInfo info = testModeInfos.get(i);

            // Create a simple TextView for each test mode warning
            TextView tv = new TextView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            tv.setLayoutParams(params);
            tv.setPadding(0, getResources().getDimensionPixelSize(R.dimen.grid_half), 0, 
                    getResources().getDimensionPixelSize(R.dimen.grid_half));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_caption));
            tv.setTextColor(getResources().getColor(R.color.text_secondary));

            // Build text with ADN list if available
            String displayText;
            // The ADN list is appended through %s, that is its toString, and only when it is
            // non-null and non-empty.
            if (info.adnList != null && !info.adnList.isEmpty()) {
                displayText = String.format("• %s (adScene: %s, ADNs: %s)",
                        info.mediationId, info.adScene, info.adnList);
            } else {
                displayText = "• " + info.mediationId + " (adScene: " + info.adScene + ")";
            }
            tv.setText(displayText);

            debugModeWarningList.addView(tv);

            // Add divider between items (except after last item)
            if (i < testModeInfos.size() - 1) {
                View divider = new View(activity);
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dividerHeight
                );
                divider.setLayoutParams(dividerParams);
                divider.setBackgroundColor(dividerColor);
                debugModeWarningList.addView(divider);
            }
        }
    }

    @Override
    public final void onResume() {
        // Only the synchronously built sections are refreshed here; the adapter list and the
        // app-ID warnings are loaded once in onCreateView, and afterwards only onStatusChanged
        // redraws the adapter list.
        super.onResume();
        // Update init status and region
        updateSdkStatus();
        // Update privacy status
        updatePrivacyStatus();
        // Refresh test mode warnings (in case settings changed)
        loadDebugModeWarnings();
    }

    public final void updatePrivacyStatus() {
        // Null until onCreateView binds it, so calls made earlier do nothing.
        if (privacyStatusView == null) {
            return;
        }
        
        StringBuilder sb = new StringBuilder();
        
        // User Consent
        TANPrivacyConfiguration.TriStatePrivacyStatus userConsent = TANPrivacyConfiguration.getUserConsentState();
        String consentStatus;
        // Any state other than TRUE or FALSE prints UNSET; the same mapping is repeated for all
        // three flags.
        switch (userConsent) {
            case TRUE:
                consentStatus = "TRUE";
                break;
            case FALSE:
                consentStatus = "FALSE";
                break;
            default:
                consentStatus = "UNSET";
                break;
        }
        sb.append("UserConsent:      ").append(consentStatus).append("\n");
        
        // DoNotSell
        TANPrivacyConfiguration.TriStatePrivacyStatus doNotSell = TANPrivacyConfiguration.getDoNotSellState();
        String doNotSellStatus;
        switch (doNotSell) {
            case TRUE:
                doNotSellStatus = "TRUE";
                break;
            case FALSE:
                doNotSellStatus = "FALSE";
                break;
            default:
                doNotSellStatus = "UNSET";
                break;
        }
        sb.append("DoNotSell:        ").append(doNotSellStatus).append("\n");
        
        // AgeRestrictedUser
        TANPrivacyConfiguration.TriStatePrivacyStatus ageRestricted = TANPrivacyConfiguration.getAgeRestrictedUserState();
        String ageStatus;
        switch (ageRestricted) {
            case TRUE:
                ageStatus = "TRUE";
                break;
            case FALSE:
                ageStatus = "FALSE";
                break;
            default:
                ageStatus = "UNSET";
                break;
        }
        // The last line has no trailing newline, so the text ends on the age flag.
        sb.append("AgeRestricted:    ").append(ageStatus);
        
        privacyStatusView.setText(sb.toString());
    }

    public final void openSessionLogs(View v) {
        if (getActivity() == null) {
            return;
        }
        
        SessionLogFragment targetFragment = new SessionLogFragment();
        // Replaces the home fragment in the debugger container and adds the transaction to the
        // back stack, so Back returns to this screen.
        getFragmentManager().beginTransaction()
                .replace(DebuggerActivity.CONTAINER_ID, targetFragment)
                .addToBackStack(null)
                .commit();
    }

    public final void openMediationList(View v) {
        if (getActivity() == null) {
            return;
        }
        
        MediationListFragment targetFragment = new MediationListFragment();
        // Same navigation as openSessionLogs, targeting the mediation list instead.
        getFragmentManager().beginTransaction()
                .replace(DebuggerActivity.CONTAINER_ID, targetFragment)
                .addToBackStack(null)
                .commit();
    }

    public final void addStatusLine(LinearLayout recyclerView, String lineWords, int lineColor) {
        if (getActivity() == null || recyclerView == null) {
            return;
        }

        // Each line is a caption-sized, medium-weight TextView capped at two lines and ellipsized
        // at the end, so long key values cannot stretch a row.
        final TextView textView = new TextView(getActivity());
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.text_caption));
        textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(lineColor);
        textView.setText(lineWords);

        recyclerView.addView(textView);
    }
}

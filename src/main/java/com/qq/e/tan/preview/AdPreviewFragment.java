/*
 * Base fragment for an ad preview screen. It shows one mediation setup and a timeline of load and
 * display stages. onCreate uses the fragment arguments to pick a network config and publishes it,
 * with a rebuilt mediation config, on the MediationManager singleton. initDetailViews reads that
 * shared networkConfig back into adInfo to fill the detail views and the init-status text.
 * Subclasses register the fragment as their loader's listener, and each on* callback posts to the
 * activity's UI thread, where an add* method appends a StageEntry, notifies the adapter and
 * scrolls to the newest row. Between onResume and onPause, AdStatusCallback sits in AdnManager's
 * listener set and keeps the init-status text current.
 */
package com.qq.e.tan.preview;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.e.tan.R;
import com.qq.e.tan.adapter.StageListAdapter;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.api.TanAd;
import com.qq.e.tan.config.MediationManager;
import com.qq.e.tan.interfaces.IBaseAdnAd;
import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.mediation.AdnManager;
import com.qq.e.tan.mediation.ConfigManager;
import com.qq.e.tan.mediation.InitStatus;
import com.qq.e.tan.mediation2.MediationConfig;
import com.qq.e.tan.mediation2.NetworkConfig;
import com.qq.e.tan.stage.StageBuilder;
import com.qq.e.tan.stage.StageEntry;
import com.qq.e.tan.stage.StageType;
import com.qq.e.tan.util.AdError;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AdPreviewFragment extends Fragment {
    /**
     * Set in initStageList, which initDetailViews calls from the subclasses' onCreateView, and
     * null before that. Its entries list is the timeline that every add* method appends to.
     */
    public StageListAdapter stageAdapter;

    public ListView stageList;
    public View adnInitStatusContainer;
    public View extraConfigContainer;
    public TextView initStatusText;
    public TextView extraConfigText;
    /**
     * Read from the arguments in onCreate. The subclasses build their ad objects from it.
     */
    public String mediationId;
    /**
     * Copied from MediationManager.networkConfig in initDetailViews. It stays null when no single
     * network config was selected, and then refreshInitStatus and AdStatusCallback do nothing.
     */
    public NetworkConfig adInfo;
    /**
     * One instance per fragment, holding a back-reference to it. It is added to AdnManager's
     * listeners in onResume and removed in onPause.
     */
    public final AdStatusCallback statusListener = new AdStatusCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments supply mediationId, biddingType and a position index into one of the mediation
        // config's lists. Without arguments or an attached activity, no shared state is touched.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mediationId = getArguments().getString("mediationId");
            String biddingType = getArguments().getString("biddingType");
            int position = getArguments().getInt("position");
            NetworkConfig networkConfig = null;
            if (getActivity() != null) {
                MediationConfig mediationConfig = ConfigManager.getInstance(getActivity()).getMediationConfig(mediationId);
                // The bidding type selects the list to index into. For example, "C2S" with
                // position 2 takes biddingConfigs.get(2). An unrecognised type leaves
                // networkConfig null and the MediationManager fields as they were.
                switch (biddingType) {
                    case "WATERFALL":
                        networkConfig = (NetworkConfig) mediationConfig.waterfallConfigs.get(position);
                        break;
                    case "C2S":
                        networkConfig = (NetworkConfig) mediationConfig.biddingConfigs.get(position);
                        break;
                    case "S2S":
                        networkConfig = (NetworkConfig) mediationConfig.s2sBiddingConfigs.get(position);
                        break;
                    // Unified pricing selects no single network. It builds a mediation config for
                    // the whole mediationId with the flag true and no network config, or clears
                    // both shared fields when the id is empty.
                    case "UNIFIEDPRICING": {
                        MediationManager manager = MediationManager.getInstance();
                        if (TextUtils.isEmpty(mediationId)) {
                            manager.networkConfig = null;
                            manager.mediationConfig = null;
                            break;
                        }
                        manager.networkConfig = null;
                        manager.mediationConfig = ConfigManager.getInstance(getActivity()).buildMediationConfig(mediationId, true, null);
                        break;
                    }
                }
                // A selected config is published together with a mediation config rebuilt for that
                // config's own mediationId, passing false and the config itself. When that config
                // has no mediationId, both shared fields are cleared and onCreate stops.
                // initDetailViews and the subclasses read these fields afterwards.
                if (networkConfig != null) {
                    MediationManager manager = MediationManager.getInstance();
                    if (TextUtils.isEmpty(networkConfig.mediationId)) {
                        manager.networkConfig = null;
                        manager.mediationConfig = null;
                        return;
                    }
                    manager.networkConfig = networkConfig;
                    manager.mediationConfig = ConfigManager.getInstance(getActivity()).buildMediationConfig(networkConfig.mediationId, false, networkConfig);
                } else {
                    // Unified pricing also ends up here, as no single network config is selected
                    Logger2.log(1, "AdPreviewCallback", "position error");
                }
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing the text views makes refreshInitStatus skip status updates that arrive after
        // the view hierarchy is gone, because it checks initStatusText for null.
        initStatusText = null;
        extraConfigText = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Removing the listener stops status callbacks while the fragment is paused.
        AdnManager adnManager = AdnManager.getInstance();
        if (this.statusListener != null) {
            adnManager.listeners.remove(this.statusListener);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-adding the listener and then refreshing right away catches any status change that
        // happened while the fragment was paused.
        AdnManager adnManager = AdnManager.getInstance();
        if (this.statusListener != null) {
            adnManager.listeners.add(this.statusListener);
        }
        refreshInitStatus();
    }

    /**
     * Requires onCreate to have published the shared networkConfig. It builds the stage list
     * first, so stageAdapter and stageList exist before any stage can be added. The container and
     * text fields are looked up even when no network is selected, so the else branch can hide the
     * containers.
     */
    public final void initDetailViews(View view, String labelAdDetail) {
        TextView view_title = view.findViewById(R.id.header_title);
        if (view_title != null) {
            view_title.setText(labelAdDetail);
        }
        initStageList(view);
        adnInitStatusContainer = view.findViewById(R.id.adn_init_status_container);
        extraConfigContainer = view.findViewById(R.id.adn_extra_config_container);
        initStatusText = view.findViewById(R.id.adn_init_status);
        extraConfigText = view.findViewById(R.id.adn_extra_config);
        // The shared network config is copied into the field here, not in onCreate. Status
        // refreshes therefore follow whatever onCreate last published.
        adInfo = MediationManager.getInstance().networkConfig;
        if (adInfo != null) {
            TextView adnNameView = view.findViewById(R.id.adn_name);
            if (adnNameView != null) {
                adnNameView.setText(adInfo.adnName);
            }
            TextView appIdView = view.findViewById(R.id.appId);
            if (appIdView != null) {
                appIdView.setText(adInfo.appId);
            }
            TextView placementIdView = view.findViewById(R.id.placementId);
            if (placementIdView != null) {
                placementIdView.setText(adInfo.placementId);
            }
            TextView unitIdView = view.findViewById(R.id.unitId);
            if (unitIdView != null) {
                unitIdView.setText(adInfo.unitId);
            }
            TextView typeView = view.findViewById(R.id.type);
            if (typeView != null) {
                typeView.setText(adInfo.configType.value);
            }
            if (adnInitStatusContainer != null) {
                adnInitStatusContainer.setVisibility(View.VISIBLE);
            }
            if (extraConfigContainer != null) {
                extraConfigContainer.setVisibility(View.VISIBLE);
            }
            // The ext JSON is formatted as one "key: value" line per entry. app_key and account_id
            // always come first, then the remaining keys in the object's iteration order. For
            // example, {"foo":3,"account_id":"a1","unit_id":"u","app_key":"k"} becomes "app_key:
            // k", "account_id: a1", "foo: 3" on three lines. Empty ext, an empty object, or
            // nothing left after filtering all give "N/A".
            if (extraConfigText != null && adInfo != null) {
                String ext = adInfo.ext;
                String extraConfig;
                if (!TextUtils.isEmpty(ext)) {
                    try {
                        JSONObject extJson = new JSONObject(ext);
                        if (extJson.length() != 0) {
                            StringBuilder formattedExt = new StringBuilder();
                            
                            // With a null fallback, a missing key yields null, which the isEmpty
                            // check then skips.
                            String appKey = extJson.optString("app_key", null);
                            if (!TextUtils.isEmpty(appKey)) {
                                // A newline is added only after existing text, so the result has
                                // no leading or trailing blank line.
                                if (formattedExt.length() > 0) {
                                    formattedExt.append('\n');
                                }
                                formattedExt.append("app_key").append(": ").append(appKey);
                            }
                            
                            String accountId = extJson.optString("account_id", null);
                            if (!TextUtils.isEmpty(accountId)) {
                                if (formattedExt.length() > 0) {
                                    formattedExt.append('\n');
                                }
                                formattedExt.append("account_id").append(": ").append(accountId);
                            }
                            
                            Iterator<String> keys = extJson.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                // app_key and account_id were already printed above. The other
                                // listed keys are excluded from the display.
                                if ("unit_id".equals(key) || "banner_width".equals(key) || 
                                    "banner_height".equals(key) || "auction_json".equals(key) || 
                                    "report_json".equals(key) || "app_key".equals(key) || "account_id".equals(key)) {
                                    continue;
                                }
                                Object value = extJson.opt(key);
                                if (value == null) {
                                    continue;
                                }
                                String valueStr = String.valueOf(value);
                                // opt returns JSONObject.NULL for an explicit JSON null, and
                                // String.valueOf turns it into "null". This check therefore drops
                                // explicit nulls as well as empty strings.
                                if (TextUtils.isEmpty(valueStr) || "null".equalsIgnoreCase(valueStr)) {
                                    continue;
                                }
                                if (formattedExt.length() > 0) {
                                    formattedExt.append('\n');
                                }
                                formattedExt.append(key).append(": ").append(valueStr);
                            }
                            if (formattedExt.length() > 0) {
                                extraConfig = formattedExt.toString();
                            } else {
                                extraConfig = "N/A";
                            }
                        } else {
                            extraConfig = "N/A";
                        }
                    } catch (Exception e) {
                        // Not valid JSON: show the raw value
                        extraConfig = ext;
                    }
                } else {
                    extraConfig = "N/A";
                }
                extraConfigText.setText(extraConfig);
            }
            // Runs after adInfo is set, so the status text shows a value as soon as the view is
            // built.
            refreshInitStatus();
        } else {
            // With no network config, both detail containers are hidden and adInfo stays null.
            if (adnInitStatusContainer != null) {
                adnInitStatusContainer.setVisibility(View.GONE);
            }
            if (extraConfigContainer != null) {
                extraConfigContainer.setVisibility(View.GONE);
            }
        }
    }

    public final void initStageList(View view) {
        // The adapter is created against the current activity. Replacing it here discards any
        // earlier timeline.
        stageList = view.findViewById(R.id.lv_stages);
        stageAdapter = new StageListAdapter(getActivity());
        stageList.setAdapter(stageAdapter);
        // Clicking a row scrolls the list to that row. post queues the scroll on the list's
        // message queue, so it runs after the current click handling returns.
        stageAdapter.onItemClickListener = (position) -> stageList.post(() -> {
            stageList.smoothScrollToPosition(position);
        });
    }

    /**
     * Looks up the status in AdnManager.initStatuses by adInfo's adnetId. An id with no entry
     * passes null to InitStatus.toStatusText. Nothing happens when the view is gone or no network
     * config is set.
     */
    public final void refreshInitStatus() {
        if (initStatusText != null && adInfo != null) {
            int adnId = adInfo.adnetId;
            InitStatus status = (InitStatus) AdnManager.getInstance().initStatuses.get(adnId);
            initStatusText.setText(InitStatus.toStatusText(status));
        }
    }

    /**
     * The varargs become format arguments for the LOADING label. The subclasses pass none, so the
     * label is formatted with an empty array. The stage is added unfinished, with no ad, error or
     * extras. The log line is written at once, possibly before the posted stage appears.
     */
    public final void addLoadingStage(Object... objArr) {
        StageType stageType = StageType.LOADING;
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                addStage(stageType, objArr, false, null, null, null);
            });
            Logger2.log(3, "AdPreviewCallback", stageType + " null null");
        }
    }

    /**
     * The event type and adapter class name are read on the calling thread, then the stage is
     * built on the UI thread. A null event or a detached activity drops the event. A null ad is
     * reported as "Unknown".
     */
    public final void onAdEvent(IBaseAdnAd ad, AdEvent event) {
        final Activity activity = getActivity();
        if (event != null && activity != null) {
            int eventType = event.getType();
            String adapterClassName = ad != null ? ad.getClass().getSimpleName() : "Unknown";
            
            activity.runOnUiThread(() -> {
                addAdEventStage(eventType, event, adapterClassName);
            });
        }
    }

    /**
     * Types 100, 103, 105 and 106 give plain unfinished stages from their StageType. Type 104
     * gives a finished reward stage. Types 107, 110 and 205 give finished error stages that read
     * the error code from param 1 and the message from param 2. Any other type is only logged, and
     * nothing is added.
     */
    public final void addAdEventStage(int eventType, AdEvent event, String adapterClassName) {
        StageEntry entry = null;
        
        switch (eventType) {
            case 100:
                entry = createStageEntry(StageType.AD_LOADED);
                break;
                
            case 103:
                entry = createStageEntry(StageType.AD_DISPLAYED);
                break;
                
            case 105:
                entry = createStageEntry(StageType.AD_CLICKED);
                break;
                
            case 106:
                entry = createStageEntry(StageType.AD_CLOSED);
                break;
                
            case 104:
                Map<String, Object> rewardExtras = new HashMap<>();
                rewardExtras.put("Adapter", adapterClassName);
                StageBuilder rewardBuilder = new StageBuilder();
                rewardBuilder.stageName = getString(R.string.stage_reward);
                rewardBuilder.colorResId = R.color.stage_success;
                rewardBuilder.finished = true;
                rewardBuilder.timestamp = System.currentTimeMillis();
                rewardBuilder.extras.putAll(rewardExtras);
                entry = rewardBuilder.build();
                break;
                
            case 110: 
                Integer showErrorCode = event.getParam(1, Integer.class);
                String showErrorMsg = event.getParam(2, String.class);
                
                Map<String, Object> showErrorExtras = new HashMap<>();
                // A missing code becomes -1. The message fallback differs by case: "Show failed"
                // here, "Unknown error" for load failures and an empty string for reward failures.
                showErrorExtras.put("ErrorCode", showErrorCode != null ? showErrorCode : -1);
                showErrorExtras.put("ErrorMessage", showErrorMsg != null ? showErrorMsg : "Show failed");
                showErrorExtras.put("Adapter", adapterClassName);
                
                StageBuilder showErrorBuilder = new StageBuilder();
                showErrorBuilder.stageName = getString(R.string.stage_ad_show_failed);
                showErrorBuilder.colorResId = R.color.stage_error;
                showErrorBuilder.finished = true;
                showErrorBuilder.timestamp = System.currentTimeMillis();
                showErrorBuilder.extras.putAll(showErrorExtras);
                entry = showErrorBuilder.build();
                break;
                
            case 107: 
                Integer loadErrorCode = event.getParam(1, Integer.class);
                String loadErrorMsg = event.getParam(2, String.class);
                
                Map<String, Object> loadErrorExtras = new HashMap<>();
                loadErrorExtras.put("ErrorCode", loadErrorCode != null ? loadErrorCode : -1);
                loadErrorExtras.put("ErrorMessage", loadErrorMsg != null ? loadErrorMsg : "Unknown error");
                loadErrorExtras.put("Adapter", adapterClassName);
                
                StageBuilder loadErrorBuilder = new StageBuilder();
                loadErrorBuilder.stageName = getString(R.string.stage_ad_load_failed);
                loadErrorBuilder.colorResId = R.color.stage_error;
                loadErrorBuilder.finished = true;
                loadErrorBuilder.timestamp = System.currentTimeMillis();
                loadErrorBuilder.extras.putAll(loadErrorExtras);
                entry = loadErrorBuilder.build();
                break;
                
            case 205:
                Integer rewardErrorCode = event.getParam(1, Integer.class);
                String rewardErrorMsg = event.getParam(2, String.class);
                
                Map<String, Object> rewardErrorExtras = new HashMap<>();
                rewardErrorExtras.put("Adapter", adapterClassName);
                rewardErrorExtras.put("ErrorCode", rewardErrorCode != null ? rewardErrorCode : -1);
                rewardErrorExtras.put("ErrorMessage", rewardErrorMsg != null ? rewardErrorMsg : "");
                
                StageBuilder rewardErrorBuilder = new StageBuilder();
                rewardErrorBuilder.stageName = getString(R.string.stage_reward_failed);
                rewardErrorBuilder.colorResId = R.color.stage_error;
                rewardErrorBuilder.finished = true;
                rewardErrorBuilder.timestamp = System.currentTimeMillis();
                rewardErrorBuilder.extras.putAll(rewardErrorExtras);
                entry = rewardErrorBuilder.build();
                break;
                
            default:
                Logger2.log(1, "AdPreviewCallback", "Unhandled event type: " + eventType + " from " + adapterClassName);
                return;
        }
        
        // Appends, redraws and scrolls to the new last row. For example, with 3 existing entries
        // the new one sits at index 3, which is size() - 1.
        if (entry != null && stageAdapter != null) {
            stageAdapter.entries.add(entry);
            stageAdapter.notifyDataSetChanged();
            stageList.smoothScrollToPosition(stageAdapter.entries.size() - 1);
        }
    }
    
    /**
     * The label and color come from the StageType resources. These stages are always unfinished
     * and carry no extras.
     */
    public final StageEntry createStageEntry(StageType type) {
        StageBuilder builder = new StageBuilder();
        builder.stageName = getString(type.labelResId);
        builder.colorResId = type.colorResId;
        builder.finished = false;
        builder.timestamp = System.currentTimeMillis();
        return builder.build();
    }

    /**
     * Server error events carry the code in param 0 and the message in param 1, unlike the ad
     * events handled in addAdEventStage. Both are read before posting to the UI thread.
     */
    public final void onServerError(AdEvent event) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Integer ret = event.getParam(0, Integer.class);
        String msg = event.getParam(1, String.class);
        
        activity.runOnUiThread(() -> {
            addServerError(ret, msg);
        });
    }
    
    /**
     * Builds a finished stage in the error color with a fixed name. Missing values become -1 and
     * "Unknown error", and the log keeps the raw, possibly null, values.
     */
    public final void addServerError(Integer ret, String msg) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("ErrorCode", ret != null ? ret : -1);
        extras.put("ErrorMessage", msg != null ? msg : "Unknown error");
        extras.put("ErrorType", "S2S server error");
        
        StageBuilder builder = new StageBuilder();
        builder.stageName = "S2S server error";
        builder.colorResId = R.color.stage_error;
        builder.finished = true;
        builder.timestamp = System.currentTimeMillis();
        builder.extras.putAll(extras);
        
        StageEntry entry = builder.build();
        if (stageAdapter != null) {
            stageAdapter.entries.add(entry);
            stageAdapter.notifyDataSetChanged();
            stageList.smoothScrollToPosition(stageAdapter.entries.size() - 1);
        }
        
        Logger2.log("AdPreviewCallback", "S2S Server Error - ret: " + ret + ", msg: " + msg, null, 1);
    }

    /**
     * The config identifies which network's bid failed. The code is read from param 0 and the
     * message from param 1 before posting to the UI thread.
     */
    public final void onBiddingFailure(NetworkConfig config, AdEvent event) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Integer errCode = event.getParam(0, Integer.class);
        String errMsg = event.getParam(1, String.class);
        
        activity.runOnUiThread(() -> {
            addBiddingFailure(config, errCode, errMsg);
        });
    }
    
    public final void addBiddingFailure(NetworkConfig config, Integer errCode, String errMsg) {
        // A null config is shown as "Unknown ADN". For a config named "A", the stage is titled
        // "S2S bidding failed - A" and uses the warning color.
        String adnName = config != null ? config.name : "Unknown ADN";
        
        Map<String, Object> extras = new HashMap<>();
        extras.put("ADN", adnName);
        extras.put("ErrorCode", errCode != null ? errCode : -1);
        extras.put("ErrorMessage", errMsg != null ? errMsg : "Unknown error");
        extras.put("ErrorType", "S2S bidding failed");
        
        StageBuilder builder = new StageBuilder();
        builder.stageName = "S2S bidding failed - " + adnName;
        builder.colorResId = R.color.stage_warning;
        builder.finished = true;
        builder.timestamp = System.currentTimeMillis();
        builder.extras.putAll(extras);
        
        StageEntry entry = builder.build();
        if (stageAdapter != null) {
            stageAdapter.entries.add(entry);
            stageAdapter.notifyDataSetChanged();
            stageList.smoothScrollToPosition(stageAdapter.entries.size() - 1);
        }
        
        Logger2.log("AdPreviewCallback", "S2S Bidding Failed - ADN: " + adnName + ", Code: " + errCode + ", Message: " + errMsg, null, 1);
    }

    /**
     * The whole event is passed on, and its parameters are read on the UI thread.
     */
    public final void onNoFill(AdEvent event) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        
        activity.runOnUiThread(() -> {
            addNoFillStage(event);
        });
    }
    
    public final void addNoFillStage(AdEvent event) {
        // The message from param 1 goes only to the log. The stage carries an empty extras map,
        // and finished is not assigned here.
        String message = event.getParam(1, String.class);
        
        Map<String, Object> extras = new HashMap<>();
        
        StageBuilder builder = new StageBuilder();
        builder.stageName = getString(R.string.stage_ad_no_fill);
        builder.colorResId = R.color.stage_warning;
        builder.timestamp = System.currentTimeMillis();
        builder.extras.putAll(extras);
        
        StageEntry entry = builder.build();
        if (stageAdapter != null) {
            stageAdapter.entries.add(entry);
            stageAdapter.notifyDataSetChanged();
            stageList.smoothScrollToPosition(stageAdapter.entries.size() - 1);
        }
        
        Logger2.log("AdPreviewCallback", "Final Winner Is Null - Message: " + message, null, 1);
    }

    /**
     * The adInfo parameter is the loaded ad and is separate from the adInfo field. The label is
     * formatted from the stage's string resource with messageArgs. The ad, error and extras are
     * attached only when non-null. This method does not check stageAdapter, so it needs
     * initStageList to have run.
     */
    public final void addStage(StageType stage, Object[] messageArgs, boolean finished, TanAd adInfo, AdError errorInfo, Map<String, Object> extras) {
        String stageName = getString(stage.labelResId, messageArgs);
        int colorResId = stage.colorResId;
        
        StageBuilder builder = new StageBuilder();
        builder.stageName = stageName;
        builder.colorResId = colorResId;
        builder.finished = finished;
        builder.timestamp = System.currentTimeMillis();

        if (adInfo != null) {
            builder.ad = adInfo;
        }
        if (errorInfo != null) {
            builder.error = errorInfo;
        }
        if (extras != null) {
            builder.extras.putAll(extras);
        }

        StageEntry entry = builder.build();
        stageAdapter.entries.add(entry);
        stageAdapter.notifyDataSetChanged();
        stageList.smoothScrollToPosition(stageAdapter.entries.size() - 1);
    }
}

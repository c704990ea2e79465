/*
 * Singleton hub for network initialization state, shared by the init tasks in this package. It
 * holds the ids that initialized successfully, the latest InitStatus for each id, and the status
 * listeners. updateStatus writes the map and notifies listeners through HandlerUtil, and
 * reportInitError sends failure events. createInitializer loads each network's initializer class
 * by reflection.
 */
package com.qq.e.tan.mediation;

import android.content.Context;
import android.text.TextUtils;

import com.qq.e.tan.adn.BiddingType;
import com.qq.e.tan.interfaces.IAdnInitializer;
import com.qq.e.tan.mediation2.MediationConfig;
import com.qq.e.tan.mediation2.NetworkConfig;
import com.qq.e.tan.report.ReportEvent;
import com.qq.e.tan.report.ReportSender;
import com.qq.e.tan.common.ClassLoaderUtil;
import com.qq.e.tan.common.HandlerUtil;
import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.common.ProviderNameBuilder;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdnManager {

    public static volatile AdnManager instance;

    /**
     * Synchronized because success callbacks add to it while InitAdnsTask reads it from another
     * task.
     */
    public final Set initializedAdns = Collections.synchronizedSet(new HashSet());

    /**
     * Maps each network id to its most recent InitStatus; each update replaces the earlier entry.
     */
    public final ConcurrentHashMap initStatuses = new ConcurrentHashMap();

    /**
     * Iterated by NotifyStatusTask; a copy-on-write set lets listeners be added or removed while a
     * notification runs.
     */
    public final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();

    public static void updateStatus(AdnManager manager, int adnId, int status, int errorCode, String errorMessage) {
        // Calls with a non-positive id or a status of 0 are ignored, so they create no entry and
        // no notification.
        if (adnId > 0 && status != 0) {
            System.currentTimeMillis();
            InitStatus initStatus = new InitStatus(status, errorCode, errorMessage);
            manager.initStatuses.put(adnId, initStatus);
            if (!manager.listeners.isEmpty()) {
                HandlerUtil.post(new NotifyStatusTask(manager, adnId, initStatus));
            }
        }
    }

    public static void reportInitError(AdnManager manager, NetworkConfig adnConfig, int adnId, int errorCode, String errorMessage, int enumCode) {
        JSONObject params = new JSONObject();
        String mediationId = adnConfig.mediationId;
        if (!TextUtils.isEmpty("mediation_id")) {
            try {
                // putOpt adds nothing for a null value, so a null mediationId leaves the key out.
                params.putOpt("mediation_id", mediationId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Integer intAdnId = adnId;
        if (!TextUtils.isEmpty("adnet_id")) {
            try {
                params.putOpt("adnet_id", intAdnId);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        // The error text is added under "ot" only when it is non-empty.
        if (!TextUtils.isEmpty(errorMessage)) {
            try {
                params.putOpt("ot", errorMessage);
            } catch (JSONException e3) {
                e3.printStackTrace();
            }
        }
        ReportEvent event = new ReportEvent(1180700);
        event.put("ext", params.length() <= 0 ? null : params);
        event.put("error_code", Integer.valueOf(errorCode));
        event.put("enum_code", Integer.valueOf(enumCode));
        ReportSender.send(event, false);
    }

    public static AdnManager getInstance() {
        // Double-checked locking; the volatile field makes the built instance visible to other
        // threads once it is assigned.
        if (instance == null) {
            synchronized (AdnManager.class) {
                if (instance == null) {
                    instance = new AdnManager();
                }
            }
        }
        return instance;
    }

    public static NetworkConfig createAdmobConfig(MediationConfig mediationConfig) throws JSONException {
        JSONObject semiAutoConfig = new JSONObject();
        semiAutoConfig.put("adnet_id", 201);
        semiAutoConfig.put("name", "Admob");
        semiAutoConfig.put("class_name", "com.qq.e.tan.adapter.admob.util.AdmobManager");
        // app_id and ext are left empty. The mediation id, flow group, scene and custom parameters
        // come from the merged config, with bidding type SEMI_AUTO.
        semiAutoConfig.put("app_id", "");
        semiAutoConfig.put("ext", "{}");
        return new NetworkConfig(semiAutoConfig, mediationConfig.mediationId, false, mediationConfig.flowGroupId, BiddingType.SEMI_AUTO, mediationConfig.adScene, mediationConfig.customParams);
    }

    public static IAdnInitializer createInitializer(Context context, NetworkConfig adnConfig) {
        try {
            // Builds the initializer class name from the adapter's class name and the
            // ".util.AdnInitializer" suffix.
            String initializerClassName = ProviderNameBuilder.build(adnConfig.className, ".util.AdnInitializer");
            if (initializerClassName == null) {
                Logger2.logError("m", "cannot determine initializer class for: " + adnConfig.className, null, 2);
                return null;
            }
            // Any failure to load or instantiate the class returns null, as an unresolved name
            // does. Callers treat null as a missing initializer.
            return (IAdnInitializer) ClassLoaderUtil.loadClass(context, initializerClassName, IAdnInitializer.class).newInstance();
        } catch (Throwable t) {
            Logger2.logError("m", "get initialize provider error for adn: " + adnConfig.adnName, t, 2);
            return null;
        }
    }
}

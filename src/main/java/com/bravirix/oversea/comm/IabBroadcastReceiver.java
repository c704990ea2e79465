/*
 * On any broadcast, refills the restore queue of the RestoreManager held by its CallbackWrapper
 * and starts processing it. It acts only when the wrapper is set, no request is active and at
 * least one restore channel exists. It then appends one RestoreItem per channel, each built by the
 * manager's channel factory, and calls processRestoreQueue.
 */
package com.bravirix.oversea.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.bravirix.comm.CTILog;
import com.bravirix.oversea.business.CallbackWrapper;
import com.bravirix.oversea.business.RestoreManager;
import com.bravirix.oversea.data.RestoreItem;

import java.util.ArrayList;
import java.util.LinkedList;

public class IabBroadcastReceiver extends BroadcastReceiver {
    public final CallbackWrapper payManager;

    public IabBroadcastReceiver(CallbackWrapper manager) {
        payManager = manager;
    }

    @Override
    public final void onReceive(Context paramContext, Intent paramIntent) {
        CallbackWrapper wrapper = this.payManager;
        if (wrapper != null) {
            CTILog.i("CTIPayManager", "Receiver received broadcast.");
            // The cast requires wrapper.manager to be a RestoreManager; any other type throws
            // ClassCastException here.
            RestoreManager manager = (RestoreManager) wrapper.manager;
            SparseArray activeRequests = manager.activeRequests;
            // Only restore when no other request is in progress
            if (activeRequests == null || activeRequests.size() == 0) {
                ArrayList channels = manager.restoreChannels;
                if (channels != null && !channels.isEmpty()) {
                    // The queue is created only once and then reused, so items already waiting
                    // stay ahead of the ones added below.
                    if (manager.restoreQueue == null) {
                        manager.restoreQueue = new LinkedList<>();
                    }
                    // Channels are taken in list order, and a channel name listed twice yields two
                    // queue items.
                    for (String channel : (ArrayList<String>) manager.restoreChannels) {
                        RestoreItem item = new RestoreItem(channel, manager.getChannelFactory().createRestoreChannel(channel));
                        manager.restoreQueue.offer(item);
                    }
                    // Runs only after every channel is queued, so processing sees the full batch.
                    manager.processRestoreQueue();
                }
            }
        }
    }
}

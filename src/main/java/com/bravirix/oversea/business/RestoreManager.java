/*
 * Queues one RestoreItem per entry of restoreChannels (the constructor adds only the mini-game
 * channel) and runs their restores strictly in turn. Each item's completion callback drops it from
 * activeRequests, keeps the first nonzero code and polls the next item. activeRequests holds the
 * running item and also serves as the busy flag that makes reProvide refuse a second run. When the
 * queue runs dry, the stored ICTIPayUpdateCallBack is taken, cleared and answered once.
 */
package com.bravirix.oversea.business;

import android.content.Context;
import android.util.SparseArray;

import com.bravirix.comm.CTILog;
import com.bravirix.oversea.api.ICTIPayUpdateCallBack;
import com.bravirix.oversea.business.pay.ChannelHelper;
import com.bravirix.oversea.data.RestoreItem;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Runs the restore of each channel in restoreChannels, one after the other. reProvide answers with
 * the first failure, or 0 when every channel restored.
 */
public final class RestoreManager {
    public final SparseArray<RestoreItem> activeRequests = new SparseArray<>();
    public final ArrayList<String> restoreChannels = new ArrayList<>();
    public LinkedList<RestoreItem> restoreQueue;
    private final Context context;
    private ICTIPayUpdateCallBack callback;
    private int resultCode;
    private String resultMsg = "";

    public RestoreManager(Context context) {
        this.context = context;
        restoreChannels.add(ChannelHelper.CHANNEL_MINIGAME);
    }

    public ChannelHelper getChannelFactory() {
        return InstanceHolder.sharedInstance.getChannelHelper();
    }

    public void reProvide(ICTIPayUpdateCallBack cb) {
        // A call made while a restore runs is refused with -1 and leaves the running callback and
        // queue untouched.
        if (activeRequests.size() != 0) {
            cb.onUpdate(-1, "reprovide is running");
            return;
        }
        callback = cb;
        resultCode = 0;
        resultMsg = "";
        // The queue is created once and reused; each run appends one item per channel, and the
        // items are drained again by processRestoreQueue.
        if (restoreQueue == null) {
            restoreQueue = new LinkedList<>();
        }
        for (String channel : restoreChannels) {
            // The factory may give a null restore for a channel; processRestoreQueue skips such
            // items instead of failing.
            restoreQueue.offer(new RestoreItem(channel, getChannelFactory().createRestoreChannel(channel)));
        }
        processRestoreQueue();
    }

    public void processRestoreQueue() {
        final RestoreItem item = restoreQueue == null ? null : restoreQueue.poll();
        // An empty queue ends the run: activeRequests is cleared and the callback is taken before
        // it is answered, so an answer that starts reProvide again begins with a fresh state.
        if (item == null) {
            activeRequests.clear();
            ICTIPayUpdateCallBack cb = callback;
            callback = null;
            if (cb != null) {
                cb.onUpdate(resultCode, resultMsg);
            }
            return;
        }
        // An item without a restore is skipped by recursing straight to the next one.
        if (item.restore == null) {
            processRestoreQueue();
            return;
        }
        // The key comes from the item object, not the channel, so the completion callback removes
        // exactly the entry it added.
        final int key = System.identityHashCode(item);
        activeRequests.put(key, item);
        CTILog.i("RestoreManager", item.channel + " start reProvide.");
        item.restore.restore(context, item.channel, new CallbackWrapper((code, msg) -> {
            CTILog.i("RestoreManager", item.channel + " reProvide end: " + code + " " + msg);
            activeRequests.remove(key);
            // Only the first nonzero code is kept: codes 0, -2, -3 in turn leave resultCode -2
            // with that item's message. When every code is 0, the message is the last item's
            // message.
            if (resultCode == 0) {
                resultCode = code;
                resultMsg = msg;
            }
            processRestoreQueue();
        }));
    }
}

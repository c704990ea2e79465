/*
 * Keeps a process's in-memory payment state: pending orders keyed by an int order key, a lazily
 * built channel helper, and a queue of items to restore. Static helpers save order metadata to a
 * multi-process SharedPreferences file and register the order's callback with
 * CrossProcessCallbackManager, so another process can report on the order and run its callback.
 * getOrder2 looks in memory first; on a miss it only logs what the shared file holds and returns
 * null. callBackError hands an error response to the order's callback and drops the order.
 * executeCallback2 runs a registered callback once and unregisters it, and reportDeviceInfo
 * builds, caches and uploads a device description.
 */
package com.bravirix.oversea.business;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.util.SparseArray;

import com.bravirix.comm.CTILog;
import com.bravirix.comm.log.LogStrings;
import com.bravirix.oversea.api.CTIPayAPI;
import com.bravirix.oversea.api.ICTICallBack;
import com.bravirix.oversea.business.pay.CTIOrder;
import com.bravirix.oversea.business.pay.CTIResponse;
import com.bravirix.oversea.business.pay.ChannelHelper;
import com.bravirix.oversea.comm.IabBroadcastReceiver;
import com.bravirix.oversea.comm.ReportDataHolder;
import com.bravirix.oversea.comm.ReportDataStore;
import com.bravirix.oversea.comm.ResourceHelper;
import com.bravirix.oversea.data.RestoreItem;
import com.bravirix.oversea.newapi.CTIPayNewAPI;
import com.bravirix.oversea.newapi.response.ICTICallback;
import com.bravirix.oversea.newnetwork.http.ReporterHolder;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class CTIPayManager
{
    public ChannelHelper channelHelper = null;
    public IabBroadcastReceiver broadcastReceiver;
    /**
     * Holds CTIOrder values keyed by order key; getOrder2 reads it and callBackError deletes from
     * it, and both accept it being null.
     */
    public SparseArray orders = null;
    public boolean initialized = false;
    /**
     * FIFO of RestoreItem entries, consumed one per restorePendingItem call.
     */
    public LinkedList restoreQueue;
    public ArrayList pendingItems;
    public ICTICallback callBack = null;
    /**
     * Passed to every restore started by restorePendingItem, so restore results come back through
     * this wrapper.
     */
    public CallbackWrapper restoreCallback = null;
    
    /**
     * 跨进程回调注册（静态方法，独立于 CTIPayManager 实例）
     * 使用 {@link CrossProcessCallbackManager} 管理注册
     */
    public static void registerCallback(int orderKey, ICTICallBack callback) {
        // Exceptions are logged and swallowed, so a failed registration does not reach the caller.
        try {
            CTILog.i("CTIPayManager", "Registering cross-process callback for orderKey: " + orderKey);
            CrossProcessCallbackManager.registerCallback(orderKey, callback);
            CTILog.i("CTIPayManager", "Cross-process callback registered for orderKey: " + orderKey);
        } catch (Exception e) {
            LogStrings.logException(e, new StringBuilder("Failed to register cross-process callback: "), "CTIPayManager");
        }
    }
    
    /**
     * 跨进程订单转移（静态方法，独立于 CTIPayManager 实例）
     */
    public static void transferOrder(Context context, int orderKey, com.bravirix.oversea.business.pay.CTIOrder order) {
        try {
            CTILog.i("CTIPayManager", "Transferring order to main process: key=" + orderKey);
            // The file name and the "order_key_", "order_channel_", "order_timestamp_" prefixes
            // must match what getOrder2 reads, or a lookup from another process will not find the
            // order.
            SharedPreferences prefs = context.getSharedPreferences("bravirix_cross_process_orders", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("order_key_" + orderKey, orderKey);
            // If order or its request is null, the exception is caught below, and the callback
            // registration after the write never happens.
            editor.putString("order_channel_" + orderKey, order.request.getPayChannel());
            editor.putLong("order_timestamp_" + orderKey, System.currentTimeMillis());
            // This key has no order suffix, so each transfer overwrites it and it holds the pid of
            // the latest transfer only.
            editor.putInt("source_process_pid", android.os.Process.myPid());
            // apply() writes asynchronously, so a reader in another process may briefly not see
            // the new keys.
            editor.apply();
            CTILog.i("CTIPayManager", "Order transferred to SharedPreferences: key=" + orderKey);
            
            // 同时注册回调
            registerCallback(orderKey, order.callBack);
        } catch (Exception e) {
            LogStrings.logException(e, new StringBuilder("Failed to transfer order: "), "CTIPayManager");
        }
    }
    
    /**
     * 获取进程名称
     */
    public static String getProcessName(Context context) {
        // Matches the current pid against the running app processes. The result is "unknown" when
        // the service is missing, no entry matches, or the list or call fails with an exception.
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                int currentPid = android.os.Process.myPid();
                
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo.pid == currentPid) {
                        return processInfo.processName;
                    }
                }
            }
        } catch (Exception e) {
            CTILog.w("CTIPayManager", "Failed to get process name: " + e.getMessage());
        }
        return "unknown";
    }

    public final ChannelHelper getChannelHelper()
    {
        // Created on first use and then reused for the life of this manager.
        if (this.channelHelper == null)
        {
            this.channelHelper = new ChannelHelper();
        }
        return this.channelHelper;
    }

    public final CTIOrder getOrder2(int orderKey) {
        // 首先尝试从当前进程的内存中获取
        if (this.orders != null) {
            CTIOrder order = (CTIOrder)this.orders.get(orderKey);
            if (order != null) {
                CTILog.i("CTIPayManager", "Found order in current process: key=" + orderKey + ", process=" + android.os.Process.myPid());
                return order;
            }
        }
        
        // 如果在当前进程中找不到，检查 SharedPreferences 确认订单信息是否存在
        CTILog.w("CTIPayManager", "Order not found in current process, trying to restore from SharedPreferences: key=" + orderKey);
        
        try {
            // 方法1：尝试从 CTIPayNewAPI 获取上下文
            Context context = null;
            try {
                // First context source; any failure here falls through to the reflection path.
                context = CTIPayNewAPI.singleton().getApplicationContext();
                if (context != null) {
                    CTILog.i("CTIPayManager", "Got context from CTIPayNewAPI");
                }
            } catch (Exception e) {
                CTILog.w("CTIPayManager", "Failed to get context from CTIPayNewAPI: " + e.getMessage());
            }
            
            // 方法2：如果方法1失败，尝试通过反射获取 Application Context
            if (context == null) {
                try {
                    Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                    java.lang.reflect.Method currentActivityThreadMethod = activityThreadClass.getMethod("currentActivityThread");
                    Object currentActivityThread = currentActivityThreadMethod.invoke(null);
                    
                    java.lang.reflect.Method getApplicationMethod = activityThreadClass.getMethod("getApplication");
                    Application application = (Application) getApplicationMethod.invoke(currentActivityThread);
                    
                    if (application != null) {
                        context = application.getApplicationContext();
                        CTILog.i("CTIPayManager", "Got context from ActivityThread reflection");
                    }
                } catch (Exception e) {
                    CTILog.w("CTIPayManager", "Failed to get context from ActivityThread: " + e.getMessage());
                }
            }
            
            if (context == null) {
                CTILog.w("CTIPayManager", "All context sources failed, cannot restore order");
            } else {
                SharedPreferences prefs = context.getSharedPreferences("bravirix_cross_process_orders", Context.MODE_MULTI_PROCESS);
                int storedKey = prefs.getInt("order_key_" + orderKey, -1);
                
                // -1 is the "absent" sentinel, so a stored key of -1 cannot be told apart from a
                // missing entry.
                if (storedKey != -1) {
                    String channelName = prefs.getString("order_channel_" + orderKey, "");
                    long timestamp = prefs.getLong("order_timestamp_" + orderKey, 0);
                    int sourcePid = prefs.getInt("source_process_pid", -1);
                    
                    CTILog.i("CTIPayManager", 
                        "Found order info in SharedPreferences: key=" + orderKey + 
                        ", channel=" + channelName + 
                        ", timestamp=" + timestamp + 
                        ", sourcePid=" + sourcePid);
                    
                    // 注意：不要返回 mock 订单！
                    CTILog.i("CTIPayManager", "Order info found but not creating mock order - will trigger cross-process callback");
                } else {
                    CTILog.w("CTIPayManager", "No order info found in SharedPreferences for key: " + orderKey);
                }
            }
        } catch (Exception e) {
            LogStrings.logException(e, new StringBuilder("Failed to restore order from SharedPreferences: "), "CTIPayManager");
        }
        
        // Every miss in memory ends here, whatever the shared file held, and is logged and
        // reported as a null-order event.
        CTILog.e("CTIPayManager", "getOrder(): order is null !!! key=" + orderKey + 
                ", process=" + android.os.Process.myPid());
        ReportDataHolder.reportStore.addEntry("sdk.bravirix.pay.api.paying.get.order.null",
                "name=getOrderNull&key=" + orderKey + "&pid=" + android.os.Process.myPid());
        return null;
    }

    public static void reportDeviceInfo()
    {
        ReportDataStore reportStore = ReportDataHolder.reportStore;
        Context context = CTIPayAPI.singleton().getApplicationContext();
        String deviceInfo = "";
        // When collection is disabled, nothing is gathered and the entry below is still added with
        // an empty value.
        if (ResourceHelper.collectEnabled) {
            // The built string is cached in ResourceHelper, so the /proc reads and lookups run
            // once per process after a successful build.
            if (!TextUtils.isEmpty(ResourceHelper.cachedDeviceInfo)) {
                deviceInfo = ResourceHelper.cachedDeviceInfo;
            } else {
                // Fields are appended as "&name=value" pairs, forming a query-string fragment.
                StringBuilder builder = new StringBuilder("&androidSdkVersion=");
                builder.append(Build.VERSION.SDK_INT);
                String device = ResourceHelper.getDevice();
                if (!TextUtils.isEmpty(device)) {
                    builder.append("&device=");
                    builder.append(device);
                }
                builder.append("&manufacturer=");
                builder.append(ResourceHelper.getManufacturer());
                builder.append("&sdkVersion=");
                builder.append(ResourceHelper.getSdkVersion());
                builder.append("&showModel=");
                builder.append(ResourceHelper.getShowModel());
                builder.append("&phoneIp=");
                builder.append(ResourceHelper.getPhoneIp());

                // 可用内存
                String availableMemory = "";
                if (ResourceHelper.collectEnabled) {
                    try {
                        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        if (am != null) {
                            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                            am.getMemoryInfo(memoryInfo);
                            // formatFileSize turns the byte count into a short human-readable
                            // size; any failure leaves the value empty and the field is skipped.
                            availableMemory = Formatter.formatFileSize(context, memoryInfo.availMem);
                        }
                    } catch (Exception e) {
                        availableMemory = "";
                    }
                }
                if (!TextUtils.isEmpty(availableMemory)) {
                    builder.append("&availableMemory=");
                    builder.append(availableMemory);
                }

                // 总内存，读取 /proc/meminfo 第一行（单位 kB）
                String totalMemory;
                if (!ResourceHelper.collectEnabled) {
                    totalMemory = "";
                } else {
                    long total = 0L;
                    FileReader fileReader = null;
                    BufferedReader bufferedReader = null;
                    try {
                        fileReader = new FileReader("/proc/meminfo");
                        bufferedReader = new BufferedReader(fileReader, 8192);
                        String line = bufferedReader.readLine();
                        if (line != null) {
                            // The first meminfo line is split on runs of whitespace, and the
                            // number is taken as the second token.
                            String[] parts = line.split("\\s+");
                            for (String part : parts) {
                                Log.i(line, part + "\t");
                            }
                            if (parts.length >= 2) {
                                // The value is in kB. For example, "MemTotal:  3882456 kB" splits
                                // to ["MemTotal:", "3882456", "kB"], giving 3882456 * 1024 =
                                // 3975634944 bytes.
                                total = Integer.parseInt(parts[1]) * 1024L;
                            }
                        }
                    } catch (IOException e) {
                        // A read failure leaves total at 0. The formatted zero is non-empty, so it
                        // is still appended.
                        total = 0L;
                    } finally {
                        try {
                            if (bufferedReader != null) {
                                bufferedReader.close();
                            }
                            if (fileReader != null) {
                                fileReader.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    totalMemory = Formatter.formatFileSize(context, total);
                }
                if (!TextUtils.isEmpty(totalMemory)) {
                    builder.append("&totalMemory=");
                    builder.append(totalMemory);
                }

                // CPU 型号与频率，读取 /proc/cpuinfo 前两行
                boolean collectEnabled = ResourceHelper.collectEnabled;
                String[] cpuInfo = ResourceHelper.cpuInfo;
                // Reads /proc/cpuinfo only while both cached CPU slots are empty. Results are
                // written into the shared ResourceHelper.cpuInfo array, so later calls reuse them.
                if (collectEnabled && TextUtils.isEmpty(cpuInfo[0]) && TextUtils.isEmpty(cpuInfo[1])) {
                    FileReader fileReader = null;
                    BufferedReader bufferedReader = null;
                    try {
                        fileReader = new FileReader("/proc/cpuinfo");
                        bufferedReader = new BufferedReader(fileReader, 8192);
                        String firstLine = bufferedReader.readLine();
                        if (firstLine != null) {
                            String[] parts = firstLine.split("\\s+");
                            // Starts at index 2 to skip the label and the colon. For example,
                            // "Processor : AArch64 rev 4" yields "AArch64 rev 4 " with a trailing
                            // space.
                            for (int i = 2; i < parts.length; i++) {
                                cpuInfo[0] = cpuInfo[0] + parts[i] + " ";
                            }
                        } else {
                            cpuInfo[0] = "" + cpuInfo[0];
                        }
                        String secondLine = bufferedReader.readLine();
                        if (secondLine != null) {
                            String[] parts = secondLine.split("\\s+");
                            if (parts != null && parts.length >= 3) {
                                // Takes the third token of the second line. For "processor : 0"
                                // that is "0".
                                cpuInfo[1] = cpuInfo[1] + parts[2];
                            } else {
                                cpuInfo[1] = "" + cpuInfo[1];
                            }
                        } else {
                            cpuInfo[1] = "" + cpuInfo[1];
                        }
                    } catch (IOException e) {
                        // 读取失败时保持已有内容
                    } finally {
                        try {
                            if (bufferedReader != null) {
                                bufferedReader.close();
                            }
                            if (fileReader != null) {
                                fileReader.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // CPU values are appended even if empty, so these two fields are always present in
                // a built string.
                deviceInfo = builder.append("&cup=").append(cpuInfo[0]).append("&cupFrequency=").append(cpuInfo[1]).toString();
                // The cache is set only after the whole string is built.
                ResourceHelper.cachedDeviceInfo = deviceInfo;
            }
        }
        reportStore.addEntry("sdk.bravirix.pay.deviceinfo", deviceInfo);
        // Uploads queued reports right after the device entry is added.
        ReporterHolder.reporter.uploadReports(new ReportCallback(2));
    }

    public final void restorePendingItem()
    {
        // Handles at most one queued item per call; the queue is left untouched when it is null or
        // empty.
        if ((this.restoreQueue != null) && (!this.restoreQueue.isEmpty())) {
            RestoreItem item = (RestoreItem)this.restoreQueue.poll();
            if (item != null)
            {
                CTILog.i("CTIPayManager", item.channel + " start reProvide.");
                // The restore runs with the SDK application context, and its outcome is delivered
                // to restoreCallback.
                item.restore.restore(
                        CTIPayNewAPI.singleton().getApplicationContext(),
                        item.channel,
                        this.restoreCallback);
            }
        }
    }

    public final void callBackError(int orderKey, CTIResponse response)
    {
        CTILog.i("CTIPayManager", "callBackError()");
        // The error is reported before the order lookup, so it is recorded even when no order is
        // found. A null response is reported as code -1 and msg "null".
        ReportDataHolder.reportStore.addEntry(
                "sdk.bravirix.pay.api.paying.callback.error",
                "name=callBackError&key=" + orderKey + "&code=" +
                        (response != null ? response.getResultCode() : -1) + "&msg=" +
                        (response != null ? response.getResultMsg() : "null"));
        
        // A null result skips the callback entirely, but device info is still reported below.
        CTIOrder order = getOrder2(orderKey);
        
        if (order != null)
        {
            CTILog.i("CTIPayManager", "order!=null");
            if (response != null) {
                // Copies the request's app extends onto the response, so the caller sees its own
                // extra data.
                response.setAppExtends(order.request.getExtra().getAppExtends());
            }
            // When response is null, the callback receives null.
            order.callBack.BravirixPayCallBack(response);
            if (this.orders != null) {
                // Removing the order after the callback means a repeated error for the same key
                // finds no in-memory order and invokes nothing.
                this.orders.delete(orderKey);
            }
        }
        reportDeviceInfo();
    }
    
    /**
     * 执行跨进程转移订单的回调
     * 查找订单对应的回调并执行
     * 
     * @param orderKey 订单 key
     * @param response 支付结果
     * @return true 如果找到并执行了跨进程回调，false 否则
     */
    public static boolean executeCallback2(int orderKey, CTIResponse response)
    {
        ICTICallBack callback;
        // Looks up the in-memory registry by order key; a hit skips the SharedPreferences check.
        CallbackEntry entry = (CallbackEntry) CrossProcessCallbackManager.callbackMap.get(orderKey);
        if (entry != null) {
            CTILog.i("CrossProcessCallbackManager", "getCallback(): hit in memory. key=" + orderKey);
            callback = entry.callBack;
        } else {
            callback = null;
            // 内存中没有回调时，检查 SharedPreferences 中是否登记过，用于区分回调链断开与未注册
            boolean registeredInSp = false;
            try {
                Context context = CrossProcessCallbackManager.getContext2();
                if (context != null) {
                    // This is a separate file from the order metadata file, with a per-key
                    // registration flag, timestamp and pid.
                    SharedPreferences prefs = context.getSharedPreferences("bravirix_cross_process_callbacks", Context.MODE_MULTI_PROCESS);
                    if (prefs.getBoolean("callback_registered_" + orderKey, false)) {
                        long registerTime = prefs.getLong("callback_timestamp_" + orderKey, 0L);
                        int sourcePid = prefs.getInt("callback_process_pid_" + orderKey, -1);
                        int curPid = android.os.Process.myPid();
                        CTILog.w("CrossProcessCallbackManager",
                                "getCallback(): registered in SP but not in memory, callback chain broken. key=" + orderKey
                                + ", sourcePid=" + sourcePid + ", curPid=" + curPid + ", registerTime=" + registerTime);
                        ReportDataHolder.reportStore.addEntry("sdk.bravirix.pay.api.paying.cross.callback.miss",
                                "name=getCallbackMiss&key=" + orderKey + "&sourcePid=" + sourcePid + "&curPid=" + curPid
                                + "&elapsed=" + (System.currentTimeMillis() - registerTime));
                        registeredInSp = true;
                    }
                }
            } catch (Exception e) {
                CTILog.w("CrossProcessCallbackManager",
                        "getCallback(): check SP failed. key=" + orderKey + ", msg=" + e.getMessage());
            }
            if (!registeredInSp) {
                CTILog.w("CrossProcessCallbackManager", "getCallback(): no callback found. key=" + orderKey);
                ReportDataHolder.reportStore.addEntry("sdk.bravirix.pay.api.paying.cross.callback.not.found",
                        "name=getCallbackNotFound&key=" + orderKey + "&pid=" + android.os.Process.myPid());
            }
        }

        // Returns false without invoking anything; the caller decides what to do when no callback
        // exists.
        if (callback == null) {
            return false;
        }
        // response must not be null, because it is dereferenced here before the try.
        CTILog.i("CrossProcessCallbackManager",
                "executeCallback(): key=" + orderKey + ", code=" + response.getResultCode()
                + ", pid=" + android.os.Process.myPid());
        try {
            callback.BravirixPayCallBack(response);
            ReportDataHolder.reportStore.addEntry("sdk.bravirix.pay.api.paying.cross.callback.execute.success",
                    "name=executeCallback&key=" + orderKey + "&code=" + response.getResultCode());
        } catch (Exception e) {
            CTILog.e("CrossProcessCallbackManager",
                    "executeCallback(): biz callback threw exception. key=" + orderKey + ", msg=" + e.getMessage());
            ReportDataHolder.reportStore.addEntry("sdk.bravirix.pay.api.paying.cross.callback.exception",
                    "name=executeCallbackBizException&key=" + orderKey + "&msg=" + e.getMessage());
        } finally {
            // Runs even when the callback throws, so a later call for the same key finds no
            // in-memory callback.
            CrossProcessCallbackManager.removeCallback(orderKey);
        }
        return true;
    }

}

/*
 * Copies a list of IPs for delay measurement and prepares an empty result list and a thread pool.
 * This happens only when the global ipMeasureSwitch is on.
 */
package com.bravirix.oversea.comm;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class IpMeasurer {
    public ArrayList ipList;
    public ExecutorService executor;
    public ArrayList resultList;
    public String bestIp;
    public float minDelay;
    public int successCount;

    public IpMeasurer(ArrayList list) {
        this.executor = null;
        this.ipList = null;
        this.resultList = null;
        this.bestIp = "";
        this.minDelay = 0.0f;
        this.successCount = 0;
        if (GlobalData.singleton().ipMeasureSwitch) {
            // If the switch is off, or the list is null or empty, ipList, resultList and executor
            // all stay null.
            if (list == null || list.isEmpty()) {
                return;
            }
            this.ipList = new ArrayList(list.size());
            this.ipList.addAll(list);
            this.resultList = new ArrayList();
            // The pool gets one thread per IP, so 3 IPs give 3 threads; newFixedThreadPool rejects
            // a size of 0, which the empty check above avoids.
            this.executor = Executors.newFixedThreadPool(this.ipList.size());
        }
    }
}

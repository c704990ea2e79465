/*
 * Posted by AdnManager.updateStatus; it tells each registered StatusListener which network id
 * changed, passing only the id and not the status.
 */
package com.qq.e.tan.mediation;

import java.util.concurrent.CopyOnWriteArraySet;

public final class NotifyStatusTask implements Runnable {

    public final AdnManager manager;

    public final int adnId;

    public NotifyStatusTask(AdnManager adnManager, int adnId, InitStatus initStatus) {
        manager = adnManager;
        this.adnId = adnId;
    }

    @Override
    public final void run() {
        for (StatusListener listener : (CopyOnWriteArraySet<StatusListener>) manager.listeners) {
            listener.onStatusChanged(adnId);
        }
    }
}

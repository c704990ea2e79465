package com.bravirix.oversea.data;

import com.bravirix.oversea.business.CTIBaseRestore;

/**
 * One channel waiting in the restore queue.
 */
public final class RestoreItem {
    public final String channel;
    public final CTIBaseRestore restore;

    public RestoreItem(String channel, CTIBaseRestore restore) {
        this.channel = channel;
        this.restore = restore;
    }
}

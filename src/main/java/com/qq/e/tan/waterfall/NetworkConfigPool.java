package com.qq.e.tan.waterfall;

import com.qq.e.tan.mediation.ConfigSortComparator;
import com.qq.e.tan.mediation2.NetworkConfig;

import java.util.Arrays;

/**
 * The configs loading at the same time, at most capacity of them; empty slots are null.
 */
public final class NetworkConfigPool {
    public final NetworkConfig[] slots;
    public final int capacity;
    public final ConfigSortComparator comparator = new ConfigSortComparator();

    public NetworkConfigPool(int capacity) {
        this.capacity = Math.max(capacity, 1);
        this.slots = new NetworkConfig[this.capacity];
    }

    @Override
    public String toString() {
        return "NetworkConfigPool" + Arrays.toString(slots);
    }
}

/*
 * Orders network configs by price, highest first, and sorts null slots after every config.
 */
package com.qq.e.tan.mediation;

import com.qq.e.tan.mediation2.NetworkConfig;

import java.util.Comparator;

/**
 * Highest price first; null entries (empty pool slots) go last.
 */
public final class ConfigSortComparator implements Comparator<Object> {

    @Override
    public int compare(Object a, Object b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return 1;
        }
        if (b == null) {
            return -1;
        }
        // The arguments are swapped so a higher price sorts earlier: prices 300 and 100 give
        // Long.compare(100, 300) < 0, which puts 300 first.
        return Long.compare(((NetworkConfig) b).price, ((NetworkConfig) a).price);
    }
}

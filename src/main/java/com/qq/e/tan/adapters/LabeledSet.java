/*
 * Pairs a string label with a set of values, both fixed at construction.
 */
package com.qq.e.tan.adapters;

import java.util.Set;

public final class LabeledSet {

    public final String label;
    public final Set values;

    public LabeledSet(String str, Set set) {
        label = str;
        values = set;
    }
}

/*
 * Pair of long counters for sent and received bytes, both starting at zero.
 */
package com.bravirix.oversea.comm;

public final class Timestamps {
    public long sentBytes;
    public long receivedBytes;

    public Timestamps() {
        this.sentBytes = 0L;
        this.receivedBytes = 0L;
    }
}

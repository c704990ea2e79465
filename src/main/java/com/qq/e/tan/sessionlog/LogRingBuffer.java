/*
 * Keeps the 100 newest log entries in a fixed circular array and overwrites the oldest when full.
 * Both methods lock the instance.
 */
package com.qq.e.tan.sessionlog;

import java.util.ArrayList;

public final class LogRingBuffer {
    private static final int CAPACITY = 100;
    public final LogEntry[] entries = new LogEntry[CAPACITY];
    public int head = 0;
    public int tail = 0;
    public int size = 0;

    public final synchronized void add(LogEntry entry) {
        entries[tail] = entry;
        tail = (tail + 1) % CAPACITY;
        if (size < CAPACITY) {
            size++;
        } else {
            // When full, tail has just overwritten the oldest slot, so head skips past it: after
            // 101 adds, head and tail are both 1.
            head = (head + 1) % CAPACITY;
        }
    }

    public final synchronized ArrayList snapshot() {
        ArrayList list = new ArrayList<>();
        if (size == 0) return list;
        for (int i = 0; i < size; i++) {
            int idx = (head + i) % CAPACITY;
            LogEntry entry = entries[idx];
            if (entry != null) {
                list.add(entry);
            }
        }
        return list;
    }
}

/*
 * Holds named on/off flags in a concurrent map so threads can share them; a later set replaces the
 * earlier value, and a name never set reads as false.
 */
package com.tencent.wagameglobal;

import java.util.concurrent.ConcurrentHashMap;

public class GameClient {
    private static GameClient instance = null;
    private final ConcurrentHashMap<String, Boolean> behaviourMap = new ConcurrentHashMap<>();

    public void setBehaviour(String name, boolean status) {
        behaviourMap.put(name, status);
    }

    public boolean getBehaviour(String name) {
        return behaviourMap.getOrDefault(name, Boolean.valueOf(false));
    }
}

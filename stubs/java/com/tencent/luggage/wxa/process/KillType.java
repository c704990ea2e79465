package com.tencent.luggage.wxa.process;

/**
 * Stand-in for the game runtime SDK's process kill kinds.
 */
public enum KillType {
    KILL_TYPE_SILENT, KILL_TYPE_NORMAL
}

package com.tencent.luggage.wxa.menuinfo;

/**
 * Stand-in for the game runtime's page menu entry types.
 */
public enum MenuType {
    GrowthCare
}

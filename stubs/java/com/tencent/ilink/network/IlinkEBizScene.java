package com.tencent.ilink.network;

/**
 * Stand-in for the ilink SDK's business scenes.
 */
public enum IlinkEBizScene {
    kAppScene, kDefaultScene
}

package com.tencent.luggage.wxa.ipc;

/**
 * Stand-in for the game runtime SDK's synchronous IPC task: runs in the target process with the sent data.
 */
public interface IpcTask {
    Object invoke(Object input);
}

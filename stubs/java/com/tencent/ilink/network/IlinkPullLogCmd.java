package com.tencent.ilink.network;

/**
 * Stand-in for the ilink SDK's server request to upload logs: keeps the command bytes.
 */
public final class IlinkPullLogCmd {
    private byte[] data = new byte[0];

    public static IlinkPullLogCmd create() {
        return new IlinkPullLogCmd();
    }

    public IlinkPullLogCmd mergeFrom(byte[] bytes) {
        data = bytes == null ? new byte[0] : bytes;
        return this;
    }

    public byte[] getData() {
        return data;
    }
}

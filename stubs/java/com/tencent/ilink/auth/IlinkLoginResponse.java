package com.tencent.ilink.auth;

/**
 * Stand-in for the ilink SDK's login answer.
 */
public final class IlinkLoginResponse {
    private final int errCode;
    private final long uin;
    private final String username;

    public IlinkLoginResponse(int errCode, long uin, String username) {
        this.errCode = errCode;
        this.uin = uin;
        this.username = username;
    }

    public int getErrCode() {
        return errCode;
    }

    public long getUin() {
        return uin;
    }

    public String getUsername() {
        return username;
    }
}

package com.tencent.ilink;

import com.tencent.ilink.auth.IlinkLoginRequest;
import com.tencent.ilink.auth.IlinkLoginResponse;
import com.tencent.ilink.auth.IlinkLoginStatus;
import com.tencent.ilink.auth.IlinkLoginType;
import com.tencent.ilink.base.IlinkAuthConfig;

/**
 * Stand-in for the ilink SDK's auth manager. A login with a non-empty auth code succeeds (code 0) and gives a uin
 * and user name derived from the code; an empty code fails (code -1) and leaves the user signed out. An auto login
 * succeeds when a user signed in before.
 */
public class AuthManager {
    public static final int ERR_OK = 0;
    public static final int ERR_AUTH_FAILED = -1;

    public interface LoginCallback {
        void onLogin(IlinkLoginType loginType, int errCode, IlinkLoginResponse response);
    }

    public interface LogoutCallback {
        void onLogout(int errCode);
    }

    /** The signed-in user. */
    public static final class UserInfo {
        private final long uin;
        private final String username;
        private final IlinkLoginStatus loginStatus;

        UserInfo(long uin, String username, IlinkLoginStatus loginStatus) {
            this.uin = uin;
            this.username = username;
            this.loginStatus = loginStatus;
        }

        public long getUin() {
            return uin;
        }

        public String getUsername() {
            return username;
        }

        public IlinkLoginStatus getLoginStatus() {
            return loginStatus;
        }
    }

    private IlinkAuthConfig config;
    private volatile UserInfo user = new UserInfo(0, "", IlinkLoginStatus.kIlinkLoginUnknown);
    private volatile long lastUin;
    private volatile String lastUsername = "";

    public void init(IlinkAuthConfig config) {
        this.config = config;
    }

    public UserInfo userInfo() {
        return user;
    }

    public void loginAsync(IlinkLoginType type, IlinkLoginRequest request, LoginCallback callback) {
        if (type == IlinkLoginType.kIlinkLoginTypeAuto) {
            if (lastUin != 0) {
                user = new UserInfo(lastUin, lastUsername, IlinkLoginStatus.kIlinkLoginSuccess);
                callback.onLogin(type, ERR_OK, new IlinkLoginResponse(ERR_OK, lastUin, lastUsername));
            } else {
                callback.onLogin(type, ERR_AUTH_FAILED, new IlinkLoginResponse(ERR_AUTH_FAILED, 0, ""));
            }
            return;
        }
        String code = request.getAuthCode() == null ? "" : request.getAuthCode().toStringUtf8();
        if (code.trim().isEmpty()) {
            user = new UserInfo(0, "", IlinkLoginStatus.kIlinkLoginFail);
            callback.onLogin(type, ERR_AUTH_FAILED, new IlinkLoginResponse(ERR_AUTH_FAILED, 0, ""));
            return;
        }
        long uin = ((code + ":" + type).hashCode() & 0x7fffffffL) | 0x10000L;
        String username = "ilink_" + Long.toHexString(uin);
        lastUin = uin;
        lastUsername = username;
        user = new UserInfo(uin, username, IlinkLoginStatus.kIlinkLoginSuccess);
        callback.onLogin(type, ERR_OK, new IlinkLoginResponse(ERR_OK, uin, username));
    }

    public void logoutAsync(LogoutCallback callback) {
        user = new UserInfo(0, "", IlinkLoginStatus.kIlinkRequireAutoLogin);
        callback.onLogout(ERR_OK);
    }

    public void cancelAllTask() {
    }
}

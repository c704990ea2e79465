package com.tencent.luggage.wxa.account;

/**
 * Stand-in for the game runtime SDK's account state: the signed-in account (uin and user name) or none.
 */
public final class AccountManager {

    public static final class Account {
        private final int uin;
        private final String username;

        Account(int uin, String username) {
            this.uin = uin;
            this.username = username;
        }

        public int uin() {
            return uin;
        }

        public int getUin() {
            return uin;
        }

        public String username() {
            return username;
        }
    }

    private static volatile Account current;

    private AccountManager() {
    }

    public static boolean isLoggedIn() {
        return current != null;
    }

    public static Account currentAccount() {
        return current;
    }

    public static void onLoggedIn(long uin, String username) {
        current = new Account((int) uin, username);
    }

    public static void onLoggedOut() {
        current = null;
    }
}

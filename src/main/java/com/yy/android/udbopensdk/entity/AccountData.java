/*
 * Holds one saved account as plain public fields and decides from loginType which credentials a
 * later request needs. isLoginDataOK sends a password login (loginType 1) to the name-and-password
 * check in isLoginDataOK2, and every other login type to a yyUid-and-token check.
 */
package com.yy.android.udbopensdk.entity;

import android.text.TextUtils;

/**
 * One account as a login left it: its name and the credentials that log it in again.
 */
public class AccountData {
    /** loginType of an account that logged in with its name and password (MD5). */
    public static final int LOGIN_TYPE_PASSWORD = 1;

    public String accountName;
    /** The password's MD5, for accounts that logged in with it. */
    public String pwd;
    public long yyUid;
    /** The token that the server gave at the last successful login. */
    public String accessToken;
    /** Another app's login grant for this account. */
    public String accountInfo;
    /** How the account logged in: 1 name and password, 2 ticket or token, 3 accountInfo, 4 OTP. */
    public int loginType;
    /** 0 for a static login, otherwise the kind of the dynamic login. */
    public int last_loginType;
    public long last_loginTime;

    public String getAccount() {
        return accountName;
    }

    public String getPwd() {
        return pwd;
    }

    public long getYyUid() {
        return yyUid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccountInfo() {
        return accountInfo;
    }

    public int getLastLoginType() {
        return last_loginType;
    }

    public long getLastLoginTime() {
        return last_loginTime;
    }

    /**
     * Whether the account logged in with its name and password.
     */
    public boolean isStaticLogin() {
        return loginType == LOGIN_TYPE_PASSWORD;
    }

    /**
     * Whether the account holds what a further request needs: name and password for a static
     * login, otherwise yyuid and access token.
     */
    public boolean isLoginDataOK() {
        if (isStaticLogin()) {
            // A password login is judged only on name and pwd, and its yyUid and accessToken are
            // not looked at, so a zero yyUid still passes.
            return isLoginDataOK2();
        }
        // For any other loginType, including 0 on a fresh object, yyUid must be positive and
        // accessToken non-empty. For example, yyUid 0 with a token fails.
        return yyUid > 0 && !TextUtils.isEmpty(accessToken);
    }

    /**
     * Whether the account holds a name and a password.
     */
    public boolean isLoginDataOK2() {
        return !TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(pwd);
    }
}

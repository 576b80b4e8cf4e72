/*
 * Builds a TransferAccount for every account of ACCOUNT_TYPE in AccountManager, fills it from the
 * user-data keys below, and hands the whole list to the callback at once. Everything runs
 * synchronously on the caller's thread, and each call ends in exactly one of onSuc or onFail.
 */
package com.yy.android.udbopensdk.client;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.yy.android.udbopensdk.callback.ITransferAccountBack;
import com.yy.android.udbopensdk.entity.TransferAccount;
import com.yy.android.udbopensdk.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the accounts that other apps carrying this SDK share through Android's AccountManager,
 * under ACCOUNT_TYPE. Each account's user data holds its yyuid, its secrets (pwd, account_info,
 * encrypted as CommonUtils says) and its last login's type and time.
 */
public class ClientCenter {
    private static final String TAG = "ClientCenter";

    public static final String ACCOUNT_TYPE = "com.yy.android.udbopensdk.account";
    public static final String KEY_YYUID = "yyuid";
    public static final String KEY_PWD = "pwd";
    public static final String KEY_ACCOUNT_INFO = "account_info";
    public static final String KEY_LAST_LOGIN_TYPE = "last_login_type";
    public static final String KEY_LAST_LOGIN_TIME = "last_login_time";

    /** onFail's code when the app may not read the accounts. */
    public static final int FAIL_NOT_ALLOWED = -1;

    private final Context context;

    public ClientCenter(Context context) {
        this.context = context;
    }

    /**
     * The list is built fully before onSuc, so a SecurityException part way through drops the
     * accounts already read and only onFail is called.
     */
    public void getAccount(ITransferAccountBack callBack) {
        List<TransferAccount> list = new ArrayList<>();
        try {
            AccountManager accountManager = AccountManager.get(context);
            for (Account account : accountManager.getAccountsByType(ACCOUNT_TYPE)) {
                TransferAccount transferAccount = new TransferAccount();
                transferAccount.accountName = account.name;
                // Missing or non-numeric user data becomes 0 through parseLong instead of
                // throwing, so one bad account does not stop the rest.
                transferAccount.yyUid = parseLong(accountManager.getUserData(account, KEY_YYUID));
                transferAccount.pwd = accountManager.getUserData(account, KEY_PWD);
                transferAccount.accountInfo = accountManager.getUserData(account, KEY_ACCOUNT_INFO);
                // The login type is parsed as a long and cast to int, so a value beyond int's
                // range keeps only its low 32 bits.
                transferAccount.last_loginType = (int) parseLong(accountManager.getUserData(account, KEY_LAST_LOGIN_TYPE));
                transferAccount.last_loginTime = parseLong(accountManager.getUserData(account, KEY_LAST_LOGIN_TIME));
                list.add(transferAccount);
            }
        } catch (SecurityException e) {
            LogUtil.e(TAG, "getAccount: " + e.getMessage());
            callBack.onFail(FAIL_NOT_ALLOWED);
            return;
        }
        callBack.onSuc(list);
    }

    /**
     * Gives 0 for null or unparseable text such as "abc", while "42" gives 42.
     */
    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

/*
 * Callback for an account lookup: onSuc gets the accounts, onFail an int failure code.
 */
package com.yy.android.udbopensdk.callback;

import com.yy.android.udbopensdk.entity.AccountData;

import java.util.List;

/**
 * Hears a list of accounts.
 */
public interface IAccountBackListener {
    void onSuc(List<AccountData> list);

    void onFail(int failCode);
}

/*
 * Gets ClientCenter.getAccount's outcome: the accounts read, possibly none, or FAIL_NOT_ALLOWED
 * when reading is refused.
 */
package com.yy.android.udbopensdk.callback;

import com.yy.android.udbopensdk.entity.TransferAccount;

import java.util.List;

/**
 * Hears the accounts that other apps carrying this SDK share.
 */
public interface ITransferAccountBack {
    void onSuc(List<TransferAccount> list);

    void onFail(int failCode);
}

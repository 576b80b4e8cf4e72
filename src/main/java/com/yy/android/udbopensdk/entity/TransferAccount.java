/*
 * An account as another app hands it over; CommonUtils.decryptAccount turns it into AccountData
 * with pwd and accountInfo decrypted.
 */
package com.yy.android.udbopensdk.entity;

/**
 * An account that another app carrying this SDK shares; pwd and accountInfo are encrypted.
 */
public class TransferAccount {
    public String accountName;
    public long yyUid;
    public String pwd;
    public String accountInfo;
    public int last_loginType;
    public long last_loginTime;
}

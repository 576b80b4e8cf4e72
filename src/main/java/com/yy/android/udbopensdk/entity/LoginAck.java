/*
 * Fields of a login reply, filled from the server's answer. resCode decides which other fields
 * matter: accessToken comes with success, and strategy comes when a second step is needed.
 */
package com.yy.android.udbopensdk.entity;

import com.yy.android.udbopensdk.callback.IUdbResult;

/**
 * The server's answer to a login (UdbLoginReq).
 */
public class LoginAck implements IUdbResult {
    /** 0: logged in; 1: a second step is needed (see strategy); others: refused. */
    public int resCode;
    public String reason;
    public String accountName;
    public long yyuid;
    /** Given when logged in. */
    public String accessToken;
    /** The dynamic token kinds that the second step takes, when resCode is 1. */
    public int strategy;
}

/*
 * Reply fields for an SMS code request, with a reason and the caller's callbackData beside
 * resCode.
 */
package com.yy.android.udbopensdk.entity;

import com.yy.android.udbopensdk.callback.IUdbResult;

/**
 * The server's answer to an SMS code request: resCode 0 when the code was sent to the phone.
 */
public class SendSmsAck implements IUdbResult {
    public int resCode;
    public String reason;
    public String callbackData;
}

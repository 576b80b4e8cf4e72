/*
 * Reply fields for a one-time password request: the result code, the password itself and a
 * context.
 */
package com.yy.android.udbopensdk.entity;

import com.yy.android.udbopensdk.callback.IUdbResult;

/**
 * A one-time password that the server gave for an access token; it logs in once.
 */
public class OtpCode implements IUdbResult {
    public int resCode;
    public String otp;
    public String context;
}

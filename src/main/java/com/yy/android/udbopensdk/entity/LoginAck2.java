/*
 * A login reply that also returns the caller's callbackData unchanged.
 */
package com.yy.android.udbopensdk.entity;

/**
 * The server's answer to a login (UdbLoginReq2); callbackData comes back as it was sent.
 */
public class LoginAck2 extends LoginAck {
    public String callbackData;
}

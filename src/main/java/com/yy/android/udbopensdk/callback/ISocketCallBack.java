/*
 * Callback pair for one login-server request: onResult gets the decoded answer and any account,
 * onFail a message.
 */
package com.yy.android.udbopensdk.callback;

/**
 * Hears how one request to the login server ended; called on the main looper.
 */
public interface ISocketCallBack {
    /**
     * @param iUdbResult the server's answer
     * @param obj the account that the answer gives, or null
     */
    void onResult(IUdbResult iUdbResult, Object obj);

    void onFail(String failMsg);
}

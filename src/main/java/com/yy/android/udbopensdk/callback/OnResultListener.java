/*
 * Callback for one SDK call: a server result or a failure message.
 */
package com.yy.android.udbopensdk.callback;

/**
 * The SDK caller's listener for one call.
 */
public interface OnResultListener {
    void onResult(IUdbResult iUdbResult);

    void onFail(String failMsg);
}

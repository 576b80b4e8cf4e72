/*
 * Turns each login, SMS and refresh outcome into one info log line tagged HiidoHelper. The public
 * methods only name the event and pass on the elapsed millis and mode, and success or failure lay
 * out the line. No state is kept, so init only logs the package name and need not run first.
 */
package com.yy.android.udbopensdk;

import android.content.Context;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.log.LogUtil;

/**
 * The SDK's usage statistics. The statistics service is not rebuilt: each event is logged.
 */
public enum HiidoHelper {
    /**
     * An enum with one constant gives one shared instance, made when the class loads.
     */
    INSTANCE;
    private static final String TAG = "HiidoHelper";

    public void init(Context context) {
        LogUtil.i(TAG, "init %s", context.getPackageName());
    }

    public void StaticLoginSuccess(IUdbResult result, long millis, String mode) {
        success("StaticLogin", millis, mode);
    }

    public void StaticLoginFailure(IUdbResult result, long millis, String kind, String failMsg, String mode) {
        failure("StaticLogin", millis, kind, failMsg, mode);
    }

    public void sendSMSSuccess(IUdbResult result, long millis, String mode) {
        success("SendSMS", millis, mode);
    }

    public void SendSMSFailure(IUdbResult result, long millis, String kind, String failMsg, String mode) {
        failure("SendSMS", millis, kind, failMsg, mode);
    }

    /**
     * A refresh has no mode, so an empty string fills that slot and the logged line ends in a
     * blank.
     */
    public void refreshIdentifySuccess(IUdbResult result, long millis) {
        success("RefreshIdentify", millis, "");
    }

    public void refreshIdentifyFailure(IUdbResult result, long millis, String kind, String failMsg) {
        failure("RefreshIdentify", millis, kind, failMsg, "");
    }

    public void DynamicLoginSuccess(IUdbResult result, long millis, String dynamicStra) {
        success("DynamicLogin", millis, dynamicStra);
    }

    public void DynamicLoginFailure(IUdbResult result, long millis, String kind, String failMsg, String dynamicStra) {
        failure("DynamicLogin", millis, kind, failMsg, dynamicStra);
    }

    private void success(String event, long millis, String mode) {
        LogUtil.i(TAG, "%s success in %s ms %s", event, millis, mode);
    }

    /**
     * The arguments fill the pattern in order, so failure("SendSMS", 120, "net", "timeout", "sms")
     * logs "SendSMS failure in 120 ms sms net: timeout".
     */
    private void failure(String event, long millis, String kind, String failMsg, String mode) {
        LogUtil.i(TAG, "%s failure in %s ms %s %s: %s", event, millis, mode, kind, failMsg);
    }
}

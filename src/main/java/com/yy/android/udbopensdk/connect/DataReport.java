/*
 * Reports become one info log line each. Environment gathers key=value pairs into the environment
 * string, and Report logs that string with the event, place, result, request and code.
 */
package com.yy.android.udbopensdk.connect;

import com.yy.android.udbopensdk.log.LogUtil;

/**
 * Reports how connections go. The report server is not rebuilt: reports are logged.
 */
public class DataReport {
    private static final String TAG = "DataReport";

    /**
     * Key and value pairs that describe where a report was made.
     */
    public static class Environment {
        private final StringBuilder pairs = new StringBuilder();

        public void Append(String key, Object value) {
            // Each pair ends with ';', so Append("net", "wifi") then Append("rtt", 40) gives
            // "net=wifi;rtt=40;".
            pairs.append(key).append('=').append(value).append(';');
        }

        public String ToString() {
            return pairs.toString();
        }
    }

    public static void Report(String event, String where, int result, String request, String code, String environment) {
        LogUtil.i(TAG, "%s at %s: result %s, request %s, code %s, %s", event, where, result, request, code, environment);
    }
}

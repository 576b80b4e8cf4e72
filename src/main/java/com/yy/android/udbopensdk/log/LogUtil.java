/*
 * Thin logging wrappers: i and e both pass the message through format, then hand it to
 * android.util.Log at info or error level.
 */
package com.yy.android.udbopensdk.log;

import android.util.Log;

/**
 * Logs through android.util.Log; the message is formatted with String.format only when args are
 * given, so a message without args may hold '%'.
 */
public class LogUtil {
    public static void i(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    private static String format(String format, Object... args) {
        // When args are given, a pattern that does not fit them makes String.format throw, so the
        // logging call itself throws.
        return args.length == 0 ? format : String.format(format, args);
    }
}

/*
 * Base64-encodes ticket bytes with NO_WRAP, so the result has no line breaks or trailing newline.
 */
package com.yy.android.udbopensdk;

import android.util.Base64;

/**
 * Encodes a ticket as the login server takes it: plain Base64, done here in Java.
 */
public class UdbProtoNative {
    public static byte[] toEncodeTicket(byte[] ticket) {
        return Base64.encode(ticket, Base64.NO_WRAP);
    }
}

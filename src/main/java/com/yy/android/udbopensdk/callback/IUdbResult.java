package com.yy.android.udbopensdk.callback;

/**
 * Marks a result that the login server sent back (an ack entity).
 */
public interface IUdbResult {
}

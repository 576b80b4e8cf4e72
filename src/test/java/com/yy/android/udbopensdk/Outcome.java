/*
 * Collects one asynchronous SDK answer for the tests. onResult and onFail each store their value
 * and set done, and await keeps idling the main looper so callbacks posted there get delivered.
 */
package com.yy.android.udbopensdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;

/**
 * A listener that keeps how one call ended; await runs the main looper until it has.
 */
class Outcome implements OnResultListener {
    IUdbResult result;
    String failMsg;
    private boolean done;

    @Override
    public void onResult(IUdbResult iUdbResult) {
        result = iUdbResult;
        done = true;
    }

    @Override
    public void onFail(String failMsg) {
        this.failMsg = failMsg;
        done = true;
    }

    Outcome await() throws InterruptedException {
        // Runs at most 2000 rounds with 5 ms sleeps, so about ten seconds plus looper work. On
        // time-out it returns with done still false and neither value set.
        for (int i = 0; i < 2000 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    <T extends IUdbResult> T result() {
        if (result == null) {
            throw new AssertionError("no result, failed with: " + failMsg);
        }
        return (T) result;
    }
}

/*
 * Runs one login end to end and prints what the SDK reports instead of asserting, so the test
 * passes even when the login fails. The server opens on the port named by the UDB_PORT meta-data
 * in the manifest. The login call answers asynchronously: Outcome.await pumps the main looper
 * until the listener fires, and only then are the SDK's login state, current account and saved
 * list read.
 */
package com.yy.android.udbopensdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.LoginAck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The login SDK example: starts the stand-in login server (accounts alice/secret and bob/hunter2,
 * bob with a second step), inits the SDK and logs in with -Dname and -Dpassword.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginStart {
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // metaData is null when the manifest declares none, and Bundle.getInt gives 0 for a
        // missing key.
        int port = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("UDB_PORT");
        // try-with-resources closes the server even when a call throws, which frees the port for
        // the next run.
        try (LoginServerStandIn server = new LoginServerStandIn(port,
                new LoginServerStandIn.Account("alice", LoginServerStandIn.md5("secret"), 10001, "alice-ticket", "alice-info", false),
                new LoginServerStandIn.Account("bob", LoginServerStandIn.md5("hunter2"), 10002, "bob-ticket", "bob-info", true))) {
            OpenUdbSdk.INSTANCE.init(context);
            Outcome outcome = new Outcome();
            // The password goes out as its md5 digest, the same form the accounts were registered
            // with, so -Dpassword takes the plain text.
            OpenUdbSdk.INSTANCE.staticLogin(System.getProperty("name", "alice"),
                    LoginServerStandIn.md5(System.getProperty("password", "secret")), outcome);
            outcome.await();
            // Anything that isn't a LoginAck falls to the failure line, including null after
            // onFail or after await gave up, and failMsg may then be null too.
            if (outcome.result instanceof LoginAck) {
                LoginAck ack = (LoginAck) outcome.result;
                System.out.println("result: resCode=" + ack.resCode + " accountName=" + ack.accountName
                        + " yyuid=" + ack.yyuid + " strategy=" + ack.strategy);
            } else {
                System.out.println("failed: " + outcome.failMsg);
            }
            System.out.println("isLogin: " + OpenUdbSdk.INSTANCE.isLogin());
            System.out.println("getAccount: " + describe(OpenUdbSdk.INSTANCE.getAccount()));
            for (AccountData account : OpenUdbSdk.INSTANCE.getSelfLoginList()) {
                System.out.println("saved: " + describe(account));
            }
        }
    }

    private static String describe(AccountData account) {
        // A null account prints as the word null rather than throwing.
        return account == null ? "null" : account.accountName + " (yyuid " + account.yyUid + ", last login type "
                + account.last_loginType + " at " + account.last_loginTime + ")";
    }
}

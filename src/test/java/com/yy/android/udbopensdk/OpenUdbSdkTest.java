/*
 * Tests the OpenUdbSdk singleton against LoginServerStandIn, which holds three accounts. One logs
 * in with its password alone, one's login always needs a second step, and one serves the other-app
 * and ordering cases. Every call goes through call(), which hands an Outcome in as the listener
 * and waits on it, so each assertion reads either the typed result or the failure text. INSTANCE
 * outlives each test, so start() inits it again and resets its SMS timer by reflection, and stop()
 * closes the server so its port is free. Some tests call init again mid-test, and saved accounts
 * are still found afterwards.
 */
package com.yy.android.udbopensdk;

import static com.yy.android.udbopensdk.LoginServerStandIn.md5;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.yy.android.udbopensdk.LoginServerStandIn.Account;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.DynamicToken;
import com.yy.android.udbopensdk.entity.GetPicCodeAck;
import com.yy.android.udbopensdk.entity.LoginAck;
import com.yy.android.udbopensdk.entity.LoginAck2;
import com.yy.android.udbopensdk.entity.OtpCode;
import com.yy.android.udbopensdk.entity.SendSmsAck;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenUdbSdkTest {
    /**
     * Passwords are registered and sent as md5 digests, so the tests keep the digests rather than
     * the plain text.
     */
    private static final String ALICE_PWD = md5("secret");
    private static final String BOB_PWD = md5("hunter2");

    /**
     * One instance serves every test, so any state it keeps carries over unless start() resets it.
     */
    private final OpenUdbSdk sdk = OpenUdbSdk.INSTANCE;
    private Context context;
    private LoginServerStandIn server;

    @Before
    public void start() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The server listens on the port named by the manifest's UDB_PORT meta-data.
        int port = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("UDB_PORT");
        server = new LoginServerStandIn(port,
                new Account("alice", ALICE_PWD, 10001, "alice-ticket", "alice-info", false),
                new Account("bob", BOB_PWD, 10002, "bob-ticket", "bob-info", true),
                new Account("carol", md5("carolpw"), 10003, "carol-ticket", "carol-info", false));
        sdk.init(context);
        // Each test stands for a new start of the app's process, where the SMS window starts at 0.
        Field smsWindow = OpenUdbSdk.class.getDeclaredField("preSendSmsMills");
        smsWindow.setAccessible(true);
        // Without this reset, an SMS sent by an earlier test within the last minute would make
        // this test's first send fail with the once-a-minute message.
        smsWindow.setLong(sdk, 0);
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    /**
     * Lets a test pass an SDK call as a lambda that takes the listener, so call() can create, pass
     * and await the Outcome in one place.
     */
    private interface Call {
        void run(Outcome outcome);
    }

    private static Outcome call(Call call) throws InterruptedException {
        Outcome outcome = new Outcome();
        call.run(outcome);
        // Returns after onResult or onFail, or after about 2000 looper rounds with no answer; in
        // that last case both result and failMsg stay null.
        return outcome.await();
    }

    private static int resCode(Outcome outcome) {
        // result() throws an AssertionError carrying the failure text if the call ended in onFail.
        // A result that isn't a LoginAck throws ClassCastException here at the field read.
        return outcome.<LoginAck>result().resCode;
    }

    /**
     * The first step for tests that need a logged-in account; the resCode 0 check stops a test
     * right here if the login failed.
     */
    private LoginAck loginAlice() throws InterruptedException {
        LoginAck ack = call(o -> sdk.staticLogin("alice", ALICE_PWD, o)).result();
        assertEquals(0, ack.resCode);
        return ack;
    }

    @Test
    public void passwordLoginLogsInAndSavesTheAccount() throws Exception {
        assertNull(sdk.getAccount());
        LoginAck ack = loginAlice();

        assertEquals(10001, ack.yyuid);
        assertTrue(sdk.isLogin());
        assertEquals("alice", sdk.getAccount().getAccount());
        assertEquals(10001, sdk.getAccount().getYyUid());
        List<AccountData> saved = sdk.getSelfLoginList();
        assertEquals(1, saved.size());
        assertEquals("alice", saved.get(0).getAccount());
        // The saved entry keeps no password, even after a password login.
        assertNull(saved.get(0).getPwd());
    }

    @Test
    public void aWrongPasswordIsRefusedAndNotSaved() throws Exception {
        // A wrong password gets WRONG_SECRET and neither logs in nor saves the account; an unknown
        // name gets its own code, NO_ACCOUNT.
        assertEquals(LoginServerStandIn.WRONG_SECRET, resCode(call(o -> sdk.staticLogin("alice", md5("guess"), o))));
        assertFalse(sdk.isLogin());
        assertTrue(sdk.getSelfLoginList().isEmpty());
        assertEquals(LoginServerStandIn.NO_ACCOUNT, resCode(call(o -> sdk.staticLogin("nobody", ALICE_PWD, o))));
    }

    @Test
    public void loginWithPasswordTakesTheStoredPasswordAndTheLastCallbackData() throws Exception {
        // bob's login answers SECOND_STEP, yet the account is already saved at this step, so it
        // comes first in the list.
        LoginAck2 first = call(o -> sdk.LoginWithPassword("bob", BOB_PWD, "first-data", o)).result();
        assertEquals(LoginServerStandIn.SECOND_STEP, first.resCode);
        assertEquals("first-data", first.callbackData);
        assertEquals("bob", sdk.getSelfLoginList().get(0).getAccount());

        // The password is empty here, yet the result is SECOND_STEP rather than WRONG_SECRET, so
        // the saved password was used. The call passes an empty callbackData but gets first-data
        // back, the value from the previous call.
        LoginAck2 again = call(o -> sdk.LoginWithPassword("bob", "", (String[]) null, null, "", o)).result();
        assertEquals(LoginServerStandIn.SECOND_STEP, again.resCode);
        assertEquals("first-data", again.callbackData);
    }

    @Test
    public void autoLoginBySavedNameLogsInAndAnUnknownNameFails() throws Exception {
        loginAlice();
        // After init the saved alice is still found, so the name-only login and the overload
        // taking two string arrays both succeed. A name that was never saved fails with
        // accountName not exist.
        sdk.init(context);

        assertEquals(0, resCode(call(o -> sdk.staticLogin("alice", o))));
        assertTrue(sdk.isLogin());
        assertEquals(0, resCode(call(o -> sdk.staticLogin("alice", new String[]{"1"}, new String[]{"s"}, o))));
        assertEquals("accountName not exist", call(o -> sdk.staticLogin("nobody", o)).failMsg);
    }

    @Test
    public void ticketLoginsLogIn() throws Exception {
        // The ticket can be passed as a string or as the bytes from GetTicketBytes, and a forged
        // ticket is refused like a wrong password. LoginWithTicket takes the uid as a number
        // instead of a string.
        assertEquals(0, resCode(call(o -> sdk.staticLoginByticket("10001", "alice-ticket", null, null, o))));
        assertEquals(0, resCode(call(o -> sdk.staticLoginByticket("10001", sdk.GetTicketBytes("alice-ticket"), null, null, o))));
        assertEquals(LoginServerStandIn.WRONG_SECRET,
                resCode(call(o -> sdk.staticLoginByticket("10001", "forged", null, null, o))));
        LoginAck2 ack = call(o -> sdk.LoginWithTicket(10001, sdk.GetTicketBytes("alice-ticket"), "t", o)).result();
        assertEquals(0, ack.resCode);
        assertEquals("alice", ack.accountName);
        assertTrue(sdk.isLogin());
    }

    @Test
    public void aSecondStepCompletesWithTheSmsCode() throws Exception {
        LoginAck first = call(o -> sdk.staticLogin("bob", BOB_PWD, o)).result();
        assertEquals(LoginServerStandIn.SECOND_STEP, first.resCode);
        // A SECOND_STEP answer leaves the SDK logged out until verification succeeds, and its
        // strategy value is what staticVerification is later given.
        assertFalse(sdk.isLogin());

        // sendSMS takes no account; it works from the pending login, and without one it fails with
        // no login, as withoutAStoredLoginSecondStepsFail shows.
        assertEquals(0, call(o -> sdk.sendSMS(o)).<SendSmsAck>result().resCode);
        DynamicToken wrong = new DynamicToken(LoginServerStandIn.SMS_CODE, "000000x");
        assertEquals(LoginServerStandIn.WRONG_DYNAMIC_TOKEN, resCode(call(o -> sdk.staticVerification(first.strategy, wrong, o))));
        // The right code is read back from the server. A wrong code gets WRONG_DYNAMIC_TOKEN and
        // leaves the second step open, which is why the retry with the right code can still
        // succeed.
        DynamicToken sms = new DynamicToken(LoginServerStandIn.SMS_CODE, server.smsCode("bob"));
        assertEquals(0, resCode(call(o -> sdk.staticVerification(first.strategy, sms, o))));
        assertTrue(sdk.isLogin());
    }

    @Test
    public void dynamicTokensLogIn() throws Exception {
        assertEquals(LoginServerStandIn.SECOND_STEP, resCode(call(o -> sdk.LoginWithPassword("bob", BOB_PWD, "", o))));
        // The SMS can also be requested by uid and ticket. The code is read only after this
        // request, so it is the one just sent.
        assertEquals(0, call(o -> sdk.GetSMSCodeByTicket(10002, sdk.GetTicketBytes("bob-ticket"), "", o)).<SendSmsAck>result().resCode);
        String code = server.smsCode("bob");

        // The mobile-token, hardware-token and security-question routes are all refused with
        // WRONG_DYNAMIC_TOKEN, and none of them closes the pending step, so the SMS code can still
        // finish it.
        assertEquals(LoginServerStandIn.WRONG_DYNAMIC_TOKEN, resCode(call(o -> sdk.LoginWithMobileToken("123456", "", o))));
        assertEquals(LoginServerStandIn.WRONG_DYNAMIC_TOKEN, resCode(call(o -> sdk.LoginWithHWToken("123456", "", o))));
        assertEquals(LoginServerStandIn.WRONG_DYNAMIC_TOKEN, resCode(call(o ->
                sdk.LoginWithSecQuestion(new DynamicToken.LoginSecq("pet", "cat"), "", o))));
        assertEquals(0, resCode(call(o -> sdk.LoginWithSMSCode(code, "", o))));
        assertTrue(sdk.isLogin());

        // After init, a ticket login for alice is followed by dynamicLogin with strategy 0 and a
        // null token, which succeeds here.
        sdk.init(context);
        assertEquals(0, resCode(call(o -> sdk.staticLoginByticket("10001", "alice-ticket", null, null, o))));
        assertEquals(0, resCode(call(o -> sdk.dynamicLogin(0, null, o))));
    }

    @Test
    public void withoutAStoredLoginSecondStepsFail() throws Exception {
        DynamicToken token = new DynamicToken(LoginServerStandIn.SMS_CODE, "123456");
        // With no pending login these fail with fixed texts that must match exactly, leading space
        // included.
        assertEquals(" not login account", call(o -> sdk.staticVerification(8, token, o)).failMsg);
        assertEquals(" not login account", call(o -> sdk.dynamicLogin(8, token, o)).failMsg);
        assertEquals("no login account", call(o -> sdk.LoginWithSMSCode("123456", "", o)).failMsg);
        assertEquals("no login", call(o -> sdk.sendSMS(o)).failMsg);
        assertEquals("no login", call(o -> sdk.GetSMSCodeByPwd("", o)).failMsg);
    }

    @Test
    public void smsCodesAreSentOnceAMinuteByPassword() throws Exception {
        loginAlice();
        // Sends alice's code and echoes the callback data back in the SendSmsAck.
        SendSmsAck ack = call(o -> sdk.GetSMSCodeByPwd("alice", "sms-data", o)).result();
        assertEquals(0, ack.resCode);
        assertEquals("sms-data", ack.callbackData);
        assertNotNull(server.smsCode("alice"));

        // The next three calls, through sendSMS and both other GetSMSCodeByPwd overloads, all get
        // the once-a-minute refusal. GetSMSCodeByAccountInfo still sends for bob afterwards, so
        // that route is not held by the window; a forged account info gets WRONG_SECRET in its
        // ack.
        assertEquals("一分钟内只能发送一次", call(o -> sdk.sendSMS(o)).failMsg);
        assertEquals("一分钟内只能发送一次", call(o -> sdk.GetSMSCodeByPwd("", o)).failMsg);
        assertEquals("一分钟内只能发送一次", call(o -> sdk.GetSMSCodeByPwd("alice", ALICE_PWD, "", o)).failMsg);
        assertEquals(0, call(o -> sdk.GetSMSCodeByAccountInfo("bob", "bob-info", "", o)).<SendSmsAck>result().resCode);
        assertEquals(LoginServerStandIn.WRONG_SECRET,
                call(o -> sdk.GetSMSCodeByAccountInfo("bob", "forged", "", o)).<SendSmsAck>result().resCode);
    }

    @Test
    public void pictureCodesComeBackForTheirRequestOnly() throws Exception {
        GetPicCodeAck pic = call(o -> sdk.refreshIdentifyCode(o)).result();
        assertTrue(pic.strSeq.startsWith("test_udb"));
        // The picture bytes, read as UTF-8, are the code's text, which lets the test type the code
        // back.
        String code = new String(pic.picData, StandardCharsets.UTF_8);

        // A wrong code is refused, while an empty code passes, so alice's login does not need one.
        // The right code passes once, and using it again is refused, so a picture code is spent on
        // first use.
        assertEquals(LoginServerStandIn.WRONG_PIC_CODE,
                resCode(call(o -> sdk.LoginWithPassword("alice", ALICE_PWD, pic.picId, "wrong", "", o))));
        assertEquals(0, resCode(call(o -> sdk.LoginWithPassword("alice", ALICE_PWD, pic.picId, "", "", o))));
        assertEquals(0, resCode(call(o -> sdk.LoginWithPassword("alice", ALICE_PWD, pic.picId, code, "", o))));
        assertEquals(LoginServerStandIn.WRONG_PIC_CODE,
                resCode(call(o -> sdk.LoginWithPassword("alice", ALICE_PWD, pic.picId, code, "", o))));

        // When the answer's strSeq differs from the one sent, refreshIdentifyCode fails, so a
        // picture answer is tied to its own request.
        server.answerNextPicCodeWithStrSeq("another");
        assertEquals("strSeq not the same ", call(o -> sdk.refreshIdentifyCode(o)).failMsg);
    }

    @Test
    public void anAccessTokenBuysAOneTimePassword() throws Exception {
        LoginAck ack = loginAlice();
        // alice's access token from the login buys a one-time password. A forged token still
        // reaches onResult, with WRONG_SECRET inside the OtpCode.
        OtpCode otp = call(o -> sdk.ExchangeOtpcodeByAccessToken(10001, ack.accessToken, null, null, o)).result();
        assertEquals(0, otp.resCode);
        assertEquals(LoginServerStandIn.WRONG_SECRET, call(o ->
                sdk.ExchangeOtpcodeByAccessToken(10001, "forged", null, null, o)).<OtpCode>result().resCode);

        // After init the OTP logs alice in once, and the same OtpCode then gets WRONG_SECRET, so
        // each works a single time. A fresh OTP can instead be spent on sending an SMS.
        sdk.init(context);
        assertEquals(0, resCode(call(o -> sdk.LoginWithOTP(10001, otp, "", o))));
        assertTrue(sdk.isLogin());
        assertEquals(LoginServerStandIn.WRONG_SECRET, resCode(call(o -> sdk.LoginWithOTP(10001, otp, "", o))));

        OtpCode smsOtp = call(o -> sdk.ExchangeOtpcodeByAccessToken(10001, ack.accessToken, null, null, o)).result();
        assertEquals(0, call(o -> sdk.GetSMSCodeByOTP(10001, smsOtp, "", o)).<SendSmsAck>result().resCode);
    }

    @Test
    public void otherAppsAccountsAreListedWithoutSecretsAndLogIn() throws Exception {
        // Records carol as an account shared by another app, with 1234 as her last login time.
        OtherAppStandIn.shareAccount(context, "carol", 10003, md5("carolpw"), "carol-info", 1234L);
        // A one-slot array lets the anonymous listener hand the list out. The reads below assume
        // onSuc ran before getOtherLoginList returned; otherwise listed[0] is null and the test
        // throws.
        final List<?>[] listed = new List<?>[1];
        sdk.getOtherLoginList(new com.yy.android.udbopensdk.callback.IAccountBackListener() {
            @Override
            public void onSuc(List<AccountData> list) {
                listed[0] = list;
            }

            @Override
            public void onFail(int failCode) {
                fail("code " + failCode);
            }
        });
        AccountData carol = (AccountData) listed[0].get(0);
        assertEquals("carol", carol.getAccount());
        assertEquals(1234L, carol.getLastLoginTime());
        // The listed account comes without a password or account info, though both were shared.
        assertNull(carol.getPwd());
        assertNull(carol.getAccountInfo());

        // carol can still log in by uid with fastLogin, by name alone and with her account info; a
        // forged account info gets WRONG_SECRET.
        assertEquals(0, resCode(call(o -> sdk.fastLogin("10003", o))));
        assertEquals(0, resCode(call(o -> sdk.staticLogin("carol", o))));
        assertEquals(0, resCode(call(o -> sdk.LoginWithAccountInfo("carol", "carol-info", "", o))));
        assertEquals(LoginServerStandIn.WRONG_SECRET, resCode(call(o -> sdk.LoginWithAccountInfo("carol", "forged", "", o))));
    }

    @Test
    public void savedAccountsAreListedNewestFirstAndCleared() throws Exception {
        loginAlice();
        // carol logged in last, so she is listed first.
        assertEquals(0, resCode(call(o -> sdk.staticLogin("carol", md5("carolpw"), o))));
        List<AccountData> saved = sdk.getSelfLoginList();
        assertEquals("carol", saved.get(0).getAccount());
        assertEquals("alice", saved.get(1).getAccount());

        // With a name, clearDbAccount removes only that account; with no argument it removes all
        // of them.
        sdk.clearDbAccount("carol");
        assertEquals(1, sdk.getSelfLoginList().size());
        sdk.clearDbAccount();
        assertTrue(sdk.getSelfLoginList().isEmpty());
    }

    @Test
    public void withoutANetworkEveryCheckedCallFails() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, every call below fails with the same text, spaces included. This
        // holds even for staticVerification and dynamicLogin, which would otherwise fail with not
        // login account, so the network is checked first.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Call[] calls = {
                o -> sdk.staticLogin("alice", ALICE_PWD, o),
                o -> sdk.staticLogin("alice", o),
                o -> sdk.staticLoginByticket("10001", "alice-ticket", null, null, o),
                o -> sdk.staticVerification(8, null, o),
                o -> sdk.dynamicLogin(8, null, o),
                o -> sdk.sendSMS(o),
                o -> sdk.refreshIdentifyCode(o),
                o -> sdk.fastLogin("10003", o),
                o -> sdk.ExchangeOtpcodeByAccessToken(10001, "t", null, null, o),
                o -> sdk.LoginWithPassword("alice", ALICE_PWD, "", o),
                o -> sdk.LoginWithTicket(10001, sdk.GetTicketBytes("alice-ticket"), "", o),
                o -> sdk.LoginWithSMSCode("123456", "", o),
                o -> sdk.LoginWithAccountInfo("carol", "carol-info", "", o),
                o -> sdk.LoginWithOTP(10001, new OtpCode(), "", o),
                o -> sdk.GetSMSCodeByPwd("alice", ALICE_PWD, "", o),
        };
        for (Call c : calls) {
            assertEquals(" NetWork unAvailable ", call(c).failMsg);
        }
    }

    @Test
    public void withoutTheServerALoginFails() throws Exception {
        server.close();
        // Only the start of the message is fixed; what follows connect fail: is not checked.
        assertTrue(call(o -> sdk.staticLogin("alice", ALICE_PWD, o)).failMsg.startsWith("connect fail:"));
        assertFalse(sdk.isLogin());
    }

    @Test
    public void aLoginFailsWhenTheServerDoesNotAnswerAsItShould() throws Exception {
        // Each fault is set just before the login it should spoil, and the three faults give three
        // different failure texts.
        server.failNextConnection(LoginServerStandIn.Fault.KEY_REFUSED);
        assertEquals("exchange key fail", call(o -> sdk.staticLogin("alice", ALICE_PWD, o)).failMsg);
        server.failNextConnection(LoginServerStandIn.Fault.REPLY_NOT_PARSED);
        assertEquals("parse data fail", call(o -> sdk.staticLogin("alice", ALICE_PWD, o)).failMsg);
        server.failNextConnection(LoginServerStandIn.Fault.NO_KEY_ANSWER);
        // The SDK's key-exchange timeout must fire before Outcome.await gives up, or failMsg would
        // still be null here.
        assertEquals("exchange key timeout", call(o -> sdk.staticLogin("alice", ALICE_PWD, o)).failMsg);
        assertFalse(sdk.isLogin());
    }
}

/*
 * On top of the static-token fields from the superclass, putFields adds the ticket, login type,
 * dynamic strategy and jump lists, and nests a DYNAMIC_TOKEN group only when a dynamic token was
 * set. transResultData reads a LoginAck through readLoginAck. getAccountData turns that ack into
 * an AccountData, filled in from this request's own stt and static token. The static helpers
 * readLoginAck, secq and loginAccount are shared with UdbLoginReq2.
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.DynamicToken;
import com.yy.android.udbopensdk.entity.LoginAck;
import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.parser.UdbProtoParser.Tag;

/**
 * A login with a static token and, for the second step or a dynamic login, a dynamic token.
 * The server answers with a LoginAck.
 */
public class UdbLoginReq extends UdbStaticTokenReq {
    private byte[] staticTicket;
    private short loginType;
    private short dynamicStra;
    private DynamicToken dynamicToken;
    private String[] jumpAppids;
    private String[] jumpSession;

    public UdbLoginReq() {
        super("UdbLoginReq");
    }

    public void setStaticTicket(byte[] staticTicket) {
        this.staticTicket = staticTicket;
    }

    /** 0: a static login; 1: a dynamic login. */
    public void setLoginType(short loginType) {
        this.loginType = loginType;
    }

    public void setDynamicStra(short dynamicStra) {
        this.dynamicStra = dynamicStra;
    }

    public short getDynamicStra() {
        return dynamicStra;
    }

    public void setDynamicToken(DynamicToken dynamicToken) {
        this.dynamicToken = dynamicToken;
    }

    public void setJumpAppids(String[] jumpAppids) {
        this.jumpAppids = jumpAppids;
    }

    public void setJumpSession(String[] jumpSession) {
        this.jumpSession = jumpSession;
    }

    @Override
    protected void putFields(UdbProtoParser.Builder fields) {
        // super.putFields runs first, so the user, stt and static token come before this class's
        // fields.
        super.putFields(fields);
        fields.put(Tag.STATIC_TICKET, staticTicket).put(Tag.LOGIN_TYPE, loginType).put(Tag.DYNAMIC_STRA, dynamicStra)
                .put(Tag.JUMP_APPIDS, jumpAppids).put(Tag.JUMP_SESSIONS, jumpSession);
        // Without a dynamic token, no DYNAMIC_TOKEN group is written at all.
        if (dynamicToken != null) {
            fields.put(Tag.DYNAMIC_TOKEN, new UdbProtoParser.Builder().put(Tag.DTT, dynamicToken.dtt)
                    .put(Tag.TOKEN, dynamicToken.token).put(Tag.SECQ, secq(dynamicToken.secq)));
        }
    }

    /**
     * Returns null when there is no question, so a caller can pass the result straight to put;
     * otherwise the question and answer form their own nested group.
     */
    static UdbProtoParser.Builder secq(DynamicToken.LoginSecq secq) {
        return secq == null ? null
                : new UdbProtoParser.Builder().put(Tag.QUESTION, secq.question).put(Tag.ANSWER, secq.answer);
    }

    @Override
    public IUdbResult transResultData(UdbProtoParser.UdbProto data) {
        return readLoginAck(new LoginAck(), data);
    }

    /**
     * Generic, so LoginAck2 can be filled by the same code and handed back as its own type without
     * a cast.
     */
    static <T extends LoginAck> T readLoginAck(T ack, UdbProtoParser.UdbProto data) {
        ack.resCode = (int) data.getLong(Tag.RES_CODE);
        ack.reason = data.getString(Tag.REASON);
        ack.accountName = data.getString(Tag.ACCOUNT_NAME);
        ack.yyuid = data.getLong(Tag.ACK_YYUID);
        ack.accessToken = data.getString(Tag.ACK_ACCESS_TOKEN);
        ack.strategy = (int) data.getLong(Tag.STRATEGY);
        return ack;
    }

    /**
     * The account that the login gives: the server's name, yyuid and token, and the password's
     * MD5 when it logged in with one.
     */
    @Override
    public Object getAccountData(IUdbResult result) {
        if (!(result instanceof LoginAck)) {
            return null;
        }
        AccountData account = loginAccount((LoginAck) result);
        // stt 0, the name-and-password kind, is saved as the password login type; any other stt is
        // saved as type 2.
        account.loginType = stt == 0 ? AccountData.LOGIN_TYPE_PASSWORD : 2;
        // Only a password login keeps its static token as pwd; for any other kind, pwd is an empty
        // string.
        account.pwd = stt == 0 ? staticToken : "";
        account.last_loginType = loginType;
        return account;
    }

    static AccountData loginAccount(LoginAck ack) {
        AccountData account = new AccountData();
        account.accountName = ack.accountName;
        account.yyUid = ack.yyuid;
        account.accessToken = ack.accessToken;
        // The time is when the ack is turned into an account on this device, not a time the server
        // sent.
        account.last_loginTime = System.currentTimeMillis();
        return account;
    }
}

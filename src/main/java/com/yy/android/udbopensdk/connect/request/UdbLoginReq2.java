/*
 * putFields writes the user-token fields from the superclass, then the picture code, the dynamic
 * token type and value, the security question and the jump lists. transResultData reuses
 * UdbLoginReq.readLoginAck on a LoginAck2 and adds the callback data. getAccountData keeps the
 * user token under pwd or accountInfo, chosen by its type.
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.DynamicToken;
import com.yy.android.udbopensdk.entity.LoginAck2;
import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.parser.UdbProtoParser.Tag;

/**
 * A login with a user token, a picture code when one was asked for, and a dynamic token of the
 * kind that dynamicTokenType names (0 none, 2 phone, 4 Huawei, 8 SMS code, 16 security question).
 * The server answers with a LoginAck2.
 */
public class UdbLoginReq2 extends UdbUserTokenReq {
    private String picId;
    private String picCode;
    private int dynamicTokenType;
    private String dynamicToken;
    private DynamicToken.LoginSecq secq;
    private String[] jumpAppIds;
    private String[] jumpSessionIds;

    public UdbLoginReq2() {
        super("UdbLoginReq2");
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public void setPicCode(String picCode) {
        this.picCode = picCode;
    }

    public void setDynamicTokenType(int dynamicTokenType) {
        this.dynamicTokenType = dynamicTokenType;
    }

    public void setDynamicToken(String dynamicToken) {
        this.dynamicToken = dynamicToken;
    }

    /**
     * This overload of setDynamicToken sets only the security question, which is written under
     * SECQ apart from the string token.
     */
    public void setDynamicToken(DynamicToken.LoginSecq secq) {
        this.secq = secq;
    }

    public void setJumpAppIds(String[] jumpAppIds) {
        this.jumpAppIds = jumpAppIds;
    }

    public void setJumpSessionIds(String[] jumpSessionIds) {
        this.jumpSessionIds = jumpSessionIds;
    }

    @Override
    protected void putFields(UdbProtoParser.Builder fields) {
        super.putFields(fields);
        // The string token and the question are both written every time; nothing here checks them
        // against dynamicTokenType.
        fields.put(Tag.PIC_ID, picId).put(Tag.PIC_CODE, picCode).put(Tag.DYNAMIC_TOKEN_TYPE, dynamicTokenType)
                .put(Tag.DYNAMIC_TOKEN, dynamicToken).put(Tag.SECQ, UdbLoginReq.secq(secq))
                .put(Tag.JUMP_APPIDS, jumpAppIds).put(Tag.JUMP_SESSIONS, jumpSessionIds);
    }

    @Override
    public IUdbResult transResultData(UdbProtoParser.UdbProto data) {
        LoginAck2 ack = UdbLoginReq.readLoginAck(new LoginAck2(), data);
        ack.callbackData = data.getString(Tag.ACK_CALLBACK_DATA);
        return ack;
    }

    /**
     * The account that the login gives, with the user token kept as the password's MD5 or the
     * accountInfo that it is.
     */
    @Override
    public Object getAccountData(IUdbResult result) {
        if (!(result instanceof LoginAck2)) {
            return null;
        }
        AccountData account = UdbLoginReq.loginAccount((LoginAck2) result);
        account.loginType = userTokenType;
        // A token of the password login type goes into pwd and a type-3 token into accountInfo;
        // other types, such as ticket or OTP logins, leave both empty.
        account.pwd = userTokenType == AccountData.LOGIN_TYPE_PASSWORD ? userToken : "";
        account.accountInfo = userTokenType == 3 ? userToken : "";
        // last_loginType holds the dynamic token type that was used, for example 8 after an SMS
        // code login.
        account.last_loginType = dynamicTokenType;
        return account;
    }
}

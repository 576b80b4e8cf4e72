/*
 * Setters fill the credentials. putFields writes the user, yyuid, token type, token, ticket and
 * callback data, then an OTP group when an OtpCode was given. Subclasses call it before adding
 * their own fields.
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.entity.OtpCode;
import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.parser.UdbProtoParser.Tag;

/**
 * The credentials of the second-generation requests: a user token of the kind that
 * userTokenType names (1: name and password's MD5; 2: yyuid and ticket; 3: name and another
 * app's accountInfo; 4: yyuid and OTP), and callbackData that the server sends back.
 */
public abstract class UdbUserTokenReq extends UdbRequest {
    protected String user;
    /**
     * yyuid is sent as 0 when setYYuid is never called.
     */
    protected long yyuid;
    protected int userTokenType;
    protected String userToken;
    protected OtpCode otp;
    protected byte[] ticket;
    protected String callbackData;

    protected UdbUserTokenReq(String name) {
        super(name);
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setYYuid(long yyuid) {
        this.yyuid = yyuid;
    }

    public void setUserTokenType(int userTokenType) {
        this.userTokenType = userTokenType;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    /**
     * This overload of setUserToken keeps an OtpCode apart from the string token and sends it as
     * its own nested OTP group.
     */
    public void setUserToken(OtpCode otp) {
        this.otp = otp;
    }

    public void setTicket(byte[] ticket) {
        this.ticket = ticket;
    }

    public void setCallbackData(String callbackData) {
        this.callbackData = callbackData;
    }

    @Override
    protected void putFields(UdbProtoParser.Builder fields) {
        fields.put(Tag.USER, user).put(Tag.YYUID, yyuid).put(Tag.USER_TOKEN_TYPE, userTokenType)
                .put(Tag.USER_TOKEN, userToken).put(Tag.TICKET, ticket).put(Tag.CALLBACK_DATA, callbackData);
        // The OTP group uses the ack tags, so otp and context go back under the same tags
        // ExchangeOtpcodeReq read them from.
        if (otp != null) {
            fields.put(Tag.OTP, new UdbProtoParser.Builder().put(Tag.ACK_OTP, otp.otp).put(Tag.ACK_CONTEXT, otp.context));
        }
    }
}

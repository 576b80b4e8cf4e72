/*
 * Setters fill the request before it is sent. putFields writes all five values under their tags,
 * arrays included, and transResultData reads the reply's result code, OTP and context into an
 * OtpCode. That OtpCode's otp and context are the pair UdbUserTokenReq sends back in its OTP
 * group.
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.entity.OtpCode;
import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.parser.UdbProtoParser.Tag;

/**
 * Exchanges a yyuid's access token for a one-time password. The server answers with an OtpCode.
 */
public class ExchangeOtpcodeReq extends UdbRequest {
    private String accessToken;
    private String context;
    private long uYyuid;
    private String[] jumpAppids;
    private String[] jumpSession;

    public ExchangeOtpcodeReq() {
        super("ExchangeOtpcodeReq");
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setuYyuid(long uYyuid) {
        this.uYyuid = uYyuid;
    }

    public void setJumpAppids(String[] jumpAppids) {
        this.jumpAppids = jumpAppids;
    }

    public void setJumpSession(String[] jumpSession) {
        this.jumpSession = jumpSession;
    }

    @Override
    protected void putFields(UdbProtoParser.Builder fields) {
        // Fields never set go as their defaults: null for the strings and arrays, and 0 for
        // uYyuid.
        fields.put(Tag.ACCESS_TOKEN, accessToken).put(Tag.CONTEXT, context).put(Tag.YYUID, uYyuid)
                .put(Tag.JUMP_APPIDS, jumpAppids).put(Tag.JUMP_SESSIONS, jumpSession);
    }

    @Override
    public IUdbResult transResultData(UdbProtoParser.UdbProto data) {
        OtpCode otp = new OtpCode();
        // RES_CODE is read as a long and cast, so only its low 32 bits reach resCode.
        otp.resCode = (int) data.getLong(Tag.RES_CODE);
        otp.otp = data.getString(Tag.ACK_OTP);
        otp.context = data.getString(Tag.ACK_CONTEXT);
        return otp;
    }
}

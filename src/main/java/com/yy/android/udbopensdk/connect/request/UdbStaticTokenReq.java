/*
 * Holds the user, stt and static token from the setters and writes those three fields. UdbLoginReq
 * calls this before adding its own fields, and UdbSendSmsReq sends it unchanged.
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.parser.UdbProtoParser.Tag;

/**
 * The credentials of the first requests: the user, and a static token of the kind that stt
 * names (0: the account name and the password's MD5; 1: the yyuid and a ticket or token).
 */
public abstract class UdbStaticTokenReq extends UdbRequest {
    protected String user;
    /**
     * stt is 0, the name-and-password kind, unless setStt is called.
     */
    protected short stt;
    protected String staticToken;

    protected UdbStaticTokenReq(String name) {
        super(name);
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setStt(short stt) {
        this.stt = stt;
    }

    public short getStt() {
        return stt;
    }

    public void setStaticToken(String staticToken) {
        this.staticToken = staticToken;
    }

    @Override
    protected void putFields(UdbProtoParser.Builder fields) {
        fields.put(Tag.USER, user).put(Tag.STT, stt).put(Tag.STATIC_TOKEN, staticToken);
    }
}

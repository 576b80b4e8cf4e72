/*
 * Sends the static-token credentials as they are and reads the reply with UdbSendSmsReq2's shared
 * reader, so both SMS requests return the same SendSmsAck.
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.parser.UdbProtoParser;

/**
 * Asks the server to send an SMS code to the account's phone. It answers with a SendSmsAck.
 */
public class UdbSendSmsReq extends UdbStaticTokenReq {
    public UdbSendSmsReq() {
        super("UdbSendSmsReq");
    }

    @Override
    public IUdbResult transResultData(UdbProtoParser.UdbProto data) {
        return UdbSendSmsReq2.readSendSmsAck(data);
    }
}

/*
 * Sends only the user-token fields from its superclass; readSendSmsAck is the one reader for both
 * SMS requests.
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.entity.SendSmsAck;
import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.parser.UdbProtoParser.Tag;

/**
 * Asks the server to send an SMS code to the account's phone, with a user token. It answers
 * with a SendSmsAck.
 */
public class UdbSendSmsReq2 extends UdbUserTokenReq {
    public UdbSendSmsReq2() {
        super("UdbSendSmsReq2");
    }

    @Override
    public IUdbResult transResultData(UdbProtoParser.UdbProto data) {
        return readSendSmsAck(data);
    }

    /**
     * Copies the result code, cast from long to int, along with the reason and the callback data
     * the server sent back.
     */
    static SendSmsAck readSendSmsAck(UdbProtoParser.UdbProto data) {
        SendSmsAck ack = new SendSmsAck();
        ack.resCode = (int) data.getLong(Tag.RES_CODE);
        ack.reason = data.getString(Tag.REASON);
        ack.callbackData = data.getString(Tag.ACK_CALLBACK_DATA);
        return ack;
    }
}

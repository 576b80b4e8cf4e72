/*
 * Each read step's output is the next one's input: bytes, then envelope, then fields, then ack
 * entity, then account. getReqByteData gives what is sent.
 */
package com.yy.android.udbopensdk.connect;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.parser.UdbProtoParser;

/**
 * One request to the login server: how it is sent, and how its reply is read.
 */
public interface ISocketParams {
    byte[] getReqByteData();

    /** The reply's envelope, or null when it cannot be read. */
    UdbProtoParser.TransMsgAck parseResultAck(byte[] data);

    /** The reply's fields, or null when they cannot be read. */
    UdbProtoParser.UdbProto parseResultData(UdbProtoParser.TransMsgAck ack);

    /** The reply as this request's ack entity, or null when it does not make one. */
    IUdbResult transResultData(UdbProtoParser.UdbProto data);

    /** The account that the ack gives, or null. */
    Object getAccountData(IUdbResult result);
}

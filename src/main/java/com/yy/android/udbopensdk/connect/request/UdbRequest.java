/*
 * Subclasses supply a name and putFields. getReqByteData builds a fresh field builder on each call
 * and wraps it with the name, so a request can be encoded again after its fields change. Reading
 * the reply is passed to UdbProtoParser, and getAccountData gives null unless a subclass overrides
 * it.
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.connect.ISocketParams;
import com.yy.android.udbopensdk.parser.UdbProtoParser;

/**
 * What all requests share: the envelope {1: name, 2: fields} and reading the reply.
 */
public abstract class UdbRequest implements ISocketParams {

    /** The request's name, which the server answers by. */
    private final String name;

    protected UdbRequest(String name) {
        this.name = name;
    }

    protected abstract void putFields(UdbProtoParser.Builder fields);

    @Override
    public byte[] getReqByteData() {
        UdbProtoParser.Builder fields = new UdbProtoParser.Builder();
        putFields(fields);
        return UdbProtoParser.request(name, fields);
    }

    @Override
    public UdbProtoParser.TransMsgAck parseResultAck(byte[] data) {
        return UdbProtoParser.parseAck(data);
    }

    @Override
    public UdbProtoParser.UdbProto parseResultData(UdbProtoParser.TransMsgAck ack) {
        return UdbProtoParser.parseData(ack);
    }

    @Override
    public Object getAccountData(IUdbResult result) {
        return null;
    }
}

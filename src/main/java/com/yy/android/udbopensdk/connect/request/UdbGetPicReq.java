/*
 * The public fields are set directly before sending and written by putFields; transResultData
 * copies the reply's result code, sequence, picture id, picture bytes and extra data into a
 * GetPicCodeAck.
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.entity.GetPicCodeAck;
import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.parser.UdbProtoParser.Tag;

/**
 * Asks for a new picture code. The server answers with a GetPicCodeAck carrying strSeq back.
 */
public class UdbGetPicReq extends UdbRequest {
    /**
     * strSeq is sent out and read back as ACK_STR_SEQ, so a caller can match an answer to the
     * request that asked for it.
     */
    public String strSeq;
    public int uPicCodeType;
    public long uYyuid;
    public String strExtraData;

    public UdbGetPicReq() {
        super("UdbGetPicReq");
    }

    @Override
    protected void putFields(UdbProtoParser.Builder fields) {
        fields.put(Tag.STR_SEQ, strSeq).put(Tag.PIC_CODE_TYPE, uPicCodeType).put(Tag.YYUID, uYyuid)
                .put(Tag.EXTRA_DATA, strExtraData);
    }

    @Override
    public IUdbResult transResultData(UdbProtoParser.UdbProto data) {
        GetPicCodeAck ack = new GetPicCodeAck();
        ack.resCode = (int) data.getLong(Tag.RES_CODE);
        ack.strSeq = data.getString(Tag.ACK_STR_SEQ);
        ack.picId = data.getString(Tag.ACK_PIC_ID);
        ack.picData = data.getBytes(Tag.PIC_DATA);
        ack.strExtraData = data.getString(Tag.ACK_EXTRA_DATA);
        return ack;
    }
}

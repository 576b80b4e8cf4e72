/*
 * Reply fields for a picture code request, with the picture itself as raw bytes in picData.
 */
package com.yy.android.udbopensdk.entity;

import com.yy.android.udbopensdk.callback.IUdbResult;

/**
 * A picture code: its id and picture, for the request with the same strSeq.
 */
public class GetPicCodeAck implements IUdbResult {
    public int resCode;
    public String strSeq;
    public String picId;
    public byte[] picData;
    public String strExtraData;
}

/*
 * Encodes requests and decodes replies without generated message classes, keeping each message as
 * a protobuf UnknownFieldSet keyed by the numbers in Tag. A request is built with Builder and
 * wrapped by request together with the request's name. A reply is first unwrapped by parseAck into
 * a result and body bytes, then parseData reads the body into a UdbProto, whose typed getters pick
 * out fields. Nested messages, such as a dynamic token inside a request, are written as nested
 * Builders and read back with getMessage.
 */
package com.yy.android.udbopensdk.parser;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.UnknownFieldSet;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The encoding that all requests and replies share, in protobuf's wire format. A request is
 * {1: its name, 2: its fields}; a reply (TransMsgAck) is {1: result, 2: the reply's fields}.
 */
public class UdbProtoParser {

    /** Field numbers of the requests' and replies' fields. */
    public static final class Tag {
        // envelopes
        public static final int NAME = 1;
        /**
         * NAME and RESULT share number 1 without clashing, because each lives in a different
         * envelope: one in the request's, the other in the reply's.
         */
        public static final int RESULT = 1;
        public static final int BODY = 2;

        // requests
        public static final int USER = 1;
        public static final int STT = 2;
        public static final int STATIC_TOKEN = 3;
        public static final int STATIC_TICKET = 4;
        public static final int LOGIN_TYPE = 5;
        public static final int DYNAMIC_STRA = 6;
        public static final int DYNAMIC_TOKEN = 7;
        public static final int JUMP_APPIDS = 8;
        public static final int JUMP_SESSIONS = 9;
        public static final int YYUID = 10;
        public static final int USER_TOKEN_TYPE = 11;
        public static final int USER_TOKEN = 12;
        public static final int OTP = 13;
        public static final int TICKET = 14;
        public static final int PIC_ID = 15;
        public static final int PIC_CODE = 16;
        public static final int DYNAMIC_TOKEN_TYPE = 17;
        public static final int SECQ = 18;
        public static final int CALLBACK_DATA = 19;
        public static final int STR_SEQ = 20;
        public static final int PIC_CODE_TYPE = 21;
        public static final int EXTRA_DATA = 22;
        public static final int ACCESS_TOKEN = 23;
        public static final int CONTEXT = 24;
        public static final int PUBLIC_KEY = 25;
        // inside DYNAMIC_TOKEN, SECQ and OTP
        public static final int DTT = 1;
        public static final int TOKEN = 2;
        public static final int QUESTION = 3;
        public static final int ANSWER = 4;

        // replies
        public static final int RES_CODE = 1;
        public static final int REASON = 2;
        public static final int ACCOUNT_NAME = 3;
        public static final int ACK_YYUID = 4;
        public static final int ACK_ACCESS_TOKEN = 5;
        public static final int STRATEGY = 6;
        public static final int ACK_CALLBACK_DATA = 7;
        public static final int ACK_STR_SEQ = 8;
        public static final int ACK_PIC_ID = 9;
        public static final int PIC_DATA = 10;
        public static final int ACK_EXTRA_DATA = 11;
        public static final int ACK_OTP = 12;
        public static final int ACK_CONTEXT = 13;
        public static final int SESSION_KEY = 14;
    }

    /**
     * A reply's envelope: the result, and the reply's fields as sent.
     */
    public static class TransMsgAck {
        /** Sent as its ordinal. */
        public enum Result {
            /**
             * parseAck maps the number received to values()[n], so order matters: SUCCESS is 0,
             * UNKNOWN_REQUEST 1 and BAD_REQUEST 2. Reordering or inserting a constant changes what
             * every reply means.
             */
            SUCCESS, UNKNOWN_REQUEST, BAD_REQUEST
        }

        public Result result;
        /**
         * The reply's body bytes, or null when the envelope had no body field; parseData reads it.
         */
        public byte[] data;
    }

    /**
     * A parsed message: its fields by number.
     */
    public static class UdbProto {
        private final UnknownFieldSet fields;

        private UdbProto(UnknownFieldSet fields) {
            this.fields = fields;
        }

        public boolean has(int tag) {
            return fields.hasField(tag);
        }

        /**
         * Takes the first varint of the field, and later repeated values are ignored. An absent
         * field, or one sent as bytes instead of a varint, reads as 0, so a missing resCode looks
         * like 0.
         */
        public long getLong(int tag) {
            List<Long> values = fields.getField(tag).getVarintList();
            return values.isEmpty() ? 0 : values.get(0);
        }

        /**
         * Returns the first length-delimited value. An absent field, or one sent as a varint,
         * gives null.
         */
        public byte[] getBytes(int tag) {
            List<ByteString> values = fields.getField(tag).getLengthDelimitedList();
            return values.isEmpty() ? null : values.get(0).toByteArray();
        }

        /** The field as UTF-8 text, "" when absent. */
        public String getString(int tag) {
            byte[] value = getBytes(tag);
            return value == null ? "" : new String(value, StandardCharsets.UTF_8);
        }

        /** The field as a message, null when absent or unreadable. */
        public UdbProto getMessage(int tag) {
            // Parses the field's bytes as a message of its own; an absent field reaches parse as
            // null and so gives null.
            return parse(getBytes(tag));
        }
    }

    /**
     * Builds a message; null values are left out, and arrays become repeated fields.
     */
    public static final class Builder {
        private final UnknownFieldSet.Builder fields = UnknownFieldSet.newBuilder();

        public Builder put(int tag, long value) {
            // mergeField appends to values already stored under tag, so putting the same tag twice
            // yields a repeated field; the String[] overload relies on this.
            fields.mergeField(tag, UnknownFieldSet.Field.newBuilder().addVarint(value).build());
            return this;
        }

        public Builder put(int tag, byte[] value) {
            if (value != null) {
                // ByteString.copyFrom copies the array, so later changes to value do not reach the
                // message.
                fields.mergeField(tag, UnknownFieldSet.Field.newBuilder().addLengthDelimited(ByteString.copyFrom(value)).build());
            }
            return this;
        }

        public Builder put(int tag, String value) {
            // Text goes out as UTF-8 bytes, matching getString on the reading side.
            return value == null ? this : put(tag, value.getBytes(StandardCharsets.UTF_8));
        }

        public Builder put(int tag, String[] values) {
            // Each element becomes one length-delimited value. A null element is skipped by the
            // String overload, and an empty array adds nothing.
            if (values != null) {
                for (String value : values) {
                    put(tag, value);
                }
            }
            return this;
        }

        public Builder put(int tag, Builder message) {
            // The nested message is encoded to bytes at this point, so changes made to message
            // after the call are not carried.
            return message == null ? this : put(tag, message.toByteArray());
        }

        public byte[] toByteArray() {
            return fields.build().toByteArray();
        }
    }

    public static byte[] request(String name, Builder fields) {
        // Example: request with name "X" and builder b yields {1: "X", 2: b's bytes}; a null
        // builder leaves field 2 out.
        return new Builder().put(Tag.NAME, name).put(Tag.BODY, fields).toByteArray();
    }

    /**
     * @return the reply's envelope, or null when it cannot be read or names an unknown result
     */
    public static TransMsgAck parseAck(byte[] data) {
        UdbProto proto = parse(data);
        if (proto == null) {
            return null;
        }
        // An absent result field reads as 0, so an envelope without it counts as SUCCESS.
        int result = (int) proto.getLong(Tag.RESULT);
        // Checking the range before indexing values() means that, with three results, a 3 or -1
        // makes the whole reply null instead of throwing ArrayIndexOutOfBoundsException.
        if (result < 0 || result >= TransMsgAck.Result.values().length) {
            return null;
        }
        TransMsgAck ack = new TransMsgAck();
        ack.result = TransMsgAck.Result.values()[result];
        ack.data = proto.getBytes(Tag.BODY);
        return ack;
    }

    /**
     * @return the reply's fields, or null when they cannot be read
     */
    public static UdbProto parseData(TransMsgAck ack) {
        // A reply without a body parses as an empty message rather than null, so its getters give
        // 0, null or "".
        return parse(ack.data == null ? new byte[0] : ack.data);
    }

    /**
     * @return the message, or null when data is null or not in the wire format
     */
    public static UdbProto parse(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            // UnknownFieldSet accepts any well-formed wire data, so a reply of the wrong kind
            // still parses; only malformed bytes reach the catch.
            return new UdbProto(UnknownFieldSet.parseFrom(data));
        } catch (InvalidProtocolBufferException e) {
            return null;
        }
    }
}

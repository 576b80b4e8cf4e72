/*
 * Each connection starts with getExchangeKeyReq, which makes a new 2048-bit RSA key pair and sends
 * its public key in an ExchangeKey request. doExchangeKey then reads the server's ack and decrypts
 * the session key with that pair's private key to build the connection's EncryptCipher. The key
 * pair is instance state, so both calls must use the same ConnectorUtils in that order; a second
 * getExchangeKeyReq replaces the pair, and an answer to the first then fails to decrypt.
 */
package com.yy.android.udbopensdk.connect;

import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.utils.EncryptCipher;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

/**
 * The key exchange that starts each connection: the request carries a fresh RSA public key, and
 * the server answers with a random RC4 key encrypted to it (RSA/ECB/PKCS1Padding).
 */
public class ConnectorUtils {
    private static final String TAG = "ConnectorUtils";

    public static final String EXCHANGE_KEY = "ExchangeKey";
    public static final String RSA = "RSA/ECB/PKCS1Padding";

    private KeyPair keyPair;

    public static class ExchangeKeyResult {
        public EncryptCipher cipher;
    }

    public byte[] getExchangeKeyReq() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // A 2048-bit key lets PKCS#1 v1.5 padding carry a session key of up to 245 bytes (256
            // minus 11 bytes of padding).
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return UdbProtoParser.request(EXCHANGE_KEY,
                new UdbProtoParser.Builder().put(UdbProtoParser.Tag.PUBLIC_KEY, keyPair.getPublic().getEncoded()));
    }

    /**
     * @return the connection's cipher, or null when the answer holds no key for this request
     */
    public ExchangeKeyResult doExchangeKey(byte[] data) {
        UdbProtoParser.TransMsgAck ack = UdbProtoParser.parseAck(data);
        // An absent ack and a non-SUCCESS ack both end in null, the same as a missing key, so a
        // caller cannot tell these cases apart.
        if (ack == null || ack.result != UdbProtoParser.TransMsgAck.Result.SUCCESS) {
            return null;
        }
        UdbProtoParser.UdbProto proto = UdbProtoParser.parseData(ack);
        byte[] sessionKey = proto == null ? null : proto.getBytes(UdbProtoParser.Tag.SESSION_KEY);
        if (sessionKey == null) {
            return null;
        }
        try {
            Cipher rsa = Cipher.getInstance(RSA);
            rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            ExchangeKeyResult result = new ExchangeKeyResult();
            result.cipher = new EncryptCipher(rsa.doFinal(sessionKey));
            return result;
        } catch (GeneralSecurityException e) {
            // A key made for another pair or with bad padding fails here, and the method returns
            // null instead of throwing.
            LogUtil.e(TAG, "doExchangeKey: " + e.getMessage());
            return null;
        }
    }
}

/*
 * Keeps two RC4 ciphers built from the same key, so the two directions of a connection are
 * processed independently. encrypt copies and transforms outgoing bytes, while decrypt transforms
 * incoming bytes in place. Each cipher's keystream advances with every byte it handles, so both
 * ends must process the same bytes in the same order.
 */
package com.yy.android.udbopensdk.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC4 over a connection, with one keystream for each direction: encrypt for what this side
 * sends, decrypt for what it receives. Both keystreams start from the exchanged key.
 */
public class EncryptCipher {
    private final Cipher sending;
    private final Cipher receiving;

    public EncryptCipher(byte[] key) throws GeneralSecurityException {
        SecretKeySpec keySpec = new SecretKeySpec(key, "RC4");
        sending = Cipher.getInstance("RC4");
        sending.init(Cipher.ENCRYPT_MODE, keySpec);
        receiving = Cipher.getInstance("RC4");
        receiving.init(Cipher.DECRYPT_MODE, keySpec);
    }

    /**
     * @return a new array holding source encrypted
     */
    public byte[] encrypt(byte[] source) {
        byte[] target = source.clone();
        crypt(sending, target, 0, target.length);
        return target;
    }

    /**
     * Decrypts length bytes of source from start, in place.
     */
    public void decrypt(byte[] source, int start, int length) {
        crypt(receiving, source, start, length);
    }

    private static void crypt(Cipher cipher, byte[] buf, int start, int length) {
        try {
            // Input and output are the same array at the same offset, which a stream cipher allows
            // because it outputs exactly as many bytes as it takes. The ShortBufferException that
            // update declares is therefore rethrown as IllegalStateException.
            cipher.update(buf, start, length, buf, start);
        } catch (ShortBufferException e) {
            throw new IllegalStateException(e);
        }
    }
}

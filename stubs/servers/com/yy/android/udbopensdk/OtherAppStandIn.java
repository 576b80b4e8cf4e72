package com.yy.android.udbopensdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.yy.android.udbopensdk.client.ClientCenter;
import com.yy.android.udbopensdk.utils.CommonUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for another app that carries this SDK, which is not rebuilt: it shares one of its
 * accounts through AccountManager the way such an app does, its secrets encrypted with the
 * shared key.
 */
public class OtherAppStandIn {
    public static void shareAccount(Context context, String name, long yyuid, String md5Pwd, String accountInfo,
                                    long lastLoginTime) throws GeneralSecurityException {
        Bundle userData = new Bundle();
        userData.putString(ClientCenter.KEY_YYUID, String.valueOf(yyuid));
        userData.putString(ClientCenter.KEY_PWD, encrypt(md5Pwd));
        userData.putString(ClientCenter.KEY_ACCOUNT_INFO, encrypt(accountInfo));
        userData.putString(ClientCenter.KEY_LAST_LOGIN_TYPE, "0");
        userData.putString(ClientCenter.KEY_LAST_LOGIN_TIME, String.valueOf(lastLoginTime));
        AccountManager.get(context).addAccountExplicitly(new Account(name, ClientCenter.ACCOUNT_TYPE), null, userData);
    }

    private static String encrypt(String secret) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CommonUtils.SHARED_ACCOUNT_CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CommonUtils.SHARED_ACCOUNT_KEY, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(secret.getBytes(StandardCharsets.UTF_8));
        byte[] data = new byte[16 + encrypted.length];
        System.arraycopy(iv, 0, data, 0, 16);
        System.arraycopy(encrypted, 0, data, 16, encrypted.length);
        return Base64.getEncoder().encodeToString(data);
    }
}

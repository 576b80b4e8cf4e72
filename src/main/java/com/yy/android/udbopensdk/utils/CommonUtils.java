/*
 * Device and network helpers for the SDK, most reading system services through
 * OpenUdbSdk.INSTANCE's context. decryptAccount turns accounts shared by other apps into
 * AccountData: each secret is decoded from Base64 and decrypted with SHARED_ACCOUNT_KEY under
 * SHARED_ACCOUNT_CIPHER, with the first 16 bytes taken as the IV. Failures become empty strings
 * rather than exceptions.
 */
package com.yy.android.udbopensdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.TransferAccount;
import com.yy.android.udbopensdk.log.LogUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CommonUtils {
    private static final String TAG = "CommonUtils";

    /**
     * The AES key that the apps carrying this SDK share their accounts' secrets under. A secret is
     * stored as Base64 of a 16-byte IV followed by the AES/CBC/PKCS5Padding ciphertext.
     */
    public static final byte[] SHARED_ACCOUNT_KEY = "udbopensdk.share".getBytes(StandardCharsets.UTF_8);
    /**
     * SHARED_ACCOUNT_KEY is the 16 UTF-8 bytes of its text, so this is AES-128. With PKCS5
     * padding, a wrong key usually surfaces as a BadPaddingException, which decrypt catches.
     */
    public static final String SHARED_ACCOUNT_CIPHER = "AES/CBC/PKCS5Padding";

    /**
     * @return this device's first IPv4 address that is not loopback, or ""
     */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and addresses are walked in the order the system lists them, so with both
            // Wi-Fi and mobile data up, the answer depends on that order. IPv6 addresses are
            // passed over.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failure to list interfaces is logged and ends in "", the same answer as having no
            // IPv4 address.
            LogUtil.e(TAG, "getLocalIpAddress: " + e.getMessage());
        }
        return "";
    }

    /**
     * @return the device id, or "" when the app may not read it
     */
    public static String getImei() {
        try {
            // Reads through OpenUdbSdk.INSTANCE's context, so the SDK must already hold its
            // context when this is called.
            TelephonyManager telephonyManager = (TelephonyManager) OpenUdbSdk.INSTANCE.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            // A null id is turned into "" like a denied permission, so callers never get null.
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String GetPeerIP(Socket socket) {
        // Gives the remote address of a connected socket as text; for an unconnected socket
        // getInetAddress is null, so this throws.
        return socket.getInetAddress().getHostAddress();
    }

    public static int GetPeerPort(Socket socket) {
        return socket.getPort();
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) OpenUdbSdk.INSTANCE.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and counts as unavailable; a network that exists but is
        // still connecting also counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Turns other apps' accounts into AccountData with their secrets decrypted. A secret that
     * does not decrypt becomes "".
     */
    public static List<AccountData> decryptAccount(List<TransferAccount> list) {
        List<AccountData> accounts = new ArrayList<>();
        // A null list gives an empty list, never null.
        if (list == null) {
            return accounts;
        }
        for (TransferAccount transferAccount : list) {
            AccountData account = new AccountData();
            account.accountName = transferAccount.accountName;
            account.yyUid = transferAccount.yyUid;
            // pwd and accountInfo are decrypted separately, so one can fail to "" while the other
            // succeeds. loginType and accessToken are not set here and keep 0 and null.
            account.pwd = decrypt(transferAccount.pwd);
            account.accountInfo = decrypt(transferAccount.accountInfo);
            account.last_loginType = transferAccount.last_loginType;
            account.last_loginTime = transferAccount.last_loginTime;
            accounts.add(account);
        }
        return accounts;
    }

    private static String decrypt(String secret) {
        // Null and empty secrets both become "" before any Base64 work.
        if (secret == null || secret.isEmpty()) {
            return "";
        }
        try {
            byte[] data = Base64.decode(secret, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(SHARED_ACCOUNT_CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SHARED_ACCOUNT_KEY, "AES"),
                    new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LogUtil.e(TAG, "decrypt failed: " + e.getMessage());
            return "";
        }
    }
}

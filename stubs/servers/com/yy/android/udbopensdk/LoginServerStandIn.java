package com.yy.android.udbopensdk;

import com.yy.android.udbopensdk.connect.ConnectorUtils;
import com.yy.android.udbopensdk.connect.SocketThread;
import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.parser.UdbProtoParser.Builder;
import com.yy.android.udbopensdk.parser.UdbProtoParser.Tag;
import com.yy.android.udbopensdk.parser.UdbProtoParser.TransMsgAck.Result;
import com.yy.android.udbopensdk.parser.UdbProtoParser.UdbProto;
import com.yy.android.udbopensdk.utils.EncryptCipher;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/**
 * Stand-in for the login server, which is not rebuilt: a TCP server on loopback that speaks the
 * SDK's protocol (key exchange, then one RC4-encrypted request and reply per connection) and
 * answers from its input against the account table given at its start. It issues its own access
 * tokens, OTPs, picture codes and SMS codes; it prints SMS and picture codes, standing in for the
 * phone and the picture.
 */
public class LoginServerStandIn implements Closeable {
    public static final int OK = 0;
    public static final int SECOND_STEP = 1;
    public static final int WRONG_SECRET = 3;
    public static final int WRONG_DYNAMIC_TOKEN = 4;
    public static final int WRONG_PIC_CODE = 5;
    public static final int NO_ACCOUNT = 6;
    /** The second step's strategy: the SMS code (dynamic token kind 8). */
    public static final int SMS_CODE = 8;

    public static class Account {
        final String name;
        final String md5Pwd;
        final long yyuid;
        final String ticket;
        final String accountInfo;
        final boolean secondStep;

        public Account(String name, String md5Pwd, long yyuid, String ticket, String accountInfo, boolean secondStep) {
            this.name = name;
            this.md5Pwd = md5Pwd;
            this.yyuid = yyuid;
            this.ticket = ticket;
            this.accountInfo = accountInfo;
            this.secondStep = secondStep;
        }
    }

    /** Who a request says it is, and whether its secret proved it. */
    private static class Caller {
        final Account account;
        final boolean proven;

        Caller(Account account, boolean proven) {
            this.account = account;
            this.proven = proven;
        }
    }

    private final ServerSocket serverSocket;
    private final Account[] accounts;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Account> otps = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> picCodes = new ConcurrentHashMap<>();
    private volatile String nextStrSeq;
    private volatile Fault nextFault;

    /** How the next connection goes wrong: see failNextConnection. */
    public enum Fault {
        NO_KEY_ANSWER, KEY_REFUSED, REPLY_NOT_PARSED
    }

    public LoginServerStandIn(int port, Account... accounts) throws IOException {
        this.accounts = accounts;
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    // closed
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    public static String md5(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last SMS code sent to the account's phone and not used yet. */
    public String smsCode(String name) {
        return smsCodes.get(name);
    }

    /** For a test's own call only: the next picture code goes out with this strSeq. */
    public void answerNextPicCodeWithStrSeq(String strSeq) {
        nextStrSeq = strSeq;
    }

    /**
     * For a test's own call only: the next connection gets no answer to its key exchange, a
     * failure result to it, or a successful reply whose fields are not in the wire format.
     */
    public void failNextConnection(Fault fault) {
        nextFault = fault;
    }

    private void serve(Socket socket) {
        Fault fault = nextFault;
        nextFault = null;
        try (Socket connection = socket) {
            DataInputStream in = new DataInputStream(connection.getInputStream());
            OutputStream out = connection.getOutputStream();
            UdbProto exchange = UdbProtoParser.parse(readFrame(in, null)).getMessage(Tag.BODY);
            if (fault == Fault.NO_KEY_ANSWER) {
                in.read();
                return;
            }
            if (fault == Fault.KEY_REFUSED) {
                out.write(frame(ack(Result.BAD_REQUEST, new Builder())));
                return;
            }
            byte[] sessionKey = new byte[16];
            random.nextBytes(sessionKey);
            Cipher rsa = Cipher.getInstance(ConnectorUtils.RSA);
            rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(exchange.getBytes(Tag.PUBLIC_KEY))));
            out.write(frame(ack(Result.SUCCESS, new Builder().put(Tag.SESSION_KEY, rsa.doFinal(sessionKey)))));
            EncryptCipher cipher = new EncryptCipher(sessionKey);
            UdbProto request = UdbProtoParser.parse(readFrame(in, cipher));
            byte[] reply = fault == Fault.REPLY_NOT_PARSED
                    ? new Builder().put(Tag.RESULT, Result.SUCCESS.ordinal()).put(Tag.BODY, "OK".getBytes(StandardCharsets.UTF_8)).toByteArray()
                    : answer(request.getString(Tag.NAME), request.getMessage(Tag.BODY));
            out.write(cipher.encrypt(frame(reply)));
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            System.out.println("[login server] connection dropped: " + e);
        }
    }

    private static byte[] readFrame(DataInputStream in, EncryptCipher cipher) throws IOException {
        byte[] head = new byte[4];
        in.readFully(head);
        if (cipher != null) {
            cipher.decrypt(head, 0, 4);
        }
        byte[] payload = new byte[SocketThread.getLittleEndianInt(head, 0)];
        in.readFully(payload);
        if (cipher != null) {
            cipher.decrypt(payload, 0, payload.length);
        }
        return payload;
    }

    private static byte[] frame(byte[] payload) {
        return ByteBuffer.allocate(4 + payload.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(payload.length).put(payload).array();
    }

    private static byte[] ack(Result result, Builder body) {
        return new Builder().put(Tag.RESULT, result.ordinal()).put(Tag.BODY, body).toByteArray();
    }

    private byte[] answer(String name, UdbProto body) {
        if (body == null) {
            return ack(Result.BAD_REQUEST, new Builder());
        }
        switch (name) {
            case "UdbLoginReq":
                UdbProto dynamicToken = body.getMessage(Tag.DYNAMIC_TOKEN);
                return ack(Result.SUCCESS, login(staticCredentials(body),
                        dynamicToken == null ? 0 : (int) dynamicToken.getLong(Tag.DTT),
                        dynamicToken == null ? "" : dynamicToken.getString(Tag.TOKEN), new Builder()));
            case "UdbLoginReq2":
                Builder reply = new Builder().put(Tag.ACK_CALLBACK_DATA, body.getString(Tag.CALLBACK_DATA));
                Caller caller = userCredentials(body);
                String picId = body.getString(Tag.PIC_ID);
                if (caller.account != null && !picId.isEmpty() && !picCodes.remove(picId, body.getString(Tag.PIC_CODE))) {
                    return ack(Result.SUCCESS, reply.put(Tag.ACCOUNT_NAME, caller.account.name).put(Tag.RES_CODE, WRONG_PIC_CODE));
                }
                return ack(Result.SUCCESS, login(caller, (int) body.getLong(Tag.DYNAMIC_TOKEN_TYPE),
                        body.getString(Tag.DYNAMIC_TOKEN), reply));
            case "UdbSendSmsReq":
                return ack(Result.SUCCESS, sendSms(staticCredentials(body), new Builder()));
            case "UdbSendSmsReq2":
                return ack(Result.SUCCESS, sendSms(userCredentials(body),
                        new Builder().put(Tag.ACK_CALLBACK_DATA, body.getString(Tag.CALLBACK_DATA))));
            case "UdbGetPicReq":
                return ack(Result.SUCCESS, picCode(body));
            case "ExchangeOtpcodeReq":
                return ack(Result.SUCCESS, otp(body));
            default:
                return ack(Result.UNKNOWN_REQUEST, new Builder());
        }
    }

    /** stt 0: name and password's MD5; stt 1: yyuid and a ticket, accountInfo or access token. */
    private Caller staticCredentials(UdbProto body) {
        String user = body.getString(Tag.USER);
        String staticToken = body.getString(Tag.STATIC_TOKEN);
        if (body.getLong(Tag.STT) == 0) {
            Account account = byName(user);
            return new Caller(account, account != null && account.md5Pwd.equals(staticToken));
        }
        Account account = byYyuid(user.matches("\\d+") ? Long.parseLong(user) : 0);
        boolean proven = account != null && (body.has(Tag.STATIC_TICKET)
                ? ticketMatches(account, body.getBytes(Tag.STATIC_TICKET))
                : account.accountInfo.equals(staticToken) || accessTokens.get(staticToken) == account);
        return new Caller(account, proven);
    }

    /** 1: name and password's MD5; 2: yyuid and ticket; 3: name and accountInfo; 4: yyuid and OTP. */
    private Caller userCredentials(UdbProto body) {
        String userToken = body.getString(Tag.USER_TOKEN);
        switch ((int) body.getLong(Tag.USER_TOKEN_TYPE)) {
            case 1:
                Account byPassword = byName(body.getString(Tag.USER));
                return new Caller(byPassword, byPassword != null && byPassword.md5Pwd.equals(userToken));
            case 2:
                Account byTicket = byYyuid(body.getLong(Tag.YYUID));
                return new Caller(byTicket, byTicket != null && ticketMatches(byTicket, body.getBytes(Tag.TICKET)));
            case 3:
                Account byInfo = byName(body.getString(Tag.USER));
                return new Caller(byInfo, byInfo != null && byInfo.accountInfo.equals(userToken));
            case 4:
                Account byOtp = byYyuid(body.getLong(Tag.YYUID));
                UdbProto otp = body.getMessage(Tag.OTP);
                return new Caller(byOtp, byOtp != null && otp != null && otps.remove(otp.getString(Tag.ACK_OTP), byOtp));
            default:
                return new Caller(null, false);
        }
    }

    private Builder login(Caller caller, int dynamicTokenType, String dynamicToken, Builder reply) {
        if (caller.account == null) {
            return reply.put(Tag.RES_CODE, NO_ACCOUNT);
        }
        Account account = caller.account;
        reply.put(Tag.ACCOUNT_NAME, account.name).put(Tag.ACK_YYUID, account.yyuid);
        if (!caller.proven) {
            return reply.put(Tag.RES_CODE, WRONG_SECRET);
        }
        if (dynamicTokenType != 0) {
            if (dynamicTokenType != SMS_CODE || !smsCodes.remove(account.name, dynamicToken)) {
                return reply.put(Tag.RES_CODE, WRONG_DYNAMIC_TOKEN);
            }
        } else if (account.secondStep) {
            return reply.put(Tag.RES_CODE, SECOND_STEP).put(Tag.STRATEGY, SMS_CODE);
        }
        String accessToken = newSecret(16);
        accessTokens.put(accessToken, account);
        return reply.put(Tag.RES_CODE, OK).put(Tag.ACK_ACCESS_TOKEN, accessToken);
    }

    private Builder sendSms(Caller caller, Builder reply) {
        if (caller.account == null) {
            return reply.put(Tag.RES_CODE, NO_ACCOUNT);
        }
        if (!caller.proven) {
            return reply.put(Tag.RES_CODE, WRONG_SECRET);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(caller.account.name, code);
        System.out.println("[login server] SMS code for " + caller.account.name + ": " + code);
        return reply.put(Tag.RES_CODE, OK);
    }

    private Builder picCode(UdbProto body) {
        String picId = newSecret(8);
        String code = newSecret(2);
        picCodes.put(picId, code);
        System.out.println("[login server] picture code " + picId + ": " + code);
        String strSeq = nextStrSeq != null ? nextStrSeq : body.getString(Tag.STR_SEQ);
        nextStrSeq = null;
        // The picture data is only the code's own UTF-8 text, not an image, so a test can read the
        // code from the reply as well as from the printed line.
        return new Builder().put(Tag.RES_CODE, OK).put(Tag.ACK_STR_SEQ, strSeq).put(Tag.ACK_PIC_ID, picId)
                .put(Tag.PIC_DATA, code.getBytes(StandardCharsets.UTF_8))
                .put(Tag.ACK_EXTRA_DATA, body.getString(Tag.EXTRA_DATA));
    }

    private Builder otp(UdbProto body) {
        Account account = accessTokens.get(body.getString(Tag.ACCESS_TOKEN));
        if (account == null || account.yyuid != body.getLong(Tag.YYUID)) {
            return new Builder().put(Tag.RES_CODE, WRONG_SECRET);
        }
        String otp = newSecret(8);
        otps.put(otp, account);
        return new Builder().put(Tag.RES_CODE, OK).put(Tag.ACK_OTP, otp)
                .put(Tag.ACK_CONTEXT, body.getString(Tag.CONTEXT));
    }

    private static boolean ticketMatches(Account account, byte[] encodedTicket) {
        try {
            return encodedTicket != null
                    && Arrays.equals(Base64.getDecoder().decode(encodedTicket), account.ticket.getBytes());
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private Account byName(String name) {
        for (Account account : accounts) {
            if (account.name.equals(name)) {
                return account;
            }
        }
        return null;
    }

    private Account byYyuid(long yyuid) {
        for (Account account : accounts) {
            if (account.yyuid == yyuid) {
                return account;
            }
        }
        return null;
    }

    private String newSecret(int bytes) {
        byte[] secret = new byte[bytes];
        random.nextBytes(secret);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, secret));
    }
}

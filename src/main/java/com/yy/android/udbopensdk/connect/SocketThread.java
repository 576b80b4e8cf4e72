/*
 * Runs one request over an already connected socket on a worker thread. It first sends a
 * length-prefixed key-exchange request and polls the input until a complete reply frame arrives or
 * 8 seconds pass, then gives that reply to ConnectorUtils to get a cipher. Next it sends the
 * caller's request encrypted, collects the decrypted response the same way, and parses it through
 * ISocketParams in a fixed order: ack, proto data, then the result object. Both phases share
 * repBuf, with repIndex as its fill mark, and the buffer is reset between them. Callbacks are
 * posted to the main thread, and the connection is removed from SocketConnect when run() ends.
 */
package com.yy.android.udbopensdk.connect;

import android.os.Handler;
import android.os.Looper;

import com.yy.android.udbopensdk.callback.ISocketCallBack;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.utils.CommonUtils;
import com.yy.android.udbopensdk.utils.EncryptCipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SocketThread implements Runnable {

    private static final String TAG = "SocketThread";

    /**
     * Size of each read chunk, and the block size used when the receive buffer grows.
     */
    private static final int EACH_READ_SIZE = 1024;

    /**
     * Every frame starts with a 4-byte little-endian length that counts only the payload after it,
     * not the header itself.
     */
    private static final int HEAD_SIZE_LEN = 4;

    private Socket socket;

    private ISocketParams socketParams;

    private ISocketCallBack iSocketCallBack;

    /**
     * Read timeout in ms; a blocking read that waits longer throws SocketTimeoutException, which
     * run() turns into a failure callback.
     */
    private static final int TIME_OUT = 15 * 1000;

    /**
     * Static and not final: resizeBuffer raises it to the last grown size, so buffers created
     * later (the field initializer and the reallocation after key exchange) start at that size.
     */
    private static int MAX_BUFFER = 2 * 1024;

    /**
     * Holds one received frame, header included; run() sets it to null when it finishes.
     */
    private byte[] repBuf = new byte[MAX_BUFFER];

    private int repIndex = 0;//socket数据接收的位置，用来计算返回数据的长度

    /**
     * Time limit in ms for each polling loop that waits for a reply.
     */
    private static final long MAX_INTERVAL = 8 * 1000L;

    private ConnectorUtils connector;

    /**
     * Stays null until key exchange succeeds; while it is null, encrypt and decrypt leave data
     * unchanged.
     */
    private ConnectorUtils.ExchangeKeyResult exchangeKeyResult;

    private Handler handler;

    public SocketThread(Socket socket, ISocketParams isocketParams, ISocketCallBack udbSocketCallBack) {
        this.socket = socket;
        this.socketParams = isocketParams;
        this.iSocketCallBack = udbSocketCallBack;
        connector = new ConnectorUtils();
        // Posts go to the main looper, so every ISocketCallBack method runs on the UI thread and
        // not on this worker.
        handler = new Handler(Looper.getMainLooper());//转接到主线程
    }

    @Override
    public void run() {
        OutputStream opStream = null;
        InputStream ipStream = null;
        try {
            socket.setSoTimeout(TIME_OUT);
            // Disables Nagle's algorithm so small frames are sent at once.
            socket.setTcpNoDelay(true);
            //首先进行协商密钥
            opStream = socket.getOutputStream();
            byte[] req = connector.getExchangeKeyReq();
            // Sent in clear, because exchangeKeyResult is still null at this point.
            byte[] sendData = getWriteData(req);
            LogUtil.i(TAG, " sendData length = %s", sendData.length);
            opStream.write(sendData);
            opStream.flush();

            long beginMills = System.currentTimeMillis();
            long curMills = beginMills;
            boolean isBreak = false;
            int exKeyResult = 0;

            // Polls available() instead of blocking so the 8-second limit can be checked; while no
            // bytes are waiting, the loop spins without sleeping.
            while (!isBreak) {
                ipStream = socket.getInputStream();
                int ipStreamLen = ipStream.available();
                if (ipStreamLen > 0) {
                    LogUtil.i(TAG, " ipStream size = %s", ipStreamLen);
                    // readStream returns true only once repBuf holds a header plus exactly the
                    // number of payload bytes it declares.
                    isBreak = readStream(ipStream, false);
                    if (isBreak) {
                        break;
                    }
                }
                curMills = System.currentTimeMillis();
                // For example, a begin time of 0 and a current time of 8001 ends the loop, and
                // exKeyResult becomes -1 so the report records the timeout.
                if (curMills - beginMills > MAX_INTERVAL) {
                    exKeyResult = -1;
                    break;
                }
            }

            //协商密钥的日志上报
            DataReport.Environment envExchangeKey = new DataReport.Environment();
            envExchangeKey.Append("local_ip", CommonUtils.getLocalIpAddress());
            envExchangeKey.Append("mac_addr", CommonUtils.getImei());
            envExchangeKey.Append("remote_ip", CommonUtils.GetPeerIP(socket));
            envExchangeKey.Append("remote_port", CommonUtils.GetPeerPort(socket));
            // Elapsed ms from sending the request to the last pass through the loop.
            envExchangeKey.Append("exchange key time", curMills - beginMills);
            DataReport.Report("ExchangeKey",
                    SocketThread.class.getSimpleName() + ".run()",
                    exKeyResult,
                    socketParams.getClass().toString(),
                    "0",
                    envExchangeKey.ToString());
            // If no key-exchange bytes arrived, run() reports the failure and ends here.
            if (repBuf == null || repIndex <= 0) {
                repIndex = 0;
                repBuf = null;
                transMsgFail(iSocketCallBack, "exchange key timeout");
                LogUtil.i(TAG, " finish  run ");
                return;
            }
            // Payload only; the 4-byte header is stripped.
            byte[] exchangeData = getProtoData();
            exchangeKeyResult = connector.doExchangeKey(exchangeData);
            if (exchangeKeyResult == null) {
                //失败
                repIndex = 0;
                repBuf = null;
                transMsgFail(iSocketCallBack, "exchange key fail");
                LogUtil.i(TAG, " finish  run ");
                return;
            }
            //协商密钥成功，发送原始请求数据
            repIndex = 0;
            repBuf = new byte[MAX_BUFFER];

            LogUtil.i(TAG, "parser result != null");
            byte[] requ = socketParams.getReqByteData();
            byte[] sendDataRequ = getWriteData(requ);
            //所有发送数据都加密，若未协商密钥，则由客户端判断
            opStream = socket.getOutputStream();
            // After a successful exchange the whole frame, length header included, goes through
            // the cipher; on the reading side each chunk is decrypted before its header is parsed.
            opStream.write(encrypt(sendDataRequ));
            opStream.flush();
            LogUtil.i(TAG, "socket = %s, sendDataRequest length = %s ", socket.getInetAddress().getHostAddress(), sendDataRequ.length);

            //发送数据的日志上报
            DataReport.Environment envSendRequest = new DataReport.Environment();
            envSendRequest.Append("local_ip", CommonUtils.getLocalIpAddress());
            envSendRequest.Append("mac_addr", CommonUtils.getImei());
            envSendRequest.Append("remote_ip", CommonUtils.GetPeerIP(socket));
            envSendRequest.Append("remote_port", CommonUtils.GetPeerPort(socket));//发送数据日志上报
            DataReport.Report("SendRequest",
                    SocketThread.class.getSimpleName() + ".run()",
                    0,
                    socketParams.getClass().toString(),
                    "0",
                    envSendRequest.ToString());

            beginMills = System.currentTimeMillis();
            isBreak = false;
            while (!isBreak) {
                ipStream = socket.getInputStream();
                int repStreamLen = ipStream.available();//实际接收的数据长度
                if (repStreamLen > 0) {
                    LogUtil.i(TAG, " repStreamLen size = %s", repStreamLen);
                    // The same polling as in the key exchange, except that each chunk is decrypted
                    // in place before it is added to repBuf.
                    isBreak = readStream(ipStream, true);//业务数据均需要解密
                    if (isBreak) {
                        break;
                    }
                }
                // On timeout the loop exits and handleResult still runs on whatever partial data
                // has arrived.
                if (System.currentTimeMillis() - beginMills > MAX_INTERVAL) {
                    LogUtil.i(TAG, " connect too long ,no data back ");
                    DataReport.Environment env = new DataReport.Environment();
                    env.Append("local_ip", CommonUtils.getLocalIpAddress());
                    env.Append("mac_addr", CommonUtils.getImei());
                    env.Append("remote_ip", CommonUtils.GetPeerIP(socket));
                    env.Append("remote_port", CommonUtils.GetPeerPort(socket));//超时日志上报
                    DataReport.Report("Timeout",
                            SocketThread.class.getSimpleName() + ".run()",
                            0,
                            socketParams.getClass().toString(),
                            "0",
                            env.ToString());
                    break;
                }
            }
            handleResult();
            repIndex = 0;
            repBuf = null;
            LogUtil.i(TAG, " finish  run ");
        } catch (SocketTimeoutException e1) {
            e1.printStackTrace();
            transMsgFail(iSocketCallBack, "SocketTimeoutException:" + e1.getMessage());
            LogUtil.i(TAG, " SocketTimeoutException :" + e1.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            transMsgFail(iSocketCallBack, "IOException:" + e.getMessage());
            LogUtil.i(TAG, " IOException :" + e.getMessage());
        } catch (Exception e) {
            transMsgFail(iSocketCallBack, "Exception:" + e.getMessage());
            e.printStackTrace();
            LogUtil.i(TAG, " IOException :" + e.getMessage());
        } finally {
            // Runs on every exit path. Closing a socket's stream also closes the socket itself.
            SocketConnect.INSTANCE.removeConnect(socketParams);
            try {
                if (opStream != null) {
                    opStream.close();
                }
                if (ipStream != null) {
                    ipStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Exactly one of these paths posts a callback.
     */
    private void handleResult() {
        // Yields null when fewer than 4 bytes were received, and an empty array when only the
        // header arrived.
        byte[] reqData = getProtoData();
        UdbProtoParser.TransMsgAck result = socketParams.parseResultAck(reqData);
        if (result == null) {
            transMsgError(iSocketCallBack);
        } else if (result.result != UdbProtoParser.TransMsgAck.Result.SUCCESS) {
            // A non-success ack is reported by its enum constant name.
            transMsgFail(iSocketCallBack, result.result);
        } else {
            UdbProtoParser.UdbProto data = socketParams.parseResultData(result);
            if (data == null) {
                transMsgError(iSocketCallBack);
                return;
            }
            IUdbResult parser = socketParams.transResultData(data);
            if (parser != null) {
                transMsgSuc(iSocketCallBack, parser);
            } else {
                transMsgFail(iSocketCallBack, "Parse Error ");
            }
        }
    }

    private void transMsgSuc(final ISocketCallBack iSocketCallBack, final IUdbResult iUdbResult) {
        LogUtil.i(TAG, " reqData length == null %s", iUdbResult == null);
        if (iSocketCallBack != null) {
            //转接到主线程进行回调
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // getAccountData is evaluated on the main thread, inside the posted runnable.
                    iSocketCallBack.onResult(iUdbResult, socketParams.getAccountData(iUdbResult));
                }
            });
        }
    }

    private void transMsgError(final ISocketCallBack iSocketCallBack) {
        if (iSocketCallBack != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    iSocketCallBack.onFail("parse data fail");
                }
            });
        }
    }

    private void transMsgFail(final ISocketCallBack iSocketCallBack, final UdbProtoParser.TransMsgAck.Result result) {
        if (iSocketCallBack != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    iSocketCallBack.onFail(result.name());
                }
            });
        }
    }

    private void transMsgFail(final ISocketCallBack iSocketCallBack, final String msg) {
        if (iSocketCallBack != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    iSocketCallBack.onFail(msg);
                }
            });
        }
    }

    /**
     * Example: repIndex 10 gives a 6-byte copy taken from offset 4; repIndex 4 gives an empty
     * array; anything below 4 gives null.
     */
    private byte[] getProtoData() {
        byte[] reqData;
        if (repIndex - HEAD_SIZE_LEN < 0) {
            reqData = null;
        } else {
            reqData = new byte[repIndex - HEAD_SIZE_LEN];
            System.arraycopy(repBuf, HEAD_SIZE_LEN, reqData, 0, repIndex - HEAD_SIZE_LEN);
        }
        return reqData;
    }

    /**
     * Appends readSize bytes of tgt after the bytes already received. Once the header is complete,
     * it checks whether the fill equals header plus declared length. Example: header says 100, and
     * chunks of 60 and 44 bytes arrive; after the first repIndex is 60 and the result is false,
     * after the second it is 104, which equals 4 + 100, so the result is true.
     */
    private boolean doReadAck(byte[] tgt, int readSize) throws IOException {
        //是否读完标记，就是head + proto data(protobuf) 是否读完
        boolean readAll = false;

        //最多再申请一个缓冲区大小
        //一方面减少io，一方面避免一次性申请太大内存，避免内存紧张
        resizeBuffer(repIndex + readSize);
        System.arraycopy(tgt, 0, repBuf, repIndex, readSize);
        repIndex += readSize;
        // The length cannot be read until all 4 header bytes are present, for example after a
        // 3-byte first chunk.
        if (repIndex < HEAD_SIZE_LEN) {
            return false;
        }
        // A declared length with its top bit set reads as negative and is rejected here.
        int len = getLittleEndianInt(repBuf, 0);
        LogUtil.i(TAG, "  head length = %s , Index = %s", len, repIndex);
        if (len < 0) {
            throw new IOException("invalid head length");
        }
        // Grows the buffer ahead of time for the declared payload. Example: len 3000 with a
        // 2048-byte buffer grows it to 3072.
        resizeBuffer(Math.max(len, readSize));

        //已经接收完所有数据
        if (repIndex == HEAD_SIZE_LEN + len) {
            readAll = true;
        }

        return readAll;
    }

    /**
     * 动态调整缓冲区, 如果缓冲区小于实际长度，则增大一块
     *
     * @param expectSize 实际长度
     * @throws IOException 所需缓冲区过大时抛出
     */
    private void resizeBuffer(int expectSize) throws IOException {
        //未超过缓冲区，不用管
        //缓冲区长度能否超过expectSize
        boolean needResize = expectSize > repBuf.length;
        if (needResize) {
            // The cap is 2 MiB. The IOException reaches run(), which posts a failure callback.
            if (expectSize > 2048 * 1024) {
                LogUtil.i(TAG, "Expect " + expectSize + " bytes buffer size. maybe OOM. give up");
                throw new IOException("too large buffer size");
            }

            //按照EACH_READ_SIZE对齐
            int newSize = (expectSize / EACH_READ_SIZE + 1) * EACH_READ_SIZE;

            //构建新的缓冲区
            byte[] tgt = new byte[newSize];
            // Only the repIndex bytes received so far are copied over.
            System.arraycopy(repBuf, 0, tgt, 0, repIndex);

            //替换老的缓冲区
            repBuf = tgt;//字节的内容
            MAX_BUFFER = newSize;
        }
    }

    /**
     * Reads chunks of up to 1024 bytes until doReadAck reports a complete frame. It returns false
     * if read returns -1 because the peer closed the stream. A read that gets no data within
     * TIME_OUT throws SocketTimeoutException.
     */
    public boolean readStream(final InputStream inStream, boolean needDecry) throws Exception {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[EACH_READ_SIZE];
        int len = -1;
        boolean readAll = false;
        while ((len = inStream.read(buffer)) != -1) {
            LogUtil.i(TAG, " readStream ");
            outSteam.write(buffer, 0, len);
            if (needDecry) {
                // Decrypts the chunk in place before doReadAck copies it, so repBuf holds
                // plaintext, header included.
                decrypt(buffer, 0, len);
            }
            readAll = doReadAck(buffer, len);
            if (readAll) {
                return readAll;
            } else {
                outSteam.write(buffer, 0, len);
            }
        }
        LogUtil.i(TAG, " before return ");
        return readAll;
    }

    /**
     * Builds the frame that doReadAck expects. Example: a 5-byte payload becomes 9 bytes, starting
     * with 05 00 00 00.
     */
    private byte[] getWriteData(byte[] bytes) {
        int length = bytes.length;
        LogUtil.i(TAG, " getWriteData length = %s ", length);
        ByteBuffer buffer = ByteBuffer.allocate(HEAD_SIZE_LEN);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(length);
        buffer.flip();
        byte[] sendData = new byte[bytes.length + HEAD_SIZE_LEN];//sendData 用于发送数据的缓冲区
        System.arraycopy(buffer.array(), 0, sendData, 0, HEAD_SIZE_LEN);
        System.arraycopy(bytes, 0, sendData, HEAD_SIZE_LEN, bytes.length);

        return sendData;
    }

    /**
     * Each byte is masked after shifting because Java bytes are signed and would otherwise
     * sign-extend. Example: bytes 0x10, 0x27, 0x00, 0x00 give 16 + 0x27 * 256 = 10000.
     */
    public static int getLittleEndianInt(byte[] data, int from) {
        int ret = 0;
        //小端序：低位字节在前，高位字节在后
        ret |= (data[from + 0] << 0) & 0x000000ff;
        ret |= (data[from + 1] << 8) & 0x0000ff00;
        ret |= (data[from + 2] << 16) & 0x00ff0000;
        ret |= (data[from + 3] << 24) & 0xff000000;
        return ret;
    }

    /**
     * Returns source itself when there is no exchange result or no cipher; otherwise it returns
     * the cipher's output.
     */
    protected byte[] encrypt(byte[] source) {
        if (exchangeKeyResult != null) {
            EncryptCipher cipher = exchangeKeyResult.cipher;
            if (cipher != null) {
                LogUtil.i(TAG, " encrypt  begin ");
                return cipher.encrypt(source);
            }
        }
        return source;
    }

    /**
     * Decrypts only the range from start to start + length, in place, and does nothing before key
     * exchange succeeds.
     */
    protected void decrypt(byte[] source, int start, int length) {
        if (exchangeKeyResult != null) {
            EncryptCipher cipher = exchangeKeyResult.cipher;
            if (cipher != null) {
                cipher.decrypt(source, start, length);
            }
        }
    }

}

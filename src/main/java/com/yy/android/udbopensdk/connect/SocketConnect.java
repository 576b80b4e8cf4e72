/*
 * connect reads the server address from meta-data on a worker thread, opens a socket with a
 * 10-second timeout, and runs the request's SocketThread on that same thread. Open sockets are
 * kept in a concurrent map keyed by request, so removeConnect can close a request's socket from
 * another thread.
 */
package com.yy.android.udbopensdk.connect;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.callback.ISocketCallBack;
import com.yy.android.udbopensdk.log.LogUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Opens a connection to the login server for each request. The server's address is the
 * manifest's meta-data UDB_HOST and UDB_PORT.
 */
public enum SocketConnect {
    INSTANCE;
    private static final String TAG = "SocketConnect";
    /**
     * Socket.connect takes its timeout in milliseconds, so 10 * 1000 is 10 seconds.
     */
    private static final int CONNECT_TIME_OUT = 10 * 1000;

    /**
     * Worker threads add while other threads remove, so the map is concurrent; ConcurrentHashMap
     * refuses null keys, so params must not be null.
     */
    private final Map<ISocketParams, Socket> connects = new ConcurrentHashMap<>();

    /**
     * Connects and runs the request's SocketThread on a new thread; a failure to connect reaches
     * the callback's onFail on the main looper.
     */
    public void connect(final ISocketParams params, final ISocketCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    Context context = OpenUdbSdk.INSTANCE.getContext();
                    Bundle metaData = context.getPackageManager()
                            .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                    socket.connect(new InetSocketAddress(metaData.getString("UDB_HOST"), metaData.getInt("UDB_PORT")),
                            CONNECT_TIME_OUT);
                } catch (IOException | PackageManager.NameNotFoundException e) {
                    LogUtil.e(TAG, "connect failed: " + e.getMessage());
                    // The socket was never put in connects, so nothing else would close it after
                    // this failure.
                    close(socket);
                    final String failMsg = "connect fail:" + e.getMessage();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // callBack may be null; then the failure is only logged.
                            if (callBack != null) {
                                callBack.onFail(failMsg);
                            }
                        }
                    });
                    return;
                }
                connects.put(params, socket);
                // run is called directly, not start, so the request's I/O stays on this worker
                // thread while connect has already returned to its caller.
                new SocketThread(socket, params, callBack).run();
            }
        }).start();
    }

    /**
     * Closes the request's connection.
     */
    public void removeConnect(ISocketParams params) {
        // remove comes before close, so a second call for the same request finds nothing and
        // closes nothing.
        Socket socket = connects.remove(params);
        if (socket != null) {
            close(socket);
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            LogUtil.e(TAG, "close: " + e.getMessage());
        }
    }
}

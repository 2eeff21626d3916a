/*
 * Stand-in for the Lelink cast SDK's mirror session: the local port (told to each receiver in its
 * video SETUP) where receivers report back. Each line a receiver sends is an event: "STOP" ends
 * the mirror for it (the listener's onStop), others are logged.
 */
package com.hpplay.sdk.source.protocol;

import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.log.LeLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ProtocolSession {
    private static final String TAG = "ProtocolSession";
    private final ILelinkPlayerListener listener;
    private final String ip;
    private final int port;
    private ServerSocket server;

    /**
     * The stand-in speaks plain text only: secure is not supported and is ignored.
     */
    public ProtocolSession(ILelinkPlayerListener listener, String ip, int port, boolean secure) {
        this.listener = listener;
        this.ip = ip;
        this.port = port;
    }

    public void open() {
        try {
            server = new ServerSocket(port);
        } catch (IOException e) {
            LeLog.error(TAG, e);
            return;
        }
        LeLog.info(TAG, "session open at " + ip + ":" + port);
        Thread accepter = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        listen(server.accept());
                    } catch (IOException e) {
                        LeLog.info(TAG, "session closed");
                    }
                }
            }
        }, TAG);
        accepter.setDaemon(true);
        accepter.start();
    }

    public void close() {
        try {
            if (server != null) server.close();
        } catch (IOException e) {
            LeLog.error(TAG, e);
        }
    }

    private void listen(final Socket receiver) {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(receiver.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        LeLog.info(TAG, receiver.getInetAddress().getHostAddress() + ": " + line);
                        if (line.trim().equals("STOP") && listener != null) listener.onStop();
                    }
                } catch (IOException e) {
                    LeLog.error(TAG, e);
                }
            }
        }, TAG);
        reader.setDaemon(true);
        reader.start();
    }
}

/*
 * Stand-in for the Lelink cast SDK's mirror receiver of a multi-receiver mirror. The receiver is
 * reached over a real TCP connection to its control port, with RTSP-style requests (OPTIONS,
 * SETUP video / audio, RECORD, GET_PARAMETER as keep-alive, TEARDOWN), each with CSeq and, once
 * set, Session headers; the status line of the reply tells the result. The audio SETUP reply
 * names the receiver's UDP audio port ("server_port=N"). A receiver that can't be reached or
 * answers with an error fails the step.
 */
package com.hpplay.sdk.source.mirror.rtsp;

import com.hpplay.sdk.source.log.LeLog;
import com.hpplay.sdk.source.protocol.ProtocolMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MirrorDevice {
    private static final String TAG = "MirrorDevice";
    private static final int TIMEOUT_MS = 3000;
    private static final Pattern SERVER_PORT = Pattern.compile("server_port=(\\d+)");
    private final String ip;
    private final int controlPort;
    private int audioPort;
    private String startTime;
    private Socket socket;
    private BufferedReader reader;
    private OutputStream out;
    private ProtocolMessage protocolMessage;
    private int cseq;
    private String replyHeaders = "";

    public MirrorDevice(String ip, int controlPort) {
        this.ip = ip;
        this.controlPort = controlPort;
    }

    /**
     * Opens the control connection and asks OPTIONS. Returns 1 when the receiver accepts, 10 when
     * it asks for authorisation (401), 12 when it is busy (503), else 0 (also when unreachable).
     */
    public int connect() {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(ip, controlPort), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = socket.getOutputStream();
        } catch (IOException e) {
            LeLog.error(TAG, e);
            close();
            return 0;
        }
        return result(request("OPTIONS", null));
    }

    /**
     * Tells the receiver the local session port its video stream belongs to; results as connect.
     */
    public int setupVideo(int port) {
        return result(request("SETUP video", "Transport: RTP/AVP/TCP;interleaved=0-1;client_port=" + port));
    }

    public boolean setupAudio() {
        if (request("SETUP audio", "Transport: RTP/AVP/UDP") != 200) return false;
        Matcher matcher = SERVER_PORT.matcher(replyHeaders);
        audioPort = matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
        return audioPort > 0;
    }

    public boolean record() {
        return request("RECORD", null) == 200;
    }

    /**
     * Asks the receiver whether the session is still alive.
     */
    public boolean isConnected() {
        return request("GET_PARAMETER", null) == 200;
    }

    /**
     * Ends the session and closes the connection; false when there was none.
     */
    public boolean disconnect() {
        if (socket == null) return false;
        request("TEARDOWN", null);
        close();
        return true;
    }

    public String getIp() {
        return ip;
    }

    /**
     * The receiver's UDP audio port, known after setupAudio.
     */
    public int getPort() {
        return audioPort;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * The channel the video stream reaches this receiver through: its control connection.
     */
    public ProtocolMessage getProtocolMessage() {
        if (protocolMessage == null) protocolMessage = new ProtocolMessage(ip, out);
        return protocolMessage;
    }

    /**
     * Sends one request and returns the reply's status code, or -1 when there is no reply.
     */
    private synchronized int request(String method, String header) {
        if (out == null) return -1;
        StringBuilder text = new StringBuilder(method).append(" rtsp://").append(ip).append(':').append(controlPort)
                .append(" RTSP/1.0\r\nCSeq: ").append(++cseq).append("\r\n");
        if (startTime != null) text.append("Session: ").append(startTime).append("\r\n");
        if (header != null) text.append(header).append("\r\n");
        try {
            synchronized (out) {
                out.write(text.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            String status = reader.readLine();
            StringBuilder headers = new StringBuilder();
            for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                headers.append(line).append('\n');
            }
            replyHeaders = headers.toString();
            return Integer.parseInt(status.split(" ")[1]);
        } catch (Exception e) {
            LeLog.error(TAG, e);
            return -1;
        }
    }

    private static int result(int status) {
        if (status == 200) return 1;
        if (status == 401) return 10;
        if (status == 503) return 12;
        return 0;
    }

    private void close() {
        try {
            socket.close();
        } catch (IOException e) {
            LeLog.error(TAG, e);
        }
        socket = null;
        out = null;
    }
}

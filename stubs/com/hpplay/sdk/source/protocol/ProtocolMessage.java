/*
 * Stand-in for the Lelink cast SDK's per-receiver stream channel: it writes encoded buffers to one
 * receiver's connection in RTSP interleaved frames ('$', channel 0, 16-bit length, data).
 */
package com.hpplay.sdk.source.protocol;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class ProtocolMessage {
    private final String ip;
    private final OutputStream out;

    public ProtocolMessage(String ip, OutputStream out) {
        this.ip = ip;
        this.out = out;
    }

    public String getIp() {
        return ip;
    }

    /**
     * Writes the buffer's remaining bytes, leaving its position as it was.
     */
    public void send(ByteBuffer buffer) throws IOException {
        if (out == null) throw new IOException("not connected to " + ip);
        ByteBuffer data = buffer.duplicate();
        byte[] chunk = new byte[0xffff];
        synchronized (out) {
            while (data.hasRemaining()) {
                int n = Math.min(data.remaining(), chunk.length);
                data.get(chunk, 0, n);
                out.write(new byte[]{'$', 0, (byte) (n >> 8), (byte) n});
                out.write(chunk, 0, n);
            }
            out.flush();
        }
    }
}

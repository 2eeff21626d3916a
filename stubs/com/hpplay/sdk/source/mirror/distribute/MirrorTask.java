/*
 * Stand-in for the Lelink cast SDK's mirror recorder task: it holds the stream's size and rates
 * and the receivers' stream channels, and writes encoded buffers to each of them. This machine
 * has no screen or sound source of its own, so a plain MirrorTask sends only what a subclass
 * (ScreenEncoder) encodes, and the AudioDistributor handed to it gets only what others queue.
 */
package com.hpplay.sdk.source.mirror.distribute;

import com.hpplay.sdk.source.log.LeLog;
import com.hpplay.sdk.source.mirror.MirrorEncoderCore;
import com.hpplay.sdk.source.protocol.ProtocolMessage;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class MirrorTask extends Thread implements PausableMirror {
    private static final String TAG = "MirrorTask";
    protected MirrorEncoderCore encoderCore;
    protected boolean encoderReady;
    public boolean running;
    protected final AtomicBoolean stopped = new AtomicBoolean(false);
    private final List<ProtocolMessage> messages = new CopyOnWriteArrayList<>();
    private int width;
    private int height;
    private int bitRate;
    private int frameRate;
    private boolean active;
    private boolean paused;
    private AudioDistributor audioDistributor;

    public MirrorTask() {
        super(TAG);
    }

    public MirrorTask(int width, int height, int bitRate, int frameRate) {
        this();
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
    }

    /**
     * True until released.
     */
    public boolean isAvailable() {
        return !stopped.get();
    }

    /**
     * Only an active task sends anything.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAudioDistributor(AudioDistributor audioDistributor) {
        this.audioDistributor = audioDistributor;
    }

    public void addProtocolMessages(ProtocolMessage[] added) {
        messages.addAll(Arrays.asList(added));
    }

    public void removeDevice(String ip) {
        for (ProtocolMessage message : messages) {
            if (message.getIp().equals(ip)) messages.remove(message);
        }
    }

    /**
     * Fails once the task is released: its output has nowhere to go.
     */
    protected void checkEncoderState() throws IOException {
        if (stopped.get()) throw new IOException("mirror task released");
    }

    /**
     * Writes the buffers, in order and skipping empty slots, to every receiver; one receiver
     * failing does not stop the others. Nothing is sent while paused or inactive.
     */
    protected void sendBuffers(ByteBuffer[] buffers) {
        if (!active || paused) return;
        for (ProtocolMessage message : messages) {
            try {
                for (ByteBuffer buffer : buffers) {
                    if (buffer != null) message.send(buffer);
                }
            } catch (IOException e) {
                LeLog.error(TAG, e);
            }
        }
    }

    public void stopEncoder() {
        if (encoderCore != null) encoderCore.release();
        encoderReady = false;
    }

    /**
     * A plain task has no encoder to restart.
     */
    public void restartEncoder() {
    }

    public void resetOnError() {
        stopEncoder();
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resumeMirror() {
        paused = false;
    }

    public void release() {
        stopped.set(true);
        stopEncoder();
        messages.clear();
        audioDistributor = null;
        interrupt();
    }

    public int getVideoWidth() {
        return width;
    }

    public int getVideoHeight() {
        return height;
    }

    public int getBitRate() {
        return bitRate;
    }
}

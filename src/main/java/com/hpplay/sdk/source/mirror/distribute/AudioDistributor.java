/*
 * Relays audio packets over UDP to a changing set of receiver addresses from its own thread.
 * Producers hand packets to enqueueAudio, which feeds a queue of at most two entries. The run loop
 * stamps a running 16-bit sequence into bytes 2 and 3 of each packet and sends it to every
 * receiver. When nothing is queued for over 100 ms, it sends a fixed filler packet instead.
 * Receivers are added directly, while blocked IPs are only removed on the loop's next sent packet.
 */
package com.hpplay.sdk.source.mirror.distribute;

import com.hpplay.sdk.source.log.LeLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioDistributor extends Thread implements PausableMirror {
    private final String tag = "MultiMirrorAudioDistributor";
    private final int timeoutMs = 3000;
    /**
     * Divisor for the sequence stamp: byte 2 gets (sequence % 0xffff) >> 8 and byte 3 its low
     * byte, so sequence 300 gives 1 and 44.
     */
    private final int maxSequence = 0xffff;
    /**
     * Capacity 2: offer returns false and drops the packet when two are already waiting, so a slow
     * sender loses audio rather than buffering it.
     */
    private LinkedBlockingQueue<byte[]> audioQueue = new LinkedBlockingQueue<>(2);
    private AtomicBoolean stopped = new AtomicBoolean(false);
    private DatagramSocket socket;
    private boolean socketReady;
    private List<DatagramPacket> receivers = new Vector<>();
    /**
     * IPs to drop, consumed and cleared by removeBlockedReceivers on the distributor thread.
     */
    private Vector<String> blockedIps = new Vector<>();
    /**
     * Bytes 2 and 3 are overwritten with the current sequence before every send.
     */
    private byte[] silencePacket = new byte[]{-128, 96, -60, 62, -89, -110, -14, -38, 0, 0, 0, 0, 0, 104, 52, 0};
    /**
     * Shared by real and filler packets, so numbering stays continuous across both.
     */
    private short sequence = 0;
    /**
     * Starts at 0, so the first idle check sends a filler packet at once.
     */
    private long lastSendTime;
    private boolean paused = false;

    public AudioDistributor() {
        try {
            socket = new DatagramSocket();
            socketReady = true;
        } catch (SocketException e) {
            LeLog.error(tag, e);
        }
    }

    private void sendPacket(byte[] data) {
        // Empty data, no receivers or a paused state skip the send entirely.
        if (data.length <= 0 || receivers.size() <= 0 || paused) return;
        try {
            for (int i = 0; i < receivers.size(); i++) {
                DatagramPacket packet = new DatagramPacket(data, 0, data.length, receivers.get(i).getAddress(),
                        receivers.get(i).getPort());
                socket.send(packet);
            }

        } catch (Exception e) {
            LeLog.error(tag, e);
        }
    }

    private void removeBlockedReceivers() {
        if (blockedIps.size() > 0) {
            for (int i = 0; i < receivers.size(); i++) {
                for (int j = 0; j < blockedIps.size(); j++) {
                    if (receivers.get(i).getAddress().getHostAddress().equals(blockedIps.get(j))) {
                        // On a match the IP and its receiver are both removed, and i = -1 restarts
                        // the scan from index 0 after the loop's increment, since the removal
                        // shifted the indexes.
                        blockedIps.remove(j);
                        receivers.remove(i);
                        i = -1;
                        break;
                    }
                }
            }
            // Blocked IPs that matched no receiver are discarded too, so blocking only affects
            // receivers already added.
            blockedIps.clear();
        }

    }

    public void addReceivers(DatagramPacket... packets) {
        for (int i = 0; i < packets.length; i++) {
            receivers.add(packets[i]);
        }
    }

    public void stopDistributor() {
        try {
            // The flag is set before interrupt so that the loop exits, either at its next check or
            // by breaking out of the interrupted sleep.
            stopped.set(true);
            interrupt();
            receivers.clear();
            audioQueue.clear();
            socket.close();
        } catch (Exception e) {
            LeLog.error(tag, e);
        }
    }


    @Override
    public void run() {
        super.run();
        while (!stopped.get()) {
            if (audioQueue.size() > 0) {
                removeBlockedReceivers();
                byte[] audio = audioQueue.poll();
                sequence += 1;
                // Stamps the queued array in place, so the caller's array is modified.
                audio[2] = (byte) (sequence % maxSequence >> 8);
                audio[3] = (byte) (sequence % maxSequence);
                sendPacket(audio);
                lastSendTime = System.currentTimeMillis();
            } else {
                try {
                    // nothing queued for over 100 ms: keep the receivers fed with the fixed packet
                    long timeInterval = System.currentTimeMillis() - lastSendTime;
                    if (timeInterval > 100) {
                        sequence += 1;
                        silencePacket[2] = (byte) (sequence % maxSequence >> 8);
                        silencePacket[3] = (byte) (sequence % maxSequence);
                        sendPacket(silencePacket);
                        lastSendTime = System.currentTimeMillis();
                    }
                    // 2 ms polling interval while idle; an interrupt from stopDistributor ends the
                    // thread here.
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    LeLog.error(tag, e);
                    break;
                }
            }
        }
    }

    public void enqueueAudio(byte[] audio) {
        if (receivers.size() > 0) {
            // Packets are only queued while at least one receiver exists.
            audioQueue.offer(audio);
        }
    }

    public void blockIp(String ip) {
        blockedIps.add(ip);
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resumeMirror() {
        paused = false;
    }
}

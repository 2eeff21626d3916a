/*
 * Runs MultiMirrorRtspManager against fake RTSP receivers on loopback addresses, each answering
 * every request with one fixed status and pointing its audio Transport at one local UDP socket.
 * The manager's worker connects the queued devices and keeps those that answered in its
 * MultiMirrorCaster. It reports failures, duplicates and removals to a listener whose calls a
 * dynamic proxy records as text. The tests wait on those records, check each receiver's logged
 * requests and read RTP audio from the socket, and stopTask ends the worker after each test.
 */
package com.hpplay.sdk.source.mirror.distribute;

import com.hpplay.sdk.source.api.IConferenceMirrorListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.mirror.rtsp.MirrorDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class MultiMirrorRtspManagerTest {
    /**
     * Written from the manager's threads while the test thread reads it, hence a copy-on-write
     * list.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final IConferenceMirrorListener listener = (IConferenceMirrorListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[]{IConferenceMirrorListener.class}, (proxy, method, args) -> {
                calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                return null;
            });
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Every fake receiver advertises this port as server_port, so audio sent to any connected
     * device arrives on this one socket.
     */
    private final DatagramSocket audio = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
    private MultiMirrorRtspManager manager;

    public MultiMirrorRtspManagerTest() throws Exception {
    }

    @After
    public void stop() {
        if (manager != null) manager.stopTask();
        audio.close();
    }

    /** A receiver on this machine answering every request with the given status; none for 0. */
    private int receiver(String host, int status) throws Exception {
        // Each receiver binds its own loopback address, so several run side by side and the logged
        // host tells them apart.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName(host));
        if (status == 0) {
            // Closing at once leaves a port with no listener, so a connect to it is refused.
            server.close();
            return server.getLocalPort();
        }
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                OutputStream out = socket.getOutputStream();
                for (String line; (line = in.readLine()) != null; ) {
                    String request = line;
                    while (!(line = in.readLine()).isEmpty()) request += "|" + line;
                    requests.add(host + " " + request);
                    // After the join the request is one line, so this picks out the CSeq value:
                    // …|CSeq: 3|… gives 3, while a request without CSeq would be echoed whole.
                    String cseq = request.replaceAll(".*CSeq: (\\d+).*", "$1");
                    out.write(("RTSP/1.0 " + status + " X\r\nCSeq: " + cseq + "\r\nTransport: RTP/AVP/UDP;server_port="
                            + audio.getLocalPort() + "\r\n\r\n").getBytes("UTF-8"));
                }
            } catch (Exception e) {
                requests.add(host + " closed");
            }
        }).start();
        return server.getLocalPort();
    }

    private void waitFor(String call) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, before asserting.
        for (int i = 0; i < 100 && !calls.toString().contains(call); i++) Thread.sleep(50);
        assertTrue(calls + " lacks " + call, calls.toString().contains(call));
    }

    private void waitForDevices(MultiMirrorCaster caster, int count) throws InterruptedException {
        // The same five-second poll, but it returns quietly on timeout and leaves any shortfall to
        // the caller's checks.
        for (int i = 0; i < 100 && caster.getDevices().size() < count; i++) Thread.sleep(50);
    }

    /** Queues a later batch as a caller does: under the manager's lock, waking its worker. */
    private void add(MirrorDevice... devices) {
        synchronized (manager.getLock()) {
            // Arrays.asList is fixed-size, so the batch is copied into a resizable list.
            manager.addClients(new ArrayList<>(Arrays.asList(devices)));
            manager.getLock().notify();
        }
    }

    private int sequence(byte[] packet) {
        // Bytes 2 and 3 of an RTP header hold the sequence number, big-endian: 0x01 and 0x02 give
        // 258.
        return (packet[2] & 0xff) << 8 | packet[3] & 0xff;
    }

    private byte[] receive() throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[64], 64);
        audio.receive(packet);
        return Arrays.copyOf(packet.getData(), packet.getLength());
    }

    @Test
    public void connectsReceiversReportsFailuresAndDuplicatesAndSendsThemAudio() throws Exception {
        manager = new MultiMirrorRtspManager(listener, true);
        // .1 accepts, .2 refuses connections and .3 answers 503, so two of the three fail.
        List<MirrorDevice> devices = new ArrayList<>(Arrays.asList(new MirrorDevice("127.0.0.1", receiver("127.0.0.1", 200)),
                new MirrorDevice("127.0.0.2", receiver("127.0.0.2", 0)),
                new MirrorDevice("127.0.0.3", receiver("127.0.0.3", 503))));
        manager.addClients(devices);
        manager.start();
        waitFor("onConnectFailedDevs[[127.0.0.2, 127.0.0.3]]");
        assertTrue(calls.contains("onError[211010, 211011, 127.0.0.2]"));
        assertTrue(calls.contains("onError[211010, 211027, 127.0.0.3]"));
        // The fourth logged request is expected to be the RECORD to .1 with a 14-digit session id,
        // so the .1 handshake finishes before .3 is contacted.
        assertTrue(requests.toString(), requests.get(3).matches("127.0.0.1 RECORD .*Session: \\d{14}.*"));
        assertEquals(Arrays.asList("127.0.0.1"), manager.getCaster().getDeviceIps());

        // A device that is already connected is refused inside addClients itself, so the error is
        // present without waiting.
        manager.addClients(new ArrayList<>(Arrays.asList(new MirrorDevice("127.0.0.1", 1))));
        assertTrue(calls.contains("onError[101, 201, 127.0.0.1]"));

        audio.setSoTimeout(1000);
        AudioDistributor distributor = manager.getCaster().getDistributor();
        // Audio is already flowing before anything is queued, and the first packet sets the
        // starting sequence number.
        int last = sequence(receive());
        // The queued packet has 0 and 0 at bytes 2 and 3, so finding it in unbroken sequence shows
        // the distributor writes its own counter there; its first byte, 7, marks it.
        distributor.enqueueAudio(new byte[]{7, 7, 0, 0, 1, 2});
        for (byte[] packet = receive(); ; packet = receive()) {
            assertEquals(last + 1, sequence(packet));
            last++;
            if (packet[0] == 7) break;
        }

        manager.getCaster().removeDevice("127.0.0.1");
        waitFor("onError[211005, 211034, 127.0.0.1]");
        distributor.enqueueAudio(new byte[]{7, 7, 0, 0, 1, 2});
        Thread.sleep(200);
        // Drains what was already in flight until the socket stays quiet for 300 ms, after which a
        // further receive must also time out.
        audio.setSoTimeout(300);
        try {
            while (true) receive();
        } catch (SocketTimeoutException expected) {
            // nothing more reaches a removed receiver
        }
        try {
            receive();
            fail("a removed receiver still gets audio");
        } catch (SocketTimeoutException expected) {
            assertTrue(requests.toString(), requests.toString().contains("127.0.0.1 TEARDOWN"));
        }
    }

    @Test
    public void aLaterBatchConnectsEachNewDeviceOnceAndAStopWhileItConnectsEndsTheWorker() throws Exception {
        manager = new MultiMirrorRtspManager(listener, false);
        // Any crash of the worker becomes a record, which the end of the test rules out.
        manager.setUncaughtExceptionHandler((thread, e) -> calls.add("uncaught " + e));
        MultiMirrorCaster caster = manager.getCaster();
        manager.addClients(new ArrayList<>(Arrays.asList(new MirrorDevice("127.0.0.1", receiver("127.0.0.1", 200)))));
        manager.start();
        waitForDevices(caster, 1);
        // A new device and one already connected: the duplicate is refused at once, the new one
        // connects, and no connect failure is reported.
        add(new MirrorDevice("127.0.0.4", receiver("127.0.0.4", 200)), new MirrorDevice("127.0.0.1", 1));
        assertTrue(calls.contains("onError[101, 201, 127.0.0.1]"));
        waitForDevices(caster, 2);
        assertEquals(Arrays.asList("127.0.0.1", "127.0.0.4"), caster.getDeviceIps());
        assertFalse(calls.toString(), calls.toString().contains("onConnectFailedDevs"));

        // This server queues connections in its backlog but never reads or answers, so the
        // handshake with .5 stalls. Stopping during that stall must still end the worker within
        // the five-second join, with nothing uncaught and no devices left in the caster.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.5"))) {
            add(new MirrorDevice("127.0.0.6", receiver("127.0.0.6", 200)), new MirrorDevice("127.0.0.5", silent.getLocalPort()));
            Thread.sleep(500);
            manager.stopTask();
            manager.join(5000);
        }
        assertFalse(calls.toString(), manager.isAlive() || calls.toString().contains("uncaught"));
        assertEquals(0, caster.getDevices().size());
    }

    @Test
    public void aPlainPlayerListenerLetsADeviceBeRemovedAndTheRestBeTornDown() throws Exception {
        // A plain ILelinkPlayerListener whose every method returns null is accepted as well.
        manager = new MultiMirrorRtspManager((ILelinkPlayerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ILelinkPlayerListener.class}, (proxy, method, args) -> null), true);
        manager.addClients(new ArrayList<>(Arrays.asList(new MirrorDevice("127.0.0.1", receiver("127.0.0.1", 200)),
                new MirrorDevice("127.0.0.2", receiver("127.0.0.2", 200)), new MirrorDevice("127.0.0.3", receiver("127.0.0.3", 200)))));
        manager.start();
        waitForDevices(manager.getCaster(), 3);
        manager.getCaster().removeDevice("127.0.0.1");
        // After .1 is removed and the distributor stopped, both the removed .1 and the remaining
        // .3 must have been sent TEARDOWN.
        manager.stopDistributor();
        assertTrue(requests.toString(), requests.toString().contains("127.0.0.1 TEARDOWN")
                && requests.toString().contains("127.0.0.3 TEARDOWN"));
    }

    @Test
    public void resolutionAndBitRateCodesSetTheRecordersFormat() {
        MultiMirrorCaster caster = new MultiMirrorCaster(listener, false, null, RuntimeEnvironment.getApplication());
        // Resolution code 2 gives 213 by 313 on this caster, built with a null argument, but 1280
        // by 720 on the manager's caster below after releaseDistributor; bit-rate codes 6 and 9
        // both give 1 MiB, and 5 gives 4 MiB.
        caster.setResolution(2);
        caster.setBitRate(6);
        caster.startRecording();
        MirrorTask recorder = caster.getRecorder();
        assertEquals(Arrays.asList(213, 313, 1024 * 1024),
                Arrays.asList(recorder.getVideoWidth(), recorder.getVideoHeight(), recorder.getBitRate()));

        caster.setResolution(3);
        caster.setBitRate(9);
        caster.startRecording();
        recorder = caster.getRecorder();
        assertEquals(Arrays.asList(320, 470, 1024 * 1024),
                Arrays.asList(recorder.getVideoWidth(), recorder.getVideoHeight(), recorder.getBitRate()));

        caster = new MultiMirrorRtspManager(listener, false).getCaster();
        caster.setResolution(2);
        caster.setBitRate(5);
        caster.releaseDistributor();
        caster.startRecording();
        recorder = caster.getRecorder();
        assertEquals(Arrays.asList(1280, 720, 4 * 1024 * 1024),
                Arrays.asList(recorder.getVideoWidth(), recorder.getVideoHeight(), recorder.getBitRate()));
    }
}

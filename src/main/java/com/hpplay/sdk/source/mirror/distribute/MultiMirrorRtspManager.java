/*
 * Collects mirror devices in batches and hands the ones that finish the RTSP handshake to a
 * MultiMirrorCaster. addClients drops devices whose IP the caster already holds and queues the
 * rest in clients. The thread's run, holding lock, starts the caster session on a free local port
 * the first time, runs each queued device through startClient, passes the successes to the caster,
 * empties the queue and waits on lock until notified through getLock() or interrupted. Outcomes
 * reach the listener only when it implements IConferenceMirrorListener, and stopTask ends the loop
 * and releases the caster.
 */
package com.hpplay.sdk.source.mirror.distribute;

import android.content.Context;
import android.media.projection.MediaProjection;

import com.hpplay.sdk.source.api.IConferenceMirrorListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.log.LeLog;
import com.hpplay.sdk.source.mirror.rtsp.MirrorDevice;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class MultiMirrorRtspManager extends Thread {
    private final String tag = "MultiMirrorRtspManager";
    /**
     * Starting port for the caster session. run() moves it up by 0 to 9 at a time while the port is
     * taken, and every device's video setup uses whatever value it holds at that moment.
     */
    public int port = 52123;
    private MultiMirrorCaster caster;
    /**
     * Set only by stopTask; run checks it before each batch.
     */
    private AtomicBoolean stopped = new AtomicBoolean(false);
    public String startTime;
    /**
     * Queue of devices waiting for the next batch; filled by addClients and emptied by run right
     * before it waits.
     */
    private Vector<MirrorDevice> clients = new Vector<>();
    /**
     * run holds this monitor for its whole loop and waits on it; getLock returns it, and a notify
     * on it wakes run for the next batch.
     */
    private Object lock = new Object();
    public boolean running = false;
    private boolean audioEnabled;

    /**
     * Reused across devices for the audio and record results inside startClient.
     */
    private boolean setupOk;

    private ILelinkPlayerListener listener;

    /**
     * IPs that passed startClient in the latest non-empty batch; cleared when such a batch starts,
     * and getValidDevs returns this same list.
     */
    private List<String> validDevs = new ArrayList<>();

    /**
     * True only when built with a MediaProjection; then successful IPs are also reported through
     * onConnectedDevs.
     */
    private boolean projectionMode = false;

    public MultiMirrorRtspManager(ILelinkPlayerListener listener, boolean audioEnabled) {
        super();
        setName("MultiMirrorRtspManager");
        this.audioEnabled = audioEnabled;
        this.listener = listener;
        this.projectionMode = false;
        caster = new MultiMirrorCaster(listener, audioEnabled);
        initStartTime();
    }

    public MultiMirrorRtspManager(ILelinkPlayerListener listener, boolean audioEnabled, MediaProjection projection, Context context) {
        super();
        setName("MultiMirrorRtspManager");
        this.audioEnabled = audioEnabled;
        this.projectionMode = true;
        this.listener = listener;
        caster = new MultiMirrorCaster(listener, audioEnabled, projection, context);
        initStartTime();
    }


    private void initStartTime() {
        // Fourteen digits, year down to second, in the default time zone; startClient gives this
        // same value to every device.
        startTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    public Object getLock() {
        return lock;
    }


    public MultiMirrorCaster getCaster() {
        return caster;
    }

    public void clearForRestart() {
        LeLog.info("MultiMirrorRtspManager", " clearAllForRestart ");
        // While devices are still queued the caster is left as it is.
        if (clients.size() == 0) {
            caster.clearForRestart();
        }
    }

    public void stopDistributor() {
        // Releases the caster with an error only while no devices are queued.
        if (caster != null && clients.size() == 0) {
            LeLog.info("MultiMirrorRtspManagerstop", ">>>>stopMirrorDistributor");
            caster.releaseWithError();
        }
    }

    /**
     * Interrupting the thread breaks it out of lock.wait(). After this, caster is null, so
     * any later call to addClients or the caster methods would fail; a batch still connecting in
     * run is offered to the released caster, which takes no devices.
     */
    public void stopTask() {
        stopped.set(true);
        interrupt();
        LeLog.info(tag, "multiMirror rtspclient manager stopTask");
        if (caster != null) {
            caster.release();
            caster = null;
        }
        running = false;
    }

    @Override
    public void run() {
        super.run();
        // stopTask nulls the field while a batch may still be connecting; run keeps its own
        // reference to the caster.
        MultiMirrorCaster caster = this.caster;
        synchronized (lock) {
            while (!stopped.get()) {
                running = true;
                // A caster that is not yet running gets a session first: the port is picked,
                // startSession is called, the first batch is added, and only then is its thread
                // started. Later wake-ups only add devices.
                if (!caster.running) {
                    while (isPortInUse(port)) {
                        // Shifts by a random 0 to 9, e.g. 52123 becomes 52123 to 52132, until the
                        // port is free.
                        port = port + new Random().nextInt(10);
                        LeLog.debug(tag, "port is use ,new port is :" + port);
                    }
                    caster.startSession(port);
                    // startValidClients returns null for an empty queue, so an empty batch passes
                    // null to addDevices.
                    caster.addDevices(startValidClients(clients));
                    caster.start();
                } else {
                    LeLog.info("MultiMirrorRtspManageradd", "-----------start exe rtsp---------");
                    caster.addDevices(startValidClients(clients));
                }
                try {
                    // The queue is emptied whether its devices passed or failed, so a failed
                    // device is not tried again unless it is added again.
                    clients.clear();
                    // wait releases lock until a notify or an interrupt; the interrupt from
                    // stopTask lands in the catch and leaves the loop.
                    lock.wait();
                } catch (InterruptedException e) {
                    LeLog.error(tag, e);
                    break;
                }
            }
        }
    }


    /**
     * Tries each device in order; those that pass are returned in a new list and their IPs kept in
     * validDevs, and the failed IPs are reported together once after the loop. For a batch of
     * three where the second fails, the caster gets devices one and three and onConnectFailedDevs
     * gets one IP.
     */
    private List<MirrorDevice> startValidClients(List<MirrorDevice> clients) {
        if (clients != null && clients.size() > 0) {
            validDevs.clear();
            List<MirrorDevice> validClients = new LinkedList<>();
            List<String> failedList = new ArrayList<>();
            for (int i = 0; i < clients.size(); i++) {
                if (startClient(clients.get(i))) {
                    validClients.add(clients.get(i));
                    validDevs.add(clients.get(i).getIp());
                } else {
                    LeLog.warn(tag, "rtsp init error");
                    failedList.add(clients.get(i).getIp());
                }
                LeLog.warn(tag, " valid list size is :  " + validClients.size());
            }
            if (projectionMode && validDevs.size() > 0) {
                notifyConnected(validDevs);
            }
            if (failedList.size() > 0) {
                notifyConnectFailed(failedList);
            }
            return validClients;
        }
        // Null rather than an empty list, and validDevs keeps the previous batch's IPs.
        return null;
    }


    /**
     * Only devices whose IP the caster does not already hold are queued; they are not compared
     * with devices already in the queue or with each other.
     */
    public void addClients(List<MirrorDevice> clients) {
        LeLog.info("MultiMirrorRtspManager", " start add rtsp client ");
        for (int i = 0; i < clients.size(); i++) {
            boolean duplication = false;
            // With an empty caster every device is queued without any check.
            if (!(caster.getDevices().size() > 0)) {
                this.clients.add(clients.get(i));
            } else {
                for (int y = 0; y < caster.getDevices().size(); y++) {
                    String ip = caster.getDevices().get(y).getIp();
                    if (ip.equals(clients.get(i).getIp())) {
                        duplication = true;
                        // Removes the duplicate from the caller's list, so that list must be
                        // modifiable. E.g. caster holds A, input [A, B]: A is removed,
                        // notifyDuplicate(A) is called, and B, now at index 0, is checked next.
                        clients.remove(i);
                        //重复设备已移除，下一个设备移到当前位置，重新检查该位置
                        i--;
                        LeLog.info("MultiMirrorRtspManager", " devs of duplication");
                        notifyDuplicate(ip);
                        break;
                    }
                }
                if (!duplication) {
                    this.clients.add(clients.get(i));
                }
            }
        }
    }

    private void notifyConnectFailed(List<String> failedList) {
        LeLog.info(tag, "start callback connect failed devs");
        // Each notify method does nothing for a listener that does not implement
        // IConferenceMirrorListener.
        if (listener != null && listener instanceof IConferenceMirrorListener) {
            ((IConferenceMirrorListener) listener).onConnectFailedDevs(failedList);
        }
    }

    private void notifyConnected(List<String> devs) {
        LeLog.info(tag, "start callback connect success devs");
        if (listener != null && listener instanceof IConferenceMirrorListener) {
            ((IConferenceMirrorListener) listener).onConnectedDevs(devs);
        }
    }

    public List<String> getValidDevs() {
        return validDevs;
    }

    private void notifyDuplicate(String ip) {
        LeLog.info(tag, "start callback duplication of devs");
        if (listener != null && listener instanceof IConferenceMirrorListener) {
            ((IConferenceMirrorListener) listener).onError(101, 201, ip);
        }
    }


    /**
     * Runs connect, then video setup, then audio setup if enabled, then record. It stops at the
     * first failure with its own error code. An exception is logged and counts as a failure.
     */
    private boolean startClient(MirrorDevice dev) {
        try {
            LeLog.debug(tag, "start runing");
            dev.setStartTime(startTime);
            // connect results 0, 10 and 12 each end the device with their own extra code under
            // 211010; any other value carries on to video setup.
            int ret = dev.connect();
            if (ret == 0) {
                notifyError(211010, 211011, dev.getIp());
                return false;
            } else if (ret == 10) {
                notifyError(211010, 211026, dev.getIp());
                return false;
            } else if (ret == 12) {
                notifyError(211010, 211027, dev.getIp());
                return false;
            }
            LeLog.debug(tag, "start get mirror info");
            // Uses the port field as it stands, which is the one run chose for the caster session.
            ret = dev.setupVideo(port);
            LeLog.info(tag, "VedioSetup" + setupOk);
            // For video setup 12 and 0 are the failure results; 0 shares extra code 211022 with
            // the audio failure, told apart by the what code.
            if (ret == 12) {
                notifyError(211000, 211015, dev.getIp());
                return false;
            } else if (ret == 0) {
                notifyError(211000, 211022, dev.getIp());
                return false;
            }

            // Audio setup runs only when the manager was built with audio enabled.
            if (audioEnabled) {
                setupOk = dev.setupAudio();
                LeLog.info(tag, "AudioSetup" + setupOk);
                if (!setupOk) {
                    notifyError(211020, 211022, dev.getIp());
                    return false;
                }
                LeLog.info(tag, "start audio recoder");
            }

            setupOk = dev.record();
            LeLog.info(tag, "tRecord" + setupOk);
            if (!setupOk) {
                notifyError(211020, 211023, dev.getIp());
                return false;
            }

        } catch (Exception e) {
            LeLog.error(tag, e);
            return false;
        }
        return true;
    }

    private void notifyError(int what, int extra, String ip) {
        if (listener != null && listener instanceof IConferenceMirrorListener) {
            ((IConferenceMirrorListener) listener).onError(what, extra, ip);
        }
    }


    /**
     * Something accepting a TCP connection on the loopback port means in use; an exception from
     * the address lookup also counts as in use, so run moves on to another port.
     */
    public boolean isPortInUse(int port) {
        boolean result = false;
        try {
            result = isPortOpen("127.0.0.1", port);
        } catch (Exception e) {
            LeLog.error(tag, e);
            result = true;
        }
        return result;
    }

    /**
     * Opens a real TCP connection and closes it at once; a refused or failed connect is logged and
     * gives false. Only the host lookup can throw out of here.
     */
    public boolean isPortOpen(String host, int port) throws UnknownHostException {
        InetAddress address = InetAddress.getByName(host);
        try {
            Socket socket = new Socket(address, port);
            try {
                socket.close();
            } catch (IOException e) {
                LeLog.error(tag, e);
            }
            return true;
        } catch (IOException e) {
            LeLog.error(tag, e);
        }
        return false;
    }

}

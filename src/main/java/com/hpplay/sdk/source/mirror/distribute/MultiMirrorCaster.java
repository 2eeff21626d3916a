/*
 * Drives one screen capture for several mirror devices at once. A recorder (ScreenEncoder when a
 * MediaProjection is given, MirrorTask otherwise) encodes the screen. In multicast mode an
 * AudioDistributor thread relays audio over UDP to each device's address and port. The thread's
 * run loop checks device connections every few seconds and drops dead ones, while addDevices,
 * removeDevice and the release methods change the same list under this object's monitor. The
 * recorder is built by startRecording, either from the first constructor or lazily in addDevices,
 * using the size, bit rate and frame rate set beforehand.
 */
package com.hpplay.sdk.source.mirror.distribute;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.utils.ScreenUtil;
import com.hpplay.sdk.source.api.IConferenceMirrorListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.common.utils.HapplayUtils;
import com.hpplay.sdk.source.log.LeLog;
import com.hpplay.sdk.source.mirror.rtsp.MirrorDevice;
import com.hpplay.sdk.source.protocol.ProtocolMessage;
import com.hpplay.sdk.source.protocol.ProtocolSession;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MultiMirrorCaster extends Thread implements PausableMirror {
    private static final String TAG = "MultiMirrorCast";
    public boolean running;
    protected ProtocolSession protocolSession;
    /**
     * Width, height, bitRate and frameRate are read only when startRecording builds a recorder, so
     * changes apply to the next one.
     */
    private int screenWidth = 1920;
    private int screenHeight = 1080;
    private int bitRate = 7 * 1024 * 1024;
    private int frameRate = 17;
    /**
     * Once set, ends the run loop and makes addDevices ignore new devices.
     */
    private AtomicBoolean released = new AtomicBoolean(false);
    private List<MirrorDevice> devices = new LinkedList<>();
    private boolean multicast;
    private AudioDistributor distributor;
    private ILelinkPlayerListener listener;
    private MirrorTask recorder;
    private Context context;

    MultiMirrorCaster(ILelinkPlayerListener listener, boolean multicast) {
        super("MultiMirrorCast");
        this.running = false;
        this.multicast = multicast;
        this.listener = listener;
        startRecording();
    }

    public void setResolution(int resolution) {
        // Starts from the real screen size, so values other than 1 to 3 keep it unchanged.
        screenWidth = ScreenUtil.getScreenWidth(context);
        screenHeight = ScreenUtil.getScreenHeight(context);
        if (1 == resolution) {
            if (screenWidth == 0 || screenHeight == 0) {
                screenWidth = 1920;
                screenHeight = 1080;
            }
        } else if (2 == resolution) {
            if (screenWidth == 0 || screenHeight == 0) {
                screenWidth = 1280;
                screenHeight = 720;
            } else {
                // Scales both sides by 1/1.5, for example 1920x1080 to 1280x720.
                screenWidth = (int) (screenWidth / 1.5f);
                screenHeight = (int) (screenHeight / 1.5f);
            }
        } else if (3 == resolution) {
            if (screenWidth == 0 || screenHeight == 0) {
                screenWidth = 1280;
                screenHeight = 720;
            }
        }
    }

    public void setBitRate(int rate) {
        // 4 gives 7340032, 5 gives 4194304 and 6 gives 1048576 bits per second; any other value
        // keeps the current rate.
        if (4 == rate) {
            bitRate = 7 * 1024 * 1024;
        } else if (5 == rate) {
            bitRate = 4 * 1024 * 1024;
        } else if (6 == rate) {
            bitRate = 1 * 1024 * 1024;
        }
    }

    public void setFrameRate(int rate) {
        // Stored unchecked and used by the next startRecording.
        frameRate = rate;
    }

    public void startSession(int port) {
        // The session is closed in release.
        protocolSession = new ProtocolSession(listener, HapplayUtils.getLoaclIp(), port, false);
        protocolSession.open();
    }

    public MirrorTask getRecorder() {
        return recorder;
    }

    public AudioDistributor getDistributor() {
        return distributor;
    }

    public List<MirrorDevice> getDevices() {
        // Returns the shared list itself, not a copy.
        return devices;
    }

    /**
     * Stops recorder and distributor but keeps both references and leaves released false, so the
     * caster can take devices again.
     */
    public synchronized void clearForRestart() {
        LeLog.info(TAG, "---- clearAllForRestart  ---");
        if (recorder != null) {
            recorder.release();
        }
        if (distributor != null) {
            distributor.stopDistributor();
        }
        try {
            for (MirrorDevice dev : devices) {
                try {
                    // 50 ms pause before each disconnect.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    LeLog.error(TAG, e);
                }
                dev.disconnect();

            }
        } catch (Exception e) {
            LeLog.error(TAG, e);
        }


        devices.clear();
    }

    public List<String> getDeviceIps() {
        List<String> ips = new ArrayList<>();
        if (devices.size() > 0) {
            for (int i = 0; i < devices.size(); i++) {
                ips.add(devices.get(i).getIp());
            }

        }
        return ips;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public synchronized void release() {
        LeLog.info(TAG, "release");
        this.running = false;

        if (protocolSession != null) {
            protocolSession.close();
        }
        if (listener != null) {
            listener.onStop();
            listener = null;
        }
        released.set(true);
        releaseDistributor();
        if (null != devices) {
            for (MirrorDevice dev : devices) {
                boolean stop = dev.disconnect();
                LeLog.debug(TAG, "feedback--->dev ip --> " + dev.getIp() + "   " + stop);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    LeLog.error(TAG, e);
                }
            }
            devices.clear();
        }
    }

    /**
     * Reports error 211033 per device to an IConferenceMirrorListener.
     */
    public synchronized void releaseWithError() {
        // Unlike release, leaves the session open, keeps the listener and does not set released.
        releaseDistributor();
        if (null != devices) {
            try {
                for (MirrorDevice dev : devices) {
                    boolean stop = dev.disconnect();
                    if (listener instanceof IConferenceMirrorListener) {
                        ((IConferenceMirrorListener) listener).onError(211005, 211033, dev.getIp());
                    }
                    LeLog.debug(TAG, "feedback--->dev ip --> " + dev.getIp() + "   " + stop);
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        LeLog.error(TAG, e);
                    }
                }
            } catch (Exception e) {
                LeLog.error(TAG, e);
            } finally {
                // The list is emptied even if a disconnect throws partway.
                devices.clear();
            }
        }
    }



    public void releaseDistributor() {
        LeLog.info(TAG, "----------------- > releaseDistributor");
        // Both are stopped and nulled so the next addDevices builds fresh ones through
        // startRecording.
        if (distributor != null) {
            distributor.stopDistributor();
            distributor = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public void run() {
        running = true;
        LeLog.info(TAG, "start audio recorder");
        while (!released.get()) {
            try {
                // drop devices whose connection is gone, then wait for the next round
                for (int i = 0; i < devices.size(); i++) {
                    boolean isAlive = false;
                    try {
                        // A failure while checking ends this pass early; the next pass starts
                        // after the 5 s wait.
                        isAlive = devices.get(i).isConnected();
                    } catch (Exception e) {
                        break;
                    }
                    if (!isAlive) {
                        // Under the same monitor as the methods that add, remove or walk the list.
                        synchronized (this) {
                            LeLog.debug(TAG, " sever disconnect dev ip --> " + devices.get(i).getIp());
                            devices.remove(i);
                        }
                        // Stays on the same index, which now holds the next device.
                        i--;
                    }
                    // 100 ms between device checks and 5 s between passes; any exception,
                    // including an interrupted sleep, is logged and the loop keeps going until
                    // released.
                    Thread.sleep(100);
                }
                Thread.sleep(5000);
            } catch (Exception e) {
                LeLog.error(TAG, e);
            }
        }
        running = false;
    }

    public synchronized void addDevices(List<MirrorDevice> addedDevices) {
        // A released caster takes no devices, so no recorder is started again after release.
        if (addedDevices != null && addedDevices.size() > 0 && !released.get()) {


            // Covers both a caster built without a recorder and one whose recorder is no longer
            // available.
            if (recorder == null || !recorder.isAvailable()) {
                LeLog.info(TAG, "start create a new Distributor");
                releaseDistributor();
                startRecording();
            }
            LeLog.info(TAG, "stopTask---> restartEncoder ");
            // The encoder is stopped while all new protocol messages are registered and restarted
            // once at the end.
            recorder.stopEncoder();
            for (int i = 0; i < addedDevices.size(); i++) {
                devices.add(addedDevices.get(i));
                ProtocolMessage msg = addedDevices.get(i).getProtocolMessage();
                recorder.addProtocolMessages(new ProtocolMessage[]{msg});
                if (multicast) {
                    try {
                        // Zero-length placeholder: AudioDistributor reads only the address and
                        // port from it.
                        DatagramPacket packet = new DatagramPacket(new byte[]{0x00}, 0);
                        packet.setAddress(InetAddress.getByName(addedDevices.get(i).getIp()));
                        packet.setPort(addedDevices.get(i).getPort());
                        distributor.addReceivers(packet);
                    } catch (Exception e) {
                        LeLog.error(TAG, e);
                    }
                }
            }
            LeLog.info(TAG, "mcast---> restartEncoder ");
            recorder.restartEncoder();
        }
    }

    public synchronized void removeDevice(String ip) {
        LeLog.info(TAG, "deleteDevice");
        // Without a recorder nothing is removed and the listener gets no report.
        if (recorder == null || TextUtils.isEmpty(ip)) {
            return;
        }
        if (multicast && distributor != null) {
            // The distributor drops this receiver only when it next sends real audio.
            distributor.blockIp(ip);
        }
        recorder.removeDevice(ip);
        boolean deleteSuccess = false;
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getIp().equals(ip)) {
                MirrorDevice device = devices.remove(i);
                device.disconnect();
                deleteSuccess = true;
                // Only the first device with this IP is removed.
                break;
            }
        }

        // Reports to an IConferenceMirrorListener 211034 when the device was found and removed,
        // 211035 otherwise.
        if (deleteSuccess && listener instanceof IConferenceMirrorListener) {
            ((IConferenceMirrorListener) listener).onError(211005, 211034, ip);
        } else if (listener instanceof IConferenceMirrorListener) {
            ((IConferenceMirrorListener) listener).onError(211005, 211035, ip);

        }
    }


    void startRecording() {
        // The encoder kind depends on whether a MediaProjection was passed to the constructor.
        if (mediaProjection != null) {
            recorder = new ScreenEncoder(screenWidth, screenHeight, bitRate, frameRate, mediaProjection, context);
        } else {
            recorder = new MirrorTask(screenWidth, screenHeight, bitRate, frameRate);
        }
        // The distributor is created only for an available recorder in multicast mode; start is
        // called either way.
        if (recorder.isAvailable()) {
            recorder.setActive(true);
            if (multicast) {
                distributor = new AudioDistributor();

                distributor.start();
                recorder.setAudioDistributor(distributor);
            }
        }
        recorder.start();
    }

    public boolean isRecording() {
        return recorder != null && recorder.isAvailable();
    }


    @Override
    public void pause() {
        if (distributor != null) {
            distributor.pause();
        }
        if (recorder != null) {
            recorder.pause();
            // Pausing also stops the encoder; resumeMirror restarts it in the same order.
            recorder.stopEncoder();
        }
    }

    @Override
    public void resumeMirror() {
        if (distributor != null) {
            distributor.resumeMirror();
        }
        if (recorder != null) {
            recorder.resumeMirror();
            recorder.restartEncoder();
        }
    }

    /**
     * Set only by the four-argument constructor.
     */
    private MediaProjection mediaProjection;

    /**
     * Unlike the two-argument constructor, it does not start recording; the recorder is created on
     * the first addDevices.
     */
    MultiMirrorCaster(ILelinkPlayerListener listener, boolean multicast, MediaProjection mediaProjection,Context context) {
        this.context = context;
        setName("MultiMirrorCast");
        this.running = false;
        this.mediaProjection = mediaProjection;
        this.multicast = multicast;
        this.listener = listener;

    }
}

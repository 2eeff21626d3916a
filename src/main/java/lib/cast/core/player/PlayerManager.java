package lib.cast.core.player;

import android.content.Context;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Casts to a TV over DLNA: finds the renderers on the network, keeps the one connected and sends
 * it the media to play, the playback controls and the volume. Without a connected TV every command
 * does nothing. One instance serves the whole app.
 */
public class PlayerManager {
    /**
     * The media kinds callers pass with a URL.
     */
    public static final int TYPE_IMAGE = 81;
    public static final int TYPE_VIDEO = 82;
    public static final int TYPE_AUDIO = 83;
    private static final int VOLUME_STEP = 10;

    private static PlayerManager instance;

    private ControlPoint controlPoint;
    private SelectedDevice selectedDevice;

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    /**
     * Starts the DLNA control point; later calls do nothing.
     */
    public synchronized void init(Context context) {
        if (controlPoint == null) {
            controlPoint = new ControlPoint();
        }
    }

    /**
     * Searches the network for renderers. When the connected TV is no longer found, the
     * connection is dropped.
     */
    public synchronized List<Device> search() {
        if (controlPoint == null) {
            return new ArrayList<>();
        }
        List<Device> devices = controlPoint.search();
        if (selectedDevice != null && !devices.contains(selectedDevice.getDevice())) {
            selectedDevice = null;
        }
        return devices;
    }

    public synchronized void connect(Device device) {
        selectedDevice = new SelectedDevice(device);
    }

    public synchronized boolean isConnected() {
        return selectedDevice != null;
    }

    /**
     * The connected TV, or null.
     */
    public synchronized SelectedDevice getSelectedDevice() {
        return selectedDevice;
    }

    /**
     * Has the connected TV play the media at the URL or path, of the given kind (TYPE_*; any other
     * value is taken for a video).
     */
    public synchronized void play(String url, int type) {
        if (selectedDevice == null) {
            return;
        }
        String mediaClass = "object.item.videoItem";
        if (type == TYPE_IMAGE) {
            mediaClass = "object.item.imageItem";
        } else if (type == TYPE_AUDIO) {
            mediaClass = "object.item.audioItem";
        }
        selectedDevice.getDevice().setUri(url, mediaClass);
        selectedDevice.getDevice().play();
    }

    /**
     * The same as play(url, type), for a web address.
     */
    public void playUrl(String url, int type) {
        play(url, type);
    }

    /**
     * Resumes, or plays again, what the TV was last given.
     */
    public synchronized void play() {
        if (selectedDevice != null) {
            selectedDevice.getDevice().play();
        }
    }

    public synchronized void pause() {
        if (selectedDevice != null) {
            selectedDevice.getDevice().pause();
        }
    }

    public synchronized void stop() {
        if (selectedDevice != null) {
            selectedDevice.getDevice().stop();
        }
    }

    public void volumeUp() {
        changeVolume(VOLUME_STEP);
    }

    public void volumeDown() {
        changeVolume(-VOLUME_STEP);
    }

    /**
     * Moves the TV's volume by the step, kept within 0 to 100.
     */
    private synchronized void changeVolume(int step) {
        if (selectedDevice != null) {
            Device device = selectedDevice.getDevice();
            device.setVolume(Math.max(0, Math.min(100, device.getVolume() + step)));
        }
    }

    /**
     * The connected TV as the library found it.
     */
    public static class SelectedDevice {
        private final Device device;

        SelectedDevice(Device device) {
            this.device = device;
        }

        public Device getDevice() {
            return device;
        }
    }
}

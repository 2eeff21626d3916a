/*
 * Stand-in for the DLNA library's (Cling) device class, and at once for the TV it describes: a
 * plain renderer that keeps what it was told (the media URL and its kind, whether it plays, is
 * paused or stopped, and the volume) so that a run or a test can read it back. ControlPoint finds
 * these.
 */
package org.fourthline.cling.model.meta;

public class Device {
    public static final String PLAYING = "PLAYING";
    public static final String PAUSED = "PAUSED";
    public static final String STOPPED = "STOPPED";

    private final DeviceDetails details;
    private String url;
    private String mediaClass;
    private String state = STOPPED;
    private int volume = 50;

    public Device(String name) {
        details = new DeviceDetails(name);
    }

    public DeviceDetails getDetails() {
        return details;
    }

    public String getName() {
        return details.getFriendlyName();
    }

    /**
     * Sets the media to play (a URL and its UPnP item class); the TV stops what it played.
     */
    public void setUri(String url, String mediaClass) {
        this.url = url;
        this.mediaClass = mediaClass;
        state = STOPPED;
    }

    /**
     * Plays (or resumes) the media set; without media nothing happens.
     */
    public void play() {
        if (url != null) {
            state = PLAYING;
        }
    }

    public void pause() {
        if (PLAYING.equals(state)) {
            state = PAUSED;
        }
    }

    public void stop() {
        state = STOPPED;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return volume;
    }

    public String getUrl() {
        return url;
    }

    public String getMediaClass() {
        return mediaClass;
    }

    public String getState() {
        return state;
    }

    public static class DeviceDetails {
        private final String name;

        DeviceDetails(String name) {
            this.name = name;
        }

        public String getFriendlyName() {
            return name;
        }
    }
}

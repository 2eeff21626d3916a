/*
 * Stand-in for the Lelink cast SDK's entry point. This machine has no Lelink receivers: the
 * receivers are the ones the setting lists, each "name@host:port" (the system property
 * lelink.receivers, comma separated, or else the string array lelink_receivers in
 * res/values/cast_settings.xml). The stand-in keeps the state of the one connected receiver
 * (connected, mirroring, playing, paused, volume), reads a sent file as the receiver would, and
 * calls the listeners back on the main thread, each call going to the listener registered when it
 * was made.
 */
package com.hpplay.sdk.source.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brilavio.tvproject.R;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.log.LeLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.common.base.context.AppContext;

public class LelinkSourceSDK {
    public static final int STATE_IDLE = 0;
    public static final int STATE_MIRRORING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    private static final String TAG = "LelinkSourceSDK";
    private static final LelinkSourceSDK instance = new LelinkSourceSDK();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IBrowseListener browseListener;
    private IConnectListener connectListener;
    private ILelinkPlayerListener playListener;
    private List<LelinkServiceInfo> receivers = new ArrayList<>();
    private LelinkServiceInfo connected;
    private LelinkPlayerInfo playerInfo;
    private int state = STATE_IDLE;
    private int volume = 50;
    private long receivedBytes;

    private LelinkSourceSDK() {
    }

    public static LelinkSourceSDK getInstance() {
        return instance;
    }

    public void setBrowseResultListener(IBrowseListener listener) {
        browseListener = listener;
    }

    public void setConnectListener(IConnectListener listener) {
        connectListener = listener;
    }

    public void setPlayListener(ILelinkPlayerListener listener) {
        playListener = listener;
    }

    /**
     * Reads the receivers from the setting (entries that are not "name@host:port" are skipped),
     * reports them, then reports that the search is over.
     */
    public void startBrowse() {
        Context context = AppContext.getInstance().getContext();
        String property = System.getProperty("lelink.receivers");
        String[] entries = property != null ? property.split(",")
                : context.getResources().getStringArray(R.array.lelink_receivers);
        final List<LelinkServiceInfo> found = new ArrayList<>();
        for (String entry : entries) {
            int at = entry.lastIndexOf('@');
            int colon = entry.lastIndexOf(':');
            try {
                found.add(new LelinkServiceInfo(entry.substring(0, at).trim(), entry.substring(at + 1, colon).trim(),
                        Integer.parseInt(entry.substring(colon + 1).trim())));
            } catch (RuntimeException e) {
                LeLog.warn(TAG, "not a receiver: " + entry);
            }
        }
        receivers = found;
        final IBrowseListener listener = browseListener;
        if (listener == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBrowse(IBrowseListener.BROWSE_SUCCESS, new ArrayList<>(found));
                listener.onBrowse(IBrowseListener.BROWSE_STOP, null);
            }
        });
    }

    /**
     * Connects to a receiver the last search found; any other one fails. A receiver connected
     * before is left.
     */
    public void connect(final LelinkServiceInfo info) {
        final IConnectListener listener = connectListener;
        LelinkServiceInfo known = null;
        for (LelinkServiceInfo receiver : receivers) {
            if (same(receiver, info)) known = receiver;
        }
        if (known == null) {
            post(listener, info, IConnectListener.CONNECT_FAILED, IConnectListener.FAILED_UNKNOWN_RECEIVER);
            return;
        }
        connected = known;
        state = STATE_IDLE;
        if (listener == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnect(info, IConnectListener.CONNECTED);
            }
        });
    }

    /**
     * Closes the connection to that receiver, which stops what it showed. Another receiver is
     * left alone.
     */
    public void disConnect(LelinkServiceInfo info) {
        if (connected == null || !same(connected, info)) return;
        connected = null;
        state = STATE_IDLE;
        post(connectListener, info, IConnectListener.DISCONNECTED, 0);
    }

    public void startMirror(LelinkPlayerInfo info) {
        if (checkConnected(info)) {
            playerInfo = info;
            setState(STATE_MIRRORING);
        }
    }

    /**
     * Sends the local file to the connected receiver: the receiver reads it whole, and playing
     * starts once it has. A file that can't be read is an error.
     */
    public void startPlayMedia(LelinkPlayerInfo info) {
        if (!checkConnected(info)) return;
        Context context = AppContext.getInstance().getContext();
        long count = 0;
        try (InputStream in = context.getContentResolver().openInputStream(info.getLocalUri())) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) count += n;
        } catch (Exception e) {
            LeLog.error(TAG, e);
            error(ILelinkPlayerListener.MEDIA_UNREADABLE);
            return;
        }
        receivedBytes = count;
        playerInfo = info;
        setState(STATE_PLAYING);
    }

    public void stopPlay() {
        if (state != STATE_IDLE) setState(STATE_IDLE);
    }

    public void pause() {
        if (state == STATE_PLAYING) setState(STATE_PAUSED);
    }

    public void resume() {
        if (state == STATE_PAUSED) setState(STATE_PLAYING);
    }

    public void addVolume() {
        changeVolume(10);
    }

    public void subVolume() {
        changeVolume(-10);
    }

    public LelinkServiceInfo getConnectedDevice() {
        return connected;
    }

    public int getState() {
        return state;
    }

    public int getVolume() {
        return volume;
    }

    /**
     * The last mirror or media request the receiver took.
     */
    public LelinkPlayerInfo getPlayerInfo() {
        return playerInfo;
    }

    /**
     * How many bytes of the last file the receiver read.
     */
    public long getReceivedBytes() {
        return receivedBytes;
    }

    private void changeVolume(int step) {
        if (connected == null) return;
        volume = Math.max(0, Math.min(100, volume + step));
        final ILelinkPlayerListener listener = playListener;
        final float percent = volume / 100f;
        if (listener == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onVolumeChanged(percent);
            }
        });
    }

    private boolean checkConnected(LelinkPlayerInfo info) {
        if (connected != null && same(connected, info.getLelinkServiceInfo())) return true;
        error(ILelinkPlayerListener.NOT_CONNECTED);
        return false;
    }

    private void setState(final int newState) {
        state = newState;
        final ILelinkPlayerListener listener = playListener;
        if (listener == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (newState == STATE_IDLE) {
                    listener.onStop();
                } else if (newState == STATE_PAUSED) {
                    listener.onPause();
                } else {
                    listener.onStart();
                }
            }
        });
    }

    private void error(final int extra) {
        final ILelinkPlayerListener listener = playListener;
        if (listener == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ILelinkPlayerListener.PLAY_ERROR, extra);
            }
        });
    }

    private void post(final IConnectListener listener, final LelinkServiceInfo info, final int what, final int extra) {
        if (listener == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDisconnect(info, what, extra);
            }
        });
    }

    private static boolean same(LelinkServiceInfo a, LelinkServiceInfo b) {
        return a != null && b != null && TextUtils.equals(a.getIp(), b.getIp()) && a.getPort() == b.getPort();
    }
}

/*
 * Passes the binder from onServiceConnected to one caller of takeBinder, which blocks on a queue
 * until the connection arrives.
 */
package com.miui.zeus.utils.clientinfo.adid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * ServiceConnection that hands over the binder of the connected service once.
 */
public class AdServiceConnection implements ServiceConnection {
    boolean bound = false;
    private final BlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>();

    public AdServiceConnection() {
    }

    /**
     * A second call throws IllegalStateException. Because bound is set before the blocking take,
     * an interrupted first call still uses up the only allowed take.
     */
    public IBinder takeBinder() throws InterruptedException {
        if (this.bound) {
            throw new IllegalStateException();
        } else {
            this.bound = true;
            return this.binderQueue.take();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            // The queue is an unbounded LinkedBlockingQueue, so put does not wait for space.
            this.binderQueue.put(service);
        } catch (InterruptedException e) {
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}

package com.miui.zeus.utils.task;

import common.diagnostics.base.logging.Logger;

/**
 * A task whose failure is logged under its tag and name instead of ending the thread.
 */
public abstract class SafeRunnable implements Runnable {
    private final String tag;
    private final String name;

    public SafeRunnable(String tag, String name) {
        this.tag = tag;
        this.name = name;
    }

    protected abstract void execute() throws Exception;

    @Override
    public final void run() {
        try {
            execute();
        } catch (Throwable e) {
            Logger.error(tag, name + " failed", e);
        }
    }
}

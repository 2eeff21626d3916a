/*
 * Installs a process-wide uncaught-exception handler that turns crashes into reports. On a crash,
 * uncaughtException builds a log title, and handleCrash renders the stack trace and decides from
 * the debug flag and the keyword set whether to report it. reportCrash raises the crash count kept
 * in preferences and starts CrashReportService with the trace. Control then passes to the handler
 * found at init time, or the process is killed. init must run first, because until it sets the
 * context handleCrash reports nothing; keywords and the count can be changed from any thread at
 * any time.
 */
package com.miui.zeus.crash;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.miui.zeus.utils.CollectionUtils;
import com.miui.zeus.utils.PrefStore;
import com.miui.zeus.utils.device.AndroidUtils;

import app.common.base.context.AppContext;
import common.diagnostics.base.logging.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/*package*/ class CrashHandler implements CrashMonitor,
        Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly at class load, so getInstance needs no locking and every caller shares one
     * set of keywords and one debug state.
     */
    private static CrashHandler instance = new CrashHandler();

    /**
     * Substrings matched against the full stack trace text; the synchronized wrapper lets
     * addKeyword be called from any thread.
     */
    private Set<String> keywords = Collections
            .synchronizedSet(new HashSet<String>());

    /**
     * Handler that was in place when init ran; crashes are passed on to it unless the process is
     * killed first.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Only when this is true does a reported crash end the process here instead of being chained
     * to defaultHandler.
     */
    private boolean killSelfOnCrash;

    /**
     * Sticky: once AndroidUtils.isDebug() has been seen true in handleCrash, it stays true for
     * every later crash in this process.
     */
    private boolean debug;

    private String moduleName;

    private Context context;

    /** Opens its file on each call, so the count can be read and cleared before init. */
    private final PrefStore prefs = new PrefStore("crash_monitor");

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Makes this the process's uncaught-exception handler, reporting for the app's module (its
     * package name) with the crash count in the "crash_monitor" preferences. The handler found
     * in place is kept and called after each report; calling init again does not replace it.
     */
    @Override
    public void init() {
        context = AppContext.getInstance().getContext();
        moduleName = context.getPackageName();

        // Comparing with this stops a second init from storing this object as defaultHandler,
        // which would make uncaughtException call itself without end.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    /**
     * Returns true only when a non-debug crash was reported. A debug report returns false, so the
     * caller still chains to the previous handler. A null throwable, or no context because init
     * has not run, reports nothing.
     */
    private boolean handleCrash(String title, Throwable tr) {

        if (tr == null || context == null) {
            Logger.debug("CrashMonitor", "tr or context is null");
            return false;
        }

        String stackTrace = getStackTrace(tr);

        if (TextUtils.isEmpty(stackTrace)) {
            return false;
        }

        debug |= AndroidUtils.isDebug();

        if (debug) {
            reportCrash(stackTrace);
            return false;
        }

        // non-debug mode: when keywords are set, report only if one of them hits.
        if (!CollectionUtils.isEmpty(keywords)) {
            boolean hit = false;

            // Example: with keyword "com.example.ads", a trace containing "at
            // com.example.ads.Loader.load" hits and is reported; a trace without it returns false
            // and the count is not raised.
            for (String keyword : keywords) {
                if (stackTrace.contains(keyword)) {
                    hit = true;
                    break;
                }
            }

            if (!hit) {
                return false;
            }
        }

        reportCrash(stackTrace);
        return true;
    }

    private void reportCrash(String stackTrace) {
        incrementCrashCount();
        CrashReportService.start(context, debug, stackTrace, moduleName);
    }

    /**
     * Read, increment and write happen under the prefs lock, so they cannot interleave with
     * getCrashCount or clearCrashCount; a missing key counts up from 0.
     */
    private void incrementCrashCount() {
        synchronized (prefs) {
            int value = prefs.getInt("key_crash_num", 0);
            prefs.putInt("key_crash_num", ++value);
        }
    }

    @Override
    public CrashMonitor addKeyword(String keyword) {
        // Null and empty keywords are dropped; returning this lets calls be chained.
        if (!TextUtils.isEmpty(keyword)) {
            keywords.add(keyword);
        }
        return this;
    }

    @Override
    public void clearCrashCount() {
        synchronized (prefs) {
            prefs.remove("key_crash_num");
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable tr) {
        String title = buildLogTitle(thread);

        Logger.error("CrashMonitor", title, tr);

        int pid = Process.myPid();

        // Three outcomes: end the process after a reported crash when killSelfOnCrash is set;
        // otherwise hand the crash to the previous handler; with no handler to chain to, kill the
        // process.
        if (handleCrash(title, tr) && killSelfOnCrash) {
            Logger.debug("CrashMonitor", title + ", KILL SELF!!!");
            Process.killProcess(pid);
            System.exit(0);
        } else if (defaultHandler != null) {
            Logger.debug("CrashMonitor", title + ", HANDLE WITH DEFAULT HANDLER: " + defaultHandler + "!!!");
            defaultHandler.uncaughtException(thread, tr);
        } else {
            Logger.debug("CrashMonitor", title + ", ERROR STATE: NO DEFAULT HANDLER, KILL SELF!!!");
            Process.killProcess(pid);
            System.exit(0);
        }
    }

    @Override
    public int getCrashCount() {
        synchronized (prefs) {
            return prefs.getInt("key_crash_num", 0);
        }
    }

    private String getStackTrace(Throwable tr) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Runs of digits in the thread name become X, so "pool-3-thread-12" is logged as
     * "pool-X-thread-X". The Debug part shows the current isDebug() value, not the sticky field.
     */
    private String buildLogTitle(Thread thread) {
        String title = "ZEUS-FATAL-EXCEPTION";
        String threadName = thread.getName();

        if (!TextUtils.isEmpty(threadName)) {
            threadName = thread.getName().replaceAll("[0-9]+", "X");
        }

        String processName = AndroidUtils.getCurrentProcessName(context);

        title += ": Module[" + moduleName + "] " + "Process[" + processName
                + "] " + "Thread[" + threadName + "] " + "Debug["
                + AndroidUtils.isDebug() + "]";

        return title;
    }
}

/*
 * Tests the crash monitor end to end. An uncaught exception on a thread is passed on to the
 * previous default handler and, when it qualifies, starts CrashReportService, which records a
 * tracking event and appends a record to a per-day log. Whether a crash qualifies depends on added
 * keywords and on whether a debug build has been seen. CrashRecorder rotates the day log at 1 MiB
 * and trims its folder to 30 files. newProcess resets the singletons' fields by reflection before
 * each test.
 */
package com.miui.zeus.crash;

import android.app.Application;
import android.content.Intent;

import com.brilavio.tvproject.BuildConfig;
import com.miui.zeus.utils.AppEnvironment;
import com.xiaomi.analytics.Tracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled on the crashing worker threads, hence synchronized.
     */
    private final List<Throwable> passedOn = Collections.synchronizedList(new ArrayList<Throwable>());
    private final File dir = new File(app.getFilesDir(), "zeus/monitor/crash");
    /**
     * The day log is named by this date, and rotated copies append @ and a number.
     */
    private final String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());

    /**
     * Sets a declared field even when it is private; a null target sets a static field.
     */
    private static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Each test is a new process: the handler and recorder start without state. */
    @Before
    public void newProcess() throws Exception {
        set(CrashHandler.class, CrashHandler.getInstance(), "debug", false);
        set(CrashHandler.class, CrashHandler.getInstance(), "keywords", new HashSet<String>());
        set(CrashRecorder.class, null, "instance", null);
        AppEnvironment.init(app);
        BuildConfig.DEBUG = false;
        Tracker.getTracked().clear();
        // Installed before init; every crash, whether reported or not, must still reach it.
        Thread.setDefaultUncaughtExceptionHandler((thread, tr) -> passedOn.add(tr));
        CrashMonitorProvider.getInstance().init();
    }

    @After
    public void noHandler() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static void onThread(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work, "worker-12");
        thread.start();
        // Joining waits until the thread has ended, which includes its uncaught-exception
        // handling, so the crash has been handled by the time this returns.
        thread.join();
    }

    private static void crashOnThread(String message) throws InterruptedException {
        onThread(() -> {
            throw new IllegalStateException(message);
        });
    }

    private Intent nextReport() {
        return shadowOf(app).getNextStartedService();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void uncaughtExceptionOnThreadEndsInReport() throws Exception {
        // A debug build is reported without any keyword, as the Timeout crashes in the next test
        // also show.
        BuildConfig.DEBUG = true;
        crashOnThread("boom");
        assertEquals(1, passedOn.size());

        Robolectric.buildService(CrashReportService.class, nextReport()).create().startCommand(0, 1);
        File log = new File(dir, today);
        // Waits up to five seconds for the log to end with the -\n that closes a record.
        for (int i = 0; i < 100 && !(log.exists() && read(log).endsWith("-\n")); i++) {
            Thread.sleep(50);
        }
        String action = Tracker.getTracked().get(0);
        assertTrue(action, action.startsWith("systemadsolution_crash com.miui.systemAdSolution "));
        assertTrue(action, action.contains("exception=java.lang.IllegalStateException: boom"));
        assertTrue(action, action.contains("module_name=com.brilavio.tvproject"));
        String text = read(log);
        assertTrue(text, text.startsWith("exception:java.lang.IllegalStateException: boom"));
        assertTrue(text, text.contains("module_name:com.brilavio.tvproject\ndebug:true\n"));
    }

    @Test
    public void keywordsDebugAndCountDecideTheReports() throws Exception {
        Constructor<CrashHandler> beforeInit = CrashHandler.class.getDeclaredConstructor();
        beforeInit.setAccessible(true);
        // A handler made through its private constructor, before any init, starts with a count of
        // zero.
        assertEquals(0, beforeInit.newInstance().getCrashCount());
        CrashMonitor monitor = CrashMonitorProvider.getInstance();
        monitor.addKeyword("DiskFull");
        // Neither a keyword nor a debug build applies, so no report is started.
        crashOnThread("Timeout");
        assertNull(nextReport());
        crashOnThread("DiskFull");
        assertFalse(nextReport().getBooleanExtra("debug", true));

        // Once a debug build is seen, every crash is reported as debug.
        BuildConfig.DEBUG = true;
        crashOnThread("Timeout");
        assertTrue(nextReport().getBooleanExtra("debug", false));
        BuildConfig.DEBUG = false;
        crashOnThread("Timeout");
        assertTrue(nextReport().getBooleanExtra("debug", false));

        // All four crashes were passed on, but only the three reported ones were counted.
        assertEquals(4, passedOn.size());
        assertEquals(3, monitor.getCrashCount());
        monitor.clearCrashCount();
        assertEquals(0, monitor.getCrashCount());
    }

    @Test
    public void dayLogRotatesAtOneMiBAndKeepsThirtyFiles() throws Exception {
        dir.mkdirs();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 33; i++) {
            File old = new File(dir, "old" + i);
            old.createNewFile();
            // Modification times are a second apart with old0 the newest, and all are older than
            // @2, so the trim below works in a fixed order.
            old.setLastModified(now - 100000 - i * 1000);
        }
        // @2 is taken, so rotation must move the full log to @3.
        Files.write(new File(dir, today + "@2").toPath(), "x".getBytes());
        new File(dir, today + "@2").setLastModified(now - 1000);
        try (RandomAccessFile full = new RandomAccessFile(new File(dir, today), "rw")) {
            // Exactly 1048576 bytes, the 1 MiB limit, so the first report must rotate the log
            // before writing.
            full.setLength(1048576);
        }

        CrashRecorder recorder = CrashRecorder.getInstance();
        recorder.setEnabled(true);
        // Each report runs on its own thread, joined before the next starts, so the two are
        // written in order.
        onThread(() -> recorder.report("first", "m"));
        onThread(() -> recorder.report("second", "m"));

        assertEquals(1048576, new File(dir, today + "@3").length());
        String text = read(new File(dir, today));
        assertTrue(text, text.startsWith("exception:first\n") && text.contains("exception:second\n"));
        // Before each write the folder is cut to its 30 newest files: 35 (33 old, @2, @3), then 31.
        assertEquals(30, dir.list().length);
        // The 30 left are the day log, @3, @2 and old0 to old26; the second trim removed old27,
        // the oldest of the 31.
        assertTrue(new File(dir, "old26").exists());
        assertFalse(new File(dir, "old27").exists());
    }
}

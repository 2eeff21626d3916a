/*
 * Records crash traces in two ways: report sends an analytics event and then, when enabled,
 * appends a text record to a local log. writeCrashLog picks external or app-private storage in
 * getCrashDir and writes to a file named after today's date. Before each write, rotateFile moves a
 * full day file aside under a numbered name and trimOldFiles caps the directory's size. Both
 * outputs carry the same fields, including a SHA-1 of the installed APK that is computed once and
 * cached. The enabled flag is set per report by CrashReportService before report is called.
 */
package com.miui.zeus.crash;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.miui.zeus.utils.AppEnvironment;
import com.miui.zeus.utils.CollectionUtils;
import com.miui.zeus.utils.device.AndroidUtils;
import com.miui.zeus.utils.io.FileUtils;
import com.miui.zeus.utils.io.IoUtils;
import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.Tracker;

import common.diagnostics.base.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

class CrashRecorder {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile CrashRecorder instance = null;

    /**
     * Gates only the local file log and the analytics debug switch; the analytics event is tracked
     * either way.
     */
    private boolean enabled;

    private Context context;

    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd",
            Locale.CHINA);

    /**
     * Lowercase hex SHA-1 of the APK, set on the first successful hash and reused after that; it
     * stays empty after a failure, so the next call tries again.
     */
    private String sha1Cache;

    /**
     * Becomes true once getCrashDir picks app-private storage; the external branch does not reset
     * it.
     */
    private boolean internalStorage;

    private CrashRecorder() {
        context = AppEnvironment.getContext();
    }

    public static CrashRecorder getInstance() {
        if (instance == null) {
            synchronized (CrashRecorder.class) {
                if (instance == null) {
                    instance = new CrashRecorder();
                }
            }
        }

        return instance;
    }

    /**
     * Keeps the 30 most recently modified entries in the directory, rotated files included, and
     * deletes the rest. Example: 33 entries sorted newest first leave indices 30 to 32, the three
     * oldest, to delete.
     */
    private void trimOldFiles(File dir) {
        File[] subFiles = dir.listFiles();

        if (subFiles != null && subFiles.length > 30) {
            Arrays.sort(subFiles, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Comparing f2 with f1 sorts in descending order, newest first.
                    return Long.valueOf(f2.lastModified()).compareTo(
                            Long.valueOf(f1.lastModified()));
                }
            });

            for (int i = 30; i <= (subFiles.length - 1); i++) {
                subFiles[i].delete();
            }
        }
    }

    /**
     * Once the day file reaches 1 MiB (1048576 bytes), it is renamed to prefix@N, where N is one
     * past the highest numeric suffix already present. The next write then starts a fresh file
     * under the plain date name. A missing file has length 0 and is left alone.
     */
    private void rotateFile(File dir, final String prefix, File created) {
        if (created.length() < 1048576L) {
            return;
        }

        File[] allFiles = dir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(prefix) && filename.contains("@");
            }
        });

        File destFile = null;
        String newFileName = null;
        int lastIndex = 0;

        if (CollectionUtils.isArrayEmpty(allFiles)) {
            newFileName = prefix + "@" + 1;
            destFile = new File(dir, newFileName);
        } else {
            for (File file : allFiles) {
                String fileName = file.getName();
                String parts[] = fileName.split("@");
                if (parts.length > 1) {
                    String numberStr = parts[1];
                    // Non-numeric suffixes are ignored. Example: D@1, D@3 and D@x give lastIndex
                    // 3, so the new name is D@4.
                    if (TextUtils.isDigitsOnly(numberStr)) {
                        int index = Integer.valueOf(parts[1]);
                        if (index > lastIndex) {
                            lastIndex = index;
                        }
                    }
                }
            }

            newFileName = prefix + "@" + (lastIndex + 1);
            destFile = new File(dir, newFileName);
        }

        created.renameTo(destFile);
    }

    private void appendField(StringBuffer sb, String name, Object value) {
        sb.append(name).append(":").append(value).append("\n");
    }

    /**
     * External storage is used only when the app holds WRITE_EXTERNAL_STORAGE and the storage is
     * mounted. Otherwise the app's files directory is used and given the permissions that
     * FileUtils sets. Only the external path adds a package-name level.
     */
    private File getCrashDir() {
        File dir = null;
        boolean hasWritePermission = context.getPackageManager()
                .checkPermission(
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        context.getPackageName()) == PackageManager.PERMISSION_GRANTED;

        boolean sdCardAvaliable = Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState());

        if (!hasWritePermission || !sdCardAvaliable) {
            dir = new File(context.getFilesDir(),
                    "zeus/monitor/crash/");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            FileUtils.setDirPermission(dir);
            internalStorage = true;
        } else {
            String album = "zeus/monitor/crash/"
                    + context.getPackageName() + "/";

            dir = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath(), album);

            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        return dir;
    }

    /**
     * Does nothing without a context, with an empty message, or while disabled. Rotation and
     * trimming run before the write, so a full file is moved aside and the new record lands in a
     * fresh file named with today's yyyyMMdd date.
     */
    private void writeCrashLog(String message, String moduleName) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }

        if (!enabled) {
            return;
        }

        File crashDir = getCrashDir();
        String date = dateFormat.format(new Date());
        File currentLog = new File(crashDir, date);

        rotateFile(crashDir, date, currentLog);
        trimOldFiles(crashDir);

        // Applies only to a file that already exists; a file created by the write below is
        // adjusted on a later call.
        if (internalStorage && currentLog.exists()) {
            FileUtils.setFilePermission(currentLog);
        }

        // Each record is a set of name:value lines followed by a dashed separator, holding the
        // same fields that report sends to analytics.
        StringBuffer sb = new StringBuffer();

        appendField(sb, "exception", message);
        appendField(sb, "version",
                AndroidUtils.getSelfVersionCode(context));
        appendField(sb, "package_name", context.getPackageName());
        appendField(sb, "time", System.currentTimeMillis());
        appendField(sb, "sha1", getApkSha1());
        appendField(sb, "miui_name",
                AndroidUtils.getSystemPropertyOrUnknown());
        appendField(sb, "module_name", moduleName);
        appendField(sb, "debug", AndroidUtils.isDebug());

        sb.append("----------------------------------------------\n");

        RandomAccessFile raf = null;

        try {
            raf = new RandomAccessFile(currentLog, "rw");
            // Without this seek, "rw" mode would overwrite the file from offset 0.
            raf.seek(raf.length()); // append
            raf.write(sb.toString().getBytes());
            raf.close();
        } catch (Exception ioe) {
            Logger.error("CrashMonitorRecorder", "saveCrash", ioe);
        } finally {
            IoUtils.closeQuietly(raf);
        }
    }

    /**
     * Hashes the whole APK in 512 KiB chunks; returns null when the file is missing or reading
     * fails.
     */
    private String getApkSha1() {
        if (TextUtils.isEmpty(sha1Cache)) {
            String apkPath = context.getPackageResourcePath();
            File apkFile = new File(apkPath);

            if (!apkFile.exists()) {
                return null;
            }

            final char hexArray[] = { '0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

            FileInputStream fis = null;

            try {
                fis = new FileInputStream(apkFile);
                byte[] buf = new byte[512 * 1024];
                MessageDigest md = MessageDigest.getInstance("SHA-1");

                while (true) {
                    int c = fis.read(buf);

                    if (c == -1) {
                        break;
                    }

                    md.update(buf, 0, c);
                }

                byte[] digest = md.digest();
                StringBuffer sb = new StringBuffer(2 * digest.length);

                for (int i = 0; i < digest.length; i++) {
                    // Each byte gives two hex digits, high nibble first: byte 0xA7 yields "a7", so
                    // a 20-byte SHA-1 digest becomes 40 characters.
                    int high = (digest[i] & 0xf0) >> 4;
                    int low = digest[i] & 0x0f;

                    sb.append(hexArray[high]);
                    sb.append(hexArray[low]);
                }

                sha1Cache = sb.toString();
            } catch (Exception e) {
                Logger.error("CrashMonitorRecorder", "getApkSHA1", e);
                return null;
            } finally {
                IoUtils.closeQuietly(fis);
            }
        }

        return sha1Cache;
    }

    /**
     * Tracks the crash through analytics and, when enabled, appends it to the
     * local crash log.
     * 
     * @param exceptionInfo stack trace of the crash
     * @param moduleName name of the crashed module
     */
    public void report(String exceptionInfo, String moduleName) {
        // Must run off the main thread because it may hash the APK and write files;
        // CrashReportService calls it from its worker thread.
        AndroidUtils.checkNotMainThread();

        if (TextUtils.isEmpty(exceptionInfo)) {
            return;
        }

        // build the analytics action.
        Action packet = Actions.newCustomAction();

        packet.addParam("exception", exceptionInfo);
        packet.addParam("version",
                AndroidUtils.getSelfVersionCode(context));
        packet.addParam("package_name", context.getPackageName());
        packet.addParam("time", System.currentTimeMillis());
        packet.addParam("sha1", getApkSha1());
        packet.addParam("miui_name",
                AndroidUtils.getSystemPropertyOrUnknown());
        packet.addParam("module_name", moduleName);
        packet.addParam("debug", "" + AndroidUtils.isDebug());

        Analytics analytics = Analytics.getInstance(context);
        // Analytics debug output follows the same enabled flag as the file log.
        analytics.setDebugOn(enabled);

        Tracker tracker = analytics
                .getTracker("systemadsolution_crash");

        tracker.track("com.miui.systemAdSolution", packet);

        // Runs after tracking; writeCrashLog itself returns early when disabled.
        writeCrashLog(exceptionInfo, moduleName);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

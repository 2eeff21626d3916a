/*
 * Static helpers that read device identity, locale, screen, storage, package, thread and
 * foreground-app state from Android system services. IMEI and hashed MAC are cached in volatile
 * statics and persisted in a lazily created PrefStore, so once one read succeeds, later calls skip
 * the system service, even in a new process. Screen sizes are cached in memory only. Most lookups
 * catch exceptions and return a fallback instead of throwing: an empty string, null, -1, false, or
 * true for provisioning. Callers must handle those values; checkNotMainThread is the one helper
 * meant to throw.
 */
package com.miui.zeus.utils.device;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.miui.zeus.utils.GlobalHolder;
import com.miui.zeus.utils.HashUtils;
import com.miui.zeus.utils.PrefStore;
import common.diagnostics.base.logging.Logger;

import java.io.File;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * Android utils.
 */
public final class AndroidUtils {
    /**
     * Empty or null means not yet known. Both are retried on the next call rather than remembered
     * as a failure.
     */
    private static volatile String cachedImei;
    private static volatile String hashedWlanMac;
    /**
     * Created on first use by getRecordStore; volatile lets the double-checked locking there
     * publish a fully built instance.
     */
    private static volatile PrefStore recordStore;

    /**
     * 0 means not yet measured. Once set, the values are never refreshed for the life of the
     * process.
     */
    private static volatile int minScreenSize;
    private static volatile int maxScreenSize;

    private AndroidUtils() {
    }

    public static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // Only the hashed ID is returned; any failure, including one from hashing, yields an
            // empty string.
            return HashUtils.hash(androidId);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getRegion() {
        // A system property is preferred; the locale is consulted only when the property is empty.
        String region = SystemPropertyUtils.getString("", "");

        try {
            if (TextUtils.isEmpty(region)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // LocaleList is reached by reflection. A missing class or method throws into
                    // the catch below, which keeps whatever region already holds.
                    final Class<?> localeListCls = Class.forName("android.os.LocaleList");
                    Object localeListObj = localeListCls.getMethod("getDefault").invoke(null);
                    Object localeListCntObj = localeListObj.getClass().getMethod("size").invoke(localeListObj);

                    if (localeListCntObj instanceof Integer && (int) localeListCntObj > 0) {
                        Object localeObj = localeListObj.getClass().getMethod("get", int.class).invoke(localeListObj, 0);
                        Object regionObj = localeObj.getClass().getMethod("getCountry").invoke(localeObj);

                        if (regionObj instanceof String) {
                            region = (String) regionObj;
                        }
                    }
                }

                // Also covers pre-N devices and a first locale with an empty country.
                if (TextUtils.isEmpty(region)) {
                    region = Locale.getDefault().getCountry();
                }
            }
        } catch (Exception e) {
            Logger.error("AndroidUtils", "getRegion e : ", e);
        }
        return region;
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static float getDeviceDensity(Context context) {
        try {
            return context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            Logger.error("AndroidUtils", "getDeviceDensity exception", e);
        }
        // -1.0f signals that the density could not be read.
        return -1.0f;
    }

    public static String getCarrierName() {
        return SystemPropertyUtils.getString("ro.carrier.name", "");
    }

    public static int getMinScreenSize(Context context) {
        // The lazy init is unsynchronized, so concurrent first calls may each measure and write
        // the same value.
        if (minScreenSize == 0) {
            // From KitKat, getRealMetrics includes system bars, while the fallback uses the app's
            // display metrics. Example: a 1080x2340 display gives 1080 here and 2340 from
            // getMaxScreenSize in either orientation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                final DisplayMetrics dm = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getRealMetrics(dm);
                minScreenSize = Math.min(dm.heightPixels, dm.widthPixels);
            } else {
                minScreenSize = Math.min(context.getResources().getDisplayMetrics().widthPixels,
                        context.getResources().getDisplayMetrics().heightPixels);
            }
        }
        return minScreenSize;
    }

    public static boolean isDebug() {
        try {
            String packageName = GlobalHolder.getContext().getPackageName();
            // Reads the static DEBUG flag of the BuildConfig class named after the app package. If
            // no class exists under that name, the lookup throws and the result is false.
            return (boolean) Class.forName(packageName + ".BuildConfig").getField("DEBUG").get(null);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Caches and measures the same way as getMinScreenSize but keeps the larger dimension.
     */
    public static int getMaxScreenSize(Context context) {
        if (maxScreenSize == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                final DisplayMetrics dm = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getRealMetrics(dm);
                maxScreenSize = Math.max(dm.heightPixels, dm.widthPixels);
            } else {
                maxScreenSize = Math.max(context.getResources().getDisplayMetrics().widthPixels,
                        context.getResources().getDisplayMetrics().heightPixels);
            }
        }
        return maxScreenSize;
    }

    private static String getWlanMacAddress() {
        String macAddress = null;

        try {
            StringBuilder buf = new StringBuilder();
            // Reads the hardware address straight from the network interface list. Returns null
            // when no list is available, when no interface named wlan0 has a non-empty address, or
            // on any exception.
            final Enumeration<?> nis = NetworkInterface.getNetworkInterfaces();

            if (nis == null) {
                return null;
            }

            NetworkInterface ni = null;

            while (nis.hasMoreElements()) {
                ni = (NetworkInterface) nis.nextElement();

                if (ni != null && TextUtils.equals(ni.getName(), "wlan0")) {
                    final byte[] macBytes = ni.getHardwareAddress();
                    if (macBytes != null && macBytes.length > 0) {
                        for (byte b : macBytes) {
                            buf.append(String.format("", b));
                        }
                        int length = buf.length();
                        if (length > 0) {
                            buf.deleteCharAt(length - 1);
                        }
                        macAddress = buf.toString();
                        // Stops at the first wlan0 entry with a usable address.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("AndroidUtils", "Get the mac address on android M failed.", e);
        }

        return macAddress;
    }

    /**
     * The unlocked check avoids taking the lock once the store exists; the locked check stops two
     * racing threads from each creating one.
     */
    private static PrefStore getRecordStore() {
        if (recordStore == null) {
            synchronized (AndroidUtils.class) {
                if (recordStore == null) {
                    recordStore = new PrefStore("_m_rec");
                }
            }
        }

        return recordStore;
    }

    private static boolean isTopActivity(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the top task. getRunningTasks is deprecated since Lollipop and may report
        // only the caller's own tasks there. Exceptions propagate to isAppForeground, which
        // catches them.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty() && runningTaskInfos.get(0) != null
                && runningTaskInfos.get(0).topActivity != null
                && TextUtils.equals(runningTaskInfos.get(0).topActivity.getPackageName(), packageName)) {
            return true;
        }
        return false;
    }

    private static String getMacAddress(Context context) {
        String macAddress = null;

        try {
            // Below Marshmallow the address comes from WifiManager; from Marshmallow on, the
            // interface list is read instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                macAddress = wifiManager.getConnectionInfo().getMacAddress();
            } else {
                macAddress = getWlanMacAddress();
            }
        } catch (Exception e) {
            Logger.error("AndroidUtils", "Get the mac exception", e);
        }

        return macAddress;
    }

    /**
     * Get available size of /data in KB.
     *
     * @return Available size of /data in KB.
     */
    public static long getAvailableDataSize() {
        return getAvailableSize(Environment.getDataDirectory());
    }

    public static long getFileSizeKb(File file) {
        if (file == null) {
            return 0;
        }

        // Integer division truncates: 1500 bytes gives 1, and anything under 1024 bytes gives 0. A
        // missing file also has length 0.
        return file.length() / 1024;
    }

    public static Context getAppContext(Context context) {
        // Falls back to the given context, which may itself be null.
        if (context != null && context.getApplicationContext() != null) {
            return context.getApplicationContext();
        }

        return context;
    }

    public static PackageInfo getPackageInfo(Context context, String pluginPackageName, int flags) {
        try {
            // Any failure, such as the package not being installed, yields null.
            return context.getPackageManager().getPackageInfo(pluginPackageName, flags);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return -1 ,if the installed app is not found; -2, if the installed app
     * is disabled; version code found.
     */
    public static int getVersionCode(Context c, String packageName) {
        PackageInfo pi = getPackageInfo(c, packageName, 0);
        if (pi == null) {
            return -1;
        }
        // A disabled app returns -2 even when it is installed with a valid version.
        if (!pi.applicationInfo.enabled) {
            return -2;
        }
        return pi.versionCode;
    }

    /**
     * Get available size of certain partition.
     *
     * @param path The path of certain partition.
     * @return The available size of specific partition in KB.
     */
    private static long getAvailableSize(File path) {
        if (path == null) {
            return 0;
        }

        final StatFs mStatFs = new StatFs(path.getPath());
        // Casting before multiplying keeps the product in long. Example: 4096-byte blocks times
        // 1,000,000 available blocks is 4,096,000,000 bytes, past the int range, giving 4,000,000
        // KB.
        return (long) mStatFs.getBlockSize() * mStatFs.getAvailableBlocks() / 1024;
    }

    public static PackageInfo getArchivePackageInfo(Context c, String filePath, int flags) {
        if (c == null || filePath == null) {
            return null;
        }
        try {
            PackageManager pm = c.getPackageManager();
            // Parses the archive file without installing it; an unparsable file or any exception
            // yields null.
            return pm.getPackageArchiveInfo(filePath, flags);
        } catch (Exception e) {
            return null;
        }
    }

    public static void checkNotMainThread() {
        // The exception is unchecked, so a call from the main thread fails immediately.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("Should not run on main thread.");
        }
    }

    public static int getSelfVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    public static String getArchivePackageName(Context cxt, String filePath) {
        PackageInfo pi = getArchivePackageInfo(cxt, filePath, 0);
        if (pi != null) {
            return pi.packageName;
        }
        return null;
    }

    public static boolean isMainThread() {
        // Threads without a looper get null from myLooper, so they count as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Get the incremental build version.
     *
     * @return The incremental build version, or "UNKNOWN" if empty.
     */
    public static String getIncrementalVersion() {
        String incremental = Build.VERSION.INCREMENTAL;
        return TextUtils.isEmpty(incremental) ? "UNKNOWN" : Build.VERSION.INCREMENTAL;
    }

    public static String getArchiveVersionName(Context cxt, String filePath) {
        PackageInfo pi = getArchivePackageInfo(cxt, filePath, 0);
        if (pi != null) {
            return pi.versionName;
        }
        return null;
    }

    public static boolean isForeground(Context context) {
        // Delegates to isAppForeground with this app's own package name.
        return isAppForeground(context, context.getPackageName());
    }

    public static String getSystemPropertyOrUnknown() {
        return SystemPropertyUtils.getString("", "UNKNOWN");
    }

    public static String getPlatform() {
        String platform;
        Logger.verbose("AndroidUtils", "" + SystemPropertyUtils.get(""));
        Logger.verbose("AndroidUtils", "" + SystemPropertyUtils.get(""));
        if (SystemPropertyUtils.get("") != null || SystemPropertyUtils.get("") != null) {
            platform = "";
        } else {
            platform = "android";
        }
        return platform;
    }

    public static String getCurrentProcessName(Context context) {
        // Scans the running processes for this pid. Returns an empty string if none matches or if
        // the lookup throws, including when the process list is null.
        int pid = android.os.Process.myPid();
        String name = "";
        try {
            ActivityManager mActivityManager = (ActivityManager)
                    context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    name = appProcess.processName;
                    break;
                }
            }
        } catch (Exception e) {
            Logger.error("AndroidUtils", "get current process name exception ", e);
        }
        Logger.info("AndroidUtils", "current process name " + name + ", pid=" + pid);
        return name;
    }

    public static Signature[] getPackageSignatures(Context context, String archivePath) {
        // Signatures are read from the archive file, not from an installed package; the result is
        // null when the file cannot be parsed.
        final PackageInfo pi = getArchivePackageInfo(context, archivePath, PackageManager.GET_SIGNATURES);
        if (pi != null) {
            return pi.signatures;
        }
        return null;
    }

    public static boolean isDeviceProvisioned(Context context) {
        // A read failure returns true. A missing setting reads as 0 and so counts as not
        // provisioned.
        boolean provisioned = true;

        try {
            ContentResolver cr = context.getContentResolver();

            // From Jelly Bean MR1 the flag lives in Settings.Global; older releases keep it in
            // Settings.System.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                provisioned = Settings.Global.getInt(cr, "device_provisioned", 0) != 0;
            } else {
                provisioned = Settings.System.getInt(cr, "device_provisioned", 0) != 0;
            }

            if (!provisioned) {
                Logger.warn("AndroidUtils", "Provisioned: " + provisioned);
            }
        } catch (Exception e) {
            Logger.error("AndroidUtils", "isDeviceProvisioned exception", e);
            return true;
        }

        return provisioned;
    }

    public static String getImei(Context context) {
        // Lookup order is memory cache, then the record store, then TelephonyManager. Only a
        // non-empty IMEI is persisted, so failures are retried on later calls.
        if (TextUtils.isEmpty(cachedImei)) {
            PrefStore recordStore = getRecordStore();
            cachedImei = recordStore.getString("imei", null);

            if (TextUtils.isEmpty(cachedImei)) {
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // Throws without phone-state permission; the catch then leaves cachedImei as
                    // the store returned it, empty or null.
                    cachedImei = tm.getDeviceId();
                    if (!TextUtils.isEmpty(cachedImei)) {
                        recordStore.putString("imei", cachedImei);
                    }
                } catch (Exception e) {
                    Logger.error("AndroidUtils", "Get android id exception", e);
                }
            }
        }

        return cachedImei;
    }

    public static boolean isAppForeground(Context context, final String packageName) {
        if (context != null && !TextUtils.isEmpty(packageName)) {
            try {
                // From Lollipop, recent usage stats are consulted first. Older releases and an
                // empty usage result fall back to the running-task check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Comparator<UsageStats> comparator = new Comparator<UsageStats>() {
                        @Override
                        public int compare(UsageStats a, UsageStats b) {
                            // Orders by last use, newest first, so after sorting index 0 is the
                            // most recently used package.
                            return a.getLastTimeUsed() > b.getLastTimeUsed() ? -1 : (a.getLastTimeUsed() == b.getLastTimeUsed()) ? 0 : 1;
                        }
                    };
                    long now = System.currentTimeMillis();
                    Class usageStatsManagerClass = Class.forName("android.app.usage.UsageStatsManager");
                    Object usageStatsManager = context.getSystemService("usagestats");
                    // Queried by reflection over the last 60000 ms. An empty list, as when usage
                    // access has not been granted, falls through to isTopActivity.
                    Method queryUsageStats = usageStatsManagerClass.getDeclaredMethod("queryUsageStats", new Class[]{Integer.TYPE, Long.TYPE, Long.TYPE});
                    List<UsageStats> usageStats = (List<UsageStats>) queryUsageStats.invoke(usageStatsManager, new Object[]{UsageStatsManager.INTERVAL_BEST, now - 60000, now});
                    if (usageStats != null && usageStats.size() != 0) {
                        Collections.sort(usageStats, comparator);
                        // Example: package A last used at 5000 and package B at 30000 sort B
                        // first, so only B counts as foreground.
                        String top = usageStats.get(0).getPackageName();
                        Logger.debug("AndroidUtils", "top : " + top);
                        if (top.equals(packageName)) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        Logger.debug("AndroidUtils", "Query usage data fail");
                        return isTopActivity(context, packageName);
                    }
                } else {
                    return isTopActivity(context, packageName);
                }
            } catch (Exception e) {
                // Any reflection or service failure reports the app as not foreground; there is no
                // fallback to the task check here.
                Logger.error("AndroidUtils", "isForeground exception", e);
                return false;
            }
        } else {
            return false;
        }
    }

    public static String getLocale() {
        // Produces forms such as en_US.
        return Locale.getDefault() == null ? "" : Locale.getDefault().toString();
    }

    public static String getHashedImei(Context context) {
        // Returns null when no IMEI is available. Only the hash is returned, never the raw IMEI.
        String imei = getImei(context);

        if (!TextUtils.isEmpty(imei)) {
            return HashUtils.hash(imei);
        }
        return null;
    }

    public static String getLanguage() {
        // Same pattern as getRegion: the system property wins, and the default locale is the
        // fallback.
        String language = SystemPropertyUtils.getString("persist.sys.language", "");

        if (TextUtils.isEmpty(language)) {
            language = Locale.getDefault().getLanguage();
        }
        return language;
    }

    public static String getHashedWlanMac(Context context) {
        // Only the hash is cached and persisted, never the raw address. Lookup order and retry
        // behaviour match getImei, and the cached hash is logged on every call.
        if (TextUtils.isEmpty(hashedWlanMac)) {
            PrefStore recordStore = getRecordStore();
            hashedWlanMac = recordStore.getString("wlan_mac", null);

            if (TextUtils.isEmpty(hashedWlanMac)) {
                String mac = getMacAddress(context);
                if (!TextUtils.isEmpty(mac)) {
                    hashedWlanMac = HashUtils.hash(mac);
                    recordStore.putString("wlan_mac", hashedWlanMac);
                }
            }
        }
        Logger.info("AndroidUtils", "hashedMac: " + hashedWlanMac);
        return hashedWlanMac;
    }

    /**
     * Get system default UserAgent string.
     *
     * @return System default UserAgent string.
     */
    public static String getUserAgent() {
        // May be null when the runtime has not set http.agent.
        return System.getProperty("http.agent");
    }
}

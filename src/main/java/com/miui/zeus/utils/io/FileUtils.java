package com.miui.zeus.utils.io;

import java.io.File;

/**
 * Opens the crash logs of the app's private storage to reading by others; only the app writes.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Everyone may list and enter the folder; only the owner may change it.
     */
    public static void setDirPermission(File dir) {
        dir.setReadable(true, false);
        dir.setExecutable(true, false);
        dir.setWritable(true, true);
    }

    /**
     * Everyone may read the file; only the owner may write it.
     */
    public static void setFilePermission(File file) {
        file.setReadable(true, false);
        file.setWritable(true, true);
    }
}

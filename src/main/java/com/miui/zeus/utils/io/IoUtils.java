package com.miui.zeus.utils.io;

import java.io.Closeable;

public final class IoUtils {
    private IoUtils() {
    }

    /**
     * Closes the stream if there is one, ignoring a failure to close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}

package lib.sdk.base.util;

import android.widget.Toast;

import app.common.base.context.AppContext;

/**
 * Toasts shown on the application context, so any screen or helper can show one.
 */
public class ToastUtils {
    private ToastUtils() {
    }

    public static void show(String message) {
        Toast.makeText(AppContext.getInstance().getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String message) {
        Toast.makeText(AppContext.getInstance().getContext(), message, Toast.LENGTH_LONG).show();
    }
}

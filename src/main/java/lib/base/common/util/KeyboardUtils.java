/*
 * Hides the soft keyboard by asking InputMethodManager to close input for the window of the
 * activity's focused view; with nothing focused, it does nothing.
 */
package lib.base.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
    private KeyboardUtils() {
    }

    /**
     * Hides the soft keyboard shown for the activity's focused view, if any.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // A flags value of 0 closes the keyboard however it was opened.
            manager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}

/*
 * Loads a drawable resource through ContextCompat with the context's theme; an unknown id throws
 * Resources.NotFoundException.
 */
package lib.common.core.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class DrawableUtil {
    private DrawableUtil() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}

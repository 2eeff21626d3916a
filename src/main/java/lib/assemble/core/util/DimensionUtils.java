/*
 * Converts dp to whole pixels with the system density: 8 dp at density 2.0 is 16 px.
 */
package lib.assemble.core.util;

import android.content.res.Resources;

public class DimensionUtils {
    private DimensionUtils() {
    }

    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}

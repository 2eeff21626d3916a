package sdk.common.base.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class NetworkUtil {
    private NetworkUtil() {
    }

    /**
     * Whether the user has mobile data switched on; false where the system will not tell.
     */
    public static boolean isMobileDataEnabled(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return manager != null && manager.isDataEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }
}

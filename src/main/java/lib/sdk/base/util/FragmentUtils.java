package lib.sdk.base.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentUtils {
    private FragmentUtils() {
    }

    /**
     * Adds the fragment into the container under the tag and commits at once.
     */
    public static void add(FragmentManager manager, Fragment fragment, String tag, int containerId) {
        manager.beginTransaction().add(containerId, fragment, tag).commit();
    }
}

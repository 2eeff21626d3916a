package lib.assemble.core;

import com.privevia.assemble.R;

/**
 * Layouts of the assemble screens.
 */
public final class Layouts {
    private Layouts() {
    }

    public static final int activity_h5_webview = R.layout.activity_h5_webview;
}

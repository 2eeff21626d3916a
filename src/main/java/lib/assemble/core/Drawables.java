package lib.assemble.core;

import com.privevia.assemble.R;

/**
 * Drawables of the assemble screens.
 */
public final class Drawables {
    private Drawables() {
    }

    public static final int bg_fast_scroller_hint = R.drawable.bg_fast_scroller_hint;
}

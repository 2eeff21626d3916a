package lib.assemble.core;

import com.privevia.assemble.R;

/**
 * View ids of the assemble screens' layouts.
 */
public final class Ids {
    private Ids() {
    }

    public static final int web_view = R.id.web_view;
}

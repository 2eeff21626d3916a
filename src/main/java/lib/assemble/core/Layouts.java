/*
 * Copies six R.layout values of the assemble module into constants of the same names. The private
 * constructor keeps the class a holder of these fields only.
 */
package lib.assemble.core;

import com.privevia.assemble.R;

/**
 * Layouts of the assemble screens.
 */
public final class Layouts {
    private Layouts() {
    }

    public static final int activity_h5_webview = R.layout.activity_h5_webview;
    public static final int activity_contact_select = R.layout.activity_contact_select;
    public static final int view_contact_fast_scroller_hint = R.layout.view_contact_fast_scroller_hint;
    public static final int item_contact_fast_scroller_hint = R.layout.item_contact_fast_scroller_hint;
    public static final int item_contact_letter = R.layout.item_contact_letter;
    public static final int item_contact = R.layout.item_contact;
}

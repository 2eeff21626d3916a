/*
 * Copies fourteen R.id values of the assemble module into constants of the same names. The private
 * constructor keeps the class a holder of these fields only.
 */
package lib.assemble.core;

import com.privevia.assemble.R;

/**
 * View ids of the assemble screens' layouts.
 */
public final class Ids {
    private Ids() {
    }

    /**
     * Each constant holds the same int as the R.id field it copies, so findViewById gets the same
     * view with either one.
     */
    public static final int web_view = R.id.web_view;
    public static final int btn_back = R.id.btn_back;
    public static final int cb_select_all = R.id.cb_select_all;
    public static final int fast_scroller_hint = R.id.fast_scroller_hint;
    public static final int rv_contact = R.id.rv_contact;
    public static final int rv_hint = R.id.rv_hint;
    public static final int slide_bar = R.id.slide_bar;
    public static final int tv_confirm = R.id.tv_confirm;
    public static final int tv_hint_item = R.id.tv_hint_item;
    public static final int tv_hint_letter = R.id.tv_hint_letter;
    public static final int tv_letter = R.id.tv_letter;
    public static final int tv_name = R.id.tv_name;
    public static final int tv_number = R.id.tv_number;
    public static final int cb_selected = R.id.cb_selected;
}

package com.brilavio.tvproject.ui.web.video;

/**
 * The 小姐姐 tab: the "girl" category's videos.
 */
public class GirlFragment extends VideoGridFragment {
    public GirlFragment() {
        super("girl");
    }
}

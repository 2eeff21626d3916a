package com.brilavio.tvproject.ui.web.video;

/**
 * The 情侣 tab: the "couple" category's videos.
 */
public class CoupleFragment extends VideoGridFragment {
    public CoupleFragment() {
        super("couple");
    }
}

package com.brilavio.tvproject.ui.web.video;

/**
 * The 搞笑 tab: the "funny" category's videos.
 */
public class FunnyFragment extends VideoGridFragment {
    public FunnyFragment() {
        super("funny");
    }
}

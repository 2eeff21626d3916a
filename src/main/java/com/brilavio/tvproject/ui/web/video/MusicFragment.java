package com.brilavio.tvproject.ui.web.video;

/**
 * The 音乐 tab: the "music" category's videos.
 */
public class MusicFragment extends VideoGridFragment {
    public MusicFragment() {
        super("music");
    }
}

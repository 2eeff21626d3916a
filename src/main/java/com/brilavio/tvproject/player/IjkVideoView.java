package com.brilavio.tvproject.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The app's video view, on the platform's VideoView: plays a URL, pauses and goes on from where
 * it paused, and loops when asked.
 */
public class IjkVideoView extends VideoView {
    private String url;
    private boolean looping;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(looping);
            }
        });
    }

    public void startPlay(String url) {
        this.url = url;
        setVideoPath(url);
        start();
    }

    /**
     * Takes effect when the video is prepared, so it may follow startPlay.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Goes on playing after pause(); does nothing before startPlay or after releasePlayer.
     */
    @Override
    public void resume() {
        if (url != null) {
            start();
        }
    }

    public void releasePlayer() {
        url = null;
        stopPlayback();
    }
}

/*
 * Stand-in for the Lelink cast SDK's playback callback (mirroring and media alike). onError's
 * what is PLAY_ERROR, with NOT_CONNECTED or MEDIA_UNREADABLE as extra.
 */
package com.hpplay.sdk.source.api;

public interface ILelinkPlayerListener {
    int PLAY_ERROR = 210000;
    int NOT_CONNECTED = 210001;
    int MEDIA_UNREADABLE = 210002;

    void onStart();

    void onPause();

    void onPositionUpdate(long duration, long position);

    void onStop();

    void onSeekComplete(int position);

    void onLoading();

    void onCompletion();

    void onInfo(int what, int extra);

    void onError(int what, int extra);

    void onVolumeChanged(float percent);
}

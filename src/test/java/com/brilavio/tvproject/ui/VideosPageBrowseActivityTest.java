/*
 * Robolectric tests of VideosPageBrowseActivity, the vertical pager of small videos opened from a
 * cover. open builds the intent as a cover click does, with the whole list and the chosen item,
 * and page takes the first laid-out page. Casting goes through the PlayerManager singleton, whose
 * search finds the names set in the ControlPoint renderers property, so findTv decides which TV
 * exists before any connect. The tests check local looping playback, casting with its controls,
 * the back path, and flinging to a last page that holds an ad.
 */
package com.brilavio.tvproject.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilavio.tvproject.R;
import com.brilavio.tvproject.api.domain.SmallVideoDO;
import com.privevia.backend.BackendRule;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import lib.cast.core.player.PlayerManager;
import lib.sdk.ad.config.AdSwitch;

import static com.privevia.backend.BackendRule.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideosPageBrowseActivityTest {

    /**
     * An is_ad of 1 marks the item as an ad in these tests.
     */
    private static SmallVideoDO video(String tag, int ad, String url) {
        SmallVideoDO video = new SmallVideoDO();
        video.tag = tag;
        video.is_ad = ad;
        video.view_video = url;
        return video;
    }

    /** Opens the pages as a cover does, at the given item of the list. */
    private static Activity open(int current, SmallVideoDO... videos) {
        // The extra keys match those a cover click sends in the SmallVideoActivity test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideosPageBrowseActivity.class)
                .putParcelableArrayListExtra("extra_domain_list", new ArrayList<>(Arrays.asList(videos)))
                .putExtra("extra_domain", videos[current]);
        Activity activity = Robolectric.buildActivity(VideosPageBrowseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View page(Activity activity) {
        // Child 0 is the page currently laid out on screen.
        return ((RecyclerView) activity.findViewById(R.id.layout_recyclerview)).getChildAt(0);
    }

    private static VideoView player(View page) {
        return page.findViewById(R.id.ijkVideoView);
    }

    private static Device findTv(String names) {
        System.setProperty(ControlPoint.RENDERERS, names);
        PlayerManager.getInstance().init(RuntimeEnvironment.getApplication());
        // An empty name list returns null without calling search, so no TV exists; otherwise the
        // first found device is used.
        return names.isEmpty() ? null : PlayerManager.getInstance().search().get(0);
    }

    @Test
    public void theChosenVideoPlaysLoopingAndCastsOnceATvIsConnected() {
        findTv("");
        // An ad with the same URL is not the chosen video.
        Activity activity = open(1, video("广告", 1, "http://localhost/a.mp4"),
                video("古风", 0, "http://localhost/a.mp4"), video("街舞", 0, "http://localhost/b.mp4"));
        View page = page(activity);
        // The page shows item 1's title and URL.
        assertEquals("古风", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://localhost/a.mp4", shadowOf(player(page)).getVideoPath());
        assertTrue(player(page).isPlaying());
        MediaPlayer media = new MediaPlayer();
        // The prepared listener is fed a new MediaPlayer, and it turns looping on for the player
        // it is handed.
        shadowOf(player(page)).getOnPreparedListener().onPrepared(media);
        assertTrue(media.isLooping());

        // With no connected TV the cast button shows a message and opens ConnectActivity.
        assertEquals("还未连接设备", tap(activity, R.id.btn_play_on_tv));
        assertEquals(ConnectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Device tv = findTv("客厅电视");
        PlayerManager.getInstance().connect(tv);
        // Once connected, casting sends the page's URL to the TV and stops the local player.
        assertEquals("正在投屏", tap(activity, R.id.btn_play_on_tv));
        assertEquals("http://localhost/a.mp4", tv.getUrl());
        assertEquals(Device.PLAYING, tv.getState());
        assertFalse(player(page).isPlaying());
        tap(activity, R.id.btn_volume_increase);
        // The volume button leaves the TV at 60.
        assertEquals(60, tv.getVolume());
        tap(activity, R.id.btn_stop_on_tv);
        assertEquals(Device.STOPPED, tv.getState());
        // Stopping the cast starts local playback again.
        assertTrue(player(page).isPlaying());

        // Back goes through the closing reward ad, which the stand-in doesn't serve.
        AdSwitch.setConfig("1");
        tap(activity, R.id.iv_back);
        // Closing is not immediate: the screen finishes only after the looper runs the posted
        // work.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void flingingToTheLastPageReleasesTheVideoAndAnAdShowsOnlyItsFrame() {
        Activity activity = open(0, video("街舞", 0, "http://localhost/b.mp4"), video("广告", 1, "http://localhost/ad.mp4"));
        View first = page(activity);
        RecyclerView pages = activity.findViewById(R.id.layout_recyclerview);
        // A drag that shows part of the next page, then a fling.
        pages.scrollBy(0, 100);
        // The 100 px scroll shows part of the next page; the fling at 4000 px/s then carries on to
        // it, and two seconds of idling let it settle.
        pages.fling(0, 4000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The first page's player stops once it is scrolled away.
        assertFalse(player(first).isPlaying());
        View ad = page(activity);
        // The ad page hides the video area, shows the ad frame and sets no video path.
        assertEquals(View.GONE, ad.findViewById(R.id.rl_video).getVisibility());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.fl_ad_layout).getVisibility());
        assertNull(shadowOf(player(ad)).getVideoPath());
        // Reaching the last page shows a toast.
        assertEquals("到底了", BackendRule.toast());
    }
}

/*
 * Robolectric tests of the web search screen. It is opened with a keyword that ends up in the
 * loaded search URL, and the resources its WebView client is told about are filtered into a video
 * list. A row from that list casts to the TV connected through PlayerManager. The playback
 * controls must refuse to act without a connection. The back key must close the list panel, then
 * step back through the page history, then finish.
 */
package com.brilavio.tvproject.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilavio.tvproject.R;
import com.brilavio.tvproject.ui.web.ProjectorFragment;

import org.fourthline.cling.model.meta.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import lib.cast.core.player.PlayerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebSearchActivityTest {

    /**
     * Starts the screen with the keyword in the "extra_words" extra, then runs the main-looper
     * work due within the next second, so the search page load has been issued before the caller
     * checks it.
     */
    private WebSearchActivity open(String words) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebSearchActivity.class)
                .putExtra("extra_words", words);
        WebSearchActivity activity = Robolectric.buildActivity(WebSearchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void videoResourcesAreListedOnceNewestFirstAndARowCastsIt() {
        // The connect screen is opened with a renderer name first, and the search below must then
        // return a device, since get(0) throws on an empty list.
        ConnectActivityTest.open("TV-W").finish();
        Device tv = PlayerManager.getInstance().search().get(0);
        PlayerManager.getInstance().connect(tv);
        WebSearchActivity activity = open("cat");
        WebView web = activity.findViewById(R.id.progressWebView);
        ShadowWebView shadowWeb = shadowOf(web);
        assertTrue(shadowWeb.getLastLoadedUrl().endsWith("word=cat"));

        // The WebView hands every resource of the page to its client.
        WebViewClient client = shadowWeb.getWebViewClient();
        // Of these four, the repeated a.MP4 counts once and the PNG not at all, so two videos are
        // expected; an upper-case extension followed by a query still counts.
        for (String url : new String[]{"http://localhost/a.MP4?t=1", "http://localhost/logo.png",
                "http://localhost/a.MP4?t=1", "http://localhost/b.mkv"}) {
            client.onLoadResource(web, url);
        }
        View panel = activity.findViewById(R.id.rl_projector_list);
        // The play button inside fl_wraper shows the list panel, and idling afterwards lets the
        // RecyclerView lay out its rows before getChildAt is used.
        activity.findViewById(R.id.fl_wraper).findViewById(R.id.btn_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("页面中发现 2 个视频\n点击投屏按钮开始投屏吧",
                ((TextView) activity.findViewById(R.id.tv_projector_list_title)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Newest first: b.mkv was reported last, so it is row 0.
        View newest = list.getChildAt(0);
        assertEquals("http://localhost/b.mkv", ((TextView) newest.findViewById(R.id.et_url)).getText().toString());

        newest.findViewById(R.id.iv_play).performClick();
        assertEquals("http://localhost/b.mkv", tv.getUrl());
        assertEquals(Device.PLAYING, tv.getState());
        // urlList is static on ProjectorFragment, so this URL stays there for later tests unless
        // they clear it, as ProjectorFragmentTest does.
        assertTrue(ProjectorFragment.urlList.contains("http://localhost/b.mkv"));

        // Back closes the panel, then walks the page history, then leaves.
        activity.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        // With page history available, back calls goBack once instead of finishing.
        shadowWeb.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowWeb.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void controlsNeedAConnectedTv() {
        ConnectActivityTest.open("").finish();
        WebSearchActivity activity = open("cat");
        for (int id : new int[]{R.id.btn_play, R.id.btn_pause, R.id.btn_stop, R.id.btn_volume_add, R.id.btn_volume_less}) {
            activity.findViewById(R.id.rl_projector_list).findViewById(id).performClick();
            assertEquals("还未连接设备", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void theWholeKeywordIsSearched() {
        // Space, ampersand, hash, plus and percent are all percent-encoded, with space as %20
        // rather than +, so the whole phrase reaches the search as one word parameter.
        WebView web = open("tom & jerry #1+2%").findViewById(R.id.progressWebView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("word=tom%20%26%20jerry%20%231%2B2%25"));
    }
}

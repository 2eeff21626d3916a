/*
 * Tests the projector tab, hosted through host, which HelpFragmentTest also uses. Typing a keyword
 * and tapping search, or tapping a history entry, opens WebSearchActivity with the keyword in
 * extra_words. The history shows three keywords, newest first and without repeats. The record list
 * plays its URL on the connected TV, and every playback control first checks for a connection.
 * urlList and historyList are static and outlive each test, so setUp clears them.
 */
package com.brilavio.tvproject.ui.web;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brilavio.tvproject.R;
import com.brilavio.tvproject.ui.ConnectActivity;
import com.brilavio.tvproject.ui.WebSearchActivity;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import lib.cast.core.player.PlayerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProjectorFragmentTest {
    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;

    /**
     * Hosts the fragment as a tab is hosted: in an AppCompatActivity through the support manager.
     */
    static ActivityController<AppCompatActivity> host(Fragment fragment) {
        // commitNow adds the fragment at once, and the idle then runs the work its views posted,
        // so callers can look its views up straight away.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Before
    public void setUp() {
        ProjectorFragment.urlList.clear();
        ProjectorFragment.historyList.clear();
        // An empty renderer list means the search finds no device, so each test starts
        // unconnected.
        System.setProperty(ControlPoint.RENDERERS, "");
        PlayerManager.getInstance().search();
        // One URL is seeded before the fragment is created so the record list has a row to play.
        ProjectorFragment.urlList.add("http://localhost/v.mp4");
        controller = host(new ProjectorFragment());
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String searched() {
        // getNextStartedActivity also removes the intent it returns, so each call sees the
        // following start.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebSearchActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("extra_words");
    }

    @Test
    public void keywordsOpenTheSearchAndEnterTheHistoryNewestFirstOnce() {
        // A repeated keyword keeps its first place instead of moving up: after a, b, a, c, d the
        // history reads d, c, b, a, and the three slots show d, c, b.
        for (String keyword : new String[]{"a", "b", "a", "c", "d"}) {
            ((EditText) activity.findViewById(R.id.et_search)).setText(keyword);
            activity.findViewById(R.id.tv_search).performClick();
            assertEquals(keyword, searched());
        }
        assertEquals("d", text(R.id.tv_history_1));
        assertEquals("c", text(R.id.tv_history_2));
        assertEquals("b", text(R.id.tv_history_3));

        // Searching from a history entry does not reorder it, so d stays on top.
        activity.findViewById(R.id.tv_history_3).performClick();
        assertEquals("b", searched());
        assertEquals("d", text(R.id.tv_history_1));

        ((EditText) activity.findViewById(R.id.et_search)).setText("");
        // An empty keyword starts nothing.
        activity.findViewById(R.id.tv_search).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void controlsCheckTheConnectionThenDriveTheTv() {
        int[] controls = {R.id.btn_play, R.id.btn_pause, R.id.btn_stop, R.id.btn_volume_add, R.id.btn_volume_less};
        RecyclerView list = activity.findViewById(R.id.recordRecyclerView);
        list.getChildAt(0).findViewById(R.id.iv_play).performClick();
        assertEquals("还未连接设备", ShadowToast.getTextOfLatestToast());
        for (int id : controls) {
            activity.findViewById(id).performClick();
            assertEquals("还未连接设备", ShadowToast.getTextOfLatestToast());
        }
        assertEquals("未连接设备", text(R.id.btn_device));

        // Naming a renderer and searching again yields a device to connect; pause and resume then
        // refresh the device button with its name.
        System.setProperty(ControlPoint.RENDERERS, "TV-P");
        Device tv = PlayerManager.getInstance().search().get(0);
        PlayerManager.getInstance().connect(tv);
        controller.pause().resume();
        assertEquals("TV-P", text(R.id.btn_device));

        list.getChildAt(0).findViewById(R.id.iv_play).performClick();
        assertEquals("http://localhost/v.mp4", tv.getUrl());
        assertEquals("object.item.videoItem", tv.getMediaClass());
        assertEquals(Device.PLAYING, tv.getState());
        activity.findViewById(R.id.btn_pause).performClick();
        assertEquals(Device.PAUSED, tv.getState());
        activity.findViewById(R.id.btn_stop).performClick();
        assertEquals(Device.STOPPED, tv.getState());
        activity.findViewById(R.id.btn_play).performClick();
        assertEquals(Device.PLAYING, tv.getState());
        activity.findViewById(R.id.btn_volume_add).performClick();
        // The volume moves in steps of ten: one step up gives 60 and two down give 40, which puts
        // the starting volume at 50.
        assertEquals(60, tv.getVolume());
        activity.findViewById(R.id.btn_volume_less).performClick();
        activity.findViewById(R.id.btn_volume_less).performClick();
        assertEquals(40, tv.getVolume());

        // Once connected, the device button still leads to the connect screen.
        activity.findViewById(R.id.btn_device).performClick();
        assertEquals(ConnectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Robolectric tests of the home screen's file entries and device button. The video, image and
 * music entries open a system picker for their type and cast the picked file to the connected TV
 * with a matching media class. Without a device they show a toast and open the connect screen.
 * Without storage permission an entry first opens a permission request screen. setUp names one
 * renderer through a system property and searches, so connectTv can take the first result, and
 * nextStarted idles the main looper before reading the next started activity.
 */
package com.brilavio.tvproject.ui.web;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;

import com.brilavio.tvproject.R;
import com.brilavio.tvproject.le.QuickActivity;
import com.brilavio.tvproject.ui.ConnectActivity;
import com.brilavio.tvproject.ui.HomeActivity;
import com.privevia.assemble.permission.PermissionRequestActivity;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import lib.cast.core.player.PlayerManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private org.robolectric.android.controller.ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() {
        // The renderer name set here is what the device button must show once connected.
        System.setProperty(ControlPoint.RENDERERS, "客厅电视");
        PlayerManager.getInstance().search();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
    }

    private Device connectTv() {
        Device tv = PlayerManager.getInstance().search().get(0);
        PlayerManager.getInstance().connect(tv);
        return tv;
    }

    /**
     * Returns null once no further activity has been started; the drain loop in the denial test
     * relies on that.
     */
    private Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Taps an entry, lets the storage request go through, and returns what opened next. */
    private Intent tapGranted(int id) {
        // Both storage permissions are granted before the tap, so no request screen comes first
        // and the next started activity is the picker itself.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(id).performClick();
        return nextStarted();
    }

    private void pick(Intent picker, String path) {
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("file://" + path)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void picksAVideoAndPlaysItOnTheConnectedTv() {
        // No device is connected yet, so the device button leads to the connect screen.
        home.findViewById(R.id.btn_device).performClick();
        assertEquals(ConnectActivity.class.getName(), nextStarted().getComponent().getClassName());

        Device tv = connectTv();
        // Pausing and resuming makes the home screen refresh the device button, which then shows
        // the connected renderer's name.
        controller.pause().resume();
        assertEquals("客厅电视", ((Button) home.findViewById(R.id.btn_device)).getText().toString());

        Intent picker = tapGranted(R.id.ll_video);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("video/*", picker.getType());
        pick(picker, "/sdcard/movie.mp4");
        assertEquals("/sdcard/movie.mp4", tv.getUrl());
        assertEquals(Device.PLAYING, tv.getState());
    }

    @Test
    public void eachPickerPlaysItsOwnTypeAndNoDeviceLeadsToConnect() {
        Device tv = connectTv();
        pick(tapGranted(R.id.ll_image), "/sdcard/a.jpg");
        assertEquals("object.item.imageItem", tv.getMediaClass());
        pick(tapGranted(R.id.ll_music), "/sdcard/a.mp3");
        assertEquals("object.item.audioItem", tv.getMediaClass());
        pick(tapGranted(R.id.ll_video), "/sdcard/a.mp4");
        assertEquals("object.item.videoItem", tv.getMediaClass());
        assertEquals("/sdcard/a.mp4", tv.getUrl());

        // Emptying the renderer list and searching again leaves no device, so the next pick is
        // refused with a toast and the connect screen opens instead.
        System.setProperty(ControlPoint.RENDERERS, "");
        PlayerManager.getInstance().search();
        pick(tapGranted(R.id.ll_video), "/sdcard/b.mp4");
        assertEquals("还未连接设备, 无法投屏", ShadowToast.getTextOfLatestToast());
        assertEquals(ConnectActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void deniedStorageIsToldAndTheMediaEntryOpensQuickSend() {
        home.findViewById(R.id.ll_video).performClick();
        Intent request = nextStarted();
        assertEquals(PermissionRequestActivity.class.getName(), request.getComponent().getClassName());
        PermissionRequestActivity screen = Robolectric.buildActivity(PermissionRequestActivity.class, request).setup().get();
        // Denies the write permission, -1 being PackageManager.PERMISSION_DENIED; the screen must
        // then show the storage-denied toast.
        screen.onRequestPermissionsResult(33, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals("存储权限被拒绝，请在设置中打开此权限", ShadowToast.getTextOfLatestToast());
        // Drains every activity started after the denial, and each one must be a system permission
        // request.
        for (Intent next; (next = nextStarted()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next.getAction());
        }

        // With access granted, the media entry opens QuickActivity rather than a picker.
        assertEquals(QuickActivity.class.getName(), tapGranted(R.id.ll_media).getComponent().getClassName());
    }
}

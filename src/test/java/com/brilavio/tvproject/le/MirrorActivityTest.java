/*
 * Robolectric tests drive MirrorActivity against the casting SDK singleton. Each test builds the
 * activity, idles the main looper so work posted there runs, then clicks views and checks the
 * label texts, the device dialog's tick marks, and the SDK's state and connected IP. They cover
 * the first connect, switching receivers, mirroring with sound, stopping, a delayed finish on
 * quit, play errors, disconnects, and callbacks arriving off the main thread.
 */
package com.brilavio.tvproject.le;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilavio.tvproject.R;
import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MirrorActivityTest {
    private final LelinkSourceSDK sdk = LelinkSourceSDK.getInstance();

    private MirrorActivity start() {
        // setup() runs the activity through create, start, resume and visible before the looper is
        // idled.
        MirrorActivity activity = Robolectric.buildActivity(MirrorActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(MirrorActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The dialog's row at that position: its tick shown or not. */
    private static View row(Dialog dialog, int position) {
        // findViewHolderForAdapterPosition returns null for rows not yet laid out, so callers idle
        // the looper before asking.
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void connectsTheFirstReceiverMirrorsWithSoundAndQuitsAfterASecond() {
        MirrorActivity activity = start();
        assertEquals("客厅电视", text(activity, R.id.tv_device));
        // On start the activity must already be connected to the first receiver, both on screen
        // and in the SDK.
        assertEquals("127.0.0.1", sdk.getConnectedDevice().getIp());

        // Sound is switched on before mirroring starts, and the player info must then carry mirror
        // audio.
        activity.findViewById(R.id.toggle_button_voice).performClick();
        activity.findViewById(R.id.im_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("镜像投屏中", text(activity, R.id.tv_status));
        assertEquals(LelinkSourceSDK.STATE_MIRRORING, sdk.getState());
        assertTrue(sdk.getPlayerInfo().isMirrorAudioEnable());
        // pressed again, with the stop icon shown, it stops
        activity.findViewById(R.id.im_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LelinkSourceSDK.STATE_IDLE, sdk.getState());
        // A third press comes just before quitting; the check below requires the SDK to be idle
        // after the quit whatever that press did.
        activity.findViewById(R.id.im_btn).performClick();

        activity.findViewById(R.id.btn_quit).performClick();
        assertEquals(LelinkSourceSDK.STATE_IDLE, sdk.getState());
        // The finish is delayed: it has not happened after 900 ms but has by 1100 ms, so the delay
        // lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void marksByIpAndFallsBackToIdleOnDisconnectAndError() {
        MirrorActivity activity = start();
        // Tapping the device label opens the receiver dialog, which becomes the latest shown
        // dialog.
        activity.findViewById(R.id.tv_device).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // The tick follows the connected receiver's IP, so only the first row shows it.
        assertEquals(View.VISIBLE, row(dialog, 0).findViewById(R.id.im_selected).getVisibility());
        assertEquals(View.INVISIBLE, row(dialog, 1).findViewById(R.id.im_selected).getVisibility());

        // Picking the second row must reconnect the SDK to that receiver and relabel the screen.
        row(dialog, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("卧室电视", text(activity, R.id.tv_device));
        assertEquals("127.0.0.2", sdk.getConnectedDevice().getIp());
        // Showing the same dialog again must move the tick to the second row.
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, row(dialog, 0).findViewById(R.id.im_selected).getVisibility());
        assertEquals(View.VISIBLE, row(dialog, 1).findViewById(R.id.im_selected).getVisibility());
        dialog.dismiss();

        // a play error puts the screen back to idle
        activity.findViewById(R.id.im_btn).performClick();
        LelinkPlayerInfo unreadable = new LelinkPlayerInfo();
        unreadable.setLelinkServiceInfo(sdk.getConnectedDevice());
        unreadable.setLoaclUri(Uri.parse("file:///no/such/file.mp4"));
        // Playing a local file that cannot be read makes the SDK report an error, which must put
        // the status text and state back to idle.
        sdk.startPlayMedia(unreadable);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("目前暂未进行镜像投屏", text(activity, R.id.tv_status));
        assertEquals(LelinkSourceSDK.STATE_IDLE, sdk.getState());

        // after a disconnect the mirror button opens the device dialog instead of mirroring
        activity.findViewById(R.id.im_btn).performClick();
        // The disconnect happens while the mirror button is in use, and the status must still fall
        // back to idle.
        sdk.disConnect(sdk.getConnectedDevice());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("目前暂未进行镜像投屏", text(activity, R.id.tv_status));
        // With no receiver connected, the mirror button reopens the device dialog with no row
        // ticked and starts nothing.
        activity.findViewById(R.id.im_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals(View.INVISIBLE, row(dialog, 1).findViewById(R.id.im_selected).getVisibility());
        assertEquals(LelinkSourceSDK.STATE_IDLE, sdk.getState());
    }

    @Test
    public void aSearchWithoutAListAndADisconnectBeforeTheConnectIsShownLeaveNoReceiver() throws Exception {
        MirrorActivity activity = start();
        // The listener is read from the activity's private field so the test can feed it a result
        // directly.
        IBrowseListener browse = ReflectionHelpers.getField(activity, "browseListener");
        // A successful search with a null list must not crash or pick a receiver, so the label
        // keeps its not-connected text.
        browse.onBrowse(IBrowseListener.BROWSE_SUCCESS, null);
        assertEquals("暂未连接到设备", text(activity, R.id.tv_device));

        // the SDK's own thread reports a connect, then its loss before the screen shows it
        IConnectListener connect = ReflectionHelpers.getField(activity, "connectListener");
        // Taken before the thread starts, so the lambda captures one fixed receiver for both
        // callbacks.
        LelinkServiceInfo receiver = sdk.getConnectedDevice();
        Thread sdkThread = new Thread(() -> {
            connect.onConnect(receiver, IConnectListener.CONNECTED);
            connect.onDisconnect(receiver, IConnectListener.DISCONNECTED, 0);
        });
        sdkThread.start();
        // join ensures both callbacks have run before the looper is idled, so anything they posted
        // to the main thread runs in order.
        sdkThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.im_btn).performClick();
        // The disconnect must win over the earlier connect, so the mirror button opens the device
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

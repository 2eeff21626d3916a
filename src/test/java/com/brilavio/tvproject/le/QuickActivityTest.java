/*
 * Robolectric tests drive QuickActivity through its media picker, its result codes, the round-menu
 * controls and a trip to the mirror screen. Each outcome is read back from the LelinkSourceSDK
 * instance: its state, player info, volume and received byte count. The start, tap and touch
 * helpers each drain the main looper after acting, so work the activity posted reaches the SDK and
 * the views before the asserts run. The SDK keeps its state across steps, so asserts such as the
 * volume checks compare against values read earlier in the same test.
 */
package com.brilavio.tvproject.le;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilavio.tvproject.R;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.IBrowseListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuickActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The asserts read the activity's effects from this instance, so they depend on getInstance
     * handing back the object the activity sends to.
     */
    private final LelinkSourceSDK sdk = LelinkSourceSDK.getInstance();

    private QuickActivity start() {
        // setup takes the activity through create, start and resume. The idle that follows runs
        // what it posted while starting, such as the label on the search button checked below.
        QuickActivity activity = Robolectric.buildActivity(QuickActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void tap(Activity activity, int id) {
        // performClick runs the listener at once; the idle then runs anything that listener
        // posted.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger on the round menu at that share of its width and height. */
    private void touch(Activity activity, float x, float y) {
        // The fractions are scaled by the menu's laid-out size, so 0.1, 0.5 on a 300 by 300 view
        // lands at 30, 150, the middle of the left side.
        View menu = activity.findViewById(R.id.roundMenuView);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down then an up at the same point forms one tap. Both use time 0 and no meta
            // state, so the view sees just the position.
            menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * menu.getWidth(), y * menu.getHeight(), 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendsThePickedVideoAndTheRoundMenuControlsIt() throws Exception {
        // The file holds 12345 zero bytes; the received-bytes assert compares against this size,
        // so the whole file must reach the SDK.
        File video = folder.newFile("clip.mp4");
        Files.write(video.toPath(), new byte[12345]);
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        // Both storage permissions are granted before the activity starts, so any check it makes
        // for them passes.
        app.grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        QuickActivity activity = start();
        // The button already shows the connected label at launch, so the SDK reports a connected
        // receiver before the test does anything.
        assertEquals("已连接 客厅电视", ((TextView) activity.findViewById(R.id.btn_search)).getText().toString());

        tap(activity, R.id.btn_select_media);
        // Select media opens a popup window; its video entry starts a picker for a result with a
        // video MIME type.
        app.getLatestPopupWindow().getContentView().findViewById(R.id.tv_type_video).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("video/*", picker.intent.getType());
        // receiveResult delivers the result with the request code the picker was started with, so
        // the code chosen for the video entry is the one handled.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已选择 " + video.getPath(), ((TextView) activity.findViewById(R.id.tv_media_select_path)).getText().toString());
        // The pick alone starts casting: the state is playing, the type is 102 and all 12345 bytes
        // arrived.
        assertEquals(LelinkSourceSDK.STATE_PLAYING, sdk.getState());
        assertEquals(102, sdk.getPlayerInfo().getType());
        assertEquals(12345, sdk.getReceivedBytes());

        // Volume is read first because the checks are relative: the left-side touch lowers it by
        // 10 and the right button raises it back.
        int volume = sdk.getVolume();
        touch(activity, 0.1f, 0.5f);
        assertEquals(volume - 10, sdk.getVolume());
        tap(activity, R.id.round_menu_right);
        assertEquals(volume, sdk.getVolume());
        tap(activity, R.id.round_menu_top);
        assertEquals(LelinkSourceSDK.STATE_PAUSED, sdk.getState());
        tap(activity, R.id.round_menu_bottom);
        assertEquals(LelinkSourceSDK.STATE_PLAYING, sdk.getState());
        // A touch just above the centre stops playback. The bottom button then plays again with
        // the same file Uri, so the last pick is kept.
        touch(activity, 0.5f, 0.45f);
        assertEquals(LelinkSourceSDK.STATE_IDLE, sdk.getState());
        tap(activity, R.id.round_menu_bottom);
        assertEquals(LelinkSourceSDK.STATE_PLAYING, sdk.getState());
        assertEquals(Uri.fromFile(video), sdk.getPlayerInfo().getLocalUri());
    }

    @Test
    public void requestCodesGiveTheMediaTypesAndNothingIsSentWithoutAReceiver() throws Exception {
        File file = folder.newFile("song.mp3");
        Intent picked = new Intent().setData(Uri.fromFile(file));
        QuickActivity activity = start();
        // The same mp3 goes in with three request codes, and 131, 132 and 65 give types 103, 101
        // and 102. The type follows the request code, not the file.
        activity.onActivityResult(131, Activity.RESULT_OK, picked);
        assertEquals(103, sdk.getPlayerInfo().getType());
        activity.onActivityResult(132, Activity.RESULT_OK, picked);
        assertEquals(101, sdk.getPlayerInfo().getType());
        activity.onActivityResult(65, Activity.RESULT_OK, picked);
        assertEquals(102, sdk.getPlayerInfo().getType());

        // After the disconnect the button goes back to its search label.
        sdk.disConnect(sdk.getConnectedDevice());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("搜索设备", ((TextView) activity.findViewById(R.id.btn_search)).getText().toString());
        // A further result with code 131 leaves the type at 102, so nothing was sent without a
        // receiver.
        activity.onActivityResult(131, Activity.RESULT_OK, picked);
        assertEquals(102, sdk.getPlayerInfo().getType());
    }

    @Test
    public void backFromTheMirrorScreenItIsToldOfTheReceiverAndSendsTheFile() throws Exception {
        File video = folder.newFile("back.mp4");
        Files.write(video.toPath(), new byte[321]);
        // The controller is kept so the test can move this activity through stop and restart by
        // hand.
        ActivityController<QuickActivity> quick = Robolectric.buildActivity(QuickActivity.class).setup();
        QuickActivity activity = quick.get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity, R.id.tv_mirror);
        // Robolectric records started activities instead of launching them, so the mirror intent
        // is replayed into a MirrorActivity built by hand.
        Intent mirrorIntent = shadowOf(activity).getNextStartedActivity();
        // The quick screen is paused and stopped, as it would be while the mirror screen covers
        // it.
        quick.pause().stop();
        ActivityController<MirrorActivity> mirror = Robolectric.buildActivity(MirrorActivity.class, mirrorIntent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        tap(mirror.get(), R.id.iv_quit);
        // Idling for one second runs the delayed work posted after quit, before the mirror screen
        // is torn down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        mirror.pause().stop().destroy();
        // Restart and resume bring the quick screen back, as returning from the mirror screen
        // would.
        quick.restart().resume();

        tap(activity, R.id.btn_search);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // Position 1 is the second receiver in the search dialog's list; the label then names it.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已连接 卧室电视", ((TextView) activity.findViewById(R.id.btn_search)).getText().toString());
        activity.onActivityResult(65, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertEquals("127.0.0.2", sdk.getPlayerInfo().getLelinkServiceInfo().getIp());
        assertEquals(321, sdk.getReceivedBytes());
    }

    @Test
    public void aSearchWithoutAListLeavesNoReceiver() {
        QuickActivity activity = start();
        // The private browseListener field is read by reflection so onBrowse can be called
        // directly. A success with a null list must leave the button unconnected instead of
        // failing.
        IBrowseListener browse = ReflectionHelpers.getField(activity, "browseListener");
        browse.onBrowse(IBrowseListener.BROWSE_SUCCESS, null);
        assertEquals("搜索设备", ((TextView) activity.findViewById(R.id.btn_search)).getText().toString());
    }
}

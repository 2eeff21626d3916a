/*
 * Drives the mirror tab through the LelinkSourceSDK singleton. Once the fragment is added and the
 * main looper idled, the device button shows the receiver's name. The mirror button then starts
 * mirroring with audio off, and a second press stops it. A disconnect reported by the SDK must
 * bring the status text and SDK state back to idle, and a browse result with a null list must
 * leave the button showing no receiver.
 */
package com.brilavio.tvproject.ui.web;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brilavio.tvproject.R;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.IBrowseListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MirrorFragmentTest {

    @Test
    public void connectsTheFirstReceiverMirrorsWithoutSoundAndIdlesOnDisconnect() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MirrorFragment fragment = new MirrorFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Idling runs the main-looper work posted while the fragment started, which must include
        // putting the receiver name on the device button.
        shadowOf(Looper.getMainLooper()).idle();
        LelinkSourceSDK sdk = LelinkSourceSDK.getInstance();
        TextView status = fragment.getView().findViewById(R.id.tv_status);
        assertEquals("客厅电视", ((TextView) fragment.getView().findViewById(R.id.btn_device)).getText().toString());

        fragment.getView().findViewById(R.id.im_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("镜像投屏中", status.getText().toString());
        assertEquals(LelinkSourceSDK.STATE_MIRRORING, sdk.getState());
        assertFalse(sdk.getPlayerInfo().isMirrorAudioEnable());
        // pressed again, with the stop icon shown, it stops
        fragment.getView().findViewById(R.id.im_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("目前暂未进行镜像投屏", status.getText().toString());
        assertEquals(LelinkSourceSDK.STATE_IDLE, sdk.getState());
        fragment.getView().findViewById(R.id.im_btn).performClick();

        // The disconnect goes through the SDK, not the button, so the fragment must react to the
        // SDK's callback alone.
        sdk.disConnect(sdk.getConnectedDevice());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("目前暂未进行镜像投屏", status.getText().toString());
        assertEquals(LelinkSourceSDK.STATE_IDLE, sdk.getState());

        // a search result without a list leaves no receiver
        IBrowseListener browse = ReflectionHelpers.getField(fragment, "browseListener");
        browse.onBrowse(IBrowseListener.BROWSE_SUCCESS, null);
        assertEquals("暂未连接到设备", ((TextView) fragment.getView().findViewById(R.id.btn_device)).getText().toString());
    }
}

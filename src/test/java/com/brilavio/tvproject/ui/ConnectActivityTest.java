/*
 * Robolectric test of ConnectActivity. The TV names a search finds come from the ControlPoint
 * renderers system property, so each step sets it before searching. A search fills the list, and a
 * tap on a row selects that device in the PlayerManager singleton and closes the screen. Later
 * opens check what happens when a search misses the selected TV or finds nothing.
 */
package com.brilavio.tvproject.ui;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilavio.tvproject.R;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lib.cast.core.player.PlayerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {

    static ConnectActivity open(String renderers) {
        // The property is set before setup so the search made while the activity starts sees these
        // names.
        System.setProperty(ControlPoint.RENDERERS, renderers);
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * getChildAt indexes the attached child views, not adapter positions, so this works for rows
     * that are laid out on screen.
     */
    static String rowName(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_device_name)).getText().toString();
    }

    @Test
    public void listsTheTvsFoundSearchesAgainAndATapConnectsAndCloses() {
        ConnectActivity activity = open("TV-1,TV-2");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getChildCount());
        assertEquals("TV-2", rowName(list, 1));

        // The button's new search reads the updated property, so three names give three rows.
        System.setProperty(ControlPoint.RENDERERS, "TV-1,TV-2,TV-3");
        activity.findViewById(R.id.btn_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getChildCount());

        list.getChildAt(1).findViewById(R.id.itemView).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("TV-2", PlayerManager.getInstance().getSelectedDevice().getDevice().getName());

        // A search that no longer finds the connected TV drops the connection.
        open("TV-1");
        assertFalse(PlayerManager.getInstance().isConnected());
        // An empty name list gives no rows; the screen shows a toast instead.
        open("");
        assertEquals("未发现设备", ShadowToast.getTextOfLatestToast());
    }
}

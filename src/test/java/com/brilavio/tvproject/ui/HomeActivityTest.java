/*
 * Robolectric tests of HomeActivity's bottom navigation. A projector_tab flag in the
 * feature_config preferences decides whether the projector tab exists. Each tab tap must show just
 * its own fragment. open writes the flag and builds the activity, and tap clicks a tab, drains the
 * looper and lists the visible fragments. The tests compare that list, and the fragment manager's
 * full list, across repeated taps.
 */
package com.brilavio.tvproject.ui;

import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.brilavio.tvproject.R;
import com.brilavio.tvproject.ui.web.FileFragment;
import com.brilavio.tvproject.ui.web.HelpFragment;
import com.brilavio.tvproject.ui.web.MirrorFragment;
import com.brilavio.tvproject.ui.web.ProjectorFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private HomeActivity home;

    private void open(boolean projectorTab) {
        // commit writes synchronously, so the flag is stored before the activity is built and
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("feature_config", Context.MODE_PRIVATE)
                .edit().putBoolean("projector_tab", projectorTab).commit();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Taps a tab and returns the classes of the fragments shown, in the order they were added. */
    private List<Class<?>> tap(int tab) {
        home.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Class<?>> shown = new ArrayList<>();
        // Hidden fragments are skipped, so with one tab shown the list has one entry; with none
        // shown it is empty.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                shown.add(fragment.getClass());
            }
        }
        return shown;
    }

    @Test
    public void fourTabsEachShowTheirFragmentCreatedOnce() {
        open(true);
        assertEquals(4, ((BottomNavigationView) home.findViewById(R.id.bottom_navigation_view)).getMenu().size());
        assertEquals(List.of(FileFragment.class), tap(R.id.tab_file));
        assertEquals(List.of(MirrorFragment.class), tap(R.id.tab_mirror));
        assertEquals(List.of(ProjectorFragment.class), tap(R.id.tab_web));
        assertEquals(List.of(HelpFragment.class), tap(R.id.tab_my));
        // A copy is taken once all four tabs have been shown. After going back to two tabs the
        // manager's list must match it element by element, so a revisited tab reuses its fragment
        // instead of adding a new one.
        List<Fragment> created = new ArrayList<>(home.getSupportFragmentManager().getFragments());
        assertEquals(List.of(MirrorFragment.class), tap(R.id.tab_mirror));
        assertEquals(List.of(FileFragment.class), tap(R.id.tab_file));
        assertEquals(created, home.getSupportFragmentManager().getFragments());
    }

    @Test
    public void withoutTheProjectorTabHelpIsTheThirdTab() {
        open(false);
        // With the flag false the menu has three items, and the help tab is still reached by its
        // own id.
        assertEquals(3, ((BottomNavigationView) home.findViewById(R.id.bottom_navigation_view)).getMenu().size());
        assertEquals(List.of(HelpFragment.class), tap(R.id.tab_my));
        assertEquals(List.of(MirrorFragment.class), tap(R.id.tab_mirror));
        assertEquals(List.of(FileFragment.class), tap(R.id.tab_file));
    }
}

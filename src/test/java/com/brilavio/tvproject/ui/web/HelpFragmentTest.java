/*
 * Checks the help tab, hosted as a real tab is. It shows the app version and opens the agreement
 * and privacy pages in H5WebviewActivity, each with its page id at the end of web_url. Its help
 * icon opens the introduction screen, which can start a device search and closes on back.
 */
package com.brilavio.tvproject.ui.web;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brilavio.tvproject.R;
import com.brilavio.tvproject.ui.ConnectActivity;
import com.brilavio.tvproject.ui.IntroduceActivity;
import com.privevia.assemble.base.H5WebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {

    /**
     * Clicks the view and asserts that the next started activity is the expected class, returning
     * its intent for further checks; if nothing was started, getComponent fails on null.
     */
    private static Intent tap(Activity activity, int id, Class<?> opened) {
        activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(opened.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void helpLeadsToDeviceSearchAndThePagesOpenByTheirIds() {
        Activity activity = ProjectorFragmentTest.host(new HelpFragment()).get();
        assertEquals("1.0.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        assertTrue(tap(activity, R.id.rl_agreement, H5WebviewActivity.class).getStringExtra("web_url").endsWith("id=226"));
        assertTrue(tap(activity, R.id.rl_privacy, H5WebviewActivity.class).getStringExtra("web_url").endsWith("id=225"));

        Intent help = tap(activity, R.id.iv_help, IntroduceActivity.class);
        IntroduceActivity introduce = Robolectric.buildActivity(IntroduceActivity.class, help).setup().get();
        tap(introduce, R.id.tv_search_device, ConnectActivity.class);
        introduce.findViewById(R.id.iv_back).performClick();
        assertTrue(introduce.isFinishing());
    }
}

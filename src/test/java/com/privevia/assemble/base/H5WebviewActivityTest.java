/*
 * Checks the web page screen: it loads the url from the web_url extra, keeps links inside its own
 * view, and lets back walk the page history before the screen closes. It also finishes during
 * setup when the extra is missing or empty.
 */
package com.privevia.assemble.base;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import lib.assemble.core.Ids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H5WebviewActivityTest {

    /**
     * Runs the screen through its full lifecycle. A null url leaves the extra out entirely, which
     * is a different case from an empty string.
     */
    private H5WebviewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5WebviewActivity.class);
        if (url != null) {
            intent.putExtra("web_url", url);
        }
        return Robolectric.buildActivity(H5WebviewActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheGivenPageAndBackWalksItsHistoryFirst() {
        H5WebviewActivity activity = open("http://localhost/page?id=226");
        ShadowWebView web = shadowOf((android.webkit.WebView) activity.findViewById(Ids.web_view));
        assertEquals("http://localhost/page?id=226", web.getLastLoadedUrl());
        // a link in the page opens in this view, not in the system's browser
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(activity.findViewById(Ids.web_view), "http://localhost/next"));

        // With history, back calls goBack once and the screen stays open. With no history, back
        // finishes the screen.
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesWithoutOrWithAnEmptyUrl() {
        // A missing extra and an empty extra both make the screen finish during setup.
        assertTrue(open(null).isFinishing());
        assertTrue(open("").isFinishing());
    }
}

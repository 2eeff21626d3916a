/*
 * Checks how the auto-start settings opener picks a screen for each device maker. It tries the
 * maker's candidate components in order, starts the first one the package manager resolves, and
 * may then start a guide on top of it. When nothing resolves, the text guide starts in full mode,
 * and maker-specific guides play a Lottie animation. The open helper installs the given
 * components, calls the opener, and reads the started intents back in start order.
 */
package com.privevia.assemble.permission.settings;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.privevia.assemble.R;
import com.privevia.assemble.permission.guide.BaseGuideActivity;
import com.privevia.assemble.permission.guide.DefaultGuideActivity;
import com.privevia.assemble.permission.guide.HuaweiGuideActivity;
import com.privevia.assemble.permission.guide.VivoGuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoStartSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A component starts only when the package manager finds it.
        shadowOf(app).checkActivities(true);
    }

    /** Opens the maker's settings with only the given components installed; the started screens. */
    private List<String> open(String maker, String... installed) {
        ShadowBuild.setManufacturer(maker);
        // installed holds package and class names in pairs, so its length must be even.
        for (int i = 0; i < installed.length; i += 2) {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(installed[i], installed[i + 1]));
        }
        AutoStartSettings.openAutoStartSettings(app);
        List<String> started = new ArrayList<>();
        // Each call takes one recorded intent, so the loop ends when none are left. Every intent
        // must name a component, or getComponent returns null and the call throws.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            String name = i.getComponent().getClassName();
            // The latest comes first.
            started.add(0, i.hasExtra("full") ? name + " full=" + i.getBooleanExtra("full", false) : name);
        }
        return started;
    }

    @Test
    public void huaweiOpensTheFirstPageFoundThenItsAnimatedGuide() throws Exception {
        List<String> started = open("HUAWEI", "com.huawei.systemmanager",
                "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
        // The settings page starts before its guide, and a toast with instructions is shown.
        assertEquals(List.of("com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity",
                HuaweiGuideActivity.class.getName()), started);
        assertEquals("找到【自启动】权限并打开", ShadowToast.getTextOfLatestToast());

        BaseGuideActivity guide = Robolectric.buildActivity(HuaweiGuideActivity.class).setup().get();
        assertPlays(guide);
        // Back is ignored on the guide, and only the confirm button closes it.
        guide.onBackPressed();
        assertFalse(guide.isFinishing());
        guide.findViewById(R.id.btn_confirm).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void eachMakerGetsItsGuide() throws Exception {
        // With only this page installed, it starts together with the text guide in short mode,
        // full=false.
        assertEquals(List.of("com.iqoo.secure.ui.phoneoptimize.BgStartUpManager", DefaultGuideActivity.class.getName() + " full=false"),
                open("vivo", "com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"));
        // An earlier candidate, once found, wins.
        assertEquals(List.of("com.vivo.permissionmanager.activity.PurviewTabActivity", VivoGuideActivity.class.getName()),
                open("vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity"));
        // For this maker the page starts with no guide after it.
        assertEquals(List.of("com.miui.permcenter.autostart.AutoStartManagementActivity"),
                open("Xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        // Nothing found: the full guide.
        assertEquals(List.of(DefaultGuideActivity.class.getName() + " full=true"), open("OPPO"));
        assertEquals(List.of(DefaultGuideActivity.class.getName() + " full=true"), open("samsung"));

        assertPlays(Robolectric.buildActivity(VivoGuideActivity.class).setup().get());
    }

    @Test
    public void theTextGuideListsTheMakersSteps() {
        // The guide reads the maker from the build when it is created, so changing the maker
        // between builds changes the listed steps.
        ShadowBuild.setManufacturer("HUAWEI");
        Intent full = new Intent(app, DefaultGuideActivity.class).putExtra("full", true);
        DefaultGuideActivity guide = Robolectric.buildActivity(DefaultGuideActivity.class, full).setup().get();
        String text = ((TextView) guide.findViewById(R.id.tv_guide)).getText().toString();
        assertTrue(text, text.startsWith("1. 打开【手机管家】\n2. 找到【应用启动管理】\n3. 找到【TV投屏】并打开"));

        ShadowBuild.setManufacturer("vivo");
        guide = Robolectric.buildActivity(DefaultGuideActivity.class).setup().get();
        text = ((TextView) guide.findViewById(R.id.tv_guide)).getText().toString();
        assertTrue(text, text.startsWith("1. 点击【权限】tab"));
    }

    /** The guide's placeholder animation loads (in the background). */
    private static void assertPlays(BaseGuideActivity guide) throws InterruptedException {
        LottieAnimationView view = guide.findViewById(R.id.lottie_animation_view);
        // Polls up to 500 times, 10 ms apart, which is about five seconds. It idles the main
        // looper each time so a composition loaded in the background can be delivered.
        for (int i = 0; i < 500 && view.getComposition() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(view.getComposition());
    }
}

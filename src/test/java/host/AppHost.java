/*
 * Runs the app inside Robolectric as an interactive session. main runs this class through JUnit,
 * and run() starts the backend, opens the first activity and feeds each input line to step().
 * After each command, settle() keeps a stack of ActivityControllers in line with what the app
 * started and finished. screen() then prints the top activity, the visible labelled views of every
 * shown window, any new toast and any pending permission prompt. Finding views and printing share
 * roots(), which orders windows bottom to top by the stack place of the screen each belongs to.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host: runs the app in Robolectric and lets a person drive it by lines on standard input (or
 * the file named by -Dhost.script). Not a test; build/start runs it. Commands: start, tap, type,
 * back, wait, screen, shot, quit, and the system's own answers: allow / deny (permission prompt),
 * pick &lt;uri&gt; (a picker asked for by startActivityForResult).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /**
     * Any arguments become the first start command through the host.first property. The exit code
     * is 0 only when run() passed.
     */
    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("host.first", String.join(" ", args));
        Result result = new JUnitCore().run(AppHost.class);
        result.getFailures().forEach(f -> System.out.println("host failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Activities in start order, with the last one on top. launch() adds to it and settle() drops
     * the finished ones.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * An intent that no activity resolves is kept here, together with the activity on top when it
     * was started, so a later pick command can hand that activity a result.
     */
    private Intent pendingPick;
    private Activity pickCaller;
    /**
     * The toast text printed last, kept so that each toast is printed only once.
     */
    private CharSequence lastToast;

    @Test
    public void run() throws Exception {
        com.privevia.backend.Backend.start();
        String script = System.getProperty("host.script");
        BufferedReader in = new BufferedReader(new InputStreamReader(
                script == null ? System.in : new FileInputStream(script), "UTF-8"));
        // host.first, when set, wins over the manifest's launcher activity. With neither, nothing
        // starts until a start line arrives.
        String first = System.getProperty("host.first", launcher());
        if (first != null) step("start " + first);
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines beginning with # are skipped without being echoed.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            // A failing command prints its error, and the loop goes on with the next line.
            try {
                step(line);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
    }

    private void step(String line) throws Exception {
        // The line is split into at most three words so the last can hold spaces. start keeps its
        // extras there and type keeps its whole text, so "type edit_phone 138 0000" sets the field
        // to "138 0000".
        String[] w = line.split("\\s+", 3);
        Activity top = top();
        switch (w[0]) {
            case "start": {
                Intent intent = new Intent().setClassName(app(), activityName(w[1]));
                // Each extra is split at its first equals sign and put as a string. A pair without
                // = throws ArrayIndexOutOfBoundsException, which run() prints.
                if (w.length > 2) for (String kv : w[2].split("\\s+")) {
                    String[] p = kv.split("=", 2);
                    intent.putExtra(p[0], p[1]);
                }
                launch(intent);
                break;
            }
            case "tap": {
                View v = find(line.substring(4).trim());
                if (v == null) throw new IllegalArgumentException("nothing shown as " + line.substring(4));
                // a touch on a row's text is a touch on the row
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                v.performClick();
                break;
            }
            case "type":
                View field = find(w[1]);
                if (!(field instanceof EditText)) throw new IllegalArgumentException("no edit field " + w[1]);
                ((EditText) field).setText(w.length > 2 ? w[2] : "");
                break;
            case "back": { // the key goes to the topmost window, a dialog's or the screen's
                List<View> roots = roots();
                View window = roots.get(roots.size() - 1);
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            }
            case "wait":
                // Each round moves the looper clock by at most 50 ms and sleeps 20 ms of real time
                // so network threads can answer. For example, "wait 120" idles 50, 50 and then 20
                // ms.
                for (long left = Long.parseLong(w[1]); left > 0; left -= 50) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, left)));
                    for (View root : roots()) { // a frame: scrolls and animations move on when drawn
                        root.draw(new android.graphics.Picture().beginRecording(root.getWidth(), root.getHeight()));
                    }
                    settle();
                }
                break;
            case "allow":
            case "deny":
                answerPermissions(top, w[0].equals("allow"));
                break;
            case "pick":
                Intent data = new Intent().setData(Uri.parse(w[1]));
                // Hands the Uri back as RESULT_OK to the activity that asked, as if a picker had
                // returned it.
                shadowOf(pickCaller).receiveResult(pendingPick, Activity.RESULT_OK, data);
                pendingPick = null;
                break;
            case "shot":
                shot(w[1]);
                // Returns before settle() and screen(), so shot prints only its saved line.
                return;
            case "screen":
                break;
            default:
                throw new IllegalArgumentException("unknown command " + w[0]);
        }
        settle();
        screen();
    }

    /** Runs posted work, starts what the app started and drops what it finished. */
    private void settle() {
        // Repeats until a round neither drops nor starts anything, for at most 20 rounds, because
        // a new activity can finish or start others at once.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            // Walks from the top down, so removing an entry does not shift the entries still to
            // visit.
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                Activity a = c.get();
                if (!a.isFinishing() && !a.isDestroyed()) continue;
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                // An activity that is only finishing is taken through pause, stop and destroy
                // here; one already destroyed is just removed.
                if (!a.isDestroyed()) c.pause().stop().destroy();
                if (i > 0) {
                    try {
                        // The activity below receives the finished one's result code and intent.
                        // receiveResult throws when that intent was not started for a result, and
                        // the catch absorbs that case.
                        shadowOf(stack.get(i - 1).get()).receiveResult(c.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                    } catch (RuntimeException notStartedForResult) {
                        // an ordinary start: no result to hand back
                    }
                }
                // When the top activity finished, the screen below is shown again and brought back
                // through restart and resume, undoing what launch() did to it.
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).get().getWindow().getDecorView().setVisibility(View.VISIBLE);
                    stack.get(stack.size() - 1).restart().resume();
                }
                changed = true;
            }
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Permission requests are not launched. screen() lists them, and allow or deny
                // answers them.
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) continue; // shown as the prompt
                // An implicit intent that nothing resolves is kept for a pick command instead of
                // being launched.
                if (next.getComponent() == null && resolve(next) == null) {
                    pendingPick = next;
                    pickCaller = top();
                    System.out.println("(the system is asked: " + next.getAction() + " " + next.getType() + ")");
                    continue;
                }
                // A resolvable implicit intent gets its component filled in, so launch() can load
                // the class by name.
                if (next.getComponent() == null) next.setComponent(resolve(next));
                launch(next);
                changed = true;
            }
            if (!changed) return;
        }
    }

    private void launch(Intent intent) {
        if (!stack.isEmpty()) {
            // The old top is paused, stopped and hidden, so its views are neither printed nor
            // found beneath the new screen.
            stack.get(stack.size() - 1).pause().stop();
            stack.get(stack.size() - 1).get().getWindow().getDecorView().setVisibility(View.GONE);
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the new activity from creation through to visible, with this intent as
            // its own.
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void answerPermissions(Activity top, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        // Every requested permission gets the same answer. On allow, each is also granted on the
        // application so that later permission checks see it.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (allow) shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[i]);
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private void screen() {
        Activity top = top();
        System.out.println("[" + (top == null ? "no activity" : top.getClass().getSimpleName()) + "]");
        for (View root : roots()) print(root, "  ");
        // The text is compared by identity with the last printed one, so the same toast is not
        // printed again after every command.
        if (ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast() != lastToast) {
            lastToast = ShadowToast.getTextOfLatestToast();
            System.out.println("  toast: " + lastToast);
        }
        if (top != null) {
            ShadowActivity.PermissionsRequest p = shadowOf(top).getLastRequestedPermission();
            if (p != null) System.out.println("  (permission prompt: " + String.join(", ", p.requestedPermissions) + ")");
        }
    }

    private void print(View v, String indent) {
        // Hidden views, and views with no on-screen area, are skipped along with all their
        // children.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
        String id = v.getId() > 0 ? idName(v) : null;
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        // A group that cannot be clicked is only walked. A clickable group with an id is printed
        // as the id followed by its class name in brackets.
        boolean container = v instanceof ViewGroup && !v.isClickable();
        if ((id != null && !container) || (text != null && !text.isEmpty())) {
            // A view with both prints as "id: text", one without an id as ": text", and one with
            // an id but no text as "id (ClassName)".
            System.out.println(indent + (id == null ? "" : id) + (text == null ? " (" + v.getClass().getSimpleName() + ")" : ": " + text));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
        }
    }

    /** The topmost visible view whose id name or text is the given one. */
    private View find(String key) {
        List<View> roots = roots();
        // The topmost window is searched first, so a dialog's view wins over a same-named view on
        // the screen below.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), key);
            if (found != null) return found;
        }
        return null;
    }

    private View find(View v, String key) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new android.graphics.Rect())) return null;
        if (v instanceof ViewGroup) {
            // Children are searched last-first and the view itself last, so the innermost,
            // last-drawn match is returned.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) v).getChildAt(i), key);
                if (found != null) return found;
            }
        }
        boolean byId = v.getId() > 0 && key.equals(idName(v));
        // contentEquals compares characters, so styled or non-String text still matches.
        boolean byText = v instanceof TextView && key.contentEquals(((TextView) v).getText());
        return byId || byText ? v : null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            // Only shown windows take part, which leaves out the screens launch() hid.
            if (root != null && root.isShown()) roots.add(root);
        }
        // a dialog's window lies above its screen's, whatever the order they were added in
        List<View> added = new ArrayList<>(roots);
        roots.sort(Comparator.<View>comparingInt(root -> owner(root, added))
                .thenComparingInt(root -> ((WindowManager.LayoutParams) root.getLayoutParams()).type));
        return roots;
    }

    /** The place in the stack of the screen a window belongs to; a pop-up belongs to its anchor's. */
    private int owner(View root, List<View> roots) {
        IBinder token = ((WindowManager.LayoutParams) root.getLayoutParams()).token;
        for (int i = 0; i < stack.size(); i++) {
            // A window whose token equals a stack activity's window token belongs to that
            // activity.
            if (stack.get(i).get().getWindow().getAttributes().token == token) return i;
        }
        for (View other : roots) {
            // Otherwise the token may belong to another shown window, as with a pop-up anchored in
            // a dialog, and the owner is found through that window.
            if (other != root && other.getWindowToken() == token) return owner(other, roots);
        }
        // A window tied to no screen in the stack sorts above all of them.
        return stack.size();
    }

    private void shot(String file) throws Exception {
        List<View> roots = roots();
        View root = roots.get(roots.size() - 1);
        // The size is at least 1×1, since createBitmap refuses a zero size for a window not yet
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved " + file + ")");
    }

    private static String idName(View v) {
        try {
            // An id that has no resource entry, such as a generated one, makes this throw, and the
            // view is then treated as unnamed.
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private static String app() {
        return RuntimeEnvironment.getApplication().getPackageName();
    }

    private static ComponentName resolve(Intent intent) {
        // Asks the package manager which activity the intent would start; the result is null when
        // none matches.
        ActivityInfo info = intent.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0);
        return info == null ? null : new ComponentName(info.packageName, info.name);
    }

    /** A full class name, or the simple name of an activity in the manifest. */
    private static String activityName(String name) throws Exception {
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(app(), PackageManager.GET_ACTIVITIES).activities) {
            // Matches either the full name or a dot-separated suffix, so "start LoginBaseActivity"
            // and "start ui.LoginBaseActivity" both work. A name matching nothing is passed on
            // unchanged.
            if (info.name.equals(name) || info.name.endsWith("." + name)) return info.name;
        }
        return name;
    }

    private static String launcher() {
        Intent main = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app());
        // This is null when the manifest declares no launcher activity, and run() then starts
        // nothing.
        return main == null ? null : main.getComponent().getClassName();
    }
}

/*
 * Drives the contact picker against a provider that serves fixed rows for the contacts authority.
 * The picker files contacts under letter headers, puts a digit-led name under #, merges rows that
 * share a contact id, and counts picks on the confirm label. Confirming hands the chosen names to
 * the callback given to start. The tall screen qualifier is there so all ten rows get laid out,
 * because RecyclerView only binds rows it lays out. The touch helper sends down events at screen
 * positions so the letter bar and the hint panel receive them.
 */
package com.privevia.assemble.contact;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privevia.assemble.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ContactSelectActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Names handed to the selection callback, in the order they were given.
     */
    private final List<String> picks = new ArrayList<>();
    private ActivityController<ContactSelectActivity> controller;
    private ContactSelectActivity screen;

    /** The phone's contacts: id, name, number (Amy has two numbers). */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each row is id, name and number. The query ignores its arguments, so every query
            // gets all six rows.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER});
            // Contact 3 appears twice with different numbers, and the picker shows it as one
            // entry. Contact 5's name is digits, which files it under #.
            String[] rows = {"1 Wendy 111", "2 张三 222", "3 Amy 333", "4 李四 444", "3 Amy 334", "5 110 555"};
            for (String row : rows) {
                cursor.addRow(row.split(" "));
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void open(boolean granted) {
        // The provider has to be registered before the screen starts so that its query finds these
        // rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        if (granted) {
            // Without this grant the screen shows a permission dialog instead of the list.
            shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        }
        ContactSelectActivity.start(app, new ContactSelectActivity.SelectionCallback() {
            @Override
            public void onSelected(List<ContactModel> selectedItems) {
                for (ContactModel model : selectedItems) {
                    picks.add(model.getContactName());
                }
            }
        });
        // start records an intent on the application, and the screen is built here from that
        // intent, so the callback passed to start reaches this screen.
        controller = Robolectric.buildActivity(ContactSelectActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        screen = controller.get();
        // Idling the main looper lets posted work finish before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        // Idles first so changes from the last click are bound before the lookup. A position that
        // was not laid out gives null here, and the call then throws a NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.rv_contact);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void touch(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Only an ACTION_DOWN is sent, at the view's screen position plus the given offset.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0);
        screen.dispatchTouchEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void picksComeBackSortedByLetter() {
        open(true);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            TextView letter = row(i).findViewById(R.id.tv_letter);
            // Header rows have tv_letter and contact rows do not, so each row adds either its
            // letter or its name: five headers and five contacts make ten rows.
            shown.append(letter != null ? letter.getText() : ((TextView) row(i).findViewById(R.id.tv_name)).getText()).append(' ');
        }
        assertEquals("A Amy L 李四 W Wendy Z 张三 # 110 ", shown.toString());

        // Recreating the screen checks that the list and the callback survive a configuration
        // change.
        screen = controller.recreate().get();
        // Position 7 is the name under Z and position 1 is the merged contact. Position 9, the
        // digit name, is clicked twice, so the second click unselects it and two picks remain.
        row(7).performClick();
        row(1).performClick();
        row(9).performClick();
        row(9).performClick();
        assertEquals("确认选择(2)", text(R.id.tv_confirm));
        // the divider and one tint
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.rv_contact)).getItemDecorationCount());
        // Picks come back in list order, not click order, so the A name comes before the Z name.
        screen.findViewById(R.id.tv_confirm).performClick();
        assertEquals(List.of("Amy", "张三"), picks);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void indexHintAndSelectAll() {
        open(true);
        View bar = screen.findViewById(R.id.slide_bar);
        View hint = screen.findViewById(R.id.fast_scroller_hint);
        // Second of the five letters: L.
        touch(bar, bar.getWidth() / 2f, bar.getHeight() * 1.5f / 5);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("L", text(R.id.tv_hint_letter));
        RecyclerView hintList = screen.findViewById(R.id.rv_hint);
        // The hint lists only the names under that letter.
        assertEquals("李四", ((TextView) hintList.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        assertEquals(1, hintList.getAdapter().getItemCount());

        // A touch inside the hint keeps it open, while a touch on the list outside it closes it.
        touch(hint, hint.getWidth() / 2f, hint.getHeight() / 2f);
        assertEquals(View.VISIBLE, hint.getVisibility());
        touch(screen.findViewById(R.id.rv_contact), 10, 10);
        assertEquals(View.GONE, hint.getVisibility());

        // Select all picks the five contacts, not the ten rows. A second click clears them and
        // hides the confirm button.
        screen.findViewById(R.id.cb_select_all).performClick();
        assertEquals("确认选择(5)", text(R.id.tv_confirm));
        screen.findViewById(R.id.cb_select_all).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.tv_confirm).getVisibility());
    }

    @Test
    public void decliningCloses() {
        open(false);
        // Cancelling the permission dialog closes the picker, and no picks are reported.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(picks.isEmpty());
    }
}

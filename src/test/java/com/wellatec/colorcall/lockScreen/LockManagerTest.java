/*
 * Tests the lock screen's saved shortcut contacts: LockManager.get keeps up to five contacts, each
 * with a number, and SelectContactActivity lets the user pick them. Contacts stands in for the
 * contacts provider and answers every query with the static rows set by contacts(), which must run
 * before any list is loaded. select() waits for the activity's list; row(), tap() and number()
 * find laid-out rows by name. names() prints the saved list as name plus number, and
 * LockScreenTest.save stores shortcuts directly.
 */
package com.wellatec.colorcall.lockScreen;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.wellatec.colorcall.R;
import com.wellatec.colorcall.TestSupport;
import com.wellatec.colorcall.recordVideo.view.RecordProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A tall screen, so that all contact rows are laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class LockManagerTest {

    /** The phone rows of the contacts provider: name, contact id, number. */
    public static class Contacts extends ContentProvider {
        /**
         * Null until contacts() sets it; a query made before then would fail in the loop.
         */
        static String[][] rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.CONTACT_ID, Phone.NUMBER, Phone.PHOTO_URI});
            // Every query returns all rows whatever its uri, projection, selection or order, so
            // any filtering or merging is done by the code under test; Bob appears twice with
            // contact id 2.
            for (String[] row : rows) c.addRow(new Object[]{row[0], row[1], row[2], null});
            return c;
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

    /** Six contacts; Bob has a second number. */
    static void contacts() {
        Contacts.rows = new String[][]{{"Ann", "1", "555-0101"}, {"Bob", "2", "555-0102"}, {"Bob", "2", "555-0199"},
                {"Cid", "3", "555-0103"}, {"Dan", "4", "555-0104"}, {"Eve", "5", "555-0105"}, {"Fay", "6", "555-0106"}};
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** SelectContactActivity once its list is loaded. */
    static SelectContactActivity select() throws Exception {
        final SelectContactActivity activity = Robolectric.buildActivity(SelectContactActivity.class).setup().get();
        TestSupport.idleUntil(() -> ((RecyclerView) activity.findViewById(R.id.rcv)).getChildCount() > 0);
        return activity;
    }

    /** The row showing this name, or null. */
    static View row(SelectContactActivity activity, String name) {
        RecyclerView rcv = activity.findViewById(R.id.rcv);
        for (int i = 0; i < rcv.getChildCount(); i++) {
            View row = rcv.getChildAt(i);
            // Matches the whole shown name, case-sensitive; rows that are not laid out are not
            // found, and the tall screen config keeps all six laid out.
            if (((TextView) row.findViewById(R.id.phonename)).getText().toString().equals(name)) return row;
        }
        return null;
    }

    static void tap(SelectContactActivity activity, String... names) {
        for (String name : names) {
            row(activity, name).performClick();
            // Running the main looper for 100 ms after each tap lets the click's work finish
            // before the next row is looked up.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    static String number(SelectContactActivity activity, String name) {
        TextView count = row(activity, name).findViewById(R.id.tvNumberCount);
        // Reads "-" when the number badge is hidden, that is, when the contact is not chosen.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "-";
    }

    static String names() {
        StringBuilder s = new StringBuilder();
        // Each name runs into its number, for example "Ann1", and entries are separated by spaces.
        for (Contact c : LockManager.get.getContactShow()) s.append(c.getName()).append(c.getMumberCheck()).append(' ');
        return s.toString().trim();
    }

    @Test
    public void firstUseSeedsFirstContactOnceAndFiveSlotsAreKept() throws Exception {
        contacts();
        final int[] finished = {0};
        RecordProgressBar.OnFinishListener done = () -> finished[0]++;
        // With nothing saved yet, the first load seeds Ann, the first row, as number 1 and calls
        // the listener once.
        LockManager.get.initContactShow(done);
        TestSupport.idleUntil(() -> finished[0] == 1);
        assertEquals("Ann1", names());

        // Once anything was saved, even nothing, there is no seeding again.
        LockManager.get.setContactShow(new ArrayList<Contact>());
        LockManager.get.initContactShow(done);
        // The count is checked without idling, so this second call reaches the listener right
        // away.
        assertEquals(2, finished[0]);
        assertEquals("", names());

        // Saving six names keeps the first five, numbered 1 to 5; a later save of two replaces the
        // whole list.
        LockScreenTest.save("A", "B", "C", "D", "E", "F");
        assertEquals("A1 B2 C3 D4 E5", names());
        LockScreenTest.save("A", "B");
        assertEquals("A1 B2", names());
    }

    @Test
    public void chosenContactsTakeLowestFreeNumberUpToFive() throws Exception {
        contacts();
        LockScreenTest.save("Ann", "Bob", "Cid");
        SelectContactActivity activity = select();
        // One row per contact, the saved shortcuts marked with their numbers.
        RecyclerView rcv = activity.findViewById(R.id.rcv);
        // Seven phone rows give six contacts because Bob's two numbers share contact id 2; Bob was
        // saved second.
        assertEquals(6, rcv.getAdapter().getItemCount());
        assertEquals("2", number(activity, "Bob"));

        // Tapping Bob frees number 2, and Dan, chosen next, takes it as the lowest free number.
        tap(activity, "Bob", "Dan");
        assertEquals("-", number(activity, "Bob"));
        assertEquals("2", number(activity, "Dan"));
        // Eve and Fay take 4 and 5; Bob would be a sixth choice, so he is refused with a toast and
        // stays unnumbered.
        tap(activity, "Eve", "Fay", "Bob");
        assertEquals("Max select 5 item!", ShadowToast.getTextOfLatestToast());
        assertEquals("-", number(activity, "Bob"));
        // Chosen contacts are sorted to the top.
        assertEquals("Bob", ((TextView) rcv.getChildAt(5).findViewById(R.id.phonename)).getText().toString());

        activity.findViewById(R.id.btnDone).performClick();
        assertTrue(activity.isFinishing());
        // Done finishes the activity and saves the choices in number order: Ann 1, Dan 2, Cid 3,
        // Eve 4, Fay 5.
        assertEquals("Ann1 Dan2 Cid3 Eve4 Fay5", names());
    }

    @Test
    public void searchMatchesNameOrNumberAndDoneKeepsHiddenChoices() throws Exception {
        contacts();
        final SelectContactActivity activity = select();
        final RecyclerView rcv = activity.findViewById(R.id.rcv);
        SearchView search = activity.findViewById(R.id.searchView);
        tap(activity, "Ann");
        // "bO" matches Bob's name regardless of case and leaves one row.
        search.setQuery("bO", false);
        TestSupport.idleUntil(() -> rcv.getAdapter().getItemCount() == 1);
        // "0104" matches only Dan's number.
        search.setQuery("0104", false);
        TestSupport.idleUntil(() -> rcv.getAdapter().getItemCount() == 1 && row(activity, "Dan") != null);
        tap(activity, "Dan");
        activity.findViewById(R.id.btnDone).performClick();
        // Ann, hidden by the filter when Done is clicked, is still saved ahead of Dan.
        assertEquals("Ann1 Dan2", names());
        search.setQuery("", false);
        // Clearing the query brings back all six rows.
        TestSupport.idleUntil(() -> rcv.getAdapter().getItemCount() == 6);
    }
}

/*
 * Robolectric tests for per-contact themes: picking device contacts for a theme, storing the
 * choice in the contacttheme table, and listing and deleting those rows. Before each launch, a
 * fake contacts provider is registered that serves a fixed contact list and number lookups, so
 * every screen reads the same two contacts. The helpers wait until a given fragment's list reaches
 * a row count, dump the table in a fixed order, insert rows directly and read a TextView's text.
 */
package com.wellatec.colorcall.fragments.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.wellatec.colorcall.R;
import com.wellatec.colorcall.TestSupport;
import com.wellatec.colorcall.activitys.MainActivity;
import com.wellatec.colorcall.fragments.FragmentThemeDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ContactThemeTest {
    /**
     * Resource URI used as the second contact's photo; the first contact has none, so its row
     * falls back to a text avatar.
     */
    static final String PHOTO = "android.resource://com.wellatec.colorcall/drawable/default_avatar";
    /**
     * Each row holds display name, number and photo URI; the numbers contain spaces, so the checks
     * on "0123456" and "078912" show that the screens strip them.
     */
    static final Object[][] CONTACTS = {{"Bob", "0789 12", null}, {"Ann", "0123 456", PHOTO}};
    private MainActivity a;

    /** The device contacts: the phone list and the lookup by number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Lookup queries are told apart from list queries by the /phone_lookup/ path prefix.
            boolean lookup = uri.getPath().startsWith("/phone_lookup/");
            // List queries ignore the caller's projection and use fixed name, number and photo
            // columns; lookups answer in the caller's projection with name and photo only.
            MatrixCursor c = new MatrixCursor(lookup ? projection : new String[]{"display_name", "data1", "photo_uri"});
            for (Object[] row : CONTACTS) {
                if (!lookup) c.addRow(row);
                else if (row[1].toString().replace(" ", "").equals(uri.getLastPathSegment())) c.addRow(new Object[]{row[0], row[2]});
            }
            return c;
        }

        /**
         * The write methods change nothing; only query serves data.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Registered before the launch, so the activity reads these contacts from the start.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        a = TestSupport.launchMain().get();
    }

    /**
     * Waits until the container holds a fragment of the given type whose rcv has exactly that many
     * children, then returns that RecyclerView.
     */
    private RecyclerView list(final Class<?> type, final int rows) throws Exception {
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.container);
                return type.isInstance(f) && ((RecyclerView) f.getView().findViewById(R.id.rcv)).getChildCount() == rows;
            }
        });
        return a.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.rcv);
    }

    private String rows() {
        StringBuilder b = new StringBuilder();
        // Ordering by phonenumber and themeid makes the dump stable; each row becomes its four
        // columns joined by spaces and ended by ';', for example "0123456 1 Neon Love 1;".
        Cursor c = a.db.rawQuery("SELECT * FROM contacttheme ORDER BY phonenumber, themeid", null);
        while (c.moveToNext()) b.append(c.getString(0)).append(' ').append(c.getString(1)).append(' ').append(c.getString(2)).append(' ').append(c.getInt(3)).append(';');
        c.close();
        return b.toString();
    }

    private void insert(String number, String id, String name) {
        // The fourth column is inserted as 0.
        a.db.execSQL("INSERT INTO contacttheme VALUES (?, ?, ?, 0)", new Object[]{number, id, name});
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void continueListsPhoneContactsAndApplyStoresChosenOne() throws Exception {
        ((RecyclerView) a.findViewById(R.id.rcv)).getChildAt(0).performClick();
        TestSupport.settle(50);
        final View detail = a.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // The contact button must be visible before it is tapped, so the test waits for it.
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.btnSelectThemeByContact).getVisibility() == View.VISIBLE;
            }
        });
        detail.findViewById(R.id.btnSelectThemeByContact).performClick();
        TestSupport.settle(50);
        ((RecyclerView) detail.findViewById(R.id.rcv)).getChildAt(1).performClick();
        // In contact mode, picking an icon turns Apply into "Continue.." rather than DONE.
        assertEquals("Continue..", text(detail, R.id.tvApply));
        detail.findViewById(R.id.tvApply).performClick();

        RecyclerView contacts = list(FragmentSelectContactTheme.class, 2);
        // The contact with a photo comes first even though it is second in CONTACTS; its number
        // shows with the spaces removed.
        assertEquals("Ann", text(contacts.getChildAt(0), R.id.phonename));
        assertEquals("0123456", text(contacts.getChildAt(0), R.id.phonenumber));
        assertEquals(View.VISIBLE, contacts.getChildAt(0).findViewById(R.id.avatarimg).getVisibility());
        // A contact without a photo shows the first letter of its name and hides the image view.
        assertEquals("B", text(contacts.getChildAt(1), R.id.phonetextavatar));
        assertEquals(View.GONE, contacts.getChildAt(1).findViewById(R.id.avatarimg).getVisibility());
        contacts.getChildAt(0).performClick();

        a.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.tvApply).performClick();
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentThemeDetail;
            }
        });
        // A single row: the chosen number, theme 1 with its name, and icon index 1 from the tap on
        // child 1.
        assertEquals("0123456 1 Neon Love 1;", rows());
    }

    @Test
    public void applyUpdatesEveryRowOfAKnownNumberAndInsertsNewOnes() throws Exception {
        // Two existing rows for the same number, which the apply below must update.
        insert("0123456", "5", "Purple Night");
        insert("0123456", "6", "Golden Hour");
        // Opens the picker directly for theme "2" with icon pair 3.
        a.addFragmentSelectContacttheme("2", "Ocean Wave", 3);
        RecyclerView contacts = list(FragmentSelectContactTheme.class, 2);
        contacts.getChildAt(0).performClick();
        // Ann's checked row, recycled for Bob: one tap checks him.
        contacts.getAdapter().bindViewHolder(contacts.getChildViewHolder(contacts.getChildAt(0)), 1);
        contacts.getChildAt(0).performClick();
        a.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.tvApply).performClick();
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Apply closes the picker, leaving the container empty.
                return a.getSupportFragmentManager().findFragmentById(R.id.container) == null;
            }
        });
        // Both rows for the known number are updated in place, and the newly checked number gets
        // one inserted row, for three rows in all.
        assertEquals("0123456 2 Ocean Wave 3;0123456 2 Ocean Wave 3;078912 2 Ocean Wave 3;", rows());
    }

    @Test
    public void listShowsNameAndPhotoOrUnknownAndDeleteRemovesTheNumbersRows() throws Exception {
        insert("0123456", "1", "Neon Love");
        insert("0999", "4", "Sunset Fire");
        insert("0999", "5", "Purple Night");
        a.findViewById(R.id.btnContactTheme).performClick();
        // One list row per table row, so three rows for two numbers.
        RecyclerView list = list(FragmentListContactTheme.class, 3);
        View ann = list.getChildAt(0);
        assertEquals("Ann 0123456 Neon Love", text(ann, R.id.phonename) + " " + text(ann, R.id.phonenumber) + " " + text(ann, R.id.themename));
        assertEquals(View.VISIBLE, ann.findViewById(R.id.avatarimg).getVisibility());
        View unknown = list.getChildAt(1);
        // A number that the lookup does not find is shown as Unknown, with a "U" text avatar and
        // no photo.
        assertEquals("Unknown 0999", text(unknown, R.id.phonename) + " " + text(unknown, R.id.phonenumber));
        assertEquals("U", text(unknown, R.id.phonetextavatar));
        assertEquals(View.GONE, unknown.findViewById(R.id.avatarimg).getVisibility());

        // Deletes by number, so both rows for 0999 go.
        unknown.findViewById(R.id.morephone).performClick();
        // The rows in view stay the adapter's until the reload hands over the new list.
        assertEquals(3, list.getAdapter().getItemCount());
        list = list(FragmentListContactTheme.class, 1);
        assertEquals("Ann", text(list.getChildAt(0), R.id.phonename));
        // Only the untouched row remains, with its fourth column still 0.
        assertEquals("0123456 1 Neon Love 0;", rows());
    }
}

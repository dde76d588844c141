/*
 * Robolectric tests drive the ringtones screen from the start screen's button and check list
 * loading, download, playback, setting system defaults, deletion and the write-settings prompt.
 * stage() clears the shared static logs and registers one Provider class for both the media and
 * contacts authorities. It also sets MediaPlayer shadows that report a 75000 ms duration and keep
 * the last created player in the static player field, so it must run before a fragment is opened;
 * the contact-picker tests in this package call it too. open() returns the fragment once its list
 * fills or a toast appears. row() forces a layout so view holders exist, and download(), action()
 * and ringUri() let each test put a row into a state and read the fragment's ringcontent table.
 */
package com.wellatec.colorcall.fragments.ringtones;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.wellatec.colorcall.App;
import com.wellatec.colorcall.R;
import com.wellatec.colorcall.TestSupport;
import com.wellatec.colorcall.activitys.MainActivity;
import com.wellatec.colorcall.models.RingTone;
import com.wellatec.colorcall.utils.Contain;
import com.wellatec.colorcall.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentRingtonesTest {
    /**
     * Holds the most recently created MediaPlayer, set by the create listener in stage(); the play
     * test reads its state after using the dialog's buttons.
     */
    private static MediaPlayer player;

    /**
     * Stands in for the media and contacts providers: no media row exists yet, inserts get id 42,
     * two contacts (ids 7 and 8), only 7 with a number; writes and phone cursors are logged.
     */
    public static class Provider extends ContentProvider {
        /**
         * Static, so one list is shared by the instances under both authorities; each insert,
         * delete and update appends one entry in call order, and tests compare the whole list or a
         * fixed index against it.
         */
        static final List<String> log = new ArrayList<>();
        /**
         * Every phone cursor handed out is kept here so a test can check that each one was closed
         * after use.
         */
        static final List<Cursor> phones = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Phone lookups are told apart by the path alone; the contact id is read from args[0],
            // so the query must pass selection arguments, and only id 7 gets a row.
            if (uri.getPath().contains("phones")) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                if ("7".equals(args[0])) c.addRow(new Object[]{"555 0100"});
                phones.add(c);
                return c;
            }
            // Every other query gets these three columns whatever its projection or selection;
            // only the contacts authority adds rows, Zoe before Adam, so any other name order on
            // screen is produced by the code under test.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "photo_uri"});
            if (ContactsContract.AUTHORITY.equals(uri.getAuthority())) {
                c.addRow(new Object[]{"7", "Zoe", null});
                c.addRow(new Object[]{"8", "Adam", null});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // The same type is returned for any uri, media or contacts.
            return "audio/mpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only the DATA path is logged; the returned uri is the request uri plus id 42
            // whatever the values, and mediaUri() rebuilds that uri.
            log.add("insert " + values.getAsString(MediaStore.MediaColumns.DATA));
            return ContentUris.withAppendedId(uri, 42);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Only the first selection argument is logged; the delete test expects it to be the
            // file's path.
            log.add("delete " + args[0]);
            return 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Logs the contact id from args[0] together with the CUSTOM_RINGTONE value written for
            // it.
            log.add("update " + args[0] + " " + values.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
            return 1;
        }
    }

    @Before
    public void setUp() {
        stage();
    }

    /** Registers the provider stand-in and the media shadows' answers. */
    static void stage() {
        // The lists are cleared first so that whole-list assertions see only the calls made in the
        // current test.
        Provider.log.clear();
        Provider.phones.clear();
        // The same Provider class serves both authorities, so media inserts and contact updates
        // land in one log.
        Robolectric.setupContentProvider(Provider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(Provider.class, ContactsContract.AUTHORITY);
        // Every data source reports 75000 ms with no preparation delay, which the play dialog
        // shows as 01:15.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(75000, 0));
        // Each newly created player overwrites the static field, so the last one created wins.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player = p);
    }

    /** The uri the stand-in gives a downloaded tone (the media volume follows the file's path). */
    static String mediaUri(String tone) {
        // Only valid while Provider.insert keeps returning id 42.
        return MediaStore.Audio.Media.getContentUriForPath(file(tone).getPath()) + "/42";
    }

    static File file(String tone) {
        // Tests create this file before open() so that a row starts out as downloaded.
        return new File(Utils.getpathRingTone(tone));
    }

    /** The start screen's ringtones button, then the fragment once its list is filled or the load ended. */
    static FragmentRingtones open(MainActivity activity) throws Exception {
        activity.findViewById(R.id.btnRingtones).performClick();
        TestSupport.settle(300);
        final FragmentRingtones f = (FragmentRingtones) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The wait ends on either condition, so a failed feed still returns the fragment, with an
        // empty list and a toast, instead of waiting for rows.
        TestSupport.idleUntil(() -> rcv(f).getAdapter().getItemCount() > 0 || ShadowToast.getLatestToast() != null);
        return f;
    }

    static FragmentRingtones open() throws Exception {
        // Launches a new main activity on every call.
        return open(TestSupport.launchMain().get());
    }

    static RecyclerView rcv(FragmentRingtones f) {
        return f.getView().findViewById(R.id.rcv);
    }

    static View row(FragmentRingtones f, int position) {
        RecyclerView rcv = rcv(f);
        // A fixed 720x1280 measure and layout makes the RecyclerView bind holders for the
        // positions on screen. It is redone on each call so the returned row reflects the
        // adapter's current state; a position outside that area has no holder.
        rcv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rcv.layout(0, 0, 720, 1280);
        return rcv.findViewHolderForAdapterPosition(position).itemView;
    }

    static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    /** Downloads the tone of a row through its download button and waits for its ringcontent row. */
    static void download(final FragmentRingtones f, int position, final String tone) throws Exception {
        // The duration is registered for the file's uri before the click, so a duration read from
        // the saved file gives 75000; the no-duration test leaves this step out.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(App.get(), Uri.fromFile(file(tone))),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "75000");
        row(f, position).findViewById(R.id.btnDownload).performClick();
        // Waiting on the ringcontent row rather than the file lets callers read that row as soon
        // as this returns.
        TestSupport.idleUntil(() -> ringUri(f, tone) != null);
    }

    static String ringUri(FragmentRingtones f, String tone) {
        // Reads the fragment's db field directly; the tone key is the file name, and null means
        // there is no row.
        Cursor c = f.db.rawQuery("SELECT uri FROM ringcontent WHERE tone = ?", new String[]{tone});
        String uri = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return uri;
    }

    /** Opens the action card of a row and clicks one of its buttons; waits for the ad to pass. */
    static void action(FragmentRingtones f, int position, int id) throws Exception {
        View row = row(f, position);
        // The arrow is clicked only when the card is hidden, so consecutive actions on one row
        // reuse the open card; the row is then fetched again so the button comes from the holder
        // bound after the click.
        if (shown(row, R.id.cvAction) != View.VISIBLE) {
            row.findViewById(R.id.btnArrow).performClick();
            row = row(f, position);
        }
        row.findViewById(id).performClick();
        TestSupport.settle(300);
    }

    @Test
    public void feedListsTonesAndAnExistingFileShowsAsDownloaded() throws Exception {
        assertTrue(file("chime.mp3").createNewFile());
        FragmentRingtones f = open();
        // Four tones in the feed; rows 0 to 3 hold the morning, chime, beep and bell files, as the
        // other tests assume.
        assertEquals(4, rcv(f).getAdapter().getItemCount());
        assertEquals(View.GONE, f.getView().findViewById(R.id.loading).getVisibility());
        View morning = row(f, 0), chime = row(f, 1);
        assertEquals("Morning", ((TextView) morning.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Chime", ((TextView) chime.findViewById(R.id.tvName)).getText().toString());
        // Morning has no file and shows the download button; Chime's file was created above, so it
        // shows the arrow instead.
        assertEquals(View.VISIBLE, shown(morning, R.id.btnDownload));
        assertEquals(View.GONE, shown(morning, R.id.btnArrow));
        assertEquals(View.GONE, shown(chime, R.id.btnDownload));
        assertEquals(View.VISIBLE, shown(chime, R.id.btnArrow));
    }

    @Test
    public void failedFeedShowsToastAndKeepsLoading() throws Exception {
        MainActivity activity = TestSupport.launchMain().get();
        // The server is changed after launch but before the click, so the feed request goes to a
        // path the test server answers with an error.
        Contain.RINGTONES_SERVER = TestSupport.server().url() + "/missing";
        FragmentRingtones f = open(activity);
        assertEquals(activity.getString(R.string.networknotavailable), ShadowToast.getTextOfLatestToast());
        // The loading view stays visible after the failure, and no rows are added.
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.loading).getVisibility());
        assertEquals(0, rcv(f).getAdapter().getItemCount());
    }

    @Test
    public void downloadFillsProgressSavesFileAndRegistersIt() throws Exception {
        FragmentRingtones f = open();
        // The bar is taken before the download because it is hidden afterwards; it still holds 100
        // at the end.
        CircularProgressBar bar = row(f, 0).findViewById(R.id.progressBar);
        download(f, 0, "morning.mp3");
        assertEquals(100f, bar.getProgress(), 0f);
        // The saved file has the same length as the served stub.
        assertEquals(new File("stubs/data/Ringtone/mp3/morning.mp3").length(), file("morning.mp3").length());
        // Exactly one insert, carrying the saved file's path, and no update or delete.
        assertEquals(Arrays.asList("insert " + file("morning.mp3").getPath()), Provider.log);
        assertEquals(mediaUri("morning.mp3"), ringUri(f, "morning.mp3"));
        View row = row(f, 0);
        assertEquals(View.GONE, shown(row, R.id.btnDownload));
        assertEquals(View.GONE, shown(row, R.id.progressBar));
        assertEquals(View.VISIBLE, shown(row, R.id.btnArrow));
    }

    @Test
    public void errorStatusOrBrokenDownloadSavesNothingAndOffersTheDownloadAgain() throws Exception {
        final FragmentRingtones f = open();
        // A 404 for row 0's tone, then a body cut short for row 1's.
        String[] servers = {TestSupport.server().url() + "/missing", TestSupport.cutServer()};
        final int shown = ShadowDialog.getShownDialogs().size();
        for (int i = 0; i < 2; i++) {
            final String tone = i == 0 ? "morning.mp3" : "chime.mp3";
            // Each failure is expected to show one more dialog: shown + 1 after row 0, then shown
            // + 2 after row 1.
            final int dialogs = shown + i + 1;
            Contain.RINGTONES_SERVER = servers[i];
            row(f, i).findViewById(R.id.btnDownload).performClick();
            // The wait also ends if a ringcontent row appears, so a download that gets registered
            // anyway fails the asserts below instead of hanging.
            TestSupport.idleUntil(() -> ShadowDialog.getShownDialogs().size() == dialogs || ringUri(f, tone) != null);
            assertFalse(tone, file(tone).exists());
            assertEquals(null, ringUri(f, tone));
            assertEquals(tone, View.VISIBLE, shown(row(f, i), R.id.btnDownload));
            assertEquals(tone, View.GONE, shown(row(f, i), R.id.progressBar));
        }
    }

    @Test
    public void downloadedToneWithoutDurationIsStillRegistered() throws Exception {
        final FragmentRingtones f = open();
        // Unlike in download(), no duration is registered for beep.mp3 here, so the retriever has
        // none to report.
        row(f, 2).findViewById(R.id.btnDownload).performClick();
        TestSupport.idleUntil(() -> ringUri(f, "beep.mp3") != null);
        assertEquals(View.VISIBLE, shown(row(f, 2), R.id.btnArrow));
    }

    @Test
    public void playDialogShowsTimesPlaysPausesAndStopsOnDismiss() throws Exception {
        assertTrue(file("bell.mp3").createNewFile());
        FragmentRingtones f = open();
        row(f, 3).findViewById(R.id.btnPlay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idling the main looper lets the dialog's posted work run before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bell", ((TextView) dialog.findViewById(R.id.tvName)).getText().toString());
        assertEquals("01:15", ((TextView) dialog.findViewById(R.id.tvTime)).getText().toString());
        assertTrue(player.isPlaying());
        // After 2050 ms of playback the elapsed time shows as 00:02, and the seek bar, whose max
        // is the 75000 ms duration, has moved past 2000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2050));
        assertEquals("00:02", ((TextView) dialog.findViewById(R.id.tvTimePlay)).getText().toString());
        SeekBar seek = dialog.findViewById(R.id.sbPlayRing);
        assertEquals(75000, seek.getMax());
        assertTrue(seek.getProgress() >= 2000);
        // The dialog's play button toggles between pause and resume on the same player.
        dialog.findViewById(R.id.btnPlay).performClick();
        assertFalse(player.isPlaying());
        dialog.findViewById(R.id.btnPlay).performClick();
        assertTrue(player.isPlaying());
        dialog.findViewById(R.id.tvCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Cancelling dismisses the dialog and leaves the player in the END state, which is the
        // state of a released MediaPlayer.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void setsNotificationAlarmAndRingtoneDefaultsFromTheRowsUri() throws Exception {
        FragmentRingtones f = open();
        download(f, 1, "chime.mp3");
        action(f, 1, R.id.btnSetNotifyTone);
        assertEquals("Notify tone was update!", ShadowToast.getTextOfLatestToast());
        // The default becomes the media uri from the download, not a file uri.
        assertEquals(mediaUri("chime.mp3"), RingtoneManager.getActualDefaultRingtoneUri(f.activity, RingtoneManager.TYPE_NOTIFICATION).toString());
        action(f, 1, R.id.btnSetAlarmTone);
        assertEquals(mediaUri("chime.mp3"), RingtoneManager.getActualDefaultRingtoneUri(f.activity, RingtoneManager.TYPE_ALARM).toString());
        // The ringtone action asks first; its negative button sets the phone ringtone, while the
        // neutral button opens the contact list in FragmentSelectContactRingtonesTest.
        action(f, 1, R.id.btnSetRingtone);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Set Chime as ringtone?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.settle(300);
        assertEquals("Ringtone was update!", ShadowToast.getTextOfLatestToast());
        assertEquals(mediaUri("chime.mp3"), RingtoneManager.getActualDefaultRingtoneUri(f.activity, RingtoneManager.TYPE_RINGTONE).toString());
    }

    @Test
    public void deleteRemovesFileMediaRowAndRingcontent() throws Exception {
        FragmentRingtones f = open();
        download(f, 2, "beep.mp3");
        action(f, 2, R.id.btnDelete);
        assertFalse(file("beep.mp3").exists());
        // Index 1 is checked because index 0 holds the download's insert; the delete is keyed by
        // the file path.
        assertEquals("delete " + file("beep.mp3").getPath(), Provider.log.get(1));
        assertEquals(null, ringUri(f, "beep.mp3"));
        View row = row(f, 2);
        assertEquals(View.VISIBLE, shown(row, R.id.btnDownload));
        assertEquals(View.GONE, shown(row, R.id.btnArrow));
        assertEquals(View.GONE, shown(row, R.id.cvAction));
        // With the file gone, the play button opens no dialog; getLatestDialog stays null because
        // no dialog was shown earlier in this test.
        row.findViewById(R.id.btnPlay).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rowShowsDownloadedDownloadingOrNotDownloaded() throws Exception {
        FragmentRingtones f = open();
        // One tone for each state: A is built as downloaded, B as downloading, C as neither;
        // setData replaces the list that came from the feed.
        RingTone loading = new RingTone("B", "b.mp3", false);
        loading.setDownloading(true);
        ArrayList<RingTone> tones = new ArrayList<>(Arrays.asList(new RingTone("A", "a.mp3", true), loading, new RingTone("C", "c.mp3", false)));
        ((com.wellatec.colorcall.adapters.ringtone.ListRingtoneAdapter) rcv(f).getAdapter()).setData(tones);
        // The columns follow the order read below: download button, progress bar, arrow.
        int[][] expected = {{View.GONE, View.GONE, View.VISIBLE}, {View.GONE, View.VISIBLE, View.GONE}, {View.VISIBLE, View.GONE, View.GONE}};
        for (int i = 0; i < 3; i++) {
            View row = row(f, i);
            int[] seen = {shown(row, R.id.btnDownload), shown(row, R.id.progressBar), shown(row, R.id.btnArrow)};
            assertTrue("row " + i, Arrays.equals(expected[i], seen));
        }
    }

    @Test
    public void toneWithoutRingcontentRowSaysError() throws Exception {
        // The file exists but was never registered, so there is no ringcontent row; the alarm
        // action fails with a toast and writes no setting.
        assertTrue(file("morning.mp3").createNewFile());
        FragmentRingtones f = open();
        action(f, 0, R.id.btnSetAlarmTone);
        assertEquals("Error!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, Settings.System.getString(f.activity.getContentResolver(), Settings.System.ALARM_ALERT));
    }

    @Test
    public void withoutSystemWriteAsksAndOpensWriteSettings() throws Exception {
        FragmentRingtones f = open();
        download(f, 0, "morning.mp3");
        // Sets the WRITE_SETTINGS app op for this app to errored, so the notification action asks
        // for the permission instead of writing the setting.
        shadowOf((android.app.AppOpsManager) App.get().getSystemService(android.content.Context.APP_OPS_SERVICE))
                .setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), App.get().getPackageName(), android.app.AppOpsManager.MODE_ERRORED);
        action(f, 0, R.id.btnSetNotifyTone);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(f.getString(R.string.grantpermision), shadowOf(ask).getMessage().toString());
        // The positive button opens the system write-settings screen for this package, and the
        // notification default stays unset.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(App.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        assertEquals("package:" + App.get().getPackageName(), intent.getDataString());
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(f.activity, RingtoneManager.TYPE_NOTIFICATION));
    }
}

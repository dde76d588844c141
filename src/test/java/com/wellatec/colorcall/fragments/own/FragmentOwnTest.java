/*
 * Robolectric tests for the own-themes screen, where the user's videos and photos become call
 * themes, plus helpers that FragmentOwnThemeDetailTest imports statically. launch records each
 * data source handed to the shadow media player and keeps the activity controller, so a test can
 * recreate the activity. A fake MediaStore provider resolves any picked content URI to the file in
 * mediaPath. Tests seed the videotheme and contacttheme tables, open the screen with btnOwn, and
 * go through the create sheet and a gallery result with create and pick. They then check the grid,
 * the tables, the toasts and the intent for the preview activity.
 */
package com.wellatec.colorcall.fragments.own;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.wellatec.colorcall.R;
import com.wellatec.colorcall.TestSupport;
import com.wellatec.colorcall.activitys.MainActivity;
import com.wellatec.colorcall.recordVideo.ui.PlayVideoActiviy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentOwnTest {
    /**
     * Static and cleared by each launch, so played.get(0) is the first source played in the
     * current test.
     */
    static final List<DataSource> played = new ArrayList<>();
    /**
     * Null makes the provider return an empty cursor, which stands for a pick the app cannot
     * resolve.
     */
    static String mediaPath;
    /**
     * Kept so that a test can recreate the activity as if the system had rebuilt it.
     */
    static ActivityController<MainActivity> controller;

    /** The gallery's MediaStore: any uri resolves to mediaPath, or to no row when it is null. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // The row has one value, so the caller's projection must name exactly one column;
            // MatrixCursor checks the count when the row is added.
            MatrixCursor c = new MatrixCursor(p);
            if (mediaPath != null) c.addRow(new Object[]{mediaPath});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    public static MainActivity launch() throws Exception {
        played.clear();
        // Each player reports a duration of 1000 ms with no preparation delay, and its source is
        // recorded first.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        controller = TestSupport.launchMain();
        return controller.get();
    }

    static Fragment top(MainActivity a) throws Exception {
        TestSupport.settle(50);
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static File file(MainActivity a, String name) throws Exception {
        // Creates an empty file under the external files directory; the parent directory must
        // already exist.
        File f = new File(a.getExternalFilesDir(null), name);
        f.createNewFile();
        return f;
    }

    static void addRow(MainActivity a, String path) {
        // A videotheme row is the path and the file's name, for example "a.mp4".
        a.db.execSQL("INSERT INTO videotheme VALUES (?, ?)", new Object[]{path, new File(path).getName()});
    }

    static int rows(MainActivity a, String table) {
        // The table name is joined into the SQL, so only the fixed names used by the tests go
        // here.
        Cursor c = a.db.rawQuery("SELECT * FROM " + table, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Opens the own themes, taps Create and the given line of the sheet. */
    public static void create(MainActivity a, int line) throws Exception {
        a.findViewById(R.id.btnOwn).performClick();
        // top is called again after the tap so the sheet dialog exists before its line is clicked.
        top(a).getView().findViewById(R.id.creat).performClick();
        top(a);
        ShadowDialog.getLatestDialog().findViewById(line).performClick();
    }

    static Intent pick(MainActivity a, int line, String uri) throws Exception {
        create(a, line);
        // The pick is read from both started-activity queues: the for-result one for the result
        // callback and the plain one to check ACTION_PICK.
        ShadowActivity.IntentForResult p = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(a).receiveResult(p.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
        // Returns the preview intent, or null when the app refuses the pick and starts nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void listsRowsNewestFirstDropsGoneFilesAndDemoPlaysAsset() throws Exception {
        MainActivity a = launch();
        // One row points to an existing file and one to a path that was never created.
        String kept = file(a, "a.mp4").getPath(), gone = a.getFilesDir() + "/gone.mp4";
        addRow(a, kept);
        addRow(a, gone);
        // A content URI row is kept without a file check, and it is labelled by its last segment,
        // "9".
        addRow(a, "content://media/external/images/media/9");
        a.db.execSQL("INSERT INTO contacttheme VALUES ('111', ?, 'g', 0)", new Object[]{gone});
        // This contact row is tied to theme id "3" rather than to an own path, so listing must
        // leave it alone.
        a.db.execSQL("INSERT INTO contacttheme VALUES ('222', '3', 'x', 0)");
        a.findViewById(R.id.btnOwn).performClick();
        View own = top(a).getView();
        RecyclerView rcv = own.findViewById(R.id.rcv1);
        // Two cards, with the content URI row first since it was added last.
        assertEquals(2, rcv.getChildCount());
        assertEquals("9", ((TextView) rcv.getChildAt(0).findViewById(R.id.tvthemename)).getText().toString());
        assertEquals("a.mp4", ((TextView) rcv.getChildAt(1).findViewById(R.id.tvthemename)).getText().toString());
        // Listing deleted the row whose file is gone, together with the contact row tied to that
        // path.
        assertEquals(2, rows(a, "videotheme"));
        assertEquals(1, rows(a, "contacttheme"));

        // Turns file descriptor sources into "fd@offset", so the asset played can be compared by
        // its offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
        own.findViewById(R.id.demo).performClick();
        View d = top(a).getView();
        assertEquals(View.VISIBLE, d.findViewById(R.id.video_view).getVisibility());
        // The demo theme hides delete, and it plays the bundled abc.mp4 asset.
        assertEquals(View.GONE, d.findViewById(R.id.btnDelete).getVisibility());
        assertEquals(DataSource.toDataSource("fd@" + a.getAssets().openFd("abc.mp4").getStartOffset()), played.get(0));
        d.findViewById(R.id.btnSelectThemeByContact).performClick();
        d.findViewById(R.id.tvApply).performClick();
        // Assigning the demo to contacts passes "Color Default" as the theme name.
        assertEquals("Color Default", top(a).getArguments().getString("name"));
    }

    @Test
    public void pickedVideoShownConfirmedStoredAndOpened() throws Exception {
        MainActivity a = launch();
        // Registered under the "media" authority that the picked content URIs use.
        Robolectric.setupContentProvider(Media.class, "media");
        mediaPath = file(a, "clip.mp4").getPath();
        Intent play = pick(a, R.id.tvSelectVideo, "content://media/external/video/media/1");
        assertEquals(mediaPath, play.getStringExtra("file_path"));
        // delete 0 is what a gallery pick sends; the preview intent carries the resolved file
        // path.
        assertEquals(0, play.getIntExtra("delete", -1));

        PlayVideoActiviy p = Robolectric.buildActivity(PlayVideoActiviy.class, play).setup().get();
        assertEquals(View.VISIBLE, p.findViewById(R.id.play_video_view).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.play_image_view).getVisibility());
        // OK closes the preview after storing a row named after the file.
        p.findViewById(R.id.play_btn_ok).performClick();
        assertTrue(p.isFinishing());
        Cursor c = a.db.rawQuery("SELECT name FROM videotheme WHERE path = ?", new String[]{mediaPath});
        assertTrue(c.moveToFirst());
        assertEquals("clip.mp4", c.getString(0));
        // The preview also opened the detail for the new path; going back shows the grid with its
        // one card.
        Fragment d = top(a);
        assertEquals(mediaPath, d.getArguments().getString("path"));
        a.onBackPressed();
        assertEquals(1, ((RecyclerView) top(a).getView().findViewById(R.id.rcv1)).getChildCount());
    }

    @Test
    public void duplicateOrUnreadablePicksRefusedAndPhotoTaken() throws Exception {
        MainActivity a = launch();
        Robolectric.setupContentProvider(Media.class, "media");
        mediaPath = file(a, "clip.mp4").getPath();
        // The path is already a row, so picking it again must be refused.
        addRow(a, mediaPath);
        assertNull(pick(a, R.id.tvSelectVideo, "content://media/external/video/media/1"));
        assertEquals("Video already exist", ShadowToast.getTextOfLatestToast());
        // A file that does not decode as an image is refused for the photo line.
        mediaPath = file(a, "notes.txt").getPath();
        assertNull(pick(a, R.id.tvSelectImage, "content://media/external/images/media/2"));
        assertEquals("Photos are not synchronized. Please choose another photo!", ShadowToast.getTextOfLatestToast());
        // An empty provider cursor means the pick cannot be resolved, and it is refused as
        // unsupported.
        mediaPath = null;
        assertNull(pick(a, R.id.tvSelectVideo, "content://media/external/video/media/3"));
        assertEquals("Video not support. Please choose another video!", ShadowToast.getTextOfLatestToast());

        // Registers a camera activity, so the capture intent resolves.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "camera";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        a.onBackPressed();
        create(a, R.id.tvTake);
        ShadowActivity.IntentForResult take = shadowOf(a).getNextStartedActivityForResult();
        // The capture output URI comes from the app's FileProvider authority.
        Uri out = take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.wellatec.colorcall.fileprovider", out.getAuthority());
        // The camera app is in front long enough for the system to rebuild the screen.
        a = controller.recreate().get();
        top(a);
        // The result reaches the recreated activity with null data, because the camera writes to
        // EXTRA_OUTPUT; the output URI must therefore survive recreation.
        shadowOf(a).callOnActivityResult(take.requestCode, Activity.RESULT_OK, null);
        Intent play = shadowOf(a).getNextStartedActivity();
        // The preview gets the output URI string as its file_path.
        assertEquals(out.toString(), play.getStringExtra("file_path"));
        PlayVideoActiviy p = Robolectric.buildActivity(PlayVideoActiviy.class, play).setup().get();
        assertEquals(View.VISIBLE, p.findViewById(R.id.play_image_view).getVisibility());
        // Cancel finishes without storing, so only the duplicate row seeded earlier remains.
        p.findViewById(R.id.play_btn_cancel).performClick();
        assertTrue(p.isFinishing());
        assertEquals(1, rows(a, "videotheme"));
    }
}

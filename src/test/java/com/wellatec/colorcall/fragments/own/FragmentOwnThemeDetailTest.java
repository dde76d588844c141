/*
 * Robolectric tests for the detail screen of one own theme, reusing FragmentOwnTest's launch,
 * file, addRow, rows and top helpers. openCard opens the own grid and taps its first card.
 * sheetPick opens the delete sheet through btnDelete, finds its ListView by walking the dialog's
 * view tree and clicks one entry. The tests cover playing, applying and assigning a video theme to
 * contacts, and deleting a recorded video or a picked photo.
 */
package com.wellatec.colorcall.fragments.own;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.wellatec.colorcall.R;
import com.wellatec.colorcall.activitys.MainActivity;
import com.wellatec.colorcall.fragments.contacts.FragmentSelectContactTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static com.wellatec.colorcall.fragments.own.FragmentOwnTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FragmentOwnThemeDetailTest {

    static Fragment openCard(MainActivity a) throws Exception {
        a.findViewById(R.id.btnOwn).performClick();
        RecyclerView rcv = top(a).getView().findViewById(R.id.rcv1);
        rcv.getChildAt(0).performClick();
        return top(a);
    }

    /**
     * Depth-first search that returns the first ListView found, or null; views that are not
     * ViewGroups end the loop at once.
     */
    static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    static void sheetPick(Fragment d, int pos) throws Exception {
        d.getView().findViewById(R.id.btnDelete).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView lv = list(sheet.getWindow().getDecorView());
        // Entry 0 is Delete; the tests use position 1 as the entry that keeps the file.
        assertEquals("Delete", lv.getAdapter().getItem(0));
        // Clicks the entry with a view built by the adapter, passing the position as the id as
        // well.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        // Either choice closes the sheet.
        assertFalse(sheet.isShowing());
    }

    @Test
    public void videoThemePlaysAppliesToAllCallsAndToContacts() throws Exception {
        MainActivity a = launch();
        String path = file(a, "v.mp4").getPath();
        addRow(a, path);
        Fragment d = openCard(a);
        View v = d.getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.video_view).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.image_view).getVisibility());
        // An own video is played straight from its file path.
        assertEquals(DataSource.toDataSource(path), played.get(0));

        ShadowSettings.setCanDrawOverlays(true);
        TextView apply = v.findViewById(R.id.tvApply);
        // With overlays allowed, the first Apply enters the icon step and shows DONE.
        apply.performClick();
        assertEquals("DONE", apply.getText().toString());
        RecyclerView icons = v.findViewById(R.id.rcv);
        // Settles so the icon list is laid out before child 2 is tapped.
        top(a);
        icons.getChildAt(2).performClick();
        apply.performClick();
        // For an own theme the theme preference stores the file path, not an id.
        assertEquals(path, a.sharedPre.gettheme());
        assertEquals(2, a.sharedPre.geticontheme());
        assertEquals("CURRENT THEME", apply.getText().toString());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        a.onBackPressed();
        RecyclerView grid = top(a).getView().findViewById(R.id.rcv1);
        // Back on the grid, the applied card's radio button is checked.
        assertTrue(((RadioButton) grid.getChildAt(0).findViewById(R.id.check)).isChecked());
        v = openCard(a).getView();
        assertEquals("CURRENT THEME", ((TextView) v.findViewById(R.id.tvApply)).getText().toString());
        v.findViewById(R.id.btnSelectThemeByContact).performClick();
        v.findViewById(R.id.tvApply).performClick();
        Fragment s = top(a);
        assertTrue(s instanceof FragmentSelectContactTheme);
        assertEquals(path, s.getArguments().getString("path"));
        assertEquals("v.mp4", s.getArguments().getString("name"));
        // The picker receives the path, the file name as the theme name, and icon pair 2.
        assertEquals(2, s.getArguments().getInt("posiicon"));
    }

    @Test
    public void deleteRemovesRecordedFileOrPickedRowsAndCancelKeepsAll() throws Exception {
        MainActivity a = launch();
        // file() does not create parent directories, so the recording folder is made first.
        new File(a.getExternalFilesDir(null), "ColorVideoTheme").mkdirs();
        File rec = file(a, "ColorVideoTheme/ColorCall_VID_1.mp4");
        addRow(a, rec.getPath());
        a.db.execSQL("INSERT INTO contacttheme VALUES ('111', ?, 'r', 0)", new Object[]{rec.getPath()});
        Fragment d = openCard(a);
        // Position 1 leaves the recorded file in place.
        sheetPick(d, 1);
        assertTrue(rec.exists());
        sheetPick(d, 0);
        // Delete removes a recorded video's file, and then the grid comes back.
        assertFalse(rec.exists());
        assertEquals("Delete successfully!", ShadowToast.getTextOfLatestToast());
        Fragment own = top(a);
        assertTrue(own instanceof FragmentOwn);
        RecyclerView grid = own.getView().findViewById(R.id.rcv1);
        // The reloaded list drops the row whose file is gone, with its contact rows.
        assertEquals(0, grid.getChildCount());
        assertEquals(0, rows(a, "contacttheme"));

        // A picked photo: its row shows the image view, not the video view.
        File pic = file(a, "p.jpg");
        addRow(a, pic.getPath());
        a.db.execSQL("INSERT INTO contacttheme VALUES ('111', ?, 'p', 0)", new Object[]{pic.getPath()});
        a.onBackPressed();
        d = openCard(a);
        assertEquals(View.VISIBLE, d.getView().findViewById(R.id.image_view).getVisibility());
        assertEquals(View.GONE, d.getView().findViewById(R.id.video_view).getVisibility());
        sheetPick(d, 0);
        // Deleting a picked item keeps the file and removes only its rows.
        assertTrue(pic.exists());
        // With no rows left, the grid drops the deleted card too.
        assertEquals(0, ((RecyclerView) top(a).getView().findViewById(R.id.rcv1)).getChildCount());
        assertEquals(0, rows(a, "videotheme"));
        assertEquals(0, rows(a, "contacttheme"));
    }
}

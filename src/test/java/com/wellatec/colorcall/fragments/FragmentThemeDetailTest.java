/*
 * Robolectric tests for the theme detail screen opened from the main grid. They cover downloading
 * a theme's GIF from the stub server, throwing away failed downloads, marking the theme row,
 * applying the theme with an icon pair, and the rate dialog or interstitial that follows. Each
 * test launches the main activity through TestSupport and taps a grid card with openCard. It then
 * waits for background work with idleUntil or settle. Finally it checks views, files, server hit
 * counts, shared preferences and the theme table. The static helpers need an activity that is
 * already launched with its grid laid out, and the last test parses feed entries through
 * Theme.getTheme directly.
 */
package com.wellatec.colorcall.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.colorcall.R;
import com.wellatec.colorcall.TestSupport;
import com.wellatec.colorcall.activitys.MainActivity;
import com.wellatec.colorcall.ads.MyAdmobController;
import com.wellatec.colorcall.models.Theme;
import com.wellatec.colorcall.utils.Contain;
import com.wellatec.colorcall.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentThemeDetailTest {

    /** Taps grid card pos (theme id pos + 1) and returns the detail's view. */
    static View openCard(MainActivity a, int pos) throws Exception {
        ((RecyclerView) a.findViewById(R.id.rcv)).getChildAt(pos).performClick();
        // Lets the fragment transaction started by the click run, so the container holds the
        // detail fragment; the cast on the next line fails if any other fragment is there.
        TestSupport.settle(50);
        return ((FragmentThemeDetail) a.getSupportFragmentManager().findFragmentById(R.id.container)).getView();
    }

    /**
     * Waits through TestSupport.idleUntil until btnApply is visible, which the tests treat as the
     * point where the GIF download has finished and the theme can be applied.
     */
    static void waitDownloaded(final View detail) throws Exception {
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.btnApply).getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * Precondition: a theme row with this id exists, since the result of moveToFirst is not
     * checked before getInt reads column 0.
     */
    static int isdownload(MainActivity a, int id) {
        // The id becomes the single bind argument as a string, for example 1 becomes "1".
        Cursor c = a.db.rawQuery("SELECT isdownload FROM theme WHERE id = ?", new String[]{id + ""});
        c.moveToFirst();
        int v = c.getInt(0);
        c.close();
        return v;
    }

    /**
     * Returns the resource id that the card's check background was created from, such as
     * theme_ic_download, theme_ic_uncheck or theme_ic_check; the tests read it as the card's
     * download and apply state.
     */
    static int mark(MainActivity a, int pos) {
        View card = ((RecyclerView) a.findViewById(R.id.rcv)).getChildAt(pos);
        return shadowOf(card.findViewById(R.id.check).getBackground()).getCreatedFromResId();
    }

    /**
     * NATIVE graphics mode gives bitmaps real pixels, so the centre pixel drawn in the view can be
     * compared with the decoded GIF file.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cardDownloadsGifShowsItMarksRowAndRedrawsCardOnClose() throws Exception {
        MainActivity a = TestSupport.launchMain().get();
        assertEquals(R.drawable.theme_ic_download, mark(a, 0));
        // Counts preview requests before the card opens, so the check below proves that opening
        // the detail fetches the JPG exactly once.
        int previews = TestSupport.server().hits("/ColorPhone/Content/1.jpg");
        final View detail = openCard(a, 0);
        waitDownloaded(detail);
        assertEquals(previews + 1, TestSupport.server().hits("/ColorPhone/Content/1.jpg"));
        // Card 0 is theme id 1, so the GIF is expected at the path that Utils.getpaththeme builds
        // from the stored base path and "1".
        File gif = new File(Utils.getpaththeme(a.sharedPre.getpath(), "1"));
        // Comparing with the stub file's length catches a partial write as well as a missing file.
        assertEquals(new File(System.getProperty("colorcall.basedir"), "stubs/data/ColorPhone/Content/1.gif").length(), gif.length());
        assertEquals("Downloading... ( 100 %)", ((TextView) detail.findViewById(R.id.tvDownloading)).getText().toString());
        assertEquals(1, isdownload(a, 1));
        // The GIF is drawn at the view's size with its own pixels; the JPG preview is decoded at 270 x 480.
        final ImageView bg = detail.findViewById(R.id.bgGif);
        // Until the bitmap width equals the ImageView width, the preview bitmap may still be the
        // one showing.
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bg.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) bg.getDrawable()).getBitmap().getWidth() == bg.getWidth();
            }
        });
        // The file is decoded again here to get the GIF's own pixels; only the centre pixel is
        // compared, since the shown bitmap is scaled to the view.
        Bitmap shown = ((BitmapDrawable) bg.getDrawable()).getBitmap(), own = BitmapFactory.decodeFile(gif.getPath());
        assertEquals(own.getPixel(own.getWidth() / 2, own.getHeight() / 2), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        // Closing the detail empties the container, shows mQc again and redraws card 0 as
        // downloaded but not applied.
        detail.findViewById(R.id.btnBack).performClick();
        TestSupport.settle(50);
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.container));
        assertEquals(View.VISIBLE, a.mQc.getVisibility());
        assertEquals(R.drawable.theme_ic_uncheck, mark(a, 0));
    }

    @Test
    public void gifNotFoundOrCutOffIsNotKeptNorMarkedDownloaded() throws Exception {
        MainActivity a = TestSupport.launchMain().get();
        File gif = new File(Utils.getpaththeme(a.sharedPre.getpath(), "1"));
        // Two failing sources: the stub server with an extra /none path segment, and the URL from
        // TestSupport.cutServer(); for each, no GIF file may remain and the row must stay
        // unmarked.
        for (String server : new String[]{TestSupport.server().url() + "/none", TestSupport.cutServer()}) {
            // Contain.APPS_SERVER is static, so the next download in this activity is built from
            // this base.
            Contain.APPS_SERVER = server;
            // Clears the previous round's error dialog, which would otherwise end the wait below
            // at once.
            ShadowAlertDialog.reset();
            final View detail = openCard(a, 0);
            // Either outcome ends the wait: an error dialog, or the apply button if the download
            // went through after all.
            TestSupport.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowAlertDialog.getLatestAlertDialog() != null
                            || detail.findViewById(R.id.btnApply).getVisibility() == View.VISIBLE;
                }
            });
            // The server string is the assertion message, so a failure shows which source left a
            // file behind.
            assertFalse(server, gif.exists());
            assertEquals(0, isdownload(a, 1));
            // Closes the detail so the next round's openCard taps the grid again.
            detail.findViewById(R.id.btnBack).performClick();
            TestSupport.settle(50);
        }
    }

    @Test
    public void withoutNetworkOnlyToastsAndWritesNothing() throws Exception {
        MainActivity a = TestSupport.launchMain().get();
        // A null active network makes the app see no connection before it starts any download.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int gets = TestSupport.server().hits("/ColorPhone/Content/1.gif");
        View detail = openCard(a, 0);
        final ImageView bg = detail.findViewById(R.id.bgGif);
        // Waits for the 270-wide preview; this proves the detail drew its preview even with no
        // network.
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bg.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) bg.getDrawable()).getBitmap().getWidth() == 270;
            }
        });
        // Leaves time for any download attempt to show up, so that a request or file write would
        // be caught below.
        TestSupport.settle(300);
        assertEquals(a.getString(R.string.networknotavailable), ShadowToast.getTextOfLatestToast());
        // The downloading card stays visible because the download never starts.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cvDownloading).getVisibility());
        assertFalse(new File(Utils.getpaththeme(a.sharedPre.getpath(), "1")).exists());
        // An unchanged hit count shows that no GIF request reached the server.
        assertEquals(gets, TestSupport.server().hits("/ColorPhone/Content/1.gif"));
        detail.findViewById(R.id.btnBack).performClick();
        TestSupport.settle(50);
        assertEquals(0, isdownload(a, 1));
        assertEquals(R.drawable.theme_ic_download, mark(a, 0));
    }

    @Test
    public void applyWithoutOverlayPermissionAsksForItFirst() throws Exception {
        MainActivity a = TestSupport.launchMain().get();
        // With overlay drawing denied, Apply must send the user to settings before anything else.
        ShadowSettings.setCanDrawOverlays(false);
        View detail = openCard(a, 0);
        waitDownloaded(detail);
        detail.findViewById(R.id.tvApply).performClick();
        // The settings intent targets this package through a "package:" data URI.
        Intent asked = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:" + a.getPackageName(), asked.getDataString());
        // The icon picker stays hidden and the stored theme stays "0", so nothing is applied.
        assertEquals(View.GONE, detail.findViewById(R.id.rcv).getVisibility());
        assertEquals("0", a.sharedPre.gettheme());
    }

    @Test
    public void doneAppliesIconPairRateDialogUntilRatedThenInterstitial() throws Exception {
        MainActivity a = TestSupport.launchMain().get();
        // Overlay permission is granted, so Apply moves on to the icon pair step.
        ShadowSettings.setCanDrawOverlays(true);
        View detail = openCard(a, 0);
        waitDownloaded(detail);
        TextView apply = detail.findViewById(R.id.tvApply);
        apply.performClick();
        RecyclerView icons = detail.findViewById(R.id.rcv);
        TestSupport.settle(50);
        // The icon step offers six pairs; tapping index 2 turns Apply into DONE and is stored as
        // icon theme 2.
        assertEquals(6, icons.getAdapter().getItemCount());
        icons.getChildAt(2).performClick();
        assertEquals("DONE", apply.getText().toString());
        apply.performClick();
        assertEquals("1", a.sharedPre.gettheme());
        assertEquals(2, a.sharedPre.geticontheme());
        assertEquals("CURRENT THEME", apply.getText().toString());

        // The first DONE, before any rating, shows the rate dialog.
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        // The positive button opens the store listing; settle(0) runs the posted work before the
        // started intent is read.
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle(0);
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.wellatec.colorcall", market.getDataString());

        // Reopened, the detail says CURRENT THEME, and the stored pair goes on to contacts.
        detail.findViewById(R.id.btnBack).performClick();
        TestSupport.settle(50);
        // Card 0 now shows theme_ic_check, the mark of the applied theme.
        assertEquals(R.drawable.theme_ic_check, mark(a, 0));
        detail = openCard(a, 0);
        assertEquals("CURRENT THEME", ((TextView) detail.findViewById(R.id.tvApply)).getText().toString());
        // Contact mode plus Apply opens the contact picker, and its arguments carry the stored
        // icon pair 2.
        detail.findViewById(R.id.btnSelectThemeByContact).performClick();
        detail.findViewById(R.id.tvApply).performClick();
        TestSupport.settle(50);
        assertEquals(2, a.getSupportFragmentManager().findFragmentById(R.id.container).getArguments().getInt("posiicon"));
        // Two back presses leave the picker and then the detail, which brings back the grid for
        // card 1.
        a.onBackPressed();
        a.onBackPressed();
        TestSupport.settle(50);

        // Once rated, DONE shows the interstitial instead of the dialog.
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The interstitial is static state on MyAdmobController, so the test waits until
                // it has loaded before DONE is pressed.
                return MyAdmobController.mInterstitialAd != null && MyAdmobController.mInterstitialAd.isLoaded();
            }
        });
        // Card 1 is theme id 2, the value expected in the theme preference below.
        detail = openCard(a, 1);
        waitDownloaded(detail);
        // The first tap enters the icon step; the dialog record is then reset, so a dialog from
        // the second tap would show up as the latest one.
        detail.findViewById(R.id.tvApply).performClick();
        ShadowAlertDialog.reset();
        detail.findViewById(R.id.tvApply).performClick();
        TestSupport.settle(50);
        assertEquals("2", a.sharedPre.gettheme());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // flagQC is back to 0 after DONE, and no rate dialog was shown.
        assertEquals(0, MyAdmobController.flagQC);
    }

    @Test
    public void feedEntryWithoutUsableIdOrNameIsRejected() throws Exception {
        // A missing id, a missing name or a non-numeric id each make getTheme return false.
        assertFalse(new Theme().getTheme(new JSONObject("{\"name\":\"A\",\"tag\":\"new\"}")));
        assertFalse(new Theme().getTheme(new JSONObject("{\"id\":4,\"tag\":\"new\"}")));
        assertFalse(new Theme().getTheme(new JSONObject("{\"id\":\"x\",\"name\":\"A\"}")));
        Theme t = new Theme();
        // A complete entry is accepted, and every field is copied: id 4 and the name, tag,
        // category, color and unlock strings.
        assertTrue(t.getTheme(new JSONObject("{\"id\":4,\"name\":\"A\",\"tag\":\"new\",\"category\":\"c\",\"color\":\"#1\",\"unlock\":\"u\"}")));
        assertEquals(4, t.getId());
        assertEquals("A new c #1 u", t.getName() + " " + t.getTag() + " " + t.getCategory() + " " + t.getColor() + " " + t.getUnlock());
    }
}

/*
 * Drives the lock-screen settings screen end to end under Robolectric. The screen is opened from
 * the main screen's lock-screen button, each setting is changed through its checkbox or dialog,
 * and the label or LockManager state that records the choice is checked. A gallery wallpaper is
 * then carried into the preview lock screen, which LockScreenTest.open and slide drive, and
 * contacts are added through SelectContactActivity with LockManagerTest's helpers. All steps share
 * one activity and one LockManager, so later checks depend on earlier choices: the preview shows
 * the unlock text set before it, for instance.
 */
package com.wellatec.colorcall.lockScreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import com.wellatec.colorcall.App;
import com.wellatec.colorcall.R;
import com.wellatec.colorcall.TestSupport;
import com.wellatec.colorcall.activitys.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class LockScreenSettingActivityTest {

    /**
     * Reads a view's current text as a String; a view id that is not a TextView throws
     * ClassCastException, and an id with no view in the activity gives a NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsSaveEachChoiceAndPreviewShowsThem() throws Exception {
        MainActivity main = TestSupport.launchMain().get();
        main.findViewById(R.id.btnLockScreen).performClick();
        // The settings activity is built from the intent the main screen's click started, so it
        // gets that intent's extras; setup takes it through create, start and resume.
        ActivityController<LockScreenSettingActivity> controller = Robolectric.buildActivity(LockScreenSettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        LockScreenSettingActivity settings = controller.get();
        ShadowActivity shadow = shadowOf(settings);
        // Starting values: the lock screen is on, the app wallpaper is used and no contacts are
        // picked yet.
        assertEquals("On", text(settings, R.id.tvOnOff));
        assertTrue(((CheckBox) settings.findViewById(R.id.cbLockScreen)).isChecked());
        assertEquals("App wallpaper", text(settings, R.id.tvWallpaper));
        assertEquals("Select..", text(settings, R.id.tvContacts));

        settings.findViewById(R.id.cbSkipScreen).performClick();
        assertTrue(LockManager.get.isSkipDefault());

        settings.findViewById(R.id.unlockText).performClick();
        // getLatestDialog returns the most recently shown dialog, so it must be read right after
        // the click that opened this one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.edtUnlockText);
        assertEquals("Slide To Unlock", edit.getText().toString());
        edit.setText("Swipe up");
        dialog.findViewById(R.id.btnApply).performClick();
        // Apply both saves the new text and dismisses the dialog.
        assertFalse(dialog.isShowing());
        assertEquals("Swipe up", text(settings, R.id.tvUnlockText));

        settings.findViewById(R.id.wallpaper).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUseDefault).performClick();
        assertEquals("Default wallpaper", text(settings, R.id.tvWallpaper));

        // A gallery pick is saved as its uri; the preview shows it (open waits for it) with the
        // saved text, has no ad, and a slide only closes it. (The system wallpaper can't be shown here: Robolectric's
        // WallpaperManager shadow fails to load on SDK 35.)
        settings.findViewById(R.id.wallpaper).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUseDevice).performClick();
        // The device option starts the gallery picker for a result, and
        // getNextStartedActivityForResult takes that request off the queue.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        Uri image = Uri.fromFile(new File("stubs/data/media/1.jpg").getAbsoluteFile());
        // receiveResult hands the picked image to the activity's result handler as if the gallery
        // had returned it.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image.toString(), text(settings, R.id.tvWallpaper));

        settings.findViewById(R.id.tvPreview).performClick();
        Intent previewIntent = shadow.getNextStartedActivity();
        // getIntExtra falls back to 0, so a preview intent without the setting extra fails this
        // check.
        assertEquals(1, previewIntent.getIntExtra("setting", 0));
        LockScreenActivity preview = LockScreenTest.open(previewIntent);
        assertEquals("Swipe up", text(preview, R.id.tvSlideUnLock));
        // The preview's ad container stays empty.
        assertEquals(0, ((ViewGroup) preview.findViewById(R.id.adView_container)).getChildCount());
        LockScreenTest.slide(preview);
        assertTrue(preview.isFinishing());
        // Choosing the app wallpaper again puts back the starting choice.
        settings.findViewById(R.id.wallpaper).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUseApp).performClick();
        assertEquals("App wallpaper", text(settings, R.id.tvWallpaper));

        // Contact shortcuts: the first contact is seeded, then the picker adds Bob.
        LockManagerTest.contacts();
        // Earlier clicks left intents queued; clearing them makes the next started activity the
        // contact picker.
        shadow.clearNextStartedActivities();
        settings.findViewById(R.id.contactShortcut).performClick();
        // The looper is idled until the picker's intent is queued, not read at once after the
        // click.
        TestSupport.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent pickContacts = shadow.getNextStartedActivity();
        assertEquals(SelectContactActivity.class.getName(), pickContacts.getComponent().getClassName());
        SelectContactActivity select = LockManagerTest.select();
        assertEquals("1", LockManagerTest.number(select, "Ann"));
        LockManagerTest.tap(select, "Bob");
        select.findViewById(R.id.btnDone).performClick();
        // The label is read after a pause and resume of the settings screen, which it goes through
        // when the picker closes.
        controller.pause().resume();
        assertEquals("Ann,Bob", text(settings, R.id.tvContacts));
    }
}

/*
 * Tests the lock screen from service start to unlock under Robolectric, and supplies helpers that
 * the settings test reuses. save writes contact shortcuts to LockManager, screenOff calls the
 * screen-off receiver and opens the activity it starts, open builds a LockScreenActivity and waits
 * for its wallpaper, and slide drags the slide panel across. The tests cover the foreground
 * service and its receiver; the date, unlock text, wallpaper, ad and contact cards; the call and
 * message popup with and without the call permission; and the add view shown when there are no
 * shortcuts. Each test sets its shortcuts before opening the screen.
 */
package com.wellatec.colorcall.lockScreen;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.wellatec.colorcall.App;
import com.wellatec.colorcall.R;
import com.wellatec.colorcall.TestSupport;
import com.wellatec.colorcall.views.SlidePanelCustom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import com.xujiaji.happybubble.BubbleDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /** Saves shortcuts with these names: ids and numbers 1, 2, ..., phones 555-0101, 555-0102, ... */
    static void save(String... names) {
        // The contact at position i gets id "i", phone "555-010" + i and number check i; with ten
        // or more names the phone gains a digit, so the tenth is 555-01010.
        ArrayList<Contact> list = new ArrayList<>();
        for (int i = 1; i <= names.length; i++) {
            Contact c = new Contact();
            c.setContactId("" + i);
            c.setName(names[i - 1]);
            c.setPhoneNumber("555-010" + i);
            c.setMumberCheck(i);
            list.add(c);
        }
        LockManager.get.setContactShow(list);
    }

    /**
     * The lock screen as the receiver opens it on screen-off, once its wallpaper is loaded (Glide
     * outlives a test: a load left running would hold up the next test's).
     */
    static LockScreenActivity screenOff() throws Exception {
        TestSupport.server();
        // The receiver is called directly with App as its context, so the lock screen intent it
        // starts is queued on the application's shadow.
        new LockScreenReceiver().onReceive(App.get(), new Intent(Intent.ACTION_SCREEN_OFF));
        return open(shadowOf(App.get()).getNextStartedActivity());
    }

    static LockScreenActivity open(Intent lock) throws Exception {
        final LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
        // The wait only needs imgBG to have some drawable; which image it is goes unchecked.
        TestSupport.idleUntil(() -> ((ImageView) activity.findViewById(R.id.imgBG)).getDrawable() != null);
        return activity;
    }

    /** Drags the front pane to the right across the screen, as a finger does. */
    static void slide(LockScreenActivity activity) {
        SlidePanelCustom slide = activity.findViewById(R.id.slidePanel);
        // All events share down time t and each move's event time grows with x, so the events form
        // one continuous drag.
        long t = SystemClock.uptimeMillis();
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        // Moves step by 20 pixels from x 30 up to the panel's width: on a 480-pixel panel they
        // fall at 30, 50, ..., 470, and the up event then lands at 480.
        for (int x = 30; x <= slide.getWidth(); x += 20) {
            slide.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 300, 0));
        }
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, slide.getWidth(), 300, 0));
    }

    @Test
    public void serviceNotifiesAndScreenOffOpensLockScreenUntilTurnedOff() throws Exception {
        TestSupport.launchMain();
        ShadowApplication app = shadowOf(App.get());
        // Launching the main screen starts LockService, but Robolectric only records the start, so
        // the recorded intent is used to create and start the service by hand.
        Intent started = app.getNextStartedService();
        ServiceController<LockService> service = Robolectric.buildService(LockService.class, started).create().startCommand(0, 1);

        // Tapping the service's foreground notification opens the settings screen.
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LockScreenSettingActivity.class.getName(), tap.getComponent().getClassName());

        App.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast is delivered on the main looper, so the looper is idled before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent lock = app.getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        // It opens in a task of its own (CLEAR_TASK), leaving the app's task alone.
        String affinity = App.get().getPackageManager().getActivityInfo(lock.getComponent(), 0).taskAffinity;
        assertNotEquals(App.get().getPackageName(), affinity);

        // The lock screen is on at this point, so clicking the checkbox on a fresh settings screen
        // turns it off and stops LockService.
        LockScreenSettingActivity settings = Robolectric.buildActivity(LockScreenSettingActivity.class).setup().get();
        ((CheckBox) settings.findViewById(R.id.cbLockScreen)).performClick();
        assertEquals(LockService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Once the service is destroyed, a further screen-off starts no activity, which the null
        // result shows.
        App.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void lockScreenShowsDateWallpaperTextCardsAdAndSlideUnlocks() throws Exception {
        save("Ann", "Bob");
        LockScreenActivity activity = screenOff();

        // The date is shown in the device locale's "EEE, d MMM" pattern: abbreviated weekday, day
        // number and abbreviated month.
        assertEquals(new SimpleDateFormat("EEE, d MMM", Locale.getDefault()).format(new Date()),
                ((TextView) activity.findViewById(R.id.tvDate)).getText().toString());
        assertEquals("Slide To Unlock", ((TextView) activity.findViewById(R.id.tvSlideUnLock)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.imgBG)).getDrawable());
        // The banner's AdView is the ad container's first child.
        assertTrue(((ViewGroup) activity.findViewById(R.id.adView_container)).getChildAt(0) instanceof AdView);

        RecyclerView cards = activity.findViewById(R.id.rcvContactShow);
        // With two saved shortcuts the add view is hidden and the list shows one card for each.
        assertEquals(View.GONE, activity.findViewById(R.id.addSetting).getVisibility());
        assertEquals(2, cards.getChildCount());
        View second = cards.getChildAt(1);
        // A card shows the first letter of the name, so Bob gives B.
        assertEquals("B", ((TextView) second.findViewById(R.id.tvFirstName)).getText().toString());
        // The second card's background is asserted by its exact ARGB value.
        assertEquals(0xff6a1b9a, ((CardView) second.findViewById(R.id.cardView)).getCardBackgroundColor().getDefaultColor());

        // Sliding away shows what lies behind the lock screen's window.
        TypedArray window = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        assertTrue(window.getBoolean(0, false));
        // Back is ignored, and the activity stays open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        slide(activity);
        assertTrue(activity.isFinishing());
        // Unlocking by slide also starts the vibrator.
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void cardOpensPopupThatCallsWithPermissionOrMessages() throws Exception {
        // The second shortcut's name equals its phone number, 555-0102, which makes it a contact
        // with no name of its own.
        save("Ann", "555-0102");
        LockScreenActivity activity = screenOff();
        RecyclerView cards = activity.findViewById(R.id.rcvContactShow);

        cards.getChildAt(0).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof BubbleDialog);
        assertEquals("Ann", ((TextView) popup.findViewById(R.id.tvName)).getText().toString());
        assertEquals("555-0101", ((TextView) popup.findViewById(R.id.tvNumber)).getText().toString());
        popup.findViewById(R.id.imgCall).performClick();
        // Without CALL_PHONE the call button only asks for the permission: the request activity
        // starts and the popup stays open.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(popup.isShowing());

        TestSupport.grantPermissions();
        // Once the permission is granted, a second tap starts a call to the contact's number and
        // closes the popup.
        popup.findViewById(R.id.imgCall).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0101", call.getDataString());
        assertFalse(popup.isShowing());

        // A contact without a name has its number as name: the number is not shown twice.
        cards.getChildAt(1).performClick();
        popup = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, popup.findViewById(R.id.tvNumber).getVisibility());
        // The message button sends an SENDTO intent with an smsto: uri for the number.
        popup.findViewById(R.id.imgMess).performClick();
        Intent mess = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mess.getAction());
        assertEquals("smsto:555-0102", mess.getDataString());
    }

    @Test
    public void withoutShortcutsTheAddViewLeadsToSettings() throws Exception {
        // This test saves no shortcuts, so the card list is hidden.
        LockScreenActivity activity = screenOff();
        assertEquals(View.GONE, activity.findViewById(R.id.rcvContactShow).getVisibility());
        activity.findViewById(R.id.addSetting).performClick();
        assertEquals(LockScreenSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The add view opens settings and finishes the lock screen.
        assertTrue(activity.isFinishing());
    }
}

/*
 * Follows the ringtones screen into its contact picker: the set-ringtone dialog's neutral button,
 * the WRITE_CONTACTS request, the contact list built from FragmentRingtonesTest's Provider, and
 * the CUSTOM_RINGTONE update for the chosen contact. It reuses that class's stage(), open(),
 * download() and action(), so Provider.log already holds the download's insert before the update
 * is logged.
 */
package com.wellatec.colorcall.fragments.ringtones;

import android.Manifest;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.wellatec.colorcall.App;
import com.wellatec.colorcall.R;
import com.wellatec.colorcall.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.wellatec.colorcall.fragments.ringtones.FragmentRingtonesTest.Provider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentSelectContactRingtonesTest {
    @Before
    public void setUp() {
        FragmentRingtonesTest.stage();
    }

    @Test
    public void selectContactWritesCustomRingtoneOnChosenContactsAndGoesBack() throws Exception {
        FragmentRingtones f = FragmentRingtonesTest.open();
        FragmentRingtonesTest.download(f, 0, "morning.mp3");
        // With READ_CONTACTS alone, the click asks for WRITE_CONTACTS too and opens no contact list.
        shadowOf(App.get()).denyPermissions(Manifest.permission.WRITE_CONTACTS);
        FragmentRingtonesTest.action(f, 0, R.id.btnSetRingtone);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.settle(300);
        ShadowActivity.PermissionsRequest asked = shadowOf(f.activity).getLastRequestedPermission();
        // The request uses code 102, and the ringtones fragment stays on top.
        assertEquals(102, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_CONTACTS));
        assertSame(f, f.activity.getSupportFragmentManager().findFragmentById(R.id.container));

        // Once permissions are granted, the same steps replace the fragment with the contact
        // picker.
        TestSupport.grantPermissions();
        FragmentRingtonesTest.action(f, 0, R.id.btnSetRingtone);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.settle(300);
        final FragmentSelectContactRingtones select = (FragmentSelectContactRingtones) f.activity.getSupportFragmentManager().findFragmentById(R.id.container);
        final RecyclerView rcv = select.getView().findViewById(R.id.rcv);
        // Two rows, one for each contact, including Adam, who has no number.
        TestSupport.idleUntil(() -> rcv.getChildCount() == 2);
        // Each phone cursor is closed, also Adam's, which holds no number.
        assertEquals(2, Provider.phones.size());
        for (android.database.Cursor c : Provider.phones) assertTrue(c.isClosed());
        // Sorted by name: Adam (id 8), then Zoe (id 7) with her number without spaces.
        assertEquals("Zoe", ((TextView) rcv.getChildAt(1).findViewById(R.id.phonename)).getText().toString());
        assertEquals("5550100", ((TextView) rcv.getChildAt(1).findViewById(R.id.phonenumber)).getText().toString());
        // Choosing Zoe and applying writes the downloaded tone's media uri as the custom ringtone
        // of contact id 7.
        rcv.getChildAt(1).performClick();
        select.getView().findViewById(R.id.tvApply).performClick();
        TestSupport.idleUntil(() -> "Success!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("insert " + FragmentRingtonesTest.file("morning.mp3").getPath(),
                "update 7 " + FragmentRingtonesTest.mediaUri("morning.mp3")), Provider.log);
        // After the success toast the picker leaves, and the ringtones fragment is on top again.
        TestSupport.settle(100);
        assertSame(f, f.activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }
}
